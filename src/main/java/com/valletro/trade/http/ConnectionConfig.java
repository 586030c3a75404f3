/*
 * Dispatcher settings for HTTP access: request timeout, target URL text, TLS context, and the base
 * URL that AbstractRequest puts before every command name.
 */
package com.valletro.trade.http;

import com.valletro.net.Dispatcher;

import java.net.MalformedURLException;

import javax.net.ssl.SSLContext;

public interface ConnectionConfig extends Dispatcher {

    void setTimeout(long milliSec);

    void setText(String url) throws MalformedURLException;

    void setSslContext(SSLContext sslContext);

    String getBaseUrl();

    void setBaseUrl(String baseUrl);
}
