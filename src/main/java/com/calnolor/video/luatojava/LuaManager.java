package com.calnolor.video.luatojava;

import android.os.Handler;
import android.os.Looper;

import com.calnolor.video.Util;
import com.calnolor.video.luatojava.base.Constants;
import com.calnolor.video.luatojava.base.LuaConfig;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Where the Lua engine calls Java: exec finds the plug-in of a feature in
 * Constants.wapFeatureList, creates it once and runs the action. Plug-ins are created and run on
 * the main thread.
 */
public class LuaManager {

	private static LuaManager instance = null;

	private final Map<String, LuaContent> plugins = new HashMap<String, LuaContent>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized LuaManager getInstance() {
		if (instance == null) {
			instance = new LuaManager();
		}
		return instance;
	}

	/**
	 * Runs feature.action with args, a JSON array. A synchronous action's result is returned; an
	 * asynchronous one's goes to nativeAsyncRet(callbackId, ...) and NO_RESULT is returned.
	 */
	public String exec(final String feature, final String action, String args, final String callbackId) {
		try {
			final JSONArray jsonArgs = new JSONArray(args);
			final LuaContent plugin = onMain(new Callable<LuaContent>() {
				public LuaContent call() throws Exception {
					return getPlugin(feature);
				}
			});
			if (plugin == null) {
				return new LuaResult(LuaResult.Status.CLASS_NOT_FOUND_EXCEPTION).getJSONString();
			}
			if (plugin.isSynch(action)) {
				return onMain(new Callable<String>() {
					public String call() {
						return plugin.execute(action, jsonArgs, callbackId).getJSONString();
					}
				});
			}
			Runnable async = new Runnable() {
				public void run() {
					nativeAsyncRet(callbackId, plugin.execute(action, jsonArgs, callbackId).getJSONString());
				}
			};
			if (Looper.myLooper() == Looper.getMainLooper()) {
				async.run();
			} else {
				mainHandler.post(async);
			}
			return new LuaResult(LuaResult.Status.NO_RESULT).getJSONString();
		} catch (JSONException e) {
			return new LuaResult(LuaResult.Status.JSON_EXCEPTION).getJSONString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The feature's plug-in, created once; null when the feature or its class is absent. */
	private LuaContent getPlugin(String feature) throws Exception {
		LuaContent plugin = plugins.get(feature);
		if (plugin != null) {
			return plugin;
		}
		for (LuaConfig config : Constants.wapFeatureList) {
			if (config.name.equals(feature)) {
				try {
					plugin = (LuaContent) Class.forName(config.className).newInstance();
				} catch (ClassNotFoundException e) {
					Util.Trace("LuaManager class not found: " + config.className);
					return null;
				}
				plugins.put(feature, plugin);
			}
		}
		return plugin;
	}

	/** Runs job on the main thread and waits for its result. */
	private <T> T onMain(Callable<T> job) throws Exception {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return job.call();
		}
		FutureTask<T> task = new FutureTask<T>(job);
		mainHandler.post(task);
		return task.get();
	}

	/** Hands an asynchronous result to the Lua engine. */
	public native void nativeAsyncRet(String callbackId, String json);
}
