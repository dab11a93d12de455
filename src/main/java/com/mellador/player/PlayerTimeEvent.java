/*
 * Playback position event; the int passSec is stored as a long and returned by getPassSec.
 */
package com.mellador.player;

public class PlayerTimeEvent extends PlayerEvent {
	private long pos;
	
	public PlayerTimeEvent(int type,int passSec) {
		super(type);
		this.pos = passSec;
	}
	
	public long getPassSec(){
		return pos;
	}
}
