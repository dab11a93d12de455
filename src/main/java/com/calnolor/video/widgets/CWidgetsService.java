/*
 * Android service that owns the widget manager. On creation it builds the manager from the config
 * file and the Wi-Fi service and records whether the screen is on. It then registers one receiver
 * for screen on and off, minute ticks and the app's own net-request action. Ticks and start
 * commands call the manager's update, and the net-request broadcast starts its request thread.
 */
package com.calnolor.video.widgets;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

/** Keeps the 2x4 widget up to date: screen state, the periodic check and the data requests. */
public class CWidgetsService extends Service {

	static final String ACTION_NET_REQUEST = "com.calnolor.mobilevideo3.widgetNetRequest";

	private static CWidgetsService instance = null;

	public boolean bIsScreenOn = true;
	public CWidgetsManager widgetManager = null;

	/** The running service. */
	public static CWidgetsService getInstence() {
		return instance;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				bIsScreenOn = true;
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				bIsScreenOn = false;
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				widgetManager.updata(intent, context);
			} else if (ACTION_NET_REQUEST.equals(action)) {
				widgetManager.StartWidgetNetRequestThread();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		widgetManager = new CWidgetsManager();
		widgetManager.init(new CConfigManager(), (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		// Seeds the flag from the current screen, since the receiver only sees later changes.
		bIsScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// TIME_TICK reaches only receivers registered at run time, so it cannot come from the
		// manifest.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(ACTION_NET_REQUEST);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		widgetManager.updata(intent, this);
		// A sticky service restarted by the system may get a null intent here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
