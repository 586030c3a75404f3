/*
 * Fills week high/low rows with a quote's name, code, last price, and the values returned by
 * getHighLimit and getLowLimit.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.model.AppSettings;
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * Week high low adapter.
 */
public class WeekHighLowAdapter extends ArrayAdapter<StockQuote2> {

	/** Layout inflater. */
	private LayoutInflater inflater;
	/** Unit type. */
	private int unitType;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param list List.
	 * @param appSettings App Settings.
	 */
	public WeekHighLowAdapter(Context context, List<StockQuote2> list, AppSettings appSettings) {
		// ArrayAdapter keeps the list, and getItem reads each quote from it.
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
		// The language setting is stored as the unit type.
		unitType = appSettings.getLanguage();
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if its root id equals list_view_week_high_low. Otherwise
		// a new row is inflated.
		if (convertView == null || convertView.getId() != R.id.list_view_week_high_low) {
			convertView = inflater.inflate(R.layout.list_item_week_high_low, parent, false);
		}
		// All five text fields are set on every call, so a reused row shows only this quote's
		// values.
		StockQuote2 stockQuote = getItem(position);
		((TextView) convertView.findViewById(R.id.text_view_name)).setText(stockQuote.getInstrumentName());
		((TextView) convertView.findViewById(R.id.text_view_code)).setText(stockQuote.getSymbol());
		((TextView) convertView.findViewById(R.id.text_view_last)).setText(stockQuote.getLastPrice());
		((TextView) convertView.findViewById(R.id.text_view_high)).setText(stockQuote.getHighLimit());
		((TextView) convertView.findViewById(R.id.text_view_low)).setText(stockQuote.getLowLimit());
		return convertView;
	}

}
