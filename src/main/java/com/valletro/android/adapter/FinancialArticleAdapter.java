/*
 * Fills a three-line article row from a Suggestion. The display name is the title, the short name
 * is the body, and the remark is the time stamp.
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

public class FinancialArticleAdapter extends ArrayAdapter<Suggestion> {

    private LayoutInflater inflater;

    public FinancialArticleAdapter (Context context, List<Suggestion> StockInfos) {
        super(context, 0, StockInfos);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Any non-null convertView is reused as is. Each bind overwrites all three text fields, so
        // recycled rows carry no stale text.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_financial_article, parent, false);
        }

        Suggestion item = getItem(position);
        // set the title
        ((TextView) view.findViewById(R.id.text_view_title)).setText(item.getDisplayName());
        // set the content
        ((TextView) view.findViewById(R.id.text_view_content)).setText(item.getShortName());
        // set the time stamp
        ((TextView) view.findViewById(R.id.text_view_time_stamp)).setText(item.getRemark());
        return view;
    }
}
