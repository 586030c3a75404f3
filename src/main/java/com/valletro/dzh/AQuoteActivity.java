/*
 * Drives a stock quote screen for either the Shanghai or the Shenzhen market, chosen in onCreate
 * from the page id passed in the intent bundle. onCreate wires the views and picks a default stock
 * code. If the account qualifies, it asks only for the quote meter under tag "60"; otherwise it
 * shows the unavailable dialog, which ends the screen. requestQuote sends tag "57" for stockCode,
 * for example after the number pad. Each reply passes through parseResponse, which unpacks the
 * snapshot into a StockQuote2 and sets quoteLoaded, then through onDataReceived, which turns
 * status codes into messages or hands the quote to updateQuote. updateQuote fills both tabs and
 * redraws the chart using the size onChartSizeChanged last recorded.
 */
package com.valletro.dzh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.GridData;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.QuoteItemView;
import com.valletro.enterprise.EnterpriseTradingActivity;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Shows the A-share quote screen: the chart, the quote details, the bid/ask
 * queues and the quote mode (real-time or delayed).
 * 
 */
public class AQuoteActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ChartWebView.ChartWebViewEventListener, NumPadDialog.NumberListener {

	private ChartWebView	chartView;

	private ImageView		priceArrow;

	private TextView		nameView, codeView, lastDescView, lastPriceView, riseDropView, bidPriceView, askPriceView;

	private QuoteItemView[]	keyItems, detailItems;

	private View			quoteLayout, bidAskLayout;

	private TextView		quoteTab, bidAskTab;

	private TextView[]		bidPriceViews, bidLotViews, askPriceViews, askLotViews;

	private QuoteItemView[]	bidAskItems;

	private TextView		quoteMethodView, lastUpdateView, quoteMeterView;

	private NumPadDialog	inputDialog;

	/**
	 * Holds the code used in request URLs and chart URLs. It is empty after clearQuote or when
	 * onCreate starts in meter-only mode, and an empty value makes onChartSizeChanged draw the
	 * placeholder image and onTouch ignore taps.
	 */
	private String			stockCode;

	/**
	 * 0 shows the quote layout and 1 shows the bid/ask layout. Only switchTab reads it, so set it
	 * before calling switchTab.
	 */
	private int				tabIndex;

	/**
     * Chart width
     */
	private int				chartWidth, chartHeight;

	/**
	 * Set to false at the start of every parseResponse call and to true only after a full
	 * "57"/"60" field list is read; updateQuote fills the quote panels only while it is true.
	 */
	private boolean			quoteLoaded;
	
	/**
	 * True only when onCreate received page id 58. It selects the Shenzhen URL builders, default
	 * symbol, account gate, chart preference store and exchange code.
	 */
	private boolean isSzMarket = false;

	/**
	 * These four separator characters split the decoded payload in parseResponse in this order:
	 * file, then group, then record, then unit, keeping only the first piece at each level.
	 */
	char	fileSeparator		= '\u001c';

	char	groupSeparator		= '\u001d';

	char	recordSeparator		= '\u001e';

	char	unitSeparator		= '\u001f';
	
	/**
	 * Makes the first onChartSizeChanged call draw the placeholder image even when a code is
	 * already set; that call then clears it.
	 */
	private boolean firstLoad = true;

