package com.valletro.android.model;

import java.util.HashMap;

/**
 * Holds display settings and extra values, all stored as given.
 */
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

	public String getTitle()
	{
		return title;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setExtras(HashMap<String, String> extras)
	{
		// The map itself is stored, so changes by the caller show up here.
		this.extras = extras;
	}

	public String getUrl()
	{
		return url;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getWidth()
	{
		return width;
	}

	public void setColumns(int columns)
	{
		this.columns = columns;
	}

	public void setDataKey(String dataKey)
	{
		this.dataKey = dataKey;
	}

	public int getHeight()
	{
		return height;
	}

	public void setRows(int rows)
	{
		this.rows = rows;
	}

	public void setStateKey(String stateKey)
	{
		this.stateKey = stateKey;
	}

	public int getColumns()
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

	public String getDataKey()
	{
		return dataKey;
	}

	public String getStateKey()
	{
		return stateKey;
	}
}
