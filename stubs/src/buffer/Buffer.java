/*
 * Stand-in for the buffer class of the I/O library that buffer.SegmentedByteString was taken
 * from: a circular list of segments and its byte count, the two members that are read.
 */
package buffer;

public final class Buffer {
  Segment head;
  long size;
}
