/*
 * Read-only string getters for each field of one client profile: identity, status, branch and
 * region, account and settlement setup, dealer and rep codes, ID, tax, fax and statement type.
 * There are no setters.
 */
package com.valletro.net;

/**
 * The full client profile record.
 */
public interface ExtendedClientInfoResult extends Message {
	String getClientId();
	String getClientName();
	String getClientType();
	String getClientStatus();
	String getBranchCode();
	String getRegion();
	String getSector();
	String getAccountType();
	String getCurrencyCode();
	String getSettlementCode();
	String getRiskLevel();
	String getDealerCode();
	String getRepCode();
	String getNote();
	String getCountry();
	String getIdType();
	String getIdNumber();
	String getTaxCode();
	String getFax();
	String getStatementType();
}
