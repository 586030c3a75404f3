/*
 * Lets subclasses implement only onFailure, because errors and any onData delivery are routed to
 * it. The request from onSuccess is kept so cancel() can flag it until reset() clears it.
 */
package com.valletro.android;

import com.valletro.net.Message;
import com.valletro.net.Request;

public abstract class ListenerAdapter implements Request.RequestCallback {

	/** The request being sent; cancel() marks it cancelled, so its result reaches onStart instead of onResult. */
	private Request pending;

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(Request request) {
		pending = request;
	}

	public void cancel() {
		if (pending != null) {
			pending.setCancelled(true);
		}
	}

	public void reset() {
		pending = null;
	}

	@Override
	public void onError(Request request, Exception e) {
		onFailure(request, e);
	}

	@Override
	public void onResult(Request request, Object data) {
		boolean isMessage = data instanceof Message;
	}

	@Override
	public void onComplete(Request request) {
	}

	abstract public void onFailure(Request request, Exception e);

	@Override
	public void onData(Request request, Object data) {
		// Any data delivered through this callback is reported as a failure with a fixed message.
		onFailure(request, new Exception("Operation Fail"));
	}

}
