/*
 * Parses a ';' quote record whose ten fields arrive as last price, exchange, high, change, short
 * name, low, lot size, change percent, volume and turnover. It derives numeric change, change
 * percent and turnover, each with a display sign. Market, name, market cap and ticker are not in
 * the record and are set afterwards through setters.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class StockQuote {

	private String shortName;
	private String lastPrice;
	private String changeText, changePercentText;
	private String high, low;
	private float turnover;
	private float change, changePercent;
	private String lotSize;
	private String volume;
	private String turnoverText;
	private String exchange;
	private String changeSign, changePercentSign, turnoverSign;
	private String market, name, marketCap, ticker;

	public StockQuote(String response) {
		CountableCursor cursor = CursorFactory.create(response, ";");
		lastPrice = cursor.next();
		exchange = cursor.next();
		high = cursor.next();
		changeText = cursor.next();
		shortName = cursor.next();
		low = cursor.next();
		lotSize = cursor.next();
		changePercentText = cursor.next();
		volume = cursor.next();
		turnoverText = cursor.next();

		// Any parse failure falls back to 0, including a null or comma-grouped string such as
		// "1,200".
		try {
			change = Float.parseFloat(changeText);
		} catch (Exception e) {
			change = 0.0f;
		}
		// The sign is "+" only above zero. Negative values get "" because their text already
		// carries '-', and zero gets "" too; so "0.35" gives "+" and "-0.35" gives "".
		changeSign = change < 0.0f ? "" : change > 0.0f ? "+" : "";

		try {
			changePercent = Float.parseFloat(changePercentText);
		} catch (Exception e) {
			changePercent = 0.0f;
		}
		changePercentSign = changePercent < 0.0f ? "" : changePercent > 0.0f ? "+" : "";

		// Turnover follows the same fallback and sign rule, so a zero or unreadable turnover shows
		// no sign.
		try {
			turnover = Float.parseFloat(turnoverText);
		} catch (Exception e) {
			turnover = 0.0f;
		}
		turnoverSign = turnover < 0.0f ? "" : turnover > 0.0f ? "+" : "";
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTurnoverText() {
		return turnoverText;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getLastPrice() {
		return lastPrice;
	}

	public void setMarketCap(String marketCap) {
		this.marketCap = marketCap;
	}

	public String getExchange() {
		return exchange;
	}

	public String getHigh() {
		return high;
	}

	public String getChangeText() {
		return changeText;
	}

	public String getMarket() {
		return market;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLow() {
		return low;
	}

	public String getChangePercentText() {
		return changePercentText;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public String getChangeSign() {
		return changeSign;
	}

	public String getChangePercentSign() {
		return changePercentSign;
	}

	public String getTurnoverSign() {
		return turnoverSign;
	}

	public float getTurnover() {
		return turnover;
	}

	public String getVolume() {
		return volume;
	}

	public String getLotSize() {
		return lotSize;
	}

	public float getChange() {
		return change;
	}

	public float getChangePercent() {
		return changePercent;
	}

	@Override
	public String toString() {
		// Joins exchange, short name and last price with single spaces.
		return exchange + " " + shortName + " " + lastPrice;
	}

}
