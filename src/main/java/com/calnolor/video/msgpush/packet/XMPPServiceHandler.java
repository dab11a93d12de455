/*
 * Binds to a remote XMPP service, registers a binder callback with it once connected, and passes
 * pushed packets to PushSMSPacketHandler. getInstance builds the one instance on first use, and
 * that call's context is the one kept. onStart and onStop send connect and disconnect intents to
 * the service. onBindService binds; onServiceConnected wraps the binder and registers the
 * callback; onUnbindService reverses this only while the service shows up as running. Callback
 * methods run on binder threads, so they post their work to mainHandler, which belongs to the
 * thread that first called getInstance.
 */
package com.calnolor.video.msgpush.packet;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import xs.push.sms.IXMPPRosterCallback;
import xs.push.sms.IXMPPRosterService;
import xs.push.sms.XmppManager;
import xs.push.sms.tools.Log;
import xs.push.sms.tools.Tools;

public class XMPPServiceHandler {

	/**
	 * volatile lets other threads that read this field without the lock see a fully built
	 * instance.
	 */
	private static volatile XMPPServiceHandler singleton = null;
	private Context mainApp = null;
	private XMPPRosterServiceAdapter serviceAdapter = null;
	/**
	 * The no-argument Handler uses the constructing thread's Looper, so the first getInstance call
	 * must come from a thread that has one.
	 */
	private Handler mainHandler = new Handler();
	private IXMPPRosterCallback.Stub rosterCallback = null;
	private PushSMSPacketHandler pushSMSPacketHandler = null;
	/**
	 * Set once a bind has been requested and cleared only by onUnbindService.
	 */
	private boolean flag = false;
	
	private XMPPServiceHandler() {

	}

	private XMPPServiceHandler(Context context) {
		this.mainApp = context;
		pushSMSPacketHandler = new PushSMSPacketHandler();
		createUICallback();
	}

	public static XMPPServiceHandler getInstance(Context context) {
		if (singleton == null) {
		
			synchronized (XMPPServiceHandler.class) {
				if (singleton == null) {
					// Contexts passed on later calls are ignored.
					singleton = new XMPPServiceHandler(context);
					
					
				}
			}
		}
		
		return singleton;
	}

	public void onStart() {
		Log.d("Msgpush>>>>>>>>>>>>>>>>>onStart");
		Tools.startSvcIntent(this.mainApp, "xs.push.sms.action.CONNECT");
	}

	public void onStop() {
		Log.d("Msgpush>>>>>>>>>>>>>>>>>onStop");
		Tools.startSvcIntent(this.mainApp, "xs.push.sms.action.DISCONNECT");
	}

	public void onUnbindService() {
	
		Log.d("Msgpush::::::onUnbindService()>>>>>>>>isServiceRunning>>>>>>"+isServiceRunning());
		
		
		// When the service is not listed as running, nothing is unregistered or unbound and flag
		// stays set.
		if (isServiceRunning()) {
		
			if (this.serviceAdapter != null) {
			
				// serviceAdapter stays null until onServiceConnected has run at least once.
				this.serviceAdapter.unregisterUICallback(this.rosterCallback);
			
			}
			Tools.unbindXMPPService(this.mainApp, this.mMainServiceConnection);
			flag = false;
		
		}
	
	}

	public void onBindService() {
		
		
		Log.d("Msgpush::::::onBindService()>>>>>>>>isServiceRunning>>>>>>>"+isServiceRunning());
		
		// The first call after creation or an unbind always binds. Later calls bind again only when
		// no running service has the XMPPService class name.
		if(!flag) {
		
			Tools.bindXMPPService(this.mainApp, this.mMainServiceConnection);
			
			flag = true;
		
		}
		
			
		if(flag){
			
			if(!isServiceRunning()){
			
				Tools.bindXMPPService(this.mainApp,this.mMainServiceConnection);
			
				flag = true;
			
			}
		
		}
	
	}

