/*
 * Reads order detail rows: getters convert fixed columns of the row under the cursor through
 * getObject, getFloat, getInt or getAs, the last given either Character.class or a date pattern.
 * dump prints each row after moving the cursor to it. getChange turns any exception into 0f,
 * getStatus3 maps a null character to '0', and getRemark trims the trade-type text in column 12.
 */
package com.valletro.f.result;

import com.valletro.net.QuoteSnapshot;

import java.io.PrintStream;
import java.util.Calendar;

final class OrderDetailRecord extends DataResult implements QuoteSnapshot {

	public OrderDetailRecord() {
		super(17);
	}

	private String getRawTradeType() {
		return (String) super.getObject(super.getCurrentRecord(), 12);
	}

	@Override
	public String getSymbol() {
		return (String) super.getObject(super.getCurrentRecord(), 3);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		// Prints the parent dump first, then each row selected through moveToRecord.
		super.dump(out);
		
		int size = getRecordCount();

		for (int index = 0; index < size; ++index) {
			moveToRecord(index);

			out.println("OrderID      : " + getSource());
			out.println("Product Code : " + getName());
			out.println("Product Name : " + getCode());
			out.println("Buy/Sell Ind : " + getStatus3());
			out.println("Qty          : " + getRank());
			out.println("Exec. Qty    : " + getCount());
			out.println("Price        : " + getChange());
			out.println("Status       : " + getUnit());
			// The timestamp is fetched twice, once for the null test and once for getTime, and an
			// empty string is printed when it is null.
			out.println("C.Timestamp  : " + (getTime3() != null ? getTime3().getTime() : ""));
			out.println("Trade Type   : " + getRemark());
			out.println();
		}

	}

	@Override
	public String getName() {
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}

	@Override
	public String getCode() {
		return (String) super.getObject(super.getCurrentRecord(), 10);
	}

	@Override
	public char getStatus3() {
		// A null from getAs becomes the character '0', not the char value 0.
		Character c = (Character) super.getAs(super.getCurrentRecord(), 2, Character.class, 0);
		return c == null ? '0' : c.charValue();
	}

	@Override
	public float getChange() {
		try {
		return super.getFloat(super.getCurrentRecord(), 4);
		}catch(Exception e){
			
		}

		// Reached only when getFloat throws, since the exception is swallowed.
		return 0f;
	}

	@Override
	public int getRank() {
		return super.getInt(super.getCurrentRecord(), 5);
	}

	@Override
	public int getCount() {
		return super.getInt(super.getCurrentRecord(), 6);
	}

	@Override
	public String getUnit() {
		return (String) super.getObject(super.getCurrentRecord(), 7);
	}

	@Override
	public String getSource() {
		return (String) super.getObject(super.getCurrentRecord(), 8);
	}

	@Override
	public Calendar getTime3() {
		return (Calendar) super.getAs(super.getCurrentRecord(), 9, Calendar.class, "yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public String getRemark() {
		try {
			String trade = getRawTradeType();
			// trim strips surrounding spaces, so "  ABC " becomes "ABC"; a null cell makes trim
			// throw NullPointerException, which the catch turns into a null result.
			return trade.trim();
		} catch (NullPointerException e) {
			return null;
		}
	}
}
