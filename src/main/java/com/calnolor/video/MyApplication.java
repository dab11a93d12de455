/*
 * Sets up the process on start: it records itself and the application context for static access,
 * takes the app's data folder from the parent of the files directory, and on a first start unpacks
 * the bundled engine archive into it. A main-thread handler lets other code start the launcher
 * activity by sending message 2.
 */
package com.calnolor.video;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calnolor.activity.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyApplication extends Application {

	/** The engine package in the assets. */
	private static final String ENGINE_PACKAGE = "venus.zip";

	/** The app's data folder, with a trailing slash. */
	public static String appAbsPath;

	private static MyApplication instance = null;

	/** Message 2 starts AppActivity in a new task. */
	public Handler applicationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// An Application context is not an activity, so starting an activity from it needs
				// NEW_TASK.
				startActivity(new Intent(MyApplication.this, AppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	};

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		VenusActivity.appContext = getApplicationContext();
		// getFilesDir is the files folder inside the data folder, so its parent is the data folder
		// itself.
		appAbsPath = getFilesDir().getParent() + "/";
		// A first start has no channelid.ini yet.
		if (!new File(appAbsPath + "channelid.ini").exists()) {
			UnzipVenus();
		}
	}

	/** Unzips the engine package in the assets into appAbsPath. */
	public void UnzipVenus() {
		try {
			ZipInputStream zip = new ZipInputStream(getAssets().open(ENGINE_PACKAGE));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(appAbsPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A zip may list a file before its folder, so the parent is created first.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int n;
				while ((n = zip.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
			}
			zip.close();
		} catch (Exception e) {
			Util.Trace("UnzipVenus error: " + e);
		}
	}
}
