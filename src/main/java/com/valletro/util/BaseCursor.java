/*
 * Shared base for the cursors. It keeps the source, delimiters and direction mode, where 1 reads
 * forward and -1 backward. Subclasses keep their own position through the onReset and
 * onModeChanged callbacks. The constructor runs reset first, so subclass state is built while the
 * mode is still 1.
 */
package com.valletro.util;

abstract class BaseCursor
implements CountableCursor
{
  protected String source;
  protected String delimiters;
  protected byte mode = 1;

  public BaseCursor(String source, String delimiters) {
    reset(source, delimiters);
    setMode((byte)1);
  }

  public boolean hasNext() {
    return hasMore();
  }

  /**
   * A real change of mode restarts the cursor from its start in the new direction, and only then
   * is onModeChanged called. Setting the same mode is a no-op that returns false.
   */
  public boolean setMode(byte mode) {
    if (this.mode != mode) {
      this.mode = mode;

      reset(this.source, this.delimiters);

      onModeChanged(this.mode);
      return true;
    }
    return false;
  }

  public boolean reset(String source, String delimiters) {
    this.source = source;
    this.delimiters = delimiters;

    onReset(source, delimiters);
    return true;
  }

  /**
   * Strings.toInt is called with no fallback, so a non-numeric token, or null, throws
   * NumberFormatException.
   */
  public int nextInt() {
    return Strings.toInt(next());
  }

  protected abstract void onModeChanged(byte mode);

  protected abstract void onReset(String source, String delimiters);

  public long nextLong()
  {
    return Strings.toLong(next());
  }

  /**
   * Consumes one token through next and discards it; it returns false when none remain.
   */
  public boolean skip() {
    if (!hasMore()) {
      return false;
    }
    next();
    return true;
  }
}
