/*
 * Fills an order-status row from a TradeRecord. It shows a buy or sell icon chosen by isActive, a
 * status text coloured by getRank, name, trimmed symbol, price with three decimals, order number,
 * date and time. The outstanding quantity is not stored but computed as quantity minus lot size:
 * quantity 1000 with lot size 400 shows 600. All three quantities are formatted with
 * EnterpriseConstants.integerFormat.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.model.TradeRecord;
import com.valletro.tanrich.R;

import java.util.List;

public class OrderStatusAdapter extends ArrayAdapter<TradeRecord> {

    private LayoutInflater inflater;

    public OrderStatusAdapter (Context context, List<TradeRecord> tradRecords) {
        super(context, 0, tradRecords);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a null convertView triggers inflation; every field below is rewritten on each bind.
        if (view == null) {
            view = inflater.inflate(R.layout.enterprise_list_item_order_status, parent, false);
        }

        TradeRecord item = getItem(position);
        ImageView imageViewBuySell = ((ImageView) view.findViewById(R.id.image_view_buy_sell));
        // Active records get the buy icon and inactive ones the sell icon. Both branches set an
        // image, so a recycled row never keeps the old one.
        if (item.isActive()) {
            imageViewBuySell.setImageResource(R.drawable.enterprise_order_status_buy);
        } else {
            imageViewBuySell.setImageResource(R.drawable.enterprise_order_status_sell);
        }

        // Set the Status
        TextView statusTextView = (TextView) view.findViewById(R.id.text_view_status);
        statusTextView.setText(item.getEndTime());
        // getRank is passed straight to setTextColor, so it must hold a packed ARGB colour value
        // rather than a colour resource id.
        statusTextView.setTextColor(item.getRank());

        // Set the name
        ((TextView) view.findViewById(R.id.text_view_name)).setText(item.getName());
        TextView symbolTextView = ((TextView) view.findViewById(R.id.text_view_symbol));
        // With a null exchange the symbol is cleared, so a recycled view does not show the old
        // symbol.
        if (item.getExchange() != null) {
            symbolTextView.setText(item.getExchange().trim());
        } else {
            symbolTextView.setText("");
        }
        // Set the price
        ((TextView) view.findViewById(R.id.text_view_order_status_price)).setText(CommonUtils.formatWithPattern(item.getPrice(), "0.000"));
        // Set the quantity
        ((TextView) view.findViewById(R.id.text_view_order_status_quantity)).setText(EnterpriseConstants.integerFormat.format(item.getQuantity()));
        // Set the executed quantity
        ((TextView) view.findViewById(R.id.text_view_order_status_executed_qty)).setText(EnterpriseConstants.integerFormat.format(item.getLotSize()));

        ((TextView) view.findViewById(R.id.text_view_order_status_o_s_qty)).setText(EnterpriseConstants.integerFormat.format(item.getQuantity() - item.getLotSize()));

        ((TextView) view.findViewById(R.id.text_view_order_status_order_no)).setText(item.getCode());
        ((TextView) view.findViewById(R.id.text_view_order_status_date)).setText(item.getCurrency());
        ((TextView) view.findViewById(R.id.text_view_order_status_time)).setText(item.getBoard());
        return view;
    }
}
