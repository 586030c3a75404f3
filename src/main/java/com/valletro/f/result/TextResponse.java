/*
 * Exposes the text at record 0, column 1 as the name; column 0 is never read.
 */
package com.valletro.f.result;

import com.valletro.net.Named;

public class TextResponse extends DataResult implements Named {

	public TextResponse() {
		super(2);
	}

	@Override
	public String getName() {
		return (String) super.getObject(0, 1);
	}

}
