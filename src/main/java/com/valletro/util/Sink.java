/*
 * Consumer of single items, handed one at a time to accept.
 */
package com.valletro.util;

public abstract interface Sink<O>
{
  public abstract void accept(O item);
}
