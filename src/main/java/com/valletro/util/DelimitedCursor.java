/*
 * Splits a string on the first delimiter character alone, reading forward or backward. The token
 * boundaries are kept in position, tokenEnd and limit. hasMore finds the end of the next token and
 * caches it in tokenEnd. next cuts the token out and calls advance, which steps over the delimiter
 * and clears tokenEnd. As a result, hasMore may be called any number of times before next.
 */
package com.valletro.util;

import java.util.NoSuchElementException;

class DelimitedCursor extends BaseCursor
{
  /**
   * UNSET and BACKWARD share the value -1, which is also what indexOf and lastIndexOf return when
   * nothing is found.
   */
  protected static byte UNSET = -1;
  protected static byte BACKWARD = -1;
  protected static byte FORWARD = 1;

  protected byte direction = FORWARD;

  // set from the super constructor through onReset, so no initializers here
  protected int position;
  protected int tokenEnd;
  protected int limit;
  protected int count;
  protected char delimiter;

  public DelimitedCursor(String source, String delimiters)
  {
    super(source, delimiters);
  }

  /**
   * Moving backward starts at the end of the source and stops at 0. Moving forward starts at 0 and
   * stops at the length. An empty source already counts as exhausted.
   */
  private void reset() {
    this.tokenEnd = UNSET;
    byte newDirection;
    if (this.mode == -1) {
      this.position = this.source.length();
      this.limit = 0;
      newDirection = BACKWARD;
    } else {
      this.position = 0;
      this.limit = this.source.length();
      newDirection = FORWARD;
    }
    this.direction = newDirection;

    if (this.position == this.limit)
      this.tokenEnd = this.limit;
  }

  private boolean findPrevious()
  {
    if (this.position <= 0) return false;

    if (this.tokenEnd != UNSET) return true;

    // Searching starts before position, since after the first backward step position sits on a delimiter.
    int prevPos = this.source.lastIndexOf(this.delimiter, this.position - 1);

    if (prevPos == UNSET) prevPos = -1;

    this.tokenEnd = (prevPos + 1);

    return true;
  }

  /**
   * Trace for "a,b": first tokenEnd=1 giving "a", then position 2 and tokenEnd=3 giving "b", then
   * position 4 stops the cursor. A trailing delimiter yields no final empty token.
   */
  private boolean findNext() {
    if (this.position >= this.limit) return false;

    if (this.tokenEnd != UNSET) return true;

    int nextPos = this.source.indexOf(this.delimiter, this.position);

    this.tokenEnd = ((nextPos == UNSET) ? this.limit : nextPos);

    return true;
  }

  protected void onModeChanged(byte newMode)
  {
    reset();
  }

  protected void onReset(String source, String delimiters) {
    reset();

    this.delimiter = (Strings.isBlank(delimiters) ? null : delimiters.charAt(0));

    this.count = UNSET;
  }

  public boolean skip()
  {
    if (hasMore()) {
      advance();
      return true;
    }

    return false;
  }

  /**
   * Counts the tokens once by rewinding and skipping through them, then restores position and
   * tokenEnd, so reading continues where it was. The cached count lasts until the next reset.
   */
  public int count()
  {
    if (this.count == UNSET) {
      int backPos = this.position;
      int backEnd = this.tokenEnd;

      reset();

      int counter = 0;
      while (hasMore()) {
        skip();
        counter++;
      }
      this.count = counter;

      this.position = backPos;
      this.tokenEnd = backEnd;
    }

    return this.count;
  }

  public boolean hasMore()
  {
    return this.mode == -1 ? findPrevious() : findNext();
  }

  public String next()
  {
    // hasMore runs only when no token end is cached, so the lookup happens once per token.
    if ((this.tokenEnd == UNSET) && (!hasMore())) {
      throw new NoSuchElementException();
    }
    String token = this.mode == -1 ? 
      this.source.substring(this.tokenEnd, this.position) : 
      this.source.substring(this.position, this.tokenEnd);

    advance();

    return token;
  }

  protected void advance() {
    // Steps past the delimiter: +1 forward, -1 backward to land on it.
    this.position = (this.tokenEnd + this.direction);

    this.tokenEnd = UNSET;
  }
}
