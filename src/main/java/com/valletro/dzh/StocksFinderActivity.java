/*
 * Runs the stock search screen. Pressing Enter in the input starts a request tagged "4", and
 * onDataReceived refills the shared results list from the reply and refreshes the adapter. The
 * adapter's add buttons come back to onClick, which adds the stock id to either the recent-search
 * ids or the portfolio, depending on latestSearchMode. It then saves that list and gives it back
 * to the adapter as the added codes. Outside add-stock mode, tapping a row opens a quote screen
 * for its symbol. A global layout listener fixes the layout height once and hides the footer while
 * the keyboard is shown.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.StockSearchAdapter;
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

public class StocksFinderActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener,
        AdapterView.OnItemClickListener {

    /**
     * Read from the bundle's "add_stock" flag and passed to the adapter. When true, rows get no
     * item click listener, so only the add buttons act.
     */
    private boolean addStockMode = false;
    /**
     * Chooses which list the adapter marks as added and which list the add button writes to:
     * recent ids when true, the portfolio when false. It stays false when no bundle was passed.
     */
    private boolean latestSearchMode;
    private EditText searchInput;
    private ListView resultList;
    /**
     * Created once in onCreate and handed to the adapter. It is cleared and refilled in place,
     * never reassigned, so notifyDataSetChanged is enough for the adapter to show new rows.
     */
    private List<StockQuote2> results;
    private StockSearchAdapter resultAdapter;
    private LinearLayout stockFinderLayout;
    /**
     * Remembers the last keyboard state, so the footer is only toggled when the state changes and
     * not on every layout pass.
     */
    boolean keyboardVisible = false;
    /**
     * Makes the height fix in the layout listener run only on the first layout pass.
     */
    private boolean layoutAdjusted = false;

    /**
     * Adjust the layout to prevent from the overlap that the keyboard brings in
     */
    public void adjustLayoutForKeyboard() {
        // The keyboard height is measured as the difference between the root view's height and
        // this content view's height.
        final View contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // On the first layout, the finder layout gets a fixed pixel height equal to the
                // content height measured then, so later content resizes leave it unchanged. The
                // cast requires its parent to be a FrameLayout, and stockFinderLayout must already
                // be assigned.
                if (!layoutAdjusted) {
                    layoutAdjusted = true;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stockFinderLayout.getLayoutParams();
                    lp.height = contentView.getHeight();
                    stockFinderLayout.setLayoutParams(lp);
                }
                // Example: root 1920 and content 1100 give 820, which is over 100, so the keyboard
                // counts as shown. Root 1920 and content 1845 give 75, so it counts as hidden.
                int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
                if (heightDiff > 100) {
                    // footerView comes from the base class and may be null. It is only hidden on
                    // the change from hidden to shown.
                    if (!keyboardVisible && footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    keyboardVisible = true;
                } else if (keyboardVisible) {
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                    keyboardVisible = false;
                }
            }
        });
    }

    @Override
    public void onDataReceived(String id, List<?> results) {
        // Only replies tagged "4", the tag onKey sends, are used. A null or empty reply still
        // clears the list, so the screen shows no rows.
        if (id.equals("4")) {
            this.results.clear();
            if (results != null && results.size() > 0) {
                // Unchecked cast: the reply for tag "4" must hold StockQuote2 items.
                this.results.addAll((List<StockQuote2>) results);
            }
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.button_add) {
            // The add button's tag must hold an Integer stock id. Any other type fails the cast,
            // and a null tag fails on unboxing.
            int stockId = (Integer) view.getTag();
            if (latestSearchMode) {
                // When addRecentId returns false, only the failure toast is shown and nothing is
                // saved.
                if (settings.addRecentId(stockId)) {
                    Toast.makeText(this, R.string.add_to_latest_search, Toast.LENGTH_LONG).show();
                    PreferenceStore.saveLatestSearch(this, settings);
                    // The adapter gets the updated recent ids, so the newly added row is drawn as
                    // added.
                    resultAdapter.setAddedCodes(settings.getRecentIds());
                    resultAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.add_to_latest_search_fail,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // Same flow as the recent branch, but for the portfolio: save it on success, then
                // refresh the adapter's added codes.
                if (settings.addToPortfolio(stockId)) {
                    settings.getSortKey();
                    Toast.makeText(this, R.string.add_to_my_portfolio, Toast.LENGTH_LONG).show();
                    PreferenceStore.saveMyPortfolio(this, settings);
                    resultAdapter.setAddedCodes(settings.getPortfolio());
                    resultAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.add_to_my_portfolio_fail, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a username, the screen only redirects with menu code 101, which SwitchActivity
        // maps to the login screen. No views or fields are set up.
        if (((MWinner) getApplication()).getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101,
                    false);
        } else {
            this.setContentView(R.layout.stocks_finder);
            stockFinderLayout = (LinearLayout) findViewById(R.id.layout_stock_finder);
            // Must run after stockFinderLayout is assigned, because the listener reads it.
            adjustLayoutForKeyboard();
            super.initViews();
            // The page key is the built layout key with "search" appended. It is used both to
            // clear the hook and as the page name.
            String pageKey = CommonUtils.buildLayoutKey(this.getApplication(),
                    settings.getLanguage(), false, false, true) + "search";
            CommonUtils.clearHook(this, pageKey);
            this.setPageName(pageKey);

            Bundle b = this.getIntent().getBundleExtra("bundle");
            if (b != null) {
                addStockMode = b.getBoolean("add_stock", false);
                latestSearchMode = b.getBoolean("latest_search");
            }
            searchInput = (EditText) this.findViewById(R.id.edit_text_input);
            searchInput.setOnKeyListener(this);
            results = new Vector<StockQuote2>();
            // The adapter is seeded with the list that matches the mode, so stocks already added
            // show as added from the start.
            resultAdapter = latestSearchMode ? new StockSearchAdapter(this, results,
                    settings.getLanguage(), addStockMode, settings.getRecentIds(), this)
                    : new StockSearchAdapter(this, results, settings.getLanguage(),
                            addStockMode, settings.getPortfolio(), this);
            resultList = (ListView) this.findViewById(R.id.list_view_stock);
            ((MWinner) getApplication()).isDebug();
            resultList.setAdapter(resultAdapter);
            if (!addStockMode) {
                resultList.setOnItemClickListener(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MWinner) getApplication()).isDebug();
        // Negative positions are ignored before the adapter is indexed.
        if (position < 0) {
            return;
        }
        StockQuote2 quote = resultAdapter.getItem(position);
        Bundle b = new Bundle();
        b.putString("symbol", quote.getSymbol());
        // The debug flag chooses the teletext quote screen over the normal one, the same choice
        // SwitchActivity makes for menu code 1.
        CommonUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isDebug() ?
                        TeletextActivity.class :
                        QuoteActivity.class, false, b);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acts once per Enter press, on key release. The ACTION_DOWN event and other keys return
        // false, so the EditText still handles them.
        if (view.getId() == R.id.edit_text_input && event.getAction() == KeyEvent.ACTION_UP &&
                keyCode == KeyEvent.KEYCODE_ENTER) {
            CommonUtils.hideKeyboard(this, searchInput);
            loadingDialog.show();
            requestTask = new RequestTask();
            // The first element, "4", is the tag the reply arrives with in onDataReceived. The URL
            // is built from the trimmed input text and the language.
            requestTask.execute(new String[]{
                    "4",
                    UrlBuilder.buildNewsSearchUrl((MWinner) super.getApplication(),
                            searchInput.getText().toString().trim(),
                            settings.getLanguage())
            });
            return true;
        }
        return false;
    }

}
