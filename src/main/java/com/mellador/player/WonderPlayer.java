/*
 * Implements Player as a process-wide singleton over JNI. The constructor loads native libraries
 * from a workspace directory, and most public calls log and forward to a matching native method.
 * init adapts render settings to the device model and hands the surface to native code, and
 * updateSurface swaps it later. The private nativePlayer*Update methods wrap values in PlayerEvent
 * subclasses and fan them out to a listener list guarded by the instance lock.
 */
package com.mellador.player;

import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class WonderPlayer implements Player{
	
	private static String tag ="[com.mellador.player.WonderPlayer]";
	public static final int RENDER_CANVAS = 0;
	public static final int RENDER_OVERLAY = 1;
	
	private native void 	 nAVResume();
	private native void 	 nAVSuspend(); 
	private native void 	 nDestroy();
	private native int  nGetBufferPercentage(); 
	private native int 	 nGetDuration(); 
	private native int 	 nGetPassedSec(); 
	private native int 	 nGetPlayerStatus();//EPlayerStatus 
	private native boolean   nInit(String localNetworkInterface,String ua,int nFirmwareVersion,int nRenderType,int nOverlayFormat,int nColorFormat,int nAndroidVersion,Surface surface); 
	private native void  	 nPause();
	private native void  	 nPlay();
	private native void  	 nSeekTo(int mSec);
	private native void  	 nStart(String strURL,double dStartPosition);
	private native void  	 nStop();  
	private native void  	 nUpdateSurface(int x,int y,int w,int h,Surface surface);

	
	private String workspace = null;
	/**
	 * Registered listeners, without duplicates; every access holds the instance lock, and
	 * notifyEvent copies the list before dispatch.
	 */
	private ArrayList<PlayerEventListener> listeners=new ArrayList<PlayerEventListener>();
	/**
	 * The single instance; null until the first getInstance call with arguments, and null again
	 * after Destroy.
	 */
	private static WonderPlayer player= null;
	/**
	 * Holder and surface from the latest init or updateSurface; stop uses holder to clear
	 * keep-screen-on.
	 */
	private SurfaceHolder holder;
	private Surface surface;
	
	private int nAndroid ;
	private boolean inited=false;
	private WonderPlayer(String workspace){
		String AndroidVer;
		// Android version as a number for the native side: SDK below 8 gives 21, otherwise the
		// major version and the first digit of the minor one, e.g. "2.3.3" -> 23; a release
		// without a minor version counts it as 0, e.g. "10" -> 100.
		if (Build.VERSION.SDK_INT < 8){
			AndroidVer = "21";
		}else{
			String[] release = (Build.VERSION.RELEASE + ".0").split("\\.");
			AndroidVer = release[0] + release[1].charAt(0);
		}
		nAndroid = Integer.parseInt(AndroidVer);
		String AndroidModel = Build.MODEL;
		Log.e("INIT","==============Loading for "+AndroidModel+", Android Version: (" +Build.VERSION.SDK+")"+AndroidVer+ "===============");
	
		// Loaded in this order by absolute path; with a null workspace none are loaded, and later
		// native calls throw UnsatisfiedLinkError.
		String sLibs[] = {"libglib-wraps.so","libgst-wraps.so","libgst-libs-0.10.so", "libplayback.so", "libgstreamer-jni.so"};
		this.workspace = workspace;		
		if (this.workspace!=null){
			// Adds the separator, e.g. "/data/w" plus "libplayback.so" becomes
			// "/data/w/libplayback.so".
			if (!this.workspace.endsWith("/"))
				this.workspace += "/";
			for (String lib :sLibs){
				System.load(this.workspace+lib);
			}
			
			Log.d(tag,"WonderPlayer workspace = "+this.workspace);
		}else
			Log.d(tag,"---EEEEEEEEEEEEE---: WonderPlayer workspace is null ");
	}
	
	/**
	 * Creates the instance only once; later calls return it unchanged and ignore all three
	 * arguments, so a different workspace has no effect.
	 */
	public static Player getInstance(String workspace,boolean ifOverlay,int nOverlayFormat){
		if (player==null)
			player = new WonderPlayer(workspace);
		
		return player;
	}
	
	/**
	 * Returns null if the player has not been created yet or Destroy was called.
	 */
	public static Player getInstance(){
		return player;
	}

	/**
	 * Only drops the static reference and does no native teardown, which close performs; the next
	 * getInstance builds a new instance and runs System.load again.
	 */
	public static void Destroy(){
		player = null;
	}

	@Override
	public void close() {
		Log.d(tag,"close");
		this.nDestroy();
	}

	@Override
	public int getBufferPercentage() {
		return this.nGetBufferPercentage();
	}

	@Override
	public int getDuration() {
		return this.nGetDuration();
	}

	@Override
	public int getPassedSec() {
		return this.nGetPassedSec();
	}

	@Override
	public int getPlayerStatus() {
		
		return this.nGetPlayerStatus();
	}
	
	private boolean calledByCmcc() {
	    boolean bRet = false;
	    
        StackTraceElement[] sts = Thread.currentThread().getStackTrace(); 
        for (StackTraceElement st : sts) { 
        	if (st.getClassName().contains("cmcc")) {
        		bRet = true;
        		break;
        	}
        } 
        return bRet;
	}

	@Override
	// For overlay rendering, some device models get a fixed overlay format or fall back to canvas rendering
	public boolean init(SurfaceView surface,String localNetworkInterface,String agentName,int nFirmwareVersion, int nRenderType, int nOverlayFormat, int nColorFormat,int nAndroidVersion) {
		String Model = Build.MODEL;
		Log.d(tag,"Model "+Model);	
		if (nRenderType==RENDER_OVERLAY){
			// These overrides apply only when overlay was requested. These four models get VYUY
			// with colour format 0, the next two get YUYV, and HTC Desire drops to canvas with its
			// other values kept; any other model passes through unchanged.
			if (Model.equalsIgnoreCase("MT810")
					 ||Model.equalsIgnoreCase("A6388")
					 ||Model.equalsIgnoreCase("A9188")
					 ||Model.equalsIgnoreCase("LT15i")){
				nOverlayFormat = Player.OVERLAY_FORMAT_YUV422_VYUY;
				nRenderType    = RENDER_OVERLAY;
				nColorFormat   = 0;
				
			}else
				if (Model.equalsIgnoreCase("OMAP_SS") || Model.equalsIgnoreCase("GT-I9008L")){
					nOverlayFormat = Player.OVERLAY_FORMAT_YUV422_YUYV;
					nRenderType    = RENDER_OVERLAY;
					nColorFormat   = 0;
				}
				else
					if (Model.equalsIgnoreCase("HTC Desire")){
						nRenderType    = RENDER_CANVAS;
				}
		}
		
		// An empty interface name reaches native code as null; a null name stays null.
		String mif = localNetworkInterface;
		if ("".equals(localNetworkInterface)) mif = null;
		// Keeps the holder and surface so stop and updateSurface can act on them; surface must be
		// non-null here.
		holder = surface.getHolder();
		this.surface=holder.getSurface();
		// The version sent is nAndroid from the constructor, not the nAndroidVersion argument.
		return nInit(mif,agentName,nFirmwareVersion, nRenderType, nOverlayFormat, nColorFormat,nAndroid,this.surface);
	}

	@Override
	public void pause() {
		Log.d(tag,"pause");
		this.nPause();
	}

	@Override
	public void play() {
		Log.d(tag,"play");
		this.nPlay();
	}

	@Override
	public void seekTo(int mSec) {
		Log.d(tag,"seekTo"+mSec);
		this.nSeekTo(mSec);
		
	}
	
	@Override
	public void start(String strURL, int nStartPosition) {
		Log.d(tag,"start,dataSource="+strURL+",pos="+nStartPosition);
		// The int start position is widened to the double that nStart takes.
		this.nStart(strURL,nStartPosition);
	}

	@Override
	public void stop() {
		Log.d(tag,"stop");
		// Undoes the keep-screen-on that updateSurface sets, before the native stop.
		if (holder!=null)
			holder.setKeepScreenOn(false);
		this.nStop();
	}

	@Override
	public void updateSurface(SurfaceHolder surface, int x, int y, int w, int h) {
		Log.d(tag,"updateSurface");
		// A null holder is ignored, leaving the previous surface in place.
		if (surface!=null){
			holder = surface;		
			this.surface=holder.getSurface();
			surface.setKeepScreenOn(true);			
			this.nUpdateSurface(x, y, w, h, surface.getSurface());
		}
		
	}

	@Override
	public void addPlayerEventListener(PlayerEventListener mListener) {
		Log.d(tag,"addPlayerEventListener");
		synchronized (this) {
			// Adding the same listener twice has no effect, so each one receives an event once.
			if (!listeners.contains(mListener))
				this.listeners.add(mListener);
		}
		
	}


	@Override
	public void removePlayerEventListener(PlayerEventListener mListener) {
		Log.d(tag,"removePlayerEventListener");
		synchronized (this) {
			this.listeners.remove(mListener);
		}
		
	}


	/**
	 * Copies the list under the lock, then calls listeners on the calling thread without holding
	 * the lock, so a listener may add or remove listeners, itself included, without a
	 * ConcurrentModificationException.
	 */
	private void notifyEvent(PlayerEvent playerEvent) {
		
			ArrayList<PlayerEventListener> temp = null;
			
			synchronized (this) {
				temp = (ArrayList) this.listeners.clone();
			}
							
			for (PlayerEventListener l:temp){
				l.postPlayerEvent(playerEvent);
			}							
	
	}

	/**
	 * Wraps the value as a PLAYER_EVENT_GET_DURATION event for all current listeners.
	 */
	private void nativePlayerDurationUpdate(int duration) {
		this.notifyEvent(new PlayerGetDurationEvent(PlayerEvent.PLAYER_EVENT_GET_DURATION,duration));
		
	}

	private void nativePlayerStatusUpdate(int playerStatus) {	
		this.notifyEvent(new PlayerStatusEvent(PlayerEvent.PLAYER_EVENT_STATUS,playerStatus));
		Log.d(tag,"nativePlayerStatusUpdate,playerStatus="+playerStatus);
		
	}
	
    private void nativePlayerVideoSizeUpdate(int width, int height) {
		this.notifyEvent(new PlayerVideoSizeEvent(PlayerEvent.PLAYER_EVENT_SIZE,width, height));
		
	}
	

	/**
	 * Position events use PLAYER_EVENT_TIME; the int becomes a long in PlayerTimeEvent.
	 */
	private void nativePlayerTimeUpdate(int time) {		
		this.notifyEvent(new PlayerTimeEvent(PlayerEvent.PLAYER_EVENT_TIME,time));
		
	}

	private void nativePlayerBufferPercentUpdate(int percent) {
		this.notifyEvent(new PlayerBufferPercentEvent(PlayerEvent.PLAYER_EVENT_BUFFER,percent));
		
	}


	@Override
	public void resume(){
		 this.nAVResume();
	}
	
	@Override
	public void suspend(){
		this.nAVSuspend();
	}
	
}
