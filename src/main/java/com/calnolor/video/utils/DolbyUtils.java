package com.calnolor.video.utils;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.dolby.dap.DolbyAudioProcessing;

/** The app's wrapper over Dolby's audio processing. */
public class DolbyUtils {

	private static DolbyUtils instance = null;

	/** The processing session, created by the first createDolbyAudioProcessing. */
	public DolbyAudioProcessing mDolbyAudioProcessing = null;

	public static DolbyUtils getInstance() {
		if (instance == null) {
			instance = new DolbyUtils();
		}
		return instance;
	}

	/** Creates the processing session once, later calls keep it, and turns it on. */
	public void createDolbyAudioProcessing() {
		if (mDolbyAudioProcessing == null) {
			mDolbyAudioProcessing = DolbyAudioProcessing.getDolbyAudioProcessing(VenusActivity.appContext);
		}
		mDolbyAudioProcessing.setEnabled(true);
		Util.Trace("Dolby audio processing on");
	}
}
