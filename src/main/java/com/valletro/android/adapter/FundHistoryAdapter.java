/*
 * Binds QuoteItem records to fund deposit and withdrawal history rows. The status text is mapped
 * to a transaction-type label and the market code to an approval-state label, both taken from
 * string resources. The currency comes from getName, the amount from getPrice as a float shown
 * with two digits, and the creation time from getRegion. All binding sits in one try block, so an
 * exception partway leaves that row's later fields unchanged.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.model.QuoteItem;
import com.valletro.tanrich.R;

import java.util.List;

public class FundHistoryAdapter extends ArrayAdapter<QuoteItem> {

    private LayoutInflater inflater;

    public FundHistoryAdapter (Context context, List<QuoteItem> tradRecords) {
        super(context, 0, tradRecords);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_fund_history, parent, false);
        }

        QuoteItem item = getItem(position);

        if (item != null) {
            try {
                // Set the transaction type
                TextView tranType = (TextView) view.findViewById(R.id.text_view_tran_type);
                // The type is matched ignoring case. A status other than withdraw or deposit
                // leaves the label untouched, so a recycled row keeps the previous row's text.
                if (item.getStatus().equalsIgnoreCase("withdraw")) {

                    tranType.setText(view.getContext().getString(R.string.enterprise_trading_withdraw));

                } else if (item.getStatus().equalsIgnoreCase("deposit")) {
                    tranType.setText(view.getContext().getString(R.string.enterprise_trading_deposit));
                }

                // Set the Status
                TextView statusTextView = (TextView) view.findViewById(R.id.text_view_status);
                // Market codes are matched exactly and case-sensitively: N means pending, Y
                // approved and REJ rejected. Any other code leaves the previous text in place.
                if (item.getMarket().equals("N")) {
                    statusTextView.setText(view.getContext().getString(R.string.enterprise_trading_history_pending));
                } else if (item.getMarket().equals("Y")) {
                    statusTextView.setText(view.getContext().getString(R.string.enterprise_trading_history_approved));
                } else if (item.getMarket().equals("REJ")) {
                    statusTextView.setText(view.getContext().getString(R.string.enterprise_trading_history_rejected));
                }
                // The status colour is the same resource whichever code matched.
                statusTextView.setTextColor(view.getContext().getResources()
                        .getColor(R.color.enterprise_order_status_wait_for_approve));

                ((TextView) view.findViewById(R.id.text_view_currency)).setText(item.getName());
                ((TextView) view.findViewById(R.id.text_view_amount)).setText(CommonUtils.formatNumberWithDigits(item.getPrice().floatValue(),
                        2));

                ((TextView) view.findViewById(R.id.text_view_create_time)).setText(item.getRegion());

            } catch (Exception e) {
            }
        }

        return view;
    }
}
