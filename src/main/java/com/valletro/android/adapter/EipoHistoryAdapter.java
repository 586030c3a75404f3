/*
 * Binds StockBrief records to IPO application-history rows with a cancel button. Each monetary
 * field is prefixed with "$" and formatted with formatWithPrimaryPattern, while quantities use
 * integerFormat. A missing actual-allotted quantity shows blank and a missing refund shows "$0".
 * As in the other list adapters, all binding sits in one try block, so an exception partway leaves
 * that row's later fields unchanged.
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
import com.valletro.android.model.StockBrief;
import com.valletro.tanrich.R;

import java.util.List;

public class EipoHistoryAdapter extends ArrayAdapter<StockBrief> {

    private LayoutInflater inflater;

    private OnClickListener clickListener;

    public EipoHistoryAdapter (Context context, List<StockBrief> list, OnClickListener clickListener) {

        super(context, 0, list);

        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Any non-null convertView is assumed to be a list_item_eipo_history row and is rebound in
        // place.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_eipo_history, parent, false);
        }

        StockBrief item = getItem(position);

        if (item != null) {
            // Fields map by getter: getCode is the name, getName the applied quantity, getMarket
            // the subscription amount, getSector the loan, getIndustry the interest and getBoard
            // the handling fee. getStatus gives the allotted quantity and getRemark the refund.
            try {

                // Set the name
                ((TextView) view.findViewById(R.id.text_view_eipo_name)).setText(item.getCode());// Stock

                ((TextView) view.findViewById(R.id.text_view_eipo_applied_quantity)).setText(CommonUtils.formatStringNumber(
                        EnterpriseConstants.integerFormat, item.getName())); // Applied
                // Quantity

                ((TextView) view.findViewById(R.id.text_view_eipo_subscription_amount))
                        .setText("$" + CommonUtils.formatWithPrimaryPattern(item.getMarket())); // Subscription
                // Amount

                ((TextView) view.findViewById(R.id.text_view_eipo_loan_amount)).setText("$"
                        + CommonUtils.formatWithPrimaryPattern(item.getSector())); // Loan
                // Amount
                ((TextView) view.findViewById(R.id.text_view_eipo_interest_charged)).setText("$"
                        + CommonUtils.formatWithPrimaryPattern(item.getIndustry())); // Interest
                // Charged
                ((TextView) view.findViewById(R.id.text_view_eipo_total_handling_fee)).setText("$"
                        + CommonUtils.formatWithPrimaryPattern(item.getBoard())); // Total
                // Handling

                if (item.getStatus() == null || item.getStatus().equals("")) {
                    ((TextView) view.findViewById(R.id.text_view_eipo_actual_allotted_quantity)).setText("");// Actual
                } else {// Allotted
                    // Quantity
                    ((TextView) view.findViewById(R.id.text_view_eipo_actual_allotted_quantity)).setText(CommonUtils.formatStringNumber(
                            EnterpriseConstants.integerFormat, item.getStatus())); // Actual
                }
                // Allotted
                // Quantity
                if (item.getRemark() == null || item.getRemark().equals("")) {
                    ((TextView) view.findViewById(R.id.text_view_eipo_refund_amount)).setText("$" + "0"); // Refund
                } else {
                    ((TextView) view.findViewById(R.id.text_view_eipo_refund_amount)).setText("$"
                            + CommonUtils.formatWithPrimaryPattern(item.getRemark())); // Refund
                }

                Button cancelButton = (Button) view.findViewById(R.id.button_cancel_ipo);
                // The position tag identifies which application the shared listener should cancel.
                // The tag is reset on each bind because recycled rows move between positions.
                cancelButton.setTag(position);
                cancelButton.setOnClickListener(clickListener);

            } catch (Exception e) {
            }
        }

        return view;
    }
}
