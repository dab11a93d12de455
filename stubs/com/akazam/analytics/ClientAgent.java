package com.akazam.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Akazam's analytics SDK, which no registry serves: it records and logs what it is
 * handed instead of sending it.
 */
public class ClientAgent {

	private static ClientAgent instance = null;

	/** The client id set last. */
	public String clientId = null;
	/** The records handed to sendData, in order. */
	public final List<List<Map<String, String>>> sent = new CopyOnWriteArrayList<List<Map<String, String>>>();

	public static synchronized ClientAgent getInstance(Context context) {
		if (instance == null) {
			instance = new ClientAgent();
		}
		return instance;
	}

	public void setClientID(String clientId) {
		Log.i("ClientAgent", "setClientID " + clientId);
		this.clientId = clientId;
	}

	public void sendData(int deviceType, String deviceId, int type, List<Map<String, String>> datas) {
		Log.i("ClientAgent", "sendData " + deviceType + " " + deviceId + " " + type + " " + datas);
		sent.add(datas);
	}
}
