package com.valletro.net;

/**
 * Message subtype that adds a symbol and numeric getters.
 */
public interface Quote extends Message {
	String getSymbol();

	double getBaseUrl();

	double getHigh();

	double getLow();

	double getVolume();
}
