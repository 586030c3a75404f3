/*
 * Wraps the String-to-String table that XmlTagParser.parseTags builds from a response.
 */
package com.valletro.android.model;

import com.valletro.android.XmlTagParser;

import java.util.Hashtable;

public class PropertyStore {

	public Hashtable< String, String > properties;	

	public PropertyStore(String response) {
		properties = new Hashtable< String, String >();
		properties = XmlTagParser.parseTags(response);
	}
	
	public String getProperty(String key) {
		// Returns null for an absent key.
		return properties.get(key);
	}

}
