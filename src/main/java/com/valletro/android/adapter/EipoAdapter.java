/*
 * Binds StockDetail records to IPO subscription rows. Several StockDetail fields are reformatted
 * as dates and dollar amounts, and each row's apply button is shown or hidden. Date-like fields go
 * through CommonUtils.convertDateFormat from one of two input patterns to slashDateFormat, and
 * empty amount fields fall back to "0" or "$0". All binding runs inside one try block, so an
 * exception at any step stops the remaining updates for that row and the view is returned as it
 * stood.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.model.StockDetail;
import com.valletro.tanrich.R;

import java.util.List;

public class EipoAdapter extends ArrayAdapter<StockDetail> {

    private LayoutInflater inflater;

    private OnClickListener clickListener;

    /**
     * dateFormat parses the application start and end dates, and dateFormatShort parses the
     * listing and allotment dates. Both kinds are rendered with dateFormatLong.
     */
    private String dateFormat = CommonUtils.dateTimeFormat;
    private String dateFormatShort = CommonUtils.dateFormat; // for listing
                                                             // and allotment dates
    private String dateFormatLong = CommonUtils.slashDateFormat;

    public EipoAdapter (Context context, List<StockDetail> list, OnClickListener clickListener) {
        super(context, 0, list);

        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a null convertView triggers inflation, so any non-null view handed back by the list
        // is reused as a list_item_eipo row.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_eipo, parent, false);
        }

        StockDetail item = getItem(position);

        // A null item skips all binding, leaving the recycled view with whatever it showed before.
        if (item != null) {
            // Code and name are joined with one space, so code ABC and name Foo give "ABC Foo".
            // The three application dates come from getLastPrice, getOpen and getHigh, and issued
            // shares come from getPe. An empty getPe shows "0"; otherwise the value is formatted
            // with integerFormat.
            try {

                // Set the code and name
                ((TextView) view.findViewById(R.id.text_view_eipo_name)).setText(item.getCode() + " " + item.getName());// Stock

                ((TextView) view.findViewById(R.id.text_view_eipo_application_start_date)).setText(CommonUtils.convertDateFormat(
                        item.getLastPrice(), dateFormat, dateFormatLong)); // Application
                // Start
                // Date

                ((TextView) view.findViewById(R.id.text_view_eipo_application_end_date_cash)).setText(CommonUtils.convertDateFormat(
                        item.getOpen(), dateFormat, dateFormatLong)); // Application
                // End
                // Date for Cash
                ((TextView) view.findViewById(R.id.text_view_eipo_application_end_date_margin)).setText(CommonUtils.convertDateFormat(
                        item.getHigh(), dateFormat, dateFormatLong)); // Application
                // End
                // Date for Margin
                if (item.getPe().equals(""))
                    ((TextView) view.findViewById(R.id.text_view_eipo_issued_shares)).setText("0");
                else
                    ((TextView) view.findViewById(R.id.text_view_eipo_issued_shares)).setText(CommonUtils.formatStringNumber(EnterpriseConstants.integerFormat,
                            item.getPe())); // Issued Shares

                // Empty eps and currency values show a literal "$0" instead of going through
                // formatWithPrimaryPattern. Otherwise "$" is prefixed to the formatted value.
                if (item.getEps().equals(""))
                    ((TextView) view.findViewById(R.id.text_view_eipo_issued_price_range)).setText("$" + "0"); // Issued
                // Price
                else
                    ((TextView) view.findViewById(R.id.text_view_eipo_issued_price_range)).setText("$"
                            + CommonUtils.formatWithPrimaryPattern(item.getEps()));

                ((TextView) view.findViewById(R.id.text_view_eipo_listing_date)).setText(CommonUtils.convertDateFormat(
                        item.getDividendYield(), dateFormatShort, dateFormatLong)); // Listing
                // Date
                ((TextView) view.findViewById(R.id.text_view_eipo_allotment_date)).setText(CommonUtils.convertDateFormat(
                        item.getIndustry(), dateFormatShort, dateFormatLong)); // Allot
                // Date

                if (item.getCurrency().equals(""))
                    ((TextView) view.findViewById(R.id.text_view_eipo_allotment_price)).setText("$" + "0"); // Allot
                // Price
                else
                    ((TextView) view.findViewById(R.id.text_view_eipo_allotment_price)).setText("$"
                            + CommonUtils.formatWithPrimaryPattern(item.getCurrency()));

                Button applyButton = (Button) view.findViewById(R.id.button_apply_ipo);
                // The position tag lets the shared listener look up the StockDetail for the tapped
                // button. Tag and listener are set on every bind because the row may have been
                // recycled from another position.
                applyButton.setTag(position);
                applyButton.setOnClickListener(clickListener);

                // The button is hidden for rows with remark "N" and shown for all other rows.
                if (item.getRemark() != null && item.getRemark().equals("N")) {
                    // hide the apply button
                    applyButton.setVisibility(View.GONE);
                } else {
                    applyButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }

        return view;
    }
}
