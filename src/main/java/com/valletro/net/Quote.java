package com.valletro.net;

/**
 * Cash balances per currency, one record per currency (currency, amounts).
 */
public interface Quote extends Message {
	String getCurrency();

	double getAvailableAmount();

	double getLedgerBalance();

	double getPendingAmount();

	double getCashBalance();
}
