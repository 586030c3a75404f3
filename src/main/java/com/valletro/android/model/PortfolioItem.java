/*
 * Splits one record in the constructor with a CountableCursor, taking sixteen fields through
 * successive next() calls in the order they are assigned, so moving one assignment would shift
 * every later field. Every value is kept as the text received; only getChangeValue turns one into
 * a number, and its failures become 0 rather than an exception.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.Serializable;

/**
 * One holding of a Portfolio Anywhere portfolio, parsed from the ';'-separated record
 * "recordId;symbol;code;name;side;price;quantity;entryPrice;cost;change;changePercent;marketCap;industry;currency;profit;profitPercent"
 * (side "0" = long, otherwise short).
 */
public class PortfolioItem implements Serializable {

	private String recordId, symbol, code, name, side;
	private String price, quantity, entryPrice, cost, change, changePercent;
	private String marketCap, industry, currency, profit, profitPercent;

	/**
	 * Each next() consumes the following field, so the record must hold them in the order recordId
	 * through profitPercent.
	 */
	public PortfolioItem(String record) {
		CountableCursor cc = CursorFactory.create(record, ";");
		recordId = cc.next();
		symbol = cc.next();
		code = cc.next();
		name = cc.next();
		side = cc.next();
		price = cc.next();
		quantity = cc.next();
		entryPrice = cc.next();
		cost = cc.next();
		change = cc.next();
		changePercent = cc.next();
		marketCap = cc.next();
		industry = cc.next();
		currency = cc.next();
		profit = cc.next();
		profitPercent = cc.next();
	}

	public String getRecordId() {
		return recordId;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getSide() {
		return side;
	}

	public String getPrice() {
		return price;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getEntryPrice() {
		return entryPrice;
	}

	public String getCost() {
		return cost;
	}

	public String getChange() {
		return change;
	}

	public String getChangePercent() {
		return changePercent;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public String getIndustry() {
		return industry;
	}

	public String getCurrency() {
		return currency;
	}

	public String getProfit() {
		return profit;
	}

	public String getProfitPercent() {
		return profitPercent;
	}

	/** The change as a number (thousands separators dropped); 0 when it is not one. */
	public float getChangeValue() {
		try {
			// Commas are removed first, so "-1,234.5" gives -1234.5.
			return Float.parseFloat(change.replaceAll(",", ""));
		} catch (Exception e) {
			// A null change (NullPointerException) and non-numeric text (NumberFormatException)
			// both end up here.
			return 0f;
		}
	}
}
