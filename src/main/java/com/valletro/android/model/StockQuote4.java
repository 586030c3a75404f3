/*
 * Parses one semicolon-separated stock record into string fields, using one of two layouts chosen
 * by the gateway code. Each getter returns the field in its body whatever its name, e.g.
 * getOfferingDate returns prevClose and getIpoPrice returns low. Three getters reformat their
 * field in place, adding a + to positive values, and need fields that only the second layout sets.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class StockQuote4
{
	private String code;
	private String name;
	private String lastPrice;
	private String bidPrice;
	private String prevClose;
	private String askPrice;
	private String open;
	private String tag;
	private String low;
	private String high;
	private String volume;
	private String turnover;
	private String bidVolume;
	private String askVolume;
	private String industryName;
	private String yearLow;
	private String eps;
	private String pe;
	private String changePercent;
	private String marketCap;
	private String change;
	private String yield;
	private String dividend;

	public StockQuote4()
	{
	}

	public StockQuote4(String input, String gateway)
	{
		CountableCursor cc = CursorFactory.create(input, ";");

		// Gateways "31" and "32" send code, name, industry, prev close, open, high, low, volume and
		// turnover in that order. Any other gateway sends the year-range, valuation and dividend
		// layout instead.
		if (gateway.equals("31") || gateway.equals("32"))
		{
			code = cc.next();
			name = cc.next();
			industryName = cc.next();
			prevClose = cc.next();
			open = cc.next();
			high = cc.next();
			low = cc.next();
			
			// A low of 0 becomes N/A; any other value gets a dollar prefix, e.g. 12.5 becomes
			// $12.5.
			if(low.equals("0"))
			{
				low = "N/A";
			}
			if(!low.equals("N/A"))
			{
				low = "$"+low;
			}
			
			volume = cc.next();
			turnover = cc.next();
		}
		else
		{
			code = cc.next();
			name = cc.next();
			lastPrice = cc.next();
			industryName = cc.next();
			yearLow = cc.next();
			eps = cc.next();
			pe = cc.next();
			changePercent = cc.next();
			marketCap = cc.next();
			change = cc.next();
			yield = cc.next();
			dividend = cc.next();
		}
	}

	public String getDescription()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSymbol()
	{
		return code;
	}

	public void setVolume(String volume)
	{
		this.volume = volume;
	}

	public String getLastPrice()
	{
		return lastPrice;
	}

	public void setBidPrice(String bidPrice)
	{
		this.bidPrice = bidPrice;
	}

	public String getOfferingDate()
	{
		return prevClose;
	}

	public void setAskPrice(String askPrice)
	{
		this.askPrice = askPrice;
	}

	public String getLotSize()
	{
		return open;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getIpoPrice()
	{
		return low;
	}

	public String getGreyMarketPrice()
	{
		return turnover;
	}

	public String getIpoFee()
	{
		return high;
	}

	
	public String getListingDate()
	{
		return volume;
	}

	public String getBidPrice()
	{
		return bidPrice;
	}

	public String getAskPrice()
	{
		return askPrice;
	}

	public String getIndustryName()
	{
		return industryName;
	}

	public String getListedIpoPrice()
	{
		return yearLow;
	}

	public String getOverRate()
	{
		return eps;
	}

	public String getFirstDayChange()
	{
		return pe;
	}

	/**
	 * Needs changePercent set, which only the non-31/32 layout does. It strips %, prefixes + when
	 * the value is positive and not already signed, then re-appends %, so 3.2% becomes +3.2%. The
	 * result is stored back, so later calls return the same text.
	 */
	public String getAccumulatedPercentChange()
	{
		if(!changePercent.equals("N/A"))
		{
			changePercent = changePercent.replace("%", "");
			
			float fChangePercent = 0;
			
			try
			{
				fChangePercent = Float.parseFloat(changePercent);
			}
			catch (Exception e)
			{
				fChangePercent = 0;
			}
			
			if(fChangePercent < 0)
			{
				changePercent = "" + changePercent;
			}
			else if(fChangePercent > 0)
			{
				if(!changePercent.startsWith("+"))
				{
					changePercent = "+" + changePercent;
				}
			}
			changePercent = changePercent + "%";
		}
		return changePercent;
	}

	public String getLotSuccessRate()
	{
		return marketCap;
	}

	/**
	 * Applies the same sign rule to change without a percent sign: 1.5 becomes +1.5. Negative and
	 * zero values stay as they are, and unparsable text counts as zero.
	 */
	public String getUpDown()
	{
		if(!change.equals("N/A"))
		{
			float fchange = 0;
			
			try
			{
				fchange = Float.parseFloat(change);
			}
			catch (Exception e)
			{
				fchange = 0;
			}
			
			if(fchange < 0)
			{
				change = "" + change;
			}
			else if(fchange > 0)
			{
				if(!change.startsWith("+"))
				{
					change = "+" + change;
				}
			}
		}
		
		
		return change;
	}

	/**
	 * Requires yield to contain % unless it is N/A, because the text is cut at the first %. For
	 * example, 2.1% becomes +2.1% and -0.5% stays -0.5%.
	 */
	public String getUpDownPercent()
	{
		if(!yield.equals("N/A"))
		{
			yield = yield.substring(0,yield.indexOf("%"));
			
			float fYield = 0;
			
			try
			{
				fYield = Float.parseFloat(yield);
			}
			catch (Exception e)
			{
				fYield = 0;
			}
			
			if(fYield < 0)
			{
				yield = "" + yield;
			}
			else if(fYield > 0)
			{
				if(!yield.startsWith("+"))
				{
					yield = "+" + yield;
				}
				else
				{
					yield = "" + yield;
				}
			}
			
			yield = yield + "%";
		}

		return yield;
	}

	public String getListedDate()
	{
		return dividend;
	}

	/**
	 * Joins code and name with a space; for a default-constructed object both are null, giving
	 * "null null".
	 */
	@Override
	public String toString()
	{
		return code + " " + name;
	}

	public String getStatus()
	{
		return tag;
	}
}
