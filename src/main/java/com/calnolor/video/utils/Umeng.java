package com.calnolor.video.utils;

import com.calnolor.video.VenusActivity;
import com.umeng.analytics.MobclickAgent;

/** The app's wrapper over Umeng's analytics: the session follows the app's window. */
public class Umeng {

	private static Umeng instance = null;

	public static Umeng getInstance() {
		if (instance == null) {
			instance = new Umeng();
		}
		return instance;
	}

	/** The app was minimised: the analytics session ends. */
	public void UmengMinSize() {
		MobclickAgent.onPause(VenusActivity.appActivity);
	}

	/** The app was restored: an analytics session starts again. */
	public void UmengMaxSize() {
		MobclickAgent.onResume(VenusActivity.appActivity);
	}
}
