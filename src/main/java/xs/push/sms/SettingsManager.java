/*
 * Process-wide singleton over a private SharedPreferences file that holds the push connection's
 * settings. Each setter writes one key with commit, which returns only after the write has
 * finished. Each getter supplies its own default when the key has never been stored.
 */
package xs.push.sms;

import android.content.Context;
import android.content.SharedPreferences;

/** The push service's settings, kept in SharedPreferences so that a restarted service finds them. */
public class SettingsManager {

	private static SettingsManager sSettingsManager = null;

	private final SharedPreferences prefs;

	private SettingsManager(Context context) {
		// Only the application context is used, so the singleton holds no activity or service.
		prefs = context.getApplicationContext().getSharedPreferences("xs.push.sms.settings", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads calling first at the same time share one instance; the
	 * context only matters on the first call.
	 */
	public static synchronized SettingsManager getSettingsManager(Context context) {
		if (sSettingsManager == null) {
			sSettingsManager = new SettingsManager(context);
		}
		return sSettingsManager;
	}

	public void setServerHost(String host) {
		prefs.edit().putString("serverHost", host).commit();
	}

	public String getServerHost() {
		return prefs.getString("serverHost", "");
	}

	public void setServerPort(int port) {
		prefs.edit().putInt("serverPort", port).commit();
	}

	public int getServerPort() {
		// 5222 is the standard XMPP client port.
		return prefs.getInt("serverPort", 5222);
	}

	public void setServiceName(String serviceName) {
		prefs.edit().putString("serviceName", serviceName).commit();
	}

	public String getServiceName() {
		return prefs.getString("serviceName", "");
	}

	public void setLogin(String login) {
		prefs.edit().putString("login", login).commit();
	}

	public String getLogin() {
		return prefs.getString("login", "");
	}

	public void setPassword(String password) {
		prefs.edit().putString("password", password).commit();
	}

	public String getPassword() {
		return prefs.getString("password", "");
	}

	public void setDebugLog(boolean debugLog) {
		prefs.edit().putBoolean("debugLog", debugLog).commit();
	}

	public boolean getDebugLog() {
		return prefs.getBoolean("debugLog", false);
	}

	/** In seconds. */
	public void setPingInterval(int seconds) {
		prefs.edit().putInt("pingInterval", seconds).commit();
	}

	public int getPingInterval() {
		// Seconds, so the default is two minutes.
		return prefs.getInt("pingInterval", 120);
	}

	public void setConnectOnMainScreenStartup(boolean connect) {
		prefs.edit().putBoolean("connectOnMainScreenStartup", connect).commit();
	}

	/** A language tag such as "zh-CN"; "" means the device's. */
	public String getLocale() {
		return prefs.getString("locale", "");
	}
}
