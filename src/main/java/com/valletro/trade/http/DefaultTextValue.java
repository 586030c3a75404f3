/*
 * A RequestImpl built from a key map and a callback that also carries one text value, where
 * encodeRequest stores the target URL; the text stays null until it is set.
 */
package com.valletro.trade.http;

import com.valletro.net.Request;
import com.valletro.net.RequestImpl;

import java.util.Map;

/**
 * The class <code>DefaultTextValue</code> provides a default implementation for
 * TextValue
 */
class DefaultTextValue extends RequestImpl implements TextValue {

    private CharSequence text;

    DefaultTextValue(Map<Integer, Object> map, Request.RequestCallback callback) {
        super(map, callback);
    }

    @Override
    public void setText(CharSequence text) {

        this.text = text;
    }

    @Override
    public CharSequence getText() {

        return text;
    }
}
