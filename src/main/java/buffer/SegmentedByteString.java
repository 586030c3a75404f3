/*
 * Presents the readable bytes of a Buffer's linked segments as one immutable ByteString without
 * copying them. The constructor captures each segment's data array and builds a directory. Every
 * read uses the directory to map a logical index to a segment and to a position inside that
 * segment's array. Random access, range comparison, hashing and writing back to a buffer work on
 * the segments in place. Text, encoding, case, reversal and substring operations first flatten
 * everything into a plain ByteString through toByteArray.
 */
package buffer;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
  final transient byte[][] segments;
  /**
   * The first segments.length entries hold the cumulative byte count at the end of each segment,
   * and the rest hold the start position in each data array; segments of 3 and 5 readable bytes
   * starting at positions 2 and 0 give {3, 8, 2, 0}.
   */
  final transient int[] directory;

  SegmentedByteString(Buffer buffer, int byteCount) {	  
    super(null);
    
    // Requires the buffer to hold at least byteCount bytes, so both walks below reach byteCount
    // before running out of segments.
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      // An empty segment would add a directory entry with no bytes, so it is rejected.
      if( s.limit == s.pos ) {throw new AssertionError( "s.limit == s.pos" );}
      offset += (s.limit - s.pos);
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    segments = new byte[segmentCount][];
    directory = new int[segmentCount * 2];
    offset = 0;
    int segmentNumber = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentNumber] = s.data;
      offset += s.limit - s.pos;
      // The last segment may hold more than requested; clamping keeps the final cumulative end
      // equal to byteCount, which size() reads.
      if (offset > byteCount) {
        offset = byteCount;
      }
      directory[segmentNumber] = offset;
      directory[segments.length + segmentNumber] = s.pos;
      // The data arrays are now referenced here as well as by the buffer, so each segment is
      // flagged as shared.
      s.shared = true;
      segmentNumber++;
    }
  }

  /** Returns the index of the segment that contains the byte at {@code index}. */
  private int segmentIndex(int index) {
    // Search for index + 1 so we'll find the segment without offset if possible.
    int i = Arrays.binarySearch(directory, 0, segments.length, index + 1);
    // A negative result encodes the insertion point; with ends {3, 8}, index 3 searches for 4 and
    // gets insertion point 1, the second segment, while index 2 searches for 3 and matches segment
    // 0 exactly.
    return i >= 0 ? i : ~i;
  }

  /**
   * Copies every byte into one array, so each delegating method below pays a full copy on every
   * call.
   */
  private ByteString toByteString() {
    return new ByteString(toByteArray());
  }

  @Override public byte byteAt(int pos) {
	Util.checkOffsetAndCount( directory[segments.length - 1], pos, 1 );
    int i = segmentIndex(pos);
    // With directory {3, 8, 2, 0}, pos 4 falls in segment 1, whose bytes start at logical offset 3
    // and array position 0, so data index 1 is read.
    int segmentOffset = i == 0 ? 0 : directory[i - 1];
    int segmentPos = directory[segments.length + i];
    return segments[i][pos - segmentOffset + segmentPos];
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  @Override public String utf8() {
    return toByteString().utf8();
  }

  @Override void writeTo(Buffer buffer) {
    int offset = 0;
    for (int i = 0, segmentCount = segments.length; i < segmentCount; i++) {
      int segmentPos = directory[segmentCount + i];
      int segmentLimit = directory[i];
      // The new segment reuses the shared array and spans from pos to pos plus this segment's byte
      // count, which is the difference between consecutive cumulative ends.
      Segment s = new Segment(
        segments[i], segmentPos, segmentPos + segmentLimit - offset, true, false);
      if (buffer.head == null) {
        s.prev = s.next = s;
        buffer.head = s;
      } else {
        buffer.head.prev.push(s); // Append s to the end of the buffer.
      }
      offset = segmentLimit;
    }
    // offset ends as the last cumulative end, which is the total number of bytes appended.
    buffer.size += offset;
  }

  @Override public boolean rangeEquals(
      int offset, ByteString other, int otherOffset, int byteCount) {
    // Bounds are checked once up front, so the loop never walks past the last segment.
    if (offset < 0 || offset > size() - byteCount) return false;

    // Go segment-by-segment, confirming that 'other' contains us at each point.
    for (int i = segmentIndex(offset); byteCount > 0; i++) {
      // Compute how much of this segment to test.
      int segmentOffset = (i == 0) ? 0 : directory[i - 1];
      int segmentSize = directory[i] - segmentOffset;
      // partSize stops at the end of the current segment; with ends {3, 8}, offset 1 and byteCount
      // 5, it tests 2 bytes in segment 0 and then the remaining 3 in segment 1.
      int partSize = Math.min(byteCount, segmentOffset + segmentSize - offset);
      int arrayOffset = offset - segmentOffset + directory[segments.length + i];

      // Confirm this segment contains the necessary bytes.
      if (!other.rangeEquals(otherOffset, segments[i], arrayOffset, partSize)) {
        return false;
      }

      offset += partSize;
      otherOffset += partSize;
      byteCount -= partSize;
    }

    return true;
  }

  @Override public boolean rangeEquals(
      int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    // Go segment-by-segment, confirming that 'other' contains us at each point.
    for (int i = segmentIndex(offset); byteCount > 0; i++) {
      // Compute how much of this segment to test.
      int segmentOffset = (i == 0) ? 0 : directory[i - 1];
      int segmentSize = directory[i] - segmentOffset;
      // Same split as the ByteString overload, but each part is compared directly against the
      // array.
      int partSize = Math.min(byteCount, segmentOffset + segmentSize - offset);
      int arrayOffset = offset - segmentOffset + directory[segments.length + i];

      // Confirm this segment contains the necessary bytes.
      if (!Util.arrayRangeEquals(segments[i], arrayOffset, other, otherOffset, partSize)) {
        return false;
      }

      offset += partSize;
      otherOffset += partSize;
      byteCount -= partSize;
    }

    return true;
  }

  @Override public String base64() {
    return toByteString().base64();
  }

  @Override public ByteString lowercase() {
    return toByteString().lowercase();
  }

  @Override public ByteString uppercase() {
    return toByteString().uppercase();
  }

  @Override public String hex() {
    return toByteString().hex();
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      // Sizes must match first, because rangeEquals only checks that this string's bytes appear in
      // the other.
      return that.size() == size() && rangeEquals(0, that, 0, size());
    }
    return false;
  }

  @Override public ByteString reverse() {
    return toByteString().reverse();
  }

  @Override public int size() {
    // The last cumulative end is the total length.
    return directory[segments.length - 1];
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];
    int offset = 0;
    for (int i = 0, segmentCount = segments.length; i < segmentCount; i++) {
      int segmentPos = directory[segmentCount + i];
      int segmentLimit = directory[i];
      System.arraycopy(segments[i], segmentPos, result, offset, segmentLimit - offset);
      offset = segmentLimit;
    }
    return result;
  }

  @Override public int hashCode() {
    int result = hash;
    // hash caches the result, and zero means not yet computed, so a string whose hash really is
    // zero is recomputed on each call.
    if (result != 0) return result;
    result = 1;
    int offset = 0;
    for (int i = 0, segmentCount = segments.length; i < segmentCount; i++) {
      byte[] segment = segments[i];

      int segmentPos = directory[segmentCount + i];
      int segmentLimit = directory[i];
      for (int j = segmentPos, limit = segmentPos + (segmentLimit - offset); j < limit; j++) {
        // Same 31-based formula as Arrays.hashCode over the bytes, applied segment by segment so
        // no flattened copy is needed.
        result = 31 * result + segment[j];
      }
      offset = segmentLimit;
    }
    hash = result;
    return result;
  }

  @Override public String toString() {
    return toByteString().toString();
  }
}
