/*
 * Static string helpers routed through one shared instance, so a subclass could change how they
 * parse. toInt and toLong pass useDefault=false, so malformed text or null throws
 * NumberFormatException instead of returning the MIN_VALUE default.
 */
package com.valletro.util;

public class Strings
{
  private static Strings INSTANCE = new Strings();

  static boolean initialized = false;

  protected Strings() {
  }

  public static long toLong(String number) {
    return instance().parseLongOr(number, false, -9223372036854775808L);
  }
  static Strings instance() {
    return INSTANCE;
  }
  public static final int toInt(String number) {
    return instance().parseIntOr(number, false, -2147483648);
  }

  private static void init() {
  }

  public static boolean isBlank(String str) {
    return instance().isEmptyString(str);
  }

  /**
   * The default value is returned only when useDefault is true and parsing fails.
   */
  protected int parseIntOr(String number, boolean useDefault, int defaultValue)
  {
    try {
      return Integer.parseInt(number);
    }
    catch (NumberFormatException e) {
      if (!useDefault) throw e;
    }
    return defaultValue;
  }

  protected long parseLongOr(String number, boolean useDefault, long defaultValue)
  {
    try
    {
      return Long.parseLong(number);
    }
    catch (NumberFormatException e) {
      if (!useDefault) throw e;
    }
    return defaultValue;
  }

  /**
   * Only null and "" count as blank; whitespace such as " " does not.
   */
  boolean isEmptyString(String str)
  {
    return (str == null) || (str.equals(""));
  }

  static
  {
    init();
  }
}
