/*
 * Picks a cursor implementation for a source string and delimiter set through one shared default
 * factory.
 */
package com.valletro.util;

public class CursorFactory
{
  private static CursorFactory DEFAULT = new CursorFactory();

  protected CursorFactory() {
  }

  public static CountableCursor create(String source, String delimiters) { return DEFAULT.createAuto(source, delimiters); }

  public static CountableCursor createTokens(String source, String delimiters) {
    return DEFAULT.newTokenCursor(source, delimiters);
  }

  public static CountableCursor createDelimited(String source, String delimiters) {
    return new DelimitedCursor(source, delimiters);
  }
  /**
   * Delimiters must be non-null. More than one delimiter character, such as ",;", selects a
   * StringTokenizer-based TokenCursor, which skips empty tokens. A single character such as ","
   * selects DelimitedCursor, which splits "a,,b" into "a", "", "b".
   */
  protected CountableCursor createAuto(String source, String delimiters) {
    return delimiters.length() > 1 ? 
      createTokens(source, delimiters) : 
      createDelimited(source, delimiters);
  }

  protected CountableCursor newTokenCursor(String source, String delimiters) {
    return new TokenCursor(source, delimiters);
  }
}