	/**
     * Updates the quote in the screen.
     * 
     * @param sq
     *            The stock quote object
     */
	private void updateQuote(StockQuote2 sq) {
		// A null quote leaves the whole screen unchanged, including the meter and the feed-type
		// text below.
		if (sq == null) {
			return;
		}

		// The quote panels are filled only when parseResponse read every field. After a
		// status-only reply, only the meter, feed-type and update-time views below change.
		if (quoteLoaded) {
			if (chartWidth > 0 && chartHeight > 0) {
				// Reloads the chart at the last known size before stockCode is replaced by this
				// quote's symbol, so the chart URL uses the code that was current when the request
				// was sent.
				onChartSizeChanged(chartWidth, chartHeight);
			}

			float last = CommonUtils.parseFloatOrNaN(sq.getLastPrice());
			float close = CommonUtils.parseFloatOrNaN(sq.getPrevClose());

			// For example, last 10.50 and previous close 10.00 give a change of 0.50 and a
			// percentage of 0.50 / 10.00 * 100 = 5. A zero close forces both values to 0 and
			// selects the no-change styling.
			float change = last - close;
			if (close == 0) {
				change = 0;
			}
			float changePercent = close == 0 ? 0 : (change / close * 100);
			this.stockCode = sq.getSymbol();
			nameView.setText(CommonUtils.unescapeHtml(sq.getInstrumentName()));
			codeView.setText(sq.getSymbol());
			lastDescView.setText(getString(R.string.last) + "(" + sq.getSettlement() + ")");

			lastPriceView.setText(CommonUtils.formatDecimal(last, 1, true, -1));
			// The sign of change picks the arrow icon and the colour pair. Both are indexed by the
			// user's up/down colour setting, and the colour pair is also indexed by theme, so a
			// falling price uses the red/green pair and a rising one the green/red pair.
			if (change < 0) {
				// Dropping
				priceArrow.setImageResource((ThemeResources.stockArrowDownIcons[settings.getUpDownColor()]));
				lastPriceView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
				riseDropView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
				riseDropView.setText(CommonUtils.formatSignedNumber(change, true, -1) + "(" + CommonUtils.formatSignedNumber(changePercent, true, CommonUtils.getDigitsForNumber(changePercent)) + "%)");
			} else if (change > 0) {
				// Rising
				priceArrow.setImageResource((ThemeResources.stockArrowUpIcons[settings.getUpDownColor()]));
				lastPriceView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
				riseDropView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
				riseDropView.setText(CommonUtils.formatSignedNumber(change, true, -1) + "(" + CommonUtils.formatSignedNumber(changePercent, true, CommonUtils.getDigitsForNumber(changePercent)) + "%)");
			} else {
				// No change
				priceArrow.setImageDrawable(null);
				lastPriceView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
				riseDropView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
				riseDropView.setText("0.000(0.000%)");
			}

			keyItems[0].setTextLeft(getString(R.string.high));
			keyItems[1].setTextLeft(getString(R.string.low));
			keyItems[2].setTextLeft(getString(R.string.open));
			keyItems[3].setTextLeft(getString(R.string.prev_close_2));
			keyItems[4].setTextLeft(getString(R.string.avg_price));
			keyItems[5].setTextLeft(getString(R.string.volume));
			keyItems[6].setTextLeft(getString(R.string.turnover));

			// Each price that fails to parse becomes NaN and is shown as an empty string rather
			// than formatted.
			float todayHigh = CommonUtils.parseFloatOrNaN(sq.getHighPrice());
			String todayHighStr = Float.isNaN(todayHigh) ? "" : CommonUtils.formatDecimal(todayHigh, 1, true, -1);
			keyItems[0].setTextRight(todayHighStr);
			float todayLow = CommonUtils.parseFloatOrNaN(sq.getLowPrice());
			String todayLowStr = Float.isNaN(todayLow) ? "" : CommonUtils.formatDecimal(todayLow, 1, true, -1);
			keyItems[1].setTextRight(todayLowStr);
			float todayOpen = CommonUtils.parseFloatOrNaN(sq.getOpenPrice());
			String todayOpenStr = Float.isNaN(todayOpen) ? "" : CommonUtils.formatDecimal(todayOpen, 1, true, -1);
			keyItems[2].setTextRight(todayOpenStr);
			float todayClose = CommonUtils.parseFloatOrNaN(sq.getPrevClose());
			String todayCloseStr = Float.isNaN(todayClose) ? "" : CommonUtils.formatDecimal(todayClose, 1, true, -1);
			keyItems[3].setTextRight(todayCloseStr);
			float shareTraded = CommonUtils.parseFloatOrNaN(sq.getLotVolume());
			keyItems[5].setTextRight(CommonUtils.formatLargeNumber(shareTraded, true, 2, this));
			float turnOver = CommonUtils.parseFloatOrNaN(sq.getTurnover());
			keyItems[6].setTextRight(CommonUtils.formatLargeNumber(turnOver, true, 2, this));
			// The average price is turnover divided by shares traded, for example 1,000,000 /
			// 100,000 = 10. A zero in either value blanks the cell instead of showing 0 or an
			// infinite value.
			float avgPrice = turnOver / shareTraded;

			if (turnOver == 0 || shareTraded == 0) {
				avgPrice = Float.NaN;
			}
			String avgPriceStr = Float.isNaN(avgPrice) ? "" : CommonUtils.formatDecimal(avgPrice, 1, true, -1);
			keyItems[4].setTextRight(avgPriceStr);

			// The best bid and best ask come from the first level of the five-level queues that
			// parseResponse stored.
			float bestBid = CommonUtils.parseFloatOrNaN(sq.getBestBid());
			bidPriceView.setText(CommonUtils.formatNumberWithDigits(bestBid, -1));
			float bestAsk = CommonUtils.parseFloatOrNaN(sq.getBestAsk());
			askPriceView.setText(CommonUtils.formatNumberWithDigits(bestAsk, -1));

			detailItems[0].setTextLeft(getString(R.string.eps));
			detailItems[1].setTextLeft(getString(R.string.pe_s) + "/" + getString(R.string.pb));
			detailItems[2].setTextLeft(getString(R.string.dividend));
			detailItems[3].setTextLeft(getString(R.string.yield_s) + "/TTM");
			detailItems[4].setTextLeft(getString(R.string.div_pay));
			detailItems[5].setTextLeft(getString(R.string.turn_rate));
			detailItems[6].setTextLeft(getString(R.string.vol_ratio_s) + "/" + getString(R.string.rate_ratio_s));
			detailItems[7].setTextLeft(getString(R.string.sur_drc_lmt));
			detailItems[8].setTextLeft(getString(R.string.circulate));
			detailItems[9].setTextLeft(getString(R.string.mkt_cap));
			detailItems[10].setTextLeft(getString(R.string.lot));
			detailItems[11].setTextLeft(getString(R.string.ba_spread));
			detailItems[12].setTextLeft(getString(R.string._52wk));

			bidAskItems[0].setTextLeft(getString(R.string.rate_ratio));
			bidAskItems[1].setTextLeft(getString(R.string.vol_ratio));
			bidAskItems[2].setTextLeft(getString(R.string.pe_x));
			bidAskItems[3].setTextLeft(getString(R.string.yield));
			bidAskItems[4].setTextLeft(getString(R.string.year_high));
			bidAskItems[5].setTextLeft(getString(R.string.year_low));

			float eps = CommonUtils.parseFloatOrNaN(sq.getEps());
			if (Float.isNaN(eps)) {
				detailItems[0].setTextRight("");
			} else {
				detailItems[0].setTextRight(CommonUtils.formatNumberWithDigits(eps, 2));
			}

			// P/E is last / eps, for example 12 / 1.5 = 8.00. It stays blank when eps is exactly
			// zero.
			float pe_after_cr = last / eps;
			String pe_after_crStr = "";
			if (eps != 0) {
				pe_after_crStr = CommonUtils.formatNumberWithDigits(pe_after_cr, 2);
			}

			// The value read through getMarketValue is the divisor of the second half of the P/E /
			// P/B cell, shown only when it is non-zero.
			float progs = CommonUtils.parseFloatOrNaN(sq.getMarketValue());
			String pb_after_crStr = "";
			if (progs != 0) {
				pb_after_crStr = CommonUtils.formatNumberWithDigits(last / progs, 2);
			}

			detailItems[1].setTextRight(pe_after_crStr + "/" + pb_after_crStr);

			float finalDps = CommonUtils.parseFloatOrNaN(sq.getDividend());
			if (Float.isNaN(finalDps)) {
				detailItems[2].setTextRight("");
			} else {
				detailItems[2].setTextRight(CommonUtils.formatNumberWithDigits(finalDps, 3));
			}

			// Dividend yield is dividend / last * 100, for example 0.6 / 12 * 100 = 5.00%. It is
			// shown only when both values are non-zero.
			float dy_after_cr = finalDps / last * 100f;

			String dy_after_crStr = "";
			if (finalDps != 0 && last != 0) {
				dy_after_crStr = CommonUtils.formatNumberWithDigits(dy_after_cr, 2) + "%";
			}

			// The TTM half of the yield cell multiplies the value from getPriceRatio by last and
			// by 100, and stays blank if either factor is zero.
			float ttm = CommonUtils.parseFloatOrNaN(sq.getPriceRatio());
			String ttmStr = "";
			if (ttm != 0 && last != 0) {
				ttmStr = CommonUtils.formatNumberWithDigits(ttm * last * 100, 2) + "%";
			}

			detailItems[3].setTextRight(dy_after_crStr + "/" + ttmStr);

			// The payout ratio is dividend / eps * 100, for example 0.6 / 1.5 * 100 = 40.00.
			String dy_epsStr = "";
			if (finalDps != 0 && eps != 0) {
				dy_epsStr = CommonUtils.formatNumberWithDigits((finalDps / eps) * 100f, 2);
			}
			detailItems[4].setTextRight(dy_epsStr);

			// The value read through getSettleDate is used as the share count. It divides shares
			// traded for the turnover rate (for example 5,000 / 1,000,000 * 100 = 0.50%) and later
			// multiplies last for the market value.
			float sharesOut = CommonUtils.parseFloatOrNaN(sq.getSettleDate());
			String turnOverRateStr = "";
			if (sharesOut != 0) {
				turnOverRateStr = CommonUtils.formatNumberWithDigits((shareTraded / sharesOut) * 100, 2) + "%";
			}

			detailItems[5].setTextRight(turnOverRateStr);

			// getTypeCode holds trading slots such as "start|end;start|end" in the server's
			// millisecond clock. A slot whose two numbers fail to parse becomes 0|0 and adds
			// nothing below.
			long currentTimeInMillisecond = CommonUtils.getServerTimeMillis();
			String Slots = sq.getTypeCode();
			ArrayList<long[]> tempSlotsStamps = new ArrayList<long[]>();
			if (Slots != null && !Slots.equals("")) {
				CountableCursor cursorSlots = CursorFactory.create(Slots, ";");
				while (cursorSlots.hasMore()) {
					CountableCursor cursorslot = CursorFactory.create(cursorSlots.next(), "|");
					long[] ary = new long[2];
					try {
						ary[0] = cursorslot.nextLong();
						ary[1] = cursorslot.nextLong();
					} catch (Exception e) {
						ary[0] = 0;
						ary[1] = 0;
					}
					tempSlotsStamps.add(ary);
				}
			}

			long timeTradingInMillisecond = 0;

			// Sum the trading time that has passed in each slot
			for (int i = 0; i < tempSlotsStamps.size(); i++) {
				long[] item = tempSlotsStamps.get(i);
				long slots_start = item[0];
				long slots_end = item[1];

				// There are three cases per slot: a slot that has not started adds nothing, the
				// current slot adds the time since it started, and a finished slot adds its full
				// length. For slots 1000–2000 and 3000–4000 with the time at 3500, the total is
				// 1000 + 500 = 1500 ms.
				if (currentTimeInMillisecond < slots_start) {
					continue;
				}
				if (slots_start <= currentTimeInMillisecond && currentTimeInMillisecond < slots_end) {
					timeTradingInMillisecond += (currentTimeInMillisecond - slots_start);
					continue;
				}
				if (slots_end <= currentTimeInMillisecond) {
					timeTradingInMillisecond += (slots_end - slots_start);
				}
			}
			// The division happens on the long before conversion to float, so partial minutes are
			// dropped: 150,000 ms gives 2, and anything under 60,000 ms gives 0, which leaves
			// rate_ratio at 0.
			float timeTradingInse = timeTradingInMillisecond / 1000 / 60;

			// rate_ratio is shares traded / (elapsed minutes * the value from getTradeQty). For
			// example, 12,000 / (60 * 100) = 2.00. A result of exactly 0 is shown as blank.
			float vol_i = CommonUtils.parseFloatOrNaN(sq.getTradeQty());
			float rate_ratio = 0;

			if (timeTradingInse > 0 && vol_i > 0) {
				rate_ratio = shareTraded / (timeTradingInse * vol_i);
			}

			String rate_ratioStr = "";
			if (Float.compare(rate_ratio, 0) != 0) {
				rate_ratioStr = CommonUtils.formatNumberWithDigits(rate_ratio, 2);
			}

			// If either best volume fails to parse, both fall back to 0, so the ratio below
			// becomes 0 and its cell is blank.
			long lot_b_lot = 0;
			long lot_s_lot = 0;

			try {
				lot_b_lot = Long.parseLong(sq.getBestBidVolume());
				lot_s_lot = Long.parseLong(sq.getBestAskVolume());
			} catch (Exception e) {
				lot_b_lot = 0;
				lot_s_lot = 0;
			}

			// The imbalance is (bid - ask) * 100 / (bid + ask). For example, bid 300 and ask 100
			// give 200 * 100 / 400 = 50.00%. A zero sum gives 0 instead of a division by zero.
			long sumLot_b_lot = lot_b_lot + lot_s_lot;

			float vol_ratio = 0;

			if (sumLot_b_lot == 0) {
				vol_ratio = 0;
			} else {
				vol_ratio = ((lot_b_lot - lot_s_lot) * 100f) / (sumLot_b_lot);
			}

			String vol_ratioStr = "";
			if (Float.compare(vol_ratio, 0) != 0) {
				vol_ratioStr = CommonUtils.formatNumberWithDigits(vol_ratio, 2) + "%";
			}

			detailItems[6].setTextRight(rate_ratioStr + "/" + vol_ratioStr);

			// The high and low limits are joined with "/". An unparsable side becomes an empty
			// string but the slash stays.
			float trl = CommonUtils.parseFloatOrNaN(sq.getHighLimit());
			float tun = CommonUtils.parseFloatOrNaN(sq.getLowLimit());
			String trlStr = Float.isNaN(trl) ? "" : CommonUtils.formatNumberWithDigits(trl, 2);
			String tunStr = Float.isNaN(tun) ? "" : CommonUtils.formatNumberWithDigits(tun, 2);
			detailItems[7].setTextRight(trlStr + "/" + tunStr);

			// The circulating value is the getTurnoverRatio value times last. It is computed only
			// when both are positive; otherwise it stays NaN and the cell is blank.
			float sharesChanged = CommonUtils.parseFloatOrNaN(sq.getTurnoverRatio());

			float sharesChangedAmount = Float.NaN;

			if (last > 0 && sharesChanged > 0) {
				sharesChangedAmount = sharesChanged * last;
			}

			String sharesChangedAmountStr = "";

			if (Float.isNaN(sharesChangedAmount)) {
				sharesChangedAmountStr = "";
			} else {
				sharesChangedAmountStr = CommonUtils.formatLargeNumber(sharesChangedAmount, true, 2, this);
			}

			detailItems[8].setTextRight(sharesChangedAmountStr);

			// The market value is last times the share count from getSettleDate, and is shown only
			// when both are positive.
			String marketValueStr = "";
			if (last > 0 && sharesOut > 0) {
				float marketValue = last * sharesOut;
				marketValueStr = CommonUtils.formatLargeNumber(marketValue, true, 2, this);
			}
			detailItems[9].setTextRight(marketValueStr);
			detailItems[10].setTextRight(sq.getLotType());

			// Unlike the cells above, these volumes are formatted even when they failed to parse,
			// since there is no NaN check.
			float bid_vol = CommonUtils.parseFloatOrNaN(sq.getBidVolume());
			float ask_vol = CommonUtils.parseFloatOrNaN(sq.getAskVolume());

			detailItems[11].setTextRight(CommonUtils.formatDecimal(bid_vol, 1, true, -1) + "/" + CommonUtils.formatDecimal(ask_vol, 1, true, -1));

			// The 52-week cell shows the getYield value, then "-", then the getPremium value.
			// Further down, the bid/ask tab shows the second value on its year-high row and the
			// first on its year-low row.
			float w52Rate = CommonUtils.parseFloatOrNaN(sq.getYield());
			float w52Dps = CommonUtils.parseFloatOrNaN(sq.getPremium());

			String w52RateStr = "";
			String w52DpsStr = "";

			if (!Float.isNaN(w52Rate)) {
				w52RateStr = CommonUtils.formatDecimal(w52Rate, 1, true, -1);
			}
			if (!Float.isNaN(w52Dps)) {
				w52DpsStr = CommonUtils.formatDecimal(w52Dps, 1, true, -1);
			}
			detailItems[12].setTextRight(w52RateStr + "-" + w52DpsStr);

			// parseResponse stored the five bid prices, bid volumes, ask prices and ask volumes
			// through these four accessors, in the same level order.
			String[] bck_price_s = sq.getTradingHours();
			String[] bck_vol_s = sq.getAuctionTimes();
			String[] ask_price_s = sq.getPreAuctionTimes();
			String[] ask_vol_s = sq.getPostAuctionTimes();

			// The lot size divides each queue volume into lots. If it fails to parse or is zero,
			// the queue views are not touched and keep their previous text.
			long lotType = 0;

			try {
				lotType = Long.parseLong(sq.getLotType());
			} catch (Exception e) {
				lotType = 0;
			}

			if (lotType != 0) {
				for (int i = 0; i < bck_price_s.length; i++) {
					float _bck_price_i = CommonUtils.parseFloatOrNaN(bck_price_s[i]);
					long _bck_vol_i = 0;

					try {
						_bck_vol_i = Long.parseLong(bck_vol_s[i]);
					} catch (Exception e) {
						_bck_vol_i = 0;
					}

					// Integer division truncates: 2,500 shares with a lot size of 100 gives 25
					// lots, and 250 gives 2.
					long _bck_lot_i = _bck_vol_i / lotType;

					bidPriceViews[i].setText(CommonUtils.formatNumberWithDigits(_bck_price_i, 2));
					bidLotViews[i].setText(CommonUtils.formatDecimal(_bck_lot_i, 0, true, 0) + getString(R.string.lot_s));
				}

				for (int i = 0; i < ask_price_s.length; i++) {
					float _ask_price_i = CommonUtils.parseFloatOrNaN(ask_price_s[i]);

					long _ask_vol_i = 0;

					try {
						_ask_vol_i = Long.parseLong(ask_vol_s[i]);
					} catch (Exception e) {
						_ask_vol_i = 0;
					}

					long _ask_lot_i = _ask_vol_i / lotType;

					askPriceViews[i].setText(CommonUtils.formatNumberWithDigits(_ask_price_i, 2));
					askLotViews[i].setText(CommonUtils.formatDecimal(_ask_lot_i, 0, true, 0) + getString(R.string.lot_s));

				}
			}

			// The bid/ask tab reuses strings computed for the quote tab, so a blank there is also
			// a blank here.
			bidAskItems[0].setTextRight(vol_ratioStr);
			bidAskItems[1].setTextRight(rate_ratioStr);
			bidAskItems[2].setTextRight(pe_after_crStr);
			bidAskItems[3].setTextRight(dy_after_crStr);
			bidAskItems[4].setTextRight(w52DpsStr);
			bidAskItems[5].setTextRight(w52RateStr);
			
			String status = sq.getTradable() ;

			
			System.out.println("suspension = " + status);
			
			
			// A field value of "Y" (case ignored) builds the suspension message dialog and keeps
			// it in currentDialog.
			if (status.equalsIgnoreCase("Y")) {

				currentDialog = CommonUtils.buildMessageDialog(this, getString(R.string.suspension), getString(R.string.confirm), null);

			}

		}
		// This part runs even when quoteLoaded is false, so status-only replies still update the
		// meter and feed-type text.
		MWinner app = (MWinner) this.getApplication();
		QuoteDetail acc = app.getAccount();
		// Accounts with getQuoteLevel() of 1 or more show the meter and the feed type from this
		// quote; others always show delayed.
		if (acc.getQuoteLevel() >= 1) {
			int numberOfMeter = sq.getQuoteMeter(); // Get quote meter
			if (numberOfMeter == 0) {
				quoteMeterView.setText("0");
			} else {
				quoteMeterView.setText("" + numberOfMeter);
			}
			if (sq.getMarketType().equals("R")) {
				quoteMethodView.setText(R.string.real_time);
			} else {
				quoteMethodView.setText(R.string.delayed);
			}
		} else {
			quoteMethodView.setText(R.string.delayed);
		}
		lastUpdateView.setText(sq.getTradeSession());

	}

