package com.calnolor.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calnolor.activity.AppActivity;
import com.calnolor.video.luatojava.LuaManager;

import com.calnolor.video.msgpush.packet.XMPPServiceHandler;
import com.calnolor.video.msgpush.utils.DataProcess;
import com.calnolor.video.widgets.CIOCommon;
import com.calnolor.video.widgets.CWidgetsProvider2x4;

import engine.ShadowLuaManager;
import engine.ShadowVenusActivity;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import portal.ContentPortal;
import xs.push.sms.SettingsManager;
import xs.push.sms.XMPPService;
import xs.push.sms.tools.CrashedStartCounter;
import xs.push.sms.xmpp.XmppStatus;

/** Shared set-up: starts the app as the launcher does and calls Lua as the engine does. */
public class TestApp {

	private static int callbacks = 0;

	/** Starts AppActivity with the engine's records empty. */
	public static AppActivity start() {
		ShadowLuaManager.received.clear();
		ShadowVenusActivity.received.clear();
		// a new app gets new plug-ins and reads its modules again
		ReflectionHelpers.setStaticField(LuaManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DataProcess.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DataProcess.class, "phoneNumber", null);
		ReflectionHelpers.setStaticField(CWidgetsProvider2x4.class, "m_handle", null);
		ReflectionHelpers.setStaticField(XMPPServiceHandler.class, "singleton", null);
		ReflectionHelpers.setStaticField(SettingsManager.class, "sSettingsManager", null);
		ReflectionHelpers.setStaticField(XmppStatus.class, "sXmppStatus", null);
		ReflectionHelpers.setStaticField(CrashedStartCounter.class, "sCounter", null);
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Android's part for the push service: hands each intent that the app started to the
	 * service, after its thread and the main thread have done their work, until none is left.
	 */
	public static void deliverStarted(XMPPService service) {
		for (int startId = 1; startId < 50; startId++) {
			shadowOf(XMPPService.getServiceLooper()).idle();
			idle();
			Intent next = shadowOf(MyApplication.getInstance()).getNextStartedService();
			if (next == null) {
				return;
			}
			// Robolectric lists the bind's intent too, which is no start command
			if (next.getAction() != null) {
				service.onStartCommand(next, 0, startId);
			}
		}
	}

	/** The user "server" of prosody sends push1 a message with the body. */
	public static void sendToPush1(String body) throws Exception {
		XMPPTCPConnection server = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost("127.0.0.1").setPort(5222).setServiceName("localhost")
				.setUsernameAndPassword("server", "secret").setSecurityMode(SecurityMode.disabled).build());
		server.connect();
		server.login();
		server.sendStanza(new Message("push1@localhost", body));
		server.disconnect();
	}

	/** Places a downloaded module, as the engine does, whose config names the portal. */
	public static void placeModule(String portal) {
		String module = MyApplication.appAbsPath + "module/";
		CIOCommon.writeFile(module, "news.zip", "");
		CIOCommon.writeFile(module + "news", "config.xml",
				"<config><item name=\"wlan_serverandportal\" value=\"" + portal + "\"/></config>");
	}

	/** The portal stand-in on a free port, with its shipped data. */
	public static ContentPortal portal() throws IOException {
		return new ContentPortal(0, new File("stubs/portal"));
	}

	/** Calls feature.action as the engine does, runs the main looper and returns the answer. */
	public static String exec(String feature, String action, String args) {
		String answer = LuaManager.getInstance().exec(feature, action, args, "cb" + ++callbacks);
		idle();
		return answer;
	}

	/** The last asynchronous result the engine received, without its callback id. */
	public static String lastAsync() {
		String last = ShadowLuaManager.received.get(ShadowLuaManager.received.size() - 1);
		return last.substring(last.indexOf(' ') + 1);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
