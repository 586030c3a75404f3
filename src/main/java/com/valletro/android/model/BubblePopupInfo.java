/*
 * Value holder filled once by its constructor and only read afterwards. position is the caller's
 * own array, not a copy, so later writes to that array show through getPosition.
 */
package com.valletro.android.model;

/**
 * Where a bubble popup goes: whether it aligns to the left, the height above its anchor, the
 * anchor's own height and the anchor's window position {x, y}.
 */
public class BubblePopupInfo
{
	private boolean alignLeft;
	private int upperHeight;
	private int lowerHeight;
	private int[] position;

	public BubblePopupInfo(boolean alignLeft, int upperHeight, int lowerHeight, int[] position)
	{
		this.alignLeft = alignLeft;
		this.upperHeight = upperHeight;
		this.lowerHeight = lowerHeight;
		this.position = position;
	}

	public boolean isAlignLeft()
	{
		return alignLeft;
	}

	public int getUpperHeight()
	{
		return upperHeight;
	}

	public int getLowerHeight()
	{
		return lowerHeight;
	}

	public int[] getPosition()
	{
		return position;
	}
}