	public boolean isServiceRunning() {
	
		ActivityManager activityManager = (ActivityManager) this.mainApp
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Every running service is listed, and the match is on the exact class name only.
		for (ActivityManager.RunningServiceInfo service : activityManager
				.getRunningServices(Integer.MAX_VALUE)) {
		
			if ("xs.push.sms.XMPPService".equals(service.service.getClassName())) {
				
				return true;
			
			}
		
		}
		
		return false;
	
	}

	private final ServiceConnection mMainServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d("Msgpush::::::: XMPPService connected");

			// Each new connection replaces the adapter, and the callback is registered again on
			// the new one.
			XMPPServiceHandler.this.serviceAdapter = new XMPPRosterServiceAdapter(
					IXMPPRosterService.Stub.asInterface(service));
			XMPPServiceHandler.this.serviceAdapter.registerUICallback(XMPPServiceHandler.this.rosterCallback);
		
		}

		// The adapter is kept after a disconnect, so a later onUnbindService unregisters through
		// the old one.
		public void onServiceDisconnected(ComponentName className) {
		
			Log.d("Msgpush:::::::::: XMPPService disconnected");
		}
	};

	private void createUICallback() {
	
		// Built once in the constructor, so the same Stub object is both registered and
		// unregistered.
		this.rosterCallback = new IXMPPRosterCallback.Stub() {
		
			@Override
			public void processPacket(final String packetString)
					throws RemoteException {
				
			
				// The packet is handled on mainHandler's thread rather than the binder thread.
				XMPPServiceHandler.this.mainHandler.post(new Runnable() {
				
					public void run() {
					
						Log.d("packetString::::::::::::"+packetString);
						
						XMPPServiceHandler.this.pushSMSPacketHandler.processPacket(packetString);
				
					}
			
				});
		
			}
		
			@Override
			public void processXMPPLogined() throws RemoteException {
				
				Log.d("Msgpush:::::::processXMPPLogined:::::");
		
			}
			
			@Override
			public void connectionStatusChanged(final int oldState,
					final int newState, final String currentAction)
					throws RemoteException {
			
				// oldState is dropped; only newState and currentAction are passed on.
				XMPPServiceHandler.this.mainHandler.post(new Runnable() {
				
					@Override
					public void run() {
						
						XMPPServiceHandler.this.updateStatus(newState,currentAction);
					
					}
				
				});
			
			}
		
		};
	
	}
	
	/**
	 * Only logs the state; no other state is changed.
	 */
	private void updateStatus(int newState,String currentAction) {
	
		Log.d("Msgpush:::::::updateStatus::::"+currentAction);
		
		// Only the six XmppManager states are accepted. Any other value throws
		// IllegalStateException on the handler thread, and nothing here catches it.
		switch (newState) {
		
			case XmppManager.DISCONNECTED:
				
				Log.d("Msgpush:::::::updateStatus::::" + "DISCONNECTED");
				
				break;
			
			case XmppManager.CONNECTING:
			
				Log.d("Msgpush:::::::updateStatus::::" + "CONNECTING");
				
				break;
			
			case XmppManager.CONNECTED:
				
				Log.d("Msgpush:::::::updateStatus::::" + "CONNECTED");
				
				break;
			
			case XmppManager.DISCONNECTING:
				
				Log.d("Msgpush:::::::updateStatus::::" + "DISCONNECTING");
				
				break;
			
			case XmppManager.WAITING_TO_CONNECT:
				
				Log.d("Msgpush:::::::updateStatus::::" + "WAITING_TO_CONNECT");
				
				break;
			
			case XmppManager.WAITING_FOR_NETWORK:
			
				Log.d("Msgpush:::::::updateStatus::::" + "WAITING_TO_CONNECT");
				
				break;
			
			default:
			
				throw new IllegalStateException();
			
		}
	
	}

}
