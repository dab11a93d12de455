/*
 * Lazily created singleton that reads the active network's type from the system connectivity
 * service through the application instance, so MyApplication.onCreate must have run first.
 */
package com.calnolor.video.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnolor.video.MyApplication;

/** The device's network connection. */
public class SystemConnectionManager {

	private static SystemConnectionManager instance = null;

	public static SystemConnectionManager getInstance() {
		if (instance == null) {
			instance = new SystemConnectionManager();
		}
		return instance;
	}

	/** The active network's ConnectivityManager type (1 is Wi-Fi), -1 with none. */
	public int GetCurrentAPNType() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, hence -1.
		return info == null ? -1 : info.getType();
	}
}
