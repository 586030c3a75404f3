/*
 * Shows symbol entries in rows of three or four cells, each cell showing a SymbolEntry's symbol
 * and short name. The caller's click listener is attached to every cell when a row is inflated.
 * Each bound cell carries its SymbolEntry as the view tag, which lets the shared listener tell
 * which entry was tapped.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.model.AppSettings;
import com.valletro.android.model.SymbolEntry;
import com.valletro.tanrich.R;

import java.util.List;

public class LivePickAdapter extends ArrayAdapter<SymbolEntry[]> {

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public LivePickAdapter(Context context, List<SymbolEntry[]> dataList, AppSettings model, View.OnClickListener clickListener) {
        super(context, 0, dataList);
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    private void bindLivePick(View view, SymbolEntry item, int layoutId) {
        // A null entry makes its cell INVISIBLE, keeping its space so the other cells stay
        // aligned. A non-null entry sets VISIBLE again, since a recycled row may have had that
        // cell hidden.
        if (item == null)
            view.findViewById(layoutId).setVisibility(View.INVISIBLE);
        else {
            RelativeLayout layoutItem = (RelativeLayout) view.findViewById(layoutId);
            layoutItem.setTag(item);
            layoutItem.setVisibility(View.VISIBLE);

            TextView textViewLine1 = (TextView) layoutItem.findViewById(R.id.text_view_line_1);
            textViewLine1.setText(item.getSymbol());

            TextView textViewLine2 = (TextView) layoutItem.findViewById(R.id.text_view_line_2);
            textViewLine2.setText(item.getShortName());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Listeners are attached only on a fresh inflate, because a recycled row with the same
        // root id already has them.
        if (view == null || view.getId() != R.id.layout_list_item_live_pick) {
            view = inflater.inflate(R.layout.list_item_live_pick, parent, false);


            view.findViewById(R.id.layout_live_pick_1).setOnClickListener(clickListener);
            view.findViewById(R.id.layout_live_pick_2).setOnClickListener(clickListener);
            view.findViewById(R.id.layout_live_pick_3).setOnClickListener(clickListener);

            View layoutLivePick4 = view.findViewById(R.id.layout_live_pick_4);
            // The fourth cell may be missing from the layout, so it gets a listener only when
            // found.
            if (layoutLivePick4 != null) {
                layoutLivePick4.setOnClickListener(clickListener);
            }
        }

        // Each array needs at least three elements, and a fourth is bound only when the length is
        // exactly 4.
        SymbolEntry[] item = getItem(position);

        bindLivePick(view, item[0], R.id.layout_live_pick_1);
        bindLivePick(view, item[1], R.id.layout_live_pick_2);
        bindLivePick(view, item[2], R.id.layout_live_pick_3);
        if (item.length == 4) {
            bindLivePick(view, item[3], R.id.layout_live_pick_4);
        }

        return view;
    }

}
