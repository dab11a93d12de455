/*
 * Callback that WonderPlayer invokes for each event, outside its listener lock.
 */
package com.mellador.player;

public interface PlayerEventListener{

	public  void postPlayerEvent(PlayerEvent playerEvent);
	
}
