/*
 * Message subtype that adds a single getter for a title.
 */
package com.valletro.net;

public interface Titled extends Message {
	String getTitle();
}
