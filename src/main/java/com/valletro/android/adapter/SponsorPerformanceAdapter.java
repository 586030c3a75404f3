/*
 * Binds each sponsor record to one row of names, counts and percentage figures. Best-result and
 * raise fields always take the positive colour pair and worst-result and drop fields always take
 * the negative pair. Only the two average fields are coloured by their own sign. Percentage
 * strings are read by parsing the text before the first percent mark as a float. Positive values
 * gain a leading plus.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.SponsorPerformance;
import com.valletro.tanrich.R;

import java.util.List;

public class SponsorPerformanceAdapter extends ArrayAdapter<SponsorPerformance> {

    private int colorGroup;
    private int colorRow;
    private int colorColumn;
    private LayoutInflater inflater;
    private List<SponsorPerformance> items;

    public SponsorPerformanceAdapter(Context context, List<SponsorPerformance> items, AppSettings appSettings) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.colorGroup = appSettings.getLanguage();
        this.colorRow = appSettings.getTheme();
        this.colorColumn = appSettings.getUpDownColor();
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled view is reused only if its id matches this row layout; otherwise a fresh row
        // is inflated.
        if(view == null || view.getId() != R.id.layout_list_item_sponsor_performance){
            view = inflater.inflate(R.layout.list_item_sponsor_performance, parent, false);
        }

        // The best and worst label texts are coloured on every bind, with fixed colours that never
        // depend on the data.
        SponsorPerformance item = getItem(position);

        //-----Label colors-----//
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_best_text)).setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_best_colon)).setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_best_per_change_text)).setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_best_per_change_colon)).setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));

        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_worst_text)).setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_worst_colon)).setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_worst_per_change_text)).setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_worst_per_change_colon)).setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));

        //-----Setting data-----//
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_name)).setText(item.getName());
        ((TextView)view.findViewById(R.id.text_view_sponsor_performance_ipo_count)).setText(item.getIpoCount());

        // Raises always use the greenRed pair and drops the redGreen pair, whatever the values
        // are.
        TextView initialRaise = (TextView)view.findViewById(R.id.text_view_sponsor_performance_initial_raises);
        initialRaise.setText(item.getInitialRaises());
        initialRaise.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        TextView initialDrop = (TextView)view.findViewById(R.id.text_view_sponsor_performance_initial_drops);
        initialDrop.setText(item.getInitialDrops());
        initialDrop.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));

        TextView avgPerChg = ((TextView)view.findViewById(R.id.text_view_sponsor_performance_avg_per_change));
        avgPerChg.setText(item.getAvgPercentChange());
        // The text before the first "%" is parsed as a float, e.g. "3.5%" gives 3.5, so the text
        // becomes "+3.5%" with the greenRed pair. "-2%" keeps its text with the redGreen pair, and
        // "0%" uses the plain theme colour. A part before the mark that is not a number makes
        // parseFloat throw NumberFormatException and the bind fails.
        if(Float.parseFloat(item.getAvgPercentChange().split("%")[0]) > 0){
            avgPerChg.setText("+" + item.getAvgPercentChange());
            avgPerChg.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        }
        else if(Float.parseFloat(item.getAvgPercentChange().split("%")[0]) < 0){
            avgPerChg.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        }
        else {
            avgPerChg.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));
        }

        TextView avgAccPerChg = ((TextView)view.findViewById(R.id.text_view_sponsor_performance_avg_acc_per_change));
        avgAccPerChg.setText(item.getAvgAccPercentChange());
        // Same parse, prefix and colour rule as the average change above, applied to the
        // accumulated average.
        if(Float.parseFloat(item.getAvgAccPercentChange().split("%")[0]) > 0){
            avgAccPerChg.setText("+" + item.getAvgAccPercentChange());
            avgAccPerChg.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        }
        else if(Float.parseFloat(item.getAvgAccPercentChange().split("%")[0]) < 0){
            avgAccPerChg.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        }
        else {
            avgAccPerChg.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));
        }

        TextView best = ((TextView)view.findViewById(R.id.text_view_sponsor_performance_best));
        best.setText(item.getBest());
        best.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        TextView bestChg = ((TextView)view.findViewById(R.id.text_view_sponsor_performance_best_per_change));
        // Only a positive value gains a "+" prefix. The colour stays the greenRed pair even when
        // the value is negative or zero.
        bestChg.setText((Float.parseFloat(item.getBestPercentChange().split("%")[0]) > 0) ? "+" + item.getBestPercentChange() : item.getBestPercentChange());
        bestChg.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));

        TextView worst = ((TextView)view.findViewById(R.id.text_view_sponsor_performance_worst));
        worst.setText(item.getWorst());
        worst.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        TextView worstChg = ((TextView)view.findViewById(R.id.text_view_sponsor_performance_worst_per_change));
        // Same prefix rule as the best change, while the colour stays the redGreen pair whatever
        // the sign.
        worstChg.setText((Float.parseFloat(item.getWorstPercentChange().split("%")[0]) > 0) ? "+" + item.getWorstPercentChange() : item.getWorstPercentChange());
        worstChg.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));

        return view;
    }
}
