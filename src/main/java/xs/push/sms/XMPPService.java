/*
 * Runs an XMPP connection as an Android service and serialises all connection commands on its own
 * HandlerThread. onStartCommand forwards intents to ServiceHandler through sendToServiceHandler.
 * The handler builds the XmppManager and receivers on its first message, turns connect,
 * disconnect, toggle and network-change actions into state-change requests, and calls
 * stopSelfResult once disconnected. Bound clients get an AIDL stub through which they register
 * roster callbacks; the broadcast methods fan connection states, packets and login events out to
 * these callbacks. Most state is static and is set up in onCreate, so the static helpers assume
 * the service has been created.
 */
package xs.push.sms;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import org.jivesoftware.smackx.ping.PingManager;

import xs.push.sms.receivers.NetworkConnectivityReceiver;
import xs.push.sms.receivers.StorageLowReceiver;
import xs.push.sms.tools.CrashedStartCounter;
import xs.push.sms.tools.DisplayToast;
import xs.push.sms.tools.Log;
import xs.push.sms.tools.Tools;
import xs.push.sms.xmpp.XmppPresenceStatus;
import xs.push.sms.xmpp.XmppStatus;

public class XMPPService extends Service {

	public static final String ACTION_BROADCAST_STATUS = "xs.push.sms.action.BROADCAST_STATUS";
	public static final String ACTION_TOGGLE = "xs.push.sms.action.TOGGLE";
	public static final String ACTION_DISCONNECT = "xs.push.sms.action.DISCONNECT";
	public static final String ACTION_CONNECT = "xs.push.sms.action.CONNECT";
	public static final String ACTION_NETWORK_STATUS_CHANGED = "xs.push.sms.action.NETWORK_STATUS_CHANGED";
	public static final String ACTION_WIDGET_ACTION = "xs.push.sms.action.widget.ACTION";
	public static final String ACTION_XMPP_CONNECTION_CHANGED = "xs.push.sms.action.XMPP.CONNECTION_CHANGED";

	
	public static final String SERVICE_THREAD_NAME = "XSPush.Service";
	
	private static NotificationManager sNotificationManager;
	private static SettingsManager sSettingsMgr;
	private static Context sUiContext; 							/* the UI context */
	private static Handler sDelayedDisconnectHandler; 			/* delayed disconnect handler */
	/**
	 * Null until onCreate builds the service thread; sendToServiceHandler checks for that before
	 * posting.
	 */
	private static volatile ServiceHandler sServiceHandler; 	/* Service thread handler, for scheduling on it. */
	private static volatile Looper sServiceLooper; 				/* Service thread looper */
	private static BroadcastReceiver sXmppConChangedReceiver;
	/**
	 * Created when the class is loaded, on the looper of the thread that loads it; displayToast
	 * posts through it.
	 */
	private static volatile Handler sToastHandler=new Handler(); /* Handler for toasts */
	private static BroadcastReceiver sStorageLowReceiver;
	private static XmppManager sXmppMgr;
	private static PowerManager sPm;
	private static PowerManager.WakeLock sWl;
	private static XMPPService sIntance=null;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean IsRunning=false;
	/**
	 * Id of the service HandlerThread, used to reject transport handling on any other thread.
	 */
	private long mHandlerThreadId;

	private IXMPPRosterService.Stub mService2RosterConnection;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Callbacks registered by bound clients through the roster stub; the three broadcast methods
	 * iterate over them.
	 */
	private RemoteCallbackList<IXMPPRosterCallback> mRosterCallbacks=new RemoteCallbackList<IXMPPRosterCallback>();
	
    public class LocalBinder extends Binder {
        public XMPPService getService() {
            return XMPPService.this;
        }
    }
	
	void connectTransport() {
		/* request state change */
		sXmppMgr.xmppRequestStateChange(XmppManager.CONNECTED);
	}

	void disconnectTransport() {
		/* request state change */
		sXmppMgr.xmppRequestStateChange(XmppManager.DISCONNECTED);

	}

