/*
 * Implements every RequestCallback method with an empty body, so a subclass overrides only the
 * callbacks it needs and ignores the others.
 */
package com.valletro.net;

public class CallbackAdapter implements Request.RequestCallback {

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(Request oRequest) {
	}

	@Override
	public void onError(Request oRequest, Exception oException) {
	}

	@Override
	public void onResult(Request oRequest, Object oResponse) {
	}

	@Override
	public void onComplete(Request oRequest) {
	}

	@Override
	public void onData(Request oRequest, Object oResponse) {
	}
}
