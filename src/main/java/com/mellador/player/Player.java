/*
 * Defines the contract for a stream player that renders onto a surface, with its status codes,
 * overlay pixel formats, and calls to set it up, run playback and tear it down. init binds the
 * player to a SurfaceView with render and format options, and start opens a URL at a start
 * position. play, pause, seekTo, suspend, resume, stop and close then control playback. State can
 * be read by polling the getters, or received as PlayerEvent objects pushed to listeners
 * registered with addPlayerEventListener.
 */
package com.mellador.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface Player{
	/**
	 * Status codes returned by getPlayerStatus and carried by PlayerStatusEvent; WonderPlayer
	 * passes the native value through unchanged.
	 */
	public static final int EPlayerStatus_NULL = 0;
	public static final int EPlayerStatus_Inited = 1;
	public static final int EPlayerStatus_ConnectingServer = 2;
	public static final int EPlayerStatus_MediaOpenError = 3;
	public static final int EPlayerStatus_NotSupported = 4;
	public static final int EPlayerStatus_OpenOK = 5;
	public static final int EPlayerStatus_Pause = 6;
	public static final int EPlayerStatus_SeekOK = 7;
	public static final int EPlayerStatus_Stop = 8;
	public static final int EPlayerStatus_Buffering = 9;
	public static final int EPlayerStatus_Playing = 10;
	public static final int EPlayerStatus_ConnectBroken = 11;
	public static final int EPlayerStatus_EndOfStream = 12;
	public static final int EPlayerStatus_Abnormal = 13;
	
	/**
	 * Values for nOverlayFormat in init; WonderPlayer replaces the caller's choice with VYUY or
	 * YUYV on some device models.
	 */
	public static final int OVERLAY_FORMAT_RGB = 0;
	public static final int OVERLAY_FORMAT_YUV420 = 1;
	public static final int OVERLAY_FORMAT_YUV420SP = 2;
	public static final int OVERLAY_FORMAT_YUV422_UYVY = 3;
	public static final int OVERLAY_FORMAT_YUV422_YUYV = 4;
	public static final int OVERLAY_FORMAT_YUV422_YVYU = 5;
	public static final int OVERLAY_FORMAT_YUV422_VYUY = 6;

	public abstract void close();
	
	public abstract int getBufferPercentage();
	
	public abstract int getDuration();
	
	public abstract int getPassedSec();
	
	public abstract int getPlayerStatus();
	
	public abstract boolean init(SurfaceView surface,String localNetworkInterface,String agentName,int nFirmwareVersion,int nRenderType,int nOverlayFormat,int nColorFormat,int nAndroidVersion);
	
	public abstract void pause();
	
	public abstract void play();
	
	public abstract void seekTo(int mSec);
	
	public abstract void start(String strURL,int nStartPosition);
	
	public abstract void stop();
	
	public abstract void updateSurface(SurfaceHolder surface,int x,int y,int w,int h);
	
	public abstract void resume();
	public abstract void suspend();
	/**
	 * @param mListener
	 * 
	 * @Description: 注册播放器事件侦听
	 */
	public abstract void addPlayerEventListener(PlayerEventListener mListener);
	
	/**
	 * @param mListener
	 * 
	 * @Description: 注销播放器事件侦听
	 */
	public abstract void removePlayerEventListener(PlayerEventListener mListener);
	
}
