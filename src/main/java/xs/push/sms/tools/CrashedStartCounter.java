package xs.push.sms.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the restarts of the service after it was ended without being stopped. */
public class CrashedStartCounter {

	private static CrashedStartCounter sCounter = null;

	private final SharedPreferences prefs;

	private CrashedStartCounter(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("xs.push.sms.status", Context.MODE_PRIVATE);
	}

	public static synchronized CrashedStartCounter getInstance(Context context) {
		if (sCounter == null) {
			sCounter = new CrashedStartCounter(context);
		}
		return sCounter;
	}

	/** Counts one restart; the count is kept as "crashedStarts". */
	public void count() {
		int count = prefs.getInt("crashedStarts", 0) + 1;
		prefs.edit().putInt("crashedStarts", count).commit();
		Log.w("service restarted " + count + " times");
	}
}
