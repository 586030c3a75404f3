/*
 * Extends Message with getters for symbol, name, lot size, change, turnover, quantity, exchange,
 * time, remark, note and a Sentinel depth.
 */
package com.valletro.net;

import java.util.Calendar;

public interface StockSnapshot extends Message {
	String getSymbol();
	String getName();
	int getLotSize();
	char getStatus2();
	float getChange();
	long getTurnover();
	long getQuantity();
	String getStatusCode();
	String getExchange();
	Calendar getTime2();
	String getRemark();
	Sentinel getDepth();
	String getNote();
}
