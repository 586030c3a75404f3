/*
 * Reports ready only when cell 0,0 reads "Success" in any letter case; null or other text gives
 * false.
 */
package com.valletro.f.result;

import com.valletro.net.Checkable;

final class SuccessResponse extends DataResult implements Checkable {

	public SuccessResponse() {
		super(1);
	}

	@Override
	public boolean isReady() {
		String response = (String) super.getObject(0, 0);
		return "Success".equalsIgnoreCase(response);
	}
}
