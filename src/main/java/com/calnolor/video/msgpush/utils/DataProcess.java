/*
 * Turns a pushed JSON payload into a shown notification. setContentId takes the ids and texts from
 * the first "contents" entry and stores them in public fields, then starts a request thread. That
 * thread posts to the server address read from a module's config.xml, lets AnalyNotificationJson
 * fill the shared itemInfo, caches the image through GetNetFile, shows the notification, and
 * reports it through the observer's sendData. The reported phone number comes from getButtonState,
 * which stores it in a static field. The XML readers return a default when the file is missing or
 * cannot be parsed.
 */
package com.calnolor.video.msgpush.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.connection.SystemConnectionManager;
import com.calnolor.video.luatojavaimplement.AkazamObserver;
import com.calnolor.video.notification.CNotificationCustom;
import com.calnolor.video.widgets.CIOCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DataProcess {
	private static DataProcess sInstance = null;

	static String strUserAgent = null;
	Thread threadMonitNotification = null;
	
	WifiManager wifiManager = null;
	
	/**
	 * Written by setContentId on the caller's thread and read later by the request thread and
	 * sendToAkazam.
	 */
	public String notifiTitle = null;
	public String notifiDesc = null;
	public String contId = null;
	public String nodeId = null;
	public String PushTitle = null;
	
	/**
	 * Set only by getButtonState; stays null until a settings file with a phoneNum item has been
	 * read.
	 */
	private static String phoneNumber= null;

	
	/**
	 * Index of "appAction" in the raw payload, or -1 when it is absent; this picks which id keys
	 * are read.
	 */
	private int judgePTPFlag = -1;
	
	/**
	 * Runs before the constructor body, so config.xml is read once per instance, when it is built.
	 */
	private final String configServiceName = initServiceName();
	
	class NotificationInfo {
		 public String name;
		 public String subname;
		 public String param;
		 public String img;
		 public String pushtitle;				//推送的title
	}
	
	/**
	 * One object shared by every request thread; each successful parse overwrites it.
	 */
	NotificationInfo itemInfo = new NotificationInfo();

	public DataProcess()
	{
	
		if(wifiManager == null)
		{
			wifiManager = (WifiManager)MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		}
	}
	
	public String initServiceName(){
		
		
		String modulePath = "";
		
		String configPath = null;
		
		modulePath =  MyApplication.appAbsPath + "module/";
	
		File file = new File(modulePath);
 		
 		File[] files = file.listFiles();
 		
 		
 		// When several names contain "zip", the last one in listing order wins; with none,
 		// configPath stays null and getServiceName returns "null".
 		for(File moduleFile:files){
 			
 			if(moduleFile.getName().indexOf("zip") > 0){
 				
 				// Example: "news.zip" has "zip" at index 5, so substring(0,4) gives "news" and the
 				// path ends in "module/news/config.xml".
 				configPath=modulePath+moduleFile.getName().substring(0,moduleFile.getName().indexOf("zip")-1)+"/config.xml";
 				
 				Util.Trace("DataProcess::::::::::: configPath is "+configPath);
 				
 			}
 		}
 		
		String serviceName = getServiceName(configPath);
 		
		Util.Trace("DataProcess::::::::::: serviceName "+serviceName);
		return serviceName;
	}
	
	/**
	 * Creates the instance on first call without any locking.
	 */
	public static DataProcess getInstance(){
		if(sInstance == null)
		{
			sInstance = new DataProcess();
		}
		
		return sInstance;
	}
	
	public boolean setContentId(String jsonString)
	{
		boolean result = true;
		JSONObject jsonObject;
		JSONArray jsonObjs;
		
		String sJson = "";
		try 
		{ 
			judgePTPFlag = jsonString.indexOf("appAction");
			
			// Wrapping the payload as the value of "Results" means a payload that is not a JSON
			// object throws JSONException, and the method returns false.
			sJson = "{\"Results\":"+jsonString+"}" +"\n"; 
			
		    jsonObject = new JSONObject(sJson).getJSONObject("Results");
			jsonObjs = jsonObject.getJSONArray("contents");
			
			// only the first entry of "contents" is used
			if(jsonObjs.length() > 0)
			{
				JSONObject objnotification = (JSONObject) jsonObjs.get(0);
				
				if(judgePTPFlag < 0){
					// optString yields "" for a missing key, never null. These fields also keep
					// values from earlier calls, so the null check below only stops a request when
					// no call has ever set them; a payload that fails to parse asks nothing.
					contId = objnotification.optString("contId");
					nodeId = objnotification.optString("nodeId");
				}else{
					contId = objnotification.optString("pushContId");
					nodeId = objnotification.optString("pushNodeId");
				}
				
				notifiTitle = objnotification.optString("pushTitle");
				notifiDesc = objnotification.optString("pushContent");
				PushTitle = objnotification.optString("title");
				
				Util.Trace("setContentId I get contId:" + contId + ",nodeId:" + nodeId + ",notifiTitle:" + notifiTitle + ",notifiDesc:" + notifiDesc + ",PushTitle:" + PushTitle);
			}
		
		} catch (JSONException e) { 
			Util.Trace("setContentId jsonString exception: " + e.getMessage());
			
			result =  false; 
		}
		
		if(!result || contId == null || nodeId == null || notifiTitle == null || notifiDesc == null || PushTitle == null)
		{
			return result;
		}
			
		// Example: contId "123" and nodeId "45" give "contentId=123&nodeId=45".
		String tempUrl = "contentId=" + contId + "&nodeId=" +nodeId;
		Util.Trace("setContentId the tempUrl: " + tempUrl);
		
		StartNotificationNetRequestThread(tempUrl);
	
		return result;
	}
	

	public void StartNotificationNetRequestThread(final String param)
	{
       Runnable getNetDataTask = new Runnable() 
		{
		 		boolean getNotificationContent(String dataURL,boolean bIsWlan,boolean bProxy) 
		 		{

					Util.Trace("StartNotificationNetRequestThread requst URL = " + dataURL + ", bIsWlan = " + bIsWlan + ", bProxy = " + bProxy);
					
					String ReturnDataString = GetNetData(dataURL,bIsWlan,bProxy);

		 	    
		 	        return AnalyNotificationJson(ReturnDataString);
		 		}
		 		
		 	public void run() 
			{
		 		boolean bRequestResult = false; 
				boolean bProxy = false;
				
				boolean bIsWlan = true;		//true wifi 方式 false 移动网络

				// objType is sent with an empty value. If no config.xml was found, the address
				// begins with the string "null".
				String strWlanUrl = configServiceName+"/publish/resource/isj2/widget/msgData.jsp?"+param+"&objType=";
				
		 		// Wi-Fi being enabled, or an APN type reported as 1, counts as WLAN; the other
		 		// case is mobile, where a proxy may be set.
		 		if(wifiManager.isWifiEnabled() || 1 == SystemConnectionManager.getInstance().GetCurrentAPNType())
		 		{
					
		 			bIsWlan = true;
		 		}
		 		else
		 		{
		 			bIsWlan = false;
		 		}
				

		 		// The "c2" test also matches any URL that contains "c22". bProxy only has an
		 		// effect on the mobile path.
		 		if (strWlanUrl != null && (strWlanUrl.indexOf("c22") != -1 || strWlanUrl.indexOf("c2") != -1)) {
					bProxy = true;
				}

					if(getNotificationContent(strWlanUrl,bIsWlan,bProxy))	{
					   bRequestResult = true;
					}
					
					// optString yields "" when img is missing, and GetNetFile then returns null
					// unless a cached file exists. When parsing failed, img still holds an earlier
					// run's value.
					if(itemInfo.img != null){
						itemInfo.img = GetNetFile(itemInfo.img, bIsWlan);
					}

				if(bRequestResult)
				{
					Util.Trace("Here I push the Message=====Start");
					
					// Each request runs on a new thread, so prepare() is called once per thread.
					// loop() then handles what was posted to this thread and returns, so the
					// thread ends after the notification is shown.
					Looper.prepare();
					showNotication(itemInfo);				//显示推送消息
					Util.Trace("Here I push the Message over=====");
					
					sendToAkazam();									//发送消息到后台
					Util.Trace("Here I send the Message to Akazam=====End");
					
				    Looper.myLooper().quitSafely();
				    Looper.loop();
				}
				
			}
		};
		
		// Each call starts a new thread; the field only keeps the latest one.
		threadMonitNotification = new Thread(null, getNetDataTask, "getNetDataTask");
		threadMonitNotification.start(); 
		
		
		
		
	}
	
	public static String getChannelID()
	{
		String tmp = "";
		String std = MyApplication.getInstance().appAbsPath + "channelid.ini" ;
		File file = new File(std);
		if( !file.exists() )
		{
			// When channelid.ini is missing, the bundled files are unpacked before the file is
			// read.
			MyApplication.getInstance().UnzipVenus();
			file = new File(std);
		}

		tmp = CIOCommon.readFile(MyApplication.getInstance().appAbsPath, "channelid.ini" );
		Util.Trace("channelid is:"+tmp);
		
		// Only the first 30 characters are sent; a 40-character id becomes its first 30.
		if (null != tmp && tmp.length()>30)
		{
			tmp = tmp.substring(0, 30);
		}
		return tmp;	
		
	}
	

	public static void SetHttpClientParam(HttpClient client, HttpPost request,boolean bIsWlan, boolean bIsNeedProxy)
	{
         String channelID = getChannelID();
		 Util.Trace("SetHttpClientParam entry");
		 Util.Trace("SetHttpClientParam bIsWlan = " + bIsWlan + ", bIsNeedProxy = " + bIsNeedProxy);
	        
		 if(channelID != null)
		 {
			request.addHeader("X_UP_CLIENT_CHANNEL_ID", channelID);
		 }
		 
		 // The user agent is looked up once and kept in a static field for every later request.
		 if(strUserAgent == null)
		 {
			 strUserAgent = Util.getUserAgent();
		 }
		 
		 request.addHeader("User-Agent",strUserAgent);
		 // A proxy is set only on the mobile path when asked for; its host comes from the
		 // "wap.proxy.host" system property, with a default value, and the port is 80. WLAN
		 // requests only get a bearer header.
		 if(false == bIsWlan)
		 {
			 if (bIsNeedProxy)
			{
				 final String PROXY_HOST = System.getProperty("wap.proxy.host", "10.0.0.172");
				 final int PROXY_PORT = 80;
				 HttpHost proxy = new HttpHost(PROXY_HOST, PROXY_PORT);  
	             client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);  
			 }

		 }
		 else
		 {
			 request.addHeader("X-UP-BEAR-TYPE", "WLAN");
		 }
	}
	
	/**
	 * Returns the body only on status 200; any other status or an IO failure gives "", which
	 * AnalyNotificationJson then fails to parse.
	 */
	public static String GetNetData(String url,boolean bIsWlan,boolean bIsNeedProxy)
	{
		String content = new String(); 
		HttpResponse httpResponse = null; 
        HttpPost request = new HttpPost(url);

        HttpClient client = new DefaultHttpClient();
        SetHttpClientParam(client,request,bIsWlan,bIsNeedProxy);
        
        
		 
		 Util.Trace("GetNetData entry");
         try 
         { 
              httpResponse = client.execute(request);
              if(httpResponse.getStatusLine().getStatusCode() == 200)
              { 
            	   content = EntityUtils.toString(httpResponse.getEntity(),"utf-8");     
            	   Util.Trace("GetNetData content = " + content);
              }else{
            	  Util.Trace("GetNetData error:" + httpResponse.getStatusLine().getStatusCode()); 
              }
              
         } 
         catch (ClientProtocolException e) 
         {
              e.printStackTrace(); 
         } catch (IOException e) { 
              e.printStackTrace(); 
         } 
         
         return content;
	}
	
	/**
	 * The cache path of the file at url in the app's files folder. The name is the URL hash with
	 * the sign bit cleared, so it is never negative: a hash of -5 becomes "2147483643.png".
	 * Different URLs with equal hashes share one file.
	 */
	public static String GetCacheFile(String url) {
		return MyApplication.getInstance().appAbsPath + "files/" + (url.hashCode() & 0x7fffffff) + ".png";
	}

	/**
	 * 下载网络上的图片，并返回本地图片存储路径
	 * 
	 * @param url
	 *  图片的网络路径
	 * @return 本地路径
	 * */
	public static String GetNetFile(String url, boolean bIsWlan) {

		Util.Trace("GetNetFile entry");
		
		String filePath = GetCacheFile(url);
		
		String bakurl =  url ;
		// openFileOutput takes a bare name, so only the hash-based file name is kept here, while
		// the existence check uses the full GetCacheFile path.
		url = new File(filePath).getName();

		// A cached file is returned without any request; a URL without "http" gives null.
		if (new File(filePath).exists()) {

			return filePath;

		} else if( bakurl.indexOf("http") == -1) {

			return null;
		}
		
		HttpResponse httpResponse = null; 
        HttpPost request = new HttpPost(bakurl);

        HttpClient client = new DefaultHttpClient();
        
        // Image downloads always ask for the proxy, which only applies on the mobile path.
        SetHttpClientParam(client,request,bIsWlan,true); 

		try {
			
			// get single photo
			httpResponse = client.execute(request);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				InputStream istream = httpResponse.getEntity().getContent();

				OutputStream ostream = MyApplication.getInstance().openFileOutput(url, Context.MODE_PRIVATE);
				// Both streams are closed when the block ends, even if the copy throws.
				try (istream; ostream) {
					byte b[] = new byte[4096];
					int count;
					while ((count = istream.read(b, 0, 4096)) != -1) {

						ostream.write(b, 0, count);
					}

					ostream.flush();
				}
				Util.Trace("GetNetFile remote file is:" + bakurl);

				return filePath;
			
			} else {
				Util.Trace("GetNetFile error:" + httpResponse.getStatusLine().getStatusCode()); 
				
			}
			
		} catch (IOException e) {

			// Removes a partly written file so that a later call does not treat it as cached.
			new File(filePath).delete();

			e.printStackTrace();
		}

		return null;
	}
	
	public boolean notificationPush(String jsonString)
	{
		boolean result = true;
		String title = null;
		String content = null;
		JSONObject jsonObject;
		
		try 
		{ 
			// Unlike setContentId, getString throws when pushTitle or pushContent is missing, and
			// the method then returns false without showing anything.
			jsonObject = new JSONObject(jsonString).getJSONArray("contents").getJSONObject(0);
		    title = jsonObject.getString("pushTitle");
			content = jsonObject.getString("pushContent");
			
			CNotificationCustom.getInstance().ShowNotificationStandardText(
					7850,
					title, content, "", "", 1, 1,  0, content, "com.calnolor.mobilevideo3.pullnews");
			
		} catch (JSONException e) { 
			Util.Trace("notification json exception: " + e.getMessage());
			
			result = false; 
		}
		return result;
	}

	
	public boolean AnalyNotificationJson(String strJsonContent)
	{
		 JSONObject jsonObjectTmp;
	     boolean success = false;

	     Util.Trace("AnalyNotificationJson entry");
	     
		 try 
		 {
				    String sJson = "{\"Results\":"+strJsonContent+"}" +"\n"; 
					// The payload is read back as text and parsed again, so a payload that is not
					// an object fails here. The titles come from setContentId's fields; only param
					// and img come from this response.
					String tempContents = new JSONObject(sJson).optString("Results"); 
                    jsonObjectTmp = new JSONObject(tempContents);

						itemInfo.name =notifiTitle;
						itemInfo.subname = notifiDesc;
						itemInfo.pushtitle = PushTitle;
						itemInfo.param = jsonObjectTmp.optString("param");
						itemInfo.img = jsonObjectTmp.optString("img");
						
						success = true;
				
			}
			 catch (JSONException e) 
			{
				Util.Trace("notification json exception: " + e.getMessage());

				success = false;
		    }

		return success;
	 
	}
	
	void showNotication(NotificationInfo itemInfo)
	{
		Util.Trace("showNotication");
		
		Util.Trace("the push notificationInfo : name = " + itemInfo.name+", subname = " + itemInfo.subname + ", PushTitle = " + itemInfo.pushtitle+", itemInfo.param = "+itemInfo.param + ", itemInfo.img = "+itemInfo.img);

		CNotificationCustom.getInstance().ShowXMPPNotificationStandardText(
				7850,
				itemInfo.name, itemInfo.subname, itemInfo.param, itemInfo.img, 1, 1,  0, itemInfo.pushtitle, "com.calnolor.mobilevideo3.pullnews");
	}

	
	
	/**
	 * Reads item elements, taking attribute 0 as the name and attribute 1 as the value. A phoneNum
	 * item only stores the number; the first other item decides the result, "true" only for the
	 * value "1". Example: phoneNum, then an item with value "0", returns "false". With no such
	 * item, or on any error, the result is "true".
	 */
	public String getButtonState(String pathName)
	{
		String state = "true";
		
		try (FileInputStream is = new FileInputStream(pathName))
		{
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();  
			
			String name = null,value = null;
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType) 
				{
					case XmlPullParser.START_DOCUMENT:
					    break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("item"))
						{	
							 name = parser.getAttributeValue(0);
							 value = parser.getAttributeValue(1);
							 
							 Util.Trace("getButtonState state=" + value);
							 
							 if(name.equals("phoneNum"))
							 {
								 phoneNumber = value;
							 }
							 else
							 {
								 if(value.equals("1"))
								 {
									 return "true";
								 }
								 else
								 {
									 return "false";
								 }
							 }
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				
				eventType = parser.next();
			}
		} 
		catch (Exception e) 
		{
			Util.Trace("getButtonState exception: " + e.getMessage());
			
			e.printStackTrace();
		}	
		
		Util.Trace("getButtonState result = " + state);
	
		return state;
	}
	
	
	/**
	 * True as soon as any item's first attribute equals Id; a missing or unreadable file gives
	 * false.
	 */
	public boolean isSubscribe(String Id,String pathName)
	{
		boolean Result = false;
		String name = null;
		String value = null;

		try (FileInputStream is = new FileInputStream(pathName)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("item")) {
						name = parser.getAttributeValue(0);
						value = parser.getAttributeValue(1);

						Util.Trace("isSubscribe name=" + name + ", value = "
								+ value);

						if (name.equals(Id)) {
							Result = true;
							return Result;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			Util.Trace("isSubscribe exception: " + e.getMessage());

			e.printStackTrace();
		}

		return Result;
	}
	
		// 功能描述：从config.xml获得服务器地址
		public String getServiceName(String pathName) {
			// The string "null" is returned when the file is missing, the path is null, or no item
			// matches. The loop does not stop at a match, so the last wlan_serverandportal item
			// wins.
			String result ="null";
			String name = null;
			String value = null;
			
			try 
			{
				File file = new File(pathName);
				
				if(!file.exists())
				{
					Util.Trace("getServiceName the file is null");
			
					return result;
				}
				
				FileInputStream is = new FileInputStream(pathName);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int eventType = parser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("item")) {
							name = parser.getAttributeValue(0);
							value = parser.getAttributeValue(1);

							if (name.equals("wlan_serverandportal")) {
								result = value;
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}

					eventType = parser.next();
				}
				// Reached only when parsing succeeds; an exception skips the close.
				is.close();
			} catch (Exception e) {
				Util.Trace("getServiceName exception: " + e.getMessage());

				e.printStackTrace();
			}
			Util.Trace("getServiceName result = " + result);
			return result;
		}



	private void sendToAkazam() {
		String deviceId = getDeviceId();

		// 将当前时间以“yyyy-MM-dd HH:mm:ss”格式转化为字符串，
		// 作为Akazam统计的消息时间戳，即推送消息的时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Uses the device's default time zone.
		String strTime = formatter.format(new Date());

		// 手机号码
		String account = phoneNumber;

		// 消息类型
		String messageType = "xmpp message push";
		// 消息内容
		String messageContent = notifiTitle;

		// 组装Akazam消息数据字符串
		String json = "{\"timestamp\":\"" + strTime
				+ "\",\"account\":" + JSONObject.quote(account) + ",\"messageType\":\""
				+ messageType + "\",\"messageContent\":" + JSONObject.quote(messageContent)
				+ "}";

		Util.Trace("StartNotificationNetRequestThread sendToAkazam json =" + json);

		// 通过AkazamObserver发送至后台
		if (account != null && messageContent != null)
			AkazamObserver.getInstance().sendData(1, deviceId, 15, json);
	}

	private String getDeviceId(){
		TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);  
		String imei = telephonyManager.getDeviceId();
		Util.Trace("StartNotificationNetRequestThread getDeviceId imei="+imei);

		return imei;
	}

}
