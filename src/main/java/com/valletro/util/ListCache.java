/*
 * Thread-shared cache that keeps unique items in up to two lists and hands them out as typed
 * arrays. add and toArrayOf both synchronize on the same lock. Cached arrays are rebuilt when the
 * dirty flag is set or when they have not been built yet. Subclasses supply newArray so the arrays
 * have the right element type.
 */
package com.valletro.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ListCache<T>
{
  private Object lock = new Object();

  private boolean dirty = false;

  private List<T> primary = null;

  private List<T> secondary = null;

  private T[] primaryArray = null;

  private T[] secondaryArray = null;

  private T[] combinedArray = null;

  protected boolean enabled = false;

  public ListCache(boolean enabled, int capacity)
  {
    this.enabled = enabled;

    // A capacity of -1 leaves primary null until the first add creates a list with room for 2.
    if (capacity != -1)

      this.primary = new ArrayList(capacity);
  }

  /**
   * Null items and items already present, by equals, are ignored. Only a real insertion marks the
   * arrays dirty.
   */
  private List<T> addUnique(List<T> list, T item) {
    if (item == null) return list;
    synchronized (this.lock) {
      if (list == null) list = new ArrayList(2);
      if (list.contains(item) == false) {
        list.add(item);

        this.dirty |= true;
      }
    }

    return list;
  }

  public void add(T e) {
    this.primary = addUnique(this.primary, e);
  }

  public T[] toArray2() { return toArrayOf(0); }

  /**
   * Type 0 returns the primary and secondary lists combined, type 1 only primary and type 2 only
   * secondary. A missing list, or any other type, returns null.
   */
  protected T[] toArrayOf(int type) {
    Object array;
    synchronized (this.lock) {
      switch (type) {
      case 0:
        if ((this.primary == null) && (this.secondary == null)) return null;
        if ((this.dirty) || (this.combinedArray == null)) {
          this.combinedArray = (T[]) merge(new List[] { this.primary, this.secondary });
        }

        array = this.combinedArray;
        break;
      case 1:
        if (this.primary == null) return null;
        if ((this.dirty) || (this.primaryArray == null)) this.primaryArray = (T[]) merge(new List[] { this.primary });
        array = this.primaryArray;
        break;
      case 2:
        if (this.secondary == null) return null;
        if ((this.dirty) || (this.secondaryArray == null)) this.secondaryArray = (T[]) merge(new List[] { this.secondary });
        array = this.secondaryArray;
        break;
      default:
        return null;
      }
    }

    return (T[]) array;
  }

  /**
   * With 3 primary and 2 secondary items, a 5-slot array is made; primary fills slots 0 to 2 and
   * secondary is copied into slots 3 and 4.
   */
  protected T[] merge(List<T>... lists)
  {
    int totalSize = 0;

    for (List item : lists) {
      totalSize += ((item != null) ? item.size() : 0);
    }

    T[] array = newArray(totalSize);

    int index = 0;

    int listLen = lists.length;

    if ((listLen > 0) && (lists[0] != null)) {
      array = lists[0].toArray(array);

      index += lists[0].size();
    }

    for (int i = 1; i < listLen; i++) {
      if (lists[i] != null) {
        int itemSize = lists[i].size();

        if (itemSize != 0)
        {
          Object[] temp = newArray(lists[i].size());

          temp = lists[i].toArray(temp);

          System.arraycopy(temp, 0, array, index, temp.length);

          index += itemSize;
        }
      }
    }

    return array;
  }

  protected abstract T[] newArray(int length);
}
