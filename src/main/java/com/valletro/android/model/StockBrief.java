/*
 * Serializable bean holding a stock's code, name, market, sector, industry, board, currency,
 * status and remark. Every field is a String that starts null. Setters store the argument
 * unchanged and getters return it, with no parsing or trimming.
 */
package com.valletro.android.model;

import java.io.Serializable;

public class StockBrief implements Serializable
{
	private String code;
	private String name;
	private String market;
	private String sector;
	private String industry;
	private String board;
	private String currency;
	private String status;
	private String remark;

	/**
	 * Returned exactly as set; no market suffix is added here, unlike the ".HK" that
	 * CorporateAction appends.
	 */
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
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

	public String getSector()
	{
		return sector;
	}

	public void setSector(String sector)
	{
		this.sector = sector;
	}

	public String getIndustry()
	{
		return industry;
	}

	public void setIndustry(String industry)
	{
		this.industry = industry;
	}

	public String getBoard()
	{
		return board;
	}

	public void setBoard(String board)
	{
		this.board = board;
	}

	public String getStatus()
	{
		return status;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public String getRemark()
	{
		return remark;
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
