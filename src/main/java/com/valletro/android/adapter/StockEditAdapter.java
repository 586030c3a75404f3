package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.TouchInterceptor;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * An array adapter used to display stock quote in <code>ListView</code>.
 */
public class StockEditAdapter extends ArrayAdapter<StockQuote2> {
	/** The layout inflater. */
	private LayoutInflater inflater;
	/** Listener for the delete buttons. */
	private View.OnClickListener deleteListener;
	/** Mode. */
	private int mode;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param list List of items.
	 * @param mode Mode.
	 * @param itemClickListener Item click listener.
	 */
	public StockEditAdapter(Context context, List<StockQuote2> list, int mode, View.OnClickListener itemClickListener) {
		// Passing 0 as the resource id is fine because getView always inflates its own layout.
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
		this.mode = mode;
		// The same listener serves every delete button, which reads the row position from the
		// button tag.
		deleteListener = itemClickListener;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The listener is attached only on first inflate; a recycled row keeps the one it already
		// has.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_stock_edit, parent, false);
			((Button) view.findViewById(R.id.button_delete)).setOnClickListener(deleteListener);
		}
		StockQuote2 stockQuote = getItem(position);
		((TextView) view.findViewById(R.id.text_view_name)).setText(stockQuote.getInstrumentName());
		((TextView) view.findViewById(R.id.text_view_code)).setText(stockQuote.getSymbol());
		((Button) view.findViewById(R.id.button_delete)).setTag(position);
		// the drag handle only where the list reorders (My Portfolio's TouchInterceptor)
		view.findViewById(R.id.image_view_dragger).setVisibility(parent instanceof TouchInterceptor ? View.VISIBLE : View.GONE);
		return view;
	}
}
