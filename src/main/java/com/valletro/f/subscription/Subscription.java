/*
 * Declares a subscription that can be started, stopped, given a timeout and fed a
 * ConnectionResult. Listener objects are handed in through Sink.accept, and isRunning reports its
 * running state.
 */
package com.valletro.f.subscription;

import com.valletro.net.config.ConnectionResult;
import com.valletro.net.Dispatcher;
import com.valletro.util.Sink;

public abstract interface Subscription extends Dispatcher, Sink<Subscription.Listener>
{
  public abstract void start();

  public abstract void setTimeout(long timeout);

  public abstract void subscribe(ConnectionResult result);

  public abstract void stop();

  public abstract boolean isRunning();

  public static abstract interface Listener
  {
    /** The gateway is up: start() reports it once it has connected. */
    public abstract void onConnected();
  }
}
