/*
 * Throws UnsupportedOperationException with the given title as its message; fail never returns
 * normally.
 */
package com.valletro.util;

public class Unsupported
{
  public static void fail(String title)
  {
    throw new UnsupportedOperationException(title);
  }
}
