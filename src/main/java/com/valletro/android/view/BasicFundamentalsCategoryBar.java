/*
 * Builds a horizontally scrolling bar of seven category image buttons from a layout. One button
 * shows its selected icon and the rest show normal icons, taken from the icon row picked by
 * colorStyle. Touches on the scroll view update the edge arrows from the scroll position. A click
 * listener set on the bar is handed to every button.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valletro.tanrich.R;

public class BasicFundamentalsCategoryBar extends RelativeLayout implements
		View.OnTouchListener {

	/**
	 * The row index is colorStyle (0 or 1), and the column index matches the categoryButtons
	 * order; selectedIcons uses the same layout.
	 */
	private static int[][] normalIcons = {
			{ R.drawable.bf_01, R.drawable.bf_02, R.drawable.bf_03,
					R.drawable.bf_04, R.drawable.bf_05, R.drawable.bf_06,
					R.drawable.bf_07 },
			{ R.drawable.bf_01_dark, R.drawable.bf_02_dark,
					R.drawable.bf_03_dark, R.drawable.bf_04_dark,
					R.drawable.bf_05_dark, R.drawable.bf_06_dark,
					R.drawable.bf_07_dark } };
	private static int[][] selectedIcons = {
			{ R.drawable.bf_select_01, R.drawable.bf_select_02,
					R.drawable.bf_select_03, R.drawable.bf_select_04,
					R.drawable.bf_select_05, R.drawable.bf_select_06,
					R.drawable.bf_select_07 },
			{ R.drawable.bf_select_01_dark, R.drawable.bf_select_02_dark,
					R.drawable.bf_select_03_dark, R.drawable.bf_select_04_dark,
					R.drawable.bf_select_05_dark, R.drawable.bf_select_06_dark,
					R.drawable.bf_select_07_dark } };

	private int selectedIndex = 0;

	private int colorStyle = 0;

	private ImageButton[] categoryButtons = new ImageButton[7];

	private ImageButton leftArrow;
	private ImageButton rightArrow;

	public BasicFundamentalsCategoryBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.basic_fundamentals_scroll_bar, this);

		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.h_scroll_button_view);
		// onTouch returns false, so the scroll view still scrolls on the same gesture.
		scrollView.setOnTouchListener(this);

		categoryButtons[0] = (ImageButton) findViewById(R.id.button_bf_profile);
		categoryButtons[1] = (ImageButton) findViewById(R.id.button_bf_earnings);
		categoryButtons[2] = (ImageButton) findViewById(R.id.button_bf_statistics);
		categoryButtons[3] = (ImageButton) findViewById(R.id.button_bf_profit_loss);
		categoryButtons[4] = (ImageButton) findViewById(R.id.button_bf_balance_sheet);
		categoryButtons[5] = (ImageButton) findViewById(R.id.button_bf_related_securities);
		categoryButtons[6] = (ImageButton) findViewById(R.id.button_bf_related_warrants);

		leftArrow = (ImageButton) findViewById(R.id.h_arrow_left);
		rightArrow = (ImageButton) findViewById(R.id.h_arrow_right);

		// Scrolling starts at x 0, so there is nothing to the left yet.
		leftArrow.setVisibility(View.INVISIBLE);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.mainmenubar);
		// colorStyle must be read before selectCategory below, which uses it to pick the icon row.
		this.colorStyle = a.getInt(2, 0);
		a.recycle();

		selectCategory(selectedIndex);
	}

	/**
	 * Resets every button, so at most one shows a selected icon; an index outside 0 to 6 leaves
	 * all of them normal.
	 */
	private void setImageResource(int index) {
		for (int i = 0; i < categoryButtons.length; i++) {
			if (i == index) {
				categoryButtons[i].setImageResource(selectedIcons[colorStyle][i]);
			} else {
				categoryButtons[i].setImageResource(normalIcons[colorStyle][i]);
			}
		}
	}

	/**
	 * Only swaps icons; the choice is not stored here.
	 */
	public void selectCategory(int position) {
		setImageResource(position);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HorizontalScrollView scrollView = (HorizontalScrollView) v;
		LinearLayout scrollButtonsLayout = (LinearLayout) findViewById(R.id.layout_h_scroll);
		int scrollWidth = scrollButtonsLayout.getWidth();
		int scrollViewWidth = scrollView.getWidth();
		// hide the arrow on the side that can no longer be scrolled
		if (scrollView.getScrollX() == 0) {
			leftArrow.setVisibility(View.GONE);
		} else if (scrollView.getScrollX() >= (scrollWidth - scrollViewWidth)) {
			rightArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}

		return false;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		for (int i = 0; i < categoryButtons.length; i++) {
			categoryButtons[i].setOnClickListener(listener);
		}
	}
}
