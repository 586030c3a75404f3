/*
 * Stand-in for the byte-string class of the I/O library that buffer.SegmentedByteString was
 * taken from (that library is served only under its own package name). Written here with only
 * the members SegmentedByteString calls: an immutable byte sequence.
 */
package buffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class ByteString {
  final byte[] data;
  transient int hash;

  ByteString(byte[] data) {
    this.data = data;
  }

  public byte byteAt(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  /**
   * Always copies, even for the whole range, where the library's substring returns this.
   */
  public ByteString substring(int beginIndex, int endIndex) {
    if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
      throw new IllegalArgumentException("substring " + beginIndex + ".." + endIndex + " of " + data.length);
    }
    return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  public String hex() {
    StringBuilder out = new StringBuilder(data.length * 2);
    for (byte b : data) out.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    return out.toString();
  }

  public ByteString lowercase() {
    return mapAscii('A', 'Z', 'a' - 'A');
  }

  public ByteString uppercase() {
    return mapAscii('a', 'z', 'A' - 'a');
  }

  private ByteString mapAscii(char from, char to, int shift) {
    byte[] copy = data.clone();
    for (int i = 0; i < copy.length; i++) {
      if (copy[i] >= from && copy[i] <= to) copy[i] += shift;
    }
    return new ByteString(copy);
  }

  public ByteString reverse() {
    byte[] copy = new byte[data.length];
    for (int i = 0; i < data.length; i++) copy[i] = data[data.length - 1 - i];
    return new ByteString(copy);
  }

  void writeTo(Buffer buffer) {
    // The segment shares data and is linked in directly, where the library's Buffer.write copies
    // the bytes into new segments.
    Segment s = new Segment(data, 0, data.length, true, false);
    if (buffer.head == null) {
      s.prev = s.next = s;
      buffer.head = s;
    } else {
      buffer.head.prev.push(s);
    }
    buffer.size += data.length;
  }

  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    return other.rangeEquals(otherOffset, data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  @Override public boolean equals(Object o) {
    return o == this || o instanceof ByteString && ((ByteString) o).size() == size()
        && ((ByteString) o).rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    return hash != 0 ? hash : (hash = Arrays.hashCode(data));
  }

  @Override public String toString() {
    // Always this format, where the library shows readable text as [text=...] and clips long hex.
    return "[size=" + data.length + " hex=" + hex() + "]";
  }
}
