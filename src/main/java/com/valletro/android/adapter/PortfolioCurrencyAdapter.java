/*
 * Shows one row per currency balance from a LabelSet. The title is a currency code mapped to a
 * localised name and symbol, the subtitle is the balance text prefixed with that symbol, and the
 * caption is the available amount. The available value and its label keep the visibility the
 * layout gives them until setShowAvailable has been called.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.model.LabelSet;
import com.valletro.tanrich.R;

import java.util.List;

public class PortfolioCurrencyAdapter extends ArrayAdapter<LabelSet> {

    private LayoutInflater inflater;
    /**
     * Once set by setShowAvailable, this flag is never cleared in this adapter. It only switches
     * the available views to visible on rows bound afterwards.
     */
    private boolean showAvailable = false;

    public PortfolioCurrencyAdapter (Context context, List<LabelSet> labelSet) {
        super(context, 0, labelSet);
        inflater = LayoutInflater.from(context);
    }

    public void setShowAvailable() {
        this.showAvailable = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.enterprise_list_item_portfolio_currency, parent, false);
        }

        LabelSet item = getItem(position);
        TextView currencyTextView = (TextView) view.findViewById(R.id.text_view_currency_name);
        // Codes are compared ignoring case, and CNY and RMB share one name. The symbol defaults to
        // "$", with ¥ for CNY, RMB and JPY and £ for GBP. An unlisted code such as EUR is shown as
        // given, with the "$" symbol.
        String currencyName = "";
        String currencySymbol = "$";
        if (item.getTitle().equalsIgnoreCase("AUD")) {
            currencyName = getContext().getString(R.string.enterprise_trading_aud);
        } else if (item.getTitle().equalsIgnoreCase("CNY")
                || item.getTitle().equalsIgnoreCase("RMB")) {
            currencyName = getContext().getString(R.string.enterprise_trading_cny);
            currencySymbol = "¥";
        } else if (item.getTitle().equalsIgnoreCase("HKD")) {
            currencyName = getContext().getString(R.string.enterprise_trading_hkd);
        } else if (item.getTitle().equalsIgnoreCase("JPY")) {
            currencyName = getContext().getString(R.string.enterprise_trading_jpy);
            currencySymbol = "¥";
        } else if (item.getTitle().equalsIgnoreCase("USD")) {
            currencyName = getContext().getString(R.string.enterprise_trading_usd);
        } else if (item.getTitle().equalsIgnoreCase("GBP")) {
            currencyName = getContext().getString(R.string.enterprise_trading_gbp);
            currencySymbol = "£";
        } else if (item.getTitle().equalsIgnoreCase("SGD")) {
            currencyName = getContext().getString(R.string.enterprise_trading_sgd);
        } else {
            currencyName = item.getTitle();
        }
        currencyTextView.setText(currencyName);
        TextView currencyBalanceTextView = (TextView) view.findViewById(R.id.text_view_currancy_net_cash_balance);
        // The subtitle is used as given, with no number formatting, so subtitle "1,000.00" with
        // GBP shows "£1,000.00".
        currencyBalanceTextView.setText(currencySymbol + item.getSubtitle());
        // Set the available
        TextView availableTextView = ((TextView) view.findViewById(R.id.text_view_current_available));
        TextView availableLabelTextView = ((TextView) view.findViewById(R.id.text_view_current_available_label));
        // Visibility is only ever raised to VISIBLE here. The caption text is set on every row
        // whether or not it is shown.
        if (showAvailable) {
            availableTextView.setVisibility(View.VISIBLE);
            availableLabelTextView.setVisibility(View.VISIBLE);
        }
        availableTextView.setText(item.getCaption());

        return view;
    }
}
