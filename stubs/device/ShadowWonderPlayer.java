/*
 * Starting from nInit, each native call updates the shadow's fields and calls the matching
 * nativePlayer*Update method on the real WonderPlayer by reflection, through setStatus or report.
 * nStart therefore reports the connecting, open and playing statuses at once, and then the buffer
 * and the duration. nDestroy clears every field without reporting anything.
 */
package device;

import android.media.MediaMetadataRetriever;
import android.view.Surface;

import com.mellador.player.Player;
import com.mellador.player.WonderPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native player device (libgstreamer-jni.so and the libraries before it), which
 * is not here: a Robolectric shadow of WonderPlayer's native methods. It renders nothing; it keeps
 * status, position (seconds) and duration (milliseconds) and reports each change through the
 * player's own nativePlayer*Update methods, as the device does.
 */
@Implements(WonderPlayer.class)
public class ShadowWonderPlayer {

	@RealObject
	private WonderPlayer player;

	/** What the last nInit was handed, after WonderPlayer's own rules. */
	public String networkInterface;
	public int renderType;
	public int overlayFormat;
	public int colorFormat;
	public int androidVersion;
	public Surface surface;

	private int status = Player.EPlayerStatus_NULL;
	private int position = 0;
	private int duration = 0;
	private int bufferPercent = 0;

	@Implementation
	protected boolean nInit(String localNetworkInterface, String ua, int nFirmwareVersion, int nRenderType,
			int nOverlayFormat, int nColorFormat, int nAndroidVersion, Surface surface) {
		networkInterface = localNetworkInterface;
		renderType = nRenderType;
		overlayFormat = nOverlayFormat;
		colorFormat = nColorFormat;
		androidVersion = nAndroidVersion;
		this.surface = surface;
		setStatus(Player.EPlayerStatus_Inited);
		return true;
	}

	@Implementation
	protected void nStart(String strURL, double dStartPosition) {
		setStatus(Player.EPlayerStatus_ConnectingServer);
		duration = localDuration(strURL);
		position = (int) dStartPosition;
		setStatus(Player.EPlayerStatus_OpenOK);
		setStatus(Player.EPlayerStatus_Playing);
		bufferPercent = 100;
		report("nativePlayerBufferPercentUpdate", bufferPercent);
		report("nativePlayerDurationUpdate", duration);
	}

	/** The length of a local file as MediaMetadataRetriever reads it, else 0. */
	private static int localDuration(String url) {
		String path = url.startsWith("file://") ? url.substring(7) : url;
		if (!path.startsWith("/")) {
			return 0;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to release
			}
		}
	}

	@Implementation
	protected void nPause() {
		setStatus(Player.EPlayerStatus_Pause);
	}

	@Implementation
	protected void nPlay() {
		setStatus(Player.EPlayerStatus_Playing);
	}

	@Implementation
	protected void nAVSuspend() {
		setStatus(Player.EPlayerStatus_Pause);
	}

	@Implementation
	protected void nAVResume() {
		setStatus(Player.EPlayerStatus_Playing);
	}

	@Implementation
	protected void nSeekTo(int mSec) {
		position = mSec / 1000;
		report("nativePlayerTimeUpdate", position);
		setStatus(Player.EPlayerStatus_SeekOK);
	}

	@Implementation
	protected void nStop() {
		setStatus(Player.EPlayerStatus_Stop);
	}

	@Implementation
	protected void nUpdateSurface(int x, int y, int w, int h, Surface surface) {
		this.surface = surface;
		ReflectionHelpers.callInstanceMethod(player, "nativePlayerVideoSizeUpdate",
				ClassParameter.from(int.class, w), ClassParameter.from(int.class, h));
	}

	@Implementation
	protected void nDestroy() {
		status = Player.EPlayerStatus_NULL;
		position = duration = bufferPercent = 0;
		surface = null;
	}

	@Implementation
	protected int nGetBufferPercentage() {
		return bufferPercent;
	}

	@Implementation
	protected int nGetDuration() {
		return duration;
	}

	@Implementation
	protected int nGetPassedSec() {
		return position;
	}

	@Implementation
	protected int nGetPlayerStatus() {
		return status;
	}

	private void setStatus(int status) {
		this.status = status;
		report("nativePlayerStatusUpdate", status);
	}

	private void report(String method, int value) {
		ReflectionHelpers.callInstanceMethod(player, method, ClassParameter.from(int.class, value));
	}
}
