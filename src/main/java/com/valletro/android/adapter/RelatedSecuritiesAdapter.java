/*
 * Binds each security quote to one row showing name, code, last price, change amount and
 * percentage change. The sign of the price change picks an arrow background for the change area
 * and the colour of the last price. The colour and icon tables are indexed with theme values read
 * from the settings when the adapter is built.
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

public class RelatedSecuritiesAdapter extends ArrayAdapter<StockQuote2> {

    private int colorGroup;
    private int colorRow;
    private int colorColumn;
    private LayoutInflater inflater;

    public RelatedSecuritiesAdapter(Context context, List<StockQuote2> items, AppSettings appSettings) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.colorGroup = appSettings.getLanguage();
        this.colorRow = appSettings.getTheme();
        this.colorColumn = appSettings.getUpDownColor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled view is reused only if its id matches this row layout; any other view is
        // replaced by a fresh inflation.
        if(view == null || view.getId() != R.id.layout_list_item_related_securities){
            view = inflater.inflate(R.layout.list_item_related_securities, parent, false);
        }

        StockQuote2 stockQuote = getItem(position);

        ((TextView)view.findViewById(R.id.text_view_name)).setText(stockQuote.getInstrumentName());

        ((TextView)view.findViewById(R.id.text_view_code)).setText(stockQuote.getSymbol());

        TextView last = ((TextView)view.findViewById(R.id.text_view_last));
        last.setText(stockQuote.getLastPrice());

        ((TextView)view.findViewById(R.id.text_view_change)).setText(stockQuote.getChangeSign() + stockQuote.getChangeAmount());

        TextView pctChg = ((TextView)view.findViewById(R.id.text_view_pct_change));
        // The percent text is sign, rate and a literal percent mark, e.g. sign "+" and rate "1.25"
        // give "+1.25%".
        pctChg.setText(stockQuote.getChangeSign() + stockQuote.getChangeRate() + "%");

        // A positive change selects the up-arrow icon at colorColumn and the greenRed colour pair;
        // a negative change selects the down arrow and the redGreen pair. Zero uses the gray arrow
        // and the plain theme text colour. The change and percent texts themselves are not
        // recoloured here.
        if(stockQuote.getPriceChange() > 0) {
            view.findViewById(R.id.layout_change).setBackgroundResource(ThemeResources.watchListArrowUpIcons[colorColumn]);
            last.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        } else if(stockQuote.getPriceChange() < 0){
            view.findViewById(R.id.layout_change).setBackgroundResource(ThemeResources.watchListArrowDownIcons[colorColumn]);
            last.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        }
        else {
            view.findViewById(R.id.layout_change).setBackgroundResource(R.drawable.watch_list_arrow_gray);
            last.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));
        }

        return view;
    }

}
