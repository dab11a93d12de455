package wimo.tx.upnp.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the DLNA control point, which commands other devices on the network and is not
 * here: it registers and scans nothing, and gives the URL under which a file would be shared.
 */
public class ControlPoint {

	/** The port of the control point's file server. */
	public static final int PORT = 8192;

	public ControlPoint(Context context) {
	}

	public boolean register() {
		return true;
	}

	public void scanDevice() {
		Log.i("ControlPoint", "scanDevice: no devices here");
	}

	/** The URL under which the file at path is shared. */
	public String addShareFile(String path) {
		return "http://127.0.0.1:" + PORT + Uri.encode(path, "/");
	}
}
