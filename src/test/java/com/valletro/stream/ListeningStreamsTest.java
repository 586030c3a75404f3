/*
 * Checks that the listening input and output streams report start, one data event and end to a
 * listener, with in-memory byte arrays as the wrapped streams. A shared recorder turns each
 * callback into a string, so each test compares the whole event order in one assertion.
 */
package com.valletro.stream;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The listening streams that HttpProxySocket wraps its socket's streams in, with a listener. */
public class ListeningStreamsTest {

	/** Records each event as "start", "data from-to" or "end". */
	private static StreamListener recorder(final List<String> events) {
		return new StreamListener() {
			public void onStart() {
				events.add("start");
			}

			public void onData(byte[] buffer, int from, int to) {
				// Offsets are recorded as from-to, so three bytes starting at offset 0 appear as
				// 0-3.
				events.add("data " + from + "-" + to);
			}

			public void onEnd() {
				events.add("end");
			}
		};
	}

	@Test
	public void readingToTheEndGivesStartDataThenEnd() throws IOException {
		List<String> events = new ArrayList<String>();
		InputStream in = new ListeningInputStream(new ByteArrayInputStream(new byte[3]), false, recorder(events));
		byte[] buffer = new byte[8];
		// The 8-byte buffer is larger than the 3-byte source, so one data event and then the end
		// are expected before read returns -1.
		while (in.read(buffer, 0, buffer.length) != -1) {
		}
		assertEquals(List.of("start", "data 0-3", "end"), events);
	}

	@Test
	public void writingThenClosingGivesStartDataThenEnd() throws IOException {
		List<String> events = new ArrayList<String>();
		OutputStream out = new ListeningOutputStream(new ByteArrayOutputStream(), false, recorder(events));
		out.write(new byte[3], 0, 3);
		// The expected end event comes after close.
		out.close();
		assertEquals(List.of("start", "data 0-3", "end"), events);
	}

	@Test
	public void theNoArgumentInputStreamIsEmpty() throws IOException {
		assertEquals(-1, new ListeningInputStream().read(new byte[8], 0, 8));
	}
}
