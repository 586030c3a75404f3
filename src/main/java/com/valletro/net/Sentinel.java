/*
 * Sentinel is a Message subtype that declares no members of its own.
 */
package com.valletro.net;

public interface Sentinel extends Message {
}
