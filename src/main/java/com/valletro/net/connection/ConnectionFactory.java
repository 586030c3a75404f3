/*
 * Creates proxy settings and a Gateway subscription for the trading connection. createResult wraps
 * its arguments in an HTTP-type ProxyConfig. createConnection builds a Gateway, whose constructor
 * points its TradeDispatcher at HOST and PATH, and stores the result through subscribe. Requests
 * are built and sent by delegating to the dispatcher. start, stop and isRunning only change a
 * volatile flag, and start calls the listener given to accept only if one is already set, so
 * accept must come before start for onConnected to fire.
 */
package com.valletro.net.connection;

import com.valletro.f.subscription.Subscription;
import com.valletro.net.Request;
import com.valletro.net.config.ConnectionResult;
import com.valletro.net.config.ProxyConfig;
import com.valletro.net.http.gateway.TradeDispatcher;

import java.net.MalformedURLException;
import java.net.Proxy;

/**
 * Builds the connection to the broker's trading gateway: the proxy settings, and the gateway that
 * sends the trade protocol's requests over HTTPS with TradeDispatcher.
 */
public class ConnectionFactory {

	/** The broker's trade web server; TradeDispatcher appends each request's command name. */
	static final String HOST = "https://mob01.broker.example:8443", PATH = "tradeWebServer";

	public ConnectionResult createResult(String host, int port, String user, String password, String domain,
			int connectTimeout, int readTimeout) {
		// The proxy type is always HTTP; the credentials and both timeouts pass through unchanged.
		return new ProxyConfig(Proxy.Type.HTTP, host, port, user, password, domain, connectTimeout, readTimeout);
	}

	/** A null result connects directly. */
	public Subscription createConnection(ConnectionResult result) {
		// Each call builds a new Gateway with its own dispatcher, so no state is shared between
		// connections.
		Gateway gateway = new Gateway();
		gateway.subscribe(result);
		return gateway;
	}

	/**
	 * The trading gateway: requests go out one HTTP exchange each, so starting connects nothing: it
	 * marks the session started and reports the connection to the accepted listener. A proxy reaches HttpURLConnection through the system's proxy settings.
	 */
	static final class Gateway implements Subscription {
		final TradeDispatcher dispatcher = new TradeDispatcher();
		private ConnectionResult proxy;
		private Listener listener;
		/**
		 * volatile, so a stop made on one thread is seen by isRunning on another.
		 */
		private volatile boolean running;

		Gateway() {
			try {
				// HOST is a constant, so a malformed URL fails on every construction; it is
				// wrapped in IllegalStateException instead of being declared.
				dispatcher.setText(HOST);
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
			dispatcher.setBaseUrl(PATH);
		}

		@Override
		public byte send(short code, Request request) {
			return dispatcher.send(code, request);
		}

		@Override
		public Request createRequest(Request.RequestCallback callback) {
			return dispatcher.createRequest(callback);
		}

		@Override
		public void start() {
			running = true;
			// With no listener yet, the connected callback is skipped, not deferred; a later
			// accept does not replay it.
			if (listener != null) {
				listener.onConnected();
			}
		}

		@Override
		public void stop() {
			running = false;
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public void setTimeout(long timeout) {
			dispatcher.setTimeout(timeout);
		}

		@Override
		public void subscribe(ConnectionResult result) {
			proxy = result;
		}

		@Override
		public void accept(Listener listener) {
			this.listener = listener;
		}
	}
}
