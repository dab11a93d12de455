/*
 * Forwards each connectivity broadcast to the push service as a start command. It adds flags for
 * whether the active network type changed and whether the network is connected or connecting. The
 * last type name seen is kept in a static field shared with setLastActiveNetworkName.
 */
package xs.push.sms.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import xs.push.sms.XMPPService;

/** Tells the service about connectivity changes: whether the network changed and is up. */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

	private static String sLastActiveNetworkName = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = activeNetwork(context);
		String name = info == null ? null : info.getTypeName();
		// Needs a known previous and current name: WIFI after MOBILE is true, while a first event
		// or a lost network is false. A null name keeps the remembered one.
		boolean networkChanged = name != null && sLastActiveNetworkName != null && !name.equals(sLastActiveNetworkName);
		if (name != null) {
			sLastActiveNetworkName = name;
		}
		context.startService(new Intent(XMPPService.ACTION_NETWORK_STATUS_CHANGED).setClass(context, XMPPService.class)
				.putExtra("networkChanged", networkChanged)
				.putExtra("connected", info != null && info.isConnected())
				.putExtra("connectedOrConnecting", info != null && info.isConnectedOrConnecting()));
	}

	/** Remembers the active network, so that the next change can tell whether it is another. */
	public static void setLastActiveNetworkName(Context context) {
		NetworkInfo info = activeNetwork(context);
		sLastActiveNetworkName = info == null ? null : info.getTypeName();
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
