/*
 * Every field is a string getter except the amount, which getPrice returns as a float. The
 * interface has no method to move between records.
 */
package com.valletro.net;

/**
 * The fund-history table (deposits and withdrawals), read one record at a time: amount (price), unit,
 * note, region, currency, name, code, remark, market and status of each movement.
 */
public interface ContactResult extends Message {
	String getName();
	String getStatus();
	float getPrice();
	String getRegion();
	String getMarket();
	String getCode();
	String getUnit();
	String getNote();
	String getCurrency();
	String getRemark();
}
