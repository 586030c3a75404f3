/*
 * Serializable base of the message interfaces here, declaring accessors for the response, text,
 * error state and token, setters for value, text and a table, record positioning and a dump to a
 * PrintStream.
 */
package com.valletro.net;

import java.io.PrintStream;
import java.io.Serializable;

public interface Message extends Serializable {
	Object getResponse();

	String getMessage();

	double scale(int iStatus, int iPrevclose);

	void dump(PrintStream oOutStream);

	void setValue(Object oRequest);

	void setText(String console);

	void logError(String sMessage, String sRequest, Exception oException);

	void setTable(Object[][] orders);

	void moveToRecord(int iCode);

	boolean hasError();

	String getErrorCode();

	String getErrorMessage();

	String getResponseMessage();

	String getToken();

	int getRecordCount();
}
