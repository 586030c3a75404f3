/*
 * Builds a corporate action record from a semicolon-separated line. The first field picks which
 * later fields are read, and fields not read for that type stay null. The no-argument constructor
 * and the setters let callers fill a record field by field instead.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class CorporateAction
{
	private String actionType;
	private String startDate;
	private String endDate;
	private String stockCode;
	private String recordDate;
	private String subscriptionDate;
	private String rightsRatio;
	private String rightsPrice;
	private String corporateNote;
	private String dealVolume;
	private String dealPrice;
	private String notes;
	private String dealNote;
	private String dealDate;
	private String dividend;
	
	public CorporateAction()
	{
	}
	
	public CorporateAction(String line)
	{
		CountableCursor cursor = CursorFactory.create(line, ";");
		
		// Each pass reads one whole record and overwrites the shared fields. With several records
		// in one line, the last record's values win, and type-specific fields set by an earlier
		// pass stay as they were.
		while (cursor.hasNext()) 
		{
			actionType = cursor.next();
			startDate = cursor.next();
			endDate = cursor.next();
			// ".HK" is appended to the raw code, so "0005" becomes "0005.HK".
			stockCode = cursor.next().concat(".HK");
			recordDate = cursor.next();
			
			// Types other than "CR", "RA", "DA" and "SSSM" read nothing past the record date. For
			// "CR", the ratio, price and subscription date follow the record date in that order.
			if (actionType.equals("CR")) 
			{
				rightsRatio = cursor.next();
				rightsPrice = cursor.next();
				subscriptionDate = cursor.next();
				// the two trailing fields are skipped
				cursor.next();
				cursor.next();
			}
			else if (actionType.equals("RA")) 
			{
				dividend = cursor.next();
			}
			else if (actionType.equals("DA")) 
			{
				// the first field is skipped
				cursor.next();
				// For "DA", the price, volume, date and note follow the skipped field in this
				// order.
				dealPrice = cursor.next();
				dealVolume = cursor.next();
				dealDate = cursor.next();
				dealNote = cursor.next();
			} 
			else if (actionType.equals("SSSM")) 
			{
				corporateNote = cursor.next();
				
				// String.replace swaps every occurrence, not only the prefix, so "C:1:C:2" becomes
				// "Consolidation:1:Consolidation:2".
				if (corporateNote.startsWith("C:")) 
				{
					corporateNote = corporateNote.replace("C:", "Consolidation:");
				} 
				else if (corporateNote.startsWith("S:")) 
				{
					corporateNote = corporateNote.replace("S:", "Split:");
				}
			}
		}
	}

	public String getActionCode()
	{
		return actionType;
	}

	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	/**
	 * Returns startDate.
	 */
	public String getTypeName()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	public String getStockCode()
	{
		return stockCode;
	}

	public void setStockCode(String stockCode)
	{
		this.stockCode = stockCode;
	}

	/**
	 * Returns recordDate.
	 */
	public String getDescription()
	{
		return recordDate;
	}

	public void setRecordDate(String recordDate)
	{
		this.recordDate = recordDate;
	}

	/**
	 * Returns subscriptionDate, filled only for "CR".
	 */
	public String getRightIssue()
	{
		return subscriptionDate;
	}

	public void setDividend(String dividend)
	{
		this.dividend = dividend;
	}

	/**
	 * Returns rightsRatio, filled only for "CR".
	 */
	public String getMethod()
	{
		return rightsRatio;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public String getOfferPrice()
	{
		return rightsPrice;
	}

	public String getSplitConsolidation()
	{
		return corporateNote;
	}

	/**
	 * Returns dealPrice, filled only for "DA".
	 */
	public String getDate()
	{
		return dealPrice;
	}

	public void setDealPrice(String dealPrice)
	{
		this.dealPrice = dealPrice;
	}

	/**
	 * Returns dealVolume; getPayableDate returns dealNote and getBookClose returns dealDate.
	 */
	public String getParticular()
	{
		return dealVolume;
	}

	public String getPayableDate()
	{
		return dealNote;
	}

	public String getBookClose()
	{
		return dealDate;
	}
	
	/**
	 * Returns dividend, filled only for "RA" or via setDividend.
	 */
	public String getContent()
	{
		return dividend;
	}
}
