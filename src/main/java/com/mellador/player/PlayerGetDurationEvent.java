/*
 * Duration event; the int duration passed in is stored widened to long.
 */
package com.mellador.player;

public class PlayerGetDurationEvent extends PlayerEvent {

	private long duration;
	
	public PlayerGetDurationEvent(int type,int duration) {
		super(type);
		this.duration = duration;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

}
