package xs.push.sms.xmpp;

import android.content.Context;
import android.content.SharedPreferences;

import xs.push.sms.XmppManager;

/** The last known connection state, kept in SharedPreferences across restarts of the service. */
public class XmppStatus {

	private static XmppStatus sXmppStatus = null;

	private final SharedPreferences prefs;

	private XmppStatus(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("xs.push.sms.status", Context.MODE_PRIVATE);
	}

	public static synchronized XmppStatus getInstance(Context context) {
		if (sXmppStatus == null) {
			sXmppStatus = new XmppStatus(context);
		}
		return sXmppStatus;
	}

	/** DISCONNECTED until a state was set. */
	public int getLastKnowState() {
		return prefs.getInt("lastKnownState", XmppManager.DISCONNECTED);
	}

	public void setLastKnowState(int state) {
		prefs.edit().putInt("lastKnownState", state).commit();
	}
}
