/*
 * Event carrying a buffer percentage; WonderPlayer sends it with type PLAYER_EVENT_BUFFER.
 */
package com.mellador.player;

public class PlayerBufferPercentEvent extends PlayerEvent {

	private int percent;

	public PlayerBufferPercentEvent(int type,int percent) {
		super(type);
		this.percent = percent;
	}
 
	
	public int getPercent(){
		return this.percent;
	}
}
