/*
 * Builds and posts the app's notifications through one lazily created singleton. The XMPP entry
 * point hands its arguments unchanged to the standard builder. On API 26 and later that builder
 * first registers the push channel, then sets the text, flags and a tap intent that reopens
 * AppActivity. It posts the result under the caller's id, so a repeated id replaces the earlier
 * notification.
 */
package com.calnolor.video.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.calnolor.activity.AppActivity;
import com.calnolor.video.MyApplication;
import com.cmcc.migutv.R;

import java.io.File;

/** The app's notifications. */
public class CNotificationCustom {

	private static final String CHANNEL_ID = "push";

	private static CNotificationCustom instance = null;

	public static CNotificationCustom getInstance() {
		if (instance == null) {
			instance = new CNotificationCustom();
		}
		return instance;
	}

	/** A pushed message; shown as ShowNotificationStandardText shows it. */
	public void ShowXMPPNotificationStandardText(int id, String title, String text, String param, String imagePath,
			int sound, int vibrate, int ongoing, String ticker, String action) {
		ShowNotificationStandardText(id, title, text, param, imagePath, sound, vibrate, ongoing, ticker, action);
	}

	/**
	 * One notification under id: title, text and ticker, the image file (when imagePath names one)
	 * as its large icon, sound, vibration and ongoing when their flags are 1. A tap opens
	 * AppActivity with action and param as the extra "param".
	 */
	public void ShowNotificationStandardText(int id, String title, String text, String param, String imagePath,
			int sound, int vibrate, int ongoing, String ticker, String action) {
		Context context = MyApplication.getInstance();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Re-creating an existing channel only updates its name, so this runs on every
			// notification.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent tap = new Intent(context, AppActivity.class).setAction(action).putExtra("param", param);
		// The Application context has no task of its own, so the activity intent needs NEW_TASK.
		tap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A flag counts only when it is exactly 1: sound=1 and vibrate=0 gives DEFAULT_SOUND
		// alone. Using id as the request code keeps each notification's tap intent distinct, and
		// FLAG_UPDATE_CURRENT refreshes action and param when an id is reused.
		builder.setSmallIcon(R.drawable.notification)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setAutoCancel(true)
				.setOngoing(ongoing == 1)
				.setDefaults((sound == 1 ? Notification.DEFAULT_SOUND : 0) | (vibrate == 1 ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT));
		// A null path, a missing file or a folder leaves the large icon unset.
		if (imagePath != null && new File(imagePath).isFile()) {
			builder.setLargeIcon(BitmapFactory.decodeFile(imagePath));
		}
		manager.notify(id, builder.build());
	}
}
