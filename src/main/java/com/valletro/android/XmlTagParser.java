package com.valletro.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Maps each text event inside a tag to that tag's name; text after an end tag is skipped.
 * Repeats are stored as "tag1", "tag2", and so on.
 */
public class XmlTagParser {

	/**
	 * This static field is shared by all calls, so concurrent calls to parseTags can mix up tags.
	 */
	private static String currentTag;

	public static Hashtable<String, String> parseTags(String xml) {
		ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
		try {
			InputStreamReader in = new InputStreamReader(stream);
			XmlPullParser parser = Xml.newPullParser();
			Hashtable<String, String> store = new Hashtable<String, String>();
			Hashtable<String, String> tails = new Hashtable<String, String>();
			int type;
			parser.setInput(in);
			boolean stop = false;
			while (!stop) {
				type = parser.next();
				switch (type) {
				// Event numbers follow the XmlPull constants.
				case 2: // start tag
					setCurrentTag(parser);
					break;
				case 3: // end tag
					skipTag(parser);
					currentTag = null;
					break;
				case 4: // text
					if (currentTag == null) {
						break;
					}
					// The first occurrence keeps the bare tag name; later occurrences get counters
					// starting at 1.
					if (store.containsKey(currentTag)) {
						String count = tails.get(currentTag);
						if (count == null) {
							tails.put(currentTag, "1");
						} else {
							tails.put(currentTag, (Integer.parseInt(count) + 1) + "");
						}
						String key = currentTag + tails.get(currentTag);
						store.put(key, parser.getText());
					} else {
						store.put(currentTag, parser.getText());
					}
					break;
				case 1: // end of input
					stop = true;
					break;
				}
			}
			return store;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null, not an empty table, on any failure.
			return null;
		}
	}

	private static void setCurrentTag(XmlPullParser parser) {
		currentTag = parser.getName();
	}

	private static void skipTag(XmlPullParser parser) {
		String tagName = parser.getName();
	}

}
