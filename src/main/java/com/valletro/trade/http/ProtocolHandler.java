/*
 * Per-command contract for an HTTP dispatcher. encodeRequest fills the URL or body,
 * getContentLength sizes that body, createResponse supplies the Message that parseResponse fills
 * from the reply, getParamName names each numeric request key, and getHttpMethod picks GET or
 * POST.
 */
package com.valletro.trade.http;

import com.valletro.net.Dispatcher;
import com.valletro.net.Message;
import com.valletro.net.Request;

import java.nio.ByteBuffer;

public interface ProtocolHandler extends Dispatcher.Handler2 {

    byte encodeRequest(ConnectionConfig config, short command, ByteBuffer buffer, TextValue request);
    /**
     * Returns the length of the request body
     */
    int getContentLength(short command, Request request);

    Message createResponse(short command);

    String getParamName(short command, int code);

    byte parseResponse(ConnectionConfig config, short command, ByteBuffer buffer, TextValue reply);

    String getHttpMethod();
}
