/*
 * Shows a trading account's portfolio in two tabs, a stock position list and a cash summary, and
 * keeps them filled from server replies. switchTab saves the chosen tab and sends the request for
 * it; the listener objects receive the replies and move view work onto the UI thread, while
 * responseReceiver handles the same kinds of data arriving as broadcasts. Position replies go
 * through updatePositions, which rebuilds stockItems and then asks for quotes; the quote text
 * comes back through parseResponse and onDataReceived, which copy prices into the matching
 * stockItems rows. Cash values land in the cashValueViews text views through fillCashFields, whose
 * offset chooses whether values fill from the first view or from a later one.
 */
package com.valletro.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.EnterprisePreferences;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.LabelSet;
import com.valletro.android.model.OrderInfo;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.ValleTroViewFlipper;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;
import com.valletro.net.CashInfo;
import com.valletro.net.DepthTick;
import com.valletro.net.Message;
import com.valletro.net.Quote;
import com.valletro.net.Request;
import com.valletro.net.UrlRequest;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Needs a logged-in user: when the application has no username, onCreate sets no layout and
 * onStart loads nothing, so the view fields stay null.
 */
public class EnterprisePortfolioActivity extends EnterpriseBaseActivity {

	private Animation slideInNextAnim;
	private Animation slideOutNextAnim;
	private Animation slideInPreviousAnim;
	private Animation slideOutPreviousAnim;
	private ValleTroViewFlipper cashFlipper;

	/**
	 * Full broadcast action names that responseReceiver compares against; onResume registers the
	 * receiver under the five matching short names.
	 */
	private static final String EBROKER_POSITION_ACTION = "com.valletro.tanrich.action.EBROKER_POSITION_RESPONSE";
	private static final String TOPTRADER_POSITION_ACTION = "com.valletro.tanrich.action.TOPTRADER_POSITION_RESPONSE";
	private static final String EBROKER_CASH_ACTION = "com.valletro.tanrich.action.EBROKER_CASH_RESPONSE";
	private static final String TOPTRADER_CASH_ACTION = "com.valletro.tanrich.action.TOPTRADER_CASH_RESPONSE";
	private static final String TOPTRADER_CURRENCY_CASH_ACTION = "com.valletro.tanrich.action.TOPTRADER_CURRENCY_CASH_RESPONSE";

	private View stockLayout;
	private ToggleButton toggleStock;
	private ToggleButton toggleCash;
	private TextView methodLabel;
	private TextView lastUpdateLabel;
	private ListView stockListView;
	private ListView currencyListView;

	/**
	 * Rows of the stock list. Each OrderInfo is filled from a position record and later patched
	 * with quote values; the code clears and refills this same list object, which stockAdapter is
	 * built around in onCreate.
	 */
	private List<OrderInfo> stockItems;
	private List<LabelSet> currencyItems;
	/**
	 * One value TextView per entry of EnterpriseConstants.cashInfoLabels, in label order;
	 * fillCashFields writes by index into this list, so a value's position in a cash list decides
	 * which label it sits under.
	 */
	private List<TextView> cashValueViews = new Vector<TextView>();
	private List<TextView> extraViews = new Vector<TextView>();

	private com.valletro.android.adapter.PortfolioStockAdapter stockAdapter;
	private com.valletro.android.adapter.PortfolioCurrencyAdapter currencyAdapter;
	private List<String> pendingLabels = new Vector<String>();

	/**
	 * Creates the two backing lists before onCreate so the adapters can be handed them; later code
	 * clears and refills these objects rather than replacing them.
	 */
	public EnterprisePortfolioActivity() {
		this.stockItems = new Vector<OrderInfo>();
		this.currencyItems = new Vector<LabelSet>();
	}

