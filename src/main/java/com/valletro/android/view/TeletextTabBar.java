/*
 * Lays out five equal-width toggle buttons and keeps exactly one checked, starting with the first.
 * A click checks the clicked button through setChecked and then tells the listener, while
 * setChecked alone changes the buttons without notifying anyone. Each button's tag holds its
 * index, which is the mode passed to the listener.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.valletro.tanrich.R;

import java.util.EventListener;

/**
 * Five toggle buttons acting as one radio group for the teletext display modes: quote 0,
 * bid/ask 1, dual quote 2, teletext 3, brokers 4 (built like HomeTabMenuBar).
 */
public class TeletextTabBar extends LinearLayout implements View.OnClickListener {

	private static final int[] labels = { R.string.teletext_tab_quote, R.string.teletext_tab_bid_ask,
			R.string.teletext_tab_dual_quote, R.string.teletext_tab_teletext, R.string.teletext_tab_brokers };

	private ToggleButton[] buttons = new ToggleButton[labels.length];

	private TeletextTabBarEventListener eventListener;

	public TeletextTabBar(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < labels.length; i++) {
			buttons[i] = new ToggleButton(aContext);
			buttons[i].setText(labels[i]);
			// A ToggleButton shows its on or off text in place of the plain text, so both are set
			// to the same label to keep it from changing.
			buttons[i].setTextOn(aContext.getString(labels[i]));
			buttons[i].setTextOff(aContext.getString(labels[i]));
			buttons[i].setTextSize(12);
			buttons[i].setAllCaps(false);
			buttons[i].setMinWidth(0);
			buttons[i].setPadding(0, 0, 0, 0);
			buttons[i].setTag(i);
			buttons[i].setOnClickListener(this);
			// Width 0 with weight 1 splits the bar's width equally among the five buttons.
			addView(buttons[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Changes only the view state: no listener is set yet, so nothing is notified.
		buttons[0].setChecked(true);
	}

	/**
	 * The listener interface for receiving mode changes of this bar, registered with
	 * setTeletextTabBarEventListener.
	 */
	public interface TeletextTabBarEventListener extends EventListener {
		/** Swaps the shown view for the mode. */
		public void onDisplayModeChanged(int aMode);

		/** Changes the feed subscriptions for the mode. */
		public void onTabSelected(int aMode);
	}

	public void setTeletextTabBarEventListener(TeletextTabBarEventListener aListener) {
		eventListener = aListener;
	}

	/**
	 * Clicking re-checks the tab even if it is already selected and notifies the listener each
	 * time.
	 */
	@Override
	public void onClick(View aButton) {
		int index = (Integer) aButton.getTag();
		// The button has already toggled itself by the time this runs, so a click on the checked
		// tab unchecks it; setChecked restores it and unchecks the rest.
		setChecked(index);
		if (eventListener != null) {
			// The display mode goes first, then the tab selection, on every click.
			eventListener.onDisplayModeChanged(index);
			eventListener.onTabSelected(index);
		}
	}

	/**
	 * Checks one tab and unchecks the others, without notifying the listener.
	 */
	public void setChecked(int aTab) {
		for (int i = 0; i < buttons.length; i++) {
			// An index outside 0 to 4 leaves every tab unchecked.
			buttons[i].setChecked(i == aTab);
		}
	}
}
