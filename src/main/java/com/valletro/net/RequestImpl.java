/*
 * Holds one request's state: integer-keyed parameters, a message code, the response message and a
 * cancelled flag, next to a callback that must be present. A dispatcher reads the parameters,
 * stores the code and message, and checks the cancelled flag to choose which callback to call.
 */
package com.valletro.net;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestImpl implements Request {
	
	private Message message;
	private short code;
	private boolean cancelled = false;
	private final RequestCallback callback;
	private Map<Integer, Object> props;

	/**
	 * The map is kept by reference, so later changes by the caller show up here; a null map is
	 * allowed and is created on the first put. A null callback throws NullPointerException.
	 */
	public RequestImpl(Map<Integer, Object> oValueMap, RequestCallback oCallBack) {
		if (oCallBack == null) {
			throw new NullPointerException("Missing 'oHandler' in the arguments");
		}
		this.callback = oCallBack;
		this.props = oValueMap;
	}

	@Override
	public RequestCallback getCallback() {
		return callback;
	}

	@Override
	public Object get(int iKey) {
		// Returns null both when no map exists yet and when the key is absent.
		if(props == null)
			return null;
		return props.get(iKey);
	}

	@Override
	public void put(int iKey, Object oValue) {
		if(props==null){
			// A LinkedHashMap keeps insertion order, so keys() then yields keys in the order they
			// were first put.
			props = new LinkedHashMap<Integer, Object>();
		}
		props.put(iKey, oValue);
	}

	@Override
	public void setMessage(Message oMessage) {
		this.message = oMessage;
	}

	@Override
	public void setCode(short sCode) {
		this.code = sCode;
	}

	@Override
	public void setCancelled(boolean bCancelled) {
		this.cancelled = bCancelled;
	}

	@Override
	public Message getMessage() {
		return message;
	}

	@Override
	public short getCode() {
		return code;
	}


	public Iterator<Integer> keys() {
		// Returns null rather than an empty iterator when no parameter has been stored.
		if(props == null)
			return null;
		
		return props.keySet().iterator();
	}


	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public String toString() {
		final StringBuilder oBuilder = new StringBuilder();
		oBuilder.append("TradeRequest@");
		oBuilder.append(hashCode());
		oBuilder.append('[');
		oBuilder.append("Callback:");
		// The callback cannot be null after the constructor check; a missing map prints as "null"
		// through String.valueOf.
		oBuilder.append(callback.toString());
		oBuilder.append("Props:");
		oBuilder.append(String.valueOf(props));
		return oBuilder.toString();
	}
}
