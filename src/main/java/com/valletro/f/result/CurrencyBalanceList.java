/*
 * Lists balances with one record per currency: getters read the row under the DataResult cursor,
 * amounts through scale, the rate through getFloat and text by casting getObject. dump walks every
 * record with moveToRecord and prints ten labelled fields plus a blank line per row.
 */
package com.valletro.f.result;

import com.valletro.net.Quote;

import java.io.PrintStream;

final class CurrencyBalanceList extends DataResult implements Quote {

	public CurrencyBalanceList() {
		super(15);
	}

	@Override
	public String getCurrency() {
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		int size = getRecordCount();
		for (int index = 0; index < size; ++index) {
			// moveToRecord moves the shared cursor, so after dump the getters read the last row,
			// or the earlier row if there are no records.
			super.moveToRecord(index);
			out.println("Currency ID    : " + getCurrency());
			out.println("Total Cash     : " + getAvailableAmount());
			out.println("Currency Rate  : " + getCurrencyRate());
			out.println("Uncleared Cash : " + getUnclearedCash());
			out.println("T.Net Trade Amt: " + getNetTradeAmount());
			out.println("Available cash : " + getLedgerBalance());
			out.println("Cash (Base)    : " + getBaseCash());
			out.println("Unpresented    : " + getUnpresentedAmount());
			out.println("Withdrawal Req : " + getPendingAmount());
			out.println("Reference      : " + getReference());
			out.println();
		}
	}

	@Override
	public double getAvailableAmount() {
		return super.scale(super.getCurrentRecord(), 4);
	}

	@Override
	public double getLedgerBalance() {
		return super.scale(super.getCurrentRecord(), 3);
	}

	@Override
	public double getPendingAmount() {
		return super.scale(super.getCurrentRecord(), 7);
	}

	@Override
	public double getCashBalance() {
		// Column 12 is read only here; dump does not print it.
		return super.scale(super.getCurrentRecord(), 12);
	}

	public float getCurrencyRate() {
		return super.getFloat(super.getCurrentRecord(), 2);
	}

	public double getUnclearedCash() {
		return super.scale(super.getCurrentRecord(), 5);
	}

	public double getNetTradeAmount() {
		return super.scale(super.getCurrentRecord(), 6);
	}

	public double getUnpresentedAmount() {
		return super.scale(super.getCurrentRecord(), 8);
	}

	public String getBaseCash() {
		// Returned as raw text, not passed through scale like the other amounts.
		return (String) super.getObject(super.getCurrentRecord(), 9);
	}

	public String getReference() {
		return (String) super.getObject(super.getCurrentRecord(), 10);
	}

}
