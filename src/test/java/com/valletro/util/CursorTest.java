/*
 * Pins CursorFactory's tokenising rules. With a one-character delimiter, empty tokens between
 * delimiters survive but a trailing one is dropped. A longer delimiter acts as a set of single
 * characters and empty tokens vanish, so "\r\n" and "\n" line ends both split. It also checks
 * numeric reads and that next throws past the end.
 */
package com.valletro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;

public class CursorTest {

	private static List<String> tokens(CountableCursor cursor) {
		List<String> out = new ArrayList<String>();
		while (cursor.hasMore()) out.add(cursor.next());
		return out;
	}

	@Test
	public void oneCharDelimiterKeepsEmptyTokensButNoTrailingOne() {
		CountableCursor cursor = CursorFactory.create("a;;b;", ";");
		assertEquals(3, cursor.count());
		assertEquals(List.of("a", "", "b"), tokens(cursor));
	}

	@Test
	public void longerDelimiterSplitsOnEachCharAndDropsEmptyTokens() {
		CountableCursor cursor = CursorFactory.create("a\r\n\r\nb\nc", "\r\n");
		assertEquals(3, cursor.count());
		assertEquals(List.of("a", "b", "c"), tokens(cursor));
	}

	@Test
	public void numbersAndTheEnd() {
		CountableCursor cursor = CursorFactory.create("12|9876543210", "|");
		assertEquals(12, cursor.nextInt());
		assertEquals(9876543210L, cursor.nextLong());
		assertFalse(cursor.hasNext());
		try {
			cursor.next();
			throw new AssertionError("read past the end");
		} catch (NoSuchElementException expected) {
		}
	}
}
