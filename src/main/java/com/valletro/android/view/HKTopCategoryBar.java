/*
 * Shows a scrolling row of six image buttons, one with its selected icon, plus left and right
 * arrows that show whether more buttons lie off screen. Icons come from two-row tables picked by a
 * theme value read from layout attributes, so theme must be 0 or 1. Touches on the scroll view
 * update the arrows, and clicks on the buttons go to one shared listener.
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

public class HKTopCategoryBar extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Row picked by theme, column by button position; both tables need six columns in menuButtons
	 * order.
	 */
	private static int[][] unselectedIconIds = { { R.drawable.top20_05, R.drawable.top20_06, R.drawable.top20_03,
			R.drawable.top20_04, R.drawable.top20_01, R.drawable.top20_02 }, { R.drawable.top20_05_dark,
			R.drawable.top20_06_dark, R.drawable.top20_03_dark, R.drawable.top20_04_dark, R.drawable.top20_01_dark,
			R.drawable.top20_02_dark } };
	private static int[][] selectedIconIds = { { R.drawable.top20_select_05, R.drawable.top20_select_06,
			R.drawable.top20_select_03, R.drawable.top20_select_04, R.drawable.top20_select_01,
			R.drawable.top20_select_02 }, { R.drawable.top20_select_05_dark, R.drawable.top20_select_06_dark,
			R.drawable.top20_select_03_dark, R.drawable.top20_select_04_dark, R.drawable.top20_select_01_dark,
			R.drawable.top20_select_02_dark } };

	private int selectedIndex = 0;
	private int theme = 0;
	private ImageButton[] menuButtons = new ImageButton[6];
	private ImageButton leftArrow;
	private ImageButton rightArrow;

	public HKTopCategoryBar(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hk_top_scroll_bar, this);

		((HorizontalScrollView) this.findViewById(R.id.h_scroll_button_view)).setOnTouchListener(this);
		menuButtons[0] = (ImageButton) findViewById(R.id.horizontal_btn_00);
		menuButtons[1] = (ImageButton) findViewById(R.id.horizontal_btn_01);
		menuButtons[2] = (ImageButton) findViewById(R.id.horizontal_btn_02);
		menuButtons[3] = (ImageButton) findViewById(R.id.horizontal_btn_03);
		menuButtons[4] = (ImageButton) findViewById(R.id.horizontal_btn_04);
		menuButtons[5] = (ImageButton) findViewById(R.id.horizontal_btn_05);

		leftArrow = (ImageButton) findViewById(R.id.h_arrow_left);
		rightArrow = (ImageButton) findViewById(R.id.h_arrow_right);

		// The row starts at scroll position zero, so nothing lies to the left; onTouch later
		// switches this arrow between GONE and VISIBLE.
		leftArrow.setVisibility(INVISIBLE);

		// theme index: 0 = light, 1 = dark icon set
		TypedArray a = aContext.obtainStyledAttributes(aAttributeSet, R.styleable.mainmenubar);
		// Reads index 2 of the mainmenubar styleable array, defaulting to 0; recycle must follow
		// once the value is read.
		theme = a.getInt(2, 0);
		a.recycle();

		// Applies the icons at construction, so button 0 shows as selected before any outside
		// call.
		selectItem(selectedIndex);
	}

	private void setDefaultSelectedMenuItem(int pos) {
		ImageButton defaultMenuButton = menuButtons[pos];
		int selectedResourceId = selectedIconIds[theme][pos];
		defaultMenuButton.setImageResource(selectedResourceId);
	}

	/**
	 * Shows the selected icon for the given index and the normal icon for the rest.
	 */
	private void setImageResource(int selectedId) {
		for (int i = 0; i < menuButtons.length; i++) {
			if (i == selectedId) {
				menuButtons[i].setImageResource(selectedIconIds[theme][i]);
			} else {
				menuButtons[i].setImageResource(unselectedIconIds[theme][i]);
			}
		}
	}

	public void selectItem(int index) {
		setImageResource(index);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		HorizontalScrollView hScrollView = (HorizontalScrollView) view;

		LinearLayout hScrollLayout = (LinearLayout) findViewById(R.id.layout_h_scroll);

		int finalWidth = hScrollLayout.getWidth();
		int fixedWidth = hScrollView.getWidth();

		// Reads the scroll position as touch events arrive, which can be before the event moves
		// it. Example: content 900 px wide in a 600 px view can scroll to 300; at 150 both arrows
		// show, at 300 only the right arrow is hidden and the left keeps its last state.
		if (hScrollView.getScrollX() == 0) {
			leftArrow.setVisibility(GONE);
		} else if (hScrollView.getScrollX() < finalWidth - fixedWidth) {
			leftArrow.setVisibility(VISIBLE);
			rightArrow.setVisibility(VISIBLE);
		} else {
			rightArrow.setVisibility(GONE);
		}
		// Returning false lets the scroll view still handle the touch and scroll.
		return false;
	}

	@Override
	public void setOnClickListener(OnClickListener aListener) {
		for (int i = 0; i < menuButtons.length; i++) {
			menuButtons[i].setOnClickListener(aListener);
		}
	}
}
