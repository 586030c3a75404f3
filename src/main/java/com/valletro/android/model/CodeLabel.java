/*
 * Holds a code and label pair, either split from a semicolon-separated line or passed in directly.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class CodeLabel
{
	private String code;
	private String label;

	public CodeLabel(String line)
	{
		// A line that trims to "1" or "2" gives an empty code and label without being split; a
		// null line throws NullPointerException here.
		if (line.trim().equals("1") || line.trim().equals("2"))
		{
			code = "";
			label = "";
		}
		else
		{
			CountableCursor cursor = CursorFactory.create(line, ";");
			if (cursor.hasMore())
			{
				code = cursor.next();
			}
			// With only one token the label stays null, and toString then returns null.
			if (cursor.hasMore())
			{
				label = cursor.next();
			}
		}
	}

	public CodeLabel(String code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public String getCode()
	{
		return code;
	}

	public String getLabel()
	{
		return label;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
}
