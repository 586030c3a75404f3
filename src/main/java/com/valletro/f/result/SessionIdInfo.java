/*
 * Reads a session id as the title from column 0 of the current record, and dump prints it on one
 * labelled line.
 */
package com.valletro.f.result;

import com.valletro.net.Titled;

import java.io.PrintStream;

public class SessionIdInfo extends DataResult implements Titled {

	@Override
	public String getTitle() {
		return (String) super.getObject(super.getCurrentRecord(), 0);
	}

	@Override
	public void dump(PrintStream out) {
		if (out == null) return;

		out.println("Session ID             : " + getTitle());
	}
}
