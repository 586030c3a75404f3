package com.valletro.f.result;

import com.valletro.net.ContactResult;

/**
 * Contact details of the current record; column 3 is a float ratio and the rest are strings.
 */
final class ContactRecord extends DataResult implements ContactResult {
	
	public ContactRecord() {
		super(11);
	}
	
	@Override
	public String getName() {
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}

	@Override
	public String getAddress() {
		return (String) super.getObject(super.getCurrentRecord(), 2);
	}

	@Override
	public float getRatio() {
		return super.getFloat(super.getCurrentRecord(), 3);
	}

	@Override
	public String getPhone() {
		return (String) super.getObject(super.getCurrentRecord(), 4);
	}

	@Override
	public String getFax() {
		return (String) super.getObject(super.getCurrentRecord(), 5);
	}
	
	@Override
	public String getEmail() {
		return (String) super.getObject(super.getCurrentRecord(), 6);
	}

	@Override
	public String getMobile() {
		return (String) super.getObject(super.getCurrentRecord(), 7);
	}

	@Override
	public String getCity() {
		return (String) super.getObject(super.getCurrentRecord(), 8);
	}

	@Override
	public String getCountry() {
		return (String) super.getObject(super.getCurrentRecord(), 9);
	}

	@Override
	public String getPostCode() {
		return (String) super.getObject(super.getCurrentRecord(), 10);
	}
	
}
