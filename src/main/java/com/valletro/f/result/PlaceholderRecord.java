/*
 * Declares nothing beyond its constructor, so all behavior comes from DataResult.
 */
package com.valletro.f.result;

import com.valletro.net.Reply;

final class PlaceholderRecord extends DataResult implements Reply {

	public PlaceholderRecord() {
		super(7);
	}
}
