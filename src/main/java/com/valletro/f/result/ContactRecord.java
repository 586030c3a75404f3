/*
 * Exposes ContactResult fields for the record under the DataResult cursor, each getter reading one
 * fixed column from 1 to 10, so moving the cursor changes what every getter returns.
 */
package com.valletro.f.result;

import com.valletro.net.ContactResult;

/**
 * The fund-history record at the cursor (see ContactResult); column 3, the amount, is a float and the
 * rest are strings.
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
	public String getStatus() {
		return (String) super.getObject(super.getCurrentRecord(), 2);
	}

	@Override
	public float getPrice() {
		// Read afresh on each call from the current record, so after moveToRecord(n) the price is
		// row n's column 3.
		return super.getFloat(super.getCurrentRecord(), 3);
	}

	@Override
	public String getRegion() {
		return (String) super.getObject(super.getCurrentRecord(), 4);
	}

	@Override
	public String getMarket() {
		return (String) super.getObject(super.getCurrentRecord(), 5);
	}
	
	@Override
	public String getCode() {
		return (String) super.getObject(super.getCurrentRecord(), 6);
	}

	@Override
	public String getUnit() {
		return (String) super.getObject(super.getCurrentRecord(), 7);
	}

	@Override
	public String getNote() {
		return (String) super.getObject(super.getCurrentRecord(), 8);
	}

	@Override
	public String getCurrency() {
		return (String) super.getObject(super.getCurrentRecord(), 9);
	}

	@Override
	public String getRemark() {
		// Column 10 is the highest column read; getters run in column order from 1 upward.
		return (String) super.getObject(super.getCurrentRecord(), 10);
	}
	
}
