/*
 * Shows two stock quotes side by side, each built from an inflated sub-layout whose child views
 * are cached per side in parallel arrays indexed 0 and 1. Callers fill a side completely through
 * updateQuote, or push ticks through updateDual and updateDualQuote. Those two read the loaded
 * flags on the model objects, render, and clear the flags so the same data is consumed once. When
 * data flashing is on, each new price is compared with the text still on screen before it is
 * overwritten, and a coloured flash view is restarted. setOnClickListener tags every clickable
 * child with its side index so that one listener serves both quotes.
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

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.BubblePopupInfo;
import com.valletro.android.model.MarketDepth;
import com.valletro.android.model.RecentQuotes;
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

public class TeletextDualQuoteView extends LinearLayout {

    /**
     * Five label/value rows per side: the first index is the side (0 from dual_quote_1, 1 from
     * dual_quote_2), the second follows the order of quoteItemIds.
     */
    private QuoteItemView[][] quoteItems = new QuoteItemView[2][5];
    private BidQueueView[] bidQueues = new BidQueueView[2];
    private AskQueueView[] askQueues = new AskQueueView[2];
    private TradeItemView[] tradeRecords = new TradeItemView[2];
    private TextView[] lastLabel = new TextView[2];
    private TextView[] nameText = new TextView[2];
    private TextView[] inputText = new TextView[2];
    private TextView[] lastPrice = new TextView[2];
    private TextView[] bidPrice = new TextView[2];
    private TextView[] askPrice = new TextView[2];
    private TextView[] riseDropText = new TextView[2];
    private ImageView[] priceArrow = new ImageView[2];
    private ToggleButton[] addButtons = new ToggleButton[2];
    private View[] bidButtons = new View[2];
    private View[] askButtons = new View[2];
    private View[] lastFlashGreen = new View[2];
    private View[] lastFlashRed = new View[2];
    private View[] bidFlashGreen = new View[2];
    private View[] bidFlashRed = new View[2];
    private View[] askFlashGreen = new View[2];
    private View[] askFlashRed = new View[2];
    private LinearLayout[] layoutRiseDrop = new LinearLayout[2];
    private TextView[] auctionText = new TextView[2];
    private ImageView[] bubblePopupButtons = new ImageView[2];
    private View[] emptyBubblePopupButtons = new View[2];

    /**
     * Off by default; while false, no flash view is started and no broker or trade row is
     * highlighted, but all texts are still updated.
     */
    private boolean dataFlashEnabled = false;

    /**
     * Theme index from AppSettings, used to pick theme colour entries; colorIndex picks the
     * up/down colour scheme, and its value 1 swaps the flash views used for rises and falls.
     */
    private int marketIndex = 0;
    private int colorIndex;

    public TeletextDualQuoteView(Context context, AppSettings appSettings) {
        super(context);

        this.marketIndex = appSettings.getTheme();
        this.colorIndex = appSettings.getUpDownColor();
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.teletext_dual_quote, this);

        int[] quoteIds = new int[]{R.id.dual_quote_1, R.id.dual_quote_2};

        for (int i = 0; i < quoteIds.length; i++) {
            View quote = findViewById(quoteIds[i]);

            ((View) quote.findViewById(R.id.view_bid_bg)).setVisibility(View.INVISIBLE);
            ((View) quote.findViewById(R.id.text_view_enterprise_bid_label)).setVisibility(View.VISIBLE);
            ((View) quote.findViewById(R.id.view_ask_bg)).setVisibility(View.INVISIBLE);
            ((View) quote.findViewById(R.id.text_view_enterprise_ask_label)).setVisibility(View.VISIBLE);

            bidButtons[i] = quote.findViewById(R.id.button_bid);
            bidButtons[i].setVisibility(View.VISIBLE);
            askButtons[i] = quote.findViewById(R.id.button_ask);
            askButtons[i].setVisibility(View.VISIBLE);

            addButtons[i] = (ToggleButton) quote.findViewById(R.id.button_add);
            lastFlashGreen[i] = quote.findViewById(R.id.view_last_data_flash_green);
            lastFlashRed[i] = quote.findViewById(R.id.view_last_data_flash_red);
            bidFlashGreen[i] = quote.findViewById(R.id.view_bid_data_flash_green);
            bidFlashRed[i] = quote.findViewById(R.id.view_bid_data_flash_red);
            askFlashGreen[i] = quote.findViewById(R.id.view_ask_data_flash_green);
            askFlashRed[i] = quote.findViewById(R.id.view_ask_data_flash_red);
            lastLabel[i] = ((TextView) quote.findViewById(R.id.text_view_last_label));
            nameText[i] = ((TextView) quote.findViewById(R.id.text_view_name));
            inputText[i] = ((TextView) quote.findViewById(R.id.text_view_input));
            lastPrice[i] = ((TextView) quote.findViewById(R.id.text_view_last_price));
            riseDropText[i] = ((TextView) quote.findViewById(R.id.text_view_rise_drop));
            bidPrice[i] = ((TextView) quote.findViewById(R.id.text_view_bid_price));
            askPrice[i] = ((TextView) quote.findViewById(R.id.text_view_ask_price));
            priceArrow[i] = ((ImageView) quote.findViewById(R.id.image_view_price_arrow));
            layoutRiseDrop[i] = (LinearLayout) quote.findViewById(R.id.layout_rise_drop);
            bubblePopupButtons[i] = (ImageView) quote.findViewById(R.id.image_view_bubble_popup_button);
            emptyBubblePopupButtons[i] = quote.findViewById(R.id.view_empty_bubble_popup_button);
            auctionText[i] = ((TextView) quote.findViewById(R.id.text_view_auction));

            int[] quoteItemIds = new int[]{R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104, R.id.quote_item_105};

            // Both colours of each row come from the theme's black/yellow entry and are set only
            // here; later updates change only the texts.
            for (int j = 0; j < quoteItemIds.length; j++) {
                quoteItems[i][j] = (QuoteItemView) quote.findViewById(quoteItemIds[j]);
                quoteItems[i][j].setTextColorLeft(context.getResources().getColor(ThemeResources.blackYellowColors[this.marketIndex]));
                quoteItems[i][j].setTextColorRight(context.getResources().getColor(ThemeResources.blackYellowColors[this.marketIndex]));
            }

            bidQueues[i] = (BidQueueView) quote.findViewById(R.id.quote_item_bid);
            askQueues[i] = (AskQueueView) quote.findViewById(R.id.quote_item_ask);
            tradeRecords[i] = (TradeItemView) quote.findViewById(R.id.quote_item_record);

            // One fade-out instance per side is started on both the bid and ask captions, which
            // take mirrored colour tables indexed by the up/down scheme.
            Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            TextView textViewBidText = (TextView) quote.findViewById(R.id.text_view_bid_text);
            textViewBidText.setTextColor(context.getResources().getColor(ThemeResources.teletextBidAskTextColors[this.colorIndex]));
            textViewBidText.startAnimation(fadeOut);

            TextView textViewAskText = (TextView) quote.findViewById(R.id.text_view_ask_text);
            textViewAskText.setTextColor(context.getResources().getColor(ThemeResources.teletextAskBidTextColors[this.colorIndex]));
            textViewAskText.startAnimation(fadeOut);
        }
    }

    /**
     * Anchors a bubble popup to the placeholder view of the chosen side: its window position is
     * the anchor, its height the vertical offset, and there is no horizontal offset. Before layout
     * the height and position read as 0.
     */
    public BubblePopupInfo getPopupAnchor(boolean isStock2) {
        int offsetY;
        int anchorPosition[];

        offsetY = emptyBubblePopupButtons[isStock2 ? 1 : 0].getHeight();
        anchorPosition = new int[2];
        emptyBubblePopupButtons[isStock2 ? 1 : 0].getLocationInWindow(anchorPosition);

        return new BubblePopupInfo(true,
            0, offsetY,
            anchorPosition);
    }

    /**
     * Only the sign matters. Above 0 gives the up arrow and the first colour pair, below 0 gives
     * the down arrow and the reverse pair. Exactly 0 clears the arrow and uses the neutral text
     * colour. Both pairs are indexed first by theme, then by up/down scheme.
     */
    public void setPriceChange(int index, float priceChange) {
        if (priceChange > 0) {
            priceArrow[index].setImageResource(ThemeResources.stockArrowUpIcons[colorIndex]);
            lastPrice[index].setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[marketIndex][colorIndex]));
            riseDropText[index].setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[marketIndex][colorIndex]));
        } else if (priceChange < 0) {
            priceArrow[index].setImageResource(ThemeResources.stockArrowDownIcons[colorIndex]);
            lastPrice[index].setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[marketIndex][colorIndex]));
            riseDropText[index].setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[marketIndex][colorIndex]));
        } else {
            priceArrow[index].setImageDrawable(null);
            lastPrice[index].setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[marketIndex]));
            riseDropText[index].setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[marketIndex]));
        }
    }

    public void updateLastPrice(int index, StockQuote2 stock) {
        // The bubble button is hidden only when both flags are "X"; a single "X" keeps it visible.
        if ("X".equals(stock.getCasFlag()) && "X".equals(stock.getVcmFlag())) {
            bubblePopupButtons[index].setVisibility(View.GONE);
        } else {
            bubblePopupButtons[index].setVisibility(View.VISIBLE);
        }

        // A missing or unparsable reference price leaves 0, which fails the > 0 checks below; for
        // example an empty string makes that branch fall through to the next one.
        float buyPrice = 0;
        try {
            buyPrice = Float.parseFloat(stock.getPosRefPrice());
        } catch (Exception ignored) {
        }

        float detail1 = 0;
        try {
            detail1 = Float.parseFloat(stock.getCasRefPrice());
        } catch (Exception ignored) {
        }

        // Sequence "C" always takes the closing label with the auction marker hidden, whatever the
        // auction flags say. Otherwise the marker shows when the cas flag is "Y", the stock is
        // cas-eligible and its reference price is positive, or when the same holds for pos. The
        // label text is identical in all three branches.
        if ("C".equals(stock.getSequence())) {
            lastLabel[index].setText(getContext().getString(R.string.closing_price) + "(" + stock.getPrevClose() + ")");
            auctionText[index].setVisibility(View.INVISIBLE);
        } else {
            if ("Y".equals(stock.getCasFlag())
                    && stock.isCasEligible()
                    && Float.compare(detail1, 0.0f) > 0) {
                lastLabel[index].setText(getContext().getString(R.string.last) + "(" + stock.getPrevClose() + ")");
                auctionText[index].setVisibility(View.VISIBLE);
            } else if ("Y".equals(stock.getPosFlag())
                    && stock.isPosEligible()
                    && Float.compare(buyPrice, 0.0f) > 0) {
                lastLabel[index].setText(getContext().getString(R.string.last) + "(" + stock.getPrevClose() + ")");
                auctionText[index].setVisibility(View.VISIBLE);
            } else {
                lastLabel[index].setText(getContext().getString(R.string.last) + "(" + stock.getPrevClose() + ")");
                auctionText[index].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Full refresh of one side with no flashing: every text, colour, row and broker queue is set.
     * dataChanged is passed on to updateTrades and decides whether the trades' loaded flag
     * survives.
     */
    public void updateQuote(int index, StockQuote2 stock, MarketDepth bidBook, MarketDepth askBook, RecentQuotes trades, boolean dataChanged) {
        updateLastPrice(index, stock);
        nameText[index].setText(stock.getInstrumentName());
        inputText[index].setText(stock.getSymbol() + ".HK");
        lastPrice[index].setText(stock.getLastPrice());

        String changeRate = stock.getChangeRate();
        // An empty rate shows as "N/A" without a percent sign. For example, sign "+", amount
        // "0.10" and rate "1.5" give "+0.10(+1.5%)".
        if (changeRate.equals("")) {
            changeRate = "N/A";
        } else {
            changeRate += "%";
        }

        riseDropText[index].setText(stock.getChangeSign() + stock.getChangeAmount() + "(" + stock.getChangeSign() + changeRate + ")");
        bidPrice[index].setText(bidBook.getTitle());
        askPrice[index].setText(askBook.getTitle());
        setPriceChange(index, stock.getPriceChange().floatValue());

        // The three market types fill the rows identically; any other type leaves the five rows
        // holding whatever they showed before.
        if (stock.getMarketType().equals("S")) {
            quoteItems[index][0].setTextLeft(getContext().getString(R.string.high));
            quoteItems[index][0].setTextRight(stock.getBestBid());
            quoteItems[index][1].setTextLeft(getContext().getString(R.string.low));
            quoteItems[index][1].setTextRight(stock.getBestAsk());
            quoteItems[index][2].setTextLeft(getContext().getString(R.string.open));
            quoteItems[index][2].setTextRight(stock.getBestBidVolume());
            quoteItems[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
            quoteItems[index][3].setTextRight(stock.getBestAskVolume());
            quoteItems[index][4].setTextLeft(getContext().getString(R.string.avg_price));
            quoteItems[index][4].setTextRight(stock.getAveragePrice());
        } else if (stock.getMarketType().equals("W")) {
            quoteItems[index][0].setTextLeft(getContext().getString(R.string.high));
            quoteItems[index][0].setTextRight(stock.getBestBid());
            quoteItems[index][1].setTextLeft(getContext().getString(R.string.low));
            quoteItems[index][1].setTextRight(stock.getBestAsk());
            quoteItems[index][2].setTextLeft(getContext().getString(R.string.open));
            quoteItems[index][2].setTextRight(stock.getBestBidVolume());
            quoteItems[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
            quoteItems[index][3].setTextRight(stock.getBestAskVolume());
            quoteItems[index][4].setTextLeft(getContext().getString(R.string.avg_price));
            quoteItems[index][4].setTextRight(stock.getAveragePrice());
        } else if (stock.getMarketType().equals("C")) {
            quoteItems[index][0].setTextLeft(getContext().getString(R.string.high));
            quoteItems[index][0].setTextRight(stock.getBestBid());
            quoteItems[index][1].setTextLeft(getContext().getString(R.string.low));
            quoteItems[index][1].setTextRight(stock.getBestAsk());
            quoteItems[index][2].setTextLeft(getContext().getString(R.string.open));
            quoteItems[index][2].setTextRight(stock.getBestBidVolume());
            quoteItems[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
            quoteItems[index][3].setTextRight(stock.getBestAskVolume());
            quoteItems[index][4].setTextLeft(getContext().getString(R.string.avg_price));
            quoteItems[index][4].setTextRight(stock.getAveragePrice());
        }
        // Each book must supply at least five broker values and names, because both loops index 0
        // to 4 directly.
        for (int i = 0; i < 5; i++) {
            bidQueues[index].setRowValues(i, new String[]{bidBook.getBrokerValues()[i], bidBook.getBrokerNames()[i]});
        }
        for (int i = 0; i < 5; i++) {
            askQueues[index].setRowValues(i, new String[]{askBook.getBrokerValues()[i], askBook.getBrokerNames()[i]});
        }
        updateTrades(index, trades, dataChanged);
    }

    /**
     * The per-tick update of both sides: the last price, the best bid and ask and any new trades of
     * each side that has a quote; the trades are shared when both sides show the same symbol.
     */
    public void updateDual(StockQuote2 stock1, MarketDepth bidBook1, MarketDepth askBook1, RecentQuotes trades1,
            StockQuote2 stock2, MarketDepth bidBook2, MarketDepth askBook2, RecentQuotes trades2) {
        // Arrays let one loop handle both sides; a side with a null quote is skipped entirely,
        // including its trades.
        StockQuote2[] stocks = { stock1, stock2 };
        MarketDepth[][] books = { { bidBook1, askBook1 }, { bidBook2, askBook2 } };
        RecentQuotes[] trades = { trades1, trades2 };
        for (int index = 0; index < 2; index++) {
            if (stocks[index] != null) {
                updateLastPrice(index, stocks[index]);
                // Bid and ask titles change only when both books of that side are present.
                if (books[index][0] != null && books[index][1] != null) {
                    bidPrice[index].setText(books[index][0].getTitle());
                    askPrice[index].setText(books[index][1].getTitle());
                }
                // With one trades object on both sides, side 0 passes true so the loaded flag
                // survives for side 1, which then passes false and clears it. Separate objects are
                // each cleared on their own pass.
                updateTrades(index, trades[index], trades1 == trades2 && index == 0);
            }
        }
    }

    /**
     * Draws a trades object only while its loaded flag is set. dataChanged true keeps the flag for
     * a later caller; false clears it, so the next call with the same object does nothing.
     */
    public void updateTrades(int index, RecentQuotes trades, boolean dataChanged) {
        if (trades != null && trades.isLoaded()) {

            if (!dataChanged) {
                trades.setLoaded(false);
            }

            // Rows follow the length of the codes array, so names, prices and changes must be at
            // least as long.
            for (int i = 0; i < trades.getCodes().length; i++) {
                tradeRecords[index].setRow(i, new String[]{
                    trades.getCodes()[i], trades.getNames()[i], trades.getPrices()[i], trades.getChanges()[i]});
            }

            // Compares the third entry of rows 0 and 1, so at least two rows must exist. A larger
            // first value highlights with 2, a smaller one with 1, and equal values with 0.
            if (dataFlashEnabled) {
                int compare = CommonUtils.compareFloats(tradeRecords[index].getRow(0)[2], tradeRecords[index].getRow(1)[2]);
                if (compare > 0) {
                    tradeRecords[index].highlight(2, true);
                } else if (compare < 0) {
                    tradeRecords[index].highlight(1, true);
                } else {
                    tradeRecords[index].highlight(0, true);
                }
            }
        }
    }

    /**
     * A checked toggle is also disabled so the user cannot uncheck it; unchecking enables it
     * again.
     */
    public void setAddChecked(int position, boolean checked) {
        if (checked) {
            addButtons[position].setChecked(true);
            addButtons[position].setEnabled(false);
        } else {
            addButtons[position].setChecked(false);
            addButtons[position].setEnabled(true);
        }
    }

    /**
     * Stopping before starting restarts the frame animation from its first frame even while it is
     * still running. The view's background must be an AnimationDrawable, or the cast fails.
     */
    public void flashView(View view) {
        view.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
        animationDrawable.stop();
        animationDrawable.start();
    }

    /**
     * Incremental update: the first four arguments feed side 0 and the last four feed side 1. Each
     * model object is drawn only when its flags are set, and the flags are then cleared. On side 0
     * the clearing is skipped when the same object is also passed for side 1, so the side-1 pass
     * still sees it set and clears it itself.
     */
    public void updateDualQuote(StockQuote2 bottomQuote1, MarketDepth bottomBid1,
                                MarketDepth bottomAsk1, RecentQuotes bottomTrades1, StockQuote2 topQuote, MarketDepth topBid,
                                MarketDepth topAsk, RecentQuotes topTrades) {

        // Only one detail flag is cleared per call: hasDetails first, and the trade-info flag on a
        // later call if both were set, so this block can run twice.
        if (bottomQuote1 != null && (bottomQuote1.hasDetails() || bottomQuote1.isTradeInfoLoaded())) {
            updateLastPrice(0, bottomQuote1);

            if (bottomQuote1 != topQuote) {
                if (bottomQuote1.hasDetails()) {
                    bottomQuote1.setHasDetails(false);
                } else {
                    bottomQuote1.setTradeInfoLoaded(false);
                }
            }
        }

        // Runs independently of the block above and may redraw the label a second time in the same
        // call before updating the price fields.
        if (bottomQuote1 != null && bottomQuote1.isLoaded()) {
            updateLastPrice(0, bottomQuote1);

            if (bottomQuote1 != topQuote) {
                bottomQuote1.setLoaded(false);
            }

            if (dataFlashEnabled) {
                // The comparison reads the price still on screen, so it must run before setText
                // replaces it; a zero result leaves both flash views as they were.
                int compare = CommonUtils.compareTextTo(lastPrice[0], bottomQuote1.getLastPrice());
                // colour scheme 1 swaps which flash view shows for each direction
                if (colorIndex == 1) {
                    if (compare > 0) {
                        hideView(lastFlashGreen[0]);
                        flashView(lastFlashRed[0]);
                    } else if (compare < 0) {
                        flashView(lastFlashGreen[0]);
                        hideView(lastFlashRed[0]);
                    }
                } else {
                    if (compare > 0) {
                        flashView(lastFlashGreen[0]);
                        hideView(lastFlashRed[0]);
                    } else if (compare < 0) {
                        hideView(lastFlashGreen[0]);
                        flashView(lastFlashRed[0]);
                    }
                }
            }

            // The arrow and colours are refreshed last, from the quote's own price change and not
            // from the comparison above.
            lastPrice[0].setText(bottomQuote1.getLastPrice());

            String changeRate = bottomQuote1.getChangeRate();
            if (changeRate.equals("")) {
                changeRate = "N/A";
            } else {
                changeRate += "%";
            }

            riseDropText[0].setText(bottomQuote1.getChangeSign() + bottomQuote1.getChangeAmount() + "(" + bottomQuote1.getChangeSign() + changeRate + ")");
            quoteItems[0][2].setTextRight(bottomQuote1.getBestBidVolume());
            quoteItems[0][0].setTextRight(bottomQuote1.getBestBid());
            quoteItems[0][1].setTextRight(bottomQuote1.getBestAsk());
            quoteItems[0][4].setTextRight(bottomQuote1.getAveragePrice());
            setPriceChange(0, bottomQuote1.getPriceChange().floatValue());
        }

        // Bid and ask follow the same order as the last price: compare with the shown title,
        // flash, then overwrite.
        if (bottomBid1 != null && bottomBid1.isLoaded()) {
            if (bottomBid1 != topBid) {
                bottomBid1.setLoaded(false);
            }

            if (dataFlashEnabled) {
                int compare = CommonUtils.compareTextTo(bidPrice[0], bottomBid1.getTitle());
                if (colorIndex == 1) {
                    if (compare > 0) {
                        hideView(bidFlashGreen[0]);
                        flashView(bidFlashRed[0]);
                    } else if (compare < 0) {
                        flashView(bidFlashGreen[0]);
                        hideView(bidFlashRed[0]);
                    }
                } else {
                    if (compare > 0) {
                        flashView(bidFlashGreen[0]);
                        hideView(bidFlashRed[0]);
                    } else if (compare < 0) {
                        hideView(bidFlashGreen[0]);
                        flashView(bidFlashRed[0]);
                    }
                }
            }

            bidPrice[0].setText(bottomBid1.getTitle());

            // A broker row is highlighted only when its value or name differs from what the row
            // shows now, which is why the check comes before setRowValues; nothing here removes a
            // highlight.
            for (int i = 0; i < 5; i++) {

                if (dataFlashEnabled) {
                    if (!(CommonUtils.isEqualString(bidQueues[0].getRowValues(i)[0], bottomBid1.getBrokerValues()[i]))
                            || !(CommonUtils.isEqualString(bidQueues[0].getRowValues(i)[1], bottomBid1.getBrokerNames()[i]))) {
                        bidQueues[0].setRowHighlighted(i, true);
                    }
                }
                bidQueues[0].setRowValues(i, new String[]{bottomBid1.getBrokerValues()[i], bottomBid1.getBrokerNames()[i]});
            }
        }

        if (bottomAsk1 != null && bottomAsk1.isLoaded()) {
            if (bottomAsk1 != topAsk) {
                bottomAsk1.setLoaded(false);
            }

            if (dataFlashEnabled) {
                int compare = CommonUtils.compareTextTo(askPrice[0], bottomAsk1.getTitle());
                if (colorIndex == 1) {
                    if (compare > 0) {
                        hideView(askFlashGreen[0]);
                        flashView(askFlashRed[0]);
                    } else if (compare < 0) {
                        flashView(askFlashGreen[0]);
                        hideView(askFlashRed[0]);
                    }
                } else {
                    if (compare > 0) {
                        flashView(askFlashGreen[0]);
                        hideView(askFlashRed[0]);
                    } else if (compare < 0) {
                        hideView(askFlashGreen[0]);
                        flashView(askFlashRed[0]);
                    }
                }
            }

            askPrice[0].setText(bottomAsk1.getTitle());

            for (int i = 0; i < 5; i++) {
                if (dataFlashEnabled) {
                    if (!CommonUtils.isEqualString(askQueues[0].getRowValues(i)[0], bottomAsk1.getBrokerValues()[i])
                            || !(CommonUtils.isEqualString(askQueues[0].getRowValues(i)[1], bottomAsk1.getBrokerNames()[i]))) {
                        askQueues[0].setRowHighlighted(i, true);
                    }
                }
                askQueues[0].setRowValues(i, new String[]{bottomAsk1.getBrokerValues()[i], bottomAsk1.getBrokerNames()[i]});
            }
        }

        // Keeps the trades flag when side 1 receives the same object, matching the quote and book
        // handling above.
        updateTrades(0, bottomTrades1, bottomTrades1 == topTrades);

        // Side 1 always clears its flags because it is the last to read them.
        if (topQuote != null && (topQuote.hasDetails() || topQuote.isTradeInfoLoaded())) {
            updateLastPrice(1, topQuote);

            if (topQuote.hasDetails()) {
                topQuote.setHasDetails(false);
            } else {
                topQuote.setTradeInfoLoaded(false);
            }
        }

        if (topQuote != null && topQuote.isLoaded()) {
            updateLastPrice(1, topQuote);
            topQuote.setLoaded(false);

            if (dataFlashEnabled) {
                int compare = CommonUtils.compareTextTo(lastPrice[1], topQuote.getLastPrice());
                if (colorIndex == 1) {
                    if (compare > 0) {
                        hideView(lastFlashGreen[1]);
                        flashView(lastFlashRed[1]);
                    } else if (compare < 0) {
                        flashView(lastFlashGreen[1]);
                        hideView(lastFlashRed[1]);
                    }
                } else {
                    if (compare > 0) {
                        flashView(lastFlashGreen[1]);
                        hideView(lastFlashRed[1]);
                    } else if (compare < 0) {
                        hideView(lastFlashGreen[1]);
                        flashView(lastFlashRed[1]);
                    }
                }
            }

            lastPrice[1].setText(topQuote.getLastPrice());

            String changeRate = topQuote.getChangeRate();
            if (changeRate.equals("")) {
                changeRate = "N/A";
            } else {
                changeRate += "%";
            }

            riseDropText[1].setText(topQuote.getChangeSign() + topQuote.getChangeAmount() + "(" + topQuote.getChangeSign() + changeRate + ")");
            quoteItems[1][2].setTextRight(topQuote.getBestBidVolume());
            quoteItems[1][0].setTextRight(topQuote.getBestBid());
            quoteItems[1][1].setTextRight(topQuote.getBestAsk());
            quoteItems[1][4].setTextRight(topQuote.getAveragePrice());
            setPriceChange(1, topQuote.getPriceChange().floatValue());
        }

        if (topBid != null && topBid.isLoaded()) {
            topBid.setLoaded(false);

            if (dataFlashEnabled) {
                int compare = CommonUtils.compareTextTo(bidPrice[1], topBid.getTitle());
                if (colorIndex == 1) {
                    if (compare > 0) {
                        hideView(bidFlashGreen[1]);
                        flashView(bidFlashRed[1]);
                    } else if (compare < 0) {
                        flashView(bidFlashGreen[1]);
                        hideView(bidFlashRed[1]);
                    }
                } else {
                    if (compare > 0) {
                        flashView(bidFlashGreen[1]);
                        hideView(bidFlashRed[1]);
                    } else if (compare < 0) {
                        hideView(bidFlashGreen[1]);
                        flashView(bidFlashRed[1]);
                    }
                }
            }

            bidPrice[1].setText(topBid.getTitle());
            for (int i = 0; i < 5; i++) {
                if (dataFlashEnabled) {
                    if (!CommonUtils.isEqualString(bidQueues[1].getRowValues(i)[0], topBid.getBrokerValues()[i])
                            || !(CommonUtils.isEqualString(bidQueues[1].getRowValues(i)[1], topBid.getBrokerNames()[i]))) {
                        bidQueues[1].setRowHighlighted(i, true);
                    }
                }
                bidQueues[1].setRowValues(i, new String[]{topBid.getBrokerValues()[i], topBid.getBrokerNames()[i]});
            }
        }

        if (topAsk != null && topAsk.isLoaded()) {
            topAsk.setLoaded(false);

            if (dataFlashEnabled) {
                int compare = CommonUtils.compareTextTo(askPrice[1], topAsk.getTitle());
                if (colorIndex == 1) {
                    if (compare > 0) {
                        hideView(askFlashGreen[1]);
                        flashView(askFlashRed[1]);
                    } else if (compare < 0) {
                        flashView(askFlashGreen[1]);
                        hideView(askFlashRed[1]);
                    }
                } else {
                    if (compare > 0) {
                        flashView(askFlashGreen[1]);
                        hideView(askFlashRed[1]);
                    } else if (compare < 0) {
                        hideView(askFlashGreen[1]);
                        flashView(askFlashRed[1]);
                    }
                }
            }

            askPrice[1].setText(topAsk.getTitle());
            for (int i = 0; i < 5; i++) {
                if (dataFlashEnabled) {
                    if (!CommonUtils.isEqualString(askQueues[1].getRowValues(i)[0], topAsk.getBrokerValues()[i])
                            || !(CommonUtils.isEqualString(askQueues[1].getRowValues(i)[1], topAsk.getBrokerNames()[i]))) {
                        askQueues[1].setRowHighlighted(i, true);
                    }
                }
                askQueues[1].setRowValues(i, new String[]{topAsk.getBrokerValues()[i], topAsk.getBrokerNames()[i]});
            }
        }

        // Passing false always clears the flag, including for a trades object shared with side 0.
        updateTrades(1, topTrades, false);
    }

    public void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the internal array itself, indexed by side.
     */
    public ImageView[] getImageViewBubblePopupButton() {
        return bubblePopupButtons;
    }

    /**
     * Takes effect on the next update; flash views already running are left alone.
     */
    public void setDataFlash(boolean enable) {
        dataFlashEnabled = enable;
    }

    /**
     * Does not register the listener on this layout itself. Each clickable child gets it together
     * with an Integer tag of its side, 0 or 1, so the listener can read getTag() to know which
     * quote was tapped.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        for (int i = 0; i < 2; i++) {
            bubblePopupButtons[i].setOnClickListener(l);
            bubblePopupButtons[i].setTag(Integer.valueOf(i));
            inputText[i].setOnClickListener(l);
            inputText[i].setTag(Integer.valueOf(i));
            addButtons[i].setOnClickListener(l);
            addButtons[i].setTag(Integer.valueOf(i));
            if (bidButtons[i] != null) {
                bidButtons[i].setOnClickListener(l);
                bidButtons[i].setTag(Integer.valueOf(i));

            }
            if (askButtons[i] != null) {
                askButtons[i].setOnClickListener(l);
                askButtons[i].setTag(Integer.valueOf(i));
            }
        }
    }

}
