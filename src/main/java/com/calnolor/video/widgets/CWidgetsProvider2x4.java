/*
 * Drives a 2x4 home-screen widget that shows three messages at a time from a list parsed out of
 * widgetsData.txt, and pages forward and back through that list. A shared instance from
 * GetInstence holds the list, the paging index and a network-failure flag, so all callbacks work
 * on one state. Each rendered view binds its clickable parts to PendingIntents that start
 * CWidgetsService with an action string, and updata dispatches on those same strings. Item, search
 * and wait-text clicks pass a command to the app by writing widgetsnotify.txt and posting a
 * message to the application handler. The layout is chosen by user-agent prefix first, then by an
 * optional XML config, then a default.
 */
package com.calnolor.video.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.RemoteViews;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.msgpush.utils.DataProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Android creates a new instance of this class for each broadcast it delivers, so the callbacks
 * below reach the shared state through the one GetInstence returns.
 */
public class CWidgetsProvider2x4 extends AppWidgetProvider {

	
	/**
	 * Layout codes returned by readWidgetXML and checked in getDataView; 0 means no config entry
	 * matched.
	 */
	public static final int WIDGET_RIGHT = 1;
	public static final int WIDGET_DOWN = 2;
	
	private static CWidgetsProvider2x4 m_handle = null;
	/**
	 * Messages on display; freshWidgetData replaces this list only when a parse yields at least
	 * one message.
	 */
	private List<CMsgElement> m_msgList = new ArrayList<CMsgElement>();

	/**
	 * Last RemoteViews built by getWaitView or getDataView, stored on the shared instance.
	 */
	RemoteViews dataView = null;
	
	public static CWidgetsProvider2x4 GetInstence(){
		if(m_handle == null){
			m_handle = new CWidgetsProvider2x4();
		}
		return m_handle;
	}

