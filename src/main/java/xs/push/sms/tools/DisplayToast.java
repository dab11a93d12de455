/*
 * A Runnable that shows one toast when run, so it can be posted to the UI thread's queue; a null
 * title shows the message alone, otherwise "title: message".
 */
package xs.push.sms.tools;

import android.content.Context;
import android.widget.Toast;

/** Shows a toast; posted to the UI thread. */
public class DisplayToast implements Runnable {

	private final String message;
	private final String title;
	private final Context context;
	private final boolean durationLong;

	public DisplayToast(String message, String title, Context context, boolean durationLong) {
		this.message = message;
		this.title = title;
		this.context = context;
		this.durationLong = durationLong;
	}

	public void run() {
		String text = title == null ? message : title + ": " + message;
		Toast.makeText(context, text, durationLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
