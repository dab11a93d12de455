package com.calnolor.video.luatojava.base;

import org.json.JSONObject;

/** A plug-in's answer to Lua: a status and a message. */
public class LuaResult {

	public enum Status {
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION
	}

	private final Status status;
	private final String message;

	public LuaResult(Status status) {
		this(status, status.name());
	}

	public LuaResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	/** {"status":ordinal,"message":message as JSON} */
	public String getJSONString() {
		return "{\"status\":" + status.ordinal() + ",\"message\":" + JSONObject.quote(message) + "}";
	}
}
