/*
 * Exposes device queries and system actions to a Lua layer. `execute` matches an action string,
 * runs the helper and returns its text wrapped in a `LuaResult`. Date and time pickers answer
 * later instead: `setDateOrTimeListen` stores a callback id in the static `Utils_Loading`, and
 * each picker listener posts its text to `m_Handler`, which forwards it to that id through
 * `LuaManager`. `initWimo` must run before `getWimoLocalPath`, because only it creates
 * `mControlPoint`. The location lookup starts a client whose listener pushes the position to
 * `VenusActivity` as an event, then stops the client.
 */
package com.calnolor.video.luatojava;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calnolor.activity.AppActivity;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;
import com.calnolor.video.utils.DolbyUtils;
import com.calnolor.video.utils.Umeng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import wimo.tx.upnp.impl.ControlPoint;

/**
 * One shared object from `getInstance` serves every action, so the context, control point and
 * location client it holds persist between calls.
 */
public class Utils extends LuaContent {
	private static final String ACTION_SetDateOrTimeListen = "setDateOrTimeListen";
	private static final String ACTION_GetDate = "getDate";
	private static final String ACTION_GetTime = "getTime";
	
	/**
	 * Created on the first `getInstance` call and returned by every later one.
	 */
	private static Utils instance = null;
	/**
	 * Static so the handler and both pickers share it; while it is null, picker results reach the
	 * handler but are dropped.
	 */
	public static String Utils_Loading = null;
	/**
	 * Marks messages carrying a picked date or time; the handler ignores any other `what`.
	 */
	public static final int Imessage_id = 0x0101;
	private static final String ACTION_GetStorageSize = "getStorageSize";
	private static final String ACTION_AppRecommend = "appRecommend";
	private static final String ACTION_AppBackground = "appBackground";
	private static final String ACTION_GetAudioTime = "getAudioTime";
	
	private static final String ACTION_getNetworkOperator = "getNetworkOperator";
	
	private static final String ACTION_getMaxCpuFreq = "getMaxCpuFreq";
	private static final String ACTION_getNumCores = "getNumCores";
	private static final String ACTION_getTotalMemory = "getTotalMemory";
	
	private static final String ACTION_createDolby = "createDolby";
	private static final String ACTION_GETLATLNG = "getLatlng";
	
	private static final String ACTION_getCpuInfo = "getCpuInfo";
	private static final String ACTION_getWimoLocalPath = "getWimoLocalPath";
	private static final String ACTION_initWimo = "initWimo";
	
	private static final String ACTION_UmengMinSize= "umengMinSize";
	private static final String ACTION_UmengMaxSize= "umengMaxSize";
	
