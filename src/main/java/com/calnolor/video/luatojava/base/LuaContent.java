package com.calnolor.video.luatojava.base;

import org.json.JSONArray;

/** A Java plug-in that Lua calls by feature name. */
public abstract class LuaContent {

	/** Runs the action with its arguments; callbackId names the Lua side's callback. */
	public abstract LuaResult execute(String action, JSONArray args, String callbackId);

	/** True when the action's result is returned to the caller, false when it goes back later. */
	public boolean isSynch(String action) {
		return false;
	}
}
