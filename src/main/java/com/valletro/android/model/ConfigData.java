/*
 * Holds layout and product settings as plain fields with no validation or defaults beyond Java's
 * zero and null. Getters and setters read and write fields whose names differ from theirs.
 */
package com.valletro.android.model;

import java.util.HashMap;

public class ConfigData
{
	private String title;
	private String url;
	private int width;
	private int height;
	private int columns;
	private int rows;
	private HashMap<String, String> extras;
	private String dataKey;
	private String stateKey;
	private String footer;

	/**
	 * Returns title, the value stored by setMarket.
	 */
	public String getMarket()
	{
		return title;
	}

	/**
	 * Writes width, which getOrderBy returns.
	 */
	public void setOrderBy(int width)
	{
		this.width = width;
	}

	public void setMarket(String title)
	{
		this.title = title;
	}

	public void setExtras(HashMap<String, String> extras)
	{
		this.extras = extras;
	}

	/**
	 * Returns url, the value stored by setTradingType.
	 */
	public String getTradingType()
	{
		return url;
	}

	/**
	 * Writes height, which getShowMode returns.
	 */
	public void setShowMode(int height)
	{
		this.height = height;
	}

	public void setTradingType(String url)
	{
		this.url = url;
	}

	public int getOrderBy()
	{
		return width;
	}

	/**
	 * Writes columns, which getPortfolioPage returns.
	 */
	public void setPortfolioPage(int columns)
	{
		this.columns = columns;
	}

	/**
	 * Writes dataKey, which getProductId returns.
	 */
	public void setProductId(String dataKey)
	{
		this.dataKey = dataKey;
	}

	public int getShowMode()
	{
		return height;
	}

	public void setRows(int rows)
	{
		this.rows = rows;
	}

	/**
	 * Writes stateKey, which getProductCode returns.
	 */
	public void setProductCode(String stateKey)
	{
		this.stateKey = stateKey;
	}

	public int getPortfolioPage()
	{
		return columns;
	}

	public void setFooter(String footer)
	{
		this.footer = footer;
	}

	public int getRows()
	{
		return rows;
	}

	public String getProductId()
	{
		return dataKey;
	}

	public String getProductCode()
	{
		return stateKey;
	}
}
