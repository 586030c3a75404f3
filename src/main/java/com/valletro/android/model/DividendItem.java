/*
 * Parses one record in the constructor through a CountableCursor, reading ten fields with
 * successive next() calls, so the assignment order must match the field order of the record. The
 * no-argument constructor leaves every text field null for items built without a record. totalPage
 * and placeholder never come from the record; they are set afterwards through their setters.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.Serializable;

/**
 * One dividend announcement of the dividend history list, parsed from "symbol;name;announcedDate;
 * yearEnd;particular;exDate;bookCloseDate;payableDate;event;type". The placeholder item is the
 * "more" row that loads the next page.
 */
public class DividendItem implements Serializable
{
	private String symbol;
	private String name;
	private String announcedDate;
	private String yearEnd;
	private String particular;
	private String exDate;
	private String bookCloseDate;
	private String payableDate;
	private String event;
	private String type;
	/**
	 * 0 until setTotalPage is called, on either constructor.
	 */
	private int totalPage;
	/**
	 * false unless setPlaceholder(true) is called, also for items built from a record.
	 */
	private boolean placeholder;

	public DividendItem()
	{
	}

	public DividendItem(String line)
	{
		CountableCursor cursor = CursorFactory.create(line, ";");
		symbol = cursor.next();
		name = cursor.next();
		announcedDate = cursor.next();
		yearEnd = cursor.next();
		particular = cursor.next();
		exDate = cursor.next();
		bookCloseDate = cursor.next();
		payableDate = cursor.next();
		event = cursor.next();
		type = cursor.next();
	}

	public String getSymbol()
	{
		return symbol;
	}

	public String getName()
	{
		return name;
	}

	public String getAnnouncedDate()
	{
		return announcedDate;
	}

	public String getYearEnd()
	{
		return yearEnd;
	}

	public String getParticular()
	{
		return particular;
	}

	public String getExDate()
	{
		return exDate;
	}

	public String getBookCloseDate()
	{
		return bookCloseDate;
	}

	public String getPayableDate()
	{
		return payableDate;
	}

	public String getEvent()
	{
		return event;
	}

	public String getType()
	{
		return type;
	}

	public int getTotalPage()
	{
		return totalPage;
	}

	public void setTotalPage(int totalPage)
	{
		this.totalPage = totalPage;
	}

	public boolean isPlaceholder()
	{
		return placeholder;
	}

	public void setPlaceholder(boolean placeholder)
	{
		this.placeholder = placeholder;
	}
}
