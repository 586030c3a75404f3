/*
 * Reads two text cells of the current record, column 0 as the code and column 1 as the label, and
 * dump prints both under the labels ERND and ESESS.
 */
package com.valletro.f.result;

import com.valletro.net.Labeled;

import java.io.PrintStream;

public class SessionStatus extends DataResult implements Labeled {

	@Override
	public String getCode() {
		return (String) super.getObject(super.getCurrentRecord(), 0);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		out.println("ERND             : " + getCode());
		out.println("ESESS            : " + getLabel());
	}

	@Override
	public String getLabel() {
		return (String) super.getObject(super.getCurrentRecord(), 1);
	}
}
