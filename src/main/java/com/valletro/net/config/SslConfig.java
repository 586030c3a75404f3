/*
 * Decorates a connection configuration with an SSLContext and a cipher-suite ordering, and passes
 * any wrapped configuration that reports non-blocking to Unsupported.fail.
 */
package com.valletro.net.config;

import java.util.Comparator;

import javax.net.ssl.SSLContext;

import com.valletro.util.Unsupported;

class SslConfig extends ConfigDecorator
{
	public static final String[] TLS_PROTOCOLS = { "TLSv1" };

	// Orders cipher suites with the "SSL_" prefix after the others.
	Comparator<String> cipherSuiteOrder = new Comparator<String>()
	{

		private int compareSuites( String s1, String s2 )
		{
			int rc = 0;
			// Returns 0 when either name is null or both fall on the same side of the SSL_ split,
			// so a stable sort such as Collections.sort keeps such pairs in input order.
			if ( s1 != null && s1.startsWith( "SSL_" ) && s2 != null && !s2.startsWith( "SSL_" ) ) rc = 1;
			else if ( s1 != null && !s1.startsWith( "SSL_" ) && s2 != null && s2.startsWith( "SSL_" ) ) rc = -1;
			return rc;
		}

		@Override
		public int compare( String s1, String s2 )
		{
			return compareSuites(s1,s2);
		}
	};

	private final SSLContext sslContext;

	public SslConfig( SSLContext sslContext, ConnectionResult config )
	{
		super( config );
		this.sslContext = sslContext;
		if ( config.isNonBlocking() ) Unsupported.fail("Does not support wrapped NIO-based connection config");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNonBlocking()
	{
		// Reports blocking regardless of the wrapped configuration.
		return false;
	}
}
