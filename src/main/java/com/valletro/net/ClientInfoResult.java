/*
 * Every field is exposed as a string getter for the current record; the interface itself has no
 * method to move to another record.
 */
package com.valletro.net;

/**
 * The e-IPO application history table, read one record at a time: code, name, market, sector,
 * industry, board, currency, status and remark of each application.
 */
public interface ClientInfoResult extends Message {
	String getCode();
	String getName();
	String getMarket();
	String getSector();
	String getIndustry();
	String getRemark();
	String getBoard();
	String getCurrency();
	String getStatus();
}
