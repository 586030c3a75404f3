/*
 * Holds a one-cell reply whose text at record 0, column 0 is returned as the credit limit and
 * printed by dump.
 */
package com.valletro.f.result;

import com.valletro.net.UrlRequest;

import java.io.PrintStream;

final class CreditLimitSummary extends DataResult implements UrlRequest {

	public CreditLimitSummary() {
		super(1);
	}

	public String getCreditLimit() {
		return (String) super.getObject(0, 0);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		out.println("trading credit limit      : " + getCreditLimit());
	}

}
