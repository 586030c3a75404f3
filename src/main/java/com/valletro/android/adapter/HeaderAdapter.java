/*
 * Shows section-header rows from strings that pack a title and an optional last-update text
 * separated by a semicolon, reusing a recycled row only when its root id matches the header
 * layout.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.tanrich.R;

public class HeaderAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public HeaderAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null || view.getId() != R.id.layout_list_item_header)
            view = inflater.inflate(R.layout.list_item_header, parent, false);

        String item = getItem(position);

        // For example "Stocks;10:30" gives title "Stocks" and last update "10:30", while "Stocks"
        // and "Stocks;" both give one part, because String.split drops trailing empty strings.
        String[] header = item.split(";");

        TextView textViewHeader = (TextView) view.findViewById(R.id.text_view_header);
        textViewHeader.setText(header[0]);

        // When there is no second part the last-update text is cleared, so a recycled row
        // does not keep the value from its previous item.
        TextView textViewLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);
        if (header.length > 1) {
            textViewLastUpdate.setText(header[1]);
        } else {
            textViewLastUpdate.setText("");
        }

        return view;
    }

}
