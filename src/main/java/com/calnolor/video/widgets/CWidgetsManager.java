/*
 * Decides when a home-screen widget's data should be refreshed and performs the download. updata
 * runs only while the 2x4 widget exists. It asks for a fetch when checkWidgetTime reports the
 * refresh interval has passed, or when the provider is waiting for data. getNetData marks the
 * manager busy and broadcasts a request action. The background task in StartWidgetNetRequestThread
 * fetches and parses the JSON, saves it, downloads the images, refreshes the widget and clears the
 * busy flag. The last request time is kept both in widgetslastRequestTime.txt and in
 * lastGetNetDateTime. init must run before the fetch task, which reads configManager and
 * wifiManager.
 */
package com.calnolor.video.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.msgpush.utils.DataProcess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CWidgetsManager {
	
	WifiManager wifiManager = null;
	/**
	 * Set to true when a fetched body fails to parse and reset on a successful parse; nNetTrycount
	 * is only ever reset here, never incremented.
	 */
	boolean bNetRetry = false;
	int nNetTrycount = 0;
	/**
	 * Busy flag: set by getNetData and cleared at the end of the fetch task's run, so while a
	 * request is pending further getNetData calls do nothing.
	 */
	boolean bGetWidgetsNetData = false;
	CConfigManager configManager = null;
	List<CMsgElement> itemList = null;
	/**
	 * Counts request broadcasts since the last successful refresh; freshWidgetData resets it to 0.
	 */
	int nTryCount = 0;
	
	int getTryCount(){
		return nTryCount;
	}

	public void init(CConfigManager configMgr, WifiManager mgr) {
		wifiManager = mgr;
		configManager = configMgr;
		itemList = new ArrayList<CMsgElement>();
	}

	public void getNetData() {
		if (!bGetWidgetsNetData)// 在空闲的情况下
		{
			bGetWidgetsNetData = true;
			nTryCount ++;
			Intent intent = new Intent("com.calnolor.mobilevideo3.widgetNetRequest");
			MyApplication.getInstance().sendBroadcast(intent);
		}
	}

	public void updata(Intent intent, Context context) {
		
		if(CWidgetsProvider2x4.GetInstence().isWidgetsExist(context))//widget存在，才更新
		{
			// Both checks may fire in one pass; the second getNetData call is then a no-op because
			// the busy flag is already set.
			if(true == checkWidgetTime()) //检查更新
			{
				Util.Trace("widget trigger by time out");
				getNetData();
			}
			
			if(CWidgetsProvider2x4.GetInstence().IsWaitData(context))
			{
				Util.Trace("trigger by wait data");
				getNetData();
			}
			//更新后面的
			CWidgetsProvider2x4.GetInstence().updata(intent, context);
		}
	}

	public void freshWidgetData() {
		
		// Runs after a successful fetch; resetting the count and writing the current time restarts
		// the interval that checkWidgetTime measures.
		nTryCount = 0;
		CWidgetsProvider2x4.GetInstence().freshWidgetData();
		//记录刷新时间
		updateNetTime();
	}

	public static String GetFilePath() {
		return MyApplication.getInstance().appAbsPath;
	}

	void StartWidgetNetRequestThread() {// widget aciton请求

		Runnable getNetDataTask = new Runnable() {
			
			boolean getWidgetsContent(String dataURL, boolean bIsWlan, boolean bProxy)
			{
				Util.Trace("VenusWidget requst data:" + dataURL);
				// 取得内容
				String content = DataProcess.GetNetData(dataURL, bIsWlan, bProxy);
				// 解析Json
				CJsonAnalysis json = new CJsonAnalysis();
				boolean result = false;
				// On success the raw body is saved as widgetsData.txt and each message image is
				// downloaded over the same network type; on failure nothing is written and the
				// retry flag is set.
				if (json.AnalyWidgetsJson(content)) {
					Util.Trace("VenusWidget requst data" + json.getMsgList().size());
					Util.Trace("VenusWidget save to file");
					// write to file
					CIOCommon.writeFile(GetFilePath(),"widgetsData.txt", content);
					for (int i = 0; i < json.getMsgList().size(); i++) {
						DataProcess.GetNetFile(json.getMsgList().get(i).getMsgImage(), bIsWlan);
					}
					bNetRetry = false;
					nNetTrycount = 0;
					result = true;
				}else
				{
					bNetRetry = true;
				}
				
				return result;
			}

			@Override
			public void run() {
				String strWlanUrl = configManager.getWidgetsWlanURL();
				String strCmwapUrl = configManager.getWidgetCmwapURL();
				String netType = MyApplication
						.getInstance()
						.getResources()
						.getString(
								VenusActivity.appContext
										.getResources()
										.getIdentifier(
												"netType",
												"string",
												VenusActivity.appContext
														.getPackageName()));

				// Missing or empty configured URLs fall back to defaults chosen by the netType
				// string resource and by whether the URL is for Wi-Fi.
				if(strWlanUrl == null || strWlanUrl.length() == 0)
					strWlanUrl = CConfigManager.getDefaultWidgetsURL(netType, true);
				if(strCmwapUrl == null || strCmwapUrl.length() == 0)
					strCmwapUrl = CConfigManager.getDefaultWidgetsURL(netType, false);
				
				boolean bRequestResult = false;
				boolean bTryWifi = false;
				boolean bTryWap = false;
				// At most two attempts, and isWifiEnabled is re-read on each pass. With Wi-Fi on,
				// the Wi-Fi URL goes first and the mobile URL second. With Wi-Fi off, the mobile
				// URL goes first and the third branch then tries the Wi-Fi URL.
				for(int i = 0; i < 2; i ++){
					String dataURL = null;
					boolean bIsWlan = true;
					if(wifiManager.isWifiEnabled() && !bTryWifi){//wifi优先
						dataURL = strWlanUrl;
						bTryWifi = true;
						bIsWlan = true;
					}else if(!bTryWap)
					{
						dataURL = strCmwapUrl;
						bTryWap = true;
						bIsWlan = false;
					}else if(!bTryWifi)//在wifi没有尝试的情况下mobile失败，可通过wifi在尝试
					{
						dataURL = strWlanUrl;
						bTryWifi = true;
						bIsWlan = true;
					}
					
					
					boolean bProxy = false;
					// Any URL containing "c2" turns on proxy handling for the request.
					if(dataURL.indexOf("c22") != -1 || dataURL.indexOf("c2") != -1)//wap进行代理转换
					{
						bProxy = true;
					}else
					{
						bProxy = false;
					}
					
					if(getWidgetsContent(dataURL, bIsWlan, bProxy))
					{
						bRequestResult = true;
						break;
					}
				}
				if(bRequestResult)
				{
					//通知更新数据与图片
					freshWidgetData();
				}
				
				// Cleared whether or not a request succeeded, so a later getNetData can start a
				// new cycle.
				bGetWidgetsNetData = false;
			}
		};
		Thread threadMonit = new Thread(null, getNetDataTask, "getNetDataTask");
		threadMonit.start();
	}
	
	void updateNetTime()
	{
		final Date curDateTime = new Date(System.currentTimeMillis());
		// Stored as epoch milliseconds in decimal, the form checkWidgetTime reads back with
		// Long.parseLong.
		CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "widgetslastRequestTime.txt", String.format("%d", curDateTime.getTime()));
	}
	
	private Date lastGetNetDateTime = null;
	
	boolean checkWidgetTime()
	{
		// Returns true only while the screen is on; otherwise nothing is read or updated.
		boolean result = false;
		
		//如果屏幕开启则更新时间
		if(CWidgetsService.getInstence().bIsScreenOn)
		{
			if(lastGetNetDateTime == null)
			{
				String strLastRequestTime = CIOCommon.readFile(MyApplication.getInstance().appAbsPath, "widgetslastRequestTime.txt");
				// No saved time: the current time is written and true is returned, so the first
				// check after install triggers a fetch. A saved time is only cached, and that call
				// returns false.
				if(strLastRequestTime.length() == 0)
				{
					strLastRequestTime = String.format("%d", System.currentTimeMillis());
					CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "widgetslastRequestTime.txt", strLastRequestTime);
					
					lastGetNetDateTime =  new Date(Long.parseLong(strLastRequestTime));
					result = true;
				}else
				{
					lastGetNetDateTime =  new Date(Long.parseLong(strLastRequestTime));
				}
			}else
			{
				final Date curDateTime = new Date(System.currentTimeMillis());
				
				// If the clock has moved backwards, the baseline is reset to now, making the
				// elapsed time 0 instead of negative.
				if(curDateTime.getTime() < lastGetNetDateTime.getTime())
				{
					lastGetNetDateTime = curDateTime;
				}
				
				long lMinSecond = curDateTime.getTime() - lastGetNetDateTime.getTime();
				// Elapsed milliseconds must exceed the configured request time, and the hour must
				// lie in [start, end). With start 8 and end 22, 21:59 passes but 22:00 does not.
				if(lMinSecond > configManager.getWidgetRequestTime()
						&&curDateTime.getHours() >= configManager.getWidgetStartTime()
						&&curDateTime.getHours() < configManager.getWidgetEndTime())
				{
					lastGetNetDateTime = curDateTime;
					updateNetTime();
					result = true;
				}
			}
		}
		
		return result;
	}
}
