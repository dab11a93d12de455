/*
 * Robolectric tests of the Akazam and WeiBo features, called through TestApp.exec as the engine
 * calls them. Installed apps are faked by registering a bare PackageInfo with the shadow package
 * manager. Intents the features start are popped from the activity's shadow, and the analytics
 * agent's sent list shows what Akazam reports.
 */
package com.calnolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.akazam.analytics.ClientAgent;
import com.calnolor.activity.AppActivity;
import com.calnolor.video.widgets.CIOCommon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Akazam and WeiBo plug-ins, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	private AppActivity activity;

	@Before
	public void start() {
		activity = TestApp.start();
	}

	@Test
	public void akazamSendDataHandsTheJsonPairsAsOneRecord() {
		// AsyncTasks run inline, so the report is in agent.sent before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ClientAgent agent = ClientAgent.getInstance(activity);
		agent.sent.clear();
		// The fourth argument is a JSON object carried as a string; its pairs become one map in
		// one record, and a nested object is kept as its JSON text, so b maps to {"c":2}.
		TestApp.exec("Akazam", "sendData", "[1,\"dev\",15,\"{\\\"a\\\":\\\"x\\\",\\\"b\\\":{\\\"c\\\":2}}\"]");
		assertEquals("{\"status\":1,\"message\":\"0\"}", TestApp.lastAsync());
		List<Map<String, String>> record = agent.sent.get(0);
		assertEquals(1, record.size());
		assertEquals("x", record.get(0).get("a"));
		assertEquals("{\"c\":2}", record.get(0).get("b"));
	}

	@Test
	public void akazamSetClientId() {
		TestApp.exec("Akazam", "setClientID", "[\"client-7\"]");
		assertEquals("client-7", ClientAgent.getInstance(activity).clientId);
	}

	@Test
	public void checkWeiboExistFindsAnInstalledWeibo() {
		TestApp.exec("WeiBo", "checkWeiboExist", "[]");
		// The answer is false until a matching package is installed, and true after.
		assertEquals("{\"status\":1,\"message\":\"false\"}", TestApp.lastAsync());
		install("com.sina.weibog3");
		TestApp.exec("WeiBo", "checkWeiboExist", "[]");
		assertEquals("{\"status\":1,\"message\":\"true\"}", TestApp.lastAsync());
	}

	@Test
	public void shareSendsTheTextToWeibo() {
		TestApp.exec("WeiBo", "share", "[\"hello\",\"\",0]");
		// getNextStartedActivity pops the intent that the share started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"), intent.getComponent());
		assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareToAppUsesTheActivityOfSharecfg() throws Exception {
		install("com.qzone");
		CIOCommon.writeFile(MyApplication.appAbsPath, "pic.png", "png");
		// A private file beside the shared copy checks that making the copy readable to others
		// changes only that copy.
		Path secret = Paths.get(MyApplication.appAbsPath, "files", "secret.txt");
		Files.createDirectories(secret.getParent());
		Files.createFile(secret, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
		TestApp.exec("WeiBo", "shareToApp", "[\"hi\",\"" + MyApplication.appAbsPath + "pic.png\",1,\"com.qzone\"]");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"), intent.getComponent());
		assertEquals("image/*", intent.getType());
		assertEquals("file://" + MyApplication.appAbsPath + "share.png", intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		// the shared copy becomes readable to the other app, the app's other files stay private
		Path shared = Paths.get(MyApplication.appAbsPath, "share.png");
		// The permission change is not awaited by the call, so the test polls up to 100 times, 20
		// ms apart, for OTHERS_READ on share.png.
		for (int i = 0; i < 100 && !Files.getPosixFilePermissions(shared).contains(PosixFilePermission.OTHERS_READ); i++) {
			Thread.sleep(20);
		}
		// The extra wait lets a late change to other files show up in the next assert.
		Thread.sleep(200);
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(secret)));
		// For an unknown package, no activity is started.
		TestApp.exec("WeiBo", "shareToApp", "[\"hi\",\"\",0,\"com.unknown\"]");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void authFromAppStartsTheActivityOfAuthcfg() {
		install("com.sina.weibo");
		TestApp.exec("WeiBo", "authFromApp", "[\"com.sina.weibo\"]");
		// authFromApp starts its activity for a result, so the intent is read from the for-result
		// queue.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(new ComponentName("com.sina.weibo", "com.sina.weibo.SSOActivity"), intent.getComponent());
		// getIntExtra's default of 0 separates a missing extra from the expected 3.
		assertEquals(3, intent.getIntExtra("_weibo_command_type", 0));
	}

	/**
	 * A PackageInfo with only the package name is enough for the package manager to list it as
	 * installed.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}
}
