/*
 * Builds one row from a ';' record: the constructor reads the ten fields, in the order they are
 * assigned, through successive next() calls on a CountableCursor. Every value stays text, so any
 * numeric sorting or comparing must strip the "%" first. method and lastUpdate are not in the
 * record and stay null until setMethod and setLastUpdate are called.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

/**
 * One IPO sponsor's record, parsed from "name;ipoCount;initialRaises;initialDrops;
 * avgPercentChange;avgAccPercentChange;best;bestPercentChange;worst;worstPercentChange"; the
 * percentages carry "%". The method ("D" = delayed) and last update come from the reply header.
 */
public class SponsorPerformance
{
	private String name;
	private String ipoCount;
	private String initialRaises;
	private String initialDrops;
	private String avgPercentChange;
	private String avgAccPercentChange;
	private String best;
	private String bestPercentChange;
	private String worst;
	private String worstPercentChange;
	private String method;
	private String lastUpdate;

	/**
	 * Reads exactly ten fields; anything after worstPercentChange in the line is left unread.
	 */
	public SponsorPerformance(String line)
	{
		CountableCursor cursor = CursorFactory.create(line, ";");
		name = cursor.next();
		ipoCount = cursor.next();
		initialRaises = cursor.next();
		initialDrops = cursor.next();
		avgPercentChange = cursor.next();
		avgAccPercentChange = cursor.next();
		best = cursor.next();
		bestPercentChange = cursor.next();
		worst = cursor.next();
		worstPercentChange = cursor.next();
	}

	public String getName()
	{
		return name;
	}

	public String getIpoCount()
	{
		return ipoCount;
	}

	public String getInitialRaises()
	{
		return initialRaises;
	}

	public String getInitialDrops()
	{
		return initialDrops;
	}

	public String getAvgPercentChange()
	{
		return avgPercentChange;
	}

	public String getAvgAccPercentChange()
	{
		return avgAccPercentChange;
	}

	public String getBest()
	{
		return best;
	}

	public String getBestPercentChange()
	{
		return bestPercentChange;
	}

	public String getWorst()
	{
		return worst;
	}

	public String getWorstPercentChange()
	{
		return worstPercentChange;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public String getLastUpdate()
	{
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}
}
