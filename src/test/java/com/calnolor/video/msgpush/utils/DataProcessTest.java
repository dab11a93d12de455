/*
 * Tests of DataProcess, which turns a push payload into notification 7850. setContentId parses the
 * JSON and asks the portal for the content on a thread kept in threadMonitNotification, then
 * downloads the content's image. Each test starts the app afresh, grants the phone-state
 * permission, turns Wi-Fi on and places a module whose config names a local ContentPortal that
 * records each request path. Waits either poll the notification manager or join the request
 * thread.
 */
package com.calnolor.video.msgpush.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.akazam.analytics.ClientAgent;
import com.calnolor.video.MyApplication;
import com.calnolor.video.TestApp;
import com.calnolor.video.widgets.CIOCommon;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.ContentPortal;

/** Push content to notifications, with the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataProcessTest {

	/**
	 * One content entry: contId and nodeId go into the portal request and the tap param, and the
	 * other fields go into the notification.
	 */
	private static final String PUSH = "{\"contents\":[{\"contId\":\"1001\",\"nodeId\":\"7\",\"pushTitle\":\"New film\",\"pushContent\":\"Watch it now\",\"title\":\"Ticker\"}]}";

	private ContentPortal portal;
	private NotificationManager notifications;

	@Before
	public void start() throws Exception {
		TestApp.start();
		MyApplication app = MyApplication.getInstance();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Wi-Fi: the code's mobile proxy is never used
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		portal = TestApp.portal();
		TestApp.placeModule(portal.url());
	}

	@After
	public void stop() {
		portal.stop();
	}

	private Notification awaitPush() throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, without idling the main looper, and returns null
		// after about 10 s.
		for (int i = 0; i < 100 && shadowOf(notifications).getNotification(7850) == null; i++) {
			Thread.sleep(100);
		}
		return shadowOf(notifications).getNotification(7850);
	}

	/** Waits for a request that ends without a notification. */
	private void awaitFailedRequest() throws InterruptedException {
		// Joins the request thread for at most 10 s; the caller must have started a request, or
		// the field is null.
		DataProcess.getInstance().threadMonitNotification.join(10000);
		assertNull(shadowOf(notifications).getNotification(7850));
	}

	@Test
	public void pushShowsTheContentOfThePortal() throws Exception {
		assertTrue(DataProcess.getInstance().setContentId(PUSH));
		Notification shown = awaitPush();
		assertEquals("New film", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Watch it now", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Ticker", shown.tickerText);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("play?contentId=1001&nodeId=7", tap.getStringExtra("param"));
		assertEquals("com.calnolor.mobilevideo3.pullnews", tap.getAction());
		// The first request asks msgData.jsp with the pushed contentId and nodeId and an empty
		// objType.
		assertEquals("/publish/resource/isj2/widget/msgData.jsp?contentId=1001&nodeId=7&objType=", portal.requests.get(0));
		String image = portal.url() + "/images/push1001.png";
		// The image is cached under files/ as the URL's hashCode with the sign bit cleared, plus
		// .png; a hash of -5, for example, becomes 2147483643.
		assertTrue(new File(MyApplication.appAbsPath + "files/" + (image.hashCode() & 0x7fffffff) + ".png").isFile());
		assertNotNull(shown.getLargeIcon());
		// the request's thread ends once the notification is shown
		DataProcess.getInstance().threadMonitNotification.join(10000);
		assertFalse(DataProcess.getInstance().threadMonitNotification.isAlive());
	}

	@Test
	public void onAMobileNetworkAPortalOutsideTheWapIsAskedWithoutTheProxy() throws Exception {
		((WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		DataProcess.getInstance().setContentId(PUSH);
		assertEquals("New film", awaitPush().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void appActionReadsThePushKeys() throws Exception {
		// When appAction is present, pushContId and pushNodeId replace contId and nodeId in the
		// request.
		DataProcess.getInstance().setContentId("{\"appAction\":\"play\",\"contents\":[{\"contId\":\"1\",\"nodeId\":\"2\",\"pushContId\":\"1002\",\"pushNodeId\":\"8\",\"pushTitle\":\"T\",\"pushContent\":\"C\",\"title\":\"P\"}]}");
		awaitPush();
		assertTrue(portal.requests.get(0).contains("contentId=1002&nodeId=8&"));
	}

	@Test
	public void notificationPushShowsThePushedText() {
		// notificationPush shows the pushed text at once, with no wait; an entry that has only
		// pushTitle is refused.
		assertTrue(DataProcess.getInstance().notificationPush(PUSH));
		Notification shown = shadowOf(notifications).getNotification(7850);
		assertEquals("New film", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Watch it now", shown.extras.getString(Notification.EXTRA_TEXT));
		assertFalse(DataProcess.getInstance().notificationPush("{\"contents\":[{\"pushTitle\":\"T\"}]}"));
	}

	@Test
	public void subscriptionFiles() {
		String dir = MyApplication.appAbsPath;
		CIOCommon.writeFile(dir, "sub.xml", "<list><item id=\"1001\" v=\"1\"/><item id=\"1002\" v=\"0\"/></list>");
		// An id matches whatever its v value, so 1002 with v 0 counts as subscribed; unknown ids
		// and missing files give false.
		assertTrue(DataProcess.getInstance().isSubscribe("1002", dir + "sub.xml"));
		assertFalse(DataProcess.getInstance().isSubscribe("9", dir + "sub.xml"));
		assertFalse(DataProcess.getInstance().isSubscribe("1001", dir + "none.xml"));
		CIOCommon.writeFile(dir, "on.xml", "<list><item k=\"push\" v=\"1\"/></list>");
		CIOCommon.writeFile(dir, "off.xml", "<list><item k=\"phoneNum\" v=\"13800000000\"/><item k=\"push\" v=\"0\"/></list>");
		// The item with k push decides the state: v 1 gives true and v 0 gives false, while a
		// missing file gives true.
		assertEquals("true", DataProcess.getInstance().getButtonState(dir + "on.xml"));
		assertEquals("false", DataProcess.getInstance().getButtonState(dir + "off.xml"));
		assertEquals("true", DataProcess.getInstance().getButtonState(dir + "none.xml"));
	}

	@Test
	public void shownPushIsReportedToAkazamOnceThePhoneIsKnown() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ClientAgent agent = ClientAgent.getInstance(MyApplication.getInstance());
		agent.sent.clear();
		CIOCommon.writeFile(MyApplication.appAbsPath, "off.xml", "<list><item k=\"phoneNum\" v=\"13800000000\"/></list>");
		// Reading off.xml takes in its phoneNum, which is later reported as the account.
		DataProcess.getInstance().getButtonState(MyApplication.appAbsPath + "off.xml");
		DataProcess.getInstance().setContentId(PUSH);
		awaitPush();
		// The report comes after the notification, so it is polled for separately.
		for (int i = 0; i < 100 && agent.sent.isEmpty(); i++) {
			Thread.sleep(100);
		}
		Map<String, String> record = agent.sent.get(0).get(0);
		assertEquals("13800000000", record.get("account"));
		assertEquals("New film", record.get("messageContent"));
	}

	@Test
	public void channelIdIsReadRestoredAndCut() {
		// The shipped channelid.ini gives 25000001, and the same value comes back after the file
		// is deleted. A 40-character value is cut to its first 30 characters.
		assertEquals("25000001", DataProcess.getChannelID());
		new File(MyApplication.appAbsPath + "channelid.ini").delete();
		assertEquals("25000001", DataProcess.getChannelID());
		CIOCommon.writeFile(MyApplication.appAbsPath, "channelid.ini", "1234567890123456789012345678901234567890");
		assertEquals("123456789012345678901234567890", DataProcess.getChannelID());
	}

	@Test
	public void payloadThatIsNoObjectAsksNothing() {
		// A JSON array or text that is not JSON is refused before any thread starts or any request
		// is made.
		assertFalse(DataProcess.getInstance().setContentId("[{\"contId\":\"1001\"}]"));
		assertFalse(DataProcess.getInstance().setContentId("no json"));
		assertNull(DataProcess.getInstance().threadMonitNotification);
		assertTrue(portal.requests.isEmpty());
	}

	@Test
	public void noNotificationWhenThePortalLacksTheContentOrDoesNotAnswer() throws Exception {
		// The portal has no content 4040, so there is one request and no notification. With the
		// portal then stopped, the next request gets no answer and likewise shows nothing.
		DataProcess.getInstance().setContentId(PUSH.replace("1001", "4040"));
		awaitFailedRequest();
		assertEquals(1, portal.requests.size());
		portal.stop();
		DataProcess.getInstance().setContentId(PUSH);
		awaitFailedRequest();
	}

	@Test
	public void imageUrlWithoutHttpGivesNoImage() throws Exception {
		// Content 1003 on node 9 is still shown as a notification, but because its image URL lacks
		// http it has no large icon.
		DataProcess.getInstance().setContentId(PUSH.replace("1001", "1003").replace("\"7\"", "\"9\""));
		Notification shown = awaitPush();
		assertEquals("play?contentId=1003&nodeId=9", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("param"));
		assertNull(shown.getLargeIcon());
	}

	@Test
	public void noDownloadedModuleGivesServiceNameNull() {
		new File(MyApplication.appAbsPath + "module/news.zip").delete();
		// Without module/news.zip, the service name is the text "null".
		assertEquals("null", DataProcess.getInstance().initServiceName());
	}
}
