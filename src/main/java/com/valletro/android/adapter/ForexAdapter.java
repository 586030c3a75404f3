/*
 * Shows one currency-pair row per StockDetail2. The description comes from getName, the last
 * update from getPrice, low from getRatio and high from getTurnover. The bid string comes from
 * getChange and the ask string from getVolume, and each is split at its decimal point into an
 * integer view and a decimal view.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.model.AppSettings;
import com.valletro.android.model.StockDetail2;
import com.valletro.tanrich.R;

import java.util.List;

public class ForexAdapter extends ArrayAdapter<StockDetail2> {

    private LayoutInflater inflater;

    public ForexAdapter (Context context, List<StockDetail2> stockDetails, AppSettings appSetting) {
        super(context, 0, stockDetails);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A convertView whose id is not layout_list_item_forex is replaced by a fresh inflation.
        if (view == null || view.getId() != R.id.layout_list_item_forex) {
            view = inflater.inflate(R.layout.list_item_forex, parent, false);

        }

        // The integer part keeps the dot and the decimal part starts after it, so a change of
        // "1.2345" gives "1." and "2345". With no dot, indexOf returns -1, so the integer part is
        // empty and the decimal part is the whole string.
        StockDetail2 item = getItem(position);
        // set the description
        ((TextView) view.findViewById(R.id.forex_desp)).setText(item.getName());

        ((TextView) view.findViewById(R.id.forex_lastupdate)).setText(item.getPrice());

        ((TextView) view.findViewById(R.id.forex_bid_integer)).setText(item.getChange().substring(0,
                item.getChange().indexOf(".") + 1));
        ((TextView) view.findViewById(R.id.forex_bid_decimal)).setText(item.getChange().substring(
                item.getChange().indexOf(".") + 1));

        ((TextView) view.findViewById(R.id.forex_ask_integer)).setText(item.getVolume().substring(0,
                item.getVolume().indexOf(".") + 1));
        ((TextView) view.findViewById(R.id.forex_ask_decimal)).setText(item.getVolume().substring(
                item.getVolume().indexOf(".") + 1));

        ((TextView) view.findViewById(R.id.forex_low)).setText(item.getRatio());
        ((TextView) view.findViewById(R.id.forex_high)).setText(item.getTurnover());

        return view;
    }
}
