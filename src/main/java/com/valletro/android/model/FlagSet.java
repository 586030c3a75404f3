/*
 * Holds a level, a size and five boolean flags. The constructor sets level, size, active and
 * expanded; highlighted and collapsed change only through their setters, and locked stays false.
 */
package com.valletro.android.model;

public class FlagSet
{
	protected int level;
	protected int size;
	protected boolean active;
	protected boolean expanded;
	protected boolean locked;
	protected boolean highlighted;
	protected boolean collapsed;

	public FlagSet(int level, int size, boolean active, boolean expanded)
	{
		this.active = false;
		this.locked = false;
		this.highlighted = false;
		this.expanded = false;
		this.collapsed = false;
		this.level = 1;
		this.level = level;
		this.size = size;
		this.active = active;
		this.expanded = expanded;
	}

	public int getDay()
	{
		return level;
	}

	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	public void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;
	}

	/**
	 * Reports active, as passed to the constructor.
	 */
	public boolean isCurrentMonth()
	{
		return active;
	}

	public int getSize()
	{
		return size;
	}

	/**
	 * Reports highlighted, written by setHighlighted.
	 */
	public boolean isToday()
	{
		return highlighted;
	}

	public boolean hasEvent()
	{
		// Reports collapsed, written by setCollapsed.
		return collapsed;
	}

	/**
	 * Reports expanded, as passed to the constructor.
	 */
	public boolean isHoliday()
	{
		return expanded;
	}
}
