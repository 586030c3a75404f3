/*
 * Maps one extended client profile row onto ExtendedClientInfoResult: each getter casts the cell
 * at a fixed column of the current record to String, going through columns 1 to 20 in declaration
 * order, and column 0 is never read. Because all getters share the DataResult cursor, moveToRecord
 * changes the row every getter sees.
 */
package com.valletro.f.result;

import com.valletro.net.ExtendedClientInfoResult;

final class ExtendedClientInfo extends DataResult implements ExtendedClientInfoResult {
	
	public ExtendedClientInfo() {
		super(11);
	}
	
	@Override
	public String getClientId() {
		// A null cell returns null, and a cell holding anything but a String throws
		// ClassCastException; every getter below behaves the same way.
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}

	@Override
	public String getClientName() {
		return (String) super.getObject(super.getCurrentRecord(), 2);
	}

	@Override
	public String getClientType() {
		return (String) super.getObject(super.getCurrentRecord(), 3);
	}
	
	@Override
	public String getClientStatus() {
		return (String) super.getObject(super.getCurrentRecord(), 4);
	}
	
	@Override
	public String getBranchCode() {
		return (String) super.getObject(super.getCurrentRecord(), 5);
	}
	
	@Override
	public String getRegion() {
		return (String) super.getObject(super.getCurrentRecord(), 6);
	}
	
	@Override
	public String getSector() {
		return (String) super.getObject(super.getCurrentRecord(), 7);
	}
	
	@Override
	public String getAccountType() {
		return (String) super.getObject(super.getCurrentRecord(), 8);
	}
	
	@Override
	public String getCurrencyCode() {
		return (String) super.getObject(super.getCurrentRecord(), 9);
	}
	
	@Override
	public String getSettlementCode() {
		return (String) super.getObject(super.getCurrentRecord(), 10);
	}
	
	@Override
	public String getRiskLevel() {
		return (String) super.getObject(super.getCurrentRecord(), 11);
	}
	
	@Override
	public String getDealerCode() {
		return (String) super.getObject(super.getCurrentRecord(), 12);
	}
	
	@Override
	public String getRepCode() {
		return (String) super.getObject(super.getCurrentRecord(), 13);
	}
	
	@Override
	public String getNote() {
		return (String) super.getObject(super.getCurrentRecord(), 14);
	}
	
	@Override
	public String getCountry() {
		return (String) super.getObject(super.getCurrentRecord(), 15);
	}
	
	@Override
	public String getIdType() {
		return (String) super.getObject(super.getCurrentRecord(), 16);
	}
	
	@Override
	public String getIdNumber() {
		return (String) super.getObject(super.getCurrentRecord(), 17);
	}
	
	@Override
	public String getTaxCode() {
		return (String) super.getObject(super.getCurrentRecord(), 18);
	}
	
	@Override
	public String getFax() {
		return (String) super.getObject(super.getCurrentRecord(), 19);
	}
	
	@Override
	public String getStatementType() {
		// Column 20 is the highest column any getter here reads.
		return (String) super.getObject(super.getCurrentRecord(), 20);
	}
	
	
}
