/*
 * On any broadcast it receives, logs a low-storage warning and sends XMPPService the
 * ACTION_DISCONNECT start command through Tools.startSvcIntent; the intent is ignored.
 */
package xs.push.sms.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xs.push.sms.XMPPService;
import xs.push.sms.tools.Log;
import xs.push.sms.tools.Tools;

/** On low storage the service disconnects. */
public class StorageLowReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("storage low: disconnecting");
		Tools.startSvcIntent(context, XMPPService.ACTION_DISCONNECT);
	}
}
