/*
 * Lays out its children as a plain LinearLayout and logs its measured size before and after each
 * measure pass.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class SLinearLayout extends LinearLayout {

	public SLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before the pass this shows the size from the previous measure, or 0 x 0 the first time.
		Log.i("SLinearLayout", "SLinearLayout1:" + super.getMeasuredWidth() + " x " + super.getMeasuredHeight());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("SLinearLayout", "SLinearLayout2:" + super.getMeasuredWidth() + " x " + super.getMeasuredHeight());
	}

}