	/*
	 * We have received an intent. This function will be called from within this
	 * service runner thread only.
	 */
	void onHandleIntentTransportConnection(Intent intent) {
	
		/* Request disconnect if indicated in caller intent */
		if (intent.getBooleanExtra("force", false)) {
			/* disconnect if indicated */
			if (intent.getBooleanExtra("disconnect", false))
				disconnectTransport();
		}

			{
			// Throws unless called on the service thread; ServiceHandler.handleMessage is the
			// caller that meets this rule.
			if (Thread.currentThread().getId() != mHandlerThreadId)
				throw new IllegalThreadStateException();

			final String action = intent.getAction();
			// Read once, so every branch below decides on the state as it was before this intent
			// was handled.
			int initialState = geXMPPConnectionStatus();

			Log.i("handling action '" + action + "' while in state "
					+ XmppManager.statusAsString(initialState));

			if (action.equals(ACTION_CONNECT)) {

				// A connect intent carrying disconnect=true acts as a disconnect request.
				if (intent.getBooleanExtra("disconnect", false))
					disconnectTransport();
				else
					connectTransport();

			} else if (action.equals(ACTION_DISCONNECT)) {

				disconnectTransport();

			} else if (action.equals(ACTION_TOGGLE)) {
				// DISCONNECTED and DISCONNECTING lead to a connect; CONNECTING, CONNECTED and both
				// waiting states lead to a disconnect. Any other value throws.
				switch (initialState) {
				case XmppManager.DISCONNECTED: // fall through
				case XmppManager.DISCONNECTING:
					// If we are not connected, schedule prepare and connect
					connectTransport();
					break;

				case XmppManager.CONNECTING: // fall through
				case XmppManager.CONNECTED: // fall through
				case XmppManager.WAITING_TO_CONNECT: // fall through
				case XmppManager.WAITING_FOR_NETWORK:
					// If we are connected or in a transient state, initiate connection close
					disconnectTransport();
					break;

				default:
					throw new IllegalStateException(
							"Unknown initialState while handling"
									+ XMPPService.ACTION_TOGGLE);
				}
			} else if (action.equals(ACTION_NETWORK_STATUS_CHANGED)) {

				// Missing extras default to networkChanged=false and
				// connected=connectedOrConnecting=true, so an intent without extras reconnects
				// from a waiting state and changes nothing otherwise.
				boolean networkChanged = intent.getBooleanExtra(
						"networkChanged", false);
				boolean connectedOrConnecting = intent.getBooleanExtra(
						"connectedOrConnecting", true);
				boolean connected = intent.getBooleanExtra("connected", true);

				Log.i("NETWORK_CHANGED" + " networkChanged=" + networkChanged
						+ " connected=" + connected + " connectedOrConnecting="
						+ connectedOrConnecting + " state="
						+ XmppManager.statusAsString(initialState));

				// For example, connectedOrConnecting=false while CONNECTED moves the manager to
				// WAITING_FOR_NETWORK instead of DISCONNECTED, so the later connected=true intent
				// reconnects it.
				if (!connectedOrConnecting
						&& ((initialState == XmppManager.CONNECTED) || (initialState == XmppManager.CONNECTING))) {

					/* normal loss of connection */
					sXmppMgr.xmppRequestStateChange(XmppManager.WAITING_FOR_NETWORK);

				} else if (connected
						&& (initialState == XmppManager.WAITING_TO_CONNECT || initialState == XmppManager.WAITING_FOR_NETWORK)) {

					sXmppMgr.xmppRequestStateChange(XmppManager.CONNECTED);

				} else if (networkChanged && initialState == XmppManager.CONNECTED) {

					// The network changed while connected: disconnect is requested before connect,
					// so the new connection uses the new network.
					disconnectTransport();
					connectTransport();
				}
			} else {
				Log.w("Unexpected intent: " + action);
			}

		}

	}

	/**
	 * Does nothing until the first handled message has created the manager.
	 */
	public void submitXMPPSubscibe(String from,String status) {
		if(sXmppMgr!=null)
		sXmppMgr.submitXMPPSubscibe(from,status);
	}
	
	public int geXMPPConnectionStatus() {
		
		// If no manager exists yet, this reports DISCONNECTED. ServiceHandler treats DISCONNECTED as the state that
		// allows the service to stop itself.
		return null == sXmppMgr ? XmppManager.DISCONNECTED: sXmppMgr.getConnectionStatus();
	}

