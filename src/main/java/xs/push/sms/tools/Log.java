/*
 * Static logging under one tag to android.util.Log: info, warning and error always go out, while
 * debug goes out only after initialize has set a SettingsManager whose getDebugLog is true.
 */
package xs.push.sms.tools;

import xs.push.sms.SettingsManager;

/** The push service's log: debug lines only when the settings turn them on. */
public class Log {

	private static final String TAG = "XSPush";
	private static SettingsManager sSettingsManager = null;

	public static void initialize(SettingsManager settingsManager) {
		sSettingsManager = settingsManager;
	}

	public static void d(String msg) {
		// Before initialize is called, every debug line is dropped.
		if (sSettingsManager != null && sSettingsManager.getDebugLog()) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		android.util.Log.e(TAG, msg, t);
	}
}
