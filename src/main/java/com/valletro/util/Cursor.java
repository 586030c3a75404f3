/*
 * Token reader; hasNext and hasMore both report whether another token is available.
 */
package com.valletro.util;

public abstract interface Cursor
{
  public abstract boolean hasNext();

  public abstract int nextInt();

  public abstract long nextLong();

  public abstract boolean hasMore();

  public abstract String next();
}