	public String getXMPPConnectionStatusAction() {
	
		return null == sXmppMgr ? "": sXmppMgr.getConnectionStatusAction();
	}

	/**
	 * Like the status getters above, these report false or null while no manager exists.
	 */
	public boolean getTLSStatus() {
	
		return null == sXmppMgr ? false : sXmppMgr.getTLSStatus();
	}
	
	public boolean getCompressionStatus() {
		
		return null == sXmppMgr ? false : sXmppMgr.getCompressionStatus();
	}
	
	public PingManager getPingManager(){
		return null == sXmppMgr ? null :sXmppMgr.getPingManger();
	}
	
	public XmppPresenceStatus getXmppPresenceStatus(){
		return null == sXmppMgr ? null :sXmppMgr.getXmppPresenceStatus();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns the AIDL roster stub built in onCreate.
		return mService2RosterConnection;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }   
	
	private void createServiceRosterStub() {
		
		// Each stub method delegates to the service's public methods; null callbacks are ignored
		// on register and unregister.
		mService2RosterConnection = new IXMPPRosterService.Stub() {

			public void registerRosterCallback(IXMPPRosterCallback callback) throws RemoteException {
				if(callback!=null){
					mRosterCallbacks.register(callback);
				}
			}
			public void unregisterRosterCallback(IXMPPRosterCallback callback) throws RemoteException {
				if(callback!=null){
					mRosterCallbacks.unregister(callback);			
				}
			}
			
			
			public int getConnectionStatus() throws RemoteException {
				return geXMPPConnectionStatus();
			}
			
			public String getConnectionStatusAction() throws RemoteException {
				/* RETURNS: empty string if the XMPP manager is not set up */
				return getXMPPConnectionStatusAction();
			}
			
			public void xmppSubscibe(String from,String state) throws RemoteException {
				submitXMPPSubscibe(from,state);				
			}
		
		};
		
	}
	
	public void broadcastConnectionState(int oldState, int newState,String current_action) {
        
		 // beginBroadcast and finishBroadcast must be paired, and RemoteCallbackList allows one
		 // broadcast at a time. A RemoteException from one client is logged and the loop moves on
		 // to the next client.
		 final int broadCastItems = mRosterCallbacks.beginBroadcast();
		 Log.d("====connectionStatusChanged===broadCastItems===="+broadCastItems);
		 for (int i = 0; i < broadCastItems; i++) {
		        try {
		        	mRosterCallbacks.getBroadcastItem(i).connectionStatusChanged(oldState, newState,current_action);

		        } catch (RemoteException e) {
		            Log.e("caught RemoteException: "+e.getMessage());
		        }
		 }
		 mRosterCallbacks.finishBroadcast();
	}

	public void broadcastPacketString(String packet){
		// Same broadcast pattern, delivering a packet string to every registered callback.
		final int broadCastItems = mRosterCallbacks.beginBroadcast();
		 Log.d("====processPacket===broadCastItems===="+broadCastItems);
		 for (int i = 0; i < broadCastItems; i++) {
		        try {
		        	mRosterCallbacks.getBroadcastItem(i).processPacket(packet);

		        } catch (RemoteException e) {
		            Log.e("caught RemoteException: "+e.getMessage());
		        }
		 }
		 mRosterCallbacks.finishBroadcast();

	}

