/*
 * A ViewFlipper that swallows the IllegalArgumentException its detach can throw, and that saves or
 * restores only its own state, never its children's.
 */
package com.valletro.android.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that survives being detached after its flipping receiver is already gone (an
 * old platform bug throwing "Receiver not registered"). Its pages keep no state of their own and carry the indices
 * bar's numbers (3, 4, 5) as ids, which generated ids (a ViewPager2's RecyclerView) can share, so only the flipper
 * itself is saved and restored when the device turns.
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
			// Only that exception is caught; stopping the flipping leaves no automatic flips
			// running.
			stopFlipping();
		}
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Freezes this view alone, so child views with matching ids cannot overwrite each other's
		// saved state.
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}
}
