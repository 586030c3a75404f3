/*
 * Holds a key, label and detail parsed from a ';' record in that order. The no-argument form sets
 * only the key, to an empty string.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class RowData {
	  
	private String key;
	private String label;
	private String detail;	

	public RowData() {
		key = "";
	}

	public RowData(String response) {
		CountableCursor cursor = CursorFactory.create(response, ";");
		key = cursor.next();
		label = cursor.next();
		detail = cursor.next();
	}

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String s) {
		label = s;
	}
	
	public String getDetail() {
		return detail;
	}

	public void setDetail(String s) {
		detail = s;
	}

}
