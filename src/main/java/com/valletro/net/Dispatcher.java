package com.valletro.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends requests by short message code. Outcomes reach the caller through the request's callback.
 */
public interface Dispatcher {

	/**
	 * A shared <code>ConcurrentHashMap</code> from names to message codes.
	 */
	static Map<String, Short> handlers = new ConcurrentHashMap<String, Short>();

	/**
	 * Send the oRequest with the given sCode and report the outcome
	 * through the callback of the request.
	 * 
	 * @param sCode
	 * @param oRequest
	 * @return the status of the sending
	 */
	byte send(short sCode, Request oRequest);

	/**
	 * Builds an empty request bound to the given callback, ready to be filled with put.
	 */
	Request createRequest(Request.RequestCallback oRequestCallback);

	/**
	 * Handler registered for a message code.
	 */
	interface Handler2 {
	}
}
