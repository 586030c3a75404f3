/*
 * Reads order rows through the cursor and attaches trade detail: getDepth builds a TradeRecord
 * from an Object[][] table held in column 16 of record 0 and keeps it in trades for later calls.
 * The other getters convert fixed columns of the current row, with getStatus2, getRemark and
 * getNote mapping null or "-1" cells to defaults.
 */
package com.valletro.f.result;

import com.valletro.net.Sentinel;
import com.valletro.net.StockSnapshot;

import java.io.PrintStream;
import java.util.Calendar;

final class OrderRecord extends DataResult implements StockSnapshot {

	/**
	 * Stays null until getDepth succeeds; because it always comes from record 0, every row shares
	 * the same trade table.
	 */
	private Sentinel trades;

	public OrderRecord() {
		super(18);
	}

	private String getRawRemark() {
		return (String) super.getObject(getCurrentRecord(), 10);
	}

	@Override
	public String getSymbol() {
		return (String) super.getObject(getCurrentRecord(), 0);
	}

	@Override
	public char getStatus2() {
		Character c = (Character) super.getAs(super.getCurrentRecord(), 1, Character.class, 0);
		// A null from getAs becomes the character '0'.
		return c == null ? '0' : c.charValue();
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		int size = getRecordCount();

		for (int index = 0; index < size; ++index) {
			// Moves the shared cursor, so dump leaves it on the last row.
			moveToRecord(index);

			out.println("OrderID      : " + getExchange());
			out.println("Product Code : " + getSymbol());
			out.println("Product Name : " + getName());
			out.println("Buy/Sell Ind : " + getStatus2());
			out.println("Qty          : " + getQuantity2());
			out.println("Exec.Qty     : " + getQuantity());
			out.println("Out.Qty      : " + getTurnover());
			out.println("Price        : " + getChange());
			out.println("Status       : " + getStatusCode());
			out.println("C.Timestamp  : " + (getTime2() != null ? getTime2().getTime() : ""));
			out.println("Lot Size     : " + getLotSize());
			out.println("Trade Type   : " + getNote());
			out.println("Trade detail --");
		}
	}

	@Override
	public String getName() {
		return (String) super.getObject(getCurrentRecord(), 13);
	}

	@Override
	public int getLotSize() {
		return super.getInt(getCurrentRecord(), 14);
	}

	@Override
	public float getChange() {
		return super.getFloat(getCurrentRecord(), 2);
	}

	@Override
	public long getTurnover() {
		return super.getLong(getCurrentRecord(), 4);
	}

	@Override
	public long getQuantity() {
		return super.getLong(getCurrentRecord(), 5);
	}

	@Override
	public String getStatusCode() {
		return (String) super.getObject(super.getCurrentRecord(), 7);
	}

	@Override
	public String getExchange() {
		return (String) super.getObject(getCurrentRecord(), 9);
	}

	@Override
	public Calendar getTime2() {
		return (Calendar) super.getAs(super.getCurrentRecord(), 11, Calendar.class, "yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public String getRemark() {
		String tradeType = (String) super.getObject(super.getCurrentRecord(), 12);
		// A "-1" cell becomes an empty string, while a null cell passes through as null.
		if ("-1".equals(tradeType)) return "";
		return tradeType;
	}

	@Override
	public Sentinel getDepth() {
		// Any exception while reading or setting the table is printed and swallowed, leaving
		// trades null so the next call tries again and callers can receive null.
		if (trades == null) {
			try {
				Object[][] table = (Object[][]) super.getAs(0, 16, Object[][].class, null);
				Sentinel sentinel = new TradeRecord();
				sentinel.setTable(table);
				trades = sentinel;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return trades;
	}

	@Override
	public String getNote() {
		String raw = getRawRemark();
		// A null cell yields an empty string instead of null, and other text is trimmed.
		return raw == null ? "" : raw.trim();
	}

	public long getQuantity2() {
		return super.getLong(getCurrentRecord(), 3);
	}
}
