/*
 * Parses a ';' separated depth record into a title and ten broker slots, read as alternating name
 * and value tokens. Missing tokens become empty strings, so every slot holds a non-null string
 * after parsing.
 */
package com.valletro.android.model;

import com.valletro.android.CommonUtils;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class MarketDepth {

	private String title;
	private String[] brokerNames;
	private String[] brokerValues;
	private boolean loaded;

	public MarketDepth(String response) {
		brokerNames = new String[10];
		brokerValues = new String[10];
		loaded = false;
		
		parse(response);
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Reparsing writes into the same arrays the getters hand out, so arrays returned earlier show
	 * the new data. loaded is set to true before any token is read.
	 */
	public void parse(String response) {	
		loaded = true;
				
    CountableCursor depthCur = CursorFactory.create(response, ";");

    title = depthCur.hasMore() ? depthCur.next() : "";
    // Values pass through CommonUtils.abbreviateVolume, while names are stored as received.
    for (int i = 0; i < 10; i++) {
      brokerNames[i] = depthCur.hasMore() ? depthCur.next() : "";
      brokerValues[i] = depthCur.hasMore() ? CommonUtils.abbreviateVolume(depthCur.next()) : "";      
    }
	}

	public void setLoaded(boolean b) {
		loaded = b;
	}

	public String[] getBrokerNames() {
		return brokerNames;
	}

	public String[] getBrokerValues() {
		return brokerValues;
	}	
	
	public boolean isLoaded() {
		return loaded;
	}
		
}
