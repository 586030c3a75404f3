/*
 * Holds one search suggestion parsed from a semicolon-separated record of code, display name,
 * short name and remark, plus a rank that is set afterwards. The text fields other than code are
 * kept non-null, because both the parsing constructor and the setters replace null with an empty
 * string.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.Serializable;

public class Suggestion implements Serializable
{
	private String code;
	private int rank;
	private String displayName;
	private String shortName;
	private String remark;
	
	public Suggestion()
	{
		
	}

	public Suggestion(String input)
	{

		CountableCursor cc = CursorFactory.create(input, ";");

		code = cc.next();
		displayName = cc.next();
		shortName = cc.next();
		remark = cc.next();
		
		// Any of the last three fields that comes back null is replaced with an empty string,
		// while a null code is kept as it is.
		if(displayName == null)
		{
			displayName = "";
		}
		
		if(shortName == null)
		{
			shortName = "";
		}
		
		if(remark == null)
		{
			remark = "";
		}
	}

	public String getCode()
	{
		return code;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
		
		if(remark == null)
		{
			this.remark = "";
		}
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
		
		if(displayName == null)
		{
			this.displayName = "";
		}
	}

	public String getShortName()
	{
		return shortName;
	}

	public void setShortName(String shortName)
	{
		this.shortName = shortName;
		
		if(shortName == null)
		{
			this.shortName = "";
		}
	}

	public int getRank()
	{
		return rank;
	}
	
	/**
	 * Returns displayName, so wherever a suggestion is turned into text its display name appears.
	 */
	@Override
	public String toString()
	{
		return displayName;
	}
}
