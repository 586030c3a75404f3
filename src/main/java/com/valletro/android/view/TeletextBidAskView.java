/*
 * Shows one instrument's teletext-style quote screen: last price, change line, bid and ask prices,
 * broker queues, a grid of quote detail items, recent trades and a chart inside a WebView. The
 * constructor inflates either a compact or a ten-depth layout, and the tenDepth flag chosen there
 * decides for the object's whole life whether a parallel set of ten-depth views is filled as well.
 * bindQuote does the full first fill, while updateQuote applies later changes section by section,
 * each only when its model's loaded flag is set, clearing that flag and optionally flashing or
 * highlighting what changed. Child views report column and size changes back through listener
 * callbacks, and this view copies those values to its sibling views so their columns line up.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.model.MarketDepth;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.BubblePopupInfo;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.RecentQuotes;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.ThemeResources;
import com.valletro.android.CommonUtils;
import com.valletro.tanrich.R;

/**
 * The BidAsk Teletext View Object.
 * 
 */
public class TeletextBidAskView extends LinearLayout implements BidQueueView.BidQueueViewEventListener,
        ChartWebView.ChartWebViewEventListener, QuoteItemView.QuoteItemViewEventListener, TradeItemView.OnColumnsChangedListener {

    // UI objects
    private View lastFlashGreen, lastFlashRed, bidFlashGreen, bidFlashRed, askFlashGreen, askFlashRed;
    /**
     * Looked up once in the constructor; nameView and codeView are only written by bindQuote,
     * while the price and change views are also rewritten by updateQuote whenever a quote carries
     * fresh data.
     */
    private TextView lastLabel, nameView, codeView, lastPriceView, riseDropView, bidPriceView, askPriceView;
    /**
     * Never drawn on directly here; only its height and window location are read by
     * getBubblePopup.
     */
    private View emptyBubbleButton;
    /**
     * bubbleButtonImage is shown or hidden by updateLastPrice and receives clicks through
     * setOnClickListener; priceArrowView shows an up icon, a down icon or nothing, chosen by
     * updatePriceColor.
     */
    private ImageView bubbleButtonImage, priceArrowView;
    /**
     * Made visible only by the two flag-and-reference-price branches of updateLastPrice; every
     * other branch hides it again.
     */
    private TextView auctionView;
    /**
     * Its current height is part of the vertical offset that getBubblePopup reports.
     */
    private LinearLayout mainLayout;
    private ChartWebView chartWebView;
    private BidQueueView bidQueueView;
    private AskQueueView askQueueView;
    private BidQueueView tenDepthBidQueueView;
    private AskQueueView tenDepthAskQueueView;
    /**
     * Eleven slots filled in the constructor's id order: indexes 0 to 6 hold quote_item_101 to
     * quote_item_107 and indexes 7 to 10 hold quote_item_1 to quote_item_4. A slot stays null if
     * the inflated layout lacks that id; index 10 is only written when tenDepth is false.
     */
    private QuoteItemView[] quoteItems = new QuoteItemView[11];
    /**
     * Only filled in ten-depth mode; wherever quoteItems[7] or quoteItems[8] receives a value,
     * slot 0 receives the same value as item 7 and slot 1 the same value as item 8.
     */
    private QuoteItemView[] tenDepthQuoteItems = new QuoteItemView[2];
    /**
     * Both views receive identical rows; the ten-depth copy stays null in compact mode.
     */
    private TradeItemView tradeRecordView, tenDepthTradeRecordView;
    /**
     * Made visible in the constructor; their clicks go to whatever listener is passed to
     * setOnClickListener.
     */
    private View bidButton, askButton;
    /**
     * Its checked and enabled states are always set together by setAddChecked.
     */
    private ToggleButton addButton;
    /**
     * Ten-depth counterparts of the flash overlays and price views; they stay null when tenDepth
     * is false, and every use in this class is inside a tenDepth check.
     */
    private View tenDepthBidFlashGreen, tenDepthBidFlashRed, tenDepthAskFlashGreen, tenDepthAskFlashRed;
    private TextView tenDepthBidPriceView, tenDepthAskPriceView;

    // Event Handlers
    private ChartWebView.ChartWebViewEventListener chartListener;

    // Miscellaneous
    private int decimalPlaces;
    /**
     * While false, updateQuote still writes every new value but never flashes an overlay or
     * highlights a row; setDataFlash changes it and only affects later updates.
     */
    private boolean dataFlashEnabled = false; // Flag: Data Flash
    /**
     * chartWidth and chartHeight cache the last size reported by onChartSizeChanged or set by the
     * setters. colorIndex comes from the theme setting and marketType from the up/down colour
     * setting; both are used directly as indexes into ThemeResources tables, and a marketType of 1
     * reverses the direction of every price flash.
     */
    private int chartWidth, chartHeight, colorIndex = 0, marketType;
    /**
     * Fixed at construction from quoteList.isEnabled() with no setter, so switching between
     * compact and ten-depth display needs a new view.
     */
    private boolean tenDepth;

    /**
     * Constructor.
     * 
     * @param context - Application context
     * @param settings - Application Settings object
     * @param quoteList - Quote List object
     */
    public TeletextBidAskView(Context context, AppSettings settings, QuoteDetail quoteList) {
        super(context);
        // Must be set before inflating, because it picks the layout resource and later decides
        // which ten-depth lookups run.
        this.tenDepth = quoteList.isEnabled();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly to it, which is
        // why the findViewById calls below find them.
        inflater.inflate(tenDepth ? R.layout.teletext_bid_ask_ten_depth : R.layout.teletext_bid_ask, this);

        // Hide the bid/ask backgrounds and show the enterprise labels and buttons instead
        findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);
        findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
        bidButton = findViewById(R.id.button_bid);
        bidButton.setVisibility(View.VISIBLE);
        askButton = findViewById(R.id.button_ask);
        askButton.setVisibility(View.VISIBLE);

        // decimalPlaces is read from the language setting and is only ever passed as the first
        // argument of CommonUtils.formatAmountWithUnit.
        decimalPlaces = settings.getLanguage();
        colorIndex = settings.getTheme();
        marketType = settings.getUpDownColor();

        addButton = (ToggleButton) findViewById(R.id.button_add);

        lastFlashGreen = findViewById(R.id.view_last_data_flash_green);
        lastFlashRed = findViewById(R.id.view_last_data_flash_red);
        bidFlashGreen = findViewById(R.id.view_bid_data_flash_green);
        bidFlashRed = findViewById(R.id.view_bid_data_flash_red);
        askFlashGreen = findViewById(R.id.view_ask_data_flash_green);
        askFlashRed = findViewById(R.id.view_ask_data_flash_red);
        lastLabel = (TextView) findViewById(R.id.text_view_last_label);
        nameView = (TextView) findViewById(R.id.text_view_name);
        codeView = (TextView) findViewById(R.id.text_view_input);
        lastPriceView = (TextView) findViewById(R.id.text_view_last_price);
        riseDropView = (TextView) findViewById(R.id.text_view_rise_drop);
        bidPriceView = (TextView) findViewById(R.id.text_view_bid_price);
        askPriceView = (TextView) findViewById(R.id.text_view_ask_price);
        emptyBubbleButton = findViewById(R.id.view_empty_bubble_popup_button);
        bubbleButtonImage = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
        auctionView = (TextView) findViewById(R.id.text_view_auction);

        mainLayout = (LinearLayout) findViewById(R.id.layout_mian2);
        // These ids are only looked up in ten-depth mode; in compact mode the fields keep their
        // null defaults.
        if (tenDepth) {
            tenDepthBidFlashGreen = findViewById(R.id.view_ten_depth_bid_data_flash_green);
            tenDepthBidFlashRed = findViewById(R.id.view_ten_depth_bid_data_flash_red);
            tenDepthAskFlashGreen = findViewById(R.id.view_ten_depth_ask_data_flash_green);
            tenDepthAskFlashRed = findViewById(R.id.view_ten_depth_ask_data_flash_red);
            tenDepthBidPriceView = (TextView) findViewById(R.id.text_view_ten_depth_bid_price);
            tenDepthAskPriceView = (TextView) findViewById(R.id.text_view_ten_depth_ask_price);

        }

        priceArrowView = (ImageView) findViewById(R.id.image_view_price_arrow);

        chartWebView = (ChartWebView) findViewById(R.id.web_view_chart);
        // The chart background is taken from lightDarkTextColors at colorIndex, and registering
        // this view as listener routes chart size changes to onChartSizeChanged.
        chartWebView.setBackgroundColor(getResources().getColor(ThemeResources.lightDarkTextColors[colorIndex]));
        chartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        chartWebView.setChartWebViewEventListener(this);

        // The position of each id in this array becomes its index in quoteItems, so reordering it
        // changes which item every index-based write elsewhere in the class reaches; for example
        // index 7 is quote_item_1.
        int[] quoteItemIds = {R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104, R.id.quote_item_105,
                R.id.quote_item_106, R.id.quote_item_107, R.id.quote_item_1, R.id.quote_item_2, R.id.quote_item_3, R.id.quote_item_4, };
        for (int i = 0; i < quoteItemIds.length; i++) {
            quoteItems[i] = (QuoteItemView) findViewById(quoteItemIds[i]);
            // The ten-depth layout need not contain every id, so missing items are skipped here
            // rather than coloured.
            if (quoteItems[i] != null) {
                quoteItems[i].setTextColorLeft(context.getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
                quoteItems[i].setTextColorRight(context.getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
            }
        }
        if (tenDepth) {
            // Only ten-depth mode registers this view as listener for item 7, which drives
            // onPositionsChanged.
            quoteItems[7].setQuoteItemViewEventListener(this);
            // Ten-depth item 0 also registers as listener while item 1 does not, so item 7 and
            // ten-depth item 0 are the only sources of onPositionsChanged calls.
            tenDepthQuoteItems[0] = (QuoteItemView) findViewById(R.id.ten_depth_quote_item_1);
            tenDepthQuoteItems[0].setTextColorLeft(context.getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
            tenDepthQuoteItems[0].setTextColorRight(context.getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
            tenDepthQuoteItems[0].setQuoteItemViewEventListener(this);

            tenDepthQuoteItems[1] = (QuoteItemView) findViewById(R.id.ten_depth_quote_item_2);
            tenDepthQuoteItems[1].setTextColorLeft(context.getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
            tenDepthQuoteItems[1].setTextColorRight(context.getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
        }
        // Only bid queues register as listener; the ask queues receive their column positions
        // second-hand when onColumnsChanged2 copies the bid queue's values to them.
        bidQueueView = (BidQueueView) findViewById(R.id.quote_item_bid);
        bidQueueView.setBidQueueViewEventListener(this);

        askQueueView = (AskQueueView) findViewById(R.id.quote_item_ask);
        if (tenDepth) {
            tenDepthBidQueueView = (BidQueueView) findViewById(R.id.ten_depth_quote_item_bid);
            tenDepthBidQueueView.setBidQueueViewEventListener(this);
            tenDepthAskQueueView = (AskQueueView) findViewById(R.id.ten_depth_quote_item_ask);
        }
        // Column changes from this trade view arrive in onColumnsChanged and are copied to the
        // ten-depth trade view.
        tradeRecordView = (TradeItemView) findViewById(R.id.quote_item_record);
        tradeRecordView.setTradeItemViewEventListener(this);
        if (tenDepth) {
            tenDepthTradeRecordView = (TradeItemView) findViewById(R.id.ten_depth_quote_item_record);
            tenDepthTradeRecordView.setTradeItemViewEventListener(this);
        }
        // One fade-out Animation instance is started on each of the bid and ask text views below,
        // so they share a single animation object.
        Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        TextView bidTextView = (TextView) findViewById(R.id.text_view_bid_text);
        // The bid text uses teletextBidAskTextColors and the ask text uses
        // teletextAskBidTextColors, both indexed by marketType, so the two labels take opposite
        // entries of the up/down colour scheme.
        bidTextView.setTextColor(context.getResources().getColor(ThemeResources.teletextBidAskTextColors[marketType]));
        bidTextView.startAnimation(animationOut);

        TextView askTextView = (TextView) findViewById(R.id.text_view_ask_text);
        askTextView.setTextColor(context.getResources().getColor(ThemeResources.teletextAskBidTextColors[marketType]));
        askTextView.startAnimation(animationOut);

        if (tenDepth) {
            // The ten-depth labels repeat the same colours and animation as the compact ones.
            TextView tenDepthBidTextView = (TextView) findViewById(R.id.text_view_ten_depth_bid_text);
            tenDepthBidTextView.setTextColor(context.getResources().getColor(ThemeResources.teletextBidAskTextColors[marketType]));
            tenDepthBidTextView.startAnimation(animationOut);

            TextView tenDepthAskTextView = (TextView) findViewById(R.id.text_view_ten_depth_ask_text);
            tenDepthAskTextView.setTextColor(context.getResources().getColor(ThemeResources.teletextAskBidTextColors[marketType]));
            tenDepthAskTextView.startAnimation(animationOut);
        }
    }

    /**
     * ChartWebView event: the chart size has changed.
     * 
     */
    @Override
    public void onChartSizeChanged(int width, int height) {
        // The size is stored first, then passed on only if an external listener has been set
        // through setChartWebViewEventListener; with none set the event ends here.
        this.chartWidth = width;
        this.chartHeight = height;
        if (chartListener != null) {
            chartListener.onChartSizeChanged(width, height);
        }
    }

    /**
     * Flash the view.
     */
    public void flashView(View view) {
        // Makes an overlay visible and replays its frame animation; hideView is the matching call
        // for the overlay that should not show.
        view.setVisibility(View.VISIBLE);
        // The view's background must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) view.getBackground();
        // AnimationDrawable.start does nothing while the animation is already running, so stopping
        // first makes a second change during a running flash restart from the first frame.
        drawable.stop();
        drawable.start();
    }

    /**
     * Update the last price label and the auction indicator.
     * 
     * @param quote - Stock Quote object
     */
    public void updateLastPrice(StockQuote2 quote) {
        // The bubble button is hidden only when both flags are exactly "X"; any other pair,
        // including null values, leaves it visible.
        if ("X".equals(quote.getCasFlag()) && "X".equals(quote.getVcmFlag())) {
            bubbleButtonImage.setVisibility(View.GONE);
        } else {
            bubbleButtonImage.setVisibility(View.VISIBLE);
        }
        // Both reference prices fall back to 0 when the string is missing or not a number, and 0
        // never passes the greater-than-zero tests below, so an unparsable price keeps the auction
        // indicator from showing; for example a CAS reference of "abc" becomes 0 and that branch
        // is skipped.
        float tradeQuantity = 0;
        try {
            tradeQuantity = Float.parseFloat(quote.getPosRefPrice());
        } catch (Exception ex) { /* Do nothing. */
        }
        float tradePrice = 0;
        try {
            tradePrice = Float.parseFloat(quote.getCasRefPrice());
        } catch (Exception ex) { /* Do nothing */
        }
        // The branches are tried in order: a sequence of "C" wins even when a CAS or POS flag is
        // "Y", then CAS, then POS. Every branch appends the previous close in parentheses, so a
        // previous close of 12.34 gives the label text followed by "(12.34)".
        if ("C".equals(quote.getSequence())) {
            lastLabel.setText(getContext().getString(R.string.closing_price) + "(" + quote.getPrevClose() + ")");
            auctionView.setVisibility(View.INVISIBLE);
        } else if ((("Y".equals(quote.getCasFlag()) && quote.isCasEligible()) && (Float.compare(tradePrice, 0) > 0))) {
            lastLabel.setText(getContext().getString(R.string.last) + "(" + quote.getPrevClose() + ")");
            auctionView.setVisibility(View.VISIBLE);
        } else if (("Y".equals(quote.getPosFlag()) && quote.isPosEligible()) && (Float.compare(tradeQuantity, 0) > 0)) {
            lastLabel.setText(getContext().getString(R.string.last) + "(" + quote.getPrevClose() + ")");
            auctionView.setVisibility(View.VISIBLE);
        } else {
            // Fallback when no auction condition applies: the plain last label with the indicator
            // hidden.
            lastLabel.setText(getContext().getString(R.string.last) + "(" + quote.getPrevClose() + ")");
            auctionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Incremental update. Each section runs only when its object is non-null and its own loaded
     * flag is set, and it clears that flag after use, so calling again with the same objects and
     * no fresh load changes nothing. Any argument may be null.
     */
    public void updateQuote(StockQuote2 quote, MarketDepth bidDepth, MarketDepth askDepth, RecentQuotes recentQuotes) {
        // Stock Quote
        if (quote != null && (quote.hasDetails() || quote.isTradeInfoLoaded()))
        {
            // Only one flag is cleared per call, hasDetails first; when both are set,
            // tradeInfoLoaded stays set and the next call enters this block again.
            updateLastPrice(quote);
            if (quote.hasDetails()) {
                quote.setHasDetails(false);
            } else {
                quote.setTradeInfoLoaded(false);
            }
        }
        // Main quote section: refreshes the last price, change line, detail items and colours,
        // then clears the loaded flag.
        if (quote != null && quote.isLoaded()) {
            updateLastPrice(quote);
            quote.setLoaded(false);

            if (dataFlashEnabled) {
                // The comparison runs before the new price is written, so it compares the old
                // displayed text with the incoming value. With marketType other than 1 a negative
                // result flashes red and a positive one flashes green; with marketType 1 the signs
                // are swapped. A result of 0 leaves both overlays as they were.
                int compare = CommonUtils.compareTextTo(lastPriceView, quote.getLastPrice());
                if (marketType != 1) {
                    if (compare <= 0) {
                        if (compare < 0) {
                            hideView(lastFlashGreen);
                            flashView(lastFlashRed);
                        } else {
                            // Do Nothing
                        }
                    } else {
                        flashView(lastFlashGreen);
                        hideView(lastFlashRed);
                    }
                } else {
                    if (compare >= 0) {
                        if (compare > 0) {
                            hideView(lastFlashGreen);
                            flashView(lastFlashRed);
                        } else {
                            // Do Nothing
                        }
                    } else {
                        flashView(lastFlashGreen);
                        hideView(lastFlashRed);
                    }
                }
            }

            // Written only after the flash decision, which needs the old text still in place.
            lastPriceView.setText(quote.getLastPrice());

            // An empty rate becomes "N/A", otherwise a percent sign is appended; for example sign
            // "+", amount "0.20" and rate "1.5" give "+0.20(+1.5%)".
            String changeRate = quote.getChangeRate();
            if (changeRate.equals("")) {
                changeRate = "N/A";
            } else {
                changeRate += "%";
            }
            riseDropView.setText(quote.getChangeSign() + quote.getChangeAmount() + "(" + quote.getChangeSign() + changeRate + ")");

            // For market type "S" only items 8 and 9 (and ten-depth item 1) are refreshed here;
            // "W" and "C" get their extra items in the option section below.
            if (quote.getMarketType().equals("S")) {
                quoteItems[8].setTextRight(quote.getPriceRatio());
                if (tenDepth) {
                    tenDepthQuoteItems[1].setTextRight(quote.getPriceRatio());
                }
                quoteItems[9].setTextRight(quote.getMarketValue());
            }

            // Items 0, 1, 2, 4, 5 and 6 are refreshed for every market type; item 3 keeps the
            // value written by bindQuote.
            quoteItems[2].setTextRight(quote.getBestBidVolume());
            quoteItems[0].setTextRight(quote.getBestBid());
            quoteItems[1].setTextRight(quote.getBestAsk());
            quoteItems[4].setTextRight(quote.getAveragePrice());
            // getLotVolume and getTradeQty are expected to hold numeric strings; a non-numeric
            // value throws NumberFormatException out of this method.
            quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getLotVolume()), "0.00",
                    getContext()));

            quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getTradeQty()), "0.00",
                    getContext()));

            // Colours are applied after the texts so the arrow and price colour match the value
            // just written.
            updatePriceColor(quote);
        }

        // Option Quote
        if (quote != null && quote.isOptionValid()) {
            quote.setOptionValid(false);
            if (quote.getMarketType().equals("W")) {
                quoteItems[7].setTextRight(quote.getExtraD());
                quoteItems[8].setTextRight(quote.getTradingDateText());
                if (tenDepth) {
                    tenDepthQuoteItems[0].setTextRight(quote.getExtraD());
                    tenDepthQuoteItems[1].setTextRight(quote.getTradingDateText());
                }
            } else if (quote.getMarketType().equals("C")) {
                quoteItems[7].setTextRight(quote.getExtraG());
                quoteItems[8].setTextRight(quote.getExtraF());
                if (tenDepth) {
                    tenDepthQuoteItems[0].setTextRight(quote.getExtraG());
                    tenDepthQuoteItems[1].setTextRight(quote.getExtraF());
                }
            }

            // updateMoneyness works from the quote's own market type, so for "S" it only resets
            // item 9's colour.
            updateMoneyness(quote);
        }

        // Bid
        if (bidDepth != null && bidDepth.isLoaded()) {
            // Bid section, following the same flash rule as the last price and mirroring each
            // flash onto the ten-depth overlays.
            bidDepth.setLoaded(false);

            if (dataFlashEnabled) {
                // Compares the currently shown bid title with the new one before bidPriceView is
                // overwritten below.
                int compare = CommonUtils.compareTextTo(bidPriceView, bidDepth.getTitle());
                if (marketType != 1) {
                    if (compare <= 0) {
                        if (compare < 0) {
                            hideView(bidFlashGreen);
                            flashView(bidFlashRed);
                            if (tenDepth) {
                                hideView(tenDepthBidFlashGreen);
                                flashView(tenDepthBidFlashRed);
                            }
                        } else {
                            // Do Nothing
                        }
                    } else {
                        flashView(bidFlashGreen);
                        hideView(bidFlashRed);
                        if (tenDepth) {
                            flashView(tenDepthBidFlashGreen);
                            hideView(tenDepthBidFlashRed);
                        }
                    }
                } else {
                    if (compare >= 0) {
                        if (compare > 0) {
                            hideView(bidFlashGreen);
                            flashView(bidFlashRed);
                            if (tenDepth) {
                                hideView(tenDepthBidFlashGreen);
                                flashView(tenDepthBidFlashRed);
                            }
                        } else {
                            // Do Nothing
                        }
                    } else {
                        flashView(bidFlashGreen);
                        hideView(bidFlashRed);
                        if (tenDepth) {
                            flashView(tenDepthBidFlashGreen);
                            hideView(tenDepthBidFlashRed);
                        }
                    }
                }
            }

            bidPriceView.setText(bidDepth.getTitle());

            // Each row's old values are read before being replaced, so a changed broker value or
            // name highlights that row; this method only ever turns highlighting on.
            for (int i = 0; i < 5; i++) {
                if (dataFlashEnabled) {
                    if ((!CommonUtils.isEqualString(bidQueueView.getRowValues(i)[0], bidDepth.getBrokerValues()[i]))
                            || (!CommonUtils.isEqualString(bidQueueView.getRowValues(i)[1], bidDepth.getBrokerNames()[i]))) {
                        bidQueueView.setRowHighlighted(i, true);
                    }
                }
                bidQueueView.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
            }
            if (tenDepth) {
                tenDepthBidPriceView.setText(bidDepth.getTitle());

                // Ten-depth mode writes ten rows, so the broker value and name arrays must hold at
                // least ten entries or the loop throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < 10; i++) {
                    if (dataFlashEnabled) {
                        if ((!CommonUtils.isEqualString(tenDepthBidQueueView.getRowValues(i)[0], bidDepth.getBrokerValues()[i]))
                                || (!CommonUtils.isEqualString(tenDepthBidQueueView.getRowValues(i)[1], bidDepth.getBrokerNames()[i]))) {
                            tenDepthBidQueueView.setRowHighlighted(i, true);
                        }
                    }
                    tenDepthBidQueueView.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
                }
            }

        }

        // Ask
        if (askDepth != null && askDepth.isLoaded()) {
            // Ask section, identical to the bid section but using the ask overlays, price views
            // and queues.
            askDepth.setLoaded(false);

            if (dataFlashEnabled) {
                int compare = CommonUtils.compareTextTo(askPriceView, askDepth.getTitle());
                if (marketType != 1) {
                    if (compare <= 0) {
                        if (compare < 0) {
                            hideView(askFlashGreen);
                            flashView(askFlashRed);
                            if (tenDepth) {
                                hideView(tenDepthAskFlashGreen);
                                flashView(tenDepthAskFlashRed);
                            }
                        } else {
                            // Do Nothing
                        }
                    } else {
                        flashView(askFlashGreen);
                        hideView(askFlashRed);
                        if (tenDepth) {
                            flashView(tenDepthAskFlashGreen);
                            hideView(tenDepthAskFlashRed);
                        }
                    }
                } else {
                    if (compare >= 0) {
                        if (compare > 0) {
                            hideView(askFlashGreen);
                            flashView(askFlashRed);
                            if (tenDepth) {
                                hideView(tenDepthAskFlashGreen);
                                flashView(tenDepthAskFlashRed);
                            }
                        } else {
                            // Do Nothing
                        }
                    } else {
                        flashView(askFlashGreen);
                        hideView(askFlashRed);
                        if (tenDepth) {
                            flashView(tenDepthAskFlashGreen);
                            hideView(tenDepthAskFlashRed);
                        }
                    }
                }
            }

            askPriceView.setText(askDepth.getTitle());
            // Same compare-then-write row update as the bid queue, five rows here and ten for the
            // ten-depth ask queue.
            for (int i = 0; i < 5; i++) {
                if (dataFlashEnabled) {
                    if ((!CommonUtils.isEqualString(askQueueView.getRowValues(i)[0], askDepth.getBrokerValues()[i]))
                            || (!CommonUtils.isEqualString(askQueueView.getRowValues(i)[1], askDepth.getBrokerNames()[i]))) {
                        askQueueView.setRowHighlighted(i, true);
                    }
                }
                askQueueView.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
            }
            if (tenDepth) {
                tenDepthAskPriceView.setText(askDepth.getTitle());
                for (int i = 0; i < 10; i++) {
                    if (dataFlashEnabled) {
                        if ((!CommonUtils.isEqualString(tenDepthAskQueueView.getRowValues(i)[0], askDepth.getBrokerValues()[i]))
                                || (!CommonUtils.isEqualString(tenDepthAskQueueView.getRowValues(i)[1], askDepth.getBrokerNames()[i]))) {
                            tenDepthAskQueueView.setRowHighlighted(i, true);
                        }
                    }
                    tenDepthAskQueueView.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
                }
            }
        }

        // Recent Quotes
        if (recentQuotes != null && recentQuotes.isLoaded()) {
            // Recent trades: every row is written to both trade views, and only then is the flash
            // chosen.
            recentQuotes.setLoaded(false);
            // The loop length comes from getCodes(), so the name, price and change arrays must be
            // at least as long.
            for (int i = 0; i < recentQuotes.getCodes().length; i++) {
                tradeRecordView.setRow(i, new String[] { recentQuotes.getCodes()[i], recentQuotes.getNames()[i], recentQuotes.getPrices()[i],
                        recentQuotes.getChanges()[i] });

                if (tenDepth) {
                    tenDepthTradeRecordView.setRow(i, new String[] { recentQuotes.getCodes()[i], recentQuotes.getNames()[i],
                            recentQuotes.getPrices()[i], recentQuotes.getChanges()[i] });
                }
            }
            if (dataFlashEnabled) {
                // Compares the price column of the first two rows after they were rewritten; a
                // positive result calls highlight with 2, a negative one with 1 and zero with 0,
                // on both trade views.
                int compare = CommonUtils.compareFloats(tradeRecordView.getRow(0)[2], tradeRecordView.getRow(1)[2]);
                if (compare > 0) {
                    tradeRecordView.highlight(2, true);
                    if (tenDepth) {
                        tenDepthTradeRecordView.highlight(2, true);
                    }
                } else if (compare < 0) {
                    tradeRecordView.highlight(1, true);
                    if (tenDepth) {
                        tenDepthTradeRecordView.highlight(1, true);
                    }
                } else {
                    tradeRecordView.highlight(0, true);
                    if (tenDepth) {
                        tenDepthTradeRecordView.highlight(0, true);
                    }
                }
            }
        }
    }

    /**
     * Show the Chart Image in the Chart WebView.
     * 
     * @param imageSource - Image Source URL
     */
    public void showChartImage(String imageSource) {
        // Wraps the image in a minimal page with zero margins and a white background.
        String summary = "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\">" + "<img src=\"" + imageSource + "\"/>" + "</body></html>";
        // With a null base URL there is no base for relative paths to resolve against, so
        // imageSource needs to be a full URL.
        chartWebView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }

    /**
     * Check the add stock button.
     */
    public void setAddChecked(boolean isChecked) {
        // Checking also disables the button so it cannot be unchecked by the user; unchecking
        // re-enables it.
        if (isChecked) {
            addButton.setChecked(true);
            addButton.setEnabled(false);
        } else {
            addButton.setChecked(false);
            addButton.setEnabled(true);
        }
    }

    /**
     * BidQueueView event: the column positions have changed.
     * 
     */
    @Override
    public void onColumnsChanged2(int[] textX) {
        // Called by a bid queue when its column positions change; the same x positions are pushed
        // to every bid and ask queue so their columns stay aligned.
        bidQueueView.setTextX(textX);
        askQueueView.setTextX(textX);
        if (tenDepth) {
            tenDepthBidQueueView.setTextX(textX);
            tenDepthAskQueueView.setTextX(textX);

        }

    }

    @Override
    public void onColumnsChanged(int[] textX) {
        // Called by the trade record view; the ten-depth trade view takes the same column
        // positions.
        tradeRecordView.setTextX(textX);
        if (tenDepth) {
            tenDepthTradeRecordView.setTextX(textX);
        }
    }

    @Override
    public void onPositionsChanged(int width, int height) {
        // Only the right-hand grid items 7 to 9 and both ten-depth items receive the new
        // positions, and nothing happens in compact mode.
        if (tenDepth) {
            quoteItems[7].setTextPositions(width, height);
            quoteItems[8].setTextPositions(width, height);
            quoteItems[9].setTextPositions(width, height);
            tenDepthQuoteItems[0].setTextPositions(width, height);
            tenDepthQuoteItems[1].setTextPositions(width, height);
        }
    }

    /**
     * Hide the View object.
     * 
     * @param view - View object to be hidden
     */
    public void hideView(View view) {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout, so hiding a flash
        // does not shift neighbouring views.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * @param quote - Stock Quote object
     */
    public void updatePriceColor(StockQuote2 quote) {
        // A positive change uses the up arrow and greenRedColorPairs, a negative one the down
        // arrow and redGreenColorPairs, both at [colorIndex][marketType]; for example a change of
        // 0.35 takes the up arrow and the green-red pair for the current scheme.
        if (quote.getPriceChange() > 0.0F) {
            priceArrowView.setImageResource(ThemeResources.stockArrowUpIcons[marketType]);
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorIndex][marketType]));
            riseDropView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorIndex][marketType]));
        } else if (quote.getPriceChange() < 0.0F) {
            priceArrowView.setImageResource(ThemeResources.stockArrowDownIcons[marketType]);
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorIndex][marketType]));
            riseDropView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorIndex][marketType]));
        } else {
            // A zero change removes the arrow and uses the theme's neutral text colour.
            priceArrowView.setImageDrawable(null);
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]));
            riseDropView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]));
        }
        // In compact mode a stock's item 9 is reset to the standard item colour, undoing any
        // moneyness colour left from an earlier warrant or callable quote.
        if (quote.getMarketType().equals("S")) {
            if (!tenDepth) {
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
            }
        }
    }

    /**
     * Bind the Quote objects to the BidAsk Teletext View Object.
     * 
     * @param quote - Stock Quote object
     * @param bidDepth - Bid/Ask Quote object
     * @param askDepth - Bid/Ask Quote object
     * @param recentQuotes - Recent Quote object
     */
    public void bindQuote(StockQuote2 quote, MarketDepth bidDepth, MarketDepth askDepth, RecentQuotes recentQuotes) {
        // Full first fill. Unlike updateQuote, quote, bidDepth and askDepth must all be non-null,
        // and their loaded flags are neither checked nor cleared; only recentQuotes is gated by
        // its flag.
        updateLastPrice(quote);
        nameView.setText(quote.getInstrumentName());
        // The suffix is appended to the symbol, so symbol "00005" is shown as "00005.HK".
        codeView.setText(quote.getSymbol() + ".HK");
        lastPriceView.setText(quote.getLastPrice());
        String changeRate = quote.getChangeRate();
        if (changeRate.equals("")) {
            changeRate = "N/A";
        } else {
            changeRate += "%";
        }
        riseDropView.setText(quote.getChangeSign() + quote.getChangeAmount() + "(" + quote.getChangeSign() + changeRate + ")");
        bidPriceView.setText(bidDepth.getTitle());
        askPriceView.setText(askDepth.getTitle());
        if (tenDepth) {
            tenDepthBidPriceView.setText(bidDepth.getTitle());
            tenDepthAskPriceView.setText(askDepth.getTitle());
        }
        updatePriceColor(quote);

        // Each supported market type relabels the grid; a type other than "S", "W" or "C" leaves
        // all labels and values in the grid as they were.
        if (quote.getMarketType().equals("S")) {
            quoteItems[0].setTextLeft(getContext().getResources().getString(R.string.high));
            quoteItems[0].setTextRight(quote.getBestBid());
            quoteItems[1].setTextLeft(getContext().getResources().getString(R.string.low));
            quoteItems[1].setTextRight(quote.getBestAsk());
            quoteItems[2].setTextLeft(getContext().getResources().getString(R.string.open));
            quoteItems[2].setTextRight(quote.getBestBidVolume());
            quoteItems[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
            quoteItems[3].setTextRight(quote.getBestAskVolume());
            quoteItems[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
            quoteItems[4].setTextRight(quote.getAveragePrice());
            quoteItems[5].setTextLeft(getContext().getResources().getString(R.string.volume));
            quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getLotVolume()), "0.00",
                    getContext()));

            quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
            quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getTradeQty()), "0.00",
                    getContext()));

            quoteItems[7].setTextLeft(getContext().getResources().getString(R.string._52_week));
            // The text is getYield() and getDividend() joined by a hyphen, for example "10.1" and
            // "15.2" give "10.1-15.2".
            quoteItems[7].setTextRight(quote.getYield() + "-" + quote.getDividend());
            quoteItems[8].setTextLeft(getContext().getResources().getString(R.string.pe));
            quoteItems[8].setTextRight(quote.getPriceRatio());
            if (tenDepth) {
                tenDepthQuoteItems[0].setTextLeft(getContext().getResources().getString(R.string._52_week));
                tenDepthQuoteItems[0].setTextRight(quote.getYield() + "-" + quote.getDividend());
                tenDepthQuoteItems[1].setTextLeft(getContext().getResources().getString(R.string.pe));
                tenDepthQuoteItems[1].setTextRight(quote.getPriceRatio());
            }
            quoteItems[9].setTextLeft(getContext().getResources().getString(R.string.yield));
            quoteItems[9].setTextRight(quote.getMarketValue());
            // Index 10 exists only in compact mode, so the lot size row is skipped in ten-depth
            // mode.
            if (!tenDepth) {
                quoteItems[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
                quoteItems[10].setTextRight(quote.getLotType());
            }
        } else if (quote.getMarketType().equals("W")) {
            quoteItems[0].setTextLeft(getContext().getResources().getString(R.string.high));
            quoteItems[0].setTextRight(quote.getBestBid());
            quoteItems[1].setTextLeft(getContext().getResources().getString(R.string.low));
            quoteItems[1].setTextRight(quote.getBestAsk());
            quoteItems[2].setTextLeft(getContext().getResources().getString(R.string.open));
            quoteItems[2].setTextRight(quote.getBestBidVolume());
            quoteItems[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
            quoteItems[3].setTextRight(quote.getBestAskVolume());
            quoteItems[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
            quoteItems[4].setTextRight(quote.getAveragePrice());
            quoteItems[5].setTextLeft(getContext().getResources().getString(R.string.volume));
            quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getLotVolume()), "0.00",
                    getContext()));
            quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
            quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getTradeQty()), "0.00",
                    getContext()));
            quoteItems[7].setTextLeft(getContext().getResources().getString(R.string.imp_volatility));
            quoteItems[7].setTextRight(quote.getExtraD());
            quoteItems[8].setTextLeft(getContext().getResources().getString(R.string.remaining_days));
            quoteItems[8].setTextRight(quote.getTradingDateText());

            if (tenDepth) {
                tenDepthQuoteItems[0].setTextLeft(getContext().getResources().getString(R.string.imp_volatility));
                tenDepthQuoteItems[0].setTextRight(quote.getExtraD());
                tenDepthQuoteItems[1].setTextLeft(getContext().getResources().getString(R.string.remaining_days));
                tenDepthQuoteItems[1].setTextRight(quote.getTradingDateText());
            }
            // Only the label is set here; the right-hand text and its colour come from
            // updateMoneyness below.
            quoteItems[9].setTextLeft(getContext().getResources().getString(R.string.moneyness));
            if (!tenDepth) {
                quoteItems[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
                quoteItems[10].setTextRight(quote.getLotType());
            }
            updateMoneyness(quote);

        } else if (quote.getMarketType().equals("C")) {
            quoteItems[0].setTextLeft(getContext().getResources().getString(R.string.high));
            quoteItems[0].setTextRight(quote.getBestBid());
            quoteItems[1].setTextLeft(getContext().getResources().getString(R.string.low));
            quoteItems[1].setTextRight(quote.getBestAsk());
            quoteItems[2].setTextLeft(getContext().getResources().getString(R.string.open));
            quoteItems[2].setTextRight(quote.getBestBidVolume());
            quoteItems[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
            quoteItems[3].setTextRight(quote.getBestAskVolume());
            quoteItems[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
            quoteItems[4].setTextRight(quote.getAveragePrice());
            quoteItems[5].setTextLeft(getContext().getResources().getString(R.string.volume));
            quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getLotVolume()), "0.00",
                    getContext()));

            quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
            quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getTradeQty()), "0.00",
                    getContext()));
            quoteItems[7].setTextLeft(getContext().getResources().getString(R.string.gearing));
            quoteItems[7].setTextRight(quote.getExtraG());
            quoteItems[8].setTextLeft(getContext().getResources().getString(R.string.spot_vs_call));
            quoteItems[8].setTextRight(quote.getExtraF());
            if (tenDepth) {
                tenDepthQuoteItems[0].setTextLeft(getContext().getResources().getString(R.string.gearing));
                tenDepthQuoteItems[0].setTextRight(quote.getExtraG());
                tenDepthQuoteItems[1].setTextLeft(getContext().getResources().getString(R.string.spot_vs_call));
                tenDepthQuoteItems[1].setTextRight(quote.getExtraF());
            }
            quoteItems[9].setTextLeft(getContext().getResources().getString(R.string.moneyness));
            if (!tenDepth) {
                quoteItems[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
                quoteItems[10].setTextRight(quote.getLotType());
            }
            updateMoneyness(quote);
        }
        // Rows are written without comparing old values, so the first bind never highlights a row;
        // ten-depth mode again needs ten entries per array.
        for (int i = 0; i < 5; i++) {
            bidQueueView.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
        }
        if (tenDepth) {
            for (int i = 0; i < 10; i++) {
                tenDepthBidQueueView.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
            }
        }

        for (int i = 0; i < 5; i++) {
            askQueueView.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
        }
        if (tenDepth) {
            for (int i = 0; i < 10; i++) {
                tenDepthAskQueueView.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
            }
        }
        // Recent Quotes
        if (recentQuotes != null && recentQuotes.isLoaded()) {
            // Clearing the flag here means a following updateQuote with the same object will not
            // write these rows again.
            recentQuotes.setLoaded(false);
            for (int i = 0; i < recentQuotes.getCodes().length; i++) {
                tradeRecordView.setRow(i, new String[] { recentQuotes.getCodes()[i], recentQuotes.getNames()[i], recentQuotes.getPrices()[i],
                        recentQuotes.getChanges()[i] });
                if (tenDepth) {
                    tenDepthTradeRecordView.setRow(i, new String[] { recentQuotes.getCodes()[i], recentQuotes.getNames()[i],
                            recentQuotes.getPrices()[i], recentQuotes.getChanges()[i] });
                }
            }
        }
    }

    /**
     * Rewrites item 9 for warrants ("W") and callables ("C") by replacing the ITM, OTM or ATM
     * suffix with a localized string and colouring it; for "S" it only resets the colour.
     */
    public void updateMoneyness(StockQuote2 quote) {
        if (quote.getMarketType().equals("S")) {
            quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
        } else if (quote.getMarketType().equals("W")) {
            // Example: "5.2% ITM" becomes "5.2% " followed by the localized in-the-money text,
            // coloured with the green-red pair. String.replace swaps every occurrence of the code,
            // not only the ending.
            if (quote.getMoneynessText().endsWith("ITM")) {
                String moneyNess = quote.getMoneynessText().replace("ITM", getContext().getString(R.string.itm));
                quoteItems[9].setTextRight(moneyNess);
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.greenRedColorPairs[colorIndex][marketType]));
            } else if (quote.getMoneynessText().endsWith("OTM")) {
                String moneyNess = quote.getMoneynessText().replace("OTM", getContext().getString(R.string.otm));
                quoteItems[9].setTextRight(moneyNess);
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.redGreenColorPairs[colorIndex][marketType]));
            } else if (quote.getMoneynessText().endsWith("ATM")) {
                String moneyNess = quote.getMoneynessText().replace("ATM", getContext().getString(R.string.atm));
                quoteItems[9].setTextRight(moneyNess);
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]));
            } else {
                // Text without a recognised suffix keeps its current right-hand text and only
                // receives the neutral colour.
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]));
            }
        } else if (quote.getMarketType().equals("C")) {
            // Same handling as the "W" branch.
            if (quote.getMoneynessText().endsWith("ITM")) {
                String moneyNess = quote.getMoneynessText().replace("ITM", getContext().getString(R.string.itm));
                quoteItems[9].setTextRight(moneyNess);
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.greenRedColorPairs[colorIndex][marketType]));
            } else if (quote.getMoneynessText().endsWith("OTM")) {
                String moneyNess = quote.getMoneynessText().replace("OTM", getContext().getString(R.string.otm));
                quoteItems[9].setTextRight(moneyNess);
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.redGreenColorPairs[colorIndex][marketType]));
            } else if (quote.getMoneynessText().endsWith("ATM")) {
                String moneyNess = quote.getMoneynessText().replace("ATM", getContext().getString(R.string.atm));
                quoteItems[9].setTextRight(moneyNess);
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]));
            } else {
                quoteItems[9].setTextColorRight(getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]));
            }
        }
    }

    /*
     * Utility Methods
     */
    public BubblePopupInfo getBubblePopup() {
        // Vertical offset for the popup is the main layout height plus the auction view height;
        // for example 120 and 30 pixels give 150. Before the first layout pass these heights are
        // 0.
        int yPaddingExcludeLastPriceAtStatusBar = mainLayout.getHeight() + auctionView.getHeight();
        int height = emptyBubbleButton.getHeight();
        int[] buttonLocation = new int[2];
        // Fills a two-element array with the button's x and y position relative to its window.
        emptyBubbleButton.getLocationInWindow(buttonLocation);
        return new BubblePopupInfo(true, yPaddingExcludeLastPriceAtStatusBar, height, buttonLocation);
    }

    /**
     * Returns the cached height, which is whatever the last chart size event or setter stored.
     */
    public int getChartHeight() {
        return chartHeight;
    }

    public ChartWebView.ChartWebViewEventListener getChartWebViewEventListener() {
        return chartListener;
    }

    public int getChartWidth() {
        return chartWidth;
    }

    public ImageView getImageViewBubblePopupButton() {
        return bubbleButtonImage;
    }

    /**
     * A value set here is overwritten by the next onChartSizeChanged call.
     */
    public void setChartHeight(int chartHeight) {
        this.chartHeight = chartHeight;
    }

    /**
     * The listener passed here receives each chart size change after this view has stored it;
     * passing null stops the forwarding.
     */
    public void setChartWebViewEventListener(ChartWebView.ChartWebViewEventListener listener) {
        this.chartListener = listener;
    }

    public void setChartWidth(int chartWidth) {
        this.chartWidth = chartWidth;
    }

    public void setDataFlash(boolean enableDataFlash) {
        // Takes effect from the next updateQuote call; flashes or highlights already showing are
        // left as they are.
        dataFlashEnabled = enableDataFlash;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is attached to the child controls, not to this layout; the bubble image is
        // tagged with Integer 0, which the shared listener can read through getTag.
        bubbleButtonImage.setOnClickListener(listener);
        bubbleButtonImage.setTag(Integer.valueOf(0));
        codeView.setOnClickListener(listener);
        addButton.setOnClickListener(listener);
        // findViewById returns null when an id is missing from the inflated layout, so these
        // buttons are checked before use.
        if (bidButton != null) {
            bidButton.setOnClickListener(listener);
        }
        if (askButton != null) {
            askButton.setOnClickListener(listener);
        }

    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Only the chart WebView receives the touch listener; this layout itself gets none from
        // this call.
        chartWebView.setOnTouchListener(listener);
    }

}
