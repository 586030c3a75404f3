/*
 * Holds a quote's code, name, float price and several text attributes. Setters store values as
 * given; the text fields start null and price starts at 0.
 */
package com.valletro.android.model;

public class QuoteItem
{
	private String code;
	private String name;
	private float price;
	private String market;
	private String region;
	private String currency;
	private String unit;
	private String note;
	private String status;
	private String remark;

	public String getName()
	{
		return name;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * The float field is autoboxed into a Float on each call, so the result is never null and
	 * reads 0.0 before setPrice is called.
	 */
	public Float getPrice()
	{
		return price;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMarket()
	{
		return market;
	}

	public void setMarket(String market)
	{
		this.market = market;
	}

	public String getRegion()
	{
		return region;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}

	public String getStatus()
	{
		return status;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}
}
