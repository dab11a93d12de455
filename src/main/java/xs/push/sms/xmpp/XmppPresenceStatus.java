package xs.push.sms.xmpp;

import org.jivesoftware.smack.packet.Presence;

/** The presence this client announces when it logs in. */
public class XmppPresenceStatus {

	public final Presence.Type type;
	public final String status;

	public XmppPresenceStatus(Presence.Type type, String status) {
		this.type = type;
		this.status = status;
	}
}
