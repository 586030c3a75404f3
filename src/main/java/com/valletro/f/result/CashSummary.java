/*
 * Reads an account's cash totals from one record: every getter reads record 0 at a fixed column,
 * amounts through scale and text by casting getObject, and dump prints the main figures. Only
 * getTotalCash and getTotalMarketValue turn an exception from scale into 0; the other amounts let
 * it reach the caller.
 */
package com.valletro.f.result;

import com.valletro.net.CashInfo;

import java.io.PrintStream;

final class CashSummary extends DataResult implements CashInfo {

	public CashSummary() {
		super(23);
	}

	@Override
	public double getTotalCash() {
		try {
			return super.scale(0, 0);
		} catch (Exception e) {
			return 0D;
		}
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;
		// Each line calls its getter again, so the output shows the cells as they are at the time
		// of the call; getCurrencyCode, getMarginLimit, getCreditLimit and getReference are not
		// printed.
		out.println("Total Cash             : " + getTotalCash());
		out.println("Total Available Cash   : " + getTotalAvailableCash());
		out.println("Total Margin Value     : " + getTotalMarginValue());
		out.println("Total Market Value     : " + getTotalMarketValue());
		out.println("Avi.Purchasing Power   : " + getAvailablePurchasingPower());
		out.println("Used. Purchasing Power : " + getUsedPurchasingPower());
		out.println("Uncleared cash         : " + getUnclearedCash());
		out.println("Limit value            : " + getLimitValue());
	}

	@Override
	public double getTotalAvailableCash() {
		return super.scale(0, 1);
	}

	@Override
	public double getTotalMarginValue() {
		return super.scale(0, 4);
	}

	@Override
	public double getTotalMarketValue() {
		try {
			return super.scale(0, 3);
		} catch (Exception e) {
			return 0D;
		}
	}

	@Override
	public double getAvailablePurchasingPower() {
		return super.scale(0, 9);
	}

	@Override
	public double getUnclearedCash() {
		return super.scale(0, 2);
	}

	@Override
	public double getLimitValue() {
		return super.scale(0, 13);
	}

	@Override
	public String getCurrencyCode() {
		// The cast expects column 5 to hold a String; any other type throws ClassCastException,
		// while a null cell returns null.
		return (String) super.getObject(0, 5);
	}

	@Override
	public double getMarginLimit() {
		return super.scale(0, 16);
	}

	@Override
	public double getCreditLimit() {
		return super.scale(0, 18);
	}

	@Override
	public String getReference() {
		return (String) super.getObject(0, 22);
	}

	public double getUsedPurchasingPower() {
		return super.scale(0, 8);
	}
}
