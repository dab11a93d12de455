/*
 * Holds the fixed table of features that Lua can reach, each given as a feature name paired with
 * the fully qualified name of the Java class that serves it.
 */
package com.calnolor.video.luatojava.base;

/**
 * 
 * Constants
 * 常量配置 
 *
 */
public class Constants {
	
	/**
	 * Class names are plain strings, so a renamed or moved class is not caught at compile time.
	 * The array is public, static and not final, so any code can replace it or change its entries.
	 */
	public static LuaConfig[] wapFeatureList = new LuaConfig[] {
	    new LuaConfig("Clutter",    "com.calnolor.video.luatojava.ClutterLuaContent"),
		new LuaConfig("Tiancibang",    "com.calnolor.video.luatojava.TiancibangLuaContent"),
	    new LuaConfig("Util",    "com.calnolor.video.luatojava.Utils"),
		new LuaConfig("Weixin",    "com.calnolor.video.weixin.WXObserver"),
		new LuaConfig("WeiBo",    "com.calnolor.video.weibo.WeiBo"),
		new LuaConfig("Msgpush",    "com.calnolor.video.msgpush.Msgpush"),
		new LuaConfig("IM",    "com.calnolor.video.im.XmppIm"),
		new LuaConfig("Akazam",    "com.calnolor.video.luatojavaimplement.AkazamObserver"),
		new LuaConfig("Alipay",    "com.calnolor.video.alipay.AlipayObserver")
		
	};
	
}
