package com.mellador.player;

/**
 * Video size as reported by the native player, sent with type PLAYER_EVENT_SIZE.
 */
public class PlayerVideoSizeEvent extends PlayerEvent {
	private int width;
	private int height;

	public PlayerVideoSizeEvent(int type,int width,int height) {
		super(type);
		this.width = width;
		this.height = height;
	}

	public int getWidth(){
		return width;
	}

	public int getHeight(){
		return height;
	}
}
