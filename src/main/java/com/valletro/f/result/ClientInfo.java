package com.valletro.f.result;

import com.valletro.net.ClientInfoResult;

/**
 * Client details for the current record; column 0 is never read, and email sits at column 9 after
 * the address block.
 */
final class ClientInfo extends DataResult implements ClientInfoResult {
	
	public ClientInfo() {
		super(11);
	}
	
	@Override
	public String getClientId() {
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
	public String getEmail() {
		return (String) super.getObject(super.getCurrentRecord(), 9);
	}
	
	@Override
	public String getPhone() {
		return (String) super.getObject(super.getCurrentRecord(), 6);
	}
	
	@Override
	public String getAddress() {
		return (String) super.getObject(super.getCurrentRecord(), 7);
	}
	
	@Override
	public String getPostCode() {
		return (String) super.getObject(super.getCurrentRecord(), 8);
	}
	
}
