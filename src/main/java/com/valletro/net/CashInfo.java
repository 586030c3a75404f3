/*
 * Read-only getters for an account's cash and limit figures as doubles, plus the currency code and
 * a reference as strings. It has no setters.
 */
package com.valletro.net;

/**
 * The cash and purchasing-power summary of an account.
 */
public interface CashInfo extends Message {
	double getTotalCash();
	double getTotalAvailableCash();
	double getTotalMarginValue();
	double getTotalMarketValue();
	double getAvailablePurchasingPower();
	double getUnclearedCash();
	double getLimitValue();
	String getCurrencyCode();
	double getMarginLimit();
	double getCreditLimit();
	String getReference();
}
