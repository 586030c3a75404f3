/*
 * Four toggle buttons act as one tab bar: a click maps the button's id to a tab number, setChecked
 * turns that button on and the others off, and the registered listener hears the tab number.
 * Quote, tab 0, starts checked without notifying anyone, since no listener exists during
 * construction.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.valletro.tanrich.R;

import java.util.EventListener;

public class HomeTabMenuBar extends LinearLayout implements View.OnClickListener {

    private ToggleButton quoteButton;
    private ToggleButton marketButton;
    private ToggleButton tradeButton;
    private ToggleButton settingButton;

    private HomeTabMenuBarEventListener eventListener;

    public HomeTabMenuBar(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_tab_menu_bar, this);

		quoteButton = (ToggleButton) findViewById(R.id.button_quote);
		marketButton = (ToggleButton) findViewById(R.id.button_market);
		tradeButton = (ToggleButton) findViewById(R.id.button_trade);
		settingButton = (ToggleButton) findViewById(R.id.button_setting);

		// Routing all four clicks here keeps exactly one tab on, overriding each toggle button's
		// own flip.
		quoteButton.setOnClickListener(this);
		marketButton.setOnClickListener(this);
		tradeButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);

		quoteButton.setChecked(true);
	}

	/**
	 * The listener interface for receiving tab selection events of this bar,
	 * registered with setHomeTabMenuBarEventListener.
	 */
	public	interface HomeTabMenuBarEventListener extends EventListener {
		public void onTabSelected(int aTab);
	}

	public HomeTabMenuBarEventListener getHomeTabMenuBarEventListener() {
		return eventListener;
	}

	@Override
	public void onClick(View aButton) {
		// Defaults to 0, so a click from a view with another id selects the quote tab; clicking
		// the tab already on first toggles it off, and setChecked then turns it back on.
		int index = 0;
		switch (aButton.getId()) {
		case R.id.button_market:
			index = 1;
			break;
		case R.id.button_quote:
			index = 0;
			break;
		case R.id.button_setting:
			index = 3;
			break;
		case R.id.button_trade:
			index = 2;
			break;
		default:
			break;
		}
		setChecked(index);
	}

	/**
	 * @param aTab
	 *            the tab to be checked
	 */
	public void setChecked(int aTab) {
		switch (aTab) {
		case 0:
			quoteButton.setChecked(true);
			marketButton.setChecked(false);
			tradeButton.setChecked(false);
			settingButton.setChecked(false);
			break;
		case 1:
			quoteButton.setChecked(false);
			marketButton.setChecked(true);
			tradeButton.setChecked(false);
			settingButton.setChecked(false);
			break;
		case 2:
			quoteButton.setChecked(false);
			marketButton.setChecked(false);
			tradeButton.setChecked(true);
			settingButton.setChecked(false);
			break;
		case 3:
			quoteButton.setChecked(false);
			marketButton.setChecked(false);
			tradeButton.setChecked(false);
			settingButton.setChecked(true);
			break;
		default:
			break;
		}
		// Called for every value, including ones outside 0–3 that changed no button, and also when
		// other code calls setChecked directly.
		if (eventListener != null) {
			eventListener.onTabSelected(aTab);
		}
	}

	/**
	 * Sets the home tab menu bar event listener.
	 *
	 * @param aListener
	 *            the listener
	 */
	public void setHomeTabMenuBarEventListener(HomeTabMenuBarEventListener aListener) {
		// Replacing or clearing the listener takes effect on the next selection; no event is sent
		// for the current tab.
		eventListener = aListener;
	}

}
