/*
 * Shows basic fundamentals for one numeric stock symbol across seven tabs chosen by categoryIndex:
 * tabs 0–4 load a themed web page into webView, tab 5 lists related securities and tab 6 lists
 * related warrants and CBBCs. showCategory switches visibility and starts the fetch for a tab,
 * while requestSymbolDetails fetches the header name; replies arrive in onDataReceived keyed by
 * the type string sent with each request ("2", "34", "35"). Symbol, tab, report type and warrant
 * mode are fields shared by the click, number-pad and spinner handlers, and each change re-runs
 * showCategory so the visible tab reloads with the new values.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.RelatedSecuritiesAdapter;
import com.valletro.android.adapter.RelatedWarrantsAdapter;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.BasicFundamentalsCategoryBar;
import com.valletro.android.view.NumPadDialog;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

/**
 * Acts as click listener for the tab bar, input view, type row, header and warrant toggles, as
 * item listener for the stock list and type spinner, and as number listener of the symbol dialog,
 * so every user action lands in one of the handlers below.
 */
public class BasicFundamentalsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        NumPadDialog.NumberListener {

    /**
     * Index into the basic_fundamentals_type string array; only the earnings, profit-and-loss and
     * balance-sheet tabs (1, 3, 4) pass it to their URL builders.
     */
    private int typeIndex = 0;
    /**
     * Current tab, 0 to 6, matching the cases in showCategory and the order of the category
     * buttons in onClick; it is also stored as the "position" intent extra.
     */
    private int categoryIndex = 0;
    /**
     * 0 shows warrants (call/put) and 1 shows CBBCs (bull/bear) in warrantListView, as applied by
     * updateWarrantTabs.
     */
    private int warrantMode = 0;
    private BasicFundamentalsCategoryBar categoryBar;
    /**
     * Stock code as a digit string; requestSymbolDetails parses it with Integer.parseInt, so it
     * must stay numeric.
     */
    private String symbol;
    private EditText symbolInput;
    private View titleLayout;
    private TextView nameText;
    private TextView symbolText;
    private View methodLayout;
    private TextView methodText;
    private TextView lastUpdateText;
    private RelatedSecuritiesAdapter stockAdapter;
    private ListView stockListView;
    private View stockHeaderLayout;
    /**
     * Backing list handed to stockAdapter in onCreate; replies refill it in place and notify the
     * adapter rather than assigning a new list.
     */
    private List<StockQuote2> stocks;
    private View typeLayout;
    private TextView typeText;
    private View inputView;
    private Spinner typeSpinner;
    /**
     * Rows for the warrant view, six cells each: cells 0–2 come from the call list and cells 3–5
     * from the put list at the same row index.
     */
    private List<String[]> callRows;
    /**
     * Same six-cell layout as callRows, with bull cells in 0–2 and bear cells in 3–5.
     */
    private List<String[]> bullRows;
    private RelatedWarrantsAdapter callAdapter;
    private RelatedWarrantsAdapter bullAdapter;
    private ListView warrantListView;
    /**
     * Created on the first tap of the input view and reused afterwards.
     */
    private NumPadDialog symbolDialog;
    private WebView webView;
    private View relatedWarrantLayout;
    private ToggleButton warrantToggle;
    private ToggleButton cbbcToggle;
    private TextView relatedWarrantsText;
    private TextView relatedCbbcsText;
    private TextView callText;
    private TextView putText;

    /**
     * Asks for a watch-list quote of the single current symbol, tagged "2", so onDataReceived can
     * fill the name and symbol in the header. A non-numeric symbol makes parseInt throw before the
     * progress dialog is shown.
     */
    private void requestSymbolDetails() {
        MWinner app = ((MWinner) super.getApplication());
        List<Integer> symbols = new Vector<Integer>();
        symbols.add(Integer.parseInt(symbol));
        super.progressDialog.show();
        super.requestTask = new RequestTask();
        super.requestTask.execute(new String[] {
                "2",
                UrlBuilder.buildWatchListQ(app, symbols,
                        super.settings.getLanguage()) });
    }

