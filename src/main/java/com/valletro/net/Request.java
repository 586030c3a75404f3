package com.valletro.net;

import java.util.Iterator;

/**
 * Request is a container of parameters and response message.<br>
 * Use {@link Dispatcher#createRequest(RequestCallback)} to create a Request object 
 * and use {@link #put(int, Object)} to store any parameters as key-value pair in this request.<br>
 * It can be passed to {@link Dispatcher#send(short, Request)}.
 */
public interface Request {

	/**
	 * Get the callback assigned to this request
	 * 
	 * @return the assigned callback
	 */
	RequestCallback getCallback();

	/**
	 * Get parameter value of the given key
	 * 
	 * @param iKey
	 * @return the parameter value of the given key
	 */
	Object get(int iKey);

	/**
	 * Put key-value pair in this request
	 * 
	 * @param iKey
	 * @param oValue
	 */
	void put(int iKey, Object oValue);

	/**
	 * Set the response message of this request
	 * 
	 * @param oMessage
	 */
	void setMessage(Message oMessage);

	/**
	 * Set the code of this request
	 * 
	 * @param sCode
	 */
	void setCode(short sCode);

	/**
	 * Cancelled the request or not.<br>
	 * If this request is cancelled, {@link RequestCallback#onStart()} is invoked
	 * in place of the other callbacks that report the outcome.
	 * 
	 * @param bCancelled
	 */
	void setCancelled(boolean bCancelled);

	/**
	 * Return the response message
	 * 
	 * @return response message
	 */
	Message getMessage();

	/**
	 * Return the code of this request
	 * 
	 * @return code
	 */
	short getCode();

	/**
	 * Return the keys of the key-value pair parameters
	 * 
	 * @return Iterator of Integer object that store keys
	 */
	Iterator<Integer> keys();

	/**
	 * Return this request is cancelled or not
	 * 
	 * @return if it is cancelled,return true,otherwise false.
	 */
	boolean isCancelled();

	/**
	 * RequestCallback is a set of callback functions of this request 
	 * and they are invoked during {@link Dispatcher#send(short, Request)}.
	 */
	interface RequestCallback {

		/**
		 * It will be invoked instead of the other outcome callbacks 
		 * when the request has been cancelled.
		 */
		void onStart();

		/**
		 * It will be invoked after the request has been encoded,
		 * before the network connection is opened.
		 * 
		 * @param oRequest
		 */
		void onSuccess(Request oRequest);

		/**
		 * When there are some I/O errors or connection error occurred, 
		 * this method will be invoked unless the request is cancelled
		 * 
		 * @param oRequest
		 * @param oException
		 */
		void onError(Request oRequest, Exception oException);

		/**
		 * It will be invoked with the response message
		 * after a successful response has been decoded
		 * 
		 * @param oRequest
		 * @param oResponse
		 */
		void onResult(Request oRequest, Object oResponse);

		/**
		 * It will be invoked after the request has been sent,
		 * before the response is read
		 * 
		 * @param oRequest
		 */
		void onComplete(Request oRequest);

		/**
		 * It will be invoked with the response message
		 * when the server answers with an HTTP error code
		 * 
		 * @param oRequest
		 * @param oResponse
		 */
		void onData(Request oRequest, Object oResponse);
	}
}
