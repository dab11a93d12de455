/*
 * Parses a pushed stanza as XML with a pull parser and hands the text of its first body element to
 * DataProcess as the content id; later body elements are ignored.
 */
package com.calnolor.video.msgpush.packet;

import android.util.Xml;

import com.calnolor.video.msgpush.utils.DataProcess;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import xs.push.sms.tools.Log;

/** A pushed message stanza: its body is the push, which DataProcess turns into a notification. */
public class PushSMSPacketHandler {

	public void processPacket(String packetString) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(packetString));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "body".equals(parser.getName())) {
					DataProcess.getInstance().setContentId(parser.nextText());
					return;
				}
			}
		} catch (Exception e) {
			// Any parse failure is logged with the raw packet and dropped.
			Log.e("unreadable packet: " + packetString, e);
		}
	}
}
