/*
 * Extends Message with getters for identifiers, change, rank, count, unit, source, time and
 * remark.
 */
package com.valletro.net;

import java.util.Calendar;

public interface QuoteSnapshot extends Message {
	String getSymbol();
	String getName();
	String getCode();
	char getStatus3();
	float getChange();
	int getRank();
	int getCount();
	String getUnit();
	String getSource();
	Calendar getTime3();
	String getRemark();
}
