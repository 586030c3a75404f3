package com.valletro.net.config;

/**
 * Common type of the connection configurations.
 */
public interface ConnectionResult
{
	/**
	 * Whether returned object represents a non-blocking/asynchronous connection.
	 * 
	 * @return <code>true</code> for non-blocking, <code>false</code> otherwise.
	 */
	public boolean isNonBlocking();
}
