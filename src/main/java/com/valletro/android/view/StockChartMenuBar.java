/*
 * Holds six CheckedTextViews in two radio-like groups: indices 0 to 2 pick a period and 3 to 5
 * pick a chart type. Callers pass chart type codes, which the two maps turn into button indices.
 * Checking one button unchecks only the other buttons of its own group.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.tanrich.R;

import java.util.HashMap;

public class StockChartMenuBar extends LinearLayout {

	private CheckedTextView[]	buttons;
	/**
	 * Keys are chart type codes. Code 5 maps to button 1 here but to button 4 in the second group.
	 */
	private HashMap<Integer, Integer> firstGroupIndices;
	private HashMap<Integer, Integer> secondGroupIndices;

	public StockChartMenuBar(Context context, AttributeSet attrs) {

		super(context, attrs);
		buttons = new CheckedTextView[6];

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stock_chart_menu, this);

		buttons[0] = (CheckedTextView) findViewById(R.id.button_1day);
		buttons[1] = (CheckedTextView) findViewById(R.id.button_1M);
		buttons[2] = (CheckedTextView) findViewById(R.id.button_3M);
		buttons[3] = (CheckedTextView) findViewById(R.id.button_yingyang);
		buttons[4] = (CheckedTextView) findViewById(R.id.button_line);
		buttons[5] = (CheckedTextView) findViewById(R.id.button_double);
		
		// Chart type codes mapped to button indices
		firstGroupIndices = new HashMap<Integer, Integer>();
		firstGroupIndices.put(0, 0);
		firstGroupIndices.put(5, 1);
		firstGroupIndices.put(7, 2);
		
		secondGroupIndices = new HashMap<Integer, Integer>();
		secondGroupIndices.put(1, 3);
		secondGroupIndices.put(5, 4);
		secondGroupIndices.put(2, 5);
	}
	
	private void setChecked(int index) {
		// Indices 0 to 2 reset only the first group. Any other index resets buttons 3 to 5, so an
		// index outside 3 to 5 simply unchecks that whole group.
		if ((index >= 0) && (index < 3)) {
			for (int i = 0; i < 3; i++) {
				if (i == index) {
					buttons[i].setChecked(true);
				} else {
					buttons[i].setChecked(false);
				}
			}
		} else {
			for (int i = 3; i < 6; i++) {
				if (i == index) {
					buttons[i].setChecked(true);
				} else {
					buttons[i].setChecked(false);
				}
			}
		}
	}
	
	public void highlightPeriod(int candlesticksType) {
		// Only codes 0, 5 and 7 are mapped. For any other code get returns null, and unboxing it
		// throws NullPointerException.
		int index = firstGroupIndices.get(candlesticksType);
		setChecked(index);
	}
	
	public void highlightChartType(int candlesticksType) {
		int index = secondGroupIndices.get(candlesticksType);
		setChecked(index);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(listener);
		}
	}

}
