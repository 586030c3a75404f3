/*
 * Shows one US stock quote: it requests a quote for a symbol, parses the reply text into a
 * StockQuote2, and fills the header, price, bid/ask, thirteen label/value rows and a chart image.
 * loadQuote chooses request code "50" or "56" from the account's quote login, parseResponse
 * decodes the reply by that code, and onDataReceived writes the result to the views bound in
 * onCreate. The symbol field is shared state: it is set from the intent, the saved last symbol or
 * each reply, and it drives refresh, the chart, news and trading. onCreate must bind every view
 * before the first load, because onDataReceived writes to them without null checks.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.QuoteItemView;
import com.valletro.enterprise.EnterpriseTradingActivity;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

/**
 * Besides its own listener roles, click handling goes through onClick, which passes ids it does
 * not know to BaseActivity.
 */
public class USQuote2Activity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener,
        ChartWebView.ChartWebViewEventListener {

    /**
     * Takes focus after Enter so the input field loses it, which lets onDataReceived write the
     * symbol back into the field.
     */
    private View focusView;
    private EditText inputEditText;
    private TextView methodView;
    private TextView lastUpdateView;
    private TextView nameView;
    private TextView lastPriceView;
    private TextView riseDropView;
    private TextView lowHighView;
    private TextView bidPriceView;
    private TextView askPriceView;
    /**
     * Thirteen rows filled by fixed index in onDataReceived; index i is bound to the i-th id of
     * the array in onCreate.
     */
    private QuoteItemView[] quoteItems;
    private View linkedSymbolView;
    private ImageView priceArrow;

    private ChartWebView chartView;
    /**
     * Zero until ChartWebView reports a size; onDataReceived redraws the chart only once both are
     * positive.
     */
    private int chartWidth;
    private int chartHeight;

    private View bidButton;
    private View askButton;

    private NumPadDialog dialog;

    private View rootLayout;
    /**
     * Set on the first global layout, so the root height is pinned only once.
     */
    private boolean layoutSized = false;

    /**
     * Copied from the language setting in onCreate and passed to the "56" quote URL and to the
     * volume formatter.
     */
    private int exchangeType;

    // quote
    private String symbol = "IBM";
    private String linkedSymbol = null;

    /**
     * The four ASCII separator control characters, 28 to 31, split a "56" reply from file level
     * down to single fields.
     */
    char fileSeparator = 28;
    char groupSeparator = 29;
    char recordSeparator = 30;
    char unitSeparator = 31;

    /**
     * Last keyboard state seen, so the footer is toggled only when that state changes.
     */
    boolean keyboardShown = false;

    /**
     * Shows the loading dialog and starts a new RequestTask; the codes "50" and "56" are the ones
     * parseResponse and onDataReceived branch on. The symbol is sent as given, so typed text such
     * as "AAPL.US" goes out unchanged.
     */
    private void loadQuote(String symbol) {
        QuoteDetail loginInfo = ((MWinner) getApplication()).getAccount();

        loadingDialog.show();
        requestTask = new RequestTask();

        // Without a quote-service login (no account) the delayed "50" quote is asked for.
        if (loginInfo == null || loginInfo.getTextColor() == 0) {
            requestTask.execute(new String[]{"50", UrlBuilder.buildUsQuoteUrlForSymbol(settings.getLanguage(), symbol)});
        } else {
            // With an account that has a quote login, the "56" request is built from the account,
            // exchangeType and the symbol.
            requestTask.execute(new String[]{"56", UrlBuilder.buildQuoteUrl(loginInfo, exchangeType, symbol)});
        }


        // The page name is the layout key for the current language plus "quote"; the hook for that
        // key is cleared before the page name is set.
        String layoutKey = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(),
                false, false, true) + "quote";
        CommonUtils.clearHook(this, layoutKey);

        super.setPageName(layoutKey);
    }

    @Override
    public List<?> parseResponse(String code, String responseString) {
        List<Object> result = null;
        if (code.equals("56")) {
            result = new Vector<Object>();
            // Each nested create(...).next() splits on one separator and keeps the first piece,
            // from file level down to record level. The outer cursor then walks that record's
            // unit-separated fields.
            CountableCursor c = CursorFactory.create(
                    CursorFactory.create(
                            CursorFactory.create(
                                    CursorFactory.create(responseString, fileSeparator + "").next()
                                    , groupSeparator + "").next()
                            , recordSeparator + "").next()
                    , unitSeparator + "");

            // An empty record adds nothing, so the list stays empty.
            if (c.hasMore()) {
                StockQuote2 quote = new StockQuote2();

                // The twenty-three fields are read in a fixed order, so a reply with a field moved
                // or missing shifts every later value.
                quote.setNameEn(c.next());
                quote.setSymbol(c.next());
                quote.setInstrumentName(c.next());
                quote.setPrevClose(c.next());
                quote.setCode(c.next());
                quote.setPremium(c.next());
                quote.setEps(c.next());
                quote.setTypeCode(c.next());
                quote.setLastPriceText(c.next());
                quote.setBidPriceText(c.next());
                quote.setAskPriceText(c.next());
                quote.setDividend(c.next());
                quote.setYield(c.next());
                quote.setVolume(c.next());
                quote.setTradeSession(c.next());
                quote.setBestAskVolume(c.next());
                quote.setLastPrice(c.next());
                quote.setBestBidVolume(c.next());
                quote.setBestBid(c.next());
                quote.setBestAsk(c.next());
                quote.setLotVolume(c.next());
                quote.setHighLimit(c.next());
                quote.setLowLimit(c.next());

                // calculate
                float priceChange = 0.0f;
                try {
                    // The change is last price minus the value stored as best ask volume, which
                    // onDataReceived shows as previous close. Example: last 105 and stored 100
                    // give 5, then 5% and sign "+". A parse failure leaves 0.
                    priceChange = Float.parseFloat(quote.getLastPrice()) - Float.parseFloat(quote.getBestAskVolume());
                } catch (Exception e) {
                }
                // Only a positive change gets "+"; zero and negative changes get no sign here.
                if (priceChange > 0) {
                    quote.setChangeSign("+");
                }

                float priceChangePercent = 0.0f;
                try {
                    // A parse failure leaves 0. A zero base does not throw in float division; it
                    // gives infinity or NaN.
                    priceChangePercent = (priceChange / Float.parseFloat(quote.getBestAskVolume())) * 100f;
                } catch (Exception e) {
                }

                quote.setChangeAmount(CommonUtils.formatNumberWithDigits(priceChange, -1));
                quote.setChangeRate(CommonUtils.formatNumberWithDigits(priceChangePercent, -1));
                // The raw float is kept as well, because updatePriceColors picks the arrow and
                // colors from its sign.
                quote.setPriceChange(priceChange);

                float priceRatio;
                try {
                    priceRatio = Float.parseFloat(quote.getLastPrice()) / Float.parseFloat(quote.getEps());
                    // Float division by zero gives infinity or NaN instead of throwing, so a zero
                    // EPS is caught here and the ratio reset to 0. Example: last 50 and EPS 2.5
                    // give 20.
                    if (Float.parseFloat(quote.getEps()) == 0) {
                        priceRatio = 0.0f;
                    }
                } catch (Exception e) {
                    priceRatio = 0.0f;
                }

                quote.setPriceRatio(CommonUtils.formatNumberWithDigits(priceRatio, -1));

                float marketValue;
                try {
                    // Premium as a percentage of last price, shown with "%" in the yield row.
                    // Example: premium 2 over last 100 gives 2. A parse failure gives 0.
                    marketValue = (Float.parseFloat(quote.getPremium()) / Float.parseFloat(quote.getLastPrice())) * 100f;
                } catch (Exception e) {
                    marketValue = 0.0f;
                }
                quote.setMarketValue(CommonUtils.formatNumberWithDigits(marketValue, -1));


                // onDataReceived fills the screen only for the "US" market type.
                quote.setMarketType("US");

                result.add(quote);
            }
        } else if (code.equals("50")) {

            result = new Vector<Object>();

            // A reply of exactly "1" yields an empty list, which onDataReceived reports as an
            // incorrect code.
            if (responseString.equals("1")) {
                return result;
            }


            StockQuote2 q = new StockQuote2();
            q.setMarketType("US");

            // Code "50" replies hold the update method before "#", then a ";"-separated field list.
            CountableCursor mc = CursorFactory.create(responseString, "#");
            // Kept for onDataReceived, where "D" selects the delayed label.
            q.setUpdateMethod(mc.next());

            CountableCursor c = CursorFactory.create(mc.next(), ";");
            q.setTradeSession(c.next());
            // Field 1 is skipped.
            c.next();
            String symbolText = c.next();
            // The symbol field must contain a "."; only the part before the first dot is kept, so
            // "IBM.US" becomes "IBM".
            q.setSymbol(symbolText.substring(0, symbolText.indexOf(".")));

            q.setInstrumentName(c.next());

            q.setLastPrice(c.next());
            q.setChangeAmount(c.next());
            // The rate comes with its "%", which onDataReceived adds itself.
            q.setChangeRate(c.next().replace("%", ""));

            // Fields 7-11 are low, high, lot type, bid and ask (as USQuoteActivity shows them);
            // they are stored where the "56" parser stores the same values.
            q.setLowLimit(c.next());
            q.setHighLimit(c.next());

            q.setLotType(c.next());
            q.setBestBid(c.next());
            q.setBestAsk(c.next());

            // These five go into setters whose getters onDataReceived shows as open, previous
            // close, 52-week low, 52-week high and volume, in that order.
            q.setBestBidVolume(c.next());
            q.setBestAskVolume(c.next());
            q.setYield(c.next());
            q.setDividend(c.next());
            q.setLotVolume(c.next());
            // skip unused fields
            c.next();
            c.next();

            // These four are shown in the EPS, P/E, yield and dividend payout rows.
            q.setEps(c.next());
            q.setPriceRatio(c.next());
            q.setMarketValue(c.next());
            q.setPremium(c.next());
            q.setCode(c.next());

            // skip unused fields
            c.next();
            c.next();
            c.next();
            c.next();
            c.next();

            // These four feed the 1-month low, 1-month high, 3-month low and 3-month high rows, in
            // that order.
            q.setLastPriceText(c.next());
            q.setTypeCode(c.next());
            q.setAskPriceText(c.next());
            q.setBidPriceText(c.next());
            try {
                // Only a positive change amount gets "+"; an amount that does not parse leaves the
                // sign unset.
                if (Float.parseFloat(q.getChangeAmount()) > 0) {
                    q.setChangeSign("+");
                }
            } catch (Exception e) {
            }

            result.add(q);
        }

        return result;
    }

    /**
     * Sets the height of the root layout once and hides the footer while the soft keyboard is shown.
     */
    public void watchLayoutChanges() {
        // When the soft keyboard opens, the content view shrinks while the root view keeps the
        // window height, so their difference measures the keyboard.
        final View parentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The listener runs on every layout pass, so the flags below limit each action to a change
        // of state.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutSized) {
                    // Pinning the root layout to the first measured content height stops it from
                    // shrinking later when the keyboard takes space.
                    layoutSized = true;

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                    params.height = parentView.getHeight();
                    rootLayout.setLayoutParams(params);
                }

                int heightDiff = parentView.getRootView().getHeight() - parentView.getHeight();
                // A gap above 100 pixels counts as keyboard open. Example: root 1920 and content
                // 1100 give 820, which hides the footer. A small gap, such as 60 from system bars,
                // shows it again.
                if (heightDiff > 100) {
                    if (!keyboardShown) {
                        if (footerView != null) {
                            footerView.setVisibility(View.GONE);
                        }
                        keyboardShown = true;
                    }
                } else {
                    if (keyboardShown) {
                        if (footerView != null) {
                            footerView.setVisibility(View.VISIBLE);
                        }
                        keyboardShown = false;
                    }
                }
            }
        });
    }

    @Override
    public void onChartSizeChanged(int width, int height) {
        this.chartWidth = width;
        this.chartHeight = height;

        if (symbol.equals("")) {
            String html = "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img height=\"" + this.chartHeight + "\" width=\"" + this.chartWidth + "\" src=\""
                    + "file:///android_asset/default_chart.png" + "\"/></body></html>";
            // The HTML is loaded as data with no base URL, and zero margins let the image fill the
            // view.
            chartView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            String html = "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\""
                    + UrlBuilder.buildUsChartUrl((MWinner) super.getApplication(), this.symbol, settings.getLanguage(),
                    settings.getTheme(), this.chartWidth,
                    this.chartHeight) + "\"/></body></html>";

            chartView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Picks the arrow and the colors of the last price and the change from the sign of the stored
     * float change. Both color tables are indexed first by theme and then by the up/down color
     * setting. A zero change removes the arrow and uses the plain text color.
     */
    public void updatePriceColors(StockQuote2 quote) {
        // update arrow and rise/drop color
        if (quote.getPriceChange() > 0) {
            this.priceArrow.setImageResource(ThemeResources.stockArrowUpIcons[settings.getUpDownColor()]);
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            riseDropView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
        } else if (quote.getPriceChange() < 0) {
            this.priceArrow.setImageResource(ThemeResources.stockArrowDownIcons[settings.getUpDownColor()]);
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            riseDropView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
        } else {
            this.priceArrow.setImageDrawable(null);
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
            riseDropView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
        }

        // update money ness color
        if (quote.getMarketType().equals("S")) {
            quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
        } else if (quote.getMarketType().equals("W")) {
            if (quote.getMoneynessText().endsWith(getString(R.string.itm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            } else if (quote.getMoneynessText().endsWith(getString(R.string.otm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            } else if (quote.getMoneynessText().endsWith(getString(R.string.atm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
            } else {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
            }
        } else if (quote.getMarketType().equals("C")) {
            if (quote.getMoneynessText().endsWith(getString(R.string.itm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            } else if (quote.getMoneynessText().endsWith(getString(R.string.otm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            } else if (quote.getMoneynessText().endsWith(getString(R.string.atm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
            } else {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
            }
        }
    }

    @Override
    public void onDataReceived(String requestCode, List<?> data) {
        if (requestCode.equals("56") || requestCode.equals("50")) {


            if (data.size() == 0) {
                Toast.makeText(this, R.string.incorrect_code, Toast.LENGTH_LONG).show();

                if (symbol.contains(".US")) {
                    inputEditText.setText(symbol);
                } else {
                    inputEditText.setText(symbol + ".US");
                }
                return;
            }
            StockQuote2 quote = ((StockQuote2) data.get(0));
            if (quote.getMarketType().equals("US")) {

                // header
                lastUpdateView.setText(quote.getTradeSession());

                nameView.setText(CommonUtils.unescapeHtml(quote.getInstrumentName()));

                // The stored symbol is kept without ".US", while the input field shows it with the
                // suffix, unless the user is typing a new symbol into it (a refresh keeps that).
                if (quote.getSymbol().contains(".US")) {
                    // Example: "IBM.US" is stored as "IBM" and shown in the field as "IBM.US".
                    symbol = quote.getSymbol().replace(".US", "");
                } else {
                    symbol = quote.getSymbol();
                }
                if (!inputEditText.hasFocus()) {
                    inputEditText.setText(symbol + ".US");
                }

                // update previous symbol
                settings.setLastSymbol(symbol);
                // Saved on every result, so onCreate reopens on this symbol when no symbol is
                // passed in.
                PreferenceStore.saveUsQuotePreviousSearch(this, settings);

                // update price
                try {
                    // A price that does not parse is shown as received.
                    lastPriceView.setText(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getLastPrice()), -1));
                } catch (Exception e) {
                    lastPriceView.setText(quote.getLastPrice());
                }

                // Example: sign "+", amount "1.25" and rate "0.85" give "+1.25(+0.85%)"; an empty
                // rate gives "+1.25(+N/A)".
                String changePercentage = quote.getChangeRate().equals("") ? "N/A" : (quote.getChangeRate() + "%");

                riseDropView.setText(quote.getChangeSign() + quote.getChangeAmount() + "(" + quote.getChangeSign() + changePercentage + ")");
                try {
                    // The limits are formatted only if both parse; otherwise the raw texts are
                    // joined by "-".
                    lowHighView.setText(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getLowLimit()), -1) + "-" + CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getHighLimit()), -1));
                } catch (Exception e) {
                    lowHighView.setText(quote.getLowLimit() + "-" + quote.getHighLimit());
                }
                bidPriceView.setText(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getBestBid()), -1));
                askPriceView.setText(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getBestAsk()), -1));

                updatePriceColors(quote);

                //quote comparison
                quoteItems[0].setTextLeft(getString(R.string.open));
                // Each row pairs a label with a value. A value that does not parse as a number
                // leaves the row blank, and the row order follows the id array in onCreate.
                try {
                    quoteItems[0].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getBestBidVolume()), -1));
                } catch (Exception e) {
                    quoteItems[0].setTextRight("");
                }

                quoteItems[1].setTextLeft(getString(R.string.prev_close));
                try {
                    quoteItems[1].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getBestAskVolume()), -1));
                } catch (Exception e) {
                    quoteItems[1].setTextRight("");
                }

                quoteItems[2].setTextLeft(getString(R.string.volume));
                try {
                    if (requestCode == "56") {
                        quoteItems[2].setTextRight(CommonUtils.formatAmountWithUnit(exchangeType,
                                Double.parseDouble(quote.getLotVolume()), "0.00", this));
                    } else {
                        quoteItems[2].setTextRight(quote.getLotVolume());
                    }
                } catch (Exception e) {
                    quoteItems[2].setTextRight("");
                }

                quoteItems[3].setTextLeft(getString(R.string.eps));
                try {
                    quoteItems[3].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getEps()), -1));
                } catch (Exception e) {
                    quoteItems[3].setTextRight("");
                }

                quoteItems[4].setTextLeft(getString(R.string.pe));
                try {
                    quoteItems[4].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getPriceRatio()), -1));
                } catch (Exception e) {
                    quoteItems[4].setTextRight("");
                }

                quoteItems[5].setTextLeft(getString(R.string.yield));
                try {
                    if (requestCode == "56") {
                        quoteItems[5].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getMarketValue()), -1) + "%");
                    } else {
                        quoteItems[5].setTextRight(quote.getMarketValue());
                    }
                } catch (Exception e) {
                    quoteItems[5].setTextRight("");
                }

                quoteItems[6].setTextLeft(getString(R.string.div_payout));
                try {
                    quoteItems[6].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getPremium()), -1) + "%");
                } catch (Exception e) {
                    quoteItems[6].setTextRight("");
                }

                quoteItems[7].setTextLeft(getString(R.string._52_week_hi));
                try {
                    quoteItems[7].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getDividend()), -1));
                } catch (Exception e) {
                    quoteItems[7].setTextRight("");
                }

                quoteItems[8].setTextLeft(getString(R.string._52_week_lo));
                try {
                    quoteItems[8].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getYield()), -1));
                } catch (Exception e) {
                    quoteItems[8].setTextRight("");
                }

                quoteItems[9].setTextLeft(getString(R.string._1_month_hi));
                try {
                    quoteItems[9].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getTypeCode()), -1));
                } catch (Exception e) {
                    quoteItems[9].setTextRight("");
                }

                quoteItems[10].setTextLeft(getString(R.string._1_month_lo));
                try {
                    quoteItems[10].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getLastPriceText()), -1));
                } catch (Exception e) {
                    quoteItems[10].setTextRight("");
                }

                quoteItems[11].setTextLeft(getString(R.string._3_month_hi));
                try {
                    quoteItems[11].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getBidPriceText()), -1));
                } catch (Exception e) {
                    quoteItems[11].setTextRight("");
                }

                quoteItems[12].setTextLeft(getString(R.string._3_month_lo));
                try {
                    quoteItems[12].setTextRight(CommonUtils.formatNumberWithDigits(Float.parseFloat(quote.getAskPriceText()), -1));
                } catch (Exception e) {
                    quoteItems[12].setTextRight("");
                }

                // An update method of "D" marks a delayed quote. Anything else, including null, is
                // labelled real time.
                if (quote.getUpdateMethod() != null && quote.getUpdateMethod().equals("D")) {
                    methodView.setText(R.string.delay_15_mins);
                } else {
                    methodView.setText(R.string.real_time_by_request);
                }

                // update chart
                if (chartWidth > 0 && chartHeight > 0) {
                    // Redraws the chart for the new symbol. Before the first size report,
                    // onChartSizeChanged draws it when it fires.
                    onChartSizeChanged(chartWidth, chartHeight);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        Class<?> targetClass = null;
        Bundle bundle = null;

        switch (v.getId()) {
            case R.id.button_refresh:
                if (!symbol.equals("")) {
                    loadQuote(symbol);
                }
                return;
            case R.id.button_news:
                // News runs only when the language setting is not 0; otherwise the
                // support_chinese_only message is shown.
                if (settings.getLanguage() == 0) {
                    showMessage(getString(R.string.support_chinese_only));
                } else {
                    if (!symbol.equals("")) {
                        bundle = new Bundle();
                        bundle.putString("symbol", symbol);
                        CommonUtils.startActivityWithExtras(this, CompanyNewsListActivity.class, false, bundle);
                    }
                }
                return;
            case R.id.button_info:
                if (!symbol.equals("")) {
                    targetClass = BasicFundamentalsActivity.class;
                    // The fundamentals page gets an empty bundle.
                    bundle = new Bundle();

                } else {
                    return;
                }
                break;
            case R.id.button_bid:
                // Both trading buttons send the trimmed symbol, exchange code "US" and the side in
                // is_buy; they differ only in that flag.
                targetClass = EnterpriseTradingActivity.class;
                bundle = new Bundle();
                bundle.putString("message", symbol.trim());
                bundle.putString("exchange_code", "US");
                bundle.putBoolean("is_buy", true);
                break;
            case R.id.button_ask:
                targetClass = EnterpriseTradingActivity.class;
                bundle = new Bundle();
                bundle.putString("message", symbol.trim());
                bundle.putString("exchange_code", "US");
                bundle.putBoolean("is_buy", false);
                break;
            case R.id.quote_item_5:
                if (linkedSymbol != null) {
                    targetClass = USQuote2Activity.class;
                    bundle = new Bundle();
                    bundle.putString("symbol", linkedSymbol);
                    break;
                } else {
                    return;
                }
            default:
                // Ids not handled here go to BaseActivity.
                super.onClick(v);
                return;
        }

        CommonUtils.startActivityWithExtras(this, targetClass, true, bundle);
    }

    /**
     * Initialize views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usquote2);
        rootLayout = findViewById(R.id.layout_usquote2);
        // Registered right after rootLayout is found, because the listener resizes it on the first
        // layout.
        watchLayoutChanges();

        exchangeType = settings.getLanguage();

        MWinner app = (MWinner) getApplication();
        String userName = app.getUsername();

        // Without a user name the switch menu opens and no views are bound, so no quote is loaded.
        if (userName == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            initViews();
            setFreshness(3, true);

            if (!app.isDebug()) {
                QuoteDetail loginInfo = app.getAccount();
                if (loginInfo != null) {
                    loginInfo.getSortRank();
                }
            }

            // Symbol precedence: a "symbol" inside the intent's "bundle" extra, then the last
            // saved symbol, then the default "IBM".
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null && bundle.getString("symbol") != null) {
                this.symbol = bundle.getString("symbol");
            } else {
                // try to load last result
                if (settings.getLastSymbol() != null && !settings.getLastSymbol().equals("")) {
                    this.symbol = settings.getLastSymbol();
                }
            }
            if (!this.symbol.equals("")) {
                // update previous symbol
                settings.setLastSymbol(symbol);
                PreferenceStore.saveUsQuotePreviousSearch(this, settings);
            }

            //hide bid ask view
            findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_bid_label).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);

            findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_ask_label).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
            bidButton = findViewById(R.id.button_bid);
            bidButton.setVisibility(View.VISIBLE);
            bidButton.setOnClickListener(this);
            askButton = findViewById(R.id.button_ask);
            askButton.setVisibility(View.VISIBLE);
            askButton.setOnClickListener(this);

            methodView = ((TextView) findViewById(R.id.text_view_method));
            lastUpdateView = ((TextView) findViewById(R.id.text_view_last_update));
            // default value
            methodView.setText(R.string.real_time_by_request);

            // With no symbol the header stays empty instead of showing the default real-time
            // label.
            if (this.symbol.equals("")) {
                methodView.setText("");
                lastUpdateView.setText("");
            }

            nameView = ((TextView) findViewById(R.id.text_view_name));
            lastPriceView = ((TextView) findViewById(R.id.text_view_last_price));
            riseDropView = ((TextView) findViewById(R.id.text_view_rise_drop));
            lowHighView = ((TextView) findViewById(R.id.text_view_low_high));
            bidPriceView = ((TextView) findViewById(R.id.text_view_bid_price));
            askPriceView = ((TextView) findViewById(R.id.text_view_ask_price));

            focusView = findViewById(R.id.view_focus);
            inputEditText = ((EditText) findViewById(R.id.edit_text_input));
            // Focus clears the field, and Enter submits it.
            inputEditText.setOnFocusChangeListener(this);
            inputEditText.setOnKeyListener(this);

            priceArrow = ((ImageView) findViewById(R.id.image_view_price_arrow));

            chartView = ((ChartWebView) findViewById(R.id.web_view_chart));
            chartView.setBackgroundColor(this.getResources().getColor(ThemeResources.lightDarkTextColors[settings.getTheme()]));
            chartView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            chartView.setChartWebViewEventListener(this);
            // A touch on the chart opens the full chart page.
            chartView.setOnTouchListener(this);

            // quote items
            quoteItems = new QuoteItemView[13];
            // Order matters: onDataReceived fills rows by index, so moving an id moves its value.
            int[] quoteItemIds = new int[]{R.id.quote_item_1, R.id.quote_item_2, R.id.quote_item_3,
                    R.id.quote_item_4, R.id.quote_item_5, R.id.quote_item_6, R.id.quote_item_7,
                    R.id.quote_item_8, R.id.quote_item_9, R.id.quote_item_10, R.id.quote_item_11,
                    R.id.quote_item_12, R.id.quote_item_13};
            for (int i = 0; i < quoteItemIds.length; i++) {
                this.quoteItems[i] = ((QuoteItemView) findViewById(quoteItemIds[i]));

                quoteItems[i].setTextColorLeft(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
                quoteItems[i].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
            }

            // The fifth row is also clickable and is handled by onClick.
            linkedSymbolView = findViewById(quoteItemIds[4]);
            linkedSymbolView.setOnClickListener(this);

            // The first load comes last, after every view that onDataReceived writes to is bound.
            if (!this.symbol.equals("")) {
                loadQuote(this.symbol);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Clearing the field on focus gives an empty box for a new symbol; onDataReceived writes
        // text back only while the field is unfocused or on an error.
        if (v.getId() == R.id.edit_text_input && hasFocus) {
            inputEditText.setText("");
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Enter submits, so one press loads once.
        if (v.getId() == R.id.edit_text_input && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            CommonUtils.hideKeyboard(this, inputEditText);
            // Empty input is ignored, but Enter is still consumed. Moving focus away lets the next
            // result write the symbol back into the field.
            if (!(inputEditText.getText().toString().equals(""))) {
                focusView.requestFocus();
                loadQuote(inputEditText.getText().toString());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the web view as well. The chart page opens only on
        // release and only when a symbol is set.
        if (v.getId() == R.id.web_view_chart && MotionEvent.ACTION_UP == event.getAction()) {
            if (!symbol.equals("")) {
                // open the chart page
                Bundle bundle = new Bundle();
                bundle.putString("symbol", symbol);
                bundle.putInt("page_id", 50);
                CommonUtils.startActivityWithExtras(this, USStockChartActivity.class, false, bundle);
            }
            return false;
        }
        return false;
    }
}
