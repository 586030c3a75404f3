/*
 * Message subtype that adds two string getters, a code and a label.
 */
package com.valletro.net;

public interface Labeled extends Message {
	String getCode();

	String getLabel();
}
