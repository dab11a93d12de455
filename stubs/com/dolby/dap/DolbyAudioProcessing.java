package com.dolby.dap;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Dolby's audio processing SDK, which no registry serves: a session that is only
 * switched on and off, with no audio effect behind it.
 */
public class DolbyAudioProcessing {

	private boolean enabled = false;

	public static DolbyAudioProcessing getDolbyAudioProcessing(Context context) {
		return new DolbyAudioProcessing();
	}

	public void setEnabled(boolean enabled) {
		Log.i("DolbyAudioProcessing", "setEnabled " + enabled);
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
