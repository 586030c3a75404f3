/*
 * A Request that also carries a text value, in which AbstractRequest stores the target URL.
 */
package com.valletro.trade.http;

import com.valletro.net.Request;

/**
 * The interface <code>TextValue</code> provides the definitions for a value-data object
 *
 */
public interface TextValue extends Request {

    void setText(CharSequence text);

    CharSequence getText();
}
