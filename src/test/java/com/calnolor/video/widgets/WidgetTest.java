/*
 * Tests the 2x4 home-screen widget under Robolectric against a local portal server, driving it the
 * way the launcher and Android would. Each test writes a widget configuration that points at the
 * portal, places a widget, and then feeds start commands to the widget service. Views are read
 * back per widget id. The helpers depend on each other in order: place() sets widgetId and
 * service, and command(), tap(), text() and shown() all use them.
 */
package com.calnolor.video.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calnolor.activity.AppActivity;
import com.calnolor.video.MyApplication;
import com.calnolor.video.TestApp;
import com.calnolor.video.msgpush.utils.DataProcess;
import com.cmcc.migutv.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import portal.ContentPortal;

/** The 2x4 widget, driven as the launcher and Android drive it, with the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	/** The launcher's part: a provider-wide update reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		/**
		 * Looks up the ids created for the provider and applies the same views to each id. This
		 * lets getViewFor(widgetId) see an update that the service sends for the whole provider.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;
	private ContentPortal portal;
	private AppWidgetManager widgets;
	/**
	 * Set by place(); text() reads the views of this id only.
	 */
	private int widgetId;
	/**
	 * Built inside place(), so it stays null in tests that never call place().
	 */
	private CWidgetsService service;

	@Before
	public void start() throws Exception {
		TestApp.start();
		app = MyApplication.getInstance();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		widgets = AppWidgetManager.getInstance(app);
		// Robolectric's switch to inflate fresh views on each update instead of reapplying actions
		// to the old views. Without it, a change from the wait layout to the data layout would not
		// show.
		shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
		portal = TestApp.portal();
		// starttime 0 and endtime 24 leave every hour of the day open.
		// requestsFollowTheIntervalAndTheHours shows that endtime 0 makes time checks fail.
		config(portal.url() + "/publish/resource/isj2/widget/widgetData.jsp", "starttime=\"0\" endtime=\"24\"");
	}

	@After
	public void stop() {
		portal.stop();
	}

	private void config(String url, String more) {
		// The file goes under appAbsPath + "module", with the same url used for wlanurl and
		// wapurl. `more` is spliced in as raw attribute text, so it must already be well-formed
		// attributes. The items give the device names and layout types that
		// layoutFollowsTheUserAgentAndWidgetcfg checks.
		CIOCommon.writeFile(MyApplication.appAbsPath + "module", "widgetcfg.xml", "<widgetcfg wlanurl=\"" + url
				+ "\" wapurl=\"" + url + "\" " + more + "><item name=\"zte_u880_android\" type=\"down\"/>"
				+ "<item name=\"lenovo_a60_android\" type=\"right\"/><item name=\"lenovo\" type=\"none\"/></widgetcfg>");
	}

	/** Places the widget: the launcher enables the provider, which starts the service. */
	private void place() throws Exception {
		// The wait layout is the view the widget starts with, before any data arrives.
		widgetId = shadowOf(widgets).createWidget(CWidgetsProvider2x4.class, R.layout.widgets_2x4_wait);
		// The enabled broadcast goes straight to a new provider instance, which is expected to
		// start the service.
		new CWidgetsProvider2x4().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		// Each getNextStartedService call removes the next queued intent. The first intent only
		// builds the service, and the one after it is delivered as the first command.
		service = Robolectric.buildService(CWidgetsService.class, shadowOf(app).getNextStartedService()).create().get();
		command(shadowOf(app).getNextStartedService());
	}

	/** Delivers a start command to the service and waits for the data request it started. */
	private void command(Intent intent) throws Exception {
		// Called directly with flags 0 and startId 1, as if Android had delivered the intent.
		service.onStartCommand(intent, 0, 1);
		TestApp.idle();
		// Polls while the fetch flag is set, at most 100 times 100 ms, which is 10 seconds. If the
		// flag is still set after that, the loop just ends and the later asserts fail.
		for (int i = 0; i < 100 && service.widgetManager.bGetWidgetsNetData; i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * The intent carries only the action, as a widget button press does.
	 */
	private void tap(String action) throws Exception {
		command(new Intent(action));
	}

	private String text(int id) {
		// The cast fails if the id is not a TextView in the layout last applied.
		return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(id)).getText().toString();
	}

	private String shown() {
		return text(R.id.textitem1) + ", " + text(R.id.textitem2) + ", " + text(R.id.textitem3);
	}

	@Test
	public void placedWidgetFetchesAndShowsThreeItems() throws Exception {
		place();
		assertTrue(CIOCommon.readFile(MyApplication.appAbsPath, "widgetsData.txt").contains("Evening news"));
		for (int i = 1; i <= 5; i++) {
			assertTrue(new File(DataProcess.GetCacheFile(portal.url() + "/images/widget" + i + ".png")).isFile());
		}
		command(new Intent());
		// A command with an empty intent is expected to redraw the first page from the stored
		// data. With five items, the first three are shown.
		assertEquals("Evening news, Football tonight, Cartoon hour", shown());
		// the first item's image from the portal: a red square
		ImageView image = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.imageitem1);
		assertEquals(Color.rgb(220, 60, 60), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
	}

	@Test
	public void nextAndPrevPageOverTheItems() throws Exception {
		place();
		command(new Intent());
		// Each down step moves the first shown item three places forward, modulo five. Here index
		// 0 becomes 3, which is "Film of the week", and the list wraps back to "Evening news".
		tap("com.calnolor.mobilevideo3.itemdown24");
		// The tap's command is expected to start the service again, and delivering that queued
		// intent is what redraws the items.
		command(shadowOf(app).getNextStartedService());
		assertEquals("Film of the week, Music live, Evening news", shown());
		tap("com.calnolor.mobilevideo3.itemup24");
		command(shadowOf(app).getNextStartedService());
		assertEquals("Evening news, Football tonight, Cartoon hour", shown());
		for (int i = 0; i < 4; i++) {
			tap("com.calnolor.mobilevideo3.itemdown24");
			// an hour on, the fourth page starts a refresh, which restarts the paging at 0
			if (i == 3) {
				ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
			}
			command(shadowOf(app).getNextStartedService());
		}
		// Four downs from 0 give 3, 1, 4, then 2, and index 2 is "Cartoon hour".
		assertEquals("Cartoon hour, Film of the week, Music live", shown());
		tap("com.calnolor.mobilevideo3.itemup24");
		command(shadowOf(app).getNextStartedService());
		// An up step goes back three places: 2 − 3 wraps to 4, which is "Music live".
		assertEquals("Music live, Evening news, Football tonight", shown());
	}

	@Test
	public void tapsAreWrittenForTheAppWhichIsStarted() throws Exception {
		place();
		command(new Intent());
		tap("com.calnolor.mobilevideo3.imageItem2");
		// Each tap overwrites widgetsnotify.txt rather than appending to it, so every read shows
		// only the latest tap.
		assertEquals("play?contentId=2002", CIOCommon.readFile(MyApplication.appAbsPath, "widgetsnotify.txt"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
		// context.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		tap("com.calnolor.mobilevideo3.clickSearchBtn");
		assertEquals("widgetSearch", CIOCommon.readFile(MyApplication.appAbsPath, "widgetsnotify.txt"));
		tap("com.calnolor.mobilevideo3.clickWaitViewText");
		assertEquals("widgetWait", CIOCommon.readFile(MyApplication.appAbsPath, "widgetsnotify.txt"));
	}

	@Test
	public void threeFailedFetchesShowTheNetworkError() throws Exception {
		// With the portal down from the start, every fetch fails.
		portal.stop();
		place();
		command(new Intent());
		// After two failed fetches, the first in place() and the second here, the wait text still
		// shows.
		assertEquals("Loading…", text(R.id.waitwidgetscontent));
		command(new Intent());
		assertEquals(3, service.widgetManager.getTryCount());
		// The third failure switches the wait text to the network error string.
		assertEquals(app.getString(R.string.widgets_neterror), text(R.id.waitwidgetscontent));
	}

	@Test
	public void afterAFailureDataIsAwaitedOncePerFiveMinutes() {
		CWidgetsProvider2x4 provider = CWidgetsProvider2x4.GetInstence();
		provider.bNetfail = true;
		// Right after a failure, no data is awaited. The tests expect a wait only after at least
		// five minutes: 4 minutes gives false, 6 gives true.
		assertFalse(provider.IsWaitData(app));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		assertFalse(provider.IsWaitData(app));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		assertTrue(provider.IsWaitData(app));
		// A due wait is consumed once it is reported, so an immediate second check gives false.
		assertFalse(provider.IsWaitData(app));
		provider.ClickWaitViewText(app);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		// Tapping the wait text makes data due again only a millisecond later.
		assertTrue(provider.IsWaitData(app));
	}

	@Test
	public void requestsFollowTheIntervalAndTheHours() {
		config("", "requesttime=\"60000\" starttime=\"0\" endtime=\"24\"");
		CWidgetsManager manager = Robolectric.buildService(CWidgetsService.class).create().get().widgetManager;
		// With a 60000 ms interval, the first check passes, an immediate repeat fails, and a check
		// after 61 s passes again.
		assertTrue(manager.checkWidgetTime());
		assertFalse(manager.checkWidgetTime());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		assertTrue(manager.checkWidgetTime());
		config("", "requesttime=\"60000\" starttime=\"0\" endtime=\"0\"");
		manager = Robolectric.buildService(CWidgetsService.class).create().get().widgetManager;
		manager.checkWidgetTime();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		// With starttime and endtime both 0, no hour is open, so the check fails even after the
		// interval has passed.
		assertFalse(manager.checkWidgetTime());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		// getInstence() is expected to return the service built just above, the one whose manager
		// is checked.
		CWidgetsService.getInstence().bIsScreenOn = false;
		assertFalse(manager.checkWidgetTime());
	}

	@Test
	public void layoutFollowsTheUserAgentAndWidgetcfg() {
		CWidgetsProvider2x4 provider = CWidgetsProvider2x4.GetInstence();
		ShadowBuild.setModel("HTC 8088");
		// "HTC 8088" gets its own layout although widgetcfg has no item for it.
		assertEquals(R.layout.widgets_2x4_htc8088, provider.getDataView(app).getLayoutId());
		ShadowBuild.setModel("Lenovo A60");
		assertEquals(R.layout.widgets_2x4_right, provider.getDataView(app).getLayoutId());
		ShadowBuild.setModel("ZTE U880");
		assertEquals(R.layout.widgets_2x4_down, provider.getDataView(app).getLayoutId());
		ShadowBuild.setModel("Lenovo K1");
		// "Lenovo K1" is expected to get the plain layout, which agrees with the "lenovo" item of
		// type none.
		assertEquals(R.layout.widgets_2x4, provider.getDataView(app).getLayoutId());
	}
}
