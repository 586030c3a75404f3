/*
 * Getters for the session, account, OTP and password-reminder fields of a login reply. All return
 * strings except getMdfPassword, which returns a char array. The interface has no setters.
 */
package com.valletro.net;

/**
 * Reply to a login: the session and the account it opened.
 */
public interface LoginResponse extends Message {
	String getAccountId();
	String getMdpUserId();
	char[] getMdfPassword();
	String getSessionId();
	String getOtpMethod();
	String getTradeTypeSupport();
	String getAccountName();
	String getReminderLevel();
	String getSecondPasswordPositions();
	String getRegion();
	String getCurrencyCode();
	String getPhoneNumber();
	String getAccountType();
	String getLoginStatus();
	String getDepartment();
	String getPasswordExpiry();
	String getAccountNumber();
	String getPasswordReminderOption();
	String getPasswordReminder();
}
