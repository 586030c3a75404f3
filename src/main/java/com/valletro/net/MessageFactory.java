/*
 * Creates a Message for a given short message code, one per call.
 */
package com.valletro.net;

public interface MessageFactory{

	Message create(short sCode);
}
