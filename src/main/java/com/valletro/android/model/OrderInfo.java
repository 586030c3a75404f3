/*
 * Describes one order as text fields, two long timestamps and a float fill ratio. It implements
 * Serializable, so instances can pass through Java object streams with all these fields. Setters
 * store arguments as given and getters return them.
 */
package com.valletro.android.model;

import java.io.Serializable;

public class OrderInfo implements Serializable
{
	private long createdTime;
	private long updatedTime;
	private String orderId;
	private String accountId;
	private String side;
	private String orderType;
	private String priceText;
	private String quantityText;
	private float filledRatio;
	private String remark;

	public OrderInfo()
	{
		// The six text fields start as empty strings, so their getters return "" rather than null
		// before being set. remark stays null, and the numeric fields stay at 0.
		this.orderId = "";
		this.accountId = "";
		this.side = "";
		this.orderType = "";
		this.priceText = "";
		this.quantityText = "";
	}

	public String getOrderId()
	{
		return orderId;
	}

	/**
	 * Any float, including negatives or NaN, is stored as passed.
	 */
	public void setFilledRatio(float filledRatio)
	{
		this.filledRatio = filledRatio;
	}

	/**
	 * The long is kept as passed; no time unit or epoch is applied here.
	 */
	public void setCreatedTime(long createdTime)
	{
		this.createdTime = createdTime;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public String getAccountId()
	{
		return accountId;
	}

	public void setUpdatedTime(long updatedTime)
	{
		this.updatedTime = updatedTime;
	}

	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}

	public long getCreatedTime()
	{
		return createdTime;
	}

	public void setSide(String side)
	{
		this.side = side;
	}

	public String getSide()
	{
		return side;
	}

	public void setOrderType(String orderType)
	{
		this.orderType = orderType;
	}

	public String getOrderType()
	{
		return orderType;
	}

	public void setPriceText(String priceText)
	{
		this.priceText = priceText;
	}

	public String getPriceText()
	{
		return priceText;
	}

	public void setQuantityText(String quantityText)
	{
		this.quantityText = quantityText;
	}

	/**
	 * Returns quantityText, the value stored by setQuantityText.
	 */
	public String getChangeSign()
	{
		return quantityText;
	}

	public float getFilledRatio()
	{
		return filledRatio;
	}

	public long getUpdatedTime()
	{
		return updatedTime;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getRemark()
	{
		return remark;
	}
}
