/*
 * Fans stream events out to the StreamListener items stored in the cache. Each public event takes
 * the combined array and returns quietly when nothing was added. The enabled flag decides whether
 * a listener's exception ends the round or only skips that listener.
 */
package com.valletro.util;

import com.valletro.stream.StreamListener;
import java.io.IOException;

public class ListenerDispatcher extends ListCache{
  public ListenerDispatcher(boolean enabled, int capacity) {
    super(enabled, capacity);
  }

  /**
   * The IOException argument itself is not passed to listeners.
   */
  public void onError(IOException error) {
    StreamListener[] priority = (StreamListener[])super.toArray2();
    if (priority == null) return;
    // An error notifies listeners through fireStop, as the end of the stream.
    fireStop(priority, 0, priority.length, this.enabled);
  }

  public void onData(byte[] buffer, int limit, int offset) {
    StreamListener[] priority = (StreamListener[])super.toArray2();
    if (priority == null) return;
    // The buffer and both ints reach each listener's onData in the order they were received.
    fireData(priority, 0, priority.length, buffer, limit, offset, this.enabled);
  }

  /**
   * Calls onStart on each listener.
   */
  void fireStart(StreamListener[] e, int p, int op, boolean ento) {
    try {
      while (p < op) {
        e[p].onStart();

        p++;
      }
    }
    catch (Exception e2)
    {
      // unless told to stop on failure, carry on with the remaining listeners
      if (ento) return;
      fireStart(e, p + 1, op, ento);
    }
  }

  /**
   * When a listener throws and enabled is false, delivery resumes at the next index. For example,
   * with three listeners and the second one failing, the first and third still get the data. When
   * enabled is true, the remaining listeners are skipped.
   */
  void fireData(StreamListener[] e, int p, int op, byte[] buffer, int len, int limit, boolean ento) {
    try {
      while (p < op) {
        e[p].onData(buffer, len, limit);

        p++;
      }

    }
    catch (Exception e2)
    {
      if (ento) return;
      fireData(e, p + 1, op, buffer, len, limit, ento);
    }
  }

  public void start() {
    StreamListener[] priority = (StreamListener[])super.toArray2();
    if (priority == null) return;
    fireStart(priority, 0, priority.length, this.enabled);
  }

  /**
   * Calls onEnd on each listener.
   */
  void fireStop(StreamListener[] e, int p, int op, boolean ento) {
    try {
      while (p < op) {
        e[p].onEnd();

        p++;
      }
    }
    catch (Exception e2)
    {
      if (ento) return;
      fireStop(e, p + 1, op, ento);
    }
  }

  /**
   * Creates StreamListener arrays, so the casts of toArray2's result in this class succeed.
   */
  protected Object[] newArray(int length) {
    return newListenerArray(length);
  }

  public void stop() {
    StreamListener[] priority = (StreamListener[])super.toArray2();
    if (priority == null) return;
    fireStop(priority, 0, priority.length, this.enabled);
  }

  protected StreamListener[] newListenerArray(int length) {
    return new StreamListener[length];
  }
}
