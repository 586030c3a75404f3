/*
 * Parses a semicolon-separated record into symbol, short name and market code; if reading any
 * field throws, all three become empty strings. label and comment start empty and are set later,
 * and index stays 0 until setIndex is called.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.Serializable;

public class SymbolEntry implements Serializable
{
	private String symbol;
	private String shortName;
	private String marketCode;
	
	private String label;
	private String comment;
	private int index;

	public SymbolEntry(String symbol)
	{
		CountableCursor cc = CursorFactory.create(symbol, ";");
		// On failure, a field that was read before the exception is also overwritten with an empty
		// string.
		try
		{
			this.symbol = cc.next();
			this.shortName = cc.next();
			this.marketCode = cc.next();
		}
		catch(Exception e)
		{
			this.symbol = "";
			this.shortName = "";
			this.marketCode = "";
		}

		label = "";
		comment = "";
	}

	public String getSymbol()
	{
		return symbol;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getShortName()
	{
		return shortName;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getMarketCode()
	{
		return marketCode;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}
}
