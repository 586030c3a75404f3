/*
 * Parses one semicolon-separated quote record into display strings plus the floats basePrice and
 * diff, choosing one of two field layouts by the legacy flag. If any step throws, the text fields
 * and diff fall back to the no-argument defaults, while basePrice and trend keep whatever was set
 * before the failure. computeDiffText can later overwrite diffText by comparing this quote with
 * another one.
 */
package com.valletro.android.model;

import com.valletro.android.CommonUtils;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class MarketQuote
{
	private String code;
	private String type;
	private String time;
	private String price;
	private String change;
	private String changePercent;
	private String diffText;
	private String volume;
	private String trend;
	
	private float basePrice;
	private float diff;
	
	private String bid;
	private String ask;
	
	private boolean legacy = false;
	private String prevClose;
	
	public MarketQuote()
	{
		code = "110000";
		type = "I";
		time = "";
		price = "0";
		change = "0";
		changePercent = "0";
		diffText = "0";
		volume = "0";
		basePrice = 0.f;
		diff = 0;
		legacy = false;
	}

	public MarketQuote(String input)
	{
		this(input, false, null);
	}

	/**
	 * In the legacy layout, a non-null legacyCode replaces the leading code, skipped and time
	 * fields, so the record then starts at the price.
	 */
	public MarketQuote(String input, boolean isLegacy, String legacyCode)
	{
		legacy = isLegacy;
		try
		{
			if(legacy)
			{
				CountableCursor cc = CursorFactory.create(input, ";");
				
				if(legacyCode == null)
				{
					code = cc.next();
					cc.next();
					time = cc.next();
				}
				else
				{
					code = legacyCode;
				}

				price = CommonUtils.formatStringNumber(cc.next(), "0.00");
				
				try
				{
					basePrice = Float.parseFloat(price);
				}
				catch(Exception e)
				{
					basePrice = 0.f;
				}

				// For this code the price is reformatted without decimals and the record continues
				// with bid, ask, a skipped field and prevClose; other codes read volume, prevClose
				// and a skipped field.
				if(code.equals("221000"))
				{
					try
					{
						price = CommonUtils.formatStringNumber(price, "0");
					}
					catch(Exception e)
					{
						
					}
					bid = cc.next();
					ask = cc.next();
					
					cc.next();
					
					prevClose = cc.next();
				}
				else
				{
					volume = cc.next();
					
					prevClose = cc.next();
					
					cc.next();
				}

				// diff is price minus prevClose, or zero when the price is zero or prevClose is
				// not numeric; e.g. 10.50 against 10.00 gives diff 0.5, change 0.50 and
				// changePercent 5.00%, and trend is "+" only for a positive diff.
				try
				{
					if(basePrice == 0)
					{
						diff = 0;
					}
					else
					{
						diff = basePrice - Float.parseFloat(prevClose);
					}
				}
				catch(Exception e)
				{
					diff = 0;
				}
				
				
				trend = diff < 0 ? "" : (diff > 0) ? "+" : "";
				
				if(code.equals("221000"))
				{
					change = CommonUtils.formatWithPattern(diff, "0");
				}
				else
				{
					change = CommonUtils.formatWithPattern(diff, "0.00");
				}

				changePercent = CommonUtils.formatWithPattern(diff / Float.parseFloat(prevClose) * 100, "0.00") + "%";
			}
			else
			{
				CountableCursor cc = CursorFactory.create(input, ";");
				
				code = cc.next();
				// Drops the text after the last dot, e.g. 0005.HK becomes 0005; a code with no dot
				// throws and falls through to the defaults.
				code = code.substring(0, code.lastIndexOf('.'));
				type = cc.next();
				time = cc.next();
				price = CommonUtils.formatStringNumber(cc.next().replace(",", ""), "0.00");
				
				try
				{
					basePrice = Float.parseFloat(price);
				}
				catch(Exception e)
				{
					basePrice = 0.f;
				}

				change = CommonUtils.formatStringNumber(cc.next().replace(",", ""), "0.00");
				if(type.endsWith("I"))
				{
					changePercent = CommonUtils.formatStringNumber(cc.next().replace("%", "").replace(",", ""), "0.00");
					changePercent += "%";
				}
				else
				{
					diffText = cc.next();
				}
				volume = cc.next().replace(",", "");

				try
				{
					diff = Float.parseFloat(change);
				}
				catch(Exception e)
				{
					diff = 0;
				}
				
				trend = diff < 0 ? "" : (diff > 0) ? "+" : "";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			code = "110000";
			type = "I";
			time = "";
			price = "0";
			change = "0";
			changePercent = "0";
			diffText = "0";
			volume = "0";
			diff = 0;
		}
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * Sets diffText to base's price minus this quote's price, rounded to a whole number, e.g.
	 * 25000 against 24950.4 gives 50. Base's prevClose is used when its price is zero, and a zero
	 * own price gives an empty text.
	 */
	public void computeDiffText(MarketQuote base)
	{
		if(basePrice == 0)
		{
			diffText = "";
			return;
		}
		
		float marketPrc = Float.parseFloat(base.getPrice());
		
		if(marketPrc == 0)
		{
			marketPrc = Float.parseFloat(base.getPrevClose());
		}
		
		int iDiffText = Math.round(marketPrc - basePrice);
		diffText = iDiffText + "";
	}

	public String getPrice()
	{
		return price;
	}

	public String getChange()
	{
		return change;
	}

	public String getChangePercent()
	{
		return changePercent;
	}

	public String getDiffText()
	{
		return diffText;
	}

	public String getVolume()
	{
		return volume;
	}

	public String getTrend()
	{
		return trend;
	}

	public float getDiff()
	{
		return diff;
	}

	public String getPrevClose()
	{
		return prevClose;
	}
	
	public String getAsk()
	{
		return ask;
	}

	public boolean isLegacy()
	{
		return legacy;
	}

	public float getBasePrice()
	{
		return basePrice;
	}
}
