/*
 * Shows the hsi, cei and optionally hsif quotes together in one inflated layout instead of
 * flipping between them. The constructor makes either the future or the non-future section of the
 * layout visible and binds only that section's text views, so which fields exist depends on
 * futureEnabled. updateIndices then writes the quote values into the bound fields, choosing them
 * by quote code, and skips the hsif code when futures are off.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.MarketQuote;
import com.valletro.dzh.MWinner;
import com.valletro.tanrich.R;

import java.util.Map;

/**
 * Indices bar showing all indices quotes at once.
 */
public class IndicesBarPlus extends LinearLayout {

    /**
     * Set once in the constructor from the application settings; it decides which layout section
     * is bound.
     */
    private boolean futureEnabled = false;
    private TextView hsiLast, ceiLast, hsifLast;
    private TextView hsiChange, ceiChange, hsifChange;
    /**
     * ceiTurnover is bound only without futures, and the hsif fields only with futures; the other
     * ones stay null.
     */
    private TextView hsiTurnover, ceiTurnover, hsifPreDisLabel, hsifPreDis;

    public IndicesBarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.indices_bar_plus, this);

        // check for future capabilities
        MWinner application = (MWinner) context.getApplicationContext();
        // Futures count as enabled only when the application supports them and the futures mode
        // setting is non-zero.
        if (application.isFuturesEnabled() &&
                application.getSetting().getFuturesMode() != 0) {
            futureEnabled = true;
        }

        // hsi view
        hsiLast = (TextView) findViewById(R.id.text_view_indices_hsi_last);
        hsiChange = (TextView) findViewById(R.id.text_view_indices_hsi_change);
        hsiTurnover = (TextView) findViewById(R.id.text_view_indices_hsi_turnover);

        // hsif view
        if (futureEnabled) {
            // The future section holds the hsif views and a cei row that has no turnover view.
            View futureView = findViewById(R.id.layout_indices_bar_future);
            futureView.setVisibility(View.VISIBLE);
            hsifLast = (TextView) futureView.findViewById(R.id.text_view_indices_hsif_last);
            hsifChange = (TextView) futureView.findViewById(R.id.text_view_indices_hsif_change);
            hsifPreDisLabel = (TextView) futureView.findViewById(R.id.text_view_indices_hsif_pre_dis_label);
            hsifPreDis = (TextView) futureView.findViewById(R.id.text_view_indices_hsif_pre_dis);

            ceiLast = (TextView) futureView.findViewById(R.id.text_view_indices_cei_last);
            ceiChange = (TextView) futureView.findViewById(R.id.text_view_indices_cei_change);
        } else {
            // The non-future section has the cei row with a turnover view and no hsif views.
            View nonFutureView = findViewById(R.id.layout_indices_bar_non_future);
            nonFutureView.setVisibility(View.VISIBLE);
            ceiLast = (TextView) nonFutureView.findViewById(R.id.text_view_indices_cei_last);
            ceiChange = (TextView) nonFutureView.findViewById(R.id.text_view_indices_cei_change);
            ceiTurnover = (TextView) nonFutureView.findViewById(R.id.text_view_indices_cei_turnover);
        }
    }

    /**
     * Walks the map and updates the fields matching each known key, skipping null quotes. There is
     * no arrow image here, so the sign of the diff only changes colours.
     */
    public void updateIndices(Map<String, MarketQuote> indices, int turnoverUnit, int colourTheme) {
        for (String ric : indices.keySet()) {

            MarketQuote indicesQuote = indices.get(ric);

            if (indicesQuote == null) {
                continue;
            }

            if (ric.equals("110000")) {
                if (indicesQuote.getBasePrice() == 0) {
                    hsiLast.setText("");
                    hsiChange.setText("");
                } else {
                    hsiLast.setText(indicesQuote.getPrice());
                    hsiChange.setText(indicesQuote.getTrend() + indicesQuote.getChange() + "(" + indicesQuote.getTrend() + indicesQuote.getChangePercent() + ")");
                }

                // The volume is always parsed and formatted here, without a legacy check; any
                // exception from parsing or formatting blanks the turnover instead.
                try {
                    hsiTurnover.setText(CommonUtils.formatAmountWithUnit(turnoverUnit, Float.parseFloat(indicesQuote.getVolume()), "0.00", getContext()));
                } catch (Exception e) {
                    hsiTurnover.setText("");
                }

                if (indicesQuote.getDiff() > 0) {
                    hsiLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                    hsiChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                } else if (indicesQuote.getDiff() < 0) {
                    hsiLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                    hsiChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                } else {
                    hsiLast.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    hsiChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                }
            } else if (ric.equals("221000") &&
                    futureEnabled) {
                // Reached only when futureEnabled is true, so the hsif fields are bound.
                if (indicesQuote.getBasePrice() == 0) {
                    hsifLast.setText("");
                    hsifChange.setText("");
                } else {
                    hsifLast.setText(indicesQuote.getPrice());
                    hsifChange.setText(indicesQuote.getTrend() + indicesQuote.getChange());
                }

                if (indicesQuote.getDiff() > 0) {
                    hsifLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                    hsifChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                } else if (indicesQuote.getDiff() < 0) {
                    hsifLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                    hsifChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                } else {
                    hsifLast.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    hsifChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                }

                // A non-empty diff text is read as an integer: "-15" shows pre with "15" in
                // GreenRed, while "15" or "0" shows dis in RedGreen.
                if (indicesQuote.getDiffText() == null || indicesQuote.getDiffText().equals("")) {
                    hsifPreDisLabel.setText("");
                    hsifPreDis.setText("");
                    hsifPreDisLabel.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    hsifPreDis.setTextColor(getContext().getResources().getColor(R.color.white_color));
                } else if (Integer.parseInt(indicesQuote.getDiffText()) < 0) {
                    hsifPreDisLabel.setText(R.string.indices_bar_pre);
                    hsifPreDis.setText(Math.abs(Integer.parseInt(indicesQuote.getDiffText())) + "");
                    hsifPreDisLabel.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                    hsifPreDis.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                } else {
                    hsifPreDisLabel.setText(R.string.indices_bar_dis);
                    hsifPreDis.setText(Math.abs(Integer.parseInt(indicesQuote.getDiffText())) + "");
                    hsifPreDisLabel.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                    hsifPreDis.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                }
            } else if (ric.equals("110010")) {
                if (indicesQuote.getBasePrice() == 0) {
                    ceiLast.setText("");
                    ceiChange.setText("");
                } else {
                    ceiLast.setText(indicesQuote.getPrice());
                    // In futures mode the cei change drops its percentage, e.g. "+30" instead of
                    // "+30(+0.3%)", since the row sits in the narrower future section.
                    ceiChange.setText(futureEnabled ?
                            indicesQuote.getTrend() + indicesQuote.getChange() :
                            indicesQuote.getTrend() + indicesQuote.getChange() + "(" + indicesQuote.getTrend() + indicesQuote.getChangePercent() + ")");
                }

                // ceiTurnover exists only in the non-future section, so this guard keeps it from
                // being used when it is null.
                if (!futureEnabled) {
                    try {
                        ceiTurnover.setText(CommonUtils.formatAmountWithUnit(turnoverUnit, Float.parseFloat(indicesQuote.getVolume()), "0.00", getContext()));
                    } catch (Exception e) {
                        ceiTurnover.setText("");
                    }
                }

                // A positive diff uses GreenRed, a negative diff RedGreen, and zero uses white.
                if (indicesQuote.getDiff() > 0) {
                    ceiLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                    ceiChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                } else if (indicesQuote.getDiff() < 0) {
                    ceiLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                    ceiChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                } else {
                    ceiLast.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    ceiChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                }
            }
        }
    }
}
