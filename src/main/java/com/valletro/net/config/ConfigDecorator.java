package com.valletro.net.config;

/**
 * Wraps a {@link ConnectionResult} and forwards calls to it.
 */
public class ConfigDecorator implements ConnectionResult
{
	/**
	 * Wrapped {@link ConnectionResult} instance to which most calls will be forwarded.
	 */
	private final ConnectionResult delegate;

	/**
	 * Sole constructor - takes the {@link ConnectionResult} instance to be decorated as parameter.
	 * 
	 * @param delegate the {@link ConnectionResult} to be decorated.
	 */
	public ConfigDecorator( ConnectionResult delegate )
	{
		// There is no null check here. A null delegate only fails once a call is forwarded to it.
		this.delegate = delegate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNonBlocking()
	{
		return delegate.isNonBlocking();
	}
}
