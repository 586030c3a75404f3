/*
 * Binds StockQuote2 items into industry top-ten rows: name, symbol, two further text columns, last
 * price, signed change values, today's change rate and a 10-day column. An arrow and text colours
 * are chosen from sign comparisons. Theme and up/down-colour indices are read from AppSettings
 * once and index the ThemeResources tables as row and column. Several views are null-checked after
 * lookup, so a row whose layout lacks them still binds the rest.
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
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

import java.util.List;

public class IndustryTopTenAdapter extends ArrayAdapter<StockQuote2> {

    private LayoutInflater inflater;
    private int themeIndex;
    private int colorRow;
    private int colorColumn;

    public IndustryTopTenAdapter(Context context, List<StockQuote2> dataList, AppSettings model) {
        super(context, 0, dataList);
        inflater = LayoutInflater.from(context);

        this.themeIndex = model.getLanguage();
        this.colorRow = model.getTheme();
        this.colorColumn = model.getUpDownColor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null || view.getId() != R.id.layout_list_item_industry_top_ten)
            view = inflater.inflate(R.layout.list_item_industry_top_ten, parent, false);

        StockQuote2 item = getItem(position);

        TextView textViewName = (TextView) view.findViewById(R.id.text_view_name);
        textViewName.setText(item.getInstrumentName());

        TextView textViewCode = (TextView) view.findViewById(R.id.text_view_code);
        textViewCode.setText(item.getSymbol());

        // The market-cap view shows getPriceMovement() and the P/E view shows getPriceRatio().
        // Neither lookup is null-checked, so the inflated layout has to contain both views.
        TextView textViewMarketCap = (TextView) view.findViewById(R.id.text_view_market_cap);
        textViewMarketCap.setText(item.getPriceMovement());

        TextView textViewPe = (TextView) view.findViewById(R.id.text_view_pe);
        textViewPe.setText(item.getPriceRatio());

        // The last, change, percent-change and today views are optional from here on: each is set
        // only when findViewById returns it.
        TextView textViewLast = (TextView) view.findViewById(R.id.text_view_last);
        if (textViewLast != null)
            textViewLast.setText(item.getLastPrice());

        TextView textViewChange = (TextView) view.findViewById(R.id.text_view_change);
        if (textViewChange != null)
            textViewChange.setText(item.getChangeSign() + item.getChangeAmount());

        TextView textViewPercentChange = (TextView) view.findViewById(R.id.text_view_pct_change);
        // No "%" is appended here. Sign "-" and rate "2.1" show "-2.1" in this view and plain
        // "2.1" in the today view, where only the colour shows the direction.
        if (textViewPercentChange != null)
            textViewPercentChange.setText(item.getChangeSign() + item.getChangeRate());

        TextView textViewPercentChangeToday = (TextView) view.findViewById(R.id.text_view_pct_change_today);
        if (textViewPercentChangeToday != null)
            textViewPercentChangeToday.setText(item.getChangeRate());

        // The 10-day view is looked up without a null check and shows getLotSize().
        TextView textViewPercentChange10 = (TextView) view.findViewById(R.id.text_view_pct_change_10);
        textViewPercentChange10.setText(item.getLotSize());

        View layoutChange = view.findViewById(R.id.layout_change);
        // The arrow and the today colours follow getPriceChange(). The 10-day colour below follows
        // its own value, so the two can differ.
        if (item.getPriceChange() > 0F) {
            // Each optional view is styled only if it exists. This keeps the three-way rule
            // (positive, negative, zero) independent of which views the layout holds.
            if (layoutChange != null)
                layoutChange.setBackgroundResource(ThemeResources.watchListArrowUpIcons[colorColumn]);
            if (textViewLast != null)
                textViewLast.setTextColor(view.getResources().getColor
                        (ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
            if (textViewPercentChangeToday != null)
                textViewPercentChangeToday.setTextColor(view.getResources().getColor
                        (ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        } else if (item.getPriceChange() < 0F) {
            if (layoutChange != null)
                layoutChange.setBackgroundResource(ThemeResources.watchListArrowDownIcons[colorColumn]);
            if (textViewLast != null)
                textViewLast.setTextColor(view.getResources().getColor
                        (ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
            if (textViewPercentChangeToday != null)
                textViewPercentChangeToday.setTextColor(view.getResources().getColor
                        (ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        } else {
            if (layoutChange != null)
                layoutChange.setBackgroundResource(R.drawable.watch_list_arrow_gray);
            if (textViewLast != null)
                textViewLast.setTextColor(view.getResources().getColor
                        (ThemeResources.darkLightTextColors[colorRow]));
            if (textViewPercentChangeToday != null)
                textViewPercentChangeToday.setTextColor(view.getResources().getColor
                        (ThemeResources.darkLightTextColors[colorRow]));
        }

        // For example, 3.5 gives the rise colour, -0.2 the fall colour and 0 the plain theme
        // colour. Every branch sets a colour, so a recycled row is always reset.
        if (item.getPercentValue() > 0F)
            textViewPercentChange10.setTextColor(view.getResources().getColor
                    (ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        else if (item.getPercentValue() < 0F)
            textViewPercentChange10.setTextColor(view.getResources().getColor
                    (ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        else
            textViewPercentChange10.setTextColor(view.getResources().getColor
                    (ThemeResources.darkLightTextColors[colorRow]));

        return view;
    }

}
