/*
 * Walks the whole XML document with a pull parser and turns each line element into an FmsConfig
 * holding its name and server attributes. The result keeps document order, and an input without
 * line elements gives an empty list. Malformed XML throws XmlPullParserException.
 */
package com.obdera.webcast.ui.parser;

import android.util.Xml;

import com.obdera.webcast.ui.vo.FmsConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the FMS config list: {@code <fms><line name=".." server="rtmp://.."/>...</fms>}.
 */
public class FmsConfigParser {

	public static List<FmsConfig> parse(InputStream in) throws XmlPullParserException, IOException {
		List<FmsConfig> list = new ArrayList<FmsConfig>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Any element named line counts at any depth, and all other tags are ignored.
			if (event == XmlPullParser.START_TAG && "line".equals(parser.getName())) {
				FmsConfig config = new FmsConfig();
				// XmlPullParser returns null for a missing attribute, so a config can have a null
				// name or server.
				config.name = parser.getAttributeValue(null, "name");
				config.server = parser.getAttributeValue(null, "server");
				list.add(config);
			}
		}
		return list;
	}
}
