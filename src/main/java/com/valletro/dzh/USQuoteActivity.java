/*
 * Shows a quote and a chart image for one US stock symbol. onCreate requests the saved or default
 * symbol with data format "50", and each Enter key press requests the typed symbol the same way.
 * parseResponse turns the '#' and ';' delimited body into a one-item StockQuote2 list, and
 * onDataReceived fills the text views, colours the change, redraws the chart and stores the
 * symbol. The symbol and chart-size fields are shared: the chart view reports its size through
 * onChartSizeChanged, which builds HTML for the current symbol, and onDataReceived repeats that
 * call once a size is known. Tapping the chart opens StockChartActivity for the same symbol.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.QuoteItemView;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

public class USQuoteActivity extends BaseActivity implements View.OnKeyListener,
		View.OnTouchListener, ChartWebView.ChartWebViewEventListener {

	/**
	 * Nine label/value rows, filled by index 0 to 8 in onDataReceived; they stay null unless
	 * onCreate runs its logged-in branch.
	 */
	private QuoteItemView[] quoteItems;
	private TextView lastUpdateView;
	private TextView nameView;
	private EditText inputView;
	private TextView lastPriceView;
	private TextView riseDropView;
	private TextView lowHighView;
	private TextView bidPriceView;
	private TextView askPriceView;
	private ImageView priceArrowView;
	private ChartWebView chartView;

	/**
	 * Symbol currently shown or requested; an empty string means no request is sent, the chart
	 * shows the bundled default image and taps on the chart do nothing.
	 */
	private String symbol;
	/**
	 * Last chart size reported by the chart view; both stay 0 until then, and onDataReceived
	 * checks for that to skip redrawing the chart.
	 */
	private int chartWidth;
	private int chartHeight;

	/**
	 * Updates layout components according to price change
	 * 
	 * @param quote
	 */
	private void updateChangeDisplay(StockQuote2 quote) {
		// Only the sign matters: "-0.35" takes the down branch, while "0" or "0.00" parse to zero
		// and take the neutral branch, which clears the arrow. Text that is not a number throws
		// NumberFormatException.
		float change = Float.parseFloat(quote.getChangeAmount());
		if (change > 0) {
			priceArrowView
					.setImageResource(ThemeResources.stockArrowUpIcons[settings
							.getUpDownColor()]);
			// Overwrites the text set in onDataReceived so a rise shows explicit plus signs, e.g.
			// "1.5(+2.3%)" becomes "+1.5(+2.3%)"; falls keep the minus already in the value.
			riseDropView.setText("+" + quote.getChangeAmount() + "(+"
					+ quote.getChangeRate() + ")");
			// Rises use the green/red pair and falls use the red/green pair, both indexed first by
			// theme and then by the up/down colour setting, so the same setting picks opposite
			// colours for the two directions.
			lastPriceView.setTextColor(getResources().getColor(
					ThemeResources.greenRedColorPairs[settings.getTheme()][settings
							.getUpDownColor()]));
			riseDropView.setTextColor(getResources().getColor(
					ThemeResources.greenRedColorPairs[settings.getTheme()][settings
							.getUpDownColor()]));
		} else if (change < 0) {
			priceArrowView
					.setImageResource(ThemeResources.stockArrowDownIcons[settings
							.getUpDownColor()]);
			lastPriceView
					.setTextColor(getResources().getColor(
							ThemeResources.redGreenColorPairs[settings
									.getTheme()][settings.getUpDownColor()]));
			riseDropView.setTextColor(getResources().getColor(
					ThemeResources.redGreenColorPairs[settings.getTheme()][settings
							.getUpDownColor()]));
		} else {
			priceArrowView.setImageDrawable(null);
			lastPriceView.setTextColor(getResources().getColor(
					ThemeResources.darkLightTextColors[settings.getTheme()]));
			riseDropView.setTextColor(getResources().getColor(
					ThemeResources.darkLightTextColors[settings.getTheme()]));
		}
	}

	@Override
	public List<?> parseResponse(String dataFormat, String response) {
		// Only format "50" is parsed; any other format returns null.
		if (dataFormat.equals("50")) {
			List<StockQuote2> quotes = new Vector<StockQuote2>();
			// A body of exactly "1" is turned into a one-item list whose symbol is "-1", which
			// onDataReceived treats as an unknown code instead of parsing it.
			if (response.equals("1")) {
				StockQuote2 quote = new StockQuote2();
				quote.setSymbol("-1");
				quotes.add(quote);
				return quotes;
			}

			// The response is '#'-separated; the first segment is skipped and only the second, a
			// ';'-separated record, is read. Fields are positional, so every next() call,
			// including the discarded ones, keeps later fields aligned; removing one shifts every
			// setter after it.
			CountableCursor sc = CursorFactory.create(response, "#");
			sc.next();
			CountableCursor lc = CursorFactory.create(sc.next(), ";");
			StockQuote2 quote = new StockQuote2();
			// Counting from 0, the record holds: 0 trade session, 1 skipped, 2 symbol, 3 name, 4
			// last price, 5 change amount, 6 change rate, 7 to 16 ask through lot volume, 17 and
			// 18 skipped, 19 EPS, 20 price ratio, 21 market value, 22 skipped, 23 code.
			quote.setTradeSession(lc.next());
			lc.next();
			quote.setSymbol(lc.next());
			quote.setInstrumentName(lc.next());
			quote.setLastPrice(lc.next());
			quote.setChangeAmount(lc.next());
			quote.setChangeRate(lc.next());
			quote.setBestAsk(lc.next());
			quote.setBestBid(lc.next());
			quote.setLotType(lc.next());
			quote.setHighLimit(lc.next());
			quote.setLowLimit(lc.next());
			quote.setBestBidVolume(lc.next());
			quote.setBestAskVolume(lc.next());
			quote.setYield(lc.next());
			quote.setDividend(lc.next());
			quote.setLotVolume(lc.next());
			lc.next();
			lc.next();
			quote.setEps(lc.next());
			quote.setPriceRatio(lc.next());
			quote.setMarketValue(lc.next());
			lc.next();
			quote.setCode(lc.next());
			quotes.add(quote);

			return quotes;
		}

		return null;
	}

	@Override
	public void onChartSizeChanged(int width, int height) {
		// Stored before building the HTML so that onDataReceived can later rebuild the chart at
		// the same size.
		chartWidth = width;
		chartHeight = height;

		StringBuilder sb;
		// An empty symbol gets the bundled placeholder image, sized in the HTML itself; a real
		// symbol gets a server image whose size is passed inside the URL, so that img tag carries
		// no width or height.
		if (symbol.equals("")) {
			sb = new StringBuilder();
			sb.append("<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"");
			sb.append("#ffffff");
			sb.append("\"><img ");
			sb.append("height=\"");
			sb.append(chartHeight);
			sb.append("\" width=\"");
			sb.append(chartWidth);
			sb.append("\" src=\"file:///android_asset/default_chart.png\"");
			sb.append("/></body></html>");

			// The HTML is loaded inline with a null base URL; the zero body margins let the image
			// fill the view edge to edge.
			chartView.loadDataWithBaseURL(null, sb.toString(), "text/html",
					"utf-8", null);
		} else {
			sb = new StringBuilder();
			sb.append("<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"");
			sb.append("#ffffff");
			sb.append("\"><img src=\"");
			sb.append(UrlBuilder.buildUsChartUrl((MWinner) super.getApplication(), symbol, settings
					.getLanguage(), settings.getTheme(), chartWidth,
					chartHeight));
			sb.append("\"/></body></html>");

			chartView.loadDataWithBaseURL(null, sb.toString(), "text/html",
					"utf-8", null);
		}
	}

	@Override
	public void onDataReceived(String dataFormat, List<?> result) {
		if (dataFormat.equals("50")) {
			// Only the first item is read; parseResponse builds exactly one for format "50".
			StockQuote2 quote = (StockQuote2) result.get(0);
			if (quote.getSymbol().equals("-1")) {
				Toast.makeText(this, R.string.incorrect_code, Toast.LENGTH_LONG)
						.show();
			} else {
				// The chart is redrawn for the new symbol only after the chart view has reported a
				// size, because both dimensions go into the image.
				if (chartWidth > 0 && chartHeight > 0) {
					onChartSizeChanged(chartWidth, chartHeight);
				}

				lastUpdateView.setText(quote.getTradeSession());
				nameView.setText(quote.getInstrumentName());
				lastPriceView.setText(quote.getLastPrice());
				riseDropView.setText(quote.getChangeAmount() + "("
						+ quote.getChangeRate() + ")");
				lowHighView.setText(quote.getBestAsk() + "-"
						+ quote.getBestBid());
				bidPriceView.setText(quote.getHighLimit());
				askPriceView.setText(quote.getLowLimit());

				// Labels are set again on every update rather than once in onCreate; each index
				// used here must stay below the nine rows created there.
				quoteItems[0].setTextLeft(getString(R.string.open));
				quoteItems[0].setTextRight(quote.getBestBidVolume());
				quoteItems[1].setTextLeft(getString(R.string.prev_close));
				quoteItems[1].setTextRight(quote.getBestAskVolume());
				quoteItems[2].setTextLeft(getString(R.string.us_quote_52_week_l));
				quoteItems[2].setTextRight(quote.getYield());
				quoteItems[3].setTextLeft(getString(R.string.us_quote_52_week_h));
				quoteItems[3].setTextRight(quote.getDividend());
				quoteItems[4].setTextLeft(getString(R.string.volume));
				quoteItems[4].setTextRight(quote.getLotVolume());
				quoteItems[5].setTextLeft(getString(R.string.eps));
				quoteItems[5].setTextRight(quote.getEps());
				quoteItems[6].setTextLeft(getString(R.string.pe));
				quoteItems[6].setTextRight(quote.getPriceRatio());
				quoteItems[7].setTextLeft(getString(R.string.yield));
				quoteItems[7].setTextRight(quote.getMarketValue());
				quoteItems[8].setTextLeft(getString(R.string.exchange));
				quoteItems[8].setTextRight(quote.getCode());

				// This must run after the texts above, because for a rise it overwrites
				// riseDropView's text with signed values.
				updateChangeDisplay(quote);

				// The symbol is saved only after a response that is not the "-1" marker, so an
				// unknown code is never written to preferences; setRefreshParams gets the same
				// format and URL as the request that produced this data.
				this.settings.setLastSymbol(symbol);
				PreferenceStore.saveUsQuotePreviousSearch(this, this.settings);
				setRefreshParams(new String[] { "50", UrlBuilder.buildUsQuoteUrlForSymbol(settings.getLanguage(), symbol) });
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.usquote);
		// Without a username the activity only opens the switch menu with code 101; no view is
		// looked up and symbol stays null.
		if (((MWinner) this.getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
		} else {
			super.initViews();
			super.setFreshness(3, true);

			lastUpdateView = (TextView) this
					.findViewById(R.id.text_view_last_update);
			nameView = (TextView) this.findViewById(R.id.text_view_name);
			inputView = (EditText) this.findViewById(R.id.edit_text_input);
			inputView.setOnKeyListener(this);
			lastPriceView = (TextView) this
					.findViewById(R.id.text_view_last_price);
			riseDropView = (TextView) this
					.findViewById(R.id.text_view_rise_drop);
			lowHighView = (TextView) this.findViewById(R.id.text_view_low_high);
			bidPriceView = (TextView) this
					.findViewById(R.id.text_view_bid_price);
			askPriceView = (TextView) this
					.findViewById(R.id.text_view_ask_price);
			priceArrowView = (ImageView) this
					.findViewById(R.id.image_view_price_arrow);
			chartView = (ChartWebView) this.findViewById(R.id.web_view_chart);
			chartView.setBackgroundColor(getResources().getColor(
					ThemeResources.lightDarkTextColors[settings.getTheme()]));
			chartView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			chartView.setChartWebViewEventListener(this);
			chartView.setOnTouchListener(this);

			// Size must match itemIds and the nine indexes used in onDataReceived.
			quoteItems = new QuoteItemView[9];
			int[] itemIds = { R.id.quote_item_1, R.id.quote_item_2,
					R.id.quote_item_3, R.id.quote_item_4, R.id.quote_item_5,
					R.id.quote_item_6, R.id.quote_item_7, R.id.quote_item_8,
					R.id.quote_item_9, };
			for (int i = 0; i < itemIds.length; ++i) {
				quoteItems[i] = (QuoteItemView) this.findViewById(itemIds[i]);
				quoteItems[i].setTextColorLeft(getResources().getColor(
						ThemeResources.blackYellowColors[settings.getTheme()]));
				quoteItems[i].setTextColorRight(getResources().getColor(
						ThemeResources.blackYellowColors[settings.getTheme()]));
			}

			inputView.setOnClickListener(this);

			// Use the previously searched symbol, or IBM if there is none
			symbol = "IBM";
			if (settings.getLastSymbol() != null) {
				symbol = settings.getLastSymbol();
			}
			inputView.setText(symbol);

			// A request is sent only for a non-empty symbol, and the loading dialog is shown
			// before the task starts.
			if (!symbol.equals("")) {
				this.loadingDialog.show();
				this.requestTask = new RequestTask();
				this.requestTask.execute(new String[] { "50", UrlBuilder
						.buildUsQuoteUrlForSymbol(settings.getLanguage(), symbol) });
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acting only on ACTION_DOWN sends one request per Enter press, since the key also
		// produces an up event. The text is used exactly as typed, with no trimming.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				symbol = inputView.getText().toString();
				if (!symbol.equals("")) {
					loadingDialog.show();
					requestTask = new RequestTask();
					requestTask.execute(new String[] { "50", UrlBuilder
							.buildUsQuoteUrlForSymbol(settings.getLanguage(), symbol) });
				}
			}
		}

		// Returning false leaves the key event to the EditText's normal handling.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.web_view_chart) {
			// The full chart opens when the finger is released, with the symbol and page id 50;
			// returning false lets the WebView still receive the touch.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!symbol.equals("")) {
					Bundle bundle = new Bundle();
					bundle.putString("symbol", symbol);
					bundle.putInt("page_id", 50);
					CommonUtils.startActivityWithExtras(this, StockChartActivity.class, false,
							bundle);
				}
			}
		}

		return false;
	}
}
