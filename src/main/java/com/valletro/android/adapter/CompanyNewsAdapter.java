/*
 * Shows one news headline per row, using the display name of each Suggestion in the list.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.model.Suggestion;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * News headline adapter for company news.
 */
public class CompanyNewsAdapter extends ArrayAdapter<Suggestion> {

	/** Layout inflater. */
	private LayoutInflater inflater;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param list List.
	 */
	public CompanyNewsAdapter(Context context, List<Suggestion> list) {
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any non-null recycled view is reused without checking its id. This relies on the list
		// giving back only rows this adapter inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_company_news_headline, parent, false);
		}
		// The row is filled anew on every call, so reused rows never keep an old headline.
		Suggestion sug = getItem(position);
		((TextView) convertView.findViewById(R.id.text_view_headline)).setText(sug.getDisplayName());
		return convertView;
	}
}
