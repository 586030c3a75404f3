/*
 * Lists IPO entries (StockQuote4) in one of three row layouts, picked by the listType given at
 * construction, and supports text filtering. For listType 35 and 36 a row shows offering fields
 * (offering date, price, lot size, fee, listing date, plus a grey-market price for 36). For 37 it
 * shows post-listing figures coloured by their leading sign. Every add, insert, remove and clear
 * runs under a private lock and, once a filter has run, is mirrored into cachedItems, the
 * unfiltered snapshot that IpoFilter searches. Filter results are published through the superclass
 * methods directly, so the snapshot survives filtering.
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
import com.valletro.android.model.StockQuote4;
import com.valletro.tanrich.R;

import java.util.ArrayList;
import java.util.List;

public class IpoAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    /**
     * Holds the up/down-colour setting. In the colour tables it is used as the column index, with
     * themeMode as the row.
     */
    private int colorRow;
    private View.OnClickListener clickListener;
    /**
     * A value of 1 selects the dark-theme colours in the explicit checks in getView. The same
     * value is also the row index into the ThemeResources tables.
     */
    private int themeMode;
    /**
     * Starts as the list passed to the constructor. publishResults replaces it with each filter
     * result. The first filter run copies it into cachedItems.
     */
    private List<StockQuote4> items;
    /**
     * Stays null until the first filter run, and from then on holds the full unfiltered list.
     */
    private ArrayList<StockQuote4> cachedItems;
    private IpoFilter filter;
    /**
     * Guards cachedItems together with the paired superclass list changes, so a filter copying the
     * snapshot off the UI thread sees a consistent list.
     */
    private final Object lock = new Object();
    private int listType;

    public IpoAdapter(Context context, List<StockQuote4> dataList, AppSettings model,
                      View.OnClickListener clickListener, int themeMode, int listType) {
        super(context, 0, dataList);
        inflater = LayoutInflater.from(context);
        this.themeMode = themeMode;
        this.items = dataList;
        this.listType = listType;
        colorRow = model.getUpDownColor();
        this.clickListener = clickListener;
    }

    /**
     * Before any filter has run only the shown list changes; after that the item is also appended
     * to the snapshot.
     */
    public void addItem(StockQuote4 item) {
        synchronized (lock) {
            super.add(item);
            if (cachedItems != null)
                cachedItems.add(item);
        }
    }

    public void insertItem(StockQuote4 item, int position) {
        synchronized (lock) {
            super.insert(item, position);
            if (cachedItems != null)
                cachedItems.add(Math.min(position, cachedItems.size()), item);
        }
    }

    @Override
    public void insert(Object obj, int position) {
        // ArrayAdapter's own add, insert and remove are routed into the typed methods so the
        // snapshot stays in step. An object that is not a StockQuote4 fails this cast with
        // ClassCastException.
        insertItem((StockQuote4) obj, position);
    }

    @Override
    public void add(Object obj) {
        addItem((StockQuote4) obj);
    }

    public void removeItem(StockQuote4 item) {
        synchronized (lock) {
            // Removes the first equal element from each list, following List.remove(Object).
            super.remove(item);
            if (cachedItems != null)
                cachedItems.remove(item);
        }
    }

    @Override
    public void remove(Object obj) {
        removeItem((StockQuote4) obj);
    }

    @Override
    public void clear() {
        synchronized (lock) {
            // Clearing also empties the snapshot, so a later empty-prefix filter shows nothing
            // instead of bringing old rows back.
            super.clear();
            if (cachedItems != null)
                cachedItems.clear();
        }
    }

    @Override
    public Filter getFilter() {
        // One IpoFilter is created on first request and reused for every later filter call.
        if (filter == null)
            filter = new IpoFilter();
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The cast is needed because the superclass is the raw ArrayAdapter.
        StockQuote4 item = (StockQuote4) getItem(position);

        // 35 inflates the current-IPO layout, 36 the upcoming-IPO layout and 37 the listed-IPO
        // layout. Only the 37 row also colours description and symbol and makes the description
        // block clickable.
        switch (listType) {
            case 35:
                if (view == null || view.getId() != R.id.layout_list_item_current_ipo)
                    view =
                            inflater.inflate(R.layout.list_item_current_ipo, parent,
                                             false);
                break;
            case 36:
                if (view == null || view.getId() != R.id.layout_list_item_upcoming_ipo)
                    view =
                            inflater.inflate(R.layout.list_item_upcoming_ipo, parent,
                                             false);
                break;
            case 37:
                if (view == null || view.getId() != R.id.layout_list_item_listed_ipo)
                    view =
                            inflater.inflate(R.layout.list_item_listed_ipo, parent,
                                             false);

                TextView tvIpoDesp = (TextView) view.findViewById
                        (R.id.text_view_ipo_desp);
                tvIpoDesp.setTextColor(themeMode == 1 ?
                                               getContext().getResources()
                                                   .getColor(R.color.dark_theme_bid_color) :
                                               getContext().getResources()
                                                   .getColor(R.color.symbol_text_blue_color));

                TextView textViewIpoSymbol = (TextView) view.findViewById
                        (R.id.text_view_ipo_symbol);
                textViewIpoSymbol
                        .setTextColor(themeMode == 1 ?
                                              getContext().getResources()
                                                  .getColor(R.color.dark_theme_bid_color) :
                                              getContext().getResources()
                                                  .getColor(R.color.symbol_text_blue_color));

                View layoutIpoDesp = view.findViewById(R.id.layout_ipo_desp);

                // The symbol is stored as the tag so the shared click listener can tell which
                // row's description was tapped.
                layoutIpoDesp.setOnClickListener(clickListener);
                layoutIpoDesp.setTag(item.getSymbol());
                break;
        }

        // Description, symbol and industry name are bound for every layout, and the industry name
        // gets the click listener and theme colour in every case.
        TextView textViewIpoDesp = (TextView) view.findViewById
                (R.id.text_view_ipo_desp);
        textViewIpoDesp.setText(item.getDescription());
        TextView textViewIpoSymbol = (TextView) view.findViewById
                (R.id.text_view_ipo_symbol);
        textViewIpoSymbol.setText(item.getSymbol());
        TextView textViewIndustryName = (TextView) view
                .findViewById(R.id.text_view_industry_name);
        textViewIndustryName.setText(item.getIndustryName());

        textViewIndustryName.setOnClickListener(clickListener);
        textViewIndustryName.setTextColor(themeMode == 1 ?
                                                  getContext().getResources()
                                                      .getColor(R.color.dark_theme_bid_color) :
                                                  getContext().getResources()
                                                      .getColor(R.color.symbol_text_blue_color));

        // The views used in this branch are looked up without null checks, so they have to exist
        // in the listed-IPO layout.
        if (listType != 35 &&
            listType != 36) {
            TextView tvIpoPrice = (TextView) view.findViewById
                    (R.id.text_view_ipo_price);
            tvIpoPrice.setText(item.getListedIpoPrice());

            TextView tvLastPrice = (TextView) view.findViewById
                    (R.id.text_view_last_price);
            tvLastPrice.setText(item.getLastPrice());

            TextView tvFirstDay = (TextView) view.findViewById
                    (R.id.text_view_first_day);
            tvFirstDay.setText(item.getFirstDayChange());

            // The colour comes from the first character of the text: "+35.2%" gives the rise
            // colour, "-4.0%" the fall colour, and any other start, such as "0.00", gives the
            // plain theme colour.
            if (item.getFirstDayChange().startsWith("+"))
                tvFirstDay.setTextColor(view.getResources().getColor
                        (ThemeResources
                                 .greenRedColorPairs[themeMode][colorRow]));
            else if (item.getFirstDayChange().startsWith("-"))
                tvFirstDay.setTextColor(view.getResources().getColor
                        (ThemeResources
                                 .redGreenColorPairs[themeMode][colorRow]));
            else
                tvFirstDay.setTextColor(view.getResources().getColor
                        (ThemeResources.darkLightTextColors[themeMode]));

            TextView tvUpDown = (TextView) view.findViewById
                    (R.id.text_view_up_down);
            tvUpDown.setText(item.getUpDown());

            // The same prefix test colours the up/down, accumulated and up/down-percent values
            // below.
            if (item.getUpDown().startsWith("+"))
                tvUpDown.setTextColor(view.getResources().getColor
                        (ThemeResources
                                 .greenRedColorPairs[themeMode][colorRow]));
            else if (item.getUpDown().startsWith("-"))
                tvUpDown.setTextColor(view.getResources().getColor
                        (ThemeResources
                                 .redGreenColorPairs[themeMode][colorRow]));
            else
                tvUpDown.setTextColor(view.getResources().getColor
                        (ThemeResources.darkLightTextColors[themeMode]));

            TextView tvAccumulate = (TextView) view.findViewById
                    (R.id.text_view_accumulated_per_chg);
            tvAccumulate.setText(item.getAccumulatedPercentChange());

            if (item.getAccumulatedPercentChange().startsWith("+"))
                tvAccumulate.setTextColor(view.getResources().getColor
                        (ThemeResources
                                 .greenRedColorPairs[themeMode][colorRow]));
            else if (item.getAccumulatedPercentChange().startsWith("-"))
                tvAccumulate.setTextColor(view.getResources().getColor
                        (ThemeResources
                                 .redGreenColorPairs[themeMode][colorRow]));
            else
                tvAccumulate.setTextColor(view.getResources().getColor
                        (ThemeResources.darkLightTextColors[themeMode]));

            TextView tvUpDownAccum = (TextView) view.findViewById
                    (R.id.text_view_up_down_per);
            tvUpDownAccum.setText(item.getUpDownPercent());

            if (item.getUpDownPercent().startsWith("+"))
                tvUpDownAccum.setTextColor(view.getResources().getColor
                        (ThemeResources
                                 .greenRedColorPairs[themeMode][colorRow]));
            else if (item.getUpDownPercent().startsWith("-"))
                tvUpDownAccum.setTextColor(view.getResources().getColor
                        (ThemeResources
                                 .redGreenColorPairs[themeMode][colorRow]));
            else
                tvUpDownAccum.setTextColor(view.getResources().getColor
                        (ThemeResources.darkLightTextColors[themeMode]));

            TextView tvOverRate = (TextView) view.findViewById
                    (R.id.text_view_over_rate);
            tvOverRate.setText(item.getOverRate());

            TextView tvLotSucessRate = (TextView) view.findViewById
                    (R.id.text_view_lot_sucess_rate);
            tvLotSucessRate.setText(item.getLotSuccessRate());

            TextView tvListedDate = (TextView) view.findViewById
                    (R.id.text_view_listed_date);
            tvListedDate.setText(item.getListedDate());

        } else {
            // The offering views here are bound for both the current and the upcoming layout.
            TextView tvOfferingDate = (TextView) view.findViewById
                    (R.id.text_view_offering_date);
            tvOfferingDate.setText(item.getOfferingDate());

            TextView tvIpoPrice = (TextView) view.findViewById
                    (R.id.text_view_ipo_price);
            tvIpoPrice.setText(item.getIpoPrice());
            // Only the "N/A" case sets a colour here: white when themeMode is 1, black otherwise.
            if (item.getIpoPrice().equals("N/A")) {
                tvIpoPrice.setTextColor(themeMode == 1 ? getContext().getResources().getColor(R.color.white_color) : getContext().getResources().getColor(R.color.black_color));
            }

            TextView tvLotSize = (TextView) view.findViewById
                    (R.id.text_view_lot_size);
            tvLotSize.setText(item.getLotSize());

            TextView tvIpoFee = (TextView) view.findViewById
                    (R.id.text_view_ipo_fee);
            tvIpoFee.setText(item.getIpoFee());

            TextView tvListingDate = (TextView) view.findViewById
                    (R.id.text_view_listing_date);
            tvListingDate.setText(item.getListingDate());

            // The grey-market price view is bound only for the upcoming layout (36).
            if (listType == 36) {
                TextView tvGreyMktPrice = (TextView) view.findViewById
                        (R.id.text_view_grey_mkt_price);
                tvGreyMktPrice.setText(item.getGreyMarketPrice());
            }
        }

        return view;
    }

    /**
     * Follows android.widget.Filter: performFiltering runs on a worker thread and publishResults
     * on the UI thread, which is why the snapshot is copied under the lock.
     */
    private class IpoFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first call snapshots the list as it is now; later add, insert, remove and clear
            // calls keep that snapshot in step.
            if (cachedItems == null) {
                synchronized (lock) {
                    cachedItems = new ArrayList<StockQuote4>(items);
                }
            }

            // A null or empty prefix returns a copy of the whole snapshot, made under the lock so
            // later edits cannot change the published list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<StockQuote4> itemList = new ArrayList<StockQuote4>(
                            cachedItems);
                    results.values = itemList;
                    results.count = itemList.size();
                }
            } else {
                // Matching ignores case. A prefix of "Hold" becomes "hold" and matches an item
                // whose toString() lowercases to "abc holdings".
                String searchText = prefix.toString().toLowerCase();

                ArrayList<StockQuote4> values;
                synchronized (lock) {
                    // The snapshot is copied under the lock and scanned outside it, so UI-thread
                    // edits are not blocked during the scan.
                    values = new ArrayList<StockQuote4>(cachedItems);
                }
                final int count = values.size();
                ArrayList<StockQuote4> newItems = new ArrayList<StockQuote4>(
                        count);

                StockQuote4 item;
                String itemText;
                // An item is added at most once: the word loop runs only when the whole-text test
                // fails, and it breaks after the first matching word.
                for (int i = 0; i < count; i++) {
                    item = values.get(i);
                    itemText = item.toString().toLowerCase();

                    if (itemText.contains(searchText))
                        newItems.add(item);
                    else {
                        for (String word : itemText.split(" ")) {
                            if (word.contains(searchText)) {
                                newItems.add(item);
                                break;
                            }
                        }
                    }
                }

                results.values = newItems;
                results.count = newItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix,
                                      FilterResults results) {
            //noinspection unchecked
            items = (List<StockQuote4>) results.values;

            synchronized (lock) {
                // IpoAdapter.super calls go straight to ArrayAdapter, bypassing this class's clear
                // and add. Those overrides would also empty and refill cachedItems and lose the
                // unfiltered snapshot.
                IpoAdapter.super.clear();
                int count = items.size();
                for (int i = 0; i < count; i++)
                    IpoAdapter.super.add(items.get(i));
            }

            // An empty result calls notifyDataSetInvalidated, and any non-empty result calls
            // notifyDataSetChanged.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }

}
