/*
 * Serializable bean for one stock's detail: identity text, the day's price points, volume,
 * turnover, valuation figures, and classification and status text. Each of its twenty fields is a
 * String that starts null and is stored and returned as given. Numbers keep whatever format the
 * caller supplied, and any arithmetic needs parsing first.
 */
package com.valletro.android.model;

import java.io.Serializable;

public class StockDetail implements Serializable
{
	private String code;
	private String name;
	private String market;
	/**
	 * lastPrice and close are separate fields; setting one does not update the other.
	 */
	private String lastPrice;
	private String open;
	private String high;
	private String low;
	private String close;
	private String volume;
	private String turnover;
	/**
	 * marketCap, pe, eps and dividendYield are independent strings; none is computed from price,
	 * volume or each other here.
	 */
	private String marketCap;
	private String pe;
	private String eps;
	private String dividendYield;
	private String sector;
	private String industry;
	private String currency;
	private String board;
	private String status;
	private String remark;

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

	public String getLastPrice()
	{
		return lastPrice;
	}

	public void setMarket(String market)
	{
		this.market = market;
	}

	public String getOpen()
	{
		return open;
	}

	public void setLastPrice(String lastPrice)
	{
		this.lastPrice = lastPrice;
	}

	public String getHigh()
	{
		return high;
	}

	public void setOpen(String open)
	{
		this.open = open;
	}

	public String getLow()
	{
		return low;
	}

	public void setHigh(String high)
	{
		this.high = high;
	}

	public String getClose()
	{
		return close;
	}

	public void setLow(String low)
	{
		this.low = low;
	}

	/**
	 * Returned as stored text, so a value such as "1,200" keeps its comma.
	 */
	public String getVolume()
	{
		return volume;
	}

	public void setClose(String close)
	{
		this.close = close;
	}

	public String getTurnover()
	{
		return turnover;
	}

	public void setVolume(String volume)
	{
		this.volume = volume;
	}

	public String getMarketCap()
	{
		return marketCap;
	}

	public void setTurnover(String turnover)
	{
		this.turnover = turnover;
	}

	public String getPe()
	{
		return pe;
	}

	public void setMarketCap(String marketCap)
	{
		this.marketCap = marketCap;
	}

	public String getEps()
	{
		return eps;
	}

	public void setPe(String pe)
	{
		this.pe = pe;
	}

	public String getDividendYield()
	{
		return dividendYield;
	}

	public void setEps(String eps)
	{
		this.eps = eps;
	}

	public String getSector()
	{
		return sector;
	}

	public void setDividendYield(String dividendYield)
	{
		this.dividendYield = dividendYield;
	}

	public String getIndustry()
	{
		return industry;
	}

	public void setSector(String sector)
	{
		this.sector = sector;
	}

	public String getCurrency()
	{
		return currency;
	}

	public void setIndustry(String industry)
	{
		this.industry = industry;
	}

	public String getBoard()
	{
		return board;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public String getStatus()
	{
		return status;
	}

	public void setBoard(String board)
	{
		this.board = board;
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
