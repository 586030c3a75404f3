/*
 * Holds fixed settings for reaching a host through a java.net proxy, together with credentials,
 * domain and timeouts, and always reports a blocking connection.
 */
package com.valletro.net.config;

import java.net.Proxy;

public class ProxyConfig implements ConnectionResult
{
	private final Proxy.Type type;
	final String host;
	final int port;
	final String username;
	final String password;
	final String domain;
	final int connectTimeout;
	final int readTimeout;

	public ProxyConfig( Proxy.Type type, String host, int port, String username, String password, String domain, int connectTimeout, int readTimeout )
	{
		this.type = type;
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.domain = domain;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNonBlocking()
	{
		return false;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( o == null ) return false;
		boolean match = false;
		if ( o instanceof ProxyConfig )
		{
			ProxyConfig that = (ProxyConfig)o;
			// Equality considers only host, port, domain and connect timeout, so configs that
			// differ only in type, credentials or read timeout compare equal.
			match =
					this.host.equals( that.host ) &&
							this.port == that.port &&
							this.domain.equals( that.domain ) &&
							this.connectTimeout == that.connectTimeout;
		}
		return match;
	}
}
