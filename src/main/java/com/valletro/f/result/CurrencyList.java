/*
 * Reads a currency table where each record gives an id in column 1, a rate in column 2 and a base
 * flag in column 3; dump prints every row and leaves the cursor on the last one.
 */
package com.valletro.f.result;

import com.valletro.net.HttpHandler;

import java.io.PrintStream;

/**
 * Lists currencies, one per record; the getters read whichever record moveToRecord last selected.
 */
final class CurrencyList extends DataResult implements HttpHandler {

	public CurrencyList() {
		super(6);
	}

	public String getCurrencyId() {
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		int size = getRecordCount();

		for (int index = 0; index < size; ++index) {
			super.moveToRecord(index);

			out.println("Currency ID  : " + getCurrencyId());
			out.println("Currency Rate: " + getCurrencyRate());
			out.println("Base Currency: " + isBaseCurrency());
		}
	}

	public float getCurrencyRate() {
		return super.getFloat(super.getCurrentRecord(), 2);
	}

	public boolean isBaseCurrency() {
		// Only an exact, case-sensitive "Y" counts; null, "y" or "N" all give false.
		return "Y".equals((String) super.getObject(super.getCurrentRecord(), 3));
	}
}
