/*
 * Parses an update descriptor with a pull parser and returns a two-element array: the text of the
 * version element at index 0 and the text of the url element at index 1.
 */
package com.veldelin.ui.util;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {

	public static String[] updateXml(InputStream xml) throws Exception{
		XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		pullParser.setInput(xml, "UTF-8"); // 设置输入流 并指明编码方式
		String[] update=null;
		int eventType=pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				update = new String[2];
				break;
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("version")) {
					// next() moves to the element's text, so an empty element gives null; a
					// missing element leaves its slot null, and a repeated one overwrites it.
					pullParser.next();
					update[0]= pullParser.getText();
				} else if (pullParser.getName().equals("url")) {
					pullParser.next();
					update[1] = pullParser.getText();
				}
				break;

			default:
				break;
			}
			eventType = pullParser.next();
		}
		return update;
	}

}
