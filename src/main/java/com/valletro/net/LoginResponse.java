package com.valletro.net;

/**
 * Reply to a login: the session and the account it opened.
 */
public interface LoginResponse extends Message {
	String getAccountId();
	String getMdpUserId();
	char[] getMdfPassword();
	String getSessionId();
	String getSessionType();
	String getTradeTypeSupport();
	String getAccountName();
	String getBranchCode();
	String getSubAccount();
	String getRegion();
	String getCurrencyCode();
	String getPhoneNumber();
	String getAccountType();
	String getStatusCode();
	String getDepartment();
	String getClientType();
	String getAccountNumber();
	String getRiskLevel();
	String getNote();
}
