/*
 * Message subtype that adds a single getter for a name.
 */
package com.valletro.net;

public interface Named extends Message {
	String getName();
}
