/*
 * End-to-end tests of the Msgpush feature against a local XMPP server on port 5222, a
 * ContentPortal on a free port and an XMPPService built by Robolectric. Robolectric only records
 * started services, so msgpush runs the action and then TestApp.deliverStarted hands each started
 * intent to the service. Pushes are sent from the user "server" to push1 and awaited as
 * notification 7850. Each test's service is destroyed and its portal stopped afterwards.
 */
package com.calnolor.video.msgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.calnolor.video.MyApplication;
import com.calnolor.video.TestApp;
import com.calnolor.video.widgets.CIOCommon;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import portal.ContentPortal;
import xs.push.sms.SettingsManager;
import xs.push.sms.XMPPService;

/** The Msgpush plug-in, with prosody, the portal stand-in and Android's part for the service. */
@RunWith(RobolectricTestRunner.class)
public class MsgpushTest {

	private Application app;
	private ContentPortal portal;
	private ServiceController<XMPPService> controller;
	private XMPPService service;

	@Before
	public void start() throws Exception {
		TestApp.start();
		app = MyApplication.getInstance();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		portal = TestApp.portal();
		// The module's config names this portal, so pushed content is fetched from it.
		TestApp.placeModule(portal.url());
		// the host: the bind is answered with the service's binder, which runs
		controller = Robolectric.buildService(XMPPService.class).create();
		service = controller.get();
		ComponentName name = new ComponentName(app, XMPPService.class);
		// A bind to XMPPService receives this service's own binder, so the feature talks to the
		// same instance the test drives.
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = name;
		// The activity manager lists XMPPService among the running services.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
	}

	@After
	public void stop() {
		controller.destroy();
		portal.stop();
	}

	private String msgpush(String action, String args) {
		TestApp.exec("Msgpush", action, args);
		// Start commands are delivered after the action, so their effects are in place before the
		// answer is read.
		TestApp.deliverStarted(service);
		return TestApp.lastAsync();
	}

	/** The server pushes content 1001; the notification that it becomes, or null. */
	private Notification push() throws Exception {
		// The push is sent, then the notification is polled up to 100 times, 100 ms apart, idling
		// the main looper each time; after about 10 s without it, the result is null.
		TestApp.sendToPush1("{\"contents\":[{\"contId\":\"1001\",\"nodeId\":\"7\","
				+ "\"pushTitle\":\"New film\",\"pushContent\":\"Watch it now\",\"title\":\"Ticker\"}]}");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(notifications).getNotification(7850) == null; i++) {
			Thread.sleep(100);
			TestApp.idle();
		}
		return shadowOf(notifications).getNotification(7850);
	}

	@Test
	public void startConnectsAndAPushBecomesANotification() throws Exception {
		msgpush("login", "[\"push1\",\"secret\"]");
		assertEquals("push1", SettingsManager.getSettingsManager(app).getLogin());
		msgpush("start", "[]");
		// Connection status reads 3 after start, and it reads 1 after stop.
		assertEquals(3, service.geXMPPConnectionStatus());
		Notification shown = push();
		assertEquals("New film", shown.extras.getString(Notification.EXTRA_TITLE));
		// The tap intent's param is built from the pushed contId and nodeId.
		assertEquals("play?contentId=1001&nodeId=7", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("param"));
	}

	@Test
	public void stopUnbindsAndDisconnectsAndStartAgainHearsPushes() throws Exception {
		msgpush("login", "[\"push1\",\"secret\"]");
		msgpush("start", "[]");
		msgpush("stop", "[]");
		assertEquals(1, service.geXMPPConnectionStatus());
		// stop unbinds exactly one service connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		msgpush("start", "[]");
		assertEquals(3, service.geXMPPConnectionStatus());
		// After a restart, a fresh push is still turned into a notification.
		assertEquals("New film", push().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void answersOfTheSmallActions() {
		assertEquals("{\"status\":1,\"message\":\"true\"}", msgpush("isXmppServiceRun", "[]"));
		CIOCommon.writeFile(MyApplication.appAbsPath, "sub.xml", "<list><item id=\"1001\" v=\"1\"/></list>");
		// Item 1001 appears in sub.xml, so isSubscribe answers true.
		assertEquals("{\"status\":1,\"message\":\"true\"}", msgpush("isSubscribe", "[\"1001\",\"" + MyApplication.appAbsPath + "sub.xml\"]"));
		assertEquals("{\"status\":1,\"message\":\"\"}", msgpush("setGapTime", "[30]"));
	}

	@Test
	public void unknownActionAndBadArgumentsAreRefused() {
		assertEquals("{\"status\":3,\"message\":\"INVALID_ACTION\"}", msgpush("fly", "[]"));
		// login with only one argument is refused, and setGapTime is refused when given text
		// instead of a number.
		assertEquals("{\"status\":4,\"message\":\"JSON_EXCEPTION\"}", msgpush("login", "[\"push1\"]"));
		assertEquals("{\"status\":4,\"message\":\"JSON_EXCEPTION\"}", msgpush("setGapTime", "[\"soon\"]"));
	}
}