	@Override
	protected void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);

		MWinner app = (MWinner) getApplication();
		String user = app.getUsername();
		// Without a username the switch menu is opened and no layout or views are set up; onStart
		// repeats the same check so it never touches the unset views.
		if (user == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
		} else {
			setContentView(R.layout.enterprise_portfolio);
			super.initViews();

			super.setPageTitle(getString(R.string.home_menu_enterprise_portfolio));
			titleBar.showView(R.id.button_refresh);

			methodLabel = (TextView) findViewById(R.id.text_view_method);
			// The debug flag picks this label and, in updatePositions, whether quotes are fetched
			// as paged real-time requests or as one watch-list request.
			methodLabel.setText(app.isDebug() ? R.string.real_time : R.string.delay_15_mins);
			lastUpdateLabel = (TextView) findViewById(R.id.text_view_last_update);
			stockLayout = findViewById(R.id.layout_stock);
			toggleStock = (ToggleButton) findViewById(R.id.button_stock);
			toggleCash = (ToggleButton) findViewById(R.id.button_cash);
			toggleStock.setOnClickListener(this);
			toggleCash.setOnClickListener(this);
			// This activity is passed in as the click listener; onClick expects buy and sell
			// clicks to carry an Integer row index in the view tag.
			stockAdapter = new com.valletro.android.adapter.PortfolioStockAdapter(this, stockItems, settings, this);
			stockListView = (ListView) findViewById(R.id.list_view_stock);
			stockListView.setAdapter(stockAdapter);
			currencyAdapter = new com.valletro.android.adapter.PortfolioCurrencyAdapter(this, currencyItems);
			currencyListView = (ListView) findViewById(R.id.list_view_currency);
			currencyListView.setAdapter(currencyAdapter);

			LinearLayout cashContainerLayout = (LinearLayout) findViewById(R.id.layout_cash_container);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Builds one label and value row per cash label and keeps the value views in the same
			// order, so index i of every cash value list maps to label i.
			for (int count = 0; count < EnterpriseConstants.cashInfoLabels.length; count++) {
				View item = inflater.inflate(R.layout.enterprise_portfolio_cash_info_item, null);
				TextView labelText = (TextView) item.findViewById(R.id.text_view_cash_info_label);
				labelText.setText(EnterpriseConstants.cashInfoLabels[count]);
				TextView valueText = (TextView) item.findViewById(R.id.text_view_cash_info_value);
				cashValueViews.add(valueText);
				cashContainerLayout.addView(item);
			}

			// Used for animation
			this.slideInNextAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_next);
			this.slideOutNextAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_next);
			this.slideInPreviousAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_previous);
			this.slideOutPreviousAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_previous);
			this.cashFlipper = (ValleTroViewFlipper) findViewById(R.id.view_flipper_cash);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerWhileShown(responseReceiver, "EBROKER_POSITION_RESPONSE", "TOPTRADER_POSITION_RESPONSE", "EBROKER_CASH_RESPONSE",
				"TOPTRADER_CASH_RESPONSE", "TOPTRADER_CURRENCY_CASH_RESPONSE");
	}

	@Override
	protected void onStart() {
		super.onStart();
		MWinner app = (MWinner) getApplication();
		String user = app.getUsername();
		if (user != null) {
			// Each start restores the last saved tab and reloads its data through switchTab.
			int page = this.tradingSetting.getPortfolioPage();
			switchTab(page);
		}
	}

	/**
	 * Saves the chosen page before loading, so the next onStart and the refresh button reopen the
	 * same tab. Page 0 shows the stock layout and sends request type 509, answered by
	 * positionListener; page 1 hides it and sends request type 507, answered by cashListener. Any
	 * other page is saved but changes no toggle and loads nothing.
	 */
	public void switchTab(int page) {
		this.tradingSetting.setPortfolioPage(page);
		EnterprisePreferences.savePortfolioTab(this, this.tradingSetting);

		switch (page) {
		case 0:
			toggleStock.setChecked(true);
			toggleCash.setChecked(false);

			stockLayout.setVisibility(View.VISIBLE);
			this.loadingDialog.show();
			// The loading text stays until an empty position reply clears it or a quote reply sets
			// the trade session.
			this.lastUpdateLabel.setText(getString(R.string.loading));
			methodLabel.setVisibility(View.GONE);
			Request positionRequest = super.getRequestFactory().createRequest(positionListener);
			// Key 2 takes the upper-cased language code picked by the language index in settings,
			// so that index must lie within ThemeResources.languageCodes.
			positionRequest.put(2, ThemeResources.languageCodes[this.settings.getLanguage()].toUpperCase());
			positionRequest.put(0, super.getAccountNo());
			positionRequest.put(1, super.getTradingPassword());
			positionRequest.put(54, super.getLoginToken());
			positionRequest.put(151, "");
			positionRequest.put(25, super.getLoginId());
			positionRequest.put(20, "MB");
			super.sendRequest((short) 509, positionRequest);
			break;
		case 1:
			toggleStock.setChecked(false);
			toggleCash.setChecked(true);

			// INVISIBLE hides the stock layout while keeping its space in the layout.
			stockLayout.setVisibility(View.INVISIBLE);

			this.loadingDialog.show();
			Request cashRequst = super.getRequestFactory().createRequest(cashListener);
			cashRequst.put(2, ThemeResources.languageCodes[this.settings.getLanguage()].toUpperCase());
			cashRequst.put(0, super.getAccountNo());
			cashRequst.put(1, super.getTradingPassword());
			cashRequst.put(54, super.getLoginToken());
			cashRequst.put(400, "***");
			cashRequst.put(25, super.getLoginId());
			cashRequst.put(20, "MB");

			Request anotherRequest = super.getRequestFactory().createRequest(currencyCashListener);
			anotherRequest.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
			anotherRequest.put(0, super.getAccountNo());
			anotherRequest.put(1, super.getTradingPassword());
			anotherRequest.put(54, super.getLoginToken());
			anotherRequest.put(25, super.getAccountNo());
			anotherRequest.put(20, "MB");

			// The id and request arrays are paired by position, so request type 507 goes with
			// cashRequst; both arrays must stay the same length.
			short[] requestIds = new short[] { (short) 507 };
			Request[] requests = new Request[] { cashRequst };
			super.sendRequests(requestIds, requests);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.button_stock:
			switchTab(0);
			break;
		case R.id.button_cash:
			switchTab(1);
			break;
		case R.id.button_portfolio_buy:
			// The tag must be an Integer index into stockItems; accountId holds the position's
			// symbol text, set in updatePositions.
			int buyIndex = (Integer) v.getTag();
			OrderInfo buyItem = this.stockItems.get(buyIndex);
			bundle = new Bundle();
			if (isHkMarket(buyItem.getRemark())) {
				// Integer.parseInt throws NumberFormatException when the symbol is not a plain
				// integer, so this branch needs a numeric symbol.
				bundle.putInt("symbol", Integer.parseInt(buyItem.getAccountId()));
			} else {
				bundle.putString("message", buyItem.getAccountId().trim());
				bundle.putString("exchange_code", buyItem.getRemark());
			}
			// is_buy tells the trading screen which side to open; the sell case passes false with
			// the same symbol extras.
			bundle.putBoolean("is_buy", true);
			CommonUtils.startActivityWithExtras(this, EnterpriseTradingActivity.class, true, bundle);
			break;
		case R.id.button_portfolio_sell:
			int sellIndex = (Integer) v.getTag();
			OrderInfo sellItem = this.stockItems.get(sellIndex);
			bundle = new Bundle();
			if (isHkMarket(sellItem.getRemark())) {
				bundle.putInt("symbol", Integer.parseInt(sellItem.getAccountId()));
			} else {
				bundle.putString("message", sellItem.getAccountId().trim());
				bundle.putString("exchange_code", sellItem.getRemark());
			}
			bundle.putBoolean("is_buy", false);
			CommonUtils.startActivityWithExtras(this, EnterpriseTradingActivity.class, true, bundle);
			break;
		case R.id.button_refresh:
			// Refresh reloads whichever tab was last saved.
			int page = this.tradingSetting.getPortfolioPage();
			switchTab(page);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	public boolean isHkMarket(String type) {
		return true;
	}

	public void showCashInfo(List<String> cashInfo) {
		fillCashFields(cashInfo, 0);
	}

	/**
	 * Offset 0 writes cashInfo[i] into view i for each index both lists have, leaving extra values
	 * or views untouched and returning early on a null list. A positive offset writes the values
	 * from that view index onward; a negative offset writes nothing.
	 */
	public void fillCashFields(List<String> cashInfo, int offset) {
		if (offset == 0) {
			if (cashInfo == null || this.cashValueViews == null) {
				return;
			}

			for (int count = 0; count < this.cashValueViews.size(); count++) {
				if (count < cashInfo.size()) {
					// A value equal to this exact formatted string is shown as N/A instead of the
					// number.
					if ("-2,147,483,648.00".equals(cashInfo.get(count))) {
						this.cashValueViews.get(count).setText("N/A");
					} else {
						this.cashValueViews.get(count).setText(cashInfo.get(count));
					}
				}
			}
		} else if (offset > 0) {
			// count walks the views from offset while count2 walks cashInfo. Before view count is
			// overwritten, its old text is copied to view count plus cashInfo.size() when that
			// index exists. With N views and three values at offset N-3 that index is at least N,
			// so nothing is copied and the values fill the last three views.
			for (int count = offset, count2 = 0; count < this.cashValueViews.size(); count++) {
				if (cashInfo.size() + count < this.cashValueViews.size()) {
					this.cashValueViews.get(cashInfo.size() + count).setText(this.cashValueViews.get(count).getText());
				}

				if (count2 < cashInfo.size()) {
					if ("-2,147,483,648.00".equals(cashInfo.get(count2))) {
						this.cashValueViews.get(count).setText("N/A");
					} else {
						this.cashValueViews.get(count).setText(cashInfo.get(count2));
					}
					count2++;
				}
			}
		}
	}
	
	/**
	 * Symbol id lists passed to buildQuoteGroupUrl for code 60 replies; updatePositions clears
	 * both on each position load.
	 */
	ArrayList<Integer> hkSymbolIds =new ArrayList<Integer>();
	ArrayList<Integer> usSymbolIds =new ArrayList<Integer>();

	// Separators of the quote response format
	char fieldSeparator = '\u001c';
	char groupSeparator = '\u001d';
	char recordSeparator = '\u001e';
	char unitSeparator = '\u001f';

	/**
	 * Rebuilds stockItems from a position reply and then requests quotes for its numeric symbols.
	 * Name goes to orderId, symbol to accountId, total volume to createdTime, the volume at 3 to
	 * updatedTime and code to remark; onClick and onDataReceived read them back under those names.
	 */
	private void updatePositions(DepthTick position) {
		int count = position.getRecordCount();
		stockItems.clear();
		hkSymbolIds.clear();
		usSymbolIds.clear();
		ArrayList<Integer> symbols = new ArrayList<Integer>();
		new ArrayList<Integer>();
		// An empty reply clears the update labels and redraws the now-empty list without sending
		// any quote request.
		if (count == 0) {
			loadingDialog.dismiss();
			lastUpdateLabel.setText("");
			methodLabel.setVisibility(View.GONE);
			stockAdapter.notifyDataSetChanged();
			return;
		}
		for (int c = 0; c < count; c++) {
			position.moveToRecord(c);
			OrderInfo order = new OrderInfo();
			order.setOrderId(position.getName());
			order.setAccountId(position.getSymbol());
			order.setCreatedTime(position.getTotalVolume());
			order.setUpdatedTime(position.getVolumeAt(3));
			order.setRemark(position.getCode());
			stockItems.add(order);
			// Only symbols that parse as integers are quoted; a non-numeric symbol keeps its row
			// but gets no entry in symbols.
			try {
				symbols.add(Integer.valueOf(Integer.parseInt(position.getSymbol())));
			} catch (Exception e) {
			}
		}
		MWinner app = (MWinner) getApplication();
		app.getAccount();
		// requestTask is replaced on each load, and no quote request is made when no symbol was
		// numeric.
		requestTask = new BaseActivity.RequestTask();
		if (symbols.size() > 0) {
			if (app.isDebug()) {
				// Real-time quotes are requested in pages of 20 symbols
				int pageCount = symbols.size() / 20 + 1;
				// params[0] holds the code "23" and params[1..pageCount] one URL each. For 45
				// symbols pageCount is 45 / 20 + 1 = 3 and the pages cover indexes 0 to 20, 20 to
				// 40 and 40 to 45, with to clamped to the list size on the last page.
				String[] params = new String[pageCount + 1];
				params[0] = "23";
				int page = 0;
				while (page < pageCount) {
					int from = page * 20;
					page++;
					int to = page * 20;
					if (to > symbols.size()) {
						to = symbols.size();
					}
					List<Integer> pageSymbols = symbols.subList(from, to);
					params[page] = UrlBuilder.buildStockListUrl((MWinner) getApplication(), pageSymbols, settings.getLanguage(), false);
				}
				requestTask.execute(params);
			} else {
				// Delayed mode sends every symbol in one watch-list URL under code "2".
				requestTask.execute(new String[] { "2", UrlBuilder.buildWatchListQ((MWinner) getApplication(), symbols, settings.getLanguage()) });
			}
		}
	}
	
	/**
	 * Turns quote reply text into StockQuote2 objects for codes 57 and 56 and passes other codes
	 * to the base class. The text is split by fieldSeparator and only its first part is used; that
	 * part splits into records by groupSeparator, each record's first recordSeparator part splits
	 * into values by unitSeparator, and values are read by position, so the order of the next()
	 * calls is the field layout.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<?> parseResponse(String reqCode, String responseRef) {
	    	if (reqCode.equals("57")) {
	    		// Code 57 text is UTF-8 decoded before parsing; code 56 text is parsed as
	    		// received.
	    		String response = CommonUtils.decodeUtf8(responseRef);
			List<StockQuote2> list = new Vector<StockQuote2>();
			// Null or empty text yields an empty list rather than null.
			if (response == null || response.equals("")) return list;
			
			CountableCursor itemCursor =  CursorFactory.create(response, String.valueOf(this.fieldSeparator));
			CountableCursor recordCursor = CursorFactory.create(itemCursor.next(), String.valueOf(this.groupSeparator));
			
			while (recordCursor.hasMore()) {
				CountableCursor paramCursor = CursorFactory.create(recordCursor.next(), String.valueOf(this.recordSeparator));
				CountableCursor valueCursor = CursorFactory.create(paramCursor.next(), String.valueOf(this.unitSeparator));
				
				// A record with no values ends parsing and returns only the quotes built so far;
				// later records are dropped.
				if (!valueCursor.hasMore()) return list;
				
				StockQuote2 info = new StockQuote2();
				
				info.setNameEn(valueCursor.next());
				String symbol = valueCursor.next();
				// Only the part before the first dot is kept, so "0005.HK" becomes "0005" and can
				// match position symbols.
				if (symbol.contains(".")) {
					symbol = CursorFactory.create(symbol, ".").next();
				}
				info.setSymbol(symbol); 
				
				info.setInstrumentName(CommonUtils.unescapeHtml(valueCursor.next()));
				info.setPrevClose(valueCursor.next());
				info.setLotType(valueCursor.next());
				info.setIssuer(valueCursor.next());
				info.setClassCode(valueCursor.next());
				info.setTurnover(valueCursor.next());
				info.setOpenPrice(valueCursor.next());
				info.setTurnoverRatio(valueCursor.next());
				info.setEps(valueCursor.next());
				info.setSettleDate(valueCursor.next());
				info.setHighPrice(valueCursor.next());
				info.setLowPrice(valueCursor.next());
				info.setChangeText(valueCursor.next());
				
				// These bare next() calls step past values the quote does not store; removing them
				// would shift every later field.
				valueCursor.next();
				valueCursor.next();
				
				info.setIssuerCode(valueCursor.next());
				info.setDividend(valueCursor.next());
				info.setYield(valueCursor.next());
				
				valueCursor.next();
				info.setChangePercentText(valueCursor.next());
				info.setTradeSession(valueCursor.next());
				info.setBestAskVolume(valueCursor.next());
				info.setLastPrice(valueCursor.next());
				info.setBestBidVolume(valueCursor.next());
				info.setBestBid(valueCursor.next());
				info.setBestAsk(valueCursor.next());
				info.setTradeQty(valueCursor.next());
				info.setLotVolume(valueCursor.next());
				
				// The change is the last price minus the number parsed from the best-ask-volume
				// field, staying 0 if either does not parse. For 10.5 and 10.0 the change is 0.5,
				// the sign becomes "+", and the rate is 0.5 / 10.0 * 100 = 5.
				float changeAmount = 0f;
				try {
					float last = Float.parseFloat(info.getLastPrice());
					float prev = Float.parseFloat(info.getBestAskVolume());
					changeAmount = last - prev;
				} catch (Exception e) {
				}
				
				// Only a positive change gets a sign; zero or negative changes leave the sign
				// unset.
				if (changeAmount > 0.0f) {
					info.setChangeSign("+");
				}
				
				// Float division does not throw, so a zero divisor gives Infinity or NaN; the
				// catch only covers text that fails to parse.
				float changeRate = 0f;
				try {
					changeRate = changeAmount / Float.parseFloat(info.getBestAskVolume()) * 100;
				} catch (Exception e) {
				}
				
				info.setChangeAmount(CommonUtils.formatNumberWithDigits(changeAmount, -1));
				info.setChangeRate(CommonUtils.formatNumberWithDigits(changeRate, -1));
				info.setPriceChange(changeAmount);
				
				list.add(info);
			}
			
			return list;
	    	} else if (reqCode.equals("56")) {
			List<StockQuote2> list = new Vector<StockQuote2>();
			if (responseRef == null || responseRef.equals("")) return list;
			
			// Same nesting as code 57 but a different field order, with prices read as text and
			// trading limits at the end.
			CountableCursor itemCursor =  CursorFactory.create(responseRef, String.valueOf(this.fieldSeparator));
			CountableCursor recordCursor = CursorFactory.create(itemCursor.next(), String.valueOf(this.groupSeparator));
			
			while (recordCursor.hasMore()) {
				CountableCursor paramCursor = CursorFactory.create(recordCursor.next(), String.valueOf(this.recordSeparator));
				CountableCursor valueCursor = CursorFactory.create(paramCursor.next(), String.valueOf(this.unitSeparator));
				if (!valueCursor.hasMore()) return list;
				StockQuote2 info = new StockQuote2();
				info.setNameEn(valueCursor.next());
				String symbol = valueCursor.next();
				if (symbol.contains(".")) {
					symbol = CursorFactory.create(symbol, ".").next();
				}
				info.setSymbol(symbol); 
				info.setInstrumentName(valueCursor.next());
				info.setPrevClose(valueCursor.next());
				info.setCode(valueCursor.next());
				info.setPremium(valueCursor.next());
				info.setEps(valueCursor.next());
				info.setTypeCode(valueCursor.next());
				info.setLastPriceText(valueCursor.next());
				info.setBidPriceText(valueCursor.next());
				info.setAskPriceText(valueCursor.next());
				info.setDividend(valueCursor.next());
				info.setYield(valueCursor.next());
				info.setTradeStatus(valueCursor.next());
				info.setTradeSession(valueCursor.next());
				info.setBestAskVolume(valueCursor.next());
				info.setLastPrice(valueCursor.next());
				info.setBestBidVolume(valueCursor.next());
				info.setBestBid(valueCursor.next());
				info.setBestAsk(valueCursor.next());
				info.setLotVolume(valueCursor.next());
				info.setHighLimit(valueCursor.next());
				info.setLowLimit(valueCursor.next());
				
				float changeAmount = 0f;
				try {
					float last = Float.parseFloat(info.getLastPrice());
					float prev = Float.parseFloat(info.getBestAskVolume());
					changeAmount = last - prev;
				} catch (Exception e) {
				}
				
				if (changeAmount > 0.0f) {
					info.setChangeSign("+");
				}
				
				float changeRate = 0f;
				try {
					changeRate = changeAmount / Float.parseFloat(info.getBestAskVolume()) * 100;
				} catch (Exception e) {
				}
				
				info.setChangeAmount(CommonUtils.formatNumberWithDigits(changeAmount, -1));
				info.setChangeRate(CommonUtils.formatNumberWithDigits(changeRate, -1));
				info.setPriceChange(changeAmount);
				
				// Price ratio is last price over EPS, e.g. 20 / 2 = 10, and stays 0 when either
				// does not parse.
				float earning = 0f;
				try {
					float ask = Float.parseFloat(info.getLastPrice());
					float eps = Float.parseFloat(info.getEps());
					earning = ask / eps;
				} catch (Exception e) {
				}
				info.setPriceRatio(CommonUtils.formatNumberWithDigits(earning, -1));
				// Market value here is premium over last price times 100, e.g. 3 / 20 * 100 = 15.
				float marketValue = 0f;
				try {
					float premium = Float.parseFloat(info.getPremium());
					float lastPrice = Float.parseFloat(info.getLastPrice());
					marketValue = premium / lastPrice * 100;
				} catch (Exception e) {
				}
				
				info.setMarketValue(CommonUtils.formatNumberWithDigits(marketValue, -1));
				
				// Every code 56 quote is tagged as the US market.
				info.setMarketType("US");
				list.add(info);
			}
			return list;
		} else {
			return super.parseResponse(reqCode, responseRef);
		}
	}
	
	/**
	 * Applies parsed quotes to the positions and redraws the stock list. Codes 23 and 2 match by
	 * integer symbol, codes 56 and 57 by trimmed upper-case symbol text, code 60 may start
	 * follow-up 57 requests, and any other code returns before the redraw.
	 */
	@Override
	public void onDataReceived(String reqCode, List<?> item) {
		
		// The first quote's trade session becomes the last-update text whatever the code.
		if (item.size() != 0) {
			StockQuote2 quote = (StockQuote2)item.get(0);
			lastUpdateLabel.setText(quote.getTradeSession());
			methodLabel.setVisibility(View.VISIBLE);
		}
		
		if (reqCode.equals("60") && item != null
				&& item.size() > 0) {
			//Get detail information
			StockQuote2 info = (StockQuote2) item.get(0);
			MWinner app = (MWinner) getApplication();
	   		QuoteDetail account = app.getAccount();
	   		// A follow-up code 57 request goes out for hkSymbolIds when the account's quote level
	   		// is 1, and another for usSymbolIds when its max length is 1, each only if the first
	   		// quote's meter is above 0.
	   		if (account != null&&account.getQuoteLevel()==1&& info.getQuoteMeter()>0) {
	   			RequestTask req = new RequestTask();
		    	String urlGroup = UrlBuilder.buildQuoteGroupUrl(account, settings.getLanguage(), hkSymbolIds, true);
		    	req.execute(new String[] {"57", urlGroup});
	   		}
	   		
	   		if (account != null&&account.getMaxLength()==1 && info.getQuoteMeter()>0) {
	   			RequestTask req = new RequestTask();
			    String urlGroup = UrlBuilder.buildQuoteGroupUrl(account, settings.getLanguage(), usSymbolIds,false);
			    req.execute(new String[] {"57", urlGroup});
	   		}
		}

		if (reqCode.equals("23") || reqCode.equals("2")) {
			if (item != null && item.size() > 0) {
				// Quotes are keyed by integer symbol, so "00005" and "5" meet at key 5; a later
				// quote with the same symbol replaces an earlier one, and a non-numeric quote
				// symbol throws here.
				Map<Integer,StockQuote2> maps = new HashMap<Integer,StockQuote2>();
				for (int count =0; count < item.size(); count++) {
					StockQuote2 info = (StockQuote2) item.get(count);
					maps.put(Integer.parseInt(info.getSymbol()), info);
				}
				for (int count = 0; count < stockItems.size(); count++) {
					OrderInfo order = this.stockItems.get(count);
					StockQuote2 info = null;
					try {
						// Only rows whose remark contains HK or whose symbol has five characters
						// look up a quote; a parse failure leaves info null.
						if (order.getRemark().contains("HK")||order.getAccountId().length()==5){
							info = maps.get(Integer.parseInt(order.getAccountId()));
						}
					} catch (Exception e) {
					}
					if (info==null&&"US".equals(order.getRemark())){
					
					}
					else if (info!=null){ 
						// Quote values go into OrderInfo slots under other names: last price in
						// side, change amount in orderType, change rate in priceText, sign in
						// quantityText and the numeric change in filledRatio.
						order.setSide(info.getLastPrice());
						order.setOrderType(info.getChangeAmount());
						order.setPriceText(info.getChangeRate());
						order.setQuantityText(info.getChangeSign());
						order.setFilledRatio(info.getPriceChange());
					}	
				}
			}
			else {
				for (int count = 0; count < this.stockItems.size(); count++) {
					OrderInfo order = this.stockItems.get(count);
					boolean isHk = true;
					try {
						Integer.parseInt(order.getAccountId());
					} catch (Exception e) {
						isHk = false;
					}
					if (!isHk) {
						order.getRemark().equals("US");
					}
				}
				
				// With no quotes the update labels are cleared and hidden; the rows keep whatever
				// prices they had.
				lastUpdateLabel.setText("");
				methodLabel.setVisibility(View.GONE);
			}
		} else {
			if ((!reqCode.equals("56") && !reqCode.equals("57")) || item == null || item.size() <= 0) {
				return;
			}
			// Keys are trimmed and upper-cased on both sides, so " aapl" in a position matches a
			// quote symbol "AAPL".
			Map<String,StockQuote2> maps = new HashMap<String,StockQuote2>();
			for (int count =0; count < item.size(); count++) {
				StockQuote2 info = (StockQuote2) item.get(count);
				maps.put(info.getSymbol().trim().toUpperCase(), info);
			}
			for (int count = 0; count < stockItems.size(); count++) {
				OrderInfo order = this.stockItems.get(count);
				StockQuote2 info = null;
				try {
					info = maps.get(order.getAccountId().trim().toUpperCase());
				} catch (Exception e) {
				}
				if (info!=null){ 
					    // Code 57 also replaces the row's name with the quote's instrument name;
					    // the other values use the same slots as the code 23 path.
					    if(reqCode.equals("57"))
					    	order.setOrderId(info.getInstrumentName());
					    
						order.setSide(info.getLastPrice());
						order.setOrderType(info.getChangeAmount());
						order.setPriceText(info.getChangeRate());
						order.setQuantityText(info.getChangeSign());
						order.setFilledRatio(info.getPriceChange());
				}	
			}
		 }
		 
		// Reached for codes 23, 2, 56 and 57 only.
		stockAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Handles position replies: two specific server messages trigger an error display, then the
	 * reply goes to updatePositions on the UI thread unless the activity is finishing.
	 */
	protected ListenerAdapter positionListener = new ListenerAdapter() {
		@Override
		public void onResult(Request request, Object response) {
			if (response instanceof DepthTick) {
				final DepthTick position = (DepthTick)response;
				if (position.hasError()) {
					if (position.getResponseMessage().contains("Another user login this account!")||
							"SEE520".equals(position.getResponseMessage())) 
						EnterprisePortfolioActivity.super.showServerError(position.getResponseMessage());
				}
				if (isFinishing()) {
					return;
				}
				// runOnUiThread moves the view updates onto the UI thread, running them at once
				// when the caller is already there.
				runOnUiThread(new Runnable() {
					public void run() {
						updatePositions(position);
					}
				});
			}
		}
		
		@Override
		public void onFailure(Request request, Exception ex) {
			EnterprisePortfolioActivity.super.onRequestFailed(request, ex);
		}
	};
	
	protected ListenerAdapter urlListener = new ListenerAdapter() {
		@Override
		public void onResult(Request request, Object response) {
			boolean isMessage = response instanceof Message;
			if (response instanceof UrlRequest) {
				final UrlRequest urlReq = (UrlRequest)response;
				// Error replies stop here after the server error display for the same two
				// messages.
				if (urlReq.hasError()) {
					if (urlReq.getResponseMessage().contains("Another user login this account!")||
							"SEE520".equals(urlReq.getResponseMessage())) 
						EnterprisePortfolioActivity.super.showServerError(urlReq.getResponseMessage());

					return;
				}

				if (isFinishing()) {
					return;
				}

				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
		}
		
		@Override
		public void onFailure(Request request, Exception ex) {
			EnterprisePortfolioActivity.super.onRequestFailed(request, ex);
		}
	};
	
	protected ListenerAdapter cashListener = new ListenerAdapter() {
		@Override
		public void onResult(Request request, Object response) {
			boolean isMessage = response instanceof Message;
			if (response instanceof CashInfo) {
				final CashInfo cashInfo = (CashInfo)response;
				// Any error ends handling here, after the loading dialog is dismissed.
				if (cashInfo.hasError()) {
					if (cashInfo.getResponseMessage().contains("Another user login this account!")||
							"SEE520".equals(cashInfo.getResponseMessage())) 
						EnterprisePortfolioActivity.super.showServerError(cashInfo.getResponseMessage());

					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
						}
					});
					return;
				}

				if (isFinishing()) {
					return;
				}

				// Builds twelve formatted values whose order must match the cash labels, since
				// fillCashFields writes value i into view i.
				runOnUiThread(new Runnable() {
					public void run() {
						CashInfo cInfo = cashInfo;
						List<String> cashInfo = new Vector<String>();
						
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getTotalAvailableCash()));
						// The second value is credit limit plus uncleared cash; the eighth is
						// scale(0, 11) minus scale(0, 10).
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getCreditLimit()+cInfo.getUnclearedCash()));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getTotalMarketValue()));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getLimitValue()));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getTotalCash()));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getTotalMarginValue()));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getMarginLimit()));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.scale(0, 11)-cInfo.scale(0, 10)));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getUnclearedCash()));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.scale(0, 12)));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getCreditLimit()));
						cashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getAvailablePurchasingPower()));
						
						showCashInfo(cashInfo);
						// The dialog is dismissed only after the views are filled.
						loadingDialog.dismiss();
					}
				});
			}
		}
		
		@Override
		public void onFailure(Request request, Exception ex) {
			EnterprisePortfolioActivity.super.onRequestFailed(request, ex);
		}
	};
	
	/**
	 * Writes USD figures into the last three cash value views. Error replies with the two known
	 * messages show a server error, and the UI update below still runs unless the activity is
	 * finishing.
	 */
	protected ListenerAdapter currencyCashListener = new ListenerAdapter() {
		@Override
		public void onResult(Request request, Object response) {
			boolean isMessage = response instanceof Message;
			if (response instanceof Quote) {
				final Quote cashInfo = (Quote)response;
				if (cashInfo.hasError()) {
					if (cashInfo.getResponseMessage().contains("Another user login this account!")||
							"SEE520".equals(cashInfo.getResponseMessage())) 
						EnterprisePortfolioActivity.super.showServerError(cashInfo.getResponseMessage());
				}

				if (isFinishing()) {
					return;
				}

				runOnUiThread(new Runnable() {
					public void run() {
						Quote cInfo = cashInfo;
						int count = cInfo.getRecordCount();
						currencyItems.clear();
						LayoutInflater inflater = LayoutInflater.from(EnterprisePortfolioActivity.this);
						List<String> cashInfo = new Vector<String>();
						
						// Three zeros first reset the last three views, so they read zero when no
						// USD record is present.
						cashInfo.add(EnterpriseConstants.priceFormat.format(0L));
						cashInfo.add(EnterpriseConstants.priceFormat.format(0L));
						cashInfo.add(EnterpriseConstants.priceFormat.format(0L));
						
						fillCashFields(cashInfo, cashValueViews.size()-cashInfo.size());
						
						Vector<Object> forexInfo = new Vector<Object>();
							
						forexInfo.add((double)0);
						forexInfo.add((double)0);
						
						for (int c = 0; c < count; c++) {
							cInfo.moveToRecord(c);
							// The USD record is matched case-insensitively; if several match, the
							// last one's values remain.
							if (cInfo.getCurrency().equalsIgnoreCase("USD")){
								List<String> tempCashInfo = new Vector<String>();
								// A value that fails to format shows N/A while the others still
								// fill.
								try{tempCashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getAvailableAmount()));}
								catch(Exception e){tempCashInfo.add("N/A");}	
								try{tempCashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getLedgerBalance()));}
								catch(Exception e){tempCashInfo.add("N/A");}
								try{tempCashInfo.add(EnterpriseConstants.priceFormat.format(cInfo.getPendingAmount()));}
								catch(Exception e){tempCashInfo.add("N/A");}
								
								// The offset places the three values in the last three views.
								fillCashFields(tempCashInfo, cashValueViews.size()-tempCashInfo.size());
							}
						}
						
						loadingDialog.dismiss();
					}
				});
				
			}
		}
		
		@Override
		public void onFailure(Request request, Exception ex) {
			EnterprisePortfolioActivity.super.onRequestFailed(request, ex);
		}
	};
	
	
	/**
	 * Handles the broadcast forms of position, cash and currency cash replies; extras are read by
	 * key and cast, so each key must hold the matching serializable type.
	 */
	BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(EBROKER_POSITION_ACTION) || action.equals(TOPTRADER_POSITION_ACTION)) {
					DepthTick position = (DepthTick) intent.getSerializableExtra("position");
					// A position message of "130" carries cash lines instead of positions; they
					// fill the cash views from the top and the stock list is redrawn unchanged.
					if (position.getResponseMessage().equals("130")) {
						showCashInfo(position.getMessageLines());
						loadingDialog.dismiss();
						lastUpdateLabel.setText("");
						methodLabel.setVisibility(View.GONE);
						stockAdapter.notifyDataSetChanged();
					} else updatePositions(position);
				}
	
				else if (action.equals(EBROKER_CASH_ACTION)) {
					if (EnterprisePortfolioActivity.this.loadingDialog != null) {
						// cancel() rather than dismiss() also fires any cancel listener set on the
						// dialog.
						EnterprisePortfolioActivity.this.loadingDialog.cancel();
					}
					CashInfo tm = (CashInfo) intent
							.getSerializableExtra("cash_info");
					double tmvalue = tm.getTotalAvailableCash();
					double totalAmt = tm.getLimitValue();

					// The first three cash views get the login id, total available cash and limit
					// value.
					List<String> cashInfo = new Vector<String>();
					String userName = EnterprisePortfolioActivity.super.getLoginId();
					cashInfo.add(userName);
					cashInfo.add(EnterpriseConstants.priceFormat.format(tmvalue));
					cashInfo.add(EnterpriseConstants.priceFormat.format(totalAmt));

					// The return value of getReference is not used.
					tm.getReference();
					showCashInfo(cashInfo);
				}
				else if (action.equals(TOPTRADER_CASH_ACTION)) {
					if (EnterprisePortfolioActivity.this.loadingDialog != null) {
						EnterprisePortfolioActivity.this.loadingDialog.cancel();
					}
					CashInfo tm = (CashInfo) intent.getSerializableExtra("cash_info");
					double HKDBalance = tm.getTotalAvailableCash();
					String BrokerID = tm.getCurrencyCode();
					// The first three cash views get the account number, the currency code and the
					// available cash.
					List<String> cashInfo = new Vector<String>();
					String AccNo = EnterprisePortfolioActivity.super.getAccountNo();
					cashInfo.add(AccNo);
					cashInfo.add(BrokerID);
					cashInfo.add(EnterpriseConstants.priceFormat.format(HKDBalance));
					showCashInfo(cashInfo);
				}
				else if (action.equals(TOPTRADER_CURRENCY_CASH_ACTION)) {
					// Rebuilds the currency list in place: each record becomes a row of currency,
					// available amount and cash balance, and the adapter is notified after each
					// add.
					currencyAdapter.setShowAvailable();
					Quote tm = (Quote) intent
							.getSerializableExtra("currency_cash_info");
					int count = tm.getRecordCount();
					currencyItems.clear();
					for (int c = 0; c < count; c++) {
						tm.moveToRecord(c);
						LabelSet info = new LabelSet();
						info.setTitle(tm.getCurrency());
						info.setSubtitle(EnterpriseConstants.priceFormat.format(tm.getAvailableAmount()));
						info.setCaption(EnterpriseConstants.priceFormat.format(tm.getCashBalance()));
						currencyItems.add(info);
						currencyAdapter.notifyDataSetChanged();
					}
					loadingDialog.dismiss();
				}
			}
		}
	};
	
}
