/*
 * Draws each FlagSet as one calendar cell: the day number, a background that marks today, a text
 * colour that dims days outside the current month and turns red for holidays, and a dot shown only
 * when the day has an event. The count and each row's data come from the list reference given to
 * the constructor. colorScheme picks the entry in every ThemeResources array used here.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.ThemeResources;
import com.valletro.android.model.FlagSet;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * The adapter used to display dates in calendar.
 */
public class CalendarAdapter extends ArrayAdapter<FlagSet> {

	/** Layout inflater. */
	private LayoutInflater inflater;
	/** Items. */
	private List<FlagSet> items;
	/** Color scheme. */
	private int colorScheme;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param list List.
	 * @param colorScheme Color scheme.
	 */
	public CalendarAdapter(Context context, List<FlagSet> list, int colorScheme) {
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
		items = list;
		this.colorScheme = colorScheme;
	}

	/**
	 * Get the count.
	 * @return count.
	 */
	@Override
	public int getCount() {
		// Reads the constructor's list directly, so any change made to that list shows up in the
		// count.
		return items.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when its root id is the calendar item. Any other view is
		// replaced by a newly inflated cell.
		if (convertView == null || convertView.getId() != R.id.layout_calendar_item) {
			convertView = inflater.inflate(R.layout.calendar_item, parent, false);
		}
		FlagSet flagSet = items.get(position);
		TextView vTextViewDay = (TextView) convertView.findViewById(R.id.text_date);
		ImageView vImageViewPoint = (ImageView) convertView.findViewById(R.id.image_point);
		vTextViewDay.setText(String.valueOf(flagSet.getDay()));
		// colorScheme must be a valid index into both todayBackgrounds and dateBackgrounds.
		vTextViewDay.setBackgroundResource((flagSet.isToday()) ? ThemeResources.todayBackgrounds[colorScheme] : ThemeResources.dateBackgrounds[colorScheme]);
		vTextViewDay.setTextColor((flagSet.isCurrentMonth()) ? ThemeResources.blackWhiteColors[colorScheme] : ThemeResources.greyBlackColors[colorScheme]);
		// This runs after the month-based colour, so red overrides it, also for holidays shown
		// from a neighbouring month.
		if (flagSet.isHoliday()) {
			vTextViewDay.setTextColor(Color.RED);
		}
		// Both branches set visibility because a recycled cell keeps the dot state of the day it
		// last showed.
		if (flagSet.hasEvent()) {
			vImageViewPoint.setVisibility(View.VISIBLE);
		} else {
			vImageViewPoint.setVisibility(View.GONE);
		}
		return convertView;
	}

}
