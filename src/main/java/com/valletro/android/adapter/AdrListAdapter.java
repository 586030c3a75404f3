/*
 * Shows a filterable list of quote rows, two linked listings per row, each value tinted by its
 * sign with theme colour tables. The backing list is the one passed in, shared with the base
 * ArrayAdapter. The first filter run copies it into a full snapshot. Later add, insert, remove and
 * clear calls update that snapshot by building a new list and swapping it in, then change the base
 * storage. performFiltering matches against the snapshot. publishResults refills the base storage
 * with the matches. Clearing the filter text restores every snapshot row.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.StockQuote;
import com.valletro.tanrich.R;

import java.util.ArrayList;
import java.util.List;

public class AdrListAdapter extends ArrayAdapter {

    /**
     * Guards swapping the snapshot reference and refilling the base storage, so adapter mutations
     * and publishResults do not interleave.
     */
    private final Object lock = new Object();

    private int colorGroup;
    private int colorRow;
    private int colorColumn;
    private LayoutInflater inflater;
    /**
     * Starts as the list given to the constructor and is replaced by each filter result in
     * publishResults.
     */
    private List<StockQuote> items;
    /**
     * Stays null until the first filter run and from then on holds every row regardless of the
     * current filter; each mutation replaces it with a fresh copy instead of editing it.
     */
    private ArrayList<StockQuote> allItems;
    private View.OnClickListener itemClickListener;
    private AdrFilter filter;

    public AdrListAdapter(Context context, List<StockQuote> items, AppSettings appSettings, View.OnClickListener itemClickListener) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.colorGroup = appSettings.getLanguage();
        // These two values are read once here and index every ThemeResources table used in
        // getView, so a later settings change only applies to an adapter built after it.
        this.colorRow = appSettings.getTheme();
        this.colorColumn = appSettings.getUpDownColor();
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled view is reused only if its id matches this row layout; any other view is
        // thrown away and a fresh row is inflated.
        if(view == null || view.getId() != R.id.layout_list_item_adr){
            view = inflater.inflate(R.layout.list_item_adr, parent, false);
            // The click listener is attached once per inflated row; the tag set on each bind is
            // what tells the listener which quote the recycled row now shows.
            view.findViewById(R.id.layout_h_share).setOnClickListener(itemClickListener);
        }

        StockQuote stockQuote = (StockQuote) getItem(position);
        // Refreshed on every bind, because a recycled row would otherwise still carry the exchange
        // value of the quote it showed before.
        view.findViewById(R.id.layout_h_share).setTag(stockQuote.getExchange());

        ((TextView)view.findViewById(R.id.text_view_desp)).setText(stockQuote.getLastPrice());

        TextView premium = (TextView) view.findViewById(R.id.text_view_premium);
        premium.setText(stockQuote.getTurnoverSign() + stockQuote.getTurnoverText());
        // Colour rule used throughout this method: a positive value takes
        // greenRedColorPairs[colorRow][colorColumn], a negative value takes redGreenColorPairs at
        // the same indices, and zero takes darkLightTextColors[colorRow].
        if(stockQuote.getTurnover()>0)
            premium.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        else if(stockQuote.getTurnover()<0)
            premium.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        else
            premium.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));

        ((TextView)view.findViewById(R.id.text_view_h_share)).setText(stockQuote.getExchange());
        TextView hSharePrice = ((TextView)view.findViewById(R.id.text_view_h_share_price));
        hSharePrice.setText(stockQuote.getHigh());
        TextView hSharePercentChange = (TextView) view.findViewById(R.id.text_view_h_share_pct_change);
        hSharePercentChange.setText(stockQuote.getChangeSign() + stockQuote.getChangeText());

        TextView conversionRatio = ((TextView)view.findViewById(R.id.text_view_conversion_ratio));
        conversionRatio.setText(stockQuote.getVolume());
        conversionRatio.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));

        ((TextView)view.findViewById(R.id.text_view_u_share)).setText(stockQuote.getShortName());
        TextView premiumChange = ((TextView)view.findViewById(R.id.text_view_u_share_price));
        premiumChange.setText(stockQuote.getLow());

        TextView uSharePercentChange = ((TextView)view.findViewById(R.id.text_view_u_pct_change));
        uSharePercentChange.setText(stockQuote.getChangePercentSign() + stockQuote.getChangePercentText());

        TextView ushareHk = ((TextView)view.findViewById(R.id.text_view_u_share_price_hkd));
        ushareHk.setText(stockQuote.getLotSize());


        // The sign of getChange colours the two values in the first listing of the row.
        if(stockQuote.getChange()>0) {
            hSharePrice.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
            hSharePercentChange.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        } else if(stockQuote.getChange()<0){
            hSharePrice.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
            hSharePercentChange.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        }
        else {
            hSharePrice.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));
            hSharePercentChange.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));
        }


        // The sign of getChangePercent colours the three values in the second listing,
        // independently of the getChange test above.
        if(stockQuote.getChangePercent()>0){
            premiumChange.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
            uSharePercentChange.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
            ushareHk.setTextColor(view.getResources().getColor(ThemeResources.greenRedColorPairs[colorRow][colorColumn]));
        } else if (stockQuote.getChangePercent()<0){
            premiumChange.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
            uSharePercentChange.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
            ushareHk.setTextColor(view.getResources().getColor(ThemeResources.redGreenColorPairs[colorRow][colorColumn]));
        } else {
            premiumChange.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));
            uSharePercentChange.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));
            ushareHk.setTextColor(view.getResources().getColor(ThemeResources.darkLightTextColors[colorRow]));
        }
        return view;
    }

    @Override
    public void add(Object object) {
        addItem((StockQuote) object);
    }

    /**
     * If a snapshot exists, the item goes into a copy that then replaces the snapshot, so a filter
     * run still iterating the old list is not affected; super.add then updates the visible rows.
     */
    public void addItem(StockQuote item){
        synchronized (lock){
            if(allItems != null){
                ArrayList<StockQuote> copy = new ArrayList<>(allItems);
                copy.add(item);
                allItems = copy;
            }
            super.add(item);
        }
    }

    @Override
    public void insert(Object object, int index) {
        insertItem((StockQuote) object, index);
    }

    /**
     * The index applies to both the snapshot and the base storage. An index past the snapshot's
     * size makes ArrayList.add throw IndexOutOfBoundsException before the base list changes.
     */
    public void insertItem(StockQuote item, int index){
        synchronized (lock){
            if(allItems != null){
                ArrayList<StockQuote> copy = new ArrayList<>(allItems);
                copy.add(index, item);
                allItems = copy;
            }
            super.insert(item, index);
        }
    }

    @Override
    public void remove(Object object) {
        removeItem((StockQuote) object);
    }

    /**
     * ArrayList.remove drops only the first equal element; an item not present leaves the copy
     * unchanged.
     */
    public void removeItem(StockQuote item){
        synchronized (lock){
            if(allItems != null){
                ArrayList<StockQuote> copy = new ArrayList<>(allItems);
                copy.remove(item);
                allItems = copy;
            }
            super.remove(item);
        }
    }

    @Override
    public void clear() {
        // Before the first filter run the snapshot stays null, and the next run copies whatever
        // items holds then.
        synchronized (lock){
            if(allItems != null){
                allItems = new ArrayList<>();
            }
            super.clear();
        }
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused, so all filter calls share the same
        // snapshot handling.
        if(filter == null){
            filter = new AdrFilter();
        }
        return filter;
    }

    private class AdrFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Runs only on the first filter call; the snapshot is taken from items while it is
            // still the unfiltered list.
            if(allItems == null){
                synchronized (lock){
                    allItems = new ArrayList<>(items);
                }
            }

            // Empty or null text returns a copy of the full snapshot, so the whole list comes
            // back.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<StockQuote> list = new ArrayList<>(allItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching ignores case on both sides, e.g. typing "Ab" becomes "ab" and matches a
                // quote whose toString text contains "ab" anywhere.
                String filterString = prefix.toString().toLowerCase();
                // The reference is read once, so a mutation that swaps the snapshot during this
                // loop does not change the list being iterated.
                ArrayList<StockQuote> values = allItems;
                int count = values.size();
                ArrayList<StockQuote> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    StockQuote stockQuote = values.get(i);
                    String stockText = stockQuote.toString().toLowerCase();

                    // First match against the whole, non-split text
                    if(stockText.contains(filterString)){
                        newValues.add(stockQuote);
                    } else {
                        // Split the text into words and try to match each one
                        String[] items = stockText.split(" ");
                        for (String item : items) {
                            if(item.contains(filterString)){
                                newValues.add(stockQuote);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * After this runs, items points at the filtered list while allItems keeps every row, so
         * the next filter run still searches the full set.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The filtered list becomes items before the base clear and add refill the adapter's own
            // storage, leaving the snapshot untouched.
            items = (List<StockQuote>) results.values;
            synchronized (lock){
                AdrListAdapter.super.clear();
                for (int i = 0, l = items.size(); i < l; i++){
                    AdrListAdapter.super.add(items.get(i));
                }
            }
            // No matches calls notifyDataSetInvalidated instead of notifyDataSetChanged, so the
            // attached list treats the data as no longer valid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
