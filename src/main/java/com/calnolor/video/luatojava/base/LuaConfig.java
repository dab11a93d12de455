package com.calnolor.video.luatojava.base;

/** A feature name that Lua uses and the class that handles its calls. */
public class LuaConfig {

	public final String name;
	public final String className;

	public LuaConfig(String name, String className) {
		this.name = name;
		this.className = className;
	}
}
