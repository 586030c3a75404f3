/*
 * Fills a commodities row with six text fields taken from one PriceInfo. Each row is taken from
 * the list handed to ArrayAdapter and is reached through getItem.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.model.AppSettings;
import com.valletro.android.model.PriceInfo;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * The adapter used to display commodity prices in list view.
 */
public class CommoditiesAdapter extends ArrayAdapter<PriceInfo> {

	/** Layout inflater. */
	private LayoutInflater inflater;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param list List.
	 * @param appSettings App Settings.
	 */
	public CommoditiesAdapter(Context context, List<PriceInfo> list, AppSettings appSettings) {
		// ArrayAdapter keeps this list, so the rows follow any add, remove or clear made through
		// the adapter.
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if its root id is the commodities item. Otherwise a new
		// row is inflated, so every findViewById below finds its view.
		if (convertView == null || convertView.getId() != R.id.layout_list_item_commodities) {
			convertView = inflater.inflate(R.layout.list_item_commodities, parent, false);
		}
		// Gets the PriceInfo at this position from the list held by ArrayAdapter.
		PriceInfo priceInfo = getItem(position);
		((TextView) convertView.findViewById(R.id.commodities_desp)).setText(priceInfo.getName());
		((TextView) convertView.findViewById(R.id.commodities_lastupdate)).setText(priceInfo.getPrice());
		((TextView) convertView.findViewById(R.id.commodities_bid)).setText(priceInfo.getOpen());
		((TextView) convertView.findViewById(R.id.commodities_ask)).setText(priceInfo.getExchange());
		((TextView) convertView.findViewById(R.id.commodities_low)).setText(priceInfo.getLow());
		((TextView) convertView.findViewById(R.id.commodities_high)).setText(priceInfo.getHigh());
		return convertView;
	}
}
