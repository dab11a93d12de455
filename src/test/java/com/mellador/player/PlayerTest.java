/*
 * Tests the Player that PlayerFactory builds under Robolectric. ShadowWonderPlayer exposes what
 * init handed to the device layer. The listener turns each event into a "kind value" string in
 * events, so each test compares whole sequences in order. setUp destroys WonderPlayer state before
 * the factory call, so each test starts again.
 */
package com.mellador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceView;

import device.ShadowWonderPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Filled in arrival order, and asserts compare the list as a whole.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Only five event kinds are recorded; any other type falls through the switch and is ignored.
	 */
	private final PlayerEventListener listener = new PlayerEventListener() {
		public void postPlayerEvent(PlayerEvent e) {
			switch (e.getType()) {
			case PlayerEvent.PLAYER_EVENT_STATUS: events.add("status " + ((PlayerStatusEvent) e).getStatus()); break;
			case PlayerEvent.PLAYER_EVENT_GET_DURATION: events.add("duration " + ((PlayerGetDurationEvent) e).getDuration()); break;
			case PlayerEvent.PLAYER_EVENT_TIME: events.add("time " + ((PlayerTimeEvent) e).getPassSec()); break;
			case PlayerEvent.PLAYER_EVENT_SIZE: events.add("size " + ((PlayerVideoSizeEvent) e).getWidth() + "x" + ((PlayerVideoSizeEvent) e).getHeight()); break;
			case PlayerEvent.PLAYER_EVENT_BUFFER: events.add("buffer " + ((PlayerBufferPercentEvent) e).getPercent()); break;
			}
		}
	};
	private SurfaceView view;
	private Player player;

	@Before
	public void setUp() {
		// Runs before getPlayerInstance, so the player is built after any earlier state has been
		// destroyed.
		WonderPlayer.Destroy();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new SurfaceView(activity);
		player = PlayerFactory.getPlayerInstance(activity, null, false, Player.OVERLAY_FORMAT_RGB);
	}

	private ShadowWonderPlayer device() {
		// Requires the player's runtime class to be shadowed by ShadowWonderPlayer, whose fields
		// hold the last init arguments.
		return Shadow.extract(player);
	}

	@Test
	public void wholePlayReportsEachEventInOrder() {
		// Registers a duration of 95000 ms for this path. getDuration() and the duration event
		// report that value.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("/movies/a.mp4"),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
		player.addPlayerEventListener(listener);
		assertTrue(player.init(view, "", "ua", 1, WonderPlayer.RENDER_CANVAS, Player.OVERLAY_FORMAT_RGB, 0, 0));
		// release "15", as Android 15 gives it
		assertEquals(150, device().androidVersion);
		player.start("/movies/a.mp4", 3);
		player.updateSurface(view.getHolder(), 0, 0, 320, 240);
		player.pause();
		player.seekTo(61000);
		// Seeking to 61000 ms reads back as 61 passed seconds: 61000 / 1000.
		assertEquals(61, player.getPassedSec());
		assertEquals(95000, player.getDuration());
		// Buffering is expected to be full at 100 percent, both here and in the buffer event.
		assertEquals(100, player.getBufferPercentage());
		player.stop();
		player.close();
		assertEquals(Player.EPlayerStatus_NULL, player.getPlayerStatus());
		// Status codes are compared as the raw ints the events carry. The pause gives status 6,
		// and the seek gives time 61 before the last two statuses.
		assertEquals(Arrays.asList("status 1", "status 2", "status 5", "status 10", "buffer 100", "duration 95000",
				"size 320x240", "status 6", "time 61", "status 7", "status 8"), events);
	}

	@Test
	public void overlayRenderingFollowsTheModel() {
		ShadowBuild.setModel("MT810");
		player.init(view, "wlan0", "ua", 1, WonderPlayer.RENDER_OVERLAY, Player.OVERLAY_FORMAT_RGB, 5, 0);
		// On the MT810 the overlay is kept, but with the VYUY format and colour format 0, and
		// "wlan0" passes through unchanged.
		assertEquals(Player.OVERLAY_FORMAT_YUV422_VYUY, device().overlayFormat);
		assertEquals(0, device().colorFormat);
		assertEquals("wlan0", device().networkInterface);
		ShadowBuild.setModel("HTC Desire");
		player.init(view, "", "ua", 1, WonderPlayer.RENDER_OVERLAY, Player.OVERLAY_FORMAT_RGB, 5, 0);
		assertEquals(WonderPlayer.RENDER_CANVAS, device().renderType);
		// On the HTC Desire the overlay falls back to canvas rendering, and the empty interface
		// string is recorded as null.
		assertNull(device().networkInterface);
		ShadowBuild.setModel("MT810");
		player.init(view, "", "ua", 1, 7, Player.OVERLAY_FORMAT_RGB, 5, 0);
		// An unknown render type, 7, passes through, and the RGB format is left as given.
		assertEquals(7, device().renderType);
		assertEquals(Player.OVERLAY_FORMAT_RGB, device().overlayFormat);
	}

	@Test
	public void listenerAddedTwiceHearsOnceAndRemovedHearsNothing() {
		player.addPlayerEventListener(listener);
		player.addPlayerEventListener(listener);
		player.pause();
		// Adding the same listener twice still gives one delivery per event.
		assertEquals(Arrays.asList("status 6"), events);
		player.removePlayerEventListener(listener);
		player.play();
		assertEquals(Arrays.asList("status 6"), events);
	}

	@Test
	public void stopBeforeInit() {
		player.addPlayerEventListener(listener);
		player.stop();
		// A stop before init reports status 8 alone.
		assertEquals(Arrays.asList("status 8"), events);
	}
}
