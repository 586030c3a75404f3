/*
 * Message subtype that adds a single readiness check, isReady().
 */
package com.valletro.net;

public interface Checkable extends Message {
	boolean isReady();
}
