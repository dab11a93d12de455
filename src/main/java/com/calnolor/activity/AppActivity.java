/*
 * Launcher activity whose getInstance casts the shared appActivity to AppActivity.
 */
package com.calnolor.activity;

import com.calnolor.video.VenusActivity;

/** The launcher activity. */
public class AppActivity extends VenusActivity {

	public static AppActivity getInstance() {
		return (AppActivity) appActivity;
	}
}
