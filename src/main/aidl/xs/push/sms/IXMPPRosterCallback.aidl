package xs.push.sms;

// What the push service tells its clients.
interface IXMPPRosterCallback {
	void processPacket(String packetString);
	void processXMPPLogined();
	void connectionStatusChanged(int oldState, int newState, String currentAction);
}
