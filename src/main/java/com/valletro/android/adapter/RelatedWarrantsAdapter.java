/*
 * Lays out symbols six to a row: each list item is a string array whose first six entries fill six
 * tappable text cells. A single click listener is shared by every cell of every row.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.tanrich.R;

import java.util.List;

public class RelatedWarrantsAdapter extends ArrayAdapter<String[]> {

    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;

    public RelatedWarrantsAdapter(Context context, List<String[]> items, View.OnClickListener itemClickListener1) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null || view.getId() != R.id.layout_list_item_related_warrants_cbbcs){
            view = inflater.inflate(R.layout.list_item_related_warrants_cbbcs, parent, false);
            // The listener is attached once per inflated row and no tag is set, so the listener
            // gets only the tapped TextView, whose text is that cell's string.
            view.findViewById(R.id.text_view_symbol_1).setOnClickListener(itemClickListener);
            view.findViewById(R.id.text_view_symbol_2).setOnClickListener(itemClickListener);
            view.findViewById(R.id.text_view_symbol_3).setOnClickListener(itemClickListener);
            view.findViewById(R.id.text_view_symbol_4).setOnClickListener(itemClickListener);
            view.findViewById(R.id.text_view_symbol_5).setOnClickListener(itemClickListener);
            view.findViewById(R.id.text_view_symbol_6).setOnClickListener(itemClickListener);
        }

        // Every array must hold at least six entries; indexes 0 to 5 fill cells 1 to 6, and a
        // shorter array throws ArrayIndexOutOfBoundsException during binding.
        String[] stockQuotes = getItem(position);

        ((TextView)view.findViewById(R.id.text_view_symbol_1)).setText(stockQuotes[0]);
        ((TextView)view.findViewById(R.id.text_view_symbol_2)).setText(stockQuotes[1]);
        ((TextView)view.findViewById(R.id.text_view_symbol_3)).setText(stockQuotes[2]);
        ((TextView)view.findViewById(R.id.text_view_symbol_4)).setText(stockQuotes[3]);
        ((TextView)view.findViewById(R.id.text_view_symbol_5)).setText(stockQuotes[4]);
        ((TextView)view.findViewById(R.id.text_view_symbol_6)).setText(stockQuotes[5]);

        return view;
    }

}
