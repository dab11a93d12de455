package com.calnolor.video;

import android.os.Build;
import android.util.Log;

public class Util {

	private static final String TAG = "Venus";

	public static void Trace(String msg) {
		Log.d(TAG, msg);
	}

	public static int GetSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The model in lower case with spaces as underscores, then "_android_" and the release,
	 * such as "htc_8088_android_2.3".
	 */
	public static String getUserAgent() {
		return Build.MODEL.toLowerCase().replace(' ', '_') + "_android_" + Build.VERSION.RELEASE;
	}
}
