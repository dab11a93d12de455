package xs.push.sms;

import xs.push.sms.IXMPPRosterCallback;

// The push service's binder.
interface IXMPPRosterService {
	void registerRosterCallback(IXMPPRosterCallback callback);
	void unregisterRosterCallback(IXMPPRosterCallback callback);
	int getConnectionStatus();
	String getConnectionStatusAction();
	void xmppSubscibe(String from, String state);
}
