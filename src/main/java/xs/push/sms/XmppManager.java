/*
 * Drives one XMPP connection for the push service through a small state machine. Callers request
 * CONNECTED, DISCONNECTED or WAITING_FOR_NETWORK, and connecting or disconnecting passes through
 * CONNECTING or DISCONNECTING. Every step goes through updateStatus, which stores the state,
 * records it in XmppStatus and broadcasts old and new. After login, incoming message stanzas go to
 * the service as XML strings.
 */
package xs.push.sms;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;

import xs.push.sms.tools.Log;
import xs.push.sms.xmpp.XmppPresenceStatus;
import xs.push.sms.xmpp.XmppStatus;

/**
 * The XMPP connection of XMPPService, with the settings of SettingsManager. Every state change is
 * remembered by XmppStatus and broadcast as ACTION_XMPP_CONNECTION_CHANGED.
 */
public class XmppManager {

	public static final int DISCONNECTED = 1;
	public static final int CONNECTING = 2;
	public static final int CONNECTED = 3;
	public static final int DISCONNECTING = 4;
	public static final int WAITING_TO_CONNECT = 5;
	public static final int WAITING_FOR_NETWORK = 6;

	private static XmppManager sXmppManager = null;

	public SmackAndroid mSmackAndroid;

	private final XMPPService mService;
	private final SettingsManager mSettings;
	/**
	 * Starts available with an empty status text; nothing in this class changes it.
	 */
	private final XmppPresenceStatus mPresenceStatus = new XmppPresenceStatus(Presence.Type.available, "");
	private XMPPTCPConnection mConnection = null;
	private int mStatus = DISCONNECTED;
	private String mStatusAction = "";

	private XmppManager(XMPPService service) {
		mService = service;
		mSettings = SettingsManager.getSettingsManager(service);
		mSmackAndroid = SmackAndroid.init(service);
	}

	/** The manager of the service given; a new service gets a new manager. */
	public static synchronized XmppManager getInstance(Context context) {
		// Compares by identity, so a new service object gets a fresh manager in DISCONNECTED. The
		// context must be the XMPPService itself, since it is cast.
		if (sXmppManager == null || sXmppManager.mService != context) {
			sXmppManager = new XmppManager((XMPPService) context);
		}
		return sXmppManager;
	}

	public static String statusAsString(int state) {
		switch (state) {
		case DISCONNECTED: return "DISCONNECTED";
		case CONNECTING: return "CONNECTING";
		case CONNECTED: return "CONNECTED";
		case DISCONNECTING: return "DISCONNECTING";
		case WAITING_TO_CONNECT: return "WAITING_TO_CONNECT";
		case WAITING_FOR_NETWORK: return "WAITING_FOR_NETWORK";
		default: return "UNKNOWN(" + state + ")";
		}
	}

	/** CONNECTED connects and logs in, DISCONNECTED disconnects, WAITING_FOR_NETWORK drops the connection to wait for the network. */
	public synchronized void xmppRequestStateChange(int newState) {
		Log.i("state change " + statusAsString(mStatus) + " -> " + statusAsString(newState) + " requested");
		switch (newState) {
		case CONNECTED:
			// connect runs inside this synchronized method, so the caller blocks through connect
			// and login while other requests wait. After success a repeat does nothing; after a
			// failure (WAITING_TO_CONNECT) it tries again.
			if (mStatus != CONNECTED) {
				connect();
			}
			break;
		case DISCONNECTED:
		case WAITING_FOR_NETWORK:
			// Repeating the current state does nothing; switching between DISCONNECTED and
			// WAITING_FOR_NETWORK only relabels the state.
			if (mStatus != newState) {
				disconnect(newState);
			}
			break;
		default:
			// The other states are set only internally, so requests for them are logged and
			// ignored.
			Log.w("cannot change to " + statusAsString(newState));
		}
	}

	private void connect() {
		updateStatus(CONNECTING, "connecting to " + mSettings.getServerHost() + ":" + mSettings.getServerPort());
		try {
			mConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setHost(mSettings.getServerHost())
					.setPort(mSettings.getServerPort())
					.setServiceName(mSettings.getServiceName())
					.setUsernameAndPassword(mSettings.getLogin(), mSettings.getPassword())
					.setSecurityMode(SecurityMode.disabled)
					.setSendPresence(true)
					.build());
			// Added before connect, so it is in place from the first stanza; Smack runs it off the
			// calling thread.
			mConnection.addAsyncStanzaListener(new StanzaListener() {
				public void processPacket(Stanza stanza) {
					mService.broadcastPacketString(stanza.toXML().toString());
				}
			}, StanzaTypeFilter.MESSAGE);
			mConnection.connect();
			mConnection.login();
			updateStatus(CONNECTED, "logged in as " + mSettings.getLogin());
			mService.broadcastXMPPLogined();
			PingManager.getInstanceFor(mConnection).setPingInterval(mSettings.getPingInterval());
		} catch (Exception e) {
			Log.e("connection failed", e);
			// Any failure drops the half-open connection and moves to WAITING_TO_CONNECT;
			// String.valueOf turns a missing message into "null".
			closeConnection();
			updateStatus(WAITING_TO_CONNECT, String.valueOf(e.getMessage()));
		}
	}

	private void disconnect(int newState) {
		// With no connection DISCONNECTING is skipped: from WAITING_TO_CONNECT only
		// WAITING_TO_CONNECT -> DISCONNECTED is broadcast.
		if (mConnection != null) {
			updateStatus(DISCONNECTING, "disconnecting");
			closeConnection();
		}
		updateStatus(newState, "");
	}

	private void closeConnection() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}

	private void updateStatus(int newState, String action) {
		// Read before the assignment so that the broadcast can report the transition, e.g.
		// CONNECTING(2) -> CONNECTED(3).
		int oldState = mStatus;
		mStatus = newState;
		mStatusAction = action;
		XmppStatus.getInstance(mService).setLastKnowState(newState);
		broadcastStatus(mService, oldState, newState, action);
	}

	/** Sends ACTION_XMPP_CONNECTION_CHANGED with old_state, new_state and current_action to this app. */
	public static void broadcastStatus(Context context, int oldState, int newState, String currentAction) {
		// setPackage limits delivery to receivers in this app.
		Intent intent = new Intent(XMPPService.ACTION_XMPP_CONNECTION_CHANGED).setPackage(context.getPackageName());
		intent.putExtra("old_state", oldState);
		intent.putExtra("new_state", newState);
		intent.putExtra("current_action", currentAction);
		context.sendBroadcast(intent);
	}

	public int getConnectionStatus() {
		return mStatus;
	}

	public String getConnectionStatusAction() {
		return mStatusAction;
	}

	public boolean getTLSStatus() {
		return mConnection != null && mConnection.isSecureConnection();
	}

	public boolean getCompressionStatus() {
		return mConnection != null && mConnection.isUsingCompression();
	}

	public PingManager getPingManger() {
		return mConnection == null ? null : PingManager.getInstanceFor(mConnection);
	}

	public XmppPresenceStatus getXmppPresenceStatus() {
		return mPresenceStatus;
	}

	/** Sends a presence of the type status (such as "subscribed") to from. */
	public void submitXMPPSubscibe(String from, String status) {
		try {
			Presence presence = new Presence(Presence.Type.valueOf(status));
			presence.setTo(from);
			// A null mConnection or an unknown status name throws, and the exception is caught and
			// logged like any send error.
			mConnection.sendStanza(presence);
		} catch (Exception e) {
			Log.e("cannot send presence " + status + " to " + from, e);
		}
	}
}
