/*
 * Fills a chart settings popup from a GridData and relays clicks on its controls. The longest
 * constructor finds every widget in the content view. It then reads one of three sets of grid
 * fields and pushes them into the period labels, the style check views, the volume toggle, the
 * chart-type labels and the enabled state of the setting buttons. The public setters refresh the
 * same widgets later, and setItemClickListener sends clicks from all of them to one listener.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.GridData;
import com.valletro.tanrich.R;

import java.util.HashMap;

public class ChartSettingPopup extends PopupWindow {

	/**
	 * Slots 0 and 1 hold OK and cancel, slot 2 the main setting button, and slots 3 to 5 the
	 * buttons paired with the sub chart types; updateSettingButton indexes this array directly by
	 * its buttonId.
	 */
	private Button[] buttons = new Button[6];
	private View[] typeViews = new View[4];
	private CheckedTextView[] checkViews = new CheckedTextView[3];
	private ToggleButton volumeToggle;
	private View periodViews[] = new View[2];
	/**
	 * Maps a chart type code to its slot in checkViews, for setChartType.
	 */
	private HashMap<Integer, Integer> indexMap;

	public ChartSettingPopup(Context context, View v, int width, int height, GridData grid) {
		this(context, v, width, height, grid, false);
	}

	public ChartSettingPopup(Context context, View v, int width, int height, GridData grid, boolean isTrade) {
		this(context, v, width, height, grid, isTrade, false);
	}

	public ChartSettingPopup(Context context, View v, int width, int height, GridData grid, boolean isTrade, boolean isIPO) {
		super(v, width, height);

		buttons[0] = (Button) v.findViewById(R.id.button_ok);
		buttons[1] = (Button) v.findViewById(R.id.button_cancel);
		buttons[2] = (Button) v.findViewById(R.id.button_setting1);
		buttons[3] = (Button) v.findViewById(R.id.button_setting2);
		buttons[4] = (Button) v.findViewById(R.id.button_setting3);
		buttons[5] = (Button) v.findViewById(R.id.button_setting4);
		typeViews[0] = (View) v.findViewById(R.id.button_type1);
		typeViews[1] = (View) v.findViewById(R.id.button_type2);
		typeViews[2] = (View) v.findViewById(R.id.button_type3);
		typeViews[3] = (View) v.findViewById(R.id.button_type4);
		checkViews[0] = (CheckedTextView) v.findViewById(R.id.checkView_ohlc);
		checkViews[1] = (CheckedTextView) v.findViewById(R.id.checkView_line);
		checkViews[2] = (CheckedTextView) v.findViewById(R.id.checkView_candle);
		periodViews[0] = (View) v.findViewById(R.id.button_period_type);
		periodViews[1] = (View) v.findViewById(R.id.button_period);
		volumeToggle = (ToggleButton) v.findViewById(R.id.toggleButton_volume);

		// Chart type -> index of the check view
		indexMap = new HashMap<Integer, Integer>();
		// Codes 1, 5 and 2 select the ohlc, line and candle views in that order.
		indexMap.put(1, 0);
		indexMap.put(5, 1);
		indexMap.put(2, 2);
		
		// isIPO is tested first, so when both flags are true the IPO fields are used.
		if(isIPO){
			setPeriod(grid.getCellWidth());
			setChartType(grid.getVisibleRows());
			this.setVolumeChecked(grid.isEnabled());
			setMainChartType(grid.getFontSize());
			setSubChartTypes(grid.getMarginTop(), grid.getStartIndex(),	grid.getTotalPages());
			// Each setting button is judged from the same value that fills its type label, so a
			// label and its button stay in step.
			updateMainSettingButton(grid.getFontSize(), grid.getGainerTable());
			updateSettingButton(3, grid.getMarginTop(), grid.getDealTable());
			updateSettingButton(4, grid.getStartIndex(), grid.getRatioTable());
			updateSettingButton(5, grid.getTotalPages(), grid.getDetailTable());
		}else if (isTrade) {
			setPeriod(grid.getFooterHeight());
			setChartType(grid.getScrollOffset());
			this.setVolumeChecked(grid.isVisible());
			setMainChartType(grid.getRetryCount());
			setSubChartTypes(grid.getMarginLeft(), grid.getColumnCount2(), grid.getPageIndex());
			updateMainSettingButton(grid.getRetryCount(), grid.getIndexTable());
			updateSettingButton(3, grid.getMarginLeft(), grid.getRowCount());
			updateSettingButton(4, grid.getColumnCount2(), grid.getColumnCount());
			updateSettingButton(5, grid.getPageIndex(), grid.getSummaryTable());
		} else {
			setPeriod(grid.getHeaderHeight());
			setChartType(grid.getChartType());
			this.setVolumeChecked(grid.isAutoRefresh());
			setMainChartType(grid.getTimeout());
			setSubChartTypes(grid.getColorIndex(), grid.getRowCount2(), grid.getEndIndex());
			updateMainSettingButton(grid.getTimeout(), grid.getSectorTable());
			updateSettingButton(3, grid.getColorIndex(), grid.getBidTable());
			updateSettingButton(4, grid.getRowCount2(), grid.getTradeTable());
			updateSettingButton(5, grid.getEndIndex(), grid.getHoldingTable());
		}
		
	}

	/**
	 * Checks the view at index and clears the other two; an index outside 0 to 2 clears all three,
	 * since no slot matches.
	 */
	private void setCheckedOnly(int index) {
		for (int i = 0; i < checkViews.length; i++) {
			if (i == index) {
				checkViews[i].setChecked(true);
			} else {
				checkViews[i].setChecked(false);
			}
		}
	}

	public void setMainChartType(int type) {
		int index = CommonUtils.findMainChartTypeIndex(type);
		((TextView) typeViews[0].findViewById(R.id.text)).setText(getContentView().getResources().getStringArray(R.array.main_chart_type)[index]);
	}

	public void setSubChartTypes(int type1, int type2, int type3) {
		// set sub chart type 1
		int index = CommonUtils.findSubChartTypeIndex(type1);
		((TextView) typeViews[1].findViewById(R.id.text)).setText(getContentView().getResources().getStringArray(R.array.sub_chart_type)[index]);
		// set sub chart type 2
		index = CommonUtils.findSubChartTypeIndex(type2);
		((TextView) typeViews[2].findViewById(R.id.text)).setText(getContentView().getResources().getStringArray(R.array.sub_chart_type)[index]);
		// set sub chart type 3
		index = CommonUtils.findSubChartTypeIndex(type3);
		((TextView) typeViews[3].findViewById(R.id.text)).setText(getContentView().getResources().getStringArray(R.array.sub_chart_type)[index]);
	}

	/**
	 * Disables the button, with the disabled background and grey text, when the table has no row
	 * at the position for value; otherwise enables it with white text. The position comes from the
	 * sub chart lookup, so the table must have at least that many rows.
	 */
	public void updateSettingButton(int buttonId, int value, String[][] dataTable) {
		if (dataTable[CommonUtils.findSubChartTypeIndex(value)] == null) {
			buttons[buttonId].setEnabled(false);
			buttons[buttonId].setBackgroundResource(R.drawable.chartsetting_setnum_disabled);
			buttons[buttonId].setTextColor(Color.GRAY);
		} else {
			buttons[buttonId].setEnabled(true);
			buttons[buttonId].setBackgroundResource(R.drawable.chartsetting_setnum);
			buttons[buttonId].setTextColor(Color.WHITE);
		}
	}

	/**
	 * Same rule as updateSettingButton, fixed to button 2 and using the main chart lookup.
	 */
	public void updateMainSettingButton(int value, String[][] dataTable) {
		if (dataTable[CommonUtils.findMainChartTypeIndex(value)] == null) {
			buttons[2].setEnabled(false);
			buttons[2].setBackgroundResource(R.drawable.chartsetting_setnum_disabled);
			buttons[2].setTextColor(Color.GRAY);
		} else {
			buttons[2].setEnabled(true);
			buttons[2].setBackgroundResource(R.drawable.chartsetting_setnum);
			buttons[2].setTextColor(Color.WHITE);
		}
	}

	/**
	 * Registers one listener on all sixteen controls, so the listener has to tell them apart by
	 * the view it receives.
	 */
	public void setItemClickListener(View.OnClickListener listener) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(listener);
		}
		for (int i = 0; i < typeViews.length; i++) {
			typeViews[i].setOnClickListener(listener);
		}
		for (int i = 0; i < checkViews.length; i++) {
			checkViews[i].setOnClickListener(listener);
		}
		for (int i = 0; i < periodViews.length; i++) {
			periodViews[i].setOnClickListener(listener);
		}
		volumeToggle.setOnClickListener(listener);
	}

	public void setVolumeChecked(boolean checked) {
		volumeToggle.setChecked(checked);
	}

	public boolean isVolumeChecked() {
		return volumeToggle.isChecked();
	}

	/**
	 * Two lookups on the same value. Position 0 picks the label from period_type_list and also
	 * selects, through ThemeResources.periodListArrays, which string array the second label reads.
	 * Position 1 then picks the entry in that array, so the first lookup must come first.
	 */
	public void setPeriod(int value) {
		int index = CommonUtils.findPosition(value, 0);
		((TextView) periodViews[0].findViewById(R.id.text)).setText(getContentView().getResources().getStringArray(R.array.period_type_list)[index]);
		int periodIndex = ThemeResources.periodListArrays[index];
		index = CommonUtils.findPosition(value, 1);
		((TextView) periodViews[1].findViewById(R.id.text)).setText(getContentView().getResources().getStringArray(periodIndex)[index]);
	}

	/**
	 * Type 5 maps to slot 1 and checks only the line view, while an unmapped type such as 3 gives
	 * null and clears every check view.
	 */
	public void setChartType(int type) {
		Integer index = indexMap.get(type);
		if (index == null) {
			for (int i = 0; i < checkViews.length; i++) {
				checkViews[i].setChecked(false);
			}
		} else {
			setCheckedOnly(index);
		}
	}
}
