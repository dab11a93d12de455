package com.calnolor;

import com.calnolor.video.TestApp;
import com.calnolor.video.luatojava.LuaManager;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts AppActivity, then plays the Lua engine's part from the calls file
 * named by -Dcalls, one call a line: Feature action [json arguments].
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		TestApp.start();
		BufferedReader calls = new BufferedReader(new FileReader(System.getProperty("calls")));
		int id = 0;
		for (String line; (line = calls.readLine()) != null; ) {
			String[] call = line.trim().split(" ", 3);
			if (call.length < 2 || call[0].startsWith("#")) {
				continue;
			}
			System.out.println("lua -> " + line.trim());
			String answer = LuaManager.getInstance().exec(call[0], call[1], call.length > 2 ? call[2] : "[]", "call" + ++id);
			TestApp.idle();
			System.out.println("answer: " + answer);
		}
		calls.close();
	}
}
