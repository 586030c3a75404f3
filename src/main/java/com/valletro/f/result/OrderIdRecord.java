/*
 * Holds one text cell at record 0, column 0, returned as the description; dump writes it with
 * print, so no line break follows.
 */
package com.valletro.f.result;

import com.valletro.net.Described;

import java.io.PrintStream;

final class OrderIdRecord extends DataResult implements Described {

	public OrderIdRecord() {
		super(1);
	}

	@Override
	public String getDescription() {
		return (String) super.getObject(0, 0);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		out.print("Order ID: " + getDescription());
	}

}
