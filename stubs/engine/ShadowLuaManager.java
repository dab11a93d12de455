package engine;

import com.calnolor.video.luatojava.LuaManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Lua engine's side of LuaManager.nativeAsyncRet: it records and prints
 * each asynchronous result that the engine would receive, as "callbackId json".
 */
@Implements(LuaManager.class)
public class ShadowLuaManager {

	public static final List<String> received = new CopyOnWriteArrayList<String>();

	@Implementation
	protected void nativeAsyncRet(String callbackId, String json) {
		received.add(callbackId + " " + json);
		System.out.println("engine <- nativeAsyncRet " + callbackId + " " + json);
	}
}
