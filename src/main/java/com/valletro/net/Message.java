package com.valletro.net;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Root of every message type. It is Serializable, so implementations need serializable fields.
 */
public interface Message extends Serializable {
	Object getTag();

	String getMessage();

	double scale(int iStatus, int iPrevclose);

	void dump(PrintStream oOutStream);

	void setValue(Object oRequest);

	void setText(String console);

	void logError(String sMessage, String sRequest, Exception oException);

	void setTable(Object[][] orders);

	void setCode(int iCode);

	boolean isValid();

	String getKey();

	String getHost();

	String getPath();

	String getToken();

	int getStatus();
}
