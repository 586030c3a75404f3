/*
 * Message subtype that adds a single getter for a description.
 */
package com.valletro.net;

public interface Described extends Message {
	String getDescription();
}
