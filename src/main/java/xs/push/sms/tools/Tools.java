/*
 * Static helpers that reach XMPPService by explicit intents: a start command carrying an action, a
 * bind that creates the service if needed, and the matching unbind. setLocale applies the
 * settings' locale to a context's resources.
 */
package xs.push.sms.tools;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;

import java.util.Locale;

import xs.push.sms.SettingsManager;
import xs.push.sms.XMPPService;

public class Tools {

	/** Starts XMPPService with the action. */
	public static void startSvcIntent(Context context, String action) {
		context.startService(new Intent(action).setClass(context, XMPPService.class));
	}

	public static boolean bindXMPPService(Context context, ServiceConnection connection) {
		// BIND_AUTO_CREATE creates the service if it is not running; the boolean is the platform's
		// answer on whether the bind could be made.
		return context.bindService(new Intent(context, XMPPService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public static void unbindXMPPService(Context context, ServiceConnection connection) {
		context.unbindService(connection);
	}

	/** Applies the locale of the settings to the context's resources; none means the device's. */
	public static void setLocale(SettingsManager settingsManager, Context context) {
		String tag = settingsManager.getLocale();
		// An empty tag keeps the device default; a tag such as "de" is parsed with forLanguageTag.
		Locale locale = tag.length() == 0 ? Locale.getDefault() : Locale.forLanguageTag(tag);
		// The current configuration is copied, so only the locale changes when updateConfiguration
		// applies it.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}
