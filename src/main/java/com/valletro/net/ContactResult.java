package com.valletro.net;

/**
 * A contact record: name, address and how to reach it.
 */
public interface ContactResult extends Message {
	String getName();
	String getAddress();
	float getRatio();
	String getPhone();
	String getFax();
	String getEmail();
	String getMobile();
	String getCity();
	String getCountry();
	String getPostCode();
}
