package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.StockQuote3;
import com.valletro.tanrich.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to fill in stock premium tab.
 */
public class AhShareAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	/** Display settings. */
	private int unitType, colorScheme, colorStyle;

	/** On click listener. */
	private View.OnClickListener shareClickListener;
	/** Lock guarding the item lists. */
	private final Object lock = new Object();
	/** List of companies. */
	private List<StockQuote3> items;
	/** Unfiltered copy of the items. */
	private ArrayList<StockQuote3> originalItems;
	/** Lazily created filter. */
	private ItemFilter filter;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param list List of stock quotes.
	 * @param settings App Settings containing color scheme and text size.
	 * @param shareClickListener On click listener for share click event.
	 */
	public AhShareAdapter(Context context, List<StockQuote3> list, AppSettings settings, View.OnClickListener shareClickListener) {
		// The list passed in is shared with the superclass and also held as items, so filtering
		// replaces the live content.
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
		unitType = settings.getLanguage();
		colorScheme = settings.getTheme();
		colorStyle = settings.getUpDownColor();
		// items holds the current filtered contents once publishResults has run.
		items = list;
		this.shareClickListener = shareClickListener;
	}

	/**
	 * Method to add a StockQuote3 into list.
	 * @param object StockQuote3 object to be added into list.
	 */
	public void addItem(StockQuote3 object) {
		// Every change to the list goes through lock so the filter thread never copies it while it
		// is being changed.
		synchronized (lock) {
			if (originalItems != null) {
				originalItems.add(object);
			}
			super.add(object);
		}
	}

	/**
	 * Method to insert a StockQuote3 into list at particular index.
	 * @param object StockQuote3 object to be added into list.
	 * @param index Index position that the object is to be added into the list.
	 */
	public void insertItem(StockQuote3 object, int index) {
		synchronized (lock) {
			if (originalItems != null) {
				originalItems.add(index, object);
			}
			super.insert(object, index);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#add(java.lang.Object)
	 */
	@Override
	public void add(Object object) {
		// The generic overrides cast to StockQuote3, so other element types throw
		// ClassCastException.
		addItem((StockQuote3) object);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#insert(java.lang.Object, int)
	 */
	@Override
	public void insert(Object object, int index) {
		insertItem((StockQuote3) object, index);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#remove(java.lang.Object)
	 */
	@Override
	public void remove(Object object) {
		removeItem((StockQuote3) object);
	}

	/**
	 * Method to remove a stock quote 3 object from the list.
	 * @param object Stock quote 3 object.
	 */
	public void removeItem(StockQuote3 object) {
		synchronized (lock) {
			if (originalItems != null) {
				originalItems.remove(object);
			}
			super.remove(object);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#clear()
	 */
	@Override
	public void clear() {
		synchronized (lock) {
			if (originalItems != null) {
				originalItems.clear();
			}
			super.clear();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	@Override
	public Filter getFilter() {
		// Created once and then reused, so filtering state carries over between calls.
		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}

	/**
	 * Array list filter.
	 */
	private class ItemFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first filter run takes a snapshot of the unfiltered list; later runs always
			// filter that snapshot rather than the shown rows.
			if (originalItems == null) {
				synchronized (lock) {
					originalItems = new ArrayList<StockQuote3>(items);
				}
			}

			// A null or empty prefix restores a copy of the full snapshot.
			if ((prefix == null) || (prefix.length() == 0)) {
				ArrayList list;

				synchronized (lock) {
					list = new ArrayList(originalItems);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// Matching ignores case: both the prefix and each item's toString() are
				// lowercased.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList values;
				synchronized (lock) {
					values = new ArrayList(originalItems);
				}
				int count = values.size();

				ArrayList newValues = new ArrayList(count);

				for (int i = 0; i < count; i++) {
					final StockQuote3 value = (StockQuote3) values.get(i);
					final String valueText = value.toString().toLowerCase();

					// First match against the whole, non-splitted value
					if (valueText.contains(prefixString)) {
						newValues.add(value);
					} else {
						// Every word is also tested against the prefix, although the whole-text
						// check already finds any such substring, so for example "ab" matches "x
						// cab".
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].contains(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// noinspection unchecked
			items = (List) results.values;
			// The superclass clear() and add() change the list it holds,
			// and that list is also the one held in items. If results.values were that same list,
			// clearing it would empty it before the loop reads it; the filter always returns a new
			// ArrayList, which avoids this.
			synchronized (lock) {
				AhShareAdapter.super.clear();
				int count = items.size();
				for (int i = 0; i < count; i++) {
					AhShareAdapter.super.add(items.get(i));
				}
			}

			// An empty result invalidates the data set instead of only notifying a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The share listener is attached once at inflate time; the H share code goes in the tag on
		// every bind for the listener to read.
		if (convertView == null || convertView.getId() != R.id.layout_list_item_a_h) {
			convertView = inflater.inflate(R.layout.list_item_a_h, parent, false);
			convertView.findViewById(R.id.layout_h_share).setOnClickListener(shareClickListener);
		}
		StockQuote3 item = (StockQuote3) getItem(position);
		convertView.findViewById(R.id.layout_h_share).setTag(item.getHShareCode());
		((TextView) convertView.findViewById(R.id.text_view_desp)).setText(item.getDescription());
		TextView premium = (TextView) convertView.findViewById(R.id.text_view_premium);
		premium.setText(item.getPremiumSign() + item.getPremium());
		// The premium sign chooses between the two colour pairs, and zero uses the neutral text
		// colour.
		if (item.getPremiumValue() > 0) { // Positive
			premium.setTextColor(convertView.getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorStyle]));
		} else if (item.getPremiumValue() < 0) { // Negative
			premium.setTextColor(convertView.getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorStyle]));
		} else { // Unchanged
			premium.setTextColor(convertView.getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
		}
		((TextView) convertView.findViewById(R.id.text_view_h_share)).setText(item.getHShareCode());
		TextView hSharePrice = (TextView) convertView.findViewById(R.id.text_view_h_share_price);
		hSharePrice.setText(item.getHSharePrice());
		TextView hShareChange = (TextView) convertView.findViewById(R.id.text_view_h_share_change);
		hShareChange.setText(item.getHShareSign() + item.getHShareChange());
		TextView hSharePctChange = (TextView) convertView.findViewById(R.id.text_view_h_share_pct_change);
		hSharePctChange.setText(item.getHShareSign() + item.getHSharePctChange());
		((TextView) convertView.findViewById(R.id.text_view_a_share)).setText(item.getAShareCode());
		TextView aSharePrice = (TextView) convertView.findViewById(R.id.text_view_a_share_price);
		aSharePrice.setText(item.getASharePrice());
		TextView aShareChange = (TextView) convertView.findViewById(R.id.text_view_a_share_change);
		aShareChange.setText(item.getAShareSign() + item.getAShareChange());
		TextView aSharePctChange = (TextView) convertView.findViewById(R.id.text_view_a_share_pct_change);
		aSharePctChange.setText(item.getAShareSign() + item.getASharePctChange());

		// Price, change and percentage change share one colour, chosen by the sign of the numeric
		// change.
		if (item.getHShareChangeValue() > 0) { // Rising
			hSharePrice.setTextColor(convertView.getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorStyle]));
			hShareChange.setTextColor(convertView.getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorStyle]));
			hSharePctChange.setTextColor(convertView.getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorStyle]));
		} else if (item.getHShareChangeValue() < 0) { // Falling
			hSharePrice.setTextColor(convertView.getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorStyle]));
			hShareChange.setTextColor(convertView.getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorStyle]));
			hSharePctChange.setTextColor(convertView.getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorStyle]));
		} else { // Unchanged
			hSharePrice.setTextColor(convertView.getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
			hShareChange.setTextColor(convertView.getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
			hSharePctChange.setTextColor(convertView.getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
		}
		if (item.getAShareChangeValue() > 0) { // Rising
			aSharePrice.setTextColor(convertView.getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorStyle]));
			aShareChange.setTextColor(convertView.getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorStyle]));
			aSharePctChange.setTextColor(convertView.getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorStyle]));
		} else if (item.getAShareChangeValue() < 0) { // Falling
			aSharePrice.setTextColor(convertView.getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorStyle]));
			aShareChange.setTextColor(convertView.getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorStyle]));
			aSharePctChange.setTextColor(convertView.getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorStyle]));
		} else { // Unchanged
			aSharePrice.setTextColor(convertView.getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
			aShareChange.setTextColor(convertView.getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
			aSharePctChange.setTextColor(convertView.getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
		}
		return convertView;
	}
}
