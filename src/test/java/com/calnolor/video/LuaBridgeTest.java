/*
 * Robolectric tests of the bridge through which the Lua engine calls Java features. Each test
 * starts AppActivity afresh through TestApp.start, then calls LuaManager.exec with a feature, an
 * action, a JSON array of arguments and a callback id. Each test checks the synchronous answer,
 * the last asynchronous result recorded by ShadowLuaManager, or both.
 */
package com.calnolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnolor.video.luatojava.LuaManager;

import engine.ShadowLuaManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {

	@Before
	public void start() {
		TestApp.start();
	}

	@Test
	public void appStartsAndUnzipsItsEnginePackage() {
		assertTrue(VenusActivity.appActivity instanceof com.calnolor.activity.AppActivity);
		// appAbsPath is the parent of the files directory with a trailing slash, and the engine
		// package's files are unzipped there.
		assertEquals(MyApplication.getInstance().getFilesDir().getParent() + "/", MyApplication.appAbsPath);
		assertTrue(new File(MyApplication.appAbsPath + "channelid.ini").exists());
		assertTrue(new File(MyApplication.appAbsPath + "module/sharecfg.xml").exists());
	}

	@Test
	public void asyncResultGoesToTheEngine() {
		// The synchronous answer is status 0 NO_RESULT; the real result, status 1, reaches the
		// engine afterwards.
		assertEquals("{\"status\":0,\"message\":\"NO_RESULT\"}", TestApp.exec("Akazam", "setClientID", "[\"c\"]"));
		assertEquals("{\"status\":1,\"message\":\"\"}", TestApp.lastAsync());
	}

	@Test
	public void callFromAnotherThreadRunsOnTheMainThread() throws Exception {
		Thread engine = new Thread() {
			public void run() {
				LuaManager.getInstance().exec("Akazam", "setClientID", "[\"c\"]", "bg");
			}
		};
		engine.start();
		// After 100 ms the engine's thread must still be alive, because exec blocks it until the
		// main looper runs the call.
		Thread.sleep(100);
		assertTrue("the engine's thread waits for the main thread", engine.isAlive());
		// Each idle runs queued main-thread work until the blocked exec returns and the thread
		// ends.
		while (engine.isAlive()) {
			TestApp.idle();
		}
		TestApp.idle();
		// The record starts with the callback id, "bg", followed by the result.
		assertEquals("bg {\"status\":1,\"message\":\"\"}", ShadowLuaManager.received.get(0));
	}

	@Test
	public void unknownActionAndBadArgumentsAreRefused() {
		TestApp.exec("Akazam", "fly", "[]");
		assertEquals("{\"status\":3,\"message\":\"INVALID_ACTION\"}", TestApp.lastAsync());
		TestApp.exec("Akazam", "setClientID", "[]");
		assertEquals("{\"status\":4,\"message\":\"JSON_EXCEPTION\"}", TestApp.lastAsync());
		TestApp.exec("WeiBo", "share", "[\"text\",\"\",\"zero\"]");
		assertEquals("{\"status\":4,\"message\":\"JSON_EXCEPTION\"}", TestApp.lastAsync());
	}

	@Test
	public void featureWithoutClassAndArgumentsNotAnArrayAreRefused() {
		// Features without a class answer status 2 at once, and arguments given as an object
		// rather than an array answer status 4. None of these refusals reaches the engine's
		// asynchronous record.
		assertEquals("{\"status\":2,\"message\":\"CLASS_NOT_FOUND_EXCEPTION\"}", TestApp.exec("Weixin", "share", "[]"));
		assertEquals("{\"status\":2,\"message\":\"CLASS_NOT_FOUND_EXCEPTION\"}", TestApp.exec("Nothing", "share", "[]"));
		assertEquals("{\"status\":4,\"message\":\"JSON_EXCEPTION\"}", TestApp.exec("Akazam", "setClientID", "{\"a\":1}"));
		assertTrue(ShadowLuaManager.received.isEmpty());
	}
}
