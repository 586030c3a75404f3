/*
 * Reads a list of exchanges, one per record, with code, name and product name in columns 1 to 3 of
 * the row under the cursor; dump prints each row followed by a blank line, moving the cursor as it
 * goes.
 */
package com.valletro.f.result;

import com.valletro.net.Flagged;

import java.io.PrintStream;

final class ExchangeList extends DataResult implements Flagged {

	public ExchangeList() {
		super(6);
	}

	public String getExchangeCode() {
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		int size = getRecordCount();
		for (int index = 0; index < size; ++index) {
			super.moveToRecord(index);

			out.println("Exchange Code         : " + getExchangeCode());
			out.println("Exchange Name         : " + getExchangeName());
			out.println("Exchange Product Name : " + getExchangeProductName());
			out.println();
		}
	}

	public String getExchangeName() {
		return (String) super.getObject(super.getCurrentRecord(), 2);
	}

	public String getExchangeProductName() {
		return (String) super.getObject(super.getCurrentRecord(), 3);
	}
}
