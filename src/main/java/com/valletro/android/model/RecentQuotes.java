/*
 * Keeps the four latest quotes in parallel code, name, price and change arrays, with slot 0 the
 * newest. The constructor fills slots from up to four '|' separated "code;name;price;change"
 * records, and pushRecords shifts each further record in at the front. A record that throws while
 * being read leaves its slot null in all four arrays, so they stay aligned.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

public class RecentQuotes {

	private String[] codes;
	private String[] names;
	private String[] prices;
	private String[] changes;
	private boolean loaded;

	public RecentQuotes(String response) {
		codes = new String[4];
		names = new String[4];
		prices = new String[4];
		changes = new String[4];
		loaded = false;

		loaded = true;

		CountableCursor cur0 = CursorFactory.create(response, "|");
		// Records after the fourth are ignored, and missing ones leave their slots null.
		for (int i = 0; i < 4; ++i) {
			if (cur0.hasMore()) {
				CountableCursor cur1 = CursorFactory.create(cur0.next(), ";");
				try {
					codes[i] = cur1.next();
					names[i] = cur1.next();
					prices[i] = cur1.next();
					changes[i] = cur1.next();
				} catch (Exception e) {
					codes[i] = null;
					names[i] = null;
					prices[i] = null;
					changes[i] = null;
				}
			} else {
				codes[i] = null;
				names[i] = null;
				prices[i] = null;
				changes[i] = null;
			}
		}
	}

	public void shift() {
		// Copies from the top down, so each slot is read before it is overwritten. Slot 3 drops
		// out and slot 0 is cleared.
		for (int i = 3; i > 0; --i) {
			codes[i] = codes[i - 1];
			names[i] = names[i - 1];
			prices[i] = prices[i - 1];
			changes[i] = changes[i - 1];
		}
		codes[0] = null;
		names[0] = null;
		prices[0] = null;
		changes[0] = null;
	}

	/**
	 * Records are pushed in order, so the last one ends in slot 0: with "A|B", B is in slot 0 and
	 * A in slot 1. Four or more records replace every older one.
	 */
	public void pushRecords(String response) {
		loaded = true;

		CountableCursor cur0 = CursorFactory.create(response, "|");
		while (cur0.hasMore()) {
			shift();

			CountableCursor cur1 = CursorFactory.create(cur0.next(), ";");
			try {
				codes[0] = cur1.next();
				names[0] = cur1.next();
				prices[0] = cur1.next();
				changes[0] = cur1.next();
			} catch (Exception e) {
				codes[0] = null;
				names[0] = null;
				prices[0] = null;
				changes[0] = null;
			}
		}
	}

	public void setLoaded(boolean b) {
		loaded = b;
	}

	public String[] getCodes() {
		return codes;
	}

	public String[] getNames() {
		return names;
	}

	public String[] getPrices() {
		return prices;
	}

	public String[] getChanges() {
		return changes;
	}	

	public boolean isLoaded() {
		return loaded;
	}

}
