/*
 * Tests XMPPService under Robolectric against a live local XMPP server, logging in as push1. setUp
 * stores the login settings, creates the service, binds to it and registers a callback that
 * records each event as a string. send() queues a start intent with an action, and
 * TestApp.deliverStarted hands it to the service. Tests read the service's status ints. The
 * asserts expect 1 after a disconnect, 3 when logged in, 5 after a refused login and 6 while
 * waiting for a network.
 */
package xs.push.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calnolor.video.MyApplication;
import com.calnolor.video.TestApp;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import xs.push.sms.receivers.NetworkConnectivityReceiver;
import xs.push.sms.xmpp.XmppStatus;

/** The push service against prosody on 127.0.0.1:5222 (prosody/start), with Android's part played here. */
@RunWith(RobolectricTestRunner.class)
public class XMPPServiceTest {

	/**
	 * The callback may run on another thread while the test thread reads the list, as in the
	 * message test that polls it.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private final IXMPPRosterCallback.Stub callback = new IXMPPRosterCallback.Stub() {
		public void processPacket(String packet) {
			heard.add(packet);
		}

		public void processXMPPLogined() {
			heard.add("logged in");
		}

		public void connectionStatusChanged(int oldState, int newState, String action) {
			// Only the new state is recorded, not the old state or the action.
			heard.add("state " + newState);
		}
	};
	private Application app;
	private ServiceController<XMPPService> controller;
	private XMPPService service;

	@Before
	public void start() throws Exception {
		TestApp.start();
		app = MyApplication.getInstance();
		// The settings are written before the service is created.
		SettingsManager settings = SettingsManager.getSettingsManager(app);
		settings.setServerHost("127.0.0.1");
		settings.setServiceName("localhost");
		settings.setLogin("push1");
		settings.setPassword("secret");
		controller = Robolectric.buildService(XMPPService.class).create();
		service = controller.get();
		// The callback is registered through the binder, the same path a bound client uses.
		IXMPPRosterService.Stub.asInterface(service.onBind(new Intent())).registerRosterCallback(callback);
	}

	@After
	public void stop() {
		controller.destroy();
	}

	private void send(String action) {
		// Under Robolectric, startService only queues the intent. deliverStarted is what runs it
		// on this service.
		app.startService(new Intent(action).setClass(app, XMPPService.class));
		TestApp.deliverStarted(service);
	}

	@Test
	public void connectLogsInWithTheStoredLogin() {
		send(XMPPService.ACTION_CONNECT);
		assertEquals(3, service.geXMPPConnectionStatus());
		// The last two states, 2 then 3, show the connect passing through state 2 before login.
		assertEquals(Arrays.asList("state 2", "state 3"), heard.subList(heard.size() - 2, heard.size()));
		assertTrue(heard.contains("logged in"));
	}

	@Test
	public void messageFromAnotherUserReachesTheCallback() throws Exception {
		send(XMPPService.ACTION_CONNECT);
		TestApp.sendToPush1("new film tonight");
		// Polls for up to 100 times 100 ms, which is 10 seconds. The packet strings are matched
		// through the list's toString.
		for (int i = 0; i < 100 && !heard.toString().contains("<body>new film tonight</body>"); i++) {
			Thread.sleep(100);
		}
		// On failure, the message shows everything that was heard.
		assertTrue(heard.toString(), heard.toString().contains("<body>new film tonight</body>"));
	}

	@Test
	public void disconnectStopsTheService() {
		send(XMPPService.ACTION_CONNECT);
		send(XMPPService.ACTION_DISCONNECT);
		assertEquals(1, service.geXMPPConnectionStatus());
		assertEquals("state 1", heard.get(heard.size() - 1));
		// The disconnect is expected to end with the service stopping itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void toggleConnectsAndDisconnects() {
		// The first toggle from the disconnected state connects, and the second one disconnects.
		send(XMPPService.ACTION_TOGGLE);
		assertEquals(3, service.geXMPPConnectionStatus());
		send(XMPPService.ACTION_TOGGLE);
		assertEquals(1, service.geXMPPConnectionStatus());
	}

	@Test
	public void lostNetworkWaitsAndReconnects() {
		send(XMPPService.ACTION_CONNECT);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored later.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network, the receiver is expected to start the service, and that intent
		// is delivered next.
		new NetworkConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestApp.deliverStarted(service);
		assertEquals(6, service.geXMPPConnectionStatus());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		new NetworkConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestApp.deliverStarted(service);
		assertEquals(3, service.geXMPPConnectionStatus());
	}

	@Test
	public void broadcastStatusAnswersTheCurrentState() {
		send(XMPPService.ACTION_CONNECT);
		// Cleared so that only the reply to the status request is left.
		heard.clear();
		send(XMPPService.ACTION_BROADCAST_STATUS);
		assertEquals(Arrays.asList("state 3"), heard);
	}

	@Test
	public void restartAfterConnectedReconnectsAndIsCounted() {
		// The saved state is set to 3 before a new service is created, so creation looks like a
		// restart that happened while connected.
		XmppStatus.getInstance(app).setLastKnowState(3);
		controller.destroy();
		controller = Robolectric.buildService(XMPPService.class).create();
		service = controller.get();
		assertEquals(XMPPService.ACTION_CONNECT, shadowOf(app).getNextStartedService().getAction());
		// Each such restart is expected to raise crashedStarts in the "xs.push.sms.status"
		// preferences, here from 0 to 1.
		assertEquals(1, app.getSharedPreferences("xs.push.sms.status", Context.MODE_PRIVATE).getInt("crashedStarts", 0));
	}

	@Test
	public void wrongPasswordWaitsWithTheReason() {
		SettingsManager.getSettingsManager(app).setPassword("wrong");
		send(XMPPService.ACTION_CONNECT);
		assertEquals(5, service.geXMPPConnectionStatus());
		// The status action is expected to carry the server's "not-authorized" reason and is
		// printed if the assert fails.
		assertTrue(service.getXMPPConnectionStatusAction(), service.getXMPPConnectionStatusAction().contains("not-authorized"));
	}

	@Test
	public void lowStorageDisconnects() {
		send(XMPPService.ACTION_CONNECT);
		// The broadcast goes to receivers registered in the app, which are expected to queue a
		// start that deliverStarted then runs.
		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		TestApp.deliverStarted(service);
		assertEquals(1, service.geXMPPConnectionStatus());
	}
}
