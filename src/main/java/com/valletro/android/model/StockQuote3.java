/*
 * Parses a semicolon-separated quote line of ten fields into strings in the constructor. It then
 * derives a float and a sign from the fourth, eighth and tenth fields. Later getters only return
 * stored values. tag, label, note and extra are never read from the line and are set afterwards
 * through setters.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class StockQuote3
{
	private String code;
	private String name;
	private String price;
	private String change;
	private String high;
	private String note;
	private String volume;
	private String turnover;
	private String changePercent;
	private String previousClose;
	private String extra;
	private String volumeRatio;

	private String changeSign;
	private float changeValue;
	private String percentSign;
	private float percentValue;
	private String ratioSign;
	private float ratioValue;

	private String tag;
	private String label;

	public StockQuote3(String line)
	{
		CountableCursor cursor = CursorFactory.create(line, ";");

		code = cursor.next();
		name = cursor.next();
		price = cursor.next();
		change = cursor.next();
		high = cursor.next();
		volume = cursor.next();
		turnover = cursor.next();
		changePercent = cursor.next();
		previousClose = cursor.next();
		volumeRatio = cursor.next();
		
		try
		{
			// Any exception is caught, so a value that does not parse, or a null string, leaves
			// 0f; for example, "abc" gives 0f and "-0.35" gives -0.35f.
			changeValue = Float.parseFloat(change);
		}
		catch (Exception e)
		{
			changeValue = 0f;
		}
		
		// Positive gives "+", while negative and zero both give an empty sign, since negative text
		// already carries its minus; for example, 1.2 gives "+" and -1.2 gives "".
		changeSign = (changeValue < 0) ? "" : (changeValue > 0 ? "+" : "");
		
		try
		{
			percentValue = Float.parseFloat(changePercent);
		}
		catch (Exception e)
		{
			
			percentValue = 0f;
		}
		
		// The same rule applies to changePercent: "2.5" gives "+", while "0" and "-2.5" give "".
		percentSign = (percentValue < 0) ? "" : (percentValue > 0 ? "+" : "");
		
		try
		{
			ratioValue = Float.parseFloat(volumeRatio);
		}
		catch (Exception e)
		{
			
			ratioValue = 0f;
		}
		
		// The same rule applies to volumeRatio, the tenth field.
		ratioSign = ratioValue < 0 ? "" : (ratioValue > 0 ? "+" : "");
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Returns volumeRatio, the tenth field of the line.
	 */
	public String getPremium()
	{
		return volumeRatio;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	/**
	 * Returns code, the first field of the line.
	 */
	public String getDescription()
	{
		return code;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}

	/**
	 * Returns name, the second field; getHSharePrice and getHShareChange return the third and
	 * fourth.
	 */
	public String getHShareCode()
	{
		return name;
	}

	public String getHSharePrice()
	{
		return price;
	}

	public String getHShareChange()
	{
		return change;
	}

	/**
	 * Returns high, the fifth field as parsed; no percentage is computed here.
	 */
	public String getHSharePctChange()
	{
		return high;
	}

	public String getNote()
	{
		return note;
	}

	/**
	 * Returns volume, the sixth field; getASharePrice and getAShareChange return the seventh and
	 * eighth.
	 */
	public String getAShareCode()
	{
		return volume;
	}

	public String getASharePrice()
	{
		return turnover;
	}

	public String getAShareChange()
	{
		return changePercent;
	}

	/**
	 * Returns previousClose, the ninth field.
	 */
	public String getASharePctChange()
	{
		return previousClose;
	}

	public String getExtra()
	{
		return extra;
	}

	public String getHShareSign()
	{
		return changeSign;
	}

	public float getHShareChangeValue()
	{
		return changeValue;
	}

	public String getAShareSign()
	{
		return percentSign;
	}

	public float getAShareChangeValue()
	{
		return percentValue;
	}

	public String getPremiumSign()
	{
		return ratioSign;
	}

	public float getPremiumValue()
	{
		return ratioValue;
	}
	
	@Override
	public String toString()
	{
		// Joins the second, sixth and first fields with single spaces, in that order.
		return name + " " + volume + " " + code;
	}
	
}
