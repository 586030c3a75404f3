/*
 * Keeps eleven chart buttons in three single-choice groups: indices 0–4, 5–7 and 8–10. Each select
 * method maps an outside code to a button index through its own map and passes it to setChecked,
 * which changes only that index's group, so the groups stay independent. An unknown code clears
 * its whole group.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.tanrich.R;

import java.util.HashMap;

public class ChartTypeMenuBar extends LinearLayout {

	/**
	 * Order matters: setChecked finds a button's group from its index range alone.
	 */
	private CheckedTextView[] typeButtons = new CheckedTextView[11];
	private HashMap<Integer, Integer> periodMap;
	private HashMap<Integer, Integer> chartTypeMap;
	private HashMap<Integer, Integer> indicatorMap;

	public ChartTypeMenuBar(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chart_type_menu_bar, this);

		typeButtons[0] = (CheckedTextView) findViewById(R.id.button_type_1D);
		typeButtons[1] = (CheckedTextView) findViewById(R.id.button_type_1M);
		typeButtons[2] = (CheckedTextView) findViewById(R.id.button_type_3M);
		typeButtons[3] = (CheckedTextView) findViewById(R.id.button_type_6M);
		typeButtons[4] = (CheckedTextView) findViewById(R.id.button_type_1Y);
		typeButtons[5] = (CheckedTextView) findViewById(R.id.button_type_ohlc);
		typeButtons[6] = (CheckedTextView) findViewById(R.id.button_type_line);
		typeButtons[7] = (CheckedTextView) findViewById(R.id.button_type_candle);
		typeButtons[8] = (CheckedTextView) findViewById(R.id.button_type_sma);
		typeButtons[9] = (CheckedTextView) findViewById(R.id.button_type_ema);
		typeButtons[10] = (CheckedTextView) findViewById(R.id.button_type_bb);

		// maps a period / chart type / indicator code to its button index
		periodMap = new HashMap<Integer, Integer>();
		// Example: code 7 gives index 2, the third button; codes not listed here clear the group
		// instead.
		periodMap.put(0, 0);
		periodMap.put(5, 1);
		periodMap.put(7, 2);
		periodMap.put(6, 3);
		periodMap.put(9, 4);

		chartTypeMap = new HashMap<Integer, Integer>();
		chartTypeMap.put(1, 5);
		chartTypeMap.put(5, 6);
		chartTypeMap.put(2, 7);

		indicatorMap = new HashMap<Integer, Integer>();
		indicatorMap.put(1, 8);
		indicatorMap.put(3, 9);
		indicatorMap.put(9, 10);

	}

	/**
	 * Indices 0–4 and 5–7 get their own branches; every other value, negatives included, takes the
	 * last one, where a value outside 8–10 unchecks all three. Example: 6 checks button 6 and
	 * unchecks 5 and 7.
	 */
	private void setChecked(int i) {
		if (i >= 0 && i < 5) {
			for (int j = 0; j < 5; j++) {
				if (j == i) {
					typeButtons[j].setChecked(true);
				} else {
					typeButtons[j].setChecked(false);
				}
			}
		} else if (i >= 5 && i < 8) {
			for (int j = 5; j < 8; j++) {
				if (j == i) {
					typeButtons[j].setChecked(true);
				} else {
					typeButtons[j].setChecked(false);
				}
			}
		} else {
			for (int j = 8; j < 11; j++) {
				if (j == i) {
					typeButtons[j].setChecked(true);
				} else {
					typeButtons[j].setChecked(false);
				}
			}
		}
	}

	public void selectPeriod(int aPeriod) {
		Integer index = periodMap.get(aPeriod);
		// No button exists for this code, so the whole period group is cleared rather than keeping
		// an earlier choice shown.
		if (index == null) {
			for (int j = 0; j < 5; j++) {
				typeButtons[j].setChecked(false);
			}
		} else {
			setChecked(index);
		}
	}

	public void selectChartType(int aChartType) {
		Integer index = chartTypeMap.get(aChartType);
		if (index == null) {
			for (int j = 5; j < 8; j++) {
				typeButtons[j].setChecked(false);
			}
		} else {
			setChecked(index);
		}
	}

	public void selectIndicator(int aIndicator) {
		Integer index = indicatorMap.get(aIndicator);
		if (index == null) {
			for (int j = 8; j < 11; j++) {
				typeButtons[j].setChecked(false);
			}
		} else {
			setChecked(index);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener aListener) {
		// The listener goes to all eleven buttons rather than this layout; callers tell clicks
		// apart by view id and must call a select method to move the check.
		for (int i = 0; i < typeButtons.length; i++) {
			typeButtons[i].setOnClickListener(aListener);
		}
	}
}
