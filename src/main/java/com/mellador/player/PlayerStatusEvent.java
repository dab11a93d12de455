/*
 * Event carrying one of the Player.EPlayerStatus codes, as sent by WonderPlayer.
 */
package com.mellador.player;

public class PlayerStatusEvent extends PlayerEvent {
	private int status;
	
	public PlayerStatusEvent(int type,int status) {
		super(type);
		this.status = status;
	}
	
	public int getStatus(){
		return status;
	}
}
