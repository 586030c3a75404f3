/*
 * Turns bytes into two hex digits each, high nibble first, and back again. encode builds lowercase
 * digits with Character.forDigit and upper-cases the whole array when asked. decode pairs
 * characters through digit, which rejects anything Character.digit cannot read in base 16.
 */
package com.valletro.util;

/**
 * Hex text for binary data, as the trade protocol carries its encrypted "edata": two digits a
 * byte, upper or lower case on encoding, either case accepted on decoding.
 */
public class TextCodec {
  private TextCodec() {
  }

  public static char[] encode(byte[] data, boolean lowerCase) {
    char[] out = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      // Masking with 0xf after the shift drops the sign bits; for example, byte -1 (0xff) gives
      // the digits f and f.
      out[2 * i] = Character.forDigit((data[i] >> 4) & 0xf, 16);
      out[2 * i + 1] = Character.forDigit(data[i] & 0xf, 16);
    }
    return lowerCase ? out : new String(out).toUpperCase().toCharArray();
  }

  /** An odd trailing digit is ignored; a character that is not a hex digit throws. */
  public static byte[] decode(char[] text) {
    byte[] out = new byte[text.length / 2];
    for (int i = 0; i < out.length; i++) {
      // The first character of each pair is the high nibble; for example, "1a" gives 0x1a (26).
      out[i] = (byte) (digit(text[2 * i]) << 4 | digit(text[2 * i + 1]));
    }
    return out;
  }

  private static int digit(char c) {
    int d = Character.digit(c, 16);
    if (d < 0) {
      throw new IllegalArgumentException("not a hex digit: " + c);
    }
    return d;
  }
}
