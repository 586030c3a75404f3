/*
 * Builds menu rows from ColumnSpec items into a layout supplied by the caller, each row with a
 * title, an icon and two indicator images. The shorter constructor sets selectedIndex to -1.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.model.ColumnSpec;
import com.valletro.tanrich.R;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<ColumnSpec> {

    private LayoutInflater inflater;
    private int selectedIndex;
    private int layoutResourceId;

    public MenuAdapter(Context context, int selectedIndex, List<ColumnSpec> dataList,
                       int layoutResourceId) {
        super(context, 0, dataList);
        inflater = LayoutInflater.from(context);

        this.selectedIndex = selectedIndex;
        this.layoutResourceId = layoutResourceId;
    }

    public MenuAdapter(Context context, List<ColumnSpec> dataList,
            int layoutResourceId) {
        super(context, 0, dataList);
        inflater = LayoutInflater.from(context);

        this.selectedIndex = -1;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Any recycled view is reused without a root id check, because the caller supplies the
        // layout and every row uses it.
        if (view == null)
            view = inflater.inflate(layoutResourceId, parent, false);

        ColumnSpec item = getItem(position);

        TextView textViewTitle = (TextView) view.findViewById(R.id.text_view_title);
        // A key of -1 means the title text is shown as is. Any other key is passed to getString as
        // a string resource id.
        textViewTitle.setText(item.getKey() == -1 ? item.getTitle() : getContext().getString(item.getKey()));

        ImageView imageViewMenu = (ImageView) view.findViewById(R.id.image_view_menu_icon);
        // getWidth() supplies the drawable resource id for the menu icon.
        imageViewMenu.setImageResource(item.getWidth());

        // The new-news icon is always hidden. The free-real-time icon follows isSortable() and is
        // set in both branches, so a recycled row is reset.
        view.findViewById(R.id.image_view_new_news_icon).setVisibility(View.INVISIBLE);
        if (item.isSortable())
            view.findViewById(R.id.image_view_free_real_time).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.image_view_free_real_time).setVisibility(View.INVISIBLE);

        return view;
    }

}
