/*
 * HttpHandler is a Message subtype that declares no members of its own.
 */
package com.valletro.net;

public interface HttpHandler extends Message {
}
