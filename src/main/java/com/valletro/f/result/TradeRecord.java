/*
 * Reads trade rows; OrderRecord.getDepth fills one from a nested table and ResponseFactory creates
 * one for code 517. Getters read the current row: id in column 1, price, quantity, a timestamp
 * parsed with a date pattern, and a charge through scale.
 */
package com.valletro.f.result;

import com.valletro.net.Sentinel;

import java.io.PrintStream;
import java.util.Calendar;

final class TradeRecord extends DataResult implements Sentinel {

	public String getTradeId() {
		return (String) super.getObject(getCurrentRecord(), 1);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		int size = getRecordCount();

		for (int index = 0; index < size; ++index) {
			// Moves the shared cursor, so dump leaves it on the last row.
			moveToRecord(index);
			out.println("TradeID      : " + getTradeId());
			out.println("Qty          : " + getQuantity());
			out.println("Price        : " + getPrice());
			out.println("Charge       : " + getCharge());
			out.println("C.Timestamp  : " + getTimestamp().getTime());
		}
	}

	public float getPrice() {
		return super.getFloat(getCurrentRecord(), 2);
	}

	public long getQuantity() {
		return super.getLong(getCurrentRecord(), 3);
	}

	public Calendar getTimestamp() {
		return (Calendar) super.getAs(getCurrentRecord(), 4, Calendar.class, "yyyy-MM-dd HH:mm:ss");
	}

	public double getCharge() {
		return super.scale(getCurrentRecord(), 5);
	}
}