	public void broadcastXMPPLogined(){
		// Same broadcast pattern, signalling a completed login to every registered callback.
		final int broadCastItems = mRosterCallbacks.beginBroadcast();
		 Log.d("====processXMPPLogined===broadCastItems===="+broadCastItems);
		 for (int i = 0; i < broadCastItems; i++) {
		        try {
		        	mRosterCallbacks.getBroadcastItem(i).processXMPPLogined();

		        } catch (RemoteException e) {
		            Log.e("caught RemoteException: "+e.getMessage());
		        }
		 }
		 mRosterCallbacks.finishBroadcast();

	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Static references to the running instance; displayToast and the restart intents depend
		// on sUiContext.
		sUiContext = this;
		sIntance=this; 
		
		createServiceRosterStub();

		NetworkConnectivityReceiver.setLastActiveNetworkName(this);

		/* Init powermanager */
		sPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created only; maybeAcquireWakeLock and maybeReleaseWakeLock control when it is held.
		sWl = sPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XSPush WakeLock");
		
		sSettingsMgr = SettingsManager.getSettingsManager(this);
		
		// Initialised before the first Log call below.
		Log.initialize(sSettingsMgr);
		Tools.setLocale(sSettingsMgr, this);

		
		// All transport work runs on this thread. Its id guards onHandleIntentTransportConnection,
		// and both handlers are built on its looper.
		HandlerThread xmppServiceThread = new HandlerThread(SERVICE_THREAD_NAME);
		xmppServiceThread.start();
		mHandlerThreadId = xmppServiceThread.getId();
		sServiceLooper = xmppServiceThread.getLooper();
		sServiceHandler = new ServiceHandler(sServiceLooper);
		sDelayedDisconnectHandler = new Handler(sServiceLooper);
		sNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


		Log.i("onCreate(): service thread created - IsRunning is set to true");
		IsRunning=true;
		
		// From API 9, a sticky restart brings no intent. Here the last stored state is compared
		// with the current one, which is DISCONNECTED while no manager exists. A reconnect is
		// issued unless the last state was DISCONNECTING, and the start is counted.
		if (Build.VERSION.SDK_INT >= 9)
		{
			int lastStatus = XmppStatus.getInstance(this).getLastKnowState();
			int currentStatus = (null==sXmppMgr ? XmppManager.DISCONNECTED : sXmppMgr.getConnectionStatus());
			
			/* reconnect if the last known state differs from the current one */
			if(lastStatus != currentStatus  && lastStatus != XmppManager.DISCONNECTING)
			{
				Log.i("onCreate(): issuing connect intent because we are on gingerbread (or higher). lastStatus is " + lastStatus + " and currentStatus is " + currentStatus); 
				startService(new Intent(ACTION_CONNECT).setClass(sUiContext, XMPPService.class));
				// Each restart that issues a reconnect is counted.
				CrashedStartCounter.getInstance(this).count();
			}			
		}		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent means a sticky restart. Below API 9 it is counted and a connect is issued
		// here; from API 9 on, onCreate has already handled it.
		if (intent == null) {
			if (Build.VERSION.SDK_INT < 9) {
				/*
				 * The service was restarted without an intent, so count the
				 * restart and re-connect
				 */
				CrashedStartCounter.getInstance(this).count();
				startService(new Intent(ACTION_CONNECT).setClass(sUiContext, XMPPService.class));
			} else {
				Log.w("onStartCommand() null intent with Gingerbread or higher");
			}

		} else {

			Log.i("onStartCommand(): Intent " + intent.getAction());
			// Answered at once on the calling thread with old and new state equal, bypassing
			// ServiceHandler, so this request never leads to stopSelfResult.
			if (intent.getAction().equals(ACTION_BROADCAST_STATUS)) {
				int initialState = geXMPPConnectionStatus();
				XmppManager.broadcastStatus(this, initialState,initialState, getXMPPConnectionStatusAction() );
				return START_STICKY;
				
			} else
			{
				// The startId travels in the message so the handler can pass it to stopSelfResult.
				sendToServiceHandler(startId, intent);
			}
				
			
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		Log.i("MainService onDestroy(): IsRunning is set to false");
		IsRunning=false;
		// The receivers are registered only by setupXmppManagerAndCommands, so they are
		// unregistered only when a manager exists.
		if (null != sXmppMgr) {
			unregisterReceiver(sXmppConChangedReceiver); // XMPP connection changed broadcasts 
			sXmppConChangedReceiver = null;
			unregisterReceiver(sStorageLowReceiver); // storage low broadcasts.
			sStorageLowReceiver = null;
			sXmppMgr.xmppRequestStateChange(XmppManager.DISCONNECTED);
			
			sXmppMgr.mSmackAndroid.onDestroy();
			sXmppMgr = null;
		}
		
		// kill drops all roster callbacks, and quitting the looper ends the service thread,
		// discarding messages still queued.
		mRosterCallbacks.kill();
		sServiceLooper.quit();
		
		sIntance=null;
		super.onDestroy();
		Log.i("MainService onDestroy(): service destroyed");
		
	}

	public static void displayToast(String message, String title,
			boolean durationLong) {
		// Requires sUiContext, which onCreate sets.
		sToastHandler.post(new DisplayToast(message, title, sUiContext,
				durationLong));
	}

	public static void displayToast(int resId, String title) {
		// Resource overload: resolves the string through sUiContext and always uses the long
		// duration.
		displayToast(sUiContext.getString(resId), title, true);
	}

	/**
	 * Setup XMPPManager and commands
	 */
	private void setupXmppManagerAndCommands() {
		
		/* Register for XMPP manager connection change actions */
		sXmppConChangedReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					
					// The connection-change broadcast is sent back into the service as a start
					// intent. ServiceHandler ignores its action but still runs the DISCONNECTED
					// check, which lets the service stop after a disconnect.
					intent.setClass(XMPPService.this, XMPPService.class);
					XMPPService.this.startService(intent);
					// Missing state extras arrive as 0.
					XMPPService.this.broadcastConnectionState(intent.getIntExtra("old_state", 0), intent.getIntExtra("new_state", 0),intent.getStringExtra("current_action"));
					
				}
			}
		};
		// From API 33 the receiver is registered as not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(sXmppConChangedReceiver, new IntentFilter(ACTION_XMPP_CONNECTION_CHANGED), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sXmppConChangedReceiver, new IntentFilter(ACTION_XMPP_CONNECTION_CHANGED));
		}
		
		/* Register for storage low broadcasts */

		sStorageLowReceiver = new StorageLowReceiver();
		registerReceiver(sStorageLowReceiver, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));

		// The manager is created after both receivers are registered.
		sXmppMgr = XmppManager.getInstance(this);
		
	}

	public static Looper getServiceLooper() {
		return sServiceLooper;
	}

	public static Handler getDelayedDisconnectHandler() {
		return sDelayedDisconnectHandler;
	}
	
	
	/**
	 * Clean wrapper for a handler + message related to the MainService
	 * 
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Lazy setup on the first message, so the manager and receivers are always created on
			// the service thread.
			if(sXmppMgr==null)
				setupXmppManagerAndCommands();
				
			Intent intent = (Intent) msg.obj;
			final String action = intent.getAction();
			final int id = msg.arg1;

			if (action.equals(ACTION_CONNECT) || 
					action.equals(ACTION_DISCONNECT) ||
					action.equals(ACTION_TOGGLE) ||
					action.equals(ACTION_NETWORK_STATUS_CHANGED))
			{
				onHandleIntentTransportConnection(intent);
				
			} else if(action.equals(XMPPService.ACTION_XMPP_CONNECTION_CHANGED)) {
				/* connection changes need no handling here */
			}

			/*
			 * If the connection is shut down, we'll stop to self to allow the
			 * service to shut down.
			 */
			if (geXMPPConnectionStatus() ==  XmppManager.DISCONNECTED) 
			{
				// stopSelfResult stops the service only if id matches the most recent start
				// request; otherwise later intents are still pending.
				if (stopSelfResult(id))
					Log.i("service is stopping because we are disconnected and no pending intents exist");
				else
					Log.i("we are disconnected, but more pending intents to be delivered - service will not stop");
			}
		}
	}

	/**
	 * Returns false and drops the intent when the service thread does not exist yet.
	 */
	public static boolean sendToServiceHandler(int startId, Intent intent) {
		boolean result = false;
		if (null != sServiceHandler) {
			Message msg = sServiceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;
			sServiceHandler.sendMessage(msg);
			result = true;
		} else {
			Log.w("sendToServiceHandler() called with " + intent.getAction() + " when service handler is null");
		}
		return result;
	}

	/**
	 * Posts with startId 0.
	 */
	public static boolean sendToServiceHandler(Intent intent) {
		return sendToServiceHandler(0, intent);
	}

	public static void maybeAcquireWakeLock() {
		// Wake locks are reference counted by default, so this guard keeps at most one hold, which
		// a single release undoes.
		if (!sWl.isHeld()) /* do not acquire if we already own it */
			sWl.acquire();
	}

	public static void maybeReleaseWakeLock() {
		if (sWl.isHeld()) /* need to check or it will throw an exception */
			sWl.release();
	}
}
