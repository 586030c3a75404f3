/*
 * Maps one information row onto ClientInfoResult: each getter reads a fixed column of the record
 * under the DataResult cursor and casts it to String, so callers select a row with moveToRecord
 * before reading it.
 */
package com.valletro.f.result;

import com.valletro.net.ClientInfoResult;

/**
 * The e-IPO history record at the cursor (see ClientInfoResult); column 0 is never read, and the
 * remark sits at column 9 after the status.
 */
final class ClientInfo extends DataResult implements ClientInfoResult {
	
	public ClientInfo() {
		super(11);
	}
	
	@Override
	public String getCode() {
		// A null cell returns null, and a cell of another type fails the cast with
		// ClassCastException; the same holds for every getter below.
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}

	@Override
	public String getName() {
		return (String) super.getObject(super.getCurrentRecord(), 2);
	}

	@Override
	public String getMarket() {
		return (String) super.getObject(super.getCurrentRecord(), 3);
	}
	
	@Override
	public String getSector() {
		return (String) super.getObject(super.getCurrentRecord(), 4);
	}
	
	@Override
	public String getIndustry() {
		return (String) super.getObject(super.getCurrentRecord(), 5);
	}
	
	@Override
	public String getRemark() {
		return (String) super.getObject(super.getCurrentRecord(), 9);
	}
	
	@Override
	public String getBoard() {
		return (String) super.getObject(super.getCurrentRecord(), 6);
	}
	
	@Override
	public String getCurrency() {
		return (String) super.getObject(super.getCurrentRecord(), 7);
	}
	
	@Override
	public String getStatus() {
		return (String) super.getObject(super.getCurrentRecord(), 8);
	}
	
}
