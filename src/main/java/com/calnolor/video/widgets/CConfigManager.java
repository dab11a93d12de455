package com.calnolor.video.widgets;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The widget settings, from the attributes of the root element of module/widgetcfg.xml:
 * wlanurl and wapurl (the data URLs), requesttime (the request interval in milliseconds),
 * starttime and endtime (the hours of the day in which requests run). Absent ones keep their
 * defaults.
 */
public class CConfigManager {

	private String wlanURL = "";
	private String wapURL = "";
	private long requestTime = 60 * 60 * 1000;
	private int startTime = 7;
	private int endTime = 23;

	public CConfigManager() {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(MyApplication.appAbsPath + "module/widgetcfg.xml")).getDocumentElement();
			wlanURL = root.getAttribute("wlanurl");
			wapURL = root.getAttribute("wapurl");
			if (root.hasAttribute("requesttime")) {
				requestTime = Long.parseLong(root.getAttribute("requesttime"));
			}
			if (root.hasAttribute("starttime")) {
				startTime = Integer.parseInt(root.getAttribute("starttime"));
			}
			if (root.hasAttribute("endtime")) {
				endTime = Integer.parseInt(root.getAttribute("endtime"));
			}
		} catch (Exception e) {
			Util.Trace("CConfigManager widgetcfg.xml: " + e);
		}
	}

	/** The data URL on the app's portal host, for WLAN or for WAP. */
	public static String getDefaultWidgetsURL(String netType, boolean isWlan) {
		return "http://video-portal.example/publish/resource/isj2/widget/widgetData.jsp?netType=" + netType
				+ "&bearer=" + (isWlan ? "wlan" : "wap");
	}

	public String getWidgetsWlanURL() {
		return wlanURL;
	}

	public String getWidgetCmwapURL() {
		return wapURL;
	}

	public long getWidgetRequestTime() {
		return requestTime;
	}

	public int getWidgetStartTime() {
		return startTime;
	}

	public int getWidgetEndTime() {
		return endTime;
	}
}
