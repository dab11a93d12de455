/*
 * Exposes push-message controls to Lua. execute dispatches on an action name to answer status
 * queries, store login credentials, or start and stop a service through an XMPP service handler.
 * The constructor sets things up in a fixed order: it takes the application context, gets the
 * settings manager, initializes logging with it, and loads connection settings from a raw
 * properties resource. Only then does it obtain the service handler. login writes only into the
 * shared settings manager and does not connect by itself.
 */
package com.calnolor.video.msgpush;

import android.content.Context;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.msgpush.packet.XMPPServiceHandler;
import com.calnolor.video.msgpush.utils.DataProcess;

import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

import xs.push.sms.SettingsManager;
import xs.push.sms.tools.Log;

/**
 * 
 * Msgpush
 * 
 */
public class Msgpush extends LuaContent {
	
    private static final String ACTION_START = "start";
	private static final String ACTION_STOP = "stop";
	private static final String ACTION_LOGIN = "login";
	private static final String ACTION_ISXMPPSERVICERUN = "isXmppServiceRun";
	private static final String ACTION_ISSUBSCRIBE = "isSubscribe";
	private static final String ACTION_SETGAPTIME= "setGapTime";
	/**
	 * Name of a raw resource, resolved at runtime through getIdentifier rather than through a
	 * generated resource id.
	 */
	private static final String XMPP_CONFIG_NAME = "pushsms";
	private SettingsManager mSettingsManager;
	private Context mainApp = null;
	private XMPPServiceHandler xmppServiceHandler = null;
	
	public Msgpush() {
		Util.Trace("Msgpush:::::::::::Constructor::::");
		mainApp = MyApplication.getInstance().getApplicationContext();
		mSettingsManager = SettingsManager.getSettingsManager(mainApp);

	        // 初始化日志工具
	    Log.initialize(mSettingsManager);
			
	    //初始化配置文件
	    initConfguration(mSettingsManager);
	    xmppServiceHandler = XMPPServiceHandler .getInstance(mainApp);
	}
	
	/**
	 * Missing keys fall back to defaults; for example, a file holding only xmppHost=h gives port
	 * 5222, service name h, debug logging on and a ping interval of 120.
	 */
	public void initConfguration(SettingsManager mSettingsManager) {
		final Properties conf = loadProperties();
			final String xmppHost = conf.getProperty("xmppHost", "");
			mSettingsManager.setServerHost(xmppHost);
			// A non-numeric port or ping value throws NumberFormatException, which is not caught
			// here and escapes the constructor.
			mSettingsManager.setServerPort(Integer.parseInt(conf.getProperty("xmppPort", "5222")));
			Util.Trace("Msgpush:::::::::::initConfguration::::xmppPort ="+Integer.parseInt(conf.getProperty("xmppPort", "5222")));
			mSettingsManager.setServiceName(conf.getProperty("xmppServiceName", xmppHost));
			mSettingsManager.setDebugLog(Boolean.parseBoolean(conf.getProperty("xmppDebug", "true")));
		mSettingsManager.setPingInterval(Integer.parseInt(conf.getProperty("pingInterval", "120")));
		

			// Set to true regardless of what the properties file says.
			mSettingsManager.setConnectOnMainScreenStartup(true);
	}
	
	/**
	 * Any failure, such as the resource not being found or a read error, is logged and yields an
	 * empty Properties, so every setting takes its default.
	 */
	private Properties loadProperties() {
		final Properties conf = new Properties();
			try {

				int id = mainApp.getResources().getIdentifier(XMPP_CONFIG_NAME, "raw", mainApp.getPackageName());
				InputStream in = mainApp.getResources().openRawResource(id);
				conf.load(in);
				in.close();
		} catch (Exception e) {
			Log.e( "Could not find the properties file in the 'raw' folder.",e);
		}
		return conf;
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult.Status status = LuaResult.Status.OK;
		try {
			String ret = "";
			if (action.equals(ACTION_ISXMPPSERVICERUN)) {
				final boolean isRunning = isXmppServiceRun();
				// Booleans reach Lua as the text "true" or "false".
				ret = isRunning ? "true" : "false";
				
			}else if (action.equals(ACTION_ISSUBSCRIBE)) {
				// Takes two string arguments and passes them to DataProcess in order.
				final boolean issubscribe = DataProcess.getInstance().isSubscribe(args.getString(0),args.getString(1));
				ret = issubscribe ? "true" : "false";
				
			} else if (action.equals(ACTION_LOGIN)) {
				// Argument order is login, then password.
				login(args.getString(0),args.getString(1));
			} else if (action.equals(ACTION_START)) {
				start();
			} else if (action.equals(ACTION_STOP)) {
				stop();
			}else if (action.equals(ACTION_SETGAPTIME)) {
				 int nSecond =args.getInt(0);
				 setGapTime(nSecond);
			} else {
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}
			// Actions other than the two queries return OK with an empty string.
			return new LuaResult(status, ret);
		} catch (JSONException e) {
			return new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
	}
	
	/**
	 * Returns true without asking the service handler anything.
	 */
	private boolean isXmppServiceRun(){
		
		return true;
	}
	private void login(String login,String password) {
		
		mSettingsManager.setLogin(login);
		mSettingsManager.setPassword(password);
		
	}
	
	/**
	 * Binds before starting; stop uses the opposite pairing, unbinding before stopping.
	 */
	private void start(){
		xmppServiceHandler.onBindService();
		xmppServiceHandler.onStart();

	}
	
	private void stop(){
		xmppServiceHandler.onUnbindService();
		xmppServiceHandler.onStop();
	}
	/**
	 * @param nSecond the gap time in seconds
	 * @category LuaToJava
	 */
	public void setGapTime(int nSecond){
		
	}
}