	/**
	 * Wraps `msg.obj` as text in an OK result and hands its JSON to the stored callback id, so
	 * picker values reach Lua after `execute` has already returned.
	 */
	public static Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			Util.Trace("[Utils]...msg.what =="+msg.what);
			if (msg.what == Utils.Imessage_id && Utils_Loading != null) {
				Util.Trace("[Utils]...Utils_Loading =="+Utils_Loading);
				LuaManager.getInstance()
						.nativeAsyncRet(
								Utils_Loading,
						new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj))
										.getJSONString());
			}
		}
	};
	/**
	 * Taken from `VenusActivity.appActivity` at construction; `getDate` and `getTime` re-read it
	 * when that activity is missing.
	 */
	public Context mContext = null;
	public Utils() {
		mContext = VenusActivity.appActivity;
	}

	public static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}
	
	/**
	 * Set only by `initWimo` on SDK 14 or later and read by `getWimoLocalPath`, so it stays null
	 * until `initWimo` has run.
	 */
	public ControlPoint mControlPoint = null;

	/**
	 * `result` starts empty, so actions with no value still return OK with "". An unknown action
	 * returns `INVALID_ACTION`, a missing or mistyped argument raises `JSONException` and gives
	 * `JSON_EXCEPTION`, and other exceptions are not caught here.
	 */
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		LuaResult pluginResult;

		Status status = Status.OK;
		String result = "";
		Util.Trace("[Utils]...action ="+action+"...callbackId=="+callbackId);
		try {
			if (action.equals(ACTION_SetDateOrTimeListen)) {
				// Only records the id, for later picker results, and answers this call with an
				// empty OK.
				Utils_Loading = callbackId;
			} else if (action.equals(ACTION_GetDate)) {
				getDate();
			} else if (action.equals(ACTION_GetTime)) {
				getTime();
			} else if (action.equals(ACTION_GetStorageSize)) {
				// `args[0]` is a path, and `args[1]` is 0 for free space or anything else for
				// total space, in megabytes.
				result = String.valueOf(getStorageSize(args.getString(0), args.getInt(1)));
			} else if (action.equals(ACTION_AppRecommend)) {
				appRecommend(args.getString(0));
			} else if (action.equals(ACTION_AppBackground)) {
				javaBackgroundApp();
			} else if (action.equals(ACTION_GetAudioTime)) {
				result = String.valueOf(getAudioTime(args.getString(0)));
			} else if (action.equals(ACTION_getNetworkOperator)) {
				result = getNetworkOperator();
			} else if (action.equals(ACTION_getMaxCpuFreq)) {
				result = getMaxCpuFreq();
			} else if (action.equals(ACTION_getNumCores)) {
				result = String.valueOf(getNumCores());
			} else if (action.equals(ACTION_getTotalMemory)) {
				result = getTotalMemory();
			} else if (action.equals(ACTION_getCpuInfo)) {
				result = getCpuInfo();
			} else if (action.equals(ACTION_getWimoLocalPath)) {
				result = getWimoLocalPath(args.getString(0));
			} else if (action.equals(ACTION_initWimo)) {
				initWimo();
			} else if (action.equals(ACTION_createDolby)) {
				Util.Trace("createDolbyAudioProcessing");
				DolbyUtils.getInstance().createDolbyAudioProcessing();
			} else if (action.equals(ACTION_GETLATLNG)) {
				// The location is not in this call's result; it is sent later as an event once the
				// listener fires.
				getLatlngFromBaiduLocSDK(args.getInt(0));
			}else if (action.equals(ACTION_UmengMinSize)) {
				Umeng.getInstance().UmengMinSize();
			}else if (action.equals(ACTION_UmengMaxSize)) {
				Umeng.getInstance().UmengMaxSize();
			}else {
				pluginResult = new LuaResult(Status.INVALID_ACTION);
				return pluginResult;
			}
			pluginResult = new LuaResult(status, result);
		} catch (JSONException e) {
			pluginResult = new LuaResult(Status.JSON_EXCEPTION);
		}

		return pluginResult;
	}

	/**
	 * Returns false whatever the action is.
	 */
	@Override
	public boolean isSynch(String action) {
		return false;
	}

	/**
	 * Scans for devices only when `register` returns true; below SDK 14 nothing is created and
	 * `mControlPoint` stays null.
	 */
	private void initWimo() {
		int sysVersion = android.os.Build.VERSION.SDK_INT;
		Util.Trace("the android sdk version is==="+sysVersion);
		if(sysVersion >= 14){
			mControlPoint = new ControlPoint(VenusActivity.appActivity);
			Util.Trace("[Utils]...mControlPoint==="+mControlPoint.toString());
			if(mControlPoint==null){
				Util.Trace("sss");
			}
			boolean isRegister = mControlPoint.register();
			if (!isRegister) {
				Util.Trace("aaa");
			} else {
				Util.Trace("start scan");
				mControlPoint.scanDevice();
			}
		}

	}
	
	/**
	 * Returns null when the file does not exist or the SDK is below 14; otherwise it returns the
	 * URL that `addShareFile` gives for the path.
	 */
	private String getWimoLocalPath(String mFilePath) {
		String mCurrentURL = null;
		File f = new File(mFilePath);
		if(f.exists()){
			Util.Trace("dddd");
			Util.Trace("[Utils]...getWimoLocalPath==="+mFilePath);
			int sysVersion = android.os.Build.VERSION.SDK_INT;
			Util.Trace("the android sdk version is==="+sysVersion);
			if(sysVersion >= 14){
				mCurrentURL = mControlPoint.addShareFile(mFilePath);
				Util.Trace("the converted wimo local url is==="+mCurrentURL);
			}
		}else{
			Util.Trace("fff");
		}
		
		return mCurrentURL;
	}
	
	/**
	 * Joins the three readings into JSON text by string concatenation, for example
	 * {"MaxCpuFreq":"1800000","NumCores":"4","TotalMemory":"1882340"}.
	 */
	private String getCpuInfo() {
		String info="";
		String maxCpuFreq = getMaxCpuFreq();
		String coreNum = String.valueOf(getNumCores());
		String totalMemory = getTotalMemory();
		info="{\"MaxCpuFreq\":\""+maxCpuFreq+"\",\"NumCores\":\""+coreNum+"\",\"TotalMemory\":\""+totalMemory+"\"}";
		Util.Trace("the info is==="+info);
		
		return info;
		
	}

	/**
	 * Reads only the first line of /proc/meminfo, removes "kB" and "MemTotal:", then trims.
	 * "MemTotal:  1882340 kB" becomes "1882340". An `IOException` gives "N/A".
	 */
	private String getTotalMemory() {
		String line;
		String memTotal = "";
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader("/proc/meminfo"), 8192);
			Util.Trace("aaaa");
			line = reader.readLine();
			reader.close();
			Util.Trace("aaaeeeea==="+line);
			line = line.replaceAll("kB", "");
			Util.Trace("bbbb==="+line);
			line = line.replaceAll("MemTotal:", "");
			memTotal = line;
			Util.Trace("ccccc==="+line);
		} catch (IOException e) {
			memTotal = "N/A";
			 e.printStackTrace();
		}
		 return memTotal.trim();
	}

	/**
	 * Counts the entries of the CPU directory whose names pass the filter, and returns 0 if
	 * anything throws.
	 */
	private int getNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			Util.Trace("TAG," + "CPU Count: " + files.length);
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			// Print exception
			Util.Trace("TAG," + "CPU Count: Failed.");
			e.printStackTrace();
			// Default to return 0 cores
			return 0;
		}
	}

	/**
	 * Runs `cat` as a child process and collects its output in 24-byte reads. An `IOException`
	 * gives "N/A", and the result is trimmed.
	 */
	private String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				// Each pass converts the full 24-byte array. After a single short read, the zero
				// bytes left unfilled end the text, and `trim` at the return strips them because
				// it removes characters up to U+0020.
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return result.trim();
	}

	/**
	 * Checks the SIM state first, so `getNetworkOperator` is only queried when a card is present.
	 */
	private String getNetworkOperator() {
		String networkOperator=null;
		TelephonyManager telephonyManager = (TelephonyManager) VenusActivity.appActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when no SIM is present. Otherwise it returns the telephony network operator
		// code.
		int state = telephonyManager.getSimState(); 
		  if(TelephonyManager.SIM_STATE_ABSENT ==state){ 
			  Util.Trace("no simcard");
		   // 无SIM卡
		  
		  }
		  else{
			  networkOperator = telephonyManager.getNetworkOperator();
			  Util.Trace("the network operator is==="+networkOperator);
		  }
		  return networkOperator;
	}

	/**
	 * Shows a picker set to today and returns at once; the chosen date reaches Lua later through
	 * `m_Handler`.
	 */
	private void getDate() {
		Util.Trace("[Utils]...getDate");
		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, monthOfYear);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				String str="";
					// `monthOfYear` is zero-based, so 1 is added; month index 2 and day 5 give
					// "…-3-5", with no zero padding.
					str = year+ "-" + (monthOfYear + 1)+"-"+dayOfMonth;
				Message msg = m_Handler.obtainMessage();
				msg.what = Imessage_id;
				msg.obj = str;
				m_Handler.sendMessage(msg);
				Util.Trace("~~~~~~~~~~~~~~data=="+str);
			}

		};
		
		// If either static is missing, calls `AppActivity.getInstance()` and re-reads the context.
		// The dialog opens only if both are set after that; otherwise no picker shows and no
		// callback comes.
		if (null == VenusActivity.getInstance()
				|| null == VenusActivity.appActivity) {
			AppActivity.getInstance();
			mContext = VenusActivity.appActivity;
		}
		if (VenusActivity.getInstance() != null && VenusActivity.appActivity != null) {
			DatePickerDialog date = new DatePickerDialog(mContext, d,
					dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH),
					dateAndTime.get(Calendar.DAY_OF_MONTH));
			
			date.show();
		}
		

	}

	private void getTime() {
		Util.Trace("[Utils]...getTime");
		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				dateAndTime.set(Calendar.MINUTE, minute);
				String str = "";
					// Neither field is padded, so 9:05 is sent as "9:5".
					str = hourOfDay+":"+minute;
				Message msg = m_Handler.obtainMessage();
				msg.what = Imessage_id;
				msg.obj = str;
				m_Handler.sendMessage(msg);
			}

		};
		
		if (null == VenusActivity.getInstance()
				|| null == VenusActivity.appActivity) {
			AppActivity.getInstance();
			mContext = VenusActivity.appActivity;
		}
		if (VenusActivity.getInstance() != null && VenusActivity.appActivity != null) {
			// The final true selects the 24-hour view.
			TimePickerDialog time = new TimePickerDialog(mContext, t,
					dateAndTime.get(Calendar.HOUR_OF_DAY),
					dateAndTime.get(Calendar.MINUTE), true);
			time.show();
		}
		
	}
	
	// sd卡存储大小
	public static int getStorageSize(String path,int nNeedType){
		
		File pPath = new File(path);
		if(!pPath.exists())
		{
			return 0;
		}
		
		StatFs statfs = new StatFs(pPath.getPath());
		// 获取SDCard上每个block的SIZE
		long nBlocSize = statfs.getBlockSize();
		// 获取可供程序使用的Block的数量
		if(nNeedType==0)
		{
			long nAvailaBlock = statfs.getAvailableBlocks();
			int size = (int)(nAvailaBlock * nBlocSize/1024/1024);
			Util.Trace("getStorageSize path: "+path+", availablesize: " + size);
			return size;
		}
		else
		{
			long Block = statfs.getBlockCount();
			int size = (int)(Block * nBlocSize/1024/1024);
			Util.Trace("getStorageSize path: "+path+", allsize: " + size);
			return size;
		}
	}
	
	/**
	 * Opens the URL with `ACTION_VIEW` from the activity, so whichever app handles that URI opens
	 * it.
	 */
	private void appRecommend(String url) {
		Util.Trace("[Utils]...appRecommend...url=="+url);
		Uri content_url = Uri.parse(url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(content_url);
		VenusActivity.appActivity.startActivity(intent);
	}
	
	/**
	 * Starts the home screen so the app moves to the background; the activity is not finished.
	 */
	private void javaBackgroundApp() {
		Util.Trace("=======javaBackgroundApp=======");
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		VenusActivity.appActivity.startActivity(home);
	}
	
	/**
	 * Prepares the file synchronously and turns the duration from milliseconds to seconds with
	 * `rint`, which rounds halves to even: 2500 gives 2 and 3500 gives 4. Any exception gives 0,
	 * and the player is released on both paths.
	 */
	private int getAudioTime(String mpFullname) {
		Util.Trace("mpFullname======"+mpFullname);
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		int d;
		try {
			mediaPlayer.setDataSource(mpFullname);
			mediaPlayer.prepare();
			int length = mediaPlayer.getDuration();
			d = (int)Math.rint(length/1000.0);
			Util.Trace("dddd===="+d);
		} catch (Exception e) {
			d = 0;
			e.printStackTrace();
			Util.Trace("aaaa===="+e.toString());
		}
		mediaPlayer.release();
		Util.Trace("vvvv===="+d);
		return d;
	}
	/**
	 * Kept as fields so the callback can unregister the listener and stop the same client.
	 */
	private BDLocationListener listener = null;
	private LocationClient mLocClient = null;

	/**
	 * Builds a new client only when there is none or the last one has stopped, so a call during an
	 * active lookup does nothing. The first non-null fix is sent as "lat;lng;city" and ends the
	 * lookup.
	 */
	public void getLatlngFromBaiduLocSDK(int type) {
		
		if(mLocClient==null || !mLocClient.isStarted()){
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.disableCache(true);
		option.setAddrType("all");
		// UNUSE_GPS turns GPS off and NETWORK_FIRST turns it on, both passing the value of
		// GPS_FIRST as priority; GPS_FIRST turns GPS on with priority 1.
		switch (type) {
		case UNUSE_GPS:
			option.setOpenGps(false);
			option.setPriority(GPS_FIRST);
			break;
		case NETWORK_FIRST:
			option.setOpenGps(true);
			option.setPriority(GPS_FIRST);
			break;
		case GPS_FIRST:
			option.setOpenGps(true);
			option.setPriority(1);
			break;

		// Any other type leaves the option's GPS and priority settings at their defaults.
		default:
	
		}
		listener = new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				Util.Trace("BaiduLoc==onReceiveLocation");
				// A null location is ignored, and the client stays started and registered, so
				// later calls skip setup until a real fix stops it.
				if (location == null)
					return;
				StringBuffer data = new StringBuffer();
				data.append(location.getLatitude()).append(";").append(location.getLongitude()).append(";").append(location.getCity());
				Util.Trace("BaiduLoc=="+data.toString());
				VenusActivity.getInstance().nativesendeventstring(19, data.toString());
				mLocClient.unRegisterLocationListener(listener);
				mLocClient.stop();
			}
			public void onReceivePoi(BDLocation poiLocation) {
			}
		};
		
		mLocClient = new LocationClient(mContext.getApplicationContext());
		mLocClient.registerLocationListener(listener);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
		}
	}
	
	/**
	 * Values of `args[0]` for the `getLatlng` action, used as `switch` labels in
	 * `getLatlngFromBaiduLocSDK`.
	 */
	private static final int UNUSE_GPS = 0;
	private static final int NETWORK_FIRST = 1;
	private static final int GPS_FIRST = 2;

	
}
