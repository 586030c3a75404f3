/*
 * Lists StockQuote2 search results with name and code and, when enabled, a toggle add button. The
 * button's tag is the symbol parsed as an integer, and the button is checked and disabled when
 * addedCodes already holds that integer. setAddedCodes only swaps the list and does not refresh
 * any rows, so rows show the new set only when they are bound again.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

import java.util.ArrayList;
import java.util.List;

public class StockSearchAdapter extends ArrayAdapter<StockQuote2> {
	private LayoutInflater inflater;
	/** On click listener for all buttons. */
	private View.OnClickListener addListener;
	/** Mode. */
	private int mode;
	/** Whether the add button is shown. */
	private boolean showAddButton;
	/** Codes that are already added. */
	private ArrayList<Integer> addedCodes;

	/**
	 * showAddButton is fixed for the adapter's lifetime. When it is true, addedCodes must be
	 * non-null.
	 */
	public StockSearchAdapter(Context context, List<StockQuote2> list, int mode, boolean showAddButton, ArrayList<Integer> addedCodes, View.OnClickListener itemAddClickListener) {
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
		this.mode = mode;
		this.showAddButton = showAddButton;
		this.addedCodes = addedCodes;
		this.addListener = itemAddClickListener;
	}

	/**
	 * Rows already on screen keep their old toggle state until getView runs for them again.
	 */
	public void setAddedCodes(ArrayList<Integer> addedCodes) {
		this.addedCodes = addedCodes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The listener is attached, or the button hidden, only when a row is inflated. This is
		// enough because showAddButton never changes.
		if (view == null || view.getId() != R.id.layout_list_item_stock_search) {
			view = inflater.inflate(R.layout.list_item_stock_search, parent, false);
			if (showAddButton)
				view.findViewById(R.id.button_add).setOnClickListener(addListener);
			else
				view.findViewById(R.id.button_add).setVisibility(View.GONE);
		}
		StockQuote2 stockQuote = getItem(position);
		((TextView) view.findViewById(R.id.text_view_name)).setText(stockQuote.getInstrumentName());
		((TextView) view.findViewById(R.id.text_view_code)).setText(stockQuote.getSymbol());
		if (showAddButton) {
			ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.button_add);
			// The symbol must parse as an integer. For example, 00700 parses to 700, and both the
			// tag and the lookup use that value, so leading zeros do not matter.
			toggleButton.setTag(Integer.parseInt(stockQuote.getSymbol()));
			if (addedCodes.contains(Integer.parseInt(stockQuote.getSymbol()))) {
				// Both checked and enabled are set in each branch because a recycled row keeps the
				// toggle state of the stock it showed before.
				toggleButton.setChecked(true);
				toggleButton.setEnabled(false);
			} else {
				toggleButton.setChecked(false);
				toggleButton.setEnabled(true);
			}
		}
		return view;
	}

}
