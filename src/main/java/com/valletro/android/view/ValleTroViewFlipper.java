package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that survives being detached after its flipping receiver is already gone (an
 * old platform bug throwing "Receiver not registered").
 */
public class ValleTroViewFlipper extends ViewFlipper {

	public ValleTroViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
