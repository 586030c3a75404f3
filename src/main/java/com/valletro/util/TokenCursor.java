/*
 * Reads tokens through a StringTokenizer, where runs of delimiters produce no empty tokens. In
 * mode 1 it reads straight from the tokenizer. In mode -1 it drains every token into an array and
 * hands them out from the last one back.
 */
package com.valletro.util;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class TokenCursor extends BaseCursor
{
  private StringTokenizer tokenizer;
  private String[] tokens = null;
  private int index;

  TokenCursor(String source, String delimiters)
  {
    super(source, delimiters);
  }

  /**
   * After filling, index points at the last token. For example, "a b c" gives tokens [a, b, c] and
   * index 2, so next returns "c", "b", then "a".
   */
  private void fillTokens() {
    this.index = this.tokenizer.countTokens();
    this.tokens = new String[this.index];

    int len = 0;

    while (this.tokenizer.hasMoreTokens()) this.tokens[(len++)] = this.tokenizer.nextToken();

    this.index -= 1;
  }

  protected void onModeChanged(byte newMode)
  {
    if (newMode == 1) {
      this.tokens = null;
      this.index = -1;

    }
    else
    {
      fillTokens();
    }
  }

  protected void onReset(String source, String delims) {
    this.tokenizer = new StringTokenizer(source, delims);

    if (this.mode == -1) {
      fillTokens();
    }
  }

  /**
   * In both modes this counts only the tokens not yet read, not the total.
   */
  public int count()
  {
    if (this.mode == -1) {
      return this.index + 1;
    }

    return this.tokenizer.countTokens();
  }

  public boolean hasMore()
  {
    if (this.mode == -1) {
      return this.index >= 0;
    }

    return this.tokenizer.hasMoreTokens();
  }

  public String next()
  {
    if (this.mode == -1) {
      if (this.index < 0) {
        throw new NoSuchElementException();
      }
      return this.tokens[(this.index--)];
    }

    return this.tokenizer.nextToken();
  }
}
