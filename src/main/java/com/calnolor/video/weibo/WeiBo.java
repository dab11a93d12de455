/*
 * Bridges named actions from a script layer to Android intents that share text or an image to
 * Weibo or another app, or open an app's authorization activity. execute reads positional
 * arguments from the JSONArray and calls one private handler per action. shareToApp and
 * authFromApp first look up an activity class in an XML config file; execute sets the static
 * authFlag just before each call, and that flag picks which file is read. checkWeiboExist can
 * replace pk_weibo with whichever Weibo client is installed, and share uses that field afterwards;
 * without it, share targets the default package.
 */
package com.calnolor.video.weibo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class WeiBo extends LuaContent {

	/**
	 * Singleton slot; the constructor also writes it, so getInstance returns the most recently
	 * constructed object.
	 */
	private static WeiBo instance = null;

	private static final String ACTION_SHARE = "share";
	private static final String ACTION_SHARE_TO_APP = "shareToApp";
	private static final String ACTION_CHECK_WEIBO = "checkWeiboExist";
	private static final String ACTION_AUTH_FROM_APP = "authFromApp";

	/**
	 * Package targeted by share; checkWeiboExist overwrites it with the client it finds installed.
	 */
	private static String pk_weibo = "com.sina.weibo";
	/**
	 * False makes getAcitvityNameFromXML read module/sharecfg.xml, true makes it read
	 * module/authcfg.xml.
	 */
	private static boolean authFlag = false;

	public static WeiBo getInstance() {
		if (instance == null)
			instance = new WeiBo();
		return instance;
	}

	public WeiBo() {
		instance = this;
	}

	/**
	 * 根据action分发任务 函数分发函数
	 */
	@Override
	public LuaResult execute( String action, JSONArray args,
			String callbackId) {
		LuaResult status;
		// Stays empty for every action except the Weibo check, where appending the boolean gives
		// "true" or "false".
		String result = "";

		Util.Trace("action = " + action + ", args = " + args.toString());

		try {
			if (action.equals(ACTION_SHARE)) {
				// Arguments are evaluated before the call, so a missing or mistyped one throws
				// JSONException and share never runs.
				share(args.getString(0), args.getString(1), args.getInt(2));
			} else if (action.equals(ACTION_CHECK_WEIBO)) {

				result += checkWeiboExist();

			} else if (action.equals(ACTION_SHARE_TO_APP)) {
				// Must be set before the handler runs, because the activity lookup inside it reads
				// this flag.
				authFlag = false;

				shareToApp(args.getString(0), args.getString(1),
						args.getInt(2), args.getString(3));
			} else if (action.equals(ACTION_AUTH_FROM_APP)) {
				authFlag = true;
				authFromApp(args.getString(0));

			} else {
				return new LuaResult( LuaResult.Status.INVALID_ACTION);
			}
			// OK is reported even when a handler returned early for lack of a configured activity,
			// because those failures are only traced.
			status = new LuaResult(LuaResult.Status.OK, result);
		} catch (JSONException e) {
			status = new LuaResult( LuaResult.Status.JSON_EXCEPTION);
		}
		return status;
	}

	/**
	 * type 0:只有文字 其他:带图片
	 */
	private void share(String text, String path, int type) {

		Util.Trace("text = " + text + ", path = " + path + ", type = " + type);
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/*");
		ComponentName comp = new ComponentName(pk_weibo, "com.sina.weibo.EditActivity");

		intent.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setComponent(comp);

		// For an image share, the cache2 folder is made readable, but the stream attached is the
		// caller's path itself.
		if (type != 0) {
			String pathName = MyApplication.appAbsPath + "cache2";
			makeReadable(pathName);

			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This launch is not wrapped in a try, so a launch failure leaves execute as an exception
		// rather than a status.
		VenusActivity.appActivity.startActivity(intent);

	}

	/**
	 * Returns true once the chmod process starts; it neither waits for it nor checks its exit
	 * code.
	 */
	private boolean makeReadable(String pathName) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", "-R", "755", pathName });
			Util.Trace("$$$The Command is : chmod -R 755 " + pathName);
			return true;
		} catch (Exception e) {
			Util.Trace("Unexpected error - " + e.getMessage());
			return false;
		}
	}

	private boolean runCommand(String command) {
		try {
			// The single command string is split on whitespace by exec, so arguments containing
			// spaces cannot be passed this way.
			Runtime.getRuntime().exec(command);
			Util.Trace("$$$The Command is : " + command);
			return true;
		} catch (Exception e) {
			Util.Trace("Unexpected error - " + e.getMessage());
			return false;
		}
	}

	/**
	 * type 0:只有文字 其他:带图片 packageName:包名
	 */
	private void shareToApp(String text, String path, int type,
			String packageName) {

		String activityName = getAcitvityNameFromXML(packageName);
		// An empty name means no config entry matched or the file could not be read; the share is
		// dropped with no report.
		if (activityName == null || activityName.equals(""))
			return;
		// others may pass through the app's folder to the shared file, but not list or read it
		new File(MyApplication.appAbsPath).setExecutable(true, false);
		// JPEG and PNG files are copied to a fixed name in the app folder, so each share
		// overwrites the last copy. For example, "/sdcard/a.PNG" becomes appAbsPath + "share.png".
		// If the copy fails, or the extension is something else, the original path is shared.
		if (path.endsWith(".jpg") || path.endsWith(".JPG")
				|| path.endsWith(".jpeg") || path.endsWith(".JPEG")) {
			if (copyFile(path, MyApplication.appAbsPath + "share.jpg"))
				path = MyApplication.appAbsPath + "share.jpg";
		} else if (path.endsWith(".png") || path.endsWith(".PNG")) {
			if (copyFile(path, MyApplication.appAbsPath + "share.png"))
				path = MyApplication.appAbsPath + "share.png";
		}

		Util.Trace("~~~~~~text = " + text + ", path = " + path + ", type = "
				+ type + ", package = " + packageName);

		Intent intent = new Intent(Intent.ACTION_SEND);

		if (type == 0) {
			intent.setType("text/*");
		} else {
			intent.setType("image/*");
		}

		// The configured name may be swapped for a known fallback activity before the component is
		// built.
		String realActivity = testActivity(packageName, activityName);
		Util.Trace("the real activity is==" + realActivity);
		ComponentName comp = new ComponentName(packageName, realActivity);

		intent.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setComponent(comp);

		if (type != 0) {
			String pathName = MyApplication.appAbsPath + "cache2";
			makeReadable(pathName);
			// The path may now be the copy, so that copy is what gets chmodded and attached.
			makeReadable(path);

			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			VenusActivity.appActivity.startActivity(intent);
		} catch (Exception e) {
			Util.Trace("exception: " + e);
		}

	}

	private void authFromApp(String packageName) {

		String activityName = getAcitvityNameFromXML(packageName);
		if (activityName == null || activityName.equals(""))
			return;

		Intent intent = new Intent();
		// The configured class is used as is; unlike sharing, no resolve check or fallback is
		// applied here.
		intent.setClassName(packageName, activityName);

		Bundle bundel = new Bundle();
		bundel.putString("appKey", "YOUR_WEIBO_APP_KEY");
		bundel.putString("redirectUri",
				"http://video-portal.example/iworld/msp/weiboAuth.msp?weiboType=SINA&site=4");
		bundel.putString(
				"scope",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
		intent.putExtras(bundel);
		// The command type and a millisecond-timestamp transaction string ride along as extras
		// beside the bundle.
		intent.putExtra("_weibo_command_type", 3);
		String str = String.valueOf(System.currentTimeMillis());
		intent.putExtra("_weibo_transaction", str);

		try {
			Util.Trace("dddddthe intent is" + intent.toString());
			Util.Trace("the bundle is==" + bundel.toString());
			// The reply is delivered back to appActivity under this request code.
			VenusActivity.appActivity.startActivityForResult(intent, 32973);
		} catch (Exception e) {
			Util.Trace("exception: " + e);
		}

	}

	// Falls back to a known activity when the configured one cannot be resolved
	private String testActivity(String packageNmae, String activityName) {
		Util.Trace("the judag packageNmae is==" + packageNmae
				+ "== the judge activityName is==" + activityName);
		// Only these two packages get the resolve check; any other package keeps its configured
		// name unverified.
		if (packageNmae.equals("com.sina.weibog3")) {
			Intent intent = new Intent();
			intent.setClassName(packageNmae, activityName);
			// A null resolve means the installed app has no such activity, so the fixed name is
			// substituted.
			if (VenusActivity.appActivity.getPackageManager().resolveActivity(
					intent, 0) == null)
				activityName = "com.sina.weibog3.EditActivity";
		} else if (packageNmae.equals("com.qzone")) {
			Intent intent = new Intent();
			intent.setClassName(packageNmae, activityName);
			if (VenusActivity.appActivity.getPackageManager().resolveActivity(
					intent, 0) == null)
				activityName = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
		}

		return activityName;
	}

	// copyfile: true once the copy is whole
	public boolean copyFile(String oldPath, String newPath) {

		try {
			int byteread = 0;

			File oldfile = new File(oldPath);
			// A missing source returns false without creating the target file.
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				// The buffer size only sets the chunk length; every byte read is written.
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				return true;
			}
		} catch (Exception e) {
			Util.Trace("copyFile error!");
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Streams the config and returns the class of the first item element whose first attribute
	 * equals packageName. For example, <item package="com.qzone" class="X"/> yields "X" for
	 * "com.qzone". Attributes are read by position, so each item must list the package first and
	 * the class second.
	 */
	private String getAcitvityNameFromXML(String packageName) {
		String result = "";
		Util.Trace("getActivityNameFromXML");
		try {
			Util.Trace("the auth flag is==" + authFlag);
			String fileName = "";
			if(!authFlag){
				fileName = MyApplication.appAbsPath+"module/sharecfg.xml";
			}else{
				fileName = MyApplication.appAbsPath+"module/authcfg.xml";
			}
			FileInputStream is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if (name.equals("item")) {
						String packageNameS = parser.getAttributeValue(0);
						String className = parser.getAttributeValue(1);
						Util.Trace("Share package=" + packageNameS + ", class = "
								+ className);

						// Returns on the first match, so a later duplicate entry for the same
						// package is never seen.
						if (packageNameS.equals(packageName)) {
							is.close();
							return className;
						}
					}
					break;
				}
				}
				eventType = parser.next();
			}
			is.close();
		} catch (Exception e) {
			Util.Trace("Share exception: " + e.getMessage());
			e.printStackTrace();
		}
		Util.Trace("result = " + result);
		// Still "" when nothing matched or any exception occurred while reading.
		return result;
	}

	/**
	 * 是否需要同步回调 函数分发函数
	 */
	@Override
	public boolean isSynch(String action) {
		// Every action is reported as asynchronous.
		return false;
	}
	
	private boolean checkWeiboExist()
	{
		// The main package is checked first, so when both clients are installed it wins.
		if (checkWeibo("com.sina.weibo")) {
			pk_weibo = "com.sina.weibo";
			return true;
		} else if (checkWeibo("com.sina.weibog3")) {
			pk_weibo = "com.sina.weibog3";
			return true;
		}
		
		return false;
	}
	
	private boolean checkWeibo(String packageName)
	{
		ApplicationInfo info = null;
		boolean ret = false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
			// data, and such a client still counts as present. An unknown name throws
			// NameNotFoundException, which maps to false.
			info = VenusActivity.appActivity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info != null)
				ret = true;
			else
				ret = false;
		} catch (PackageManager.NameNotFoundException e) {
			ret = false;
		}
		return ret;
	}
}
