package com.valletro.net;

/**
 * The basic client profile record.
 */
public interface ClientInfoResult extends Message {
	String getClientId();
	String getClientName();
	String getClientType();
	String getClientStatus();
	String getBranchCode();
	String getEmail();
	String getPhone();
	String getAddress();
	String getPostCode();
}
