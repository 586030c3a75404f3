/*
 * Describes one table column by a numeric key or a text title, a width, a sortable flag, a value
 * type and a position. Each constructor fills a different subset of fields. Only the first
 * constructor sets enabled, and order stays -1 unless the constructor that takes an order is used.
 */
package com.valletro.android.model;

public class ColumnSpec
{
	private int key;
	private String title;
	private int width;
	private boolean sortable;
	private boolean enabled;
	private Class<?> type;
	private int order;

	public ColumnSpec(int key, int width, boolean sortable, boolean enabled, Class<?> type)
	{
		this.key = key;
		this.width = width;
		this.sortable = sortable;
		this.enabled = enabled;
		this.type = type;
		this.order = -1;
	}

	public ColumnSpec(int key, int width, boolean sortable, Class<?> type)
	{
		this.key = key;
		this.width = width;
		this.sortable = sortable;
		this.type = type;
		this.order = -1;
	}

	public ColumnSpec(int key, int width, boolean sortable, Class<?> type, int order)
	{
		this.key = key;
		this.width = width;
		this.sortable = sortable;
		this.type = type;
		this.order = order;
	}

	/**
	 * Title-based columns get key -1 in place of a numeric key.
	 */
	public ColumnSpec(String title, int width, boolean sortable, Class<?> type)
	{
		this.title = title;
		this.key = -1;
		this.width = width;
		this.sortable = sortable;
		this.type = type;
		this.order = -1;
	}

	public int getKey()
	{
		return key;
	}

	public void setKey(int key)
	{
		this.key = key;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getWidth()
	{
		return width;
	}

	public boolean isSortable()
	{
		return sortable;
	}

	public Class<?> getType()
	{
		return type;
	}

	public int getOrder()
	{
		return order;
	}

	public String getTitle()
	{
		return title;
	}
}
