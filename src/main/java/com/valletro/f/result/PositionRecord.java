/*
 * Reads holding rows under the cursor: quantities come through getLong and getInt, most wrapped so
 * any exception gives 0, and getVolumeAt combines them by price type. dump prints every row while
 * holding this object's monitor, and getMessageLines turns the current row's cells into text until
 * the first null cell.
 */
package com.valletro.f.result;

import java.util.ArrayList;
import java.util.List;

import com.valletro.net.DepthTick;

import java.io.PrintStream;

final class PositionRecord extends DataResult implements DepthTick {

	public PositionRecord() {
		super(14);
	}

	// Type 3 subtracts the uncleared quantity, types 4 and 7 read column 4 as is,
	// any other type subtracts the pending quantity
	@Override
	public long getVolumeAt(int priceType) {
		try {
			// With total 1000, uncleared 200 and pending 150, type 3 gives 800, types 4 and 7 give
			// column 4 as is, and type 1 gives 850; any exception gives 0.
			if (priceType == 3) {
				return getTotalVolume() - getUnclearedQuantity();
			} else if (priceType == 4 || priceType == 7) {
				return super.getLong(super.getCurrentRecord(), 4);
			} else {
				return getTotalVolume() - getPendingQuantity();
			}
		} catch (Exception e) {
			return 0L;
		}
	}

	@Override
	public String getSymbol() {
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		int size = getRecordCount();

		synchronized (this) {
			// Each pass moves the shared cursor, so it ends on the last row.
			for (int i = 0; i < size; ++i) {
				super.moveToRecord(i);
				out.println("Product Code : " + getSymbol());
				out.println("Product Name : " + getName());
				out.println("Qty          : " + getTotalVolume());
				out.println("Uncleared.Qty: " + getUnclearedQuantity());
				out.println("Lot.Size     : " + getLotSize());
				out.println("T+1          : " + getT1Quantity());
				out.println("T+2          : " + getT2Quantity());
				out.println();
			}
		}
	}

	@Override
	public String getName() {
		return (String) super.getObject(super.getCurrentRecord(), 2);
	}

	@Override
	public String getCode() {
		return (String) super.getObject(super.getCurrentRecord(), 9);
	}

	@Override
	public long getTotalVolume() {
		try {
			return super.getLong(super.getCurrentRecord(), 3);
		} catch (Exception e) {
			return 0L;
		}
	}

	public int getLotSize() {
		return super.getInt(super.getCurrentRecord(), 10);
	}

	public int getPendingQuantity() {
		try {
			int i = super.getInt(super.getCurrentRecord(), 11);
			// A cell read as Integer.MIN_VALUE counts as 0, so getVolumeAt then returns the full
			// total for other price types.
			if (i == Integer.MIN_VALUE) return 0;
			return i;
		} catch (Exception e) {
			return 0;
		}
	}

	public int getUnclearedQuantity() {
		try {
			return super.getInt(super.getCurrentRecord(), 5);
		} catch (Exception e) {
			return 0;
		}
	}

	public int getT1Quantity() {
		try {
			return super.getInt(super.getCurrentRecord(), 12);
		} catch (Exception e) {
			return 0;
		}
	}

	public int getT2Quantity() {
		try {
			return super.getInt(super.getCurrentRecord(), 13);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The current record's cells as text (a cash reply carries its figures as one record). */
	@Override
	public List<String> getMessageLines() {
		List<String> lines = new ArrayList<String>();
		// Stops at the first null cell, so any cells after a null are left out; each cell is
		// fetched twice, once for the test and once for toString.
		for (int i = 0; super.getObject(super.getCurrentRecord(), i) != null; i++) {
			lines.add(super.getObject(super.getCurrentRecord(), i).toString());
		}
		return lines;
	}
}
