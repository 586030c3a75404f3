/*
 * Shows one instrument's quote as a header (last price, change, bid and ask) above an 18-row grid
 * of label/value items, with a chart web view below. bindQuote writes every label and value once
 * for stock ("S"), "W" and "C" market types. updateQuote then redraws only the parts whose loaded
 * flags are set on the quote and the two market depths, and clears each flag so a change is drawn
 * once. The colour index, up/down scheme and formatting value come from AppSettings at
 * construction and index the ThemeResources arrays on every redraw. Click and touch listeners set
 * on this view are passed on to its child controls and chart.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.spread.SpreadCache;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.BubblePopupInfo;
import com.valletro.android.model.MarketDepth;
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

public class TeletextQuoteView extends LinearLayout implements ChartWebView.ChartWebViewEventListener{

	/**
	 * Set by bindQuote from a numeric exercise ratio for "W" and "C" quotes, and reset to null on
	 * each bind.
	 */
	private String underlyingSymbol = null;

	/**
	 * When true, updateQuote plays a green or red flash as the last, bid or ask text changes.
	 */
	private boolean dataFlash = false;
	/**
	 * Row index into the theme colour arrays in ThemeResources.
	 */
	private int colorIndex = 0;
	/**
	 * Passed as the first argument to CommonUtils.formatAmountWithUnit for volume, turnover and
	 * the row-12 stock value.
	 */
	private int decimalPlaces;
	/**
	 * Second index into the colour-pair arrays and index into the arrow icon arrays. A value of 1
	 * also swaps which flash colour a price comparison produces.
	 */
	private int marketType;

	/**
	 * Last size reported by the chart or set through the setters; nothing here reads it except the
	 * getters.
	 */
	private int chartWidth;
	private int chartHeight;

	private View bidButton;
	private View askButton;
	private ToggleButton addButton;

	private View lastFlashGreen;
	private View lastFlashRed;
	private View bidFlashGreen;
	private View bidFlashRed;
	private View askFlashGreen;
	private View askFlashRed;
	private TextView lastLabel;
	private TextView nameView;
	private TextView inputView;
	private TextView lastPriceView;
	private TextView riseDropView;
	private TextView bidPriceView;
	private TextView askPriceView;

	private LinearLayout mainLayout;
	private ImageView priceArrow;
	private ChartWebView chartView;
	private View bubbleEmptyButton;
	private ImageView bubblePopupButton;
	private TextView auctionView;
	/**
	 * Eighteen rows filled by position, so the same index means a different field per market type,
	 * e.g. index 15 is the dividend payout row for stocks and the moneyness row for "W" and "C".
	 */
	private QuoteItemView[] quoteItems;
	private View underlyingItem;
	/**
	 * Outer listener that receives chart size changes after this view has cached them.
	 */
	private ChartWebView.ChartWebViewEventListener chartWebViewEventListener;
	
	public TeletextQuoteView(Context context, AppSettings appSettings) {
		super(context);

		// Each setting is read once here, so later changes to AppSettings do not reach an existing
		// view.
		decimalPlaces = appSettings.getLanguage();
		colorIndex = appSettings.getTheme();
		marketType = appSettings.getUpDownColor();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.teletext_quote, this);

		// The enterprise bid and ask labels replace the regular labels and backgrounds, and the
		// two tappable buttons are shown.
		findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_bid_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);
		
		findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_ask_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
		
		bidButton = findViewById(R.id.button_bid);
		bidButton.setVisibility(View.VISIBLE);
		
		askButton = findViewById(R.id.button_ask);
		askButton.setVisibility(View.VISIBLE);
		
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

		mainLayout = (LinearLayout) findViewById(R.id.layout_main2);
		priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
		chartView = (ChartWebView) findViewById(R.id.web_view_chart);
		// The chart background and the quote item text use the same colour index, so that index
		// must be in range for every theme array used.
		chartView.setBackgroundColor(getResources().getColor(ThemeResources.lightDarkTextColors[colorIndex]));
		chartView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Registering this view lets onChartSizeChanged cache the size before forwarding it.
		chartView.setChartWebViewEventListener(this);
		
		bubbleEmptyButton = (View)findViewById(R.id.view_empty_bubble_popup_button);
		bubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
		auctionView = (TextView) findViewById(R.id.text_view_auction);
		
		// The ids below give the on-screen order; each position i in quoteItems is the view with
		// ids[i].
		quoteItems = new QuoteItemView[18];
		int[] ids = {
				R.id.quote_item_101,
				R.id.quote_item_102,
				R.id.quote_item_103,
				R.id.quote_item_104,
				R.id.quote_item_105,
				R.id.quote_item_106,
				R.id.quote_item_107,
				R.id.quote_item_1,
				R.id.quote_item_2,
				R.id.quote_item_3,
				R.id.quote_item_4,
				R.id.quote_item_5,
				R.id.quote_item_6,
				R.id.quote_item_7,
				R.id.quote_item_8,
				R.id.quote_item_9,
				R.id.quote_item_10,
				R.id.quote_item_11
		};
		for (int i = 0; i < ids.length; i++) {
			quoteItems[i] = (QuoteItemView) findViewById(ids[i]);
			quoteItems[i].setTextColorLeft(
					context.getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
			quoteItems[i].setTextColorRight(
					context.getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
		}

		// ids[12] is the same view as quoteItems[12], the row that bindQuote marks as the
		// underlying for "W" and "C", so clicks on it reach the listener given to
		// setOnClickListener.
		underlyingItem = (View) findViewById(ids[12]);
	}

	/**
	 * Parses both prices as doubles, so non-numeric bid or ask text throws NumberFormatException.
	 * It asks SpreadCache for the bid-side (true) and ask-side (false) spread and writes them as
	 * "bidSpread/askSpread".
	 */
	private void setBidAskRight(QuoteItemView qiv, String symbol, String bid,
			String ask) {
		qiv.setTextRight(SpreadCache.getInstance().getSpread(true, symbol, Double.parseDouble(bid))
				+ "/" + SpreadCache.getInstance().getSpread(false, symbol, Double.parseDouble(ask)));
	}
	
	/**
	 * Caches the new chart size first, then forwards it only when an outer listener is set.
	 */
	@Override
	public void onChartSizeChanged(int w, int h) {
		this.chartWidth = w;
		this.chartHeight = h;
		if(this.chartWebViewEventListener != null){
			this.chartWebViewEventListener.onChartSizeChanged(w, h);
		}
	}

	/**
	 * Shows the overlay and restarts its background animation. Stopping first lets start() replay
	 * it even while a previous flash is still running. The view's background must be an
	 * AnimationDrawable or the cast fails.
	 */
	public void flashView(View view) {
		view.setVisibility(View.VISIBLE);
		AnimationDrawable ad = (AnimationDrawable) view.getBackground();
		ad.stop();
		ad.start();
	}

	/**
	 * Picks the text of the last-price label and decides whether the auction indicator shows. It
	 * also hides the bubble button only when both the CAS and VCM flags are "X".
	 */
	public void updateLastLabel(StockQuote2 stockQuote) {
		if ("X".equals(stockQuote.getCasFlag()) && "X".equals(stockQuote.getVcmFlag())) {
			bubblePopupButton.setVisibility(View.GONE);
		} else {
			bubblePopupButton.setVisibility(View.VISIBLE);
		}
		
		// Parse failures, including a null string, leave the value at 0, which makes the auction
		// checks below fail rather than throw.
		float matchingQuantity = 0;
		try {
			matchingQuantity = Float.parseFloat(stockQuote.getPosRefPrice());
		} catch(Exception ex) {
		}
		float matchingPrice = 0;
		try {
			matchingPrice = Float.parseFloat(stockQuote.getCasRefPrice());
		} catch(Exception ex) {
		}
		// A sequence of "C" switches the label to the closing-price string and always hides the
		// auction view.
		if (!"C".equals(stockQuote.getSequence())) {
			// Example: CAS flag "Y", CAS eligible and a CAS reference price of "12.5" give 12.5 >
			// 0, so the auction view shows and the early return skips the hide at the end. A price
			// of "" parses to 0 and falls through to the POS check.
			if("Y".equals(stockQuote.getCasFlag()) && stockQuote.isCasEligible() && Float.compare(matchingPrice, 0) > 0) {
				lastLabel.setText(getContext().getString(R.string.last) + "(" + stockQuote.getPrevClose() + ")");
				auctionView.setVisibility(View.VISIBLE);
				return;
			}
			if("Y".equals(stockQuote.getPosFlag()) && stockQuote.isPosEligible() && Float.compare(matchingQuantity, 0) > 0) {
				lastLabel.setText(getContext().getString(R.string.last) + "(" + stockQuote.getPrevClose() + ")");
				auctionView.setVisibility(View.VISIBLE);
				return;
			}
			lastLabel.setText(getContext().getString(R.string.last) + "(" + stockQuote.getPrevClose() + ")");
		} else {
			lastLabel.setText(getContext().getString(R.string.closing_price) + "(" + stockQuote.getPrevClose() + ")");
		}
		// Reached only when neither auction condition returned early.
		auctionView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Redraws only the parts whose flags are set, in order: label, price block, option fields,
	 * bid, then ask. Each flag is cleared after use so repeated calls do not redraw the same data.
	 * Any argument may be null, and its section is then skipped.
	 */
	public void updateQuote(StockQuote2 stockQuote, MarketDepth buy, MarketDepth sell) {
		if (stockQuote != null && (stockQuote.hasDetails() || stockQuote.isTradeInfoLoaded())) {
			updateLastLabel(stockQuote);
			// When both flags are set, only hasDetails is cleared here. tradeInfoLoaded stays set,
			// so the next call redraws the label again.
			if (stockQuote.hasDetails()) {
				stockQuote.setHasDetails(false);
			}else{
				stockQuote.setTradeInfoLoaded(false);
			}
		}

		if (stockQuote != null && stockQuote.isLoaded()) {
			updateLastLabel(stockQuote);
			stockQuote.setLoaded(false);
			if (dataFlash) {
				// The new text is compared with what the view still shows, so this must run before
				// setText below or the comparison would see the new value.
				int result = CommonUtils.compareTextTo(lastPriceView, stockQuote.getLastPrice());
				// With marketType 1 a negative result flashes green, and with any other value it
				// flashes red. A zero result leaves both overlays as they are.
				if(marketType == 1){
					if(result < 0){
						flashView(lastFlashGreen);
						hideView(lastFlashRed);
					}else if(result > 0){
						hideView(lastFlashGreen);
						flashView(lastFlashRed);
					}
				}else{
					if(result < 0){
						hideView(lastFlashGreen);
						flashView(lastFlashRed);
					}else if(result > 0){
						flashView(lastFlashGreen);
						hideView(lastFlashRed);
					}
				}
			}
			lastPriceView.setText(stockQuote.getLastPrice());

			// Example: sign "+", amount "0.12" and rate "1.5" give "+0.12(+1.5%)". An empty rate
			// gives "+0.12(+N/A)".
			String changeRate = stockQuote.getChangeRate();
			if (changeRate.equals("")) {
				changeRate = "N/A";
			} else {
				changeRate += "%";
			}
			riseDropView.setText(stockQuote.getChangeSign() + stockQuote.getChangeAmount() + "(" + stockQuote.getChangeSign() + changeRate + ")");

			// These row indices follow the stock layout from bindQuote: 10 P/E, 8 IEP/IEV, 15
			// dividend payout, 11 yield, 12 cap.
			if (stockQuote.getMarketType().equals("S")) {
				quoteItems[10].setTextRight(stockQuote.getPriceRatio());
				quoteItems[8].setTextRight(stockQuote.getReferencePrice() + "/" + stockQuote.getReferenceRate());
				quoteItems[15].setTextRight(stockQuote.getPremium());
				quoteItems[11].setTextRight(stockQuote.getMarketValue());
				// Double.parseDouble throws on empty or non-numeric text, so these strings must
				// hold numbers.
				quoteItems[12].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getPriceMovement()), "0.00", getContext()));
			}
			// Rows 0 to 6 share the same fields in every market type's layout, so they are updated
			// without checking the type.
			quoteItems[2].setTextRight(stockQuote.getBestBidVolume());
			quoteItems[0].setTextRight(stockQuote.getBestBid());
			quoteItems[1].setTextRight(stockQuote.getBestAsk());
			quoteItems[4].setTextRight(stockQuote.getAveragePrice());
			quoteItems[5].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getLotVolume()), "0.00", getContext()));
			quoteItems[6].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getTradeQty()), "0.00", getContext()));
			
			updateRiseDropColors(stockQuote);
		}

		// Option fields go to the rows bindQuote labelled for "W" (premium, effective gearing,
		// gearing, implied volatility, delta) and "C" (premium, gearing, spot vs call). The
		// moneyness row is refreshed after them.
		if (stockQuote != null && stockQuote.isOptionValid()) {
			stockQuote.setOptionValid(false);
			if(stockQuote.getMarketType().equals("W")){
				quoteItems[10].setTextRight(stockQuote.getExtraD());
				quoteItems[11].setTextRight(stockQuote.getExtraC());
				quoteItems[8].setTextRight(stockQuote.getExtraB());
				quoteItems[7].setTextRight(stockQuote.getExtraA());
				quoteItems[9].setTextRight(stockQuote.getExtraG());
			}else if(stockQuote.getMarketType().equals("C")){
				quoteItems[7].setTextRight(stockQuote.getExtraA());
				quoteItems[8].setTextRight(stockQuote.getExtraG());
				quoteItems[9].setTextRight(stockQuote.getExtraF());
			}
			updateMoneyness(stockQuote);
		}

		// Bid and ask follow the same flash rules as the last price, comparing against the text
		// currently in their price views.
		if (buy != null && buy.isLoaded()) {
			buy.setLoaded(false);
			if (dataFlash) {
				int result = CommonUtils.compareTextTo(bidPriceView, buy.getTitle());
				if(marketType == 1){
					if(result < 0){
						flashView(bidFlashGreen);
						hideView(bidFlashRed);
					}else if(result > 0){
						hideView(bidFlashGreen);
						flashView(bidFlashRed);
					}
				}else{
					if(result < 0){
						hideView(bidFlashGreen);
						flashView(bidFlashRed);
					}else if(result > 0){
						flashView(bidFlashGreen);
						hideView(bidFlashRed);
					}
				}
			}
			bidPriceView.setText(buy.getTitle());
			if (stockQuote != null && stockQuote.getMarketType().equals("S")) {
				// This reads sell.getTitle() as well, so for stock quotes the sell depth must be
				// non-null whenever the buy depth is loaded.
				setBidAskRight(quoteItems[14], stockQuote.getSymbol(), buy.getTitle(), sell.getTitle());
			}
		}

		if (sell != null && sell.isLoaded()) {
			sell.setLoaded(false);
			if (dataFlash) {
				int result = CommonUtils.compareTextTo(askPriceView, sell.getTitle());
				if(marketType == 1){
					if(result < 0){
						flashView(askFlashGreen);
						hideView(askFlashRed);
					}else if(result > 0){
						hideView(askFlashGreen);
						flashView(askFlashRed);
					}
				}else{
					if(result < 0){
						hideView(askFlashGreen);
						flashView(askFlashRed);
					}else if(result > 0){
						flashView(askFlashGreen);
						hideView(askFlashRed);
					}
				}
			}
			askPriceView.setText(sell.getTitle());
			if (stockQuote != null && stockQuote.getMarketType().equals("S")) {
				// The same spread row is rewritten from the ask side, so it also needs a non-null
				// buy depth.
				setBidAskRight(quoteItems[14], stockQuote.getSymbol(), buy.getTitle(), sell.getTitle());
			}
		}
	}

	/**
	 * Wraps the image URI in a minimal HTML page with zero margins and a white background. The
	 * null base URL means the page resolves no relative links.
	 */
	public void loadChartImage(String uri) {
		chartView.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\"" + uri + "\"/></body></html>", "text/html", "utf-8", null);
	}

	/**
	 * Set whether the add button is checked.
	 * Also set the add button enabled state accordingly.
	 *
	 * @param checked true to set checked
	 */
	public void setAddChecked(boolean checked) {
		// Disabling when checked keeps the user from unchecking the button from here; only a later
		// call with false enables it again.
		if (checked) {
			addButton.setChecked(true);
			addButton.setEnabled(false);
		} else {
			addButton.setChecked(false);
			addButton.setEnabled(true);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the overlay's space, so the layout does not shift between
	 * flashes.
	 */
	public void hideView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * The sign of getPriceChange picks the up arrow with the green/red pair, the down arrow with
	 * the red/green pair, or no arrow with the neutral text colour. Both marketType and colorIndex
	 * must be valid indices into these arrays.
	 */
	public void updateRiseDropColors(StockQuote2 stockQuote){
		if (stockQuote.getPriceChange() > 0) {
			priceArrow.setImageResource(ThemeResources.stockArrowUpIcons[marketType]);
			lastPriceView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorIndex][marketType]));
			riseDropView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorIndex][marketType]));
		} else if (stockQuote.getPriceChange() < 0) {
			priceArrow.setImageResource(ThemeResources.stockArrowDownIcons[marketType]);
			lastPriceView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorIndex][marketType]));
			riseDropView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorIndex][marketType]));
		} else {
			priceArrow.setImageDrawable(null);
			lastPriceView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]));
			riseDropView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]));
		}
		
		// Resets the colour of row 15, the stock dividend payout row, which shares its view with
		// the coloured moneyness row of the option layouts.
		if(stockQuote.getMarketType().equals("S")){
			quoteItems[15].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[colorIndex]));
		}
	}
	
	/**
	 * Fills the header and all 18 rows for a new instrument; buy and sell must be non-null here. A
	 * market type other than "S", "W" or "C" leaves the rows as the previous bind left them.
	 */
	public void bindQuote(StockQuote2 stockQuote, MarketDepth buy, MarketDepth sell) {
		updateLastLabel(stockQuote);
		nameView.setText(stockQuote.getInstrumentName());
		// The symbol always gets the ".HK" suffix.
		inputView.setText(stockQuote.getSymbol() + ".HK");
		lastPriceView.setText(stockQuote.getLastPrice());
		String changeRate = stockQuote.getChangeRate();
		if (changeRate.equals("")) {
			changeRate = "N/A";
		} else {
			changeRate += "%";
		}
		riseDropView.setText(stockQuote.getChangeSign() + stockQuote.getChangeAmount() + "(" + stockQuote.getChangeSign() + changeRate + ")");
		bidPriceView.setText(buy.getTitle());
		askPriceView.setText(sell.getTitle());
		updateRiseDropColors(stockQuote);

		// Cleared first so that a stock, or an option with a non-numeric exercise ratio, reports
		// no underlying.
		underlyingSymbol = null;

		if (stockQuote.getMarketType().equals("S")) {
			// i is incremented as each label is set, and i - 1 then points at that same row for
			// its value. The order of these pairs fixes the row indices that updateQuote and
			// updateMoneyness use.
			int i = 0;
			quoteItems[i++].setTextLeft(getContext().getString(R.string.high));
			quoteItems[i - 1].setTextRight(stockQuote.getBestBid());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.low));
			quoteItems[i - 1].setTextRight(stockQuote.getBestAsk());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.open));
			quoteItems[i - 1].setTextRight(stockQuote.getBestBidVolume());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[i - 1].setTextRight(stockQuote.getBestAskVolume());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[i - 1].setTextRight(stockQuote.getAveragePrice());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.volume));
			quoteItems[i - 1].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getLotVolume()), "0.00", getContext()));

			quoteItems[i++].setTextLeft(getContext().getString(R.string.turnover));
			quoteItems[i - 1].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getTradeQty()), "0.00", getContext()));

			quoteItems[i++].setTextLeft(getContext().getString(R.string._52_week));
			quoteItems[i - 1].setTextRight(stockQuote.getYield() + "-" + stockQuote.getDividend());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.iep_iev));
			quoteItems[i - 1].setTextRight(stockQuote.getReferencePrice() + "/" + stockQuote.getReferenceRate());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.eps));
			quoteItems[i - 1].setTextRight(stockQuote.getEps());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.pe));
			quoteItems[i - 1].setTextRight(stockQuote.getPriceRatio());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.yield));
			quoteItems[i - 1].setTextRight(stockQuote.getMarketValue());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.cap));
			quoteItems[i - 1].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getPriceMovement()), "0.00", getContext()));

			quoteItems[i++].setTextLeft(getContext().getString(R.string.lot_size));
			quoteItems[i - 1].setTextRight(stockQuote.getLotType());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.spread));
			// Row 14 holds the spread that updateQuote refreshes when a depth side changes.
			setBidAskRight(quoteItems[i - 1], stockQuote.getSymbol(), buy.getTitle(), sell.getTitle());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.div_payout));
			quoteItems[i - 1].setTextRight(stockQuote.getPremium());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.dividend));
			quoteItems[i - 1].setTextRight(stockQuote.getTurnoverRatio());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.shares_issued));
			quoteItems[i - 1].setTextRight(stockQuote.getSettleDate());

			// Clears any underlying marking left on row 12 by an earlier option bind.
			quoteItems[12].setUnderlying(false);
		} else if (stockQuote.getMarketType().equals("W")) {
			int i = 0;
			quoteItems[i++].setTextLeft(getContext().getString(R.string.high));
			quoteItems[i - 1].setTextRight(stockQuote.getBestBid());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.low));
			quoteItems[i - 1].setTextRight(stockQuote.getBestAsk());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.open));
			quoteItems[i - 1].setTextRight(stockQuote.getBestBidVolume());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[i - 1].setTextRight(stockQuote.getBestAskVolume());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[i - 1].setTextRight(stockQuote.getAveragePrice());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.volume));
			quoteItems[i - 1].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getLotVolume()), "0.00", getContext()));

			quoteItems[i++].setTextLeft(getContext().getString(R.string.turnover));
			quoteItems[i - 1].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getTradeQty()), "0.00", getContext()));

			quoteItems[i++].setTextLeft(getContext().getString(R.string.premium));
			quoteItems[i - 1].setTextRight(stockQuote.getExtraA());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.eff_gearing));
			quoteItems[i - 1].setTextRight(stockQuote.getExtraB());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.gearing));
			quoteItems[i - 1].setTextRight(stockQuote.getExtraG());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.imp_volatility));
			quoteItems[i - 1].setTextRight(stockQuote.getExtraD());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.delta));
			quoteItems[i - 1].setTextRight(stockQuote.getExtraC());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.underlying));
			quoteItems[i - 1].setTextRight(stockQuote.getExerciseRatio());
			
			quoteItems[i++].setTextLeft(getContext().getString(R.string.lot_size));
			quoteItems[i - 1].setTextRight(stockQuote.getLotType());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.strike));
			quoteItems[i - 1].setTextRight(stockQuote.getStrikeCode());

			// the moneyness value is filled in by updateMoneyness
			quoteItems[i++].setTextLeft(getContext().getString(R.string.moneyness));

			quoteItems[i++].setTextLeft(getContext().getString(R.string.remaining_days));
			quoteItems[i - 1].setTextRight(stockQuote.getTradingDateText());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.last_trade));
			quoteItems[i - 1].setTextRight(stockQuote.getExpiry());
			// Example: an exercise ratio of "0005" parses to 5, so underlyingSymbol becomes "5"
			// and leading zeros are lost. Text such as "N/A" throws, leaving the symbol null and
			// row 12 unmarked.
			try {
				int exerciseRatioValue = Integer.parseInt(stockQuote.getExerciseRatio());
				underlyingSymbol = exerciseRatioValue + "";
				quoteItems[12].setUnderlying(true);
			} catch (NumberFormatException ex) {
				quoteItems[12].setUnderlying(false);
			}
			
			// Fills the moneyness row that was left with a label only above.
			updateMoneyness(stockQuote);
		} else if (stockQuote.getMarketType().equals("C")) {
			int i = 0;
			quoteItems[i++].setTextLeft(getContext().getString(R.string.high));
			quoteItems[i - 1].setTextRight(stockQuote.getBestBid());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.low));
			quoteItems[i - 1].setTextRight(stockQuote.getBestAsk());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.open));
			quoteItems[i - 1].setTextRight(stockQuote.getBestBidVolume());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[i - 1].setTextRight(stockQuote.getBestAskVolume());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[i - 1].setTextRight(stockQuote.getAveragePrice());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.volume));
			quoteItems[i - 1].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getLotVolume()), "0.00", getContext()));

			quoteItems[i++].setTextLeft(getContext().getString(R.string.turnover));
			quoteItems[i - 1].setTextRight(CommonUtils.formatAmountWithUnit(decimalPlaces, Double.parseDouble(stockQuote.getTradeQty()), "0.00", getContext()));

			quoteItems[i++].setTextLeft(getContext().getString(R.string.premium));
			quoteItems[i - 1].setTextRight(stockQuote.getExtraA());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.gearing));
			quoteItems[i - 1].setTextRight(stockQuote.getExtraG());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.spot_vs_call));
			quoteItems[i - 1].setTextRight(stockQuote.getExtraF());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.call_price));
			quoteItems[i - 1].setTextRight(stockQuote.getConversionRatio());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.conv_ratio));
			quoteItems[i - 1].setTextRight(stockQuote.getStrikePrice());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.underlying));
			quoteItems[i - 1].setTextRight(stockQuote.getExerciseRatio());
			
			quoteItems[i++].setTextLeft(getContext().getString(R.string.lot_size));
			quoteItems[i - 1].setTextRight(stockQuote.getLotType());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.strike));
			quoteItems[i - 1].setTextRight(stockQuote.getStrikeCode());

			// the moneyness value is filled in by updateMoneyness
			quoteItems[i++].setTextLeft(getContext().getString(R.string.moneyness));

			quoteItems[i++].setTextLeft(getContext().getString(R.string.remaining_days));
			quoteItems[i - 1].setTextRight(stockQuote.getTradingDateText());

			quoteItems[i++].setTextLeft(getContext().getString(R.string.last_trade));
			quoteItems[i - 1].setTextRight(stockQuote.getExpiry());
			
			try {
				int exerciseRatioValue = Integer.parseInt(stockQuote.getExerciseRatio());
				underlyingSymbol = exerciseRatioValue + "";
				quoteItems[12].setUnderlying(true);
			} catch (NumberFormatException ex) {
				quoteItems[12].setUnderlying(false);
			}
			
			updateMoneyness(stockQuote);
		}
		
	}

	/**
	 * Writes and colours row 15 only for "W" and "C" quotes. Stocks only get the default colour,
	 * since their row 15 is the dividend payout. A moneyness suffix of ITM, OTM or ATM is swapped
	 * for the localized string and coloured like a rise, a fall or neutral.
	 */
	public void updateMoneyness(StockQuote2 stockQuote) {
		if (stockQuote.getMarketType().equals("S")) {
			int textColor = getResources().getColor(ThemeResources.blackYellowColors[colorIndex]);
			quoteItems[15].setTextColorRight(textColor);
		} else if (stockQuote.getMarketType().equals("W")) {
			// With null or an unknown suffix only the colour is reset, and the row keeps whatever
			// text it had.
			if (stockQuote.getMoneynessText() == null) {
				int textColor = getResources().getColor(ThemeResources.blackYellowColors[colorIndex]);
				quoteItems[15].setTextColorRight(textColor);
			} else if (stockQuote.getMoneynessText().endsWith("ITM")) {
				// replace swaps every occurrence, e.g. "5.2% ITM" becomes "5.2% " followed by the
				// localized ITM string.
				String moneynessText = stockQuote.getMoneynessText().replace("ITM", getContext().getString(R.string.itm));
				quoteItems[15].setTextRight(moneynessText);
				int textColor = getResources().getColor(ThemeResources.greenRedColorPairs[colorIndex][marketType]);
				quoteItems[15].setTextColorRight(textColor);
			} else if (stockQuote.getMoneynessText().endsWith("OTM")) {
				String moneynessText = stockQuote.getMoneynessText().replace("OTM", getContext().getString(R.string.otm));
				quoteItems[15].setTextRight(moneynessText);
				int textColor = getResources().getColor(ThemeResources.redGreenColorPairs[colorIndex][marketType]);
				quoteItems[15].setTextColorRight(textColor);
			} else if (stockQuote.getMoneynessText().endsWith("ATM")) {
				String moneynessText = stockQuote.getMoneynessText().replace("ATM", getContext().getString(R.string.atm));
				quoteItems[15].setTextRight(moneynessText);
				int textColor = getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]);
				quoteItems[15].setTextColorRight(textColor);
			} else {
				int textColor = getResources().getColor(ThemeResources.blackYellowColors[colorIndex]);
				quoteItems[15].setTextColorRight(textColor);
			}
		} else if (stockQuote.getMarketType().equals("C")) {
			if (stockQuote.getMoneynessText() == null) {
				int textColor = getResources().getColor(ThemeResources.blackYellowColors[colorIndex]);
				quoteItems[15].setTextColorRight(textColor);
			} else if (stockQuote.getMoneynessText().endsWith("ITM")) {
				String moneynessText = stockQuote.getMoneynessText().replace("ITM", getContext().getString(R.string.itm));
				quoteItems[15].setTextRight(moneynessText);
				int textColor = getResources().getColor(ThemeResources.greenRedColorPairs[colorIndex][marketType]);
				quoteItems[15].setTextColorRight(textColor);
			} else if (stockQuote.getMoneynessText().endsWith("OTM")) {
				String moneynessText = stockQuote.getMoneynessText().replace("OTM", getContext().getString(R.string.otm));
				quoteItems[15].setTextRight(moneynessText);
				int textColor = getResources().getColor(ThemeResources.redGreenColorPairs[colorIndex][marketType]);
				quoteItems[15].setTextColorRight(textColor);
			} else if (stockQuote.getMoneynessText().endsWith("ATM")) {
				String moneynessText = stockQuote.getMoneynessText().replace("ATM", getContext().getString(R.string.atm));
				quoteItems[15].setTextRight(moneynessText);
				int textColor = getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]);
				quoteItems[15].setTextColorRight(textColor);
			} else {
				int textColor = getResources().getColor(ThemeResources.blackYellowColors[colorIndex]);
				quoteItems[15].setTextColorRight(textColor);
			}
		}
		
	}

	/**
	 * Heights and the window position are only meaningful after layout; before that the heights
	 * read as 0. The parent height includes the auction view even when it is invisible, because
	 * INVISIBLE views keep their size.
	 */
	public BubblePopupInfo getBubblePopup() {
		int parentViewHeight = mainLayout.getHeight() + auctionView.getHeight();
		int bubbleHeight = bubbleEmptyButton.getHeight();
		int[] bubbleLocation = new int[2];
		bubbleEmptyButton.getLocationInWindow(bubbleLocation);
		return new BubblePopupInfo(true, parentViewHeight, bubbleHeight, bubbleLocation);
	}

	public int getChartHeight() {
		return chartHeight;
	}
	
	public ChartWebView.ChartWebViewEventListener getChartWebViewEventListener() {
		return chartWebViewEventListener;
	}
	
	public int getChartWidth() {
		return chartWidth;
	}
	
	public ImageView getImageViewBubblePopupButton(){
		return bubblePopupButton;
	}

	public String getUnderlyingSymbol() {
		return underlyingSymbol;
	}
	
	public void setChartHeight(int chartHeight) {
		this.chartHeight = chartHeight;
	}

	public void setChartWebViewEventListener(ChartWebView.ChartWebViewEventListener chartWebViewEventListener){
		this.chartWebViewEventListener = chartWebViewEventListener;
	}
	
	public void setChartWidth(int chartWidth) {
		this.chartWidth = chartWidth;
	}

	public void setDataFlash(boolean dataFlash) {
		this.dataFlash = dataFlash;
	}

	/**
	 * The listener is passed on to the tappable child controls instead of the layout itself. The
	 * bubble button's tag is reset to 0 each time a listener is set.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		bubblePopupButton.setOnClickListener(l);
		bubblePopupButton.setTag(0);
		inputView.setOnClickListener(l);
		addButton.setOnClickListener(l);
		underlyingItem.setOnClickListener(l);
		if (bidButton != null) {
			bidButton.setOnClickListener(l);
		}
		if (askButton != null) {
			askButton.setOnClickListener(l);
		}
	}

	/**
	 * Only the chart receives touches; the rest of the view keeps its default touch handling.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		chartView.setOnTouchListener(l);
	}

	public void setUnderlyingSymbol(String underlyingSymbol) {
		this.underlyingSymbol = underlyingSymbol;
	}
}
