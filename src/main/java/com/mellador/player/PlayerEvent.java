/*
 * Base event tagged with a type code; WonderPlayer pairs each code with one subclass.
 */
package com.mellador.player;

public class PlayerEvent {
	/**
	 * STATUS goes with PlayerStatusEvent, GET_DURATION with PlayerGetDurationEvent, TIME with
	 * PlayerTimeEvent and BUFFER with PlayerBufferPercentEvent.
	 */
	public static final int PLAYER_EVENT_STATUS = 0;
	
	public static final int PLAYER_EVENT_GET_DURATION = 1;
	
	public static final int PLAYER_EVENT_TIME = 2;
	
	public static final int PLAYER_EVENT_SIZE = 3;
	
	public static final int PLAYER_EVENT_BUFFER = 4;
	
	private int type;
	
	public PlayerEvent(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
}
