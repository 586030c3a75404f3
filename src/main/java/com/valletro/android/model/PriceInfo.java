/*
 * Carries a symbol with its name, exchange and its price, high, low and open values, all as
 * strings. They are stored and returned without parsing, so formatting and numeric checks are left
 * to callers. Fields start null, and the empty constructor sets nothing.
 */
package com.valletro.android.model;

public class PriceInfo
{
	private String symbol;
	private String name;
	private String exchange;
	private String price;
	private String high;
	private String low;
	private String open;
	
	public PriceInfo()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	public String getExchange()
	{
		return exchange;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPrice()
	{
		return price;
	}

	public void setExchange(String exchange)
	{
		this.exchange = exchange;
	}

	public String getHigh()
	{
		return high;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getLow()
	{
		return low;
	}

	public void setHigh(String high)
	{
		this.high = high;
	}

	public String getOpen()
	{
		return open;
	}

	public void setLow(String low)
	{
		this.low = low;
	}

	public void setOpen(String open)
	{
		this.open = open;
	}
}
