package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Umeng's analytics SDK, which no registry serves: it records and logs the session
 * calls ("onPause" or "onResume") instead of reporting them.
 */
public class MobclickAgent {

	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context);
		calls.add("onPause");
	}

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context);
		calls.add("onResume");
	}
}
