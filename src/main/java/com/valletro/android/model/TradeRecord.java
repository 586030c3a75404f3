/*
 * Serializable record of one trade: text identity fields, an int quantity and lot size, a float
 * price, an active flag, a long timestamp, an int rank, and free-text times, memo, reason and tag.
 * Setters store arguments without checks and getters return them. No field is computed from
 * another.
 */
package com.valletro.android.model;

import java.io.Serializable;

public class TradeRecord implements Serializable
{
	private String code;
	private String name;
	private String exchange;
	private String currency;
	private String board;
	private int quantity;
	private float price;
	private boolean active;
	private long timestamp;
	private int lotSize;
	private String startTime;
	private String endTime;
	private int rank;
	private String memo;
	private String reason;
	private String tag;

	public TradeRecord()
	{
		// Setting false explicitly matches Java's default; other fields keep defaults of null, 0
		// or 0f.
		active = false;
	}
	
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * A float holds the nearest representable value, so a price such as 10.15 is not kept exactly.
	 */
	public void setPrice(float price)
	{
		this.price = price;
	}

	/**
	 * Not checked against lotSize, so a quantity of 250 with a lot size of 100 is stored as is.
	 */
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	/**
	 * The long is stored with no unit or clock applied.
	 */
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getName()
	{
		return name;
	}

	public void setLotSize(int lotSize)
	{
		this.lotSize = lotSize;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getExchange()
	{
		return exchange;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	public void setExchange(String exchange)
	{
		this.exchange = exchange;
	}

	public String getCurrency()
	{
		return currency;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public String getBoard()
	{
		return board;
	}

	public void setBoard(String board)
	{
		this.board = board;
	}

	public int getQuantity()
	{
		return quantity;
	}

	/**
	 * startTime and endTime are plain strings and are never compared, so an end earlier than the
	 * start is kept.
	 */
	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public int getLotSize()
	{
		return lotSize;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public float getPrice()
	{
		return price;
	}

	public void setMemo(String memo)
	{
		this.memo = memo;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public int getRank()
	{
		return rank;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public String getMemo()
	{
		return memo;
	}

	public String getReason()
	{
		return reason;
	}
}
