/*
 * Parses one ';' separated group record into a code, a title, a count and that many suggestions,
 * each read as a code and then a display name. For example, "G1;Tech;2;0700 ;Name A;0005;Name B"
 * yields suggestions with codes 0700 and 0005; codes are trimmed, names are not.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

public class ItemGroup {

	private String code;
	private String title;
	private int itemCount;
	private List< Suggestion > items;
	
  public ItemGroup(String response) {  	
    items = new Vector< Suggestion >();
    
    CountableCursor cursor = CursorFactory.create(response, ";");    
  	code = cursor.next();
  	title = cursor.next();
  	itemCount = 0;
  	try {
  		// A missing or non-numeric count becomes 0, which leaves the group empty, and Portfolio
  		// drops such groups.
  		itemCount = Integer.parseInt(cursor.next());
  	} catch (Exception e) {
  		itemCount = 0;
  	}
  	
  	for (int i = 0; i < itemCount; ++i) {
  		Suggestion item = new Suggestion();
  		item.setCode(cursor.next().trim());
  		item.setDisplayName(cursor.next());
  		items.add(item);
  	}  	
   	
  }

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}
	
	public List< Suggestion > getItems() {
		return items;
	}

	public int getItemCount() {
		return itemCount;
	}
	
}
