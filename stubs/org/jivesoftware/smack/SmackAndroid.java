package org.jivesoftware.smack;

import android.content.Context;

/**
 * Stand-in for asmack's SmackAndroid, which no registry serves: Smack 4.1 (smack-android)
 * initialises itself on Android, so init and onDestroy have nothing to set up or release.
 */
public class SmackAndroid {

	public static SmackAndroid init(Context context) {
		return new SmackAndroid();
	}

	public void onDestroy() {
	}
}
