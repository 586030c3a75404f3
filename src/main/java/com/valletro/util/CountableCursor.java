/*
 * Adds a count of tokens to the Cursor contract.
 */
package com.valletro.util;

public interface CountableCursor extends Cursor {

  public abstract int count();
}
