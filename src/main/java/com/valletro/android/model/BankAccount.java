/*
 * Immutable value object: every field is final, set only by the constructor, and the getters just
 * return it. Each string code is kept beside an int resource id, so callers have both an
 * identifier and a resource reference for the bank and the currency.
 */
package com.valletro.android.model;

/**
 * One of the broker's bank accounts a client can deposit into, in one currency.
 */
public class BankAccount {

	private final String bankCode;
	private final int bankResId;
	private final int currencyResId;
	private final String currencyCode;
	private final String accountNo;

	public BankAccount(String bankCode, int bankResId, int currencyResId, String currencyCode, String accountNo) {
		this.bankCode = bankCode;
		this.bankResId = bankResId;
		this.currencyResId = currencyResId;
		this.currencyCode = currencyCode;
		this.accountNo = accountNo;
	}

	public String getBankCode() {
		return bankCode;
	}

	public int getBankResId() {
		return bankResId;
	}

	public int getCurrencyResId() {
		return currencyResId;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getAccountNo() {
		return accountNo;
	}
}
