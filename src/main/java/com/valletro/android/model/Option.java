/*
 * Holds an option parsed from a ';' record ordered name, code, note. The no-argument form uses
 * empty strings.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class Option {

	private String code;
	private String name;
	private String note;

	public Option() {
		code = "";
		name = "";
		note = "";
	}
	
	public Option(String response) {		
		CountableCursor cursor = CursorFactory.create(response, ";");
		name = cursor.next();
		code = cursor.next();
		note = cursor.next();
	}

	/**
	 * getProductCode returns code, while getProductId returns name.
	 */
	public String getProductCode() {
		return code;
	}

	public String getProductId() {
		return name;
	}

	public String getDescription() {
		return note;
	}

	/**
	 * The name becomes the object's text wherever it is converted to a string.
	 */
	@Override
	public String toString() {
		return name;
	}

}