    /**
     * Switches the screen to one tab and starts loading its content; it is called again with the
     * same index whenever symbol or typeIndex change, which reloads that tab. Each case shows
     * exactly one of webView, stockListView and relatedWarrantLayout, shows the type row only when
     * the page depends on typeIndex, and names the page with a key built from the language plus a
     * per-tab suffix. Indexes outside 0–6 match no case.
     */
    private void showCategory(int category) {
        categoryIndex = category;
        // Keeps the "position" extra in step with the tab, since onCreate reads the starting tab
        // from that extra.
        super.getIntent().putExtra("position", categoryIndex);
        super.setPageTitle(getString(ThemeResources.basicFundamentalsTabTitles[categoryIndex]));
        switch (categoryIndex) {
            // Profile: a web page for the symbol with no report type, so the type row is hidden.
            case 0:
                titleBar.hideView(R.id.button_refresh);
                categoryBar.selectCategory(categoryIndex);
                typeLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                // Every web URL carries language, theme and up/down colour so the page follows the
                // app's settings.
                webView.loadUrl(UrlBuilder.buildProfileUrlForSymbol(symbol,
                        super.settings.getLanguage(), super.settings.getTheme(),
                        super.settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);
                // All tabs build their page key the same way and differ only in the suffix;
                // clearHook is given the key before setPageName records it.
                String pageKeyCategoryIndex0 = CommonUtils.buildLayoutKey(
                        this.getApplication(), super.settings.getLanguage(),
                        false, true, true)
                        + "fun_profile";
                CommonUtils.clearHook(this, pageKeyCategoryIndex0);
                super.setPageName(pageKeyCategoryIndex0);
                break;
            // Earnings: like the profile, but the type row is shown and typeIndex goes into the
            // URL, so choosing another type reloads this page.
            case 1:
                titleBar.hideView(R.id.button_refresh);
                categoryBar.selectCategory(categoryIndex);
                typeLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.loadUrl(UrlBuilder.buildEarningsUrlForSymbol(symbol,
                        typeIndex, super.settings.getLanguage(),
                        super.settings.getTheme(),
                        super.settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);
                String pageKeyCategoryIndex1 = CommonUtils.buildLayoutKey(
                        this.getApplication(), super.settings.getLanguage(),
                        false, true, true)
                        + "fun_earnings";
                CommonUtils.clearHook(this, pageKeyCategoryIndex1);
                super.setPageName(pageKeyCategoryIndex1);
                break;
            // Statistics: a web page without report type.
            case 2:
                titleBar.hideView(R.id.button_refresh);
                categoryBar.selectCategory(categoryIndex);
                typeLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.loadUrl(UrlBuilder.buildStatisticsUrlForSymbol(symbol,
                        super.settings.getLanguage(), super.settings.getTheme(),
                        super.settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);
                String pageKeyCategoryIndex2 = CommonUtils.buildLayoutKey(
                        this.getApplication(), super.settings.getLanguage(),
                        false, true, true)
                        + "fun_stat";
                CommonUtils.clearHook(this, pageKeyCategoryIndex2);
                super.setPageName(pageKeyCategoryIndex2);
                break;
            // Profit and loss: uses typeIndex in its URL like earnings.
            case 3:
                titleBar.hideView(R.id.button_refresh);
                categoryBar.selectCategory(categoryIndex);
                typeLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.loadUrl(UrlBuilder.buildProfitLossUrlForSymbol(symbol,
                        typeIndex, super.settings.getLanguage(),
                        super.settings.getTheme(),
                        super.settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);
                String pageKeyCategoryIndex3 = CommonUtils.buildLayoutKey(
                        this.getApplication(), super.settings.getLanguage(),
                        false, true, true)
                        + "fun_pl";
                CommonUtils.clearHook(this, pageKeyCategoryIndex3);
                super.setPageName(pageKeyCategoryIndex3);
                break;
            // Balance sheet: uses typeIndex in its URL like earnings.
            case 4:
                titleBar.hideView(R.id.button_refresh);
                categoryBar.selectCategory(categoryIndex);
                typeLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.loadUrl(UrlBuilder.buildBalanceSheetUrlForSymbol(symbol,
                        typeIndex, super.settings.getLanguage(),
                        super.settings.getTheme(),
                        super.settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);
                String pageKeyCategoryIndex4 = CommonUtils.buildLayoutKey(
                        this.getApplication(), super.settings.getLanguage(),
                        false, true, true)
                        + "fun_balancesheet";
                CommonUtils.clearHook(this, pageKeyCategoryIndex4);
                super.setPageName(pageKeyCategoryIndex4);
                break;
            // Related securities: the only tab that shows the refresh button; it swaps the web
            // view for the stock list with its method and header rows, and fetches the list afresh
            // each time the tab is shown.
            case 5:
                titleBar.showView(R.id.button_refresh);
                categoryBar.selectCategory(categoryIndex);
                typeLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.VISIBLE);
                stockHeaderLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                stockListView.setVisibility(View.VISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);
                ((MWinner) super.getApplication()).isDebug();
                // The reply comes back through onDataReceived under type "34".
                super.progressDialog.show();
                super.requestTask = new RequestTask();
                super.requestTask
                        .execute(new String[] {
                                "34",
                                UrlBuilder.buildAssociateStockUrlForLang(
                                        (MWinner) super.getApplication(),
                                        super.settings.getLanguage(), symbol) });
                String pageKeyCategoryIndex5 = CommonUtils.buildLayoutKey(
                        this.getApplication(), super.settings.getLanguage(),
                        false, true, true)
                        + "fun_relatedsecurities";
                CommonUtils.clearHook(this, pageKeyCategoryIndex5);
                super.setPageName(pageKeyCategoryIndex5);
                break;
            // Related warrants and CBBCs: shows the warrant panel, whose list adapter was chosen
            // by updateWarrantTabs, and fetches both row sets in one request.
            case 6:
                titleBar.hideView(R.id.button_refresh);
                categoryBar.selectCategory(categoryIndex);
                typeLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.setVisibility(View.INVISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.VISIBLE);
                ((MWinner) super.getApplication()).isDebug();
                // The reply comes back through onDataReceived under type "35" and fills callRows and
                // bullRows.
                super.progressDialog.show();
                super.requestTask = new RequestTask();
                super.requestTask
                        .execute(new String[] {
                                "35",
                                UrlBuilder.buildRelatedQuoteUrlForSymbol(symbol) });
                String pageKeyCategoryIndex6 = CommonUtils.buildLayoutKey(
                        this.getApplication(), super.settings.getLanguage(),
                        false, true, true)
                        + "fun_warrantscbbc";
                CommonUtils.clearHook(this, pageKeyCategoryIndex6);
                super.setPageName(pageKeyCategoryIndex6);
                break;
        }
    }

    /**
     * Makes the toggle pair behave like two tabs: the selected toggle is checked and disabled so
     * tapping it again does nothing, the other is unchecked and enabled. Column headers switch
     * between call/put and bull/bear and the list switches between callAdapter and bullAdapter.
     * Indexes other than 0 and 1 change nothing.
     */
    private void updateWarrantTabs(int index) {
        switch (index) {
            case 0:
                warrantToggle.setChecked(true);
                warrantToggle.setEnabled(false);
                cbbcToggle.setChecked(false);
                cbbcToggle.setEnabled(true);
                relatedWarrantsText.setTextColor(getResources().getColor(
                        ThemeResources.relatedWarrantSelectColors[super.settings
                                .getTheme()]));
                relatedCbbcsText.setTextColor(getResources().getColor(
                        ThemeResources.relatedWarrantColors[super.settings
                                .getTheme()]));
                callText.setText(R.string.basic_fundamentals_call);
                putText.setText(R.string.basic_fundamentals_put);
                // In both modes the left header takes the green/red pair and the right the
                // red/green pair for the current theme and up/down colour setting; only the labels
                // differ.
                callText.setTextColor(getResources().getColor(
                        ThemeResources.greenRedColorPairs[super.settings
                                .getTheme()][super.settings.getUpDownColor()]));
                putText.setTextColor(getResources().getColor(
                        ThemeResources.redGreenColorPairs[super.settings
                                .getTheme()][super.settings.getUpDownColor()]));
                // Swapping the adapter is what changes the rows shown; each adapter keeps its own
                // list, filled by the "35" reply.
                warrantListView.setAdapter(callAdapter);
                break;
            case 1:
                warrantToggle.setChecked(false);
                warrantToggle.setEnabled(true);
                cbbcToggle.setChecked(true);
                cbbcToggle.setEnabled(false);
                relatedWarrantsText.setTextColor(getResources().getColor(
                        ThemeResources.relatedWarrantColors[super.settings
                                .getTheme()]));
                relatedCbbcsText.setTextColor(getResources().getColor(
                        ThemeResources.relatedWarrantSelectColors[super.settings
                                .getTheme()]));
                callText.setText(R.string.basic_fundamentals_bull);
                putText.setText(R.string.basic_fundamentals_bear);
                callText.setTextColor(getResources().getColor(
                        ThemeResources.greenRedColorPairs[super.settings
                                .getTheme()][super.settings.getUpDownColor()]));
                putText.setTextColor(getResources().getColor(
                        ThemeResources.redGreenColorPairs[super.settings
                                .getTheme()][super.settings.getUpDownColor()]));
                warrantListView.setAdapter(bullAdapter);
                break;
        }
    }

    /**
     * Dispatches on the type string sent with each request; types other than "2", "34" and "35"
     * are ignored.
     */
    @Override
    public void onDataReceived(String responseType, List<?> data) {
        if (responseType
                .equals("2")) {
            // Only the first quote is used; a null or empty reply leaves the header unchanged.
            if (data != null && data.size() > 0) {
                StockQuote2 stock = (StockQuote2) data.get(0);
                nameText.setText(stock.getInstrumentName());
                symbolText.setText(stock.getSymbol());
            }
        } else if (responseType
                .equals("34")) {
            // stocks is the list stockAdapter reads, so it is cleared and refilled in place rather
            // than reassigned.
            stocks.clear();
            if (data != null && data.size() > 0) {
                stocks.addAll((List<StockQuote2>) data);
            }
            // With no stocks the method and last-update texts keep their previous values, but the
            // adapter is still notified so the list empties.
            if (stocks.size() > 0) {
                // The first stock's update method decides the label: "D" shows the 15-minute-delay
                // text, any other value the real-time text.
                if (stocks.get(0).getUpdateMethod().equals("D")) {
                    methodText.setText(R.string.delay_15_mins);
                } else {
                    methodText.setText(R.string.real_time_by_request);
                }
                // The last-update text is whatever findMaxValue returns for the whole list.
                lastUpdateText
                        .setText(CommonUtils.findMaxValue(stocks));
            }
            stockAdapter.notifyDataSetChanged();
        } else if (responseType
                .equals("35")) {
            // Both row lists are rebuilt from scratch, which also drops rows left from an earlier
            // symbol.
            callRows.clear();
            bullRows.clear();

            // With no data the rows stay cleared.
            if (data != null && data.size() > 0) {
                String[] row = null;
                List<String> cells = null;
                String cell = null;
                String title = null;
                int r = 0;
                int c = 0;
                int rowType = 0;

                // each list starts with its type (call/put/bull/bear), followed by cells in groups of three
                for (int i = 0; i < data.size(); i++) {
                    cells = (List<String>) data.get(i);
                    for (int j = 0; j < cells.size(); j++) {
                        cell = cells.get(j);
                        // Cell j (from 1) falls in row (j-1)/3, column (j-1)%3: for example j = 1,
                        // 2, 3 fill row 0 columns 0–2 and j = 5 fills row 1 column 1. For j = 0
                        // these values are not used.
                        r = (j - 1) / 3;
                        c = (j - 1) % 3;
                        // The first cell names the list and selects which row list and which half
                        // of each row receive the cells that follow.
                        if (j == 0) {
                            // Titles are compared in lower case, so "CALL" or "Call" match as
                            // well.
                            title = cell.toLowerCase();
                            if (title.equals("call")) {
                                rowType = 0;
                            } else if (title.equals("put")) {
                                rowType = 1;
                            } else if (title.equals("bull")) {
                                rowType = 2;
                            } else if (title.equals("bear")) {
                                rowType = 3;
                            }
                        } else {
                            // row is reset so a failed get below yields a fresh array instead of
                            // the previous cell's row.
                            row = null;
                            switch (rowType) {
                                case 0:
                                    // get throws when r is past the end; the catch leaves row null
                                    // so a new six-cell row is made. Call and put thus share rows:
                                    // whichever list reaches a row index first creates it and the
                                    // other fills the other half.
                                    try {
                                        row = callRows.get(r);
                                    } catch (Exception ex) {
                                    }
                                    if (row == null) {
                                        row = new String[6];
                                    }
                                    row[c] = cell;
                                    // r grows by one only every three cells, so it never exceeds
                                    // the list size and add appends exactly at index r.
                                    if (r >= callRows.size())
                                        callRows.add(row);
                                    else
                                        callRows.set(r, row);
                                    break;
                                case 1:
                                    try {
                                        row = callRows.get(r);
                                    } catch (Exception ex) {
                                    }
                                    if (row == null) {
                                        row = new String[6];
                                    }
                                    // Put cells go into columns 3–5 of the row holding the call
                                    // cells of the same row index; e.g. the put list's cell j = 2
                                    // lands in callRows row 0, cell 4.
                                    row[c + 3] = cell;
                                    if (r >= callRows.size())
                                        callRows.add(row);
                                    else
                                        callRows.set(r, row);
                                    break;
                                case 2:
                                    try {
                                        row = bullRows.get(r);
                                    } catch (Exception ex) {
                                    }
                                    if (row == null) {
                                        row = new String[6];
                                    }
                                    // Bull cells fill columns 0–2 of bullRows, mirroring the call
                                    // case.
                                    row[c] = cell;
                                    if (r >= bullRows.size())
                                        bullRows.add(row);
                                    else
                                        bullRows.set(r, row);
                                    break;
                                case 3:
                                    try {
                                        row = bullRows.get(r);
                                    } catch (Exception ex) {
                                    }
                                    if (row == null) {
                                        row = new String[6];
                                    }
                                    // Bear cells fill columns 3–5 of bullRows, mirroring the put
                                    // case.
                                    row[c + 3] = cell;
                                    if (r >= bullRows.size())
                                        bullRows.add(row);
                                    else
                                        bullRows.set(r, row);
                                    break;
                            }
                        }
                    }
                }
            }
            // Both adapters are notified even when the reply is empty, so whichever list is
            // showing refreshes.
            callAdapter.notifyDataSetChanged();
            bullAdapter.notifyDataSetChanged();
        }
    }

    // NumberListener
    @Override
    public boolean onNumberEntered(int number) {
        // Turns the entered number into the symbol string, normalises it with the same "00000"
        // pattern used in onCreate, then reloads the current tab and the header, both with the new
        // symbol.
        symbol = number + "";
        symbol = CommonUtils.formatStringNumber(symbol, "00000");
        symbolInput.setText(symbol);
        showCategory(categoryIndex);
        requestSymbolDetails();
        return true;
    }

    // OnClickListener
    @Override
    public void onClick(View v) {
        // Tab buttons map to showCategory indexes 0–6 in the same order as its cases; ids not
        // handled here go to the base class's onClick.
        switch (v.getId()) {
            case R.id.button_bf_profile:
                showCategory(0);
                break;
            case R.id.button_bf_earnings:
                showCategory(1);
                break;
            case R.id.button_bf_statistics:
                showCategory(2);
                break;
            case R.id.button_bf_profit_loss:
                showCategory(3);
                break;
            case R.id.button_bf_balance_sheet:
                showCategory(4);
                break;
            case R.id.button_bf_related_securities:
                showCategory(5);
                break;
            case R.id.button_bf_related_warrants:
                showCategory(6);
                break;
            case R.id.text_view_symbol_1: // stock list
            case R.id.text_view_symbol_2:
            case R.id.text_view_symbol_3:
            case R.id.text_view_symbol_4:
            case R.id.text_view_symbol_5:
            case R.id.text_view_symbol_6:
                // This local symbol hides the field: it holds the tapped view's text, while the
                // field keeps the current stock.
                String symbol = ((TextView) v).getText().toString();
                try {
                    // parseInt only checks that the text is numeric; non-numeric or empty text
                    // throws and the catch makes the tap do nothing.
                    Integer.parseInt(symbol);
                    Bundle data = new Bundle();
                    data.putString("symbol", symbol);
                    // The debug flag picks TeletextActivity instead of QuoteActivity as the quote
                    // screen; the header tap and stock-list items make the same choice.
                    boolean isDebug = ((MWinner) super.getApplication()).isDebug();
                    Class<?> quoteActivity = (isDebug ? TeletextActivity.class
                            : QuoteActivity.class);
                    CommonUtils
                            .startActivityWithExtras(this, quoteActivity, true, data);
                } catch (Exception ex) {
                }
                break;
            case R.id.view_input:
                // Lazy creation means the title and listener are set only once.
                if (symbolDialog == null) {
                    symbolDialog = new NumPadDialog(this);
                    symbolDialog.setTitle(R.string.input_stock_symbol);
                    symbolDialog.setNumberListener(this);
                }
                symbolDialog.show();
                break;
            case R.id.layout_type:
                // The spinner is opened through this row: its prompt is set to the current tab's
                // title and performClick opens the drop-down as if it were tapped.
                typeSpinner
                        .setPromptId(ThemeResources.basicFundamentalsTabTitles[categoryIndex]);
                typeSpinner.performClick();
                break;
            case R.id.layout_basic_fundamentals_title: // stock details
                Bundle extras = new Bundle();
                // Here this.symbol is the field, so the quote screen opens for the stock currently
                // shown.
                extras.putString("symbol", this.symbol);
                boolean isDebug2 = ((MWinner) super.getApplication())
                        .isDebug();
                Class<?> targetActivity = (isDebug2 ? TeletextActivity.class
                        : QuoteActivity.class);
                CommonUtils.startActivityWithExtras(this,
                        targetActivity, true, extras);
                break;
            case R.id.button_warrant:
                warrantMode = 0;
                updateWarrantTabs(warrantMode);
                break;
            case R.id.button_cbbc:
                warrantMode = 1;
                updateWarrantTabs(warrantMode);
                break;
            default:
                super.onClick(v);
        }
    }

    // Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a username the switch menu is opened instead; no layout is set and none of the
        // fields below are initialised.
        if (((MWinner) super.getApplication()).getUsername() == null) {
            CommonUtils.openSwitchMenu(this,
                    101, false);
        } else {
            super.setContentView(R.layout.basic_fundamentals);
            super.initViews();

            // The starting symbol comes from the "symbol" value in the "bundle" extra, else the
            // first recent id in settings, else "00001" below.
            Bundle data = getIntent().getBundleExtra("bundle");
            if (data != null && data.getString("symbol") != null) {
                symbol = data.getString("symbol");
            } else if (super.settings.getRecentIds().size() > 0) {
                symbol = (String.valueOf(super.settings.getRecentIds().get(0)) + "");
            }

            categoryBar = (BasicFundamentalsCategoryBar) this
                    .findViewById(R.id.h_scroll_button_view_bar);
            categoryBar.setOnClickListener(this);

            // input
            symbolInput = (EditText) this.findViewById(R.id.edit_text_input);
            symbolInput.setOnClickListener(this);
            if (symbol == null)
                symbol = "00001";
            // Every symbol goes through the "00000" pattern, as in onNumberEntered.
            symbol = CommonUtils.formatStringNumber(symbol,
                    "00000");
            symbolInput.setText(symbol);

            inputView = this.findViewById(R.id.view_input);
            inputView.setOnClickListener(this);

            // type
            typeSpinner = (Spinner) this.findViewById(R.id.spinner_type);
            // The same string array feeds the spinner and the type label, so typeIndex indexes
            // both.
            String[] types = (String[]) this.getResources().getStringArray(
                    R.array.basic_fundamentals_type);
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, types);
            typeAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(typeAdapter);
            // The listener is set before setSelection(typeIndex); onItemSelected ignores a
            // position equal to typeIndex, so a callback for this initial selection reloads
            // nothing.
            typeSpinner.setOnItemSelectedListener(this);
            typeSpinner.setSelection(typeIndex);

            typeLayout = this.findViewById(R.id.layout_type);
            typeLayout.setOnClickListener(this);

            typeText = (TextView) this.findViewById(R.id.text_view_type);
            typeText.setText(types[typeIndex]);

            titleLayout = this
                    .findViewById(R.id.layout_basic_fundamentals_title);
            titleLayout.setOnClickListener(this);

            nameText = (TextView) this.findViewById(R.id.text_view_name);
            symbolText = (TextView) this.findViewById(R.id.text_view_symbol);
            symbolText.setText(symbol);

            methodLayout = this.findViewById(R.id.layout_method);
            methodText = (TextView) this.findViewById(R.id.text_view_method);
            lastUpdateText = (TextView) this
                    .findViewById(R.id.text_view_last_update);
            stockHeaderLayout = this.findViewById(R.id.layout_stock_header);
            // stocks, callRows and bullRows are created once here and shared with their adapters;
            // later replies fill them in place.
            stocks = new Vector<StockQuote2>();
            stockAdapter = new RelatedSecuritiesAdapter(this, stocks,
                    super.settings);

            stockListView = (ListView) this.findViewById(R.id.list_view_stock);
            ((MWinner) super.getApplication()).isDebug();
            stockListView.setAdapter(stockAdapter);
            // Only the stock list gets this item listener, so onItemClick can read positions from
            // stockAdapter.
            stockListView.setOnItemClickListener(this);

            callRows = new Vector<String[]>();
            bullRows = new Vector<String[]>();
            callAdapter = new RelatedWarrantsAdapter(this, callRows, this);
            bullAdapter = new RelatedWarrantsAdapter(this, bullRows, this);
            // warrantListView gets its adapter later, from updateWarrantTabs.
            warrantListView = (ListView) this
                    .findViewById(R.id.list_view_warrant_cbbc);
            ((MWinner) super.getApplication()).isDebug();

            webView = (WebView) this
                    .findViewById(R.id.web_view_basic_fundamentals);
            webView.setVisibility(View.VISIBLE);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.requestFocus();
            webView.requestFocusFromTouch();

            relatedWarrantLayout = this
                    .findViewById(R.id.layout_related_warrant);

            warrantToggle = (ToggleButton) this
                    .findViewById(R.id.button_warrant);
            warrantToggle.setOnClickListener(this);
            cbbcToggle = (ToggleButton) this.findViewById(R.id.button_cbbc);
            cbbcToggle.setOnClickListener(this);

            relatedWarrantsText = (TextView) this
                    .findViewById(R.id.text_view_related_warrants);
            relatedCbbcsText = (TextView) this
                    .findViewById(R.id.text_view_related_cbbcs);

            callText = (TextView) this.findViewById(R.id.text_view_call);
            putText = (TextView) this.findViewById(R.id.text_view_put);
            // Runs after both adapters, the toggles and the header texts exist, since it uses all
            // of them; mode 0 starts on warrants.
            updateWarrantTabs(warrantMode);

            // The starting tab comes from the "position" extra that showCategory also writes,
            // defaulting to profile (0).
            categoryIndex = getIntent().getIntExtra("position", 0);
            // showCategory needs symbol and every view above, so it comes last, followed by the
            // header request.
            showCategory(categoryIndex);
            requestSymbolDetails();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        ((MWinner) super.getApplication()).isDebug();
        // A negative position is ignored; otherwise the tapped row's stock opens in the quote
        // screen chosen by the debug flag.
        if (position < 0)
            return;

        StockQuote2 q = (StockQuote2) stockAdapter.getItem(position);
        Bundle data = new Bundle();
        data.putString("symbol", q.getSymbol());
        CommonUtils.startActivityWithExtras(this,
                ((MWinner) super.getApplication()).isDebug() ? TeletextActivity.class
                        : QuoteActivity.class, false, data);
    }

    // OnItemSelectedListener
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
            int position, long id) {
        // The check skips reloading when the same type is picked again. A new type reloads
        // whatever tab is current, though only tabs 1, 3 and 4 use typeIndex in their URL and show
        // the row that opens the spinner.
        if (typeIndex != position) {
            typeIndex = position;
            String[] types = (String[]) this.getResources().getStringArray(
                    R.array.basic_fundamentals_type);
            typeText.setText(types[typeIndex]);
            showCategory(categoryIndex);
        }
    }

    /**
     * Nothing to do here: the previous typeIndex stays in effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
