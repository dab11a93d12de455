package com.calnolor.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The activity that hosts the Lua engine. The engine itself is native: events reach it through
 * nativesendeventstring.
 */
public class VenusActivity extends Activity {

	public static VenusActivity appActivity = null;
	/** The application context, set by MyApplication when the process starts. */
	public static Context appContext = null;

	public static VenusActivity getInstance() {
		return appActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appActivity = this;
	}

	/** Sends an event with its data to the Lua engine. */
	public native void nativesendeventstring(int event, String data);
}