	/**
	 * Shows the stock-quote-unavailable message and returns false. Dismissing the dialog in any
	 * way finishes this activity.
	 */
	private boolean showUnavailableDialog() {

		boolean isAllquoteAvailable = this.isSzMarket ? true : true;
		boolean isRealTimeQuoteeAvailable = this.isSzMarket ? true : true;

		AlertDialog dialog = CommonUtils.buildMessageDialog(this, getString(R.string.stock_quote_unavailable), getString(R.string.ok), null);
		// Close this activity when dialogue dismissed
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				AQuoteActivity.this.finish();

			}

		});
		dialog.show();
		return false;

	}

	/**
     * Switches the tab for quote and bid/ask
     */
	private void switchTab() {
		// Toggles the backgrounds and text colours of the two tabs and shows exactly one of the
		// two layouts. Any other index changes nothing.
		switch (tabIndex) {
		case 0:
			quoteTab.setBackgroundResource(R.drawable.a_quote_switch_left_selected);
			bidAskTab.setBackgroundResource(R.drawable.a_quote_switch_right);
			quoteTab.setTextColor(getResources().getColor(R.color.a_quote_switch_text_color_selected));
			bidAskTab.setTextColor(getResources().getColor(R.color.a_quote_switch_text_color));
			quoteLayout.setVisibility(View.VISIBLE);
			bidAskLayout.setVisibility(View.GONE);
			break;
		case 1:
			quoteTab.setBackgroundResource(R.drawable.a_quote_switch_left);
			bidAskTab.setBackgroundResource(R.drawable.a_quote_switch_right_selected);
			quoteTab.setTextColor(getResources().getColor(R.color.a_quote_switch_text_color));
			bidAskTab.setTextColor(getResources().getColor(R.color.a_quote_switch_text_color_selected));
			quoteLayout.setVisibility(View.GONE);
			bidAskLayout.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
     * Shows the loading dialog and sends a request for the quote of the
     * current stock code
     */
	private void requestQuote() {
		// The loading dialog is shown before the task starts. requestMeter does not show it, so a
		// meter request runs without that dialog.
		MWinner app = (MWinner) this.getApplication();
		loadingDialog.show();

		requestTask = new RequestTask();
		// Tag "57" makes parseResponse and onDataReceived treat the reply as a full quote. The
		// Shenzhen or Shanghai snapshot URL is chosen by isSzMarket.
		requestTask.execute(new String[] { "57", this.isSzMarket ? UrlBuilder.buildSnapSzUrl(app.getAccount(), settings.getLanguage(), stockCode) : UrlBuilder.buildSnapUrl(app.getAccount(), settings.getLanguage(), stockCode) });
	}

	/**
     * Sending a request for quote meter
     */
	private void requestMeter() {
		MWinner app = (MWinner) this.getApplication();

		requestTask = new RequestTask();
		// The symbol is "0" here, so the reply is expected to carry status and meter rather than a
		// quote for a real stock.
		requestTask.execute(new String[] { "60", isSzMarket ? UrlBuilder.buildSnapSzUrl(app.getAccount(), settings.getLanguage(), "0") : UrlBuilder.buildSnapUrl(app.getAccount(), settings.getLanguage(), "0") });

	}

	/**
     * Clear quote when there is no data
     */
	private void clearQuote() {

		// Resets the screen after a quote-meter refusal. The bid and ask prices go back to "-",
		// which matches their initial value in onCreate.
		codeView.setText("");
		nameView.setText("");
		lastDescView.setText("");
		lastPriceView.setText("");
		riseDropView.setText("");
		bidPriceView.setText("-");
		askPriceView.setText("-");

		for (int i = 0; i < keyItems.length; i++) {
			keyItems[i].setTextRight("");
		}

		// Only the labels of detail and bid/ask items are cleared here. updateQuote rewrites every
		// label on the next successful quote.
		for (int i = 0; i < detailItems.length; i++) {
			detailItems[i].setTextLeft("");
		}

		for (int i = 0; i < bidAskItems.length; i++) {
			bidAskItems[i].setTextLeft("");
		}

		for (int i = 0; i < bidPriceViews.length; i++) {
			bidPriceViews[i].setText("");
		}
		for (int i = 0; i < bidLotViews.length; i++) {
			bidLotViews[i].setText("");
		}

		for (int i = 0; i < askPriceViews.length; i++) {
			askPriceViews[i].setText("");
		}
		for (int i = 0; i < askLotViews.length; i++) {
			askLotViews[i].setText("");
		}

		for (int i = 0; i < bidAskItems.length; i++) {
			bidAskItems[i].setTextRight("");
		}

		quoteMethodView.setText("");
		lastUpdateView.setText("");

		// Emptying stockCode before the chart reload makes onChartSizeChanged draw the placeholder
		// image instead of a chart for the old code.
		this.stockCode = "";

		if (chartWidth > 0 && chartHeight > 0) {
			onChartSizeChanged(chartWidth, chartHeight);
		}

	}

	/**
     * {@inheritDoc}
     */
	@SuppressLint("NewApi")
	@Override
	public List<?> parseResponse(String url, String rsp) {
		// This runs for every tag, including tags handled by the parent, so any reply marks the
		// quote as not loaded until a full field list is read.
		quoteLoaded = false;
		// "57" (requestQuote) and "60" (requestMeter, symbol "0") are request tags, not part of a
		// URL; both replies share the snapshot envelope. Every other tag goes to the parent parser.
		if (url.equals("57") || url.equals("60")) {
			List<StockQuote2> rsl = new Vector<StockQuote2>();
			// An empty response gives an empty list; callers must not assume a "57" result
			// holds an element.
			if (rsp == null || rsp.equals("")) {
				return rsl;
			}

			// The reply is "status#meter#payload". A meter that does not parse as an integer is
			// stored as 0.
			StockQuote2 sq = new StockQuote2();

			CountableCursor cursor = CursorFactory.create(rsp, "#");
			sq.setTradeStatus(cursor.next());
			String bidVol = cursor.next();
			try {
				sq.setQuoteMeter(Integer.parseInt(bidVol));
			} catch (Exception e) {
				sq.setQuoteMeter(0);
			}

			// A blank payload still returns the quote, carrying only status and meter, so the
			// error status can reach onDataReceived; quoteLoaded stays false.
			String remaining = cursor.next();
			if (remaining.trim().equals("")) {
				rsl.add(sq);
				return rsl;
			}

			// The payload is "code|base64". The Base64 text is decoded and read as UTF-8; if that
			// fails, stringData stays empty.
			cursor = CursorFactory.create(remaining, "|");
			sq.setCode(cursor.next());

			String base64 = (cursor.next());
			byte[] base64Byte = Base64.decode(base64, Base64.DEFAULT);
			String stringData = "";

			try {
				stringData = new String(base64Byte, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}

			// Each split keeps only its first piece: the first file section, then its first group,
			// then its first record. The unit-separated fields of that record are the quote.
			cursor = CursorFactory.create(stringData, String.valueOf(fileSeparator));

			String firstSection = cursor.next();

			cursor = CursorFactory.create(firstSection, String.valueOf(groupSeparator));

			String secondSection = cursor.next();

			cursor = CursorFactory.create(secondSection, String.valueOf(recordSeparator));

			String thirdSection = cursor.next();

			cursor = CursorFactory.create(thirdSection, String.valueOf(unitSeparator));

			// A record with no fields returns an empty list, which onDataReceived skips.
			if (!cursor.hasMore()) {
				return rsl;
			}
			sq.setSymbol(cursor.next());
			// The order of the fields is fixed. Each bare cursor.next() skips a field that is not
			// used, so adding or removing a field here shifts every later setter.
			try {

				sq.setInstrumentName(cursor.next());
				sq.setSettlement(cursor.next());
				sq.setLastPrice(cursor.next());
				sq.setPrevClose(cursor.next());
				sq.setTradable(cursor.next());
				sq.setHighPrice(cursor.next());
				sq.setLowPrice(cursor.next());
				sq.setOpenPrice(cursor.next());
				sq.setLotVolume(cursor.next());
				sq.setTurnover(cursor.next());
				sq.setEps(cursor.next());
				sq.setMarketValue(cursor.next());
				sq.setDividend(cursor.next());
				sq.setPriceRatio(cursor.next());
				cursor.next();
				cursor.next();

				sq.setSettleDate(cursor.next());
				sq.setTurnoverRatio(cursor.next());
				sq.setLotType(cursor.next());
				cursor.next();
				sq.setTypeCode(cursor.next());
				sq.setTradeQty(cursor.next());
				sq.setBestBidVolume(cursor.next());
				sq.setBestAskVolume(cursor.next());
				sq.setHighLimit(cursor.next());

				sq.setLowLimit(cursor.next());
				sq.setBidVolume(cursor.next());
				sq.setAskVolume(cursor.next());
				sq.setYield(cursor.next());

				sq.setPremium(cursor.next());
				sq.setMarketType(cursor.next());
				sq.setTradeSession(cursor.next());
				sq.setCategory(cursor.next());
				cursor.next();
				cursor.next();

				cursor.next();
				cursor.next();
				cursor.next();
				cursor.next();
				cursor.next();
				sq.setIssuerCode(cursor.next());

				// The last twenty fields are five bid price/volume pairs followed by five ask
				// price/volume pairs, read level by level.
				String[] bck_price_s = new String[5];
				String[] bck_vol_s = new String[5];

				String[] ask_price_s = new String[5];
				String[] ask_vol_s = new String[5];

				bck_price_s[0] = cursor.next();
				bck_vol_s[0] = cursor.next();

				bck_price_s[1] = cursor.next();
				bck_vol_s[1] = cursor.next();
				bck_price_s[2] = cursor.next();
				bck_vol_s[2] = cursor.next();
				bck_price_s[3] = cursor.next();
				bck_vol_s[3] = cursor.next();
				bck_price_s[4] = cursor.next();
				bck_vol_s[4] = cursor.next();

				ask_price_s[0] = cursor.next();
				ask_vol_s[0] = cursor.next();
				ask_price_s[1] = cursor.next();
				ask_vol_s[1] = cursor.next();
				ask_price_s[2] = cursor.next();
				ask_vol_s[2] = cursor.next();
				ask_price_s[3] = cursor.next();
				ask_vol_s[3] = cursor.next();
				ask_price_s[4] = cursor.next();
				ask_vol_s[4] = cursor.next();

				// The first level of each side also serves as the best bid and best ask for the
				// header prices.
				sq.setBestBid(bck_price_s[0]);
				sq.setBestAsk(ask_price_s[0]);

				sq.setTradingHours(bck_price_s);
				sq.setAuctionTimes(bck_vol_s);

				sq.setPreAuctionTimes(ask_price_s);
				sq.setPostAuctionTimes(ask_vol_s);

			} catch (Exception e) {

				// Any exception while reading the fields drops the partly filled quote: the list
				// returned is empty and quoteLoaded stays false.
				quoteLoaded = false;
				return rsl;
			}

			quoteLoaded = true;
			rsl.add(sq);

			return rsl;
		} else {
			// Tags other than "57" and "60" are parsed by the parent class.
			return super.parseResponse(url, rsp);
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void onChartSizeChanged(int width, int height) {
		// The size is stored before the image is loaded so that updateQuote and clearQuote can
		// replay the last size later. Both only do so once it is positive.
		this.chartWidth = width;
		this.chartHeight = height;
		boolean isDemo = ((MWinner) super.getApplication()).isDebug();
		
		// The placeholder image from the app assets is sized to the chart. It is drawn when there
		// is no code, and once on the first call.
		if (stockCode.equals("") || this.firstLoad) {
			chartView.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img height=\"" + chartHeight + "\" width=\"" + chartWidth + "\" src=\"file:///android_asset/default_chart.png\"/></body></html>", "text/html", "utf-8", null);
			this.firstLoad = false;
		} else if (this.isSzMarket || !this.isSzMarket){
			// Any other call embeds a chart image whose URL is built from the application, the
			// code, the debug flag, the language, the theme and the current chart size.
			chartView.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\"" + UrlBuilder.buildCnChartUrl((MWinner) super.getApplication(), stockCode, isDemo, settings.getLanguage(),settings.getTheme(), this.chartWidth, this.chartHeight) + "\"/></body></html>", "text/html", "utf-8", null);
		}
	}
	/**
     * {@inheritDoc}
     */
	@Override
	public void onDataReceived(String url, List<?> quotes) {
		// A meter reply changes text only for an account with quote level 1; a zero meter then
		// shows the dialog that closes the screen.
		if (url.equals("60")) {
			if (quotes != null && quotes.size() > 0) {
				StockQuote2 sq = (StockQuote2) quotes.get(0);
				QuoteDetail acc = ((MWinner) super.getApplication()).getAccount();
				// Only an account with getQuoteLevel() exactly 1 reacts here, while updateQuote
				// accepts 1 or more.
				if (acc != null && acc.getQuoteLevel() == 1) {
					if (sq.getUpdateMethod() != null) {
						// The feed-type text depends only on whether the update method ends in
						// "R"; when the method is null, the text is left as it was.
						if (sq.getUpdateMethod().endsWith("R")) {
							quoteMethodView.setText(R.string.real_time_by_request);
						} else {
							quoteMethodView.setText(R.string.delay_15_mins);
						}
					}
					if (quoteMeterView != null) {
						quoteMeterView.setText("" + sq.getQuoteMeter());
					}

					if (sq.getQuoteMeter() == 0) {
						showUnavailableDialog();
					}
				}
			}
		} else if (url.equals("57")) {
			if (quotes != null && quotes.size() > 0) {
				// An empty list from the parser is skipped, as is a null list.
				StockQuote2 sq = (StockQuote2) quotes.get(0);
				// Status "100" is the only status that updates the screen. "202" goes to the
				// parent's session-expired handling, and "203" clears the screen. Every other
				// status shows a message, and unlisted statuses show the incorrect-code text.
				String status = sq.getTradeStatus();
				if (status.equals("202")) {
					super.handleSessionExpired();
				} else if (!status.equals("100")) {
					String message = null;
					if (status.equals("101")) {
						message = getString(R.string.error_101);
					} else if (status.equals("201")) {
						message = getString(R.string.error_201);
					} else if (status.equals("203")) {
						// Quote-meter not sufficient
						showMessage(getString(R.string.error_no_quote_meter));
						clearQuote();
						return;
					} else if (status.equals("301")) {
						// no license
						message = getString(R.string.error_no_delay_license);
					} else if (status.equals("901") || status.equals("902") || status.equals("999")) {
						// For these three statuses, the status itself is appended to the message,
						// for example "(ES901)".
						message = getString(R.string.error_901) + "(ES" + status + ")";
					} else {
						message = getString(R.string.incorrect_code);
					}
					showMessage(message);
				} else {
					// After a successful quote, the same tag and a snapshot URL for the
					// now-current stockCode are passed to setRefreshParams.
					updateQuote((StockQuote2) quotes.get(0));
					setRefreshParams(new String[] { "57", isSzMarket ? UrlBuilder.buildSnapSzUrl(((MWinner) getApplication()).getAccount(), settings.getLanguage(), stockCode) : UrlBuilder.buildSnapUrl(((MWinner) getApplication()).getAccount(), settings.getLanguage(), stockCode) });
				}
			}
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean onNumberEntered(int number) {
		// The entered number becomes the six-digit code (000001 for 1), with no market suffix.
		this.stockCode = CommonUtils.formatWithPattern(number, "000000");
		// The request is sent with the new code. updateQuote later replaces stockCode with the
		// symbol returned by the server.
		requestQuote();
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_quote);
		Bundle pageNoBundle = getIntent().getBundleExtra("bundle");

		// Without the bundle, isSzMarket stays false and the screen runs in Shanghai mode. Page id
		// 58 switches it to Shenzhen, and a missing page_id reads as 56.
		if (pageNoBundle != null) {
			super.setPageId(pageNoBundle.getInt("page_id", 56));
			this.isSzMarket = pageNoBundle.getInt("page_id", 56) == 58 ? true : false;
		} else {
			super.initViews();
		}

		super.setFreshness(3, true);

		MWinner app = (MWinner) this.getApplication();

		chartView = (ChartWebView) findViewById(R.id.web_view_chart);
		chartView.setBackgroundColor(getResources().getColor(ThemeResources.lightDarkTextColors[settings.getTheme()]));
		chartView.setScrollBarStyle(ChartWebView.SCROLLBARS_INSIDE_OVERLAY);
		chartView.setChartWebViewEventListener(this);
		chartView.setOnTouchListener(this);

		priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);

		nameView = (TextView) findViewById(R.id.text_view_name);
		codeView = (TextView) findViewById(R.id.text_view_input);
		lastDescView = (TextView) findViewById(R.id.text_view_last_desp_n_currency);
		lastPriceView = (TextView) findViewById(R.id.text_view_last_price);
		riseDropView = (TextView) findViewById(R.id.text_view_rise_drop);
		bidPriceView = (TextView) findViewById(R.id.text_view_bid_price);
		bidPriceView.setText("-");
		askPriceView = (TextView) findViewById(R.id.text_view_ask_price);
		askPriceView.setText("-");

		quoteLayout = findViewById(R.id.layout_quote);
		bidAskLayout = findViewById(R.id.layout_bid_ask);
		quoteTab = (TextView) findViewById(R.id.text_view_quote);
		bidAskTab = (TextView) findViewById(R.id.text_view_bid_ask);

		quoteMethodView = (TextView) findViewById(R.id.text_view_quote_method);
		lastUpdateView = (TextView) findViewById(R.id.text_view_last_update);

		// the items' labels and values in the theme's colours, as HK Quote's (black, or yellow on Dark's background)
		int itemColor = getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]);
		// The number of ids in each array must match the size of its view array. updateQuote
		// writes fixed indexes up to 6 for key items, 12 for detail items and 5 for bid/ask items.
		keyItems = new QuoteItemView[7];
		int[] keyItemIds = { R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104, R.id.quote_item_105, R.id.quote_item_106, R.id.quote_item_107 };
		for (int i = 0; i < keyItemIds.length; i++) {
			keyItems[i] = (QuoteItemView) findViewById(keyItemIds[i]);
			keyItems[i].setTextColorLeft(itemColor);
			keyItems[i].setTextColorRight(itemColor);
		}

		detailItems = new QuoteItemView[13];
		int[] detailItemIds = { R.id.quote_item_1, R.id.quote_item_2, R.id.quote_item_3, R.id.quote_item_4, R.id.quote_item_5, R.id.quote_item_6, R.id.quote_item_7, R.id.quote_item_8, R.id.quote_item_9, R.id.quote_item_10, R.id.quote_item_11, R.id.quote_item_12, R.id.quote_item_13 };
		for (int i = 0; i < detailItemIds.length; i++) {
			detailItems[i] = (QuoteItemView) findViewById(detailItemIds[i]);
			detailItems[i].setTextColorLeft(itemColor);
			detailItems[i].setTextColorRight(itemColor);
		}

		// There are five views per queue column, matching the five levels parseResponse reads for
		// each side.
		bidPriceViews = new TextView[5];
		int[] bidPriceIds = { R.id.text_view_bid_price_1, R.id.text_view_bid_price_2, R.id.text_view_bid_price_3, R.id.text_view_bid_price_4, R.id.text_view_bid_price_5 };
		for (int i = 0; i < bidPriceIds.length; i++) {
			bidPriceViews[i] = (TextView) findViewById(bidPriceIds[i]);
		}
		bidLotViews = new TextView[5];
		int[] bidLotIds = { R.id.text_view_bid_lot_1, R.id.text_view_bid_lot_2, R.id.text_view_bid_lot_3, R.id.text_view_bid_lot_4, R.id.text_view_bid_lot_5 };
		for (int i = 0; i < bidLotIds.length; i++) {
			bidLotViews[i] = (TextView) findViewById(bidLotIds[i]);
		}
		askPriceViews = new TextView[5];
		int[] askPriceIds = { R.id.text_view_ask_price_1, R.id.text_view_ask_price_2, R.id.text_view_ask_price_3, R.id.text_view_ask_price_4, R.id.text_view_ask_price_5 };
		for (int i = 0; i < askPriceIds.length; i++) {
			askPriceViews[i] = (TextView) findViewById(askPriceIds[i]);
		}
		askLotViews = new TextView[5];
		int[] askLotIds = { R.id.text_view_ask_lot_1, R.id.text_view_ask_lot_2, R.id.text_view_ask_lot_3, R.id.text_view_ask_lot_4, R.id.text_view_ask_lot_5 };
		for (int i = 0; i < askLotIds.length; i++) {
			askLotViews[i] = (TextView) findViewById(askLotIds[i]);
		}

		bidAskItems = new QuoteItemView[6];
		int[] bidAskItemIds = { R.id.bid_ask_item_1, R.id.bid_ask_item_2, R.id.bid_ask_item_3, R.id.bid_ask_item_4, R.id.bid_ask_item_5, R.id.bid_ask_item_6 };
		for (int i = 0; i < bidAskItemIds.length; i++) {
			bidAskItems[i] = (QuoteItemView) findViewById(bidAskItemIds[i]);
			bidAskItems[i].setTextColorLeft(itemColor);
			bidAskItems[i].setTextColorRight(itemColor);
		}

		codeView.setOnClickListener(this);
		findViewById(R.id.button_bid).setOnClickListener(this);
		findViewById(R.id.button_ask).setOnClickListener(this);
		quoteTab.setOnClickListener(this);
		bidAskTab.setOnClickListener(this);

		tabIndex = 0;

		// In Shanghai mode the saved filter setting is the start code, with a fixed fallback. In
		// Shenzhen mode it is replaced by the saved default Shenzhen symbol, with its own
		// fallback.
		this.stockCode = settings.getFilter();
		
		
		if (stockCode == null || stockCode.equals("")) {
			this.stockCode = "600000.SH";
		}

	

		if (this.isSzMarket) {
			this.stockCode = settings.getDefaultSzSymbol();
			if (stockCode == null || stockCode.equals("")) {
				this.stockCode = "000001.SZ";
			}
		}

		QuoteDetail acc = app.getAccount();
		// Shanghai access is gated by getQuoteLevel() and Shenzhen access by getMaxLength().
		if (acc != null && ((!this.isSzMarket && acc.getQuoteLevel() >= 1) || (this.isSzMarket && acc.getMaxLength() >= 1))) {
			// A qualifying account shows the enterprise snapshot panel. quoteMeterView is found
			// only in this branch, so it stays null for other accounts.
			findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
			this.quoteMeterView = (TextView) findViewById(R.id.text_view_quote_meter);
			quoteMethodView.setText(R.string.real_time);
			// The code is cleared so that the chart shows the placeholder image until a code is
			// entered through the number pad.
			this.stockCode = "";

			// Obtain quotemeter only
			this.requestMeter();

		} else { // Delayed Quote

			// In this branch the unavailable dialog is shown, and dismissing it finishes the
			// activity.
			quoteMethodView.setText(R.string.delayed);
			if (this.showUnavailableDialog()) {
				requestQuote();
			}
		}
		switchTab();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.web_view_chart) {

			// Only a finger lift on the chart with a code set opens the full chart screen. The
			// code is first saved into the chart settings so that the chart screen can read it.
			if (event.getAction() == MotionEvent.ACTION_UP && !stockCode.equals("")) {
				GridData gd = PreferenceStore.loadChartSettings(this);
				// Shanghai stores the code as the footnote through the Shanghai store and starts
				// the chart activity plainly. Shenzhen stores it as the caption through the
				// Shenzhen store and passes page id 59.
				if (!this.isSzMarket) {
					gd.setFootnote(this.stockCode);
					PreferenceStore.saveChartStockIdSh(this, gd);
					CommonUtils.startActivityPlain(this, AStockChartActivity.class, false);
				} else {
					gd.setCaption(this.stockCode);
					PreferenceStore.saveChartStockIdSz(this, gd);

					Bundle pageNoBundle = new Bundle();
					pageNoBundle.putInt("page_id", 59);
					CommonUtils.startActivityWithExtras(this, AStockChartActivity.class, false, pageNoBundle);

				}
			}
		}
		// Returning false leaves the touch unconsumed, so the chart web view still receives it.
		return false;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ask:
			Bundle bundle2 = new Bundle();
			// Digits are taken from the displayed code rather than from stockCode, so "600000.SH"
			// becomes "600000". The exchange code and the buy/sell flag come from the market and
			// the button pressed.
			bundle2.putString("message", codeView.getText().toString().replaceAll("[^0-9]", ""));
			bundle2.putString("exchange_code", this.isSzMarket ? "SZA" : "SHA");
			bundle2.putBoolean("is_buy", false);
			CommonUtils.startActivityWithExtras(this, EnterpriseTradingActivity.class, true, bundle2);
			break;
		case R.id.button_bid:
			Bundle bundle1 = new Bundle();
			bundle1.putString("message", codeView.getText().toString().replaceAll("[^0-9]", ""));
			bundle1.putString("exchange_code", this.isSzMarket ? "SZA" : "SHA");
			bundle1.putBoolean("is_buy", true);
			CommonUtils.startActivityWithExtras(this, EnterpriseTradingActivity.class, true, bundle1);
			break;
		case R.id.text_view_input:
			// The number pad is created on the first tap and reused after that. Its listener is
			// this activity, which leads to onNumberEntered.
			if (inputDialog == null) {
				inputDialog = new NumPadDialog(this, true);
				inputDialog.setTitle(R.string.input_stock_symbol);
				inputDialog.setNumberListener(this);
			}
			inputDialog.show();
			break;
		case R.id.text_view_quote:
			tabIndex = 0;
			switchTab();
			break;
		case R.id.text_view_bid_ask:
			tabIndex = 1;
			switchTab();
			break;
		}

		// The parent handler runs after every click, including clicks on ids that this switch
		// handles.
		super.onClick(v);
	}

}
