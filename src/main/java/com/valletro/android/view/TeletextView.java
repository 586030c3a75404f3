/*
 * Shows a single stock's quote page: last price, change, bid and ask prices, five-level bid and
 * ask depth, recent trades and twenty-slot broker queues for each side. The constructor inflates
 * the layout and caches its child views. refresh() redraws everything from the given models.
 * update() redraws only the parts whose model reports itself loaded, and clears that flag so the
 * same data is not drawn twice. When data flash is enabled, update() also compares the new values
 * with the text on screen, flashes green or red overlays and highlights changed depth rows.
 * Colours are taken from ThemeResources tables, indexed by colorScheme and colorTheme.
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.ThemeResources;
import com.valletro.android.CommonUtils;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.BubblePopupInfo;
import com.valletro.android.model.MarketDepth;
import com.valletro.android.model.RecentQuotes;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.SymbolList;
import com.valletro.tanrich.R;

import java.util.HashMap;

public class TeletextView extends LinearLayout {

	/**
	 * When true, updateBrokerQueues shows the brokerInfoMap name for a plain broker code instead
	 * of the code itself.
	 */
	private boolean showBrokerName;

	/**
	 * Seven detail rows, filled in the order of the quote_item_101..107 ids. Index 3 is set only
	 * by refresh(); update() leaves it unchanged.
	 */
	private QuoteItemView[] quoteItems = new QuoteItemView[7];
	private AskQueueView askQueueView;
	private BidQueueView bidQueueView;
	private TradeItemView tradeRecordView;
	/**
	 * Twenty cells per side: indices 0-9 are column 0 of table rows 0-9, and indices 10-19 are
	 * column 1 of the same rows.
	 */
	private TextView[] bidBrokerTexts = new TextView[20];
	private TextView[] askBrokerTexts = new TextView[20];

	private View bidButton;
	private View askButton;
	private ToggleButton addButton;
	private View lastFlashRed;
	private View lastFlashGreen;
	private View bidFlashRed;
	private View bidFlashGreen;
	private View askFlashRed;
	private View askFlashGreen;
	private TextView lastLabel;
	private TextView nameView;
	private TextView inputView;
	private TextView lastPriceView;
	private TextView riseDropView;
	private TextView bidPriceView;
	private TextView askPriceView;
	private View emptyBubbleButton;
	private ImageView bubblePopupButton;
	private TextView auctionView;
	private LinearLayout mainLayout;
	private ImageView priceArrow;
	/**
	 * Broker code to name lookup, supplied by setBrokerInfoMap. It must be set before broker
	 * queues are drawn with showBrokerName on, or the lookup dereferences null.
	 */
	private HashMap<String, String> brokerInfoMap;

	/**
	 * Off until setDataFlash(true); while off, update() writes new values with no flash or
	 * highlight.
	 */
	private boolean dataFlashEnabled = false;
	private int colorScheme = 0;
	/**
	 * Holds the language setting and is passed unchanged as the first argument of
	 * CommonUtils.formatAmountWithUnit.
	 */
	private int decimalPlaces;
	private int colorTheme;

	private TableLayout bidQueueTable;
	private TableLayout askQueueTable;

	private RelativeLayout tipLayout;

	public TeletextView(Context context, AppSettings settings) {
		super(context);
		// These three settings are read once here, so a later settings change needs a new view
		// before it takes effect.
		decimalPlaces = settings.getLanguage();
		colorScheme = settings.getTheme();
		colorTheme = settings.getUpDownColor();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this layout itself, so every findViewById below searches the inflated
		// teletext layout.
		inflater.inflate(R.layout.teletext_teletext, this);
		// set bid ask labels
		findViewById(R.id.view_bid_bg).setVisibility(INVISIBLE);
		findViewById(R.id.text_view_enterprise_bid_label).setVisibility(VISIBLE);
		findViewById(R.id.view_ask_bg).setVisibility(INVISIBLE);
		findViewById(R.id.text_view_enterprise_ask_label).setVisibility(VISIBLE);
		bidButton = findViewById(R.id.button_bid);
		bidButton.setVisibility(VISIBLE);
		askButton = findViewById(R.id.button_ask);
		askButton.setVisibility(VISIBLE);
		addButton = (ToggleButton) findViewById(R.id.button_add);

		lastFlashGreen = findViewById(R.id.view_last_data_flash_green);
		lastFlashRed = findViewById(R.id.view_last_data_flash_red);
		bidFlashGreen = findViewById(R.id.view_bid_data_flash_green);
		bidFlashRed = findViewById(R.id.view_bid_data_flash_red);
		askFlashGreen = findViewById(R.id.view_ask_data_flash_green);
		askFlashRed = findViewById(R.id.view_ask_data_flash_red);

		lastLabel = (TextView) findViewById(R.id.text_view_last_label);
		nameView = (TextView) findViewById(R.id.text_view_name);
		inputView = (TextView) findViewById(R.id.text_view_input);
		lastPriceView = (TextView) findViewById(R.id.text_view_last_price);
		riseDropView = (TextView) findViewById(R.id.text_view_rise_drop);
		bidPriceView = (TextView) findViewById(R.id.text_view_bid_price);
		askPriceView = (TextView) findViewById(R.id.text_view_ask_price);
		emptyBubbleButton = findViewById(R.id.view_empty_bubble_popup_button);
		bubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
		auctionView = (TextView) findViewById(R.id.text_view_auction);
		mainLayout = (LinearLayout) findViewById(R.id.layout_main2);
		priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);

		// quote detail items
		int[] ids = new int[] { R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104, R.id.quote_item_105, R.id.quote_item_106, R.id.quote_item_107 };

		// The ids array and quoteItems are both length 7. Adding an id without growing quoteItems
		// would overflow the array.
		for (int i = 0; i < ids.length; i++) {
			quoteItems[i] = (QuoteItemView) findViewById(ids[i]);
			quoteItems[i].setTextColorLeft(context.getResources().getColor(ThemeResources.blackYellowColors[colorScheme]));
			quoteItems[i].setTextColorRight(context.getResources().getColor(ThemeResources.blackYellowColors[colorScheme]));
		}

		// queue views
		bidQueueView = (BidQueueView) findViewById(R.id.quote_item_bid);
		askQueueView = (AskQueueView) findViewById(R.id.quote_item_ask);
		tradeRecordView = (TradeItemView) findViewById(R.id.quote_item_record);

		bidQueueTable = (TableLayout) findViewById(R.id.layout_broker_bid_queue);
		// Requires the bid table to have at least ten TableRow children, each with two TextView
		// cells. Otherwise the casts or getChildAt calls fail here at construction.
		for (int i = 0; i < 10; i++) {
			TableRow tr = (TableRow) bidQueueTable.getChildAt(i);
			bidBrokerTexts[i] = (TextView) tr.getChildAt(0);
			bidBrokerTexts[i + 10] = (TextView) tr.getChildAt(1);
		}

		askQueueTable = (TableLayout) findViewById(R.id.layout_broker_ask_queue);
		for (int i = 0; i < 10; i++) {
			TableRow tr = (TableRow) askQueueTable.getChildAt(i);
			askBrokerTexts[i] = (TextView) tr.getChildAt(0);
			askBrokerTexts[i + 10] = (TextView) tr.getChildAt(1);
		}
		tipLayout = (RelativeLayout) findViewById(R.id.layout_tip);
		// The tip layout is only ever made visible here. When the grid setting is off it keeps
		// whatever visibility the layout file gives it.
		if (settings.isShowGrid()) {
			tipLayout.setVisibility(VISIBLE);
		}
		// One Animation instance is started on both text views, so both fade in step.
		Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		TextView tv = (TextView) findViewById(R.id.text_view_bid_text);
		tv.setTextColor(context.getResources().getColor(ThemeResources.teletextBidAskTextColors[colorTheme]));
		tv.startAnimation(fadeOut);
		tv = (TextView) findViewById(R.id.text_view_ask_text);
		tv.setTextColor(context.getResources().getColor(ThemeResources.teletextAskBidTextColors[colorTheme]));
		tv.startAnimation(fadeOut);
	}

	/**
	 * A positive trend uses the up arrow and the greenRed pair, a negative one the down arrow and
	 * the redGreen pair, and exactly zero clears the arrow and uses the neutral text colour. Both
	 * colour pairs are indexed [colorScheme][colorTheme], so the theme decides which actual colour
	 * each direction gets.
	 */
	public void setPriceTrend(float trend) {
		// refresh for the price trend
		if (trend > 0) {
			priceArrow.setImageResource(ThemeResources.stockArrowUpIcons[colorTheme]);
			lastPriceView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorTheme]));
			riseDropView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorTheme]));
		} else if (trend < 0) {
			priceArrow.setImageResource(ThemeResources.stockArrowDownIcons[colorTheme]);
			lastPriceView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorTheme]));
			riseDropView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorTheme]));
		} else {
			priceArrow.setImageDrawable(null);
			lastPriceView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
			riseDropView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
		}
	}

	/**
	 * The view's background must be an AnimationDrawable, or the cast throws. Calling stop()
	 * before start() restarts the animation from its first frame even if a previous flash is still
	 * running.
	 */
	public void flashView(View view) {
		view.setVisibility(VISIBLE);
		AnimationDrawable background = (AnimationDrawable) view.getBackground();
		background.stop();
		background.start();
	}

	public void updateLastLabel(StockQuote2 quote) {
		// The bubble button is hidden only when both the CAS and VCM flags are "X". Any other
		// pair, including nulls, shows it.
		if ("X".equals(quote.getCasFlag()) && "X".equals(quote.getVcmFlag())) {
			bubblePopupButton.setVisibility(GONE);
		} else {
			bubblePopupButton.setVisibility(VISIBLE);
		}

		float tradeDate;
		// An unparsable or null reference price becomes 0, which fails the "> 0" checks below, so
		// that auction branch is skipped rather than throwing.
		try {
			tradeDate = Float.parseFloat(quote.getPosRefPrice());
		} catch (Exception e) {
			tradeDate = 0;
		}
		float detial1;
		try {
			detial1 = Float.parseFloat(quote.getCasRefPrice());
		} catch (Exception e) {
			detial1 = 0;
		}

		// Branches are tried in order, so a "C" sequence wins even when the CAS or POS conditions
		// also hold. The auction marker shows only when a flag is "Y", the quote is eligible and
		// its reference price is above zero. For example, CAS flag "Y", eligible, CAS ref "0"
		// falls through to the POS check.
		if ("C".equals(quote.getSequence())) {
			lastLabel.setText(getContext().getString(R.string.closing_price) + "(" + quote.getPrevClose() + ")");
			auctionView.setVisibility(INVISIBLE);
		} else if ("Y".equals(quote.getCasFlag()) && quote.isCasEligible() && Float.compare(detial1, 0) > 0) {
			lastLabel.setText(getContext().getString(R.string.last) + "(" + quote.getPrevClose() + ")");
			auctionView.setVisibility(VISIBLE);
		} else if ("Y".equals(quote.getPosFlag()) && quote.isPosEligible() && Float.compare(tradeDate, 0) > 0) {
			lastLabel.setText(getContext().getString(R.string.last) + "(" + quote.getPrevClose() + ")");
			auctionView.setVisibility(VISIBLE);
		} else {
			lastLabel.setText(getContext().getString(R.string.last) + "(" + quote.getPrevClose() + ")");
			auctionView.setVisibility(INVISIBLE);
		}
	}

	public void update(StockQuote2 quote, MarketDepth bidDepth, MarketDepth askDepth, RecentQuotes trades, SymbolList bidBrokers, SymbolList askBrokers) {
		// Details or trade info alone only refresh the label. Only one of the two flags is cleared
		// per call, so if both are set the other is consumed on the next update().
		if (quote != null && (quote.hasDetails() || quote.isTradeInfoLoaded())) {
			updateLastLabel(quote);
			if (quote.hasDetails()) {
				quote.setHasDetails(false);
			} else {
				quote.setTradeInfoLoaded(false);
			}
		}

		// The same label is redrawn here; a quote with both details and loaded set passes through
		// updateLastLabel twice.
		if (quote != null && quote.isLoaded()) {
			updateLastLabel(quote);
			quote.setLoaded(false);
			// flash data view
			if (dataFlashEnabled) {
				// The diff compares the price still on screen with the incoming one, so this must
				// run before lastPriceView.setText below. When colorTheme is 1 the green and red
				// overlays are swapped for the same sign of diff. A diff of 0 leaves both overlays
				// as they were.
				int diff = CommonUtils.compareTextTo(lastPriceView, quote.getLastPrice());
				if (colorTheme == 1) {
					if (diff < 0) {
						flashView(lastFlashGreen);
						hideView(lastFlashRed);
					} else if (diff > 0) {
						hideView(lastFlashGreen);
						flashView(lastFlashRed);
					}
				} else {
					if (diff > 0) {
						flashView(lastFlashGreen);
						hideView(lastFlashRed);
					} else if (diff < 0) {
						hideView(lastFlashGreen);
						flashView(lastFlashRed);
					}
				}
			}
			lastPriceView.setText(quote.getLastPrice());
			String changeRate = quote.getChangeRate();
			// An empty rate shows "N/A", otherwise a percent sign is appended. For example, sign
			// "+", amount "0.20" and rate "1.5" give "+0.20(+1.5%)", and an empty rate gives
			// "+0.20(+N/A)".
			if (changeRate.equals("")) {
				changeRate = "N/A";
			} else {
				changeRate = changeRate + "%";
			}
			riseDropView.setText(quote.getChangeSign() + quote.getChangeAmount() + "(" + quote.getChangeSign() + changeRate + ")");

			quoteItems[2].setTextRight(quote.getBestBidVolume());
			quoteItems[0].setTextRight(quote.getBestBid());
			quoteItems[1].setTextRight(quote.getBestAsk());
			quoteItems[4].setTextRight(quote.getAveragePrice());
			// parseDouble throws NumberFormatException for empty or non-numeric volume or turnover
			// text, and nothing here catches it.
			quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getLotVolume()), "0.00", getContext()));
			quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getTradeQty()), "0.00", getContext()));
			setPriceTrend(quote.getPriceChange().floatValue());
		}

		// Same flash rule as the last price, compared against the depth title before it overwrites
		// bidPriceView.
		if (bidDepth != null && bidDepth.isLoaded()) {
			bidDepth.setLoaded(false);
			// flash data view
			if (dataFlashEnabled) {
				int diff = CommonUtils.compareTextTo(bidPriceView, bidDepth.getTitle());
				if (colorTheme == 1) {
					if (diff < 0) {
						flashView(bidFlashGreen);
						hideView(bidFlashRed);
					} else if (diff > 0) {
						hideView(bidFlashGreen);
						flashView(bidFlashRed);
					}
				} else {
					if (diff > 0) {
						flashView(bidFlashGreen);
						hideView(bidFlashRed);
					} else if (diff < 0) {
						hideView(bidFlashGreen);
						flashView(bidFlashRed);
					}
				}
			}
			bidPriceView.setText(bidDepth.getTitle());

			// The depth model needs at least five entries in both arrays. A row is highlighted
			// when either its value or its name differs from what the queue view currently shows,
			// so the comparison must precede setRowValues.
			for (int i = 0; i < 5; i++) {
				if (dataFlashEnabled) {
					if ((!CommonUtils.isEqualString(bidQueueView.getRowValues(i)[0], bidDepth.getBrokerValues()[i]))
					|| (!CommonUtils.isEqualString(bidQueueView.getRowValues(i)[1], bidDepth.getBrokerNames()[i]))) {
						bidQueueView.setRowHighlighted(i, true);
					}
				}
				bidQueueView.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
			}
		}

		// Mirrors the bid branch for the ask side, using the ask overlays, ask price view and ask
		// queue view.
		if (askDepth != null && askDepth.isLoaded()) {
			askDepth.setLoaded(false);
			// flash data view
			if (dataFlashEnabled) {
				int diff = CommonUtils.compareTextTo(askPriceView, askDepth.getTitle());
				if (colorTheme == 1) {
					if (diff < 0) {
						flashView(askFlashGreen);
						hideView(askFlashRed);
					} else if (diff > 0) {
						hideView(askFlashGreen);
						flashView(askFlashRed);
					}
				} else {
					if (diff > 0) {
						flashView(askFlashGreen);
						hideView(askFlashRed);
					} else if (diff < 0) {
						hideView(askFlashGreen);
						flashView(askFlashRed);
					}
				}
			}
			askPriceView.setText(askDepth.getTitle());

			for (int i = 0; i < 5; i++) {
				if (dataFlashEnabled) {
					if ((!CommonUtils.isEqualString(askQueueView.getRowValues(i)[0], askDepth.getBrokerValues()[i]))
					|| (!CommonUtils.isEqualString(askQueueView.getRowValues(i)[1], askDepth.getBrokerNames()[i]))) {
						askQueueView.setRowHighlighted(i, true);
					}
				}
				askQueueView.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
			}
		}

		// Trades and broker queues are checked on every call; each handles its own null and loaded
		// checks.
		updateTradeRecords(trades);
		updateBrokerQueues(bidBrokers, askBrokers);
	}

	public void updateTradeRecords(RecentQuotes trades) {
		// update trade records
		if (trades != null && trades.isLoaded()) {
			trades.setLoaded(false);
			// One row is written per code, and the names, prices and changes arrays must be at
			// least as long as codes.
			for (int i = 0; i < trades.getCodes().length; i++) {
				tradeRecordView.setRow(i, new String[] { trades.getCodes()[i], trades.getNames()[i], trades.getPrices()[i], trades.getChanges()[i] });
			}

			// flash data view
			if (dataFlashEnabled) {
				// Compares the price column of the first two rows just written, then highlights
				// index 2 if the first is greater, 1 if it is smaller and 0 if they are equal. It
				// needs at least two rows in tradeRecordView.
				int diff = CommonUtils.compareFloats(tradeRecordView.getRow(0)[2], tradeRecordView.getRow(1)[2]);
				if (diff > 0) {
					tradeRecordView.highlight(2, true);
				} else if (diff < 0) {
					tradeRecordView.highlight(1, true);
				} else {
					tradeRecordView.highlight(0, true);
				}
			}
		}
	}

	public void updateBrokerQueues(SymbolList bidBrokers, SymbolList askBrokers) {
		if (bidBrokers != null && bidBrokers.isLoaded()) {
			bidBrokers.setLoaded(false);
			// All twenty cells are rewritten. A list of, say, 3 symbols fills cells 0-2 and blanks
			// cells 3-19 with an empty string.
			for (int i = 0; i < bidBrokerTexts.length; i++) {
				String broker = "";
				// Any exception from reading the list, such as a null list or a non-String
				// element, is swallowed and leaves the cell blank.
				try {
					if (bidBrokers.getSymbols().size() > i) {
						broker = (String) bidBrokers.getSymbols().get(i);
					}
				} catch (Exception e) {
				}
				// check if broker bid queue position
				if (broker.startsWith("+") || broker.startsWith("-")) {
					// The text after the sign must be an integer, or parseInt throws. Positions
					// 0-4 look up the broker value currently in that depth row, so depth must
					// already be drawn. Position 0 shows only that value; "+3" shows the row-3
					// value followed by " [+3]". A position of 5 or more shows just "[+7]".
					int qPos = Integer.parseInt(broker.substring(1));
					if (qPos < 5) {
						String eBroker = bidQueueView.getRowValues(qPos)[0];
						if (qPos == 0) {
							bidBrokerTexts[i].setText(eBroker);
						} else {
							bidBrokerTexts[i].setText(eBroker + " [" + broker + "]");
						}
					} else {
						bidBrokerTexts[i].setText("[" + broker + "]");
					}
					// Queue-position cells get the themed background. Ordinary broker cells are
					// reset to transparent, because each TextView is reused across updates.
					bidBrokerTexts[i].setBackgroundResource(ThemeResources.teletextBrokerQueueBgColors[colorScheme]);
				} else {
					if (showBrokerName) {
						// Falls back to the raw code when the map has no entry for it.
						String brokerName = brokerInfoMap.get(broker);
						if (brokerName != null) {
							bidBrokerTexts[i].setText(brokerName);
						} else {
							bidBrokerTexts[i].setText(broker);
						}
					} else {
						bidBrokerTexts[i].setText(broker);
					}
					bidBrokerTexts[i].setBackgroundResource(R.color.transparent);
				}
			}
		}

		if (askBrokers != null && askBrokers.isLoaded()) {
			askBrokers.setLoaded(false);
			for (int i = 0; i < askBrokerTexts.length; i++) {
				String broker = "";
				try {
					if (askBrokers.getSymbols().size() > i) {
						broker = (String) askBrokers.getSymbols().get(i);
					}
				} catch (Exception e) {
				}

				// Same rules as the bid side, with positions resolved against the ask depth rows.
				if (broker.startsWith("+") || broker.startsWith("-")) {
					int qPos = Integer.parseInt(broker.substring(1));
					if (qPos < 5) {
						String eBroker = askQueueView.getRowValues(qPos)[0];
						if (qPos == 0) {
							askBrokerTexts[i].setText(eBroker);
						} else {
							askBrokerTexts[i].setText(eBroker + " [" + broker + "]");
						}
					} else {
						askBrokerTexts[i].setText("[" + broker + "]");
					}
					askBrokerTexts[i].setBackgroundResource(ThemeResources.teletextBrokerQueueBgColors[colorScheme]);
				} else {
					if (showBrokerName) {
						String brokerName = brokerInfoMap.get(broker);
						if (brokerName != null) {
							askBrokerTexts[i].setText(brokerName);
						} else {
							askBrokerTexts[i].setText(broker);
						}
					} else {
						askBrokerTexts[i].setText(broker);
					}
					askBrokerTexts[i].setBackgroundResource(R.color.transparent);
				}
			}
		}
	}

	/**
	 * A checked button is also disabled, so it cannot be toggled off by the user. Unchecking
	 * re-enables it.
	 */
	public void setAddButtonChecked(boolean buttonChecked) {
		if (buttonChecked) {
			addButton.setChecked(true);
			addButton.setEnabled(false);
		} else {
			addButton.setChecked(false);
			addButton.setEnabled(true);
		}
	}

	public void hideView(View view) {
		view.setVisibility(INVISIBLE);
	}

	/**
	 * Full redraw with no null or loaded checks. Quote, bidDepth and askDepth must all be
	 * non-null, while trades and brokers still go through their own checks. Loaded flags are not
	 * cleared here, so a following update() draws the same data again.
	 */
	public void refresh(StockQuote2 quote, MarketDepth bidDepth, MarketDepth askDepth, RecentQuotes trades, SymbolList bidBrokers, SymbolList askBrokers) {
		updateLastLabel(quote);

		nameView.setText(quote.getInstrumentName());
		// The symbol is shown with ".HK" appended, for example "700" becomes "700.HK".
		inputView.setText(quote.getSymbol() + ".HK");

		lastPriceView.setText(quote.getLastPrice());
		String changeRate = quote.getChangeRate();
		if (changeRate.equals("")) {
			changeRate = "N/A";
		} else {
			changeRate = changeRate + "%";
		}
		riseDropView.setText(quote.getChangeSign() + quote.getChangeAmount() + "(" + quote.getChangeSign() + changeRate + ")");

		bidPriceView.setText(bidDepth.getTitle());
		askPriceView.setText(askDepth.getTitle());
		setPriceTrend(quote.getPriceChange().floatValue());

		// Market types "S", "W" and "C" set the same labels and values. Any other type leaves all
		// seven rows as they were before.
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
			quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getLotVolume()), "0.00", getContext()));

			quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getTradeQty()), "0.00", getContext()));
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
			quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getLotVolume()), "0.00", getContext()));

			quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getTradeQty()), "0.00", getContext()));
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
			quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getLotVolume()), "0.00", getContext()));

			quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(quote.getTradeQty()), "0.00", getContext()));
		}

		// Depth rows are written without flash comparison. The broker queue drawn afterwards reads
		// these rows to resolve queue positions.
		for (int i = 0; i < 5; i++) {
			bidQueueView.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
		}

		for (int i = 0; i < 5; i++) {
			askQueueView.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
		}

		// update trade records
		updateTradeRecords(trades);

		// update broker queues
		updateBrokerQueues(bidBrokers, askBrokers);

	}

	public HashMap<String, String> getBrokerInfoMap() {
		return brokerInfoMap;
	}

	/**
	 * Sizes only mean something after layout; before it, getHeight() returns 0. With 40-pixel rows
	 * and a 30-pixel auction view, the height at bottom is 40*7+30 = 310. The button position is
	 * filled with its x and y window coordinates.
	 */
	public BubblePopupInfo getBubblePopup() {
		int heightAtBottom = this.quoteItems[0].getHeight() * this.quoteItems.length + auctionView.getHeight();
		int buttonHeight = emptyBubbleButton.getHeight();
		int[] buttonPosition = new int[2];
		emptyBubbleButton.getLocationInWindow(buttonPosition);
		return new BubblePopupInfo(true, heightAtBottom, buttonHeight, buttonPosition);
	}

	public ImageView getImageViewBubblePopupButton() {
		return bubblePopupButton;
	}

	public void setBrokerInfoMap(HashMap<String, String> brokerInfoMap) {
		this.brokerInfoMap = brokerInfoMap;
	}

	public void setDataFlash(boolean isDataFlashEnabled) {
		dataFlashEnabled = isDataFlashEnabled;
	}

	/**
	 * Clicks on the layout itself are not wired up. The listener is handed to the clickable
	 * children instead, so one listener must tell them apart by view.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		bubblePopupButton.setOnClickListener(listener);
		// Each call resets the bubble button's tag to 0.
		bubblePopupButton.setTag(0);
		inputView.setOnClickListener(listener);
		addButton.setOnClickListener(listener);
		bidQueueTable.setOnClickListener(listener);
		askQueueTable.setOnClickListener(listener);
		tipLayout.setOnClickListener(listener);

		// These were found in the constructor and only skipped here if the layout lacks them.
		if (bidButton != null) {
			bidButton.setOnClickListener(listener);
		}
		if (askButton != null) {
			askButton.setOnClickListener(listener);
		}
	}

	public void setShowBrokerName(boolean showBrokerName) {
		this.showBrokerName = showBrokerName;
	}

}
