/*
 * Robolectric tests of the Util feature. Most calls go through util, which returns the last
 * asynchronous result, and are compared with ok, which builds the status-1 JSON. Platform services
 * are faked through Robolectric shadows: dialogs, StatFs, MediaPlayer, TelephonyManager and
 * LocationManager. For one test, Geocoder is replaced by BeijingGeocoder through @Config.
 */
package com.calnolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.calnolor.activity.AppActivity;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.utils.DolbyUtils;
import com.umeng.analytics.MobclickAgent;

import engine.ShadowLuaManager;
import engine.ShadowVenusActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** The Util plug-in, called as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private AppActivity activity;

	@Before
	public void start() {
		activity = TestApp.start();
	}

	/**
	 * Returns the recorded asynchronous result, not exec's synchronous answer. Because it reads
	 * the last entry, a call that records nothing yields an earlier result or fails on an empty
	 * list.
	 */
	private String util(String action, String args) {
		TestApp.exec("Util", action, args);
		return TestApp.lastAsync();
	}

	private static String ok(String message) {
		// JSONObject.quote adds the quotes and escapes, so ok("2") is {"status":1,"message":"2"}.
		return "{\"status\":1,\"message\":" + JSONObject.quote(message) + "}";
	}

	@Test
	public void datePickReachesTheListeningCallback() {
		// The listening callback id "listen" is registered first, so the picked date is delivered
		// under it rather than under getDate's own id.
		LuaManager.getInstance().exec("Util", "setDateOrTimeListen", "[]", "listen");
		TestApp.exec("Util", "getDate", "[]");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is March, and the result reads 2024-3-5 without
		// zero padding.
		dialog.updateDate(2024, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals("listen " + ok("2024-3-5"), ShadowLuaManager.received.get(ShadowLuaManager.received.size() - 1));
	}

	@Test
	public void timePickReachesTheListeningCallback() {
		LuaManager.getInstance().exec("Util", "setDateOrTimeListen", "[]", "listen");
		TestApp.exec("Util", "getTime", "[]");
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour and minute come back unpadded, as 9:5.
		dialog.updateTime(9, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertEquals("listen " + ok("9:5"), ShadowLuaManager.received.get(ShadowLuaManager.received.size() - 1));
	}

	@Test
	public void storageSizeIsAvailableOrAllInMegabytes() {
		// These are the block count, free blocks and available blocks. With Robolectric's
		// 4096-byte blocks, 512 available is 2 MB and 2560 in all is 10 MB; flag 0 asks for the
		// first figure and 1 for the second.
		ShadowStatFs.registerStats(new File(MyApplication.appAbsPath), 2560, 1024, 512);
		assertEquals(ok("2"), util("getStorageSize", "[\"" + MyApplication.appAbsPath + "\",0]"));
		assertEquals(ok("10"), util("getStorageSize", "[\"" + MyApplication.appAbsPath + "\",1]"));
		// A path with no registered stats answers 0.
		assertEquals(ok("0"), util("getStorageSize", "[\"/no/such/folder\",1]"));
	}

	@Test
	public void appRecommendViewsTheUrlAndAppBackgroundGoesHome() {
		util("appRecommend", "[\"http://apps.example/app\"]");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://apps.example/app"), view.getData());
		util("appBackground", "[]");
		// appBackground starts an intent in the home category.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void audioTimeIsRoundedToSecondsAndThePlayerReleased() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each player's shadow is collected as it is created, so its final state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A duration of 2500 ms answers 2, so the half second is dropped.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/a.mp3"), new ShadowMediaPlayer.MediaInfo(2500, 0));
		assertEquals(ok("2"), util("getAudioTime", "[\"/music/a.mp3\"]"));
		// END shows that the player was released after the duration was read.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void networkOperatorWithAndWithoutSim() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setNetworkOperator("46000");
		assertEquals(ok("46000"), util("getNetworkOperator", "[]"));
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With the SIM absent, the answer is empty even though an operator is still set.
		assertEquals(ok(""), util("getNetworkOperator", "[]"));
	}

	@Test
	public void cpuAndMemoryAreReadFromThisMachine() throws Exception {
		// Cores are read from the machine running the test, so only a range is checked.
		int cores = Integer.parseInt(new JSONObject(util("getNumCores", "[]")).getString("message"));
		assertTrue(cores >= 1 && cores <= 10);
		assertTrue(new JSONObject(util("getTotalMemory", "[]")).getString("message").matches("\\d+"));
		// Android's cat is not on this machine
		assertEquals(ok("N/A"), util("getMaxCpuFreq", "[]"));
		// getCpuInfo's message is itself JSON text and is parsed a second time; its NumCores must
		// equal the getNumCores answer.
		JSONObject info = new JSONObject(new JSONObject(util("getCpuInfo", "[]")).getString("message"));
		assertEquals(String.valueOf(cores), info.getString("NumCores"));
		assertEquals("N/A", info.getString("MaxCpuFreq"));
	}

	@Test
	public void wimoSharesAnExistingFileOnly() throws Exception {
		File movie = new File(MyApplication.appAbsPath, "my movie.mp4");
		movie.createNewFile();
		util("initWimo", "[]");
		assertEquals(ok("http://127.0.0.1:8192" + movie.getPath().replace(" ", "%20")),
				util("getWimoLocalPath", "[\"" + movie.getPath() + "\"]"));
		assertEquals(ok(""), util("getWimoLocalPath", "[\"/no/such/file.mp4\"]"));
	}

	@Test
	public void createDolbyTurnsOneSessionOn() {
		util("createDolby", "[]");
		// A second createDolby must keep the same session object, and the session stays enabled.
		Object session = DolbyUtils.getInstance().mDolbyAudioProcessing;
		util("createDolby", "[]");
		assertSame(session, DolbyUtils.getInstance().mDolbyAudioProcessing);
		assertTrue(DolbyUtils.getInstance().mDolbyAudioProcessing.isEnabled());
	}

	/** A geocoder that knows one city. */
	@Implements(Geocoder.class)
	public static class BeijingGeocoder {
		/**
		 * Whatever the coordinates, this geocoder returns a single address with the locality
		 * Beijing.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("Beijing");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = BeijingGeocoder.class)
	public void latlngFixReachesTheEngineOnce() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Two requests, fix and fix2, are made for one known location, yet only one record reaches
		// ShadowVenusActivity; it joins latitude, longitude and locality with semicolons.
		LuaManager.getInstance().exec("Util", "getLatlng", "[2]", "fix");
		LuaManager.getInstance().exec("Util", "getLatlng", "[2]", "fix2");
		TestApp.idle();
		assertEquals(Arrays.asList("19 39.9;116.4;Beijing"), ShadowVenusActivity.received);
	}

	@Test
	public void umengSessionFollowsMinimiseAndRestore() {
		util("umengMinSize", "[]");
		util("umengMaxSize", "[]");
		// Only the last two analytics calls are checked: onPause, then onResume.
		assertEquals(Arrays.asList("onPause", "onResume"),
				MobclickAgent.calls.subList(MobclickAgent.calls.size() - 2, MobclickAgent.calls.size()));
	}

	@Test
	public void unknownActionAndMissingArgumentAreRefused() {
		assertEquals("{\"status\":3,\"message\":\"INVALID_ACTION\"}", util("fly", "[]"));
		// getAudioTime without its path argument is refused with status 4.
		assertEquals("{\"status\":4,\"message\":\"JSON_EXCEPTION\"}", util("getAudioTime", "[]"));
	}
}
