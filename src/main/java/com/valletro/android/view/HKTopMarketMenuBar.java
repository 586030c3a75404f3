/*
 * Three text tabs form one segmented control: the chosen tab gets a selected background and the
 * others normal ones, picked from two-row tables by a theme value read from layout attributes. Tab
 * 0 is marked at construction, and all tabs share one click listener.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.tanrich.R;

public class HKTopMarketMenuBar extends LinearLayout {

	/**
	 * Row picked by theme, column by tab index; both tables need three columns in tabViews order,
	 * and theme must be 0 or 1.
	 */
	private static int[][] unselectedIcons = {
			{ R.drawable.left, R.drawable.center, R.drawable.right },
			{ R.drawable.left_dark, R.drawable.center_dark, R.drawable.right_dark } };
	private static int[][] selectedIcons = {
			{ R.drawable.left_pass, R.drawable.center_pass, R.drawable.right_pass },
			{ R.drawable.left_pass_dark, R.drawable.center_pass_dark, R.drawable.right_pass_dark } };

	private int theme = 0;
	private CheckedTextView[] tabViews = new CheckedTextView[3];

	private int selectedIndex = 0;

	public HKTopMarketMenuBar(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hk_top_menu_bar, this);

		tabViews[0] = (CheckedTextView) findViewById(R.id.textView_stock);
		tabViews[1] = (CheckedTextView) findViewById(R.id.textView_warrants);
		tabViews[2] = (CheckedTextView) findViewById(R.id.textView_cbbcs);

		TypedArray a = aContext.obtainStyledAttributes(aAttributeSet, R.styleable.mainmenubar);
		// Reads index 2 of the mainmenubar styleable array, defaulting to 0, before selectTab uses
		// it to index the tables.
		theme = a.getInt(2, 0);
		a.recycle();
		selectTab(selectedIndex);
	}

	private void setDefaultSelectedMenuItem(int pos) {
		tabViews[pos].setBackgroundResource(selectedIcons[theme][pos]);
	}

	/**
	 * Shows the selected background for the given index and the normal background for the rest.
	 */
	private void setImageResource(int selectedId) {
		for (int i = 0; i < tabViews.length; i++) {
			if (i == selectedId) {
				tabViews[i].setBackgroundResource(selectedIcons[theme][i]);
			} else {
				tabViews[i].setBackgroundResource(unselectedIcons[theme][i]);
			}
		}
	}

	public void selectTab(int aIndex) {
		// Any index outside 0–2 gives every tab its normal background, which clears the selection.
		setImageResource(aIndex);
	}

	@Override
	public void setOnClickListener(OnClickListener aListener) {
		for (int i = 0; i < tabViews.length; i++) {
			// The listener goes to the tabs, not this layout; the marked tab moves only through
			// selectTab.
			tabViews[i].setOnClickListener(aListener);
		}
	}
}