	public boolean isDataEmpty() {
		return (m_msgList.size() == 0);
	}
	/**
	 * Position of the next message to show when the list holds more than three; getNextShowData
	 * advances it and ClickBeforeBtn moves it back.
	 */
	private  int nShowIndex = 0;
	/**
	 * Network-failure flag, set by IsWaitData and setWaitViewActionLink and cleared in onDisabled.
	 */
	boolean bNetfail = false;
	/**
	 * Time of the last retry allowed while bNetfail is set; ClickWaitViewText backdates it to
	 * force a retry.
	 */
	private Date netfailUpdata = null;
	/**
	 * Returns true only when the list is empty and the caller should wait for or fetch data. Under
	 * a network failure with no data it returns true at most once per five minutes: with the stamp
	 * set at 0, a call at 4 minutes gives false, a call at 6 minutes gives true and moves the
	 * stamp to 6. Without a failure it loads from file first, and if the file has text but yields
	 * no messages it sets bNetfail and returns false.
	 */
	public boolean IsWaitData(Context context) {
		boolean result = true;
		if(bNetfail){
			if(m_msgList.size() == 0){
				// The first check after a failure only starts the clock, so it always returns
				// false.
				if(netfailUpdata == null){
					netfailUpdata = new Date(System.currentTimeMillis());
				}
				Date curDateTime = new Date(System.currentTimeMillis());
				// 1000*60*5 is 300000 ms, five minutes; the test is strict, so exactly five
				// minutes still waits.
				if((curDateTime.getTime() - netfailUpdata.getTime())>(1000*60*5)){
					netfailUpdata = curDateTime;
				}else{
					result = false;
				}
			}else{
				result = false;
			}

		}else{
			if(!isWidgetsExist(context)) {
				result =  false;
			}else{		
				if(m_msgList.size() == 0){
					freshWidgetData();
				}
				if(m_msgList.size() == 0){
					// Content present but unparsable into messages is treated as a network failure
					// rather than as a reason to wait.
					String strFileContent = CIOCommon.getFileContent(CWidgetsManager.GetFilePath(), "widgetsData.txt");
					if(strFileContent != null && strFileContent.length() != 0){
						bNetfail = true;
						result = false;
					}
				}else{
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing without an intent or without any placed instance of this widget. A recognised
	 * click action is handled and returns without redrawing. Any other intent redraws, loading
	 * from file first when the list is empty and falling back to the wait view when that load
	 * fails.
	 */
	public void updata(Intent intent,Context context) {

		//is exist widgets
		if((intent == null) || !isWidgetsExist(context)){
			return;
		}
		if(intent.getAction() != null){
			if(intent.getAction().equals("com.calnolor.mobilevideo3.clickWaitViewText")){
				GetInstence().ClickWaitViewText(context);
				return;
			}else if(intent.getAction().equals("com.calnolor.mobilevideo3.clickSearchBtn")){
				GetInstence().ClickSearchBtn(context);
				return;
			}else if(intent.getAction().equals("com.calnolor.mobilevideo3.itemup24")){
				GetInstence().ClickBeforeBtn(context);
				return;
			}else if(intent.getAction().equals("com.calnolor.mobilevideo3.itemdown24")){
				GetInstence().ClickNextBtn(context);
				return;
			}else if(intent.getAction().equals("com.calnolor.mobilevideo3.imageItem1")){
				GetInstence().ClickDataViewItem1(context);
				return;
			}else if(intent.getAction().equals("com.calnolor.mobilevideo3.imageItem2")){
				GetInstence().ClickDataViewItem2(context);
				return;
			}else if(intent.getAction().equals("com.calnolor.mobilevideo3.imageItem3")){
				GetInstence().ClickDataViewItem3(context);
				return;
			}
		}
		
		boolean bShowDataView = true;
		if(m_msgList.size() == 0){
			if(false == freshWidgetData()){
				bShowDataView = false;
			}else{
				bShowDataView = true;
			}
		}

		//fresh layout
		updataDataView(intent,bShowDataView,context);
		
	}
	
	/**
	 * Returns true only when parsing succeeds with a non-empty list; it then also resets the
	 * paging index to 0. On failure the old list and index are kept.
	 */
	public boolean freshWidgetData(){
		boolean result = false;
		String strFileContent = CIOCommon.getFileContent(CWidgetsManager.GetFilePath(), "widgetsData.txt");
		CJsonAnalysis json = new CJsonAnalysis();
		if(true == json.AnalyWidgetsJson(strFileContent)){
			Util.Trace("VenusWidget ReadFile success");
			if(json.getMsgList().size() != 0){
				m_msgList = json.getMsgList();
				nShowIndex = 0;
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Pushes the view to every instance of this provider through its ComponentName, not to single
	 * widget ids. With bShowDataView true the list must be non-empty, which updata ensures.
	 */
	public void updataDataView(Intent intent,boolean bShowDataView,Context context) {
		RemoteViews dataView;
		if(true == bShowDataView){
			dataView = getDataView(context);
			CMsgElement firstContent = new CMsgElement();
			CMsgElement secondContent = new CMsgElement();
			CMsgElement thirdContent = new CMsgElement();
			
			// Must come before setActionLink, which reads the three elements this fills.
			getNextShowData(firstContent,secondContent,thirdContent);
			setActionLink(dataView, firstContent, secondContent, thirdContent, context);
		}else{
			dataView = getWaitView(context);
		}
		
		ComponentName thisWidget = new ComponentName(context,CWidgetsProvider2x4.class); 
		AppWidgetManager manager = AppWidgetManager.getInstance(context); 
		
		manager.updateAppWidget(thisWidget, dataView);

	}
	
	/**
	 * With one to three messages it fills slots from index 0 and leaves nShowIndex alone; slots
	 * beyond the list size keep their freshly built values. With more, it takes three in a row
	 * from nShowIndex, wrapping to 0: with 5 messages and index 0 it shows 0,1,2 and leaves 3, the
	 * next call shows 3,4,0 and leaves 1. An empty list throws on get(0).
	 */
	public void getNextShowData(CMsgElement firstContent,CMsgElement secondContent,CMsgElement thirdContent) {
		
		if(m_msgList.size() == 1){
			firstContent.SetElement(m_msgList.get(0).getMsgName(), m_msgList.get(0).getMsgContent(), m_msgList.get(0).getMsgImage());
		}else if(m_msgList.size() == 2){
			firstContent.SetElement(m_msgList.get(0).getMsgName(), m_msgList.get(0).getMsgContent(), m_msgList.get(0).getMsgImage());
			secondContent.SetElement(m_msgList.get(1).getMsgName(), m_msgList.get(1).getMsgContent(), m_msgList.get(1).getMsgImage());
		}else if(m_msgList.size() == 3){
			firstContent.SetElement(m_msgList.get(0).getMsgName(), m_msgList.get(0).getMsgContent(), m_msgList.get(0).getMsgImage());
			secondContent.SetElement(m_msgList.get(1).getMsgName(), m_msgList.get(1).getMsgContent(), m_msgList.get(1).getMsgImage());
			thirdContent.SetElement(m_msgList.get(2).getMsgName(), m_msgList.get(2).getMsgContent(), m_msgList.get(2).getMsgImage());
		}else{
			for(int i = 0;i < 3;i++){
				// Wraps before each read, so an index left past the end by a shrunken list also
				// restarts at 0.
				if((nShowIndex+1) > m_msgList.size()){
					nShowIndex = 0;
				}
				if(i == 0){
					firstContent.SetElement(m_msgList.get(nShowIndex).getMsgName(), m_msgList.get(nShowIndex).getMsgContent(), m_msgList.get(nShowIndex).getMsgImage());
					nShowIndex++;
				}else if(1 == i){
					secondContent.SetElement(m_msgList.get(nShowIndex).getMsgName(), m_msgList.get(nShowIndex).getMsgContent(), m_msgList.get(nShowIndex).getMsgImage());
					nShowIndex++;
				}else if(2 == i){
					thirdContent.SetElement(m_msgList.get(nShowIndex).getMsgName(), m_msgList.get(nShowIndex).getMsgContent(), m_msgList.get(nShowIndex).getMsgImage());
					nShowIndex++;
				}
			}
		}
	}
	
	/**
	 * True when at least one instance of this widget is on a home screen.
	 */
	public boolean isWidgetsExist(Context context){
		ComponentName thisWidget = new ComponentName(context,CWidgetsProvider2x4.class); 
		AppWidgetManager manager = AppWidgetManager.getInstance(context); 
		
		int[] appWidgetIds = manager.getAppWidgetIds(thisWidget); 
		if(appWidgetIds.length > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the wait layout; once the widget manager's try count reaches 3 it shows the
	 * network-error text and sets bNetfail through setWaitViewActionLink.
	 */
	public RemoteViews getWaitView(Context context) {
		GetInstence().dataView = new RemoteViews(context.getPackageName(), //每个程序在系统中的惟一代号，是在AndroidManifest.xml中定义的,即程序的包名。
													 VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_wait", "layout", VenusActivity.appContext.getPackageName())); //引用的布局布件
		
		if(CWidgetsService.getInstence().widgetManager.getTryCount() >= 3){
			setWaitViewActionLink(GetInstence().dataView, context ,true);
		}else{
			setWaitViewActionLink(GetInstence().dataView, context ,false);
		}
		return GetInstence().dataView;
	}

	/**
	 * Known user-agent prefixes get fixed layouts; others use the readWidgetXML result, and 0
	 * gives the plain widgets_2x4 layout. readWidgetXML is read on every call, even when a prefix
	 * match makes its result unused.
	 */
	public RemoteViews getDataView(Context context) {
		
		String ua = Util.getUserAgent();
		int sdk = Util.GetSDK();
		
		int result = readWidgetXML();
		
		if (ua.startsWith("best_sonny_t982_android")) {
			GetInstence().dataView = new RemoteViews(
					context.getPackageName(), //每个程序在系统中的惟一代号，是在AndroidManifest.xml中定义的,即程序的包名。
                                             VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_best_sonny", "layout", VenusActivity.appContext.getPackageName()));
		}else if (ua.startsWith("epade_a45_android")) {
			GetInstence().dataView = new RemoteViews(
					context.getPackageName(), //每个程序在系统中的惟一代号，是在AndroidManifest.xml中定义的,即程序的包名。
                                             VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_epade", "layout", VenusActivity.appContext.getPackageName()));
		}else if (ua.startsWith("iusai_us6_android")) {
			GetInstence().dataView = new RemoteViews(
					context.getPackageName(), //每个程序在系统中的惟一代号，是在AndroidManifest.xml中定义的,即程序的包名。
                                             VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_iusai", "layout", VenusActivity.appContext.getPackageName()));
		}else if (ua.startsWith("htc_8088_android") || (sdk == 16 && ua.startsWith("unknown_android"))) {
			GetInstence().dataView = new RemoteViews(
					context.getPackageName(), //每个程序在系统中的惟一代号，是在AndroidManifest.xml中定义的,即程序的包名。
					                         VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_htc8088", "layout", VenusActivity.appContext.getPackageName()));
		}else if (ua.startsWith("samsung_gt-i9158p_android")) {
			GetInstence().dataView = new RemoteViews(
					context.getPackageName(),
					VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_samsung", "layout", VenusActivity.appContext.getPackageName()));
		}else{
			if (result == WIDGET_RIGHT) {
				GetInstence().dataView = new RemoteViews(
						context.getPackageName(), //每个程序在系统中的惟一代号，是在AndroidManifest.xml中定义的,即程序的包名。
						VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_right", "layout", VenusActivity.appContext.getPackageName()));
			}else if (result == WIDGET_DOWN) {
				GetInstence().dataView = new RemoteViews(
						context.getPackageName(), //每个程序在系统中的惟一代号，是在AndroidManifest.xml中定义的,即程序的包名。
						VenusActivity.appContext.getResources().getIdentifier("widgets_2x4_down", "layout", VenusActivity.appContext.getPackageName()));
			}else {
				GetInstence().dataView = new RemoteViews(
						context.getPackageName(), //每个程序在系统中的惟一代号，是在AndroidManifest.xml中定义的,即程序的包名。
						VenusActivity.appContext.getResources().getIdentifier("widgets_2x4", "layout", VenusActivity.appContext.getPackageName())); //引用的布局布件
			}
		}
		return GetInstence().dataView;
	}
	
	/**
	 * Returns the code of the first child element whose name attribute is a prefix of the user
	 * agent and whose type is right or down, ignoring case. A matching entry with another type
	 * does not stop the search. A missing file, a parse failure or no match gives 0.
	 */
	private int readWidgetXML() {
		String ua = Util.getUserAgent();
		String filename = MyApplication.appAbsPath + "module/widgetcfg.xml";
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try{
			// Parsers that support this feature reject any document with a DOCTYPE; others throw
			// here and parse with their default settings.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}catch(Exception e){
			// the parser does not support this feature
		}
		Document doc = null;
		try{
		    DocumentBuilder builder = factory.newDocumentBuilder();
		    
		    File f = new File(filename);
		    // Returns before parsing, so a missing config is not logged as an error.
		    if(!f.exists()){
		    	return 0;
		    }

			doc = builder.parse(f);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(doc == null){
	        return 0;
	    }  
	     
		Element root = doc.getDocumentElement();  
	    NodeList nodeList = root.getChildNodes();
	    
	    for(int i=0;i<nodeList.getLength();i++){
	        Node child = nodeList.item(i);
	        if(child instanceof Element){
	            Element childElement = (Element)child;
	            String name = childElement.getAttribute("name");
		        String type = childElement.getAttribute("type");
		        
		        if (ua.startsWith(name)) {
					if (type.equalsIgnoreCase("right")) {
						return WIDGET_RIGHT;
					}else if (type.equalsIgnoreCase("down")) {
						return WIDGET_DOWN;
					}
				}
	        }
	    }
	    
	    return 0;
	}
	
	/**
	 * Stores bNetFaile in bNetfail of the instance it runs on, binds the title and content text to
	 * the wait action and the search logo to the search action. With the flag set it replaces the
	 * content text with the network-error string.
	 */
	public void setWaitViewActionLink(RemoteViews showView,Context context ,boolean bNetFaile){
		bNetfail = bNetFaile;

		//bind wait text to the wait action
		ComponentName serviceName = new ComponentName(context,CWidgetsService.class);
		Intent firstClick = new Intent("com.calnolor.mobilevideo3.clickWaitViewText");
		firstClick.setComponent(serviceName);
		// Every PendingIntent here uses request code 0 and flags 0; they stay distinct only
		// because their actions differ, so a new button needs its own action string.
		PendingIntent pendingfirstIntent = PendingIntent.getService(context, 0, firstClick, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("waitwidgetstitle", "id", VenusActivity.appContext.getPackageName()), pendingfirstIntent);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("waitwidgetscontent", "id", VenusActivity.appContext.getPackageName()), pendingfirstIntent);
		
		//bind search logo to search
		Intent searchBtn = new Intent("com.calnolor.mobilevideo3.clickSearchBtn");
		searchBtn.setComponent(serviceName);
		PendingIntent pendingsearchIntent = PendingIntent.getService(context, 0, searchBtn, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("btn_search", "id", VenusActivity.appContext.getPackageName()), pendingsearchIntent);
		
		if(bNetFaile){
			String strNetError = MyApplication.getInstance().getResources().getString(VenusActivity.appContext.getResources().getIdentifier("widgets_neterror", "string", VenusActivity.appContext.getPackageName()));
			showView.setTextViewText(VenusActivity.appContext.getResources().getIdentifier("waitwidgetscontent", "id", VenusActivity.appContext.getPackageName()), strNetError);
		}
	}

	/**
	 * An empty cached file only logs. A null read triggers a network fetch. Any other text is sent
	 * to the app as the click command.
	 */
	public void ClickDataViewItem1(Context context) {	
		String strAction = CIOCommon.getFileContent(MyApplication.appAbsPath, "widgetsPreCacheContent2x4_1.txt");
		
		if("".equals(strAction)){
			Util.Trace("error: firstline content is empty");
		}else if(strAction == null){
			Util.Trace("widget trigger by click item 1");
			CWidgetsService.getInstence().widgetManager.getNetData();
		}else{
			Util.Trace(" content:"+strAction);
			NotifyWidgetsClick(strAction);
		}
	}
	
	public void ClickDataViewItem2(Context context) {	
		String strAction = CIOCommon.getFileContent(MyApplication.appAbsPath, "widgetsPreCacheContent2x4_2.txt");
		
		if("".equals(strAction)){
			Util.Trace("error: firstline content is empty");
		}else if(strAction == null){
			Util.Trace("widget trigger by click item 2");
			CWidgetsService.getInstence().widgetManager.getNetData();
		}else{
			Util.Trace(" content:"+strAction);
			NotifyWidgetsClick(strAction);
		}
	}
	
	public void ClickDataViewItem3(Context context) {	
		String strAction = CIOCommon.getFileContent(MyApplication.appAbsPath, "widgetsPreCacheContent2x4_3.txt");
		
		if("".equals(strAction)){
			Util.Trace("error: firstline content is empty");
		}else if(strAction == null){
			Util.Trace("widget trigger by click item 3");
			CWidgetsService.getInstence().widgetManager.getNetData();
		}else{
			Util.Trace(" content:"+strAction);
			NotifyWidgetsClick(strAction);
		}
	}
	
	/**
	 * Leaves nShowIndex alone: getNextShowData already moved it past the shown page, so the next
	 * render shows the following three.
	 */
	public void ClickNextBtn(Context context) {
		Intent intent = new Intent(context,CWidgetsService.class);
		context.startService(intent);
	}
	
	/**
	 * For lists over three it moves back two pages of three from the position after the current
	 * page, as in size + index - 6 mod size. With 10 messages, index 6 after showing 3,4,5 becomes
	 * 0; index 3 after showing 0,1,2 becomes 7, showing 7,8,9; index 1 after showing 8,9,0 becomes
	 * 5.
	 */
	public void ClickBeforeBtn(Context context) {

		// step back to the previous page of three, wrapping to the end of the list
		if(m_msgList.size() <= 3){
			nShowIndex = 0;
		}else{
			if(nShowIndex >= 6){
				nShowIndex = nShowIndex -6;
			}else if(nShowIndex < 6){
				int nPos = 5 - nShowIndex;
				nShowIndex = m_msgList.size() - nPos - 1;
				// Brings a negative result, such as -1 for four messages at index 1, back into
				// range: (-1+4)%4 is 3.
				nShowIndex = (nShowIndex + m_msgList.size()) % m_msgList.size();
			}
		}
		Intent intent = new Intent(context,CWidgetsService.class);
		context.startService(intent);
	}
	
	public void ClickSearchBtn(Context context) {
		NotifyWidgetsClick("widgetSearch");
	}
	
	/**
	 * Backdating by five minutes makes the next IsWaitData check allow a retry once any time has
	 * passed.
	 */
	public void ClickWaitViewText(Context context) {
		if(bNetfail){
			netfailUpdata = new Date(System.currentTimeMillis()-(1000*60*5));
		}
		NotifyWidgetsClick("widgetWait");
	}
	
	/**
	 * Posts a message with what set to 2 to the application handler.
	 */
	public static void startAppbyWidgets(){

		Message msg = new Message();
		msg.what = 2;
		MyApplication.getInstance().applicationHandler.sendMessage(msg);

	}
	
	/**
	 * The handler is signalled only when the command file was written; the return value is true in
	 * every case.
	 */
	public static boolean NotifyWidgetsClick(String content){
		//write command to file
		if(CIOCommon.writeFile(MyApplication.getInstance().appAbsPath, "widgetsnotify.txt", content))
			startAppbyWidgets();
		return true;
	}
	
	/**
	 * Null when the message has no image, no cache path exists for it, or the cached file is
	 * missing; otherwise a file Uri for the cached image.
	 */
	public Uri getFileUri(CMsgElement content){
		Uri uri = null;
		if(content.getMsgImage() != null){
			String strPreCachePath = DataProcess.GetCacheFile(content.getMsgImage());
			if(strPreCachePath != null){
				File file = new File(strPreCachePath);
				if(file.exists()){
					uri = Uri.fromFile(file);
				}
			}	
		}
		return uri;
	}
	
	/**
	 * Writes each non-null message content to its per-slot file, then binds each slot's image and
	 * text to its own click action. Each image shows the cached picture or falls back to the app
	 * icon, and text is set only for a non-null name, otherwise the layout's own text remains. The
	 * search, before and next buttons get their actions as well.
	 */
	public void setActionLink(RemoteViews showView,CMsgElement firstContent,CMsgElement secondContent,CMsgElement thirdContent,Context context){

		if(firstContent.getMsgContent() != null){
			CIOCommon.writeFile(CWidgetsManager.GetFilePath(), "widgetsPreCacheContent2x4_1.txt", firstContent.getMsgContent());
		}
		if(secondContent.getMsgContent() != null){
			CIOCommon.writeFile(CWidgetsManager.GetFilePath(), "widgetsPreCacheContent2x4_2.txt", secondContent.getMsgContent());
		}
		
		if(thirdContent.getMsgContent() != null){
			CIOCommon.writeFile(CWidgetsManager.GetFilePath(), "widgetsPreCacheContent2x4_3.txt", thirdContent.getMsgContent());
		}
			
		//bind picture 1 to message 1
		ComponentName serviceName = new ComponentName(context,CWidgetsService.class);
		Intent firstClick = new Intent("com.calnolor.mobilevideo3.imageItem1");
		firstClick.setComponent(serviceName);
		PendingIntent pendingfirstIntent = PendingIntent.getService(context, 0, firstClick, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("imageitem1", "id", VenusActivity.appContext.getPackageName()), pendingfirstIntent);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("textitem1", "id", VenusActivity.appContext.getPackageName()), pendingfirstIntent);
		
	
		//bind image uri to imageitem 1
		Uri url = getFileUri(firstContent);
		if(url != null){
			// getFileUri runs a second time here, so the file is checked again just before use.
			showView.setImageViewUri(VenusActivity.appContext.getResources().getIdentifier("imageitem1", "id", VenusActivity.appContext.getPackageName()), getFileUri(firstContent));
		}
		else{
			showView.setImageViewResource(VenusActivity.appContext.getResources().getIdentifier("imageitem1", "id", VenusActivity.appContext.getPackageName()), 
										  VenusActivity.appContext.getResources().getIdentifier("icon", "drawable", VenusActivity.appContext.getPackageName()));
		}
		
		//bind string to text view item 1
		if(firstContent.getMsgName() != null){
			showView.setTextViewText(VenusActivity.appContext.getResources().getIdentifier("textitem1", "id", VenusActivity.appContext.getPackageName()), firstContent.getMsgName());
		}

		//bind picture2 to message 2
		Intent secondClick = new Intent("com.calnolor.mobilevideo3.imageItem2");
		secondClick.setComponent(serviceName);
		PendingIntent pendingsecondIntent = PendingIntent.getService(context, 0, secondClick, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("imageitem2", "id", VenusActivity.appContext.getPackageName()), pendingsecondIntent);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("textitem2", "id", VenusActivity.appContext.getPackageName()), pendingsecondIntent);
		
		//bind image uri to imageitem 2
		if(getFileUri(secondContent) != null){
			showView.setImageViewUri(VenusActivity.appContext.getResources().getIdentifier("imageitem2", "id", VenusActivity.appContext.getPackageName()), getFileUri(secondContent));
		}else{
			showView.setImageViewResource(VenusActivity.appContext.getResources().getIdentifier("imageitem2", "id", VenusActivity.appContext.getPackageName()), 
					  VenusActivity.appContext.getResources().getIdentifier("icon", "drawable", VenusActivity.appContext.getPackageName()));
		}
		
		//bind string to text view item 2
		if(secondContent.getMsgName() != null){
			showView.setTextViewText(VenusActivity.appContext.getResources().getIdentifier("textitem2", "id", VenusActivity.appContext.getPackageName()), secondContent.getMsgName());
		}
		
		//bind picture3 to message3
		Intent threeClick = new Intent("com.calnolor.mobilevideo3.imageItem3");
		threeClick.setComponent(serviceName);
		PendingIntent pendingthreeIntent = PendingIntent.getService(context, 0, threeClick, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("imageitem3", "id", VenusActivity.appContext.getPackageName()), pendingthreeIntent);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("textitem3", "id", VenusActivity.appContext.getPackageName()), pendingthreeIntent);
		
		//bind image uri to imageitem 3
		if(getFileUri(thirdContent) != null){
			showView.setImageViewUri(VenusActivity.appContext.getResources().getIdentifier("imageitem3", "id", VenusActivity.appContext.getPackageName()), getFileUri(thirdContent));
		}else{
			showView.setImageViewResource(VenusActivity.appContext.getResources().getIdentifier("imageitem3", "id", VenusActivity.appContext.getPackageName()), 
					  VenusActivity.appContext.getResources().getIdentifier("icon", "drawable", VenusActivity.appContext.getPackageName()));
		}
		
		//bind string to text view item 3
		if(thirdContent.getMsgName() != null){
			showView.setTextViewText(VenusActivity.appContext.getResources().getIdentifier("textitem3", "id", VenusActivity.appContext.getPackageName()), thirdContent.getMsgName());
		}
		
		//bind search logo to search
		Intent searchBtn = new Intent("com.calnolor.mobilevideo3.clickSearchBtn");
		searchBtn.setComponent(serviceName);
		PendingIntent pendingsearchIntent = PendingIntent.getService(context, 0, searchBtn, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("btn_search", "id", VenusActivity.appContext.getPackageName()), pendingsearchIntent);
		
		Intent upBtn = new Intent("com.calnolor.mobilevideo3.itemup24");
		upBtn.setComponent(serviceName);
		PendingIntent pendingupBtnIntent = PendingIntent.getService(context, 0, upBtn, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("btn_before", "id", VenusActivity.appContext.getPackageName()), pendingupBtnIntent);
		
		Intent downBtn = new Intent("com.calnolor.mobilevideo3.itemdown24");
		downBtn.setComponent(serviceName);
		PendingIntent pendingdownBtnIntent = PendingIntent.getService(context, 0, downBtn, 0);
		showView.setOnClickPendingIntent(VenusActivity.appContext.getResources().getIdentifier("btn_next", "id", VenusActivity.appContext.getPackageName()), pendingdownBtnIntent);
		
	}
	
	@Override 
    public void onDeleted(Context context, int[] appWidgetIds) { 
		Util.Trace("CWidgetsProvider2x4 onDeleted");
    	super.onDeleted(context, appWidgetIds); 
    }
    
	@Override 
    public void onDisabled(Context context) { 
		// Runs when the last instance is removed, so a later first placement starts without the
		// failure state.
		Util.Trace("CWidgetsProvider2x4 onDisabled");
		GetInstence().bNetfail = false;
    	super.onDisabled(context); 
    }
    
    @Override
    public void onEnabled(Context context) {
    	// The first placed instance starts CWidgetsService.
    	Util.Trace("CWidgetsProvider2x4 onEnabled");
		Intent intent = new Intent(context,CWidgetsService.class);
		context.startService(intent);
		super.onEnabled(context); 
    }
    
    @Override 
    public void onReceive(Context context, Intent intent) { 
    	// Intents that are null are skipped; the base class dispatches the rest to the callbacks
    	// such as onUpdate and onEnabled.
    	if(intent != null){
    		Util.Trace("CWidgetsProvider2x4 onReceive");
    		super.onReceive(context, intent); 
    	}
    }
    
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
    	// Only logs and delegates; views are pushed through updataDataView, not here.
    	Util.Trace("onUpdate");
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
