/*
 * Holds a stock's code, name, price, change, volume, turnover and ratio as preformatted strings
 * with no parsing or checks. Values are read back exactly as set, and each stays null until its
 * setter is called.
 */
package com.valletro.android.model;

public class StockDetail2
{
	private String code;
	private String name;
	private String price;
	private String change;
	private String volume;
	private String turnover;
	private String ratio;

	public StockDetail2()
	{
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public void setChange(String change)
	{
		this.change = change;
	}

	public void setVolume(String volume)
	{
		this.volume = volume;
	}

	public void setTurnover(String turnover)
	{
		this.turnover = turnover;
	}

	public void setRatio(String ratio)
	{
		this.ratio = ratio;
	}

	public String getName()
	{
		return name;
	}

	public String getPrice()
	{
		return price;
	}

	public String getChange()
	{
		return change;
	}

	public String getVolume()
	{
		return volume;
	}

	public String getTurnover()
	{
		return turnover;
	}

	public String getRatio()
	{
		return ratio;
	}
}
