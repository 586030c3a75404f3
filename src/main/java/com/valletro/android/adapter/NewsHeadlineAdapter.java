/*
 * Shows one headline per row using each Suggestion's display name, reusing a recycled row only
 * when its root id matches the headline layout.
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

public class NewsHeadlineAdapter extends ArrayAdapter<Suggestion> {

    private LayoutInflater inflater;

    public NewsHeadlineAdapter(Context context, List<Suggestion> dataList) {
        super(context, 0, dataList);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The root id check keeps a row inflated from another layout from being bound with
        // headline views it may not contain.
        if (view == null || view.getId() != R.id.layout_list_item_headline)
            view = inflater.inflate(R.layout.list_item_news_headline, parent, false);

        Suggestion item = getItem(position);

        TextView textViewHeadline = (TextView) view.findViewById(R.id.text_view_headline);
        textViewHeadline.setText(item.getDisplayName());

        return view;
    }

}
