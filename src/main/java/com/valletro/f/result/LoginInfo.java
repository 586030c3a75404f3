/*
 * Reads the login reply: most getters read record 0 at a fixed column and cast to String, while
 * getExpiry and getLastLogin read column 2 of the current record through getAs, given
 * Calendar.class and a date pattern. getMdfPassword, getSessionId, getOtpMethod and
 * getTradeTypeSupport replace a null cell with an empty char array or empty string, so callers
 * need no null check for those. dump prints a fixed masked line in place of the password and never
 * calls getMdfPassword.
 */
package com.valletro.f.result;

import com.valletro.net.LoginResponse;

import java.io.PrintStream;
import java.util.Calendar;

final class LoginInfo extends DataResult implements LoginResponse {

	public LoginInfo() {
		super(23);
	}

	public Calendar getLastLogin() {
		// getAs receives the target class and the full date-time pattern; the cast expects it to
		// return a Calendar or null.
		return (Calendar) super.getAs(super.getCurrentRecord(), 2, Calendar.class, "yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public final String getAccountId() {
		return (String) super.getObject(0, 0);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		out.println("Account ID : " + getAccountId());
		out.println("MDPUser ID : " + getMdpUserId());
		out.println("MDFPassword: ******");
		// getExpiry is called twice, once for the null test and once for the value, and an empty
		// string is printed when it is null.
		out.println("Expiry     : " + (getExpiry() != null ? getExpiry().getTime() : ""));
		out.println("LastLogin  : " + (getLastLogin() != null ? getLastLogin().getTime() : ""));
		out.println("SessionID  : " + getSessionId());
		out.println("TradeTypeSupport  : " + getTradeTypeSupport());
		out.println();
	}

	@Override
	public String getMdpUserId() {
		return (String) super.getObject(0, 4);
	}

	@Override
	public char[] getMdfPassword() {
		String value = (String) super.getObject(0, 5);
		// A null cell becomes a fresh zero-length array, so callers can always read its length.
		return value != null ? value.toCharArray() : new char[0];
	}

	@Override
	public String getSessionId() {
		String value = (String) super.getObject(0, 6);
		return value != null ? value : "";
	}

	@Override
	public String getOtpMethod() {
		String value = (String) super.getObject(0, 7);
		return value != null ? value : "";
	}

	@Override
	public String getTradeTypeSupport() {
		String value = (String) super.getObject(0, 7);
		return value != null ? value : "";
	}

	@Override
	public String getAccountName() {
		return (String) super.getObject(0, 9);
	}

	@Override
	public String getReminderLevel() {
		return (String) super.getObject(0, 11);
	}

	@Override
	public String getSecondPasswordPositions() {
		return (String) super.getObject(0, 13);
	}

	@Override
	public String getRegion() {
		return (String) super.getObject(0, 15);
	}

	@Override
	public String getCurrencyCode() {
		return (String) super.getObject(0, 16);
	}

	public Calendar getExpiry() {
		return (Calendar) super.getAs(super.getCurrentRecord(), 2, Calendar.class, "yyyy-MM-dd");
	}

	@Override
	public String getPhoneNumber() {
		return (String) super.getObject(0, 17);
	}

	@Override
	public String getAccountType() {
		return (String) super.getObject(0,1);
	}

	@Override
	public String getLoginStatus() {
		return(String) super.getObject(0,12);
	}

	@Override
	public String getDepartment() {
		return (String) super.getObject(0,13);
	}

	@Override
	public String getPasswordExpiry() {
		return (String) super.getObject(0,2);
	}

	@Override
	public String getAccountNumber() {
		return (String) super.getObject(0,0);
	}

	@Override
	public String getPasswordReminderOption() {
		return (String) super.getObject(0,18);
	}

	@Override
	public String getPasswordReminder() {
		return (String) super.getObject(0,19);
	}
}
