/*
 * Fills one quote row per StockQuote2 with name, symbol, last price, signed change, signed percent
 * change, turnover and volume. The constructor reads three indices from AppSettings once.
 * setVisibilities stores visibility values for the turnover, volume and change-arrow views, and
 * getView applies them on every bind, so a later call shows up as rows are rebound. A recycled row
 * is reused only when its root id matches the hktop layout, and a row from any other layout is
 * inflated afresh.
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

/**
 * Binds one StockQuote2 per row; the last price and change arrow are coloured by the sign of
 * getPriceChange(), using indices read once from AppSettings.
 */
public class HkTopAdapter extends ArrayAdapter<StockQuote2> {

    private LayoutInflater inflater;
    private int themeIndex;
    private int colorRow;
    private int colorColumn;
    /**
     * Until setVisibilities is called, turnover is shown, and the change arrow and volume are
     * INVISIBLE, which keeps their space in the row.
     */
    private int turnoverVisibility = View.VISIBLE;
    private int changeVisibility = View.INVISIBLE;
    private int volumeVisibility = View.INVISIBLE;

    public HkTopAdapter(Context context, List<StockQuote2> dataList, AppSettings model) {
        super(context, 0, dataList);
        inflater = LayoutInflater.from(context);

        this.themeIndex = model.getLanguage();
        // colorRow selects the row and colorColumn the column of ThemeResources' two-dimensional
        // colour tables. The same pair picks the rise colour from greenRedColorPairs and the fall
        // colour from redGreenColorPairs.
        this.colorRow = model.getTheme();
        this.colorColumn = model.getUpDownColor();
    }

    /**
     * Takes View visibility constants (VISIBLE, INVISIBLE or GONE). Rows already on screen change
     * only when they are next bound, for example after notifyDataSetChanged.
     */
    public void setVisibilities(int turnoverVisibility, int changeVisibility,
                                int volumeVisibility) {
        this.turnoverVisibility = turnoverVisibility;
        this.changeVisibility = changeVisibility;
        this.volumeVisibility = volumeVisibility;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null || view.getId() != R.id.layout_list_item_hktop)
            view = inflater.inflate(R.layout.list_item_hktop, parent, false);

        StockQuote2 item = getItem(position);

        TextView textViewName = (TextView) view.findViewById(R.id.text_view_name);
        textViewName.setText(item.getInstrumentName());

        TextView textViewCode = (TextView) view.findViewById(R.id.text_view_code);
        textViewCode.setText(item.getSymbol());

        TextView textViewLast = (TextView) view.findViewById(R.id.text_view_last);
        textViewLast.setText(item.getLastPrice());

        TextView textViewChange = (TextView) view.findViewById(R.id.text_view_change);
        // The sign comes from getChangeSign() and is prefixed, so getChangeAmount() is expected to be
        // unsigned.
        textViewChange.setText(item.getChangeSign() + item.getChangeAmount());

        TextView textViewPercentChange = (TextView) view.findViewById(R
                                                                              .id.text_view_pct_change);
        // For example, sign "+" and rate "1.25" display as "+1.25%".
        textViewPercentChange.setText(item.getChangeSign() + item.getChangeRate() + "%");

        TextView textViewTurnover = (TextView) view.findViewById(R.id.text_view_turnover);
        textViewTurnover.setText(item.getTradeQty());
        textViewTurnover.setVisibility(turnoverVisibility);

        TextView textViewVolume = (TextView) view.findViewById(R.id.text_view_vol);
        textViewVolume.setText(item.getLotVolume());
        textViewVolume.setVisibility(volumeVisibility);

        View layoutChange = view.findViewById(R.id.layout_change);
        layoutChange.setVisibility(changeVisibility);
        // The sign of getPriceChange() picks the branch. Positive gives the up arrow and rise
        // colour, negative gives the down arrow and fall colour, and exactly zero gives the gray
        // arrow and the theme's plain text colour. Each branch sets both arrow and colour, so a
        // recycled row never keeps the previous item's styling.
        if (item.getPriceChange() > 0F) {
            layoutChange.setBackgroundResource(ThemeResources.watchListArrowUpIcons
                                                       [colorColumn]);

            textViewLast.setTextColor(view.getResources().getColor
                    (ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        } else if (item.getPriceChange() < 0F) {
            layoutChange.setBackgroundResource(ThemeResources.watchListArrowDownIcons
                                                       [colorColumn]);

            textViewLast.setTextColor(view.getResources().getColor
                    (ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        } else {
            layoutChange.setBackgroundResource(R.drawable.watch_list_arrow_gray);

            textViewLast.setTextColor(view.getResources().getColor
                    (ThemeResources.darkLightTextColors[colorRow]));
        }

        return view;
    }

}
