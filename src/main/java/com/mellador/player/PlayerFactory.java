/*
 * Returns the shared WonderPlayer and creates it, loading its native libraries, on first use;
 * later calls get that same instance whatever workspace they pass.
 */
package com.mellador.player;

import android.content.Context;
import android.os.PowerManager;

public class PlayerFactory {

	public static Player getPlayerInstance(Context context,String workspace,boolean ifOverlay,int nOverlayFormat){
		if (context!=null){
			PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);  
			powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
		}
		return 	WonderPlayer.getInstance(workspace,ifOverlay,nOverlayFormat);
	}
	
}
