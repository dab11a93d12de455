/*
 * Parses widget JSON into a list of items. The stored list is replaced only when the whole text
 * parses, so a failed parse keeps the last good list.
 */
package com.calnolor.video.widgets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the widget data: {"contents":[{"name":..,"content":..,"image":..}, ...]}. */
public class CJsonAnalysis {

	private List<CMsgElement> msgList = new ArrayList<CMsgElement>();

	/** False for empty or unreadable text. */
	public boolean AnalyWidgetsJson(String text) {
		// Empty input returns false before any parsing and leaves the list unchanged.
		if (text == null || text.length() == 0) {
			return false;
		}
		try {
			JSONArray contents = new JSONObject(text).getJSONArray("contents");
			List<CMsgElement> list = new ArrayList<CMsgElement>();
			for (int i = 0; i < contents.length(); i++) {
				JSONObject item = contents.getJSONObject(i);
				CMsgElement element = new CMsgElement();
				// A null fallback makes absent fields null rather than "".
				element.SetElement(item.optString("name", null), item.optString("content", null), item.optString("image", null));
				list.add(element);
			}
			msgList = list;
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public List<CMsgElement> getMsgList() {
		return msgList;
	}
}
