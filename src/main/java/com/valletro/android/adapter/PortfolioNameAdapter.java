/*
 * Lists portfolios by name, and each row shows either a navigation arrow or a delete button,
 * depending on edit mode. All delete buttons share one click listener. Each button is tagged with
 * its row position, so the listener can tell which portfolio was chosen.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.model.Portfolio;
import com.valletro.tanrich.R;

import java.util.List;

public class PortfolioNameAdapter extends ArrayAdapter< Portfolio > {

	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	private boolean editMode;

	public PortfolioNameAdapter(Context context, List< Portfolio > items, View.OnClickListener clickListener) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		editMode = false;
	}

	/**
	 * Takes effect on the next getView, so the list must be refreshed before visible rows switch.
	 */
	public void setEditMode(boolean b) {
		editMode = b;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused only if its root id matches this row layout; otherwise a fresh
		// row is inflated. The listener is attached only at inflation, because recycled rows keep
		// it.
		if (view == null || view.getId() != R.id.layout_list_item_portfolio_anywhere_name) {
			view = inflater.inflate(R.layout.list_item_portfolio_anywhere_name, parent, false);
			Button deleteButton = (Button) view.findViewById(R.id.button_delete);
			deleteButton.setOnClickListener(clickListener);
		}

		Portfolio item = super.getItem(position);
		((TextView) view.findViewById(R.id.text_view_name)).setText(item.getName());
		View arrow = view.findViewById(R.id.image_view_arrow);
		Button deleteButton = (Button) view.findViewById(R.id.button_delete);
		// The tag is reset on every bind, because a recycled button may now stand for another
		// position; row 3, for example, gets Integer 3.
		deleteButton.setTag(Integer.valueOf(position));
		if (editMode) {
			// INVISIBLE rather than GONE keeps the hidden view's space, so the row does not shift
			// between modes.
			arrow.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
		}

		return view;
	}

}
