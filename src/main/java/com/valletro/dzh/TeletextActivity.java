/*
 * Shows live quotes for one stock, or two in dual mode, in five display modes, and keeps the
 * push-feed subscriptions matched to what is on screen. onResume starts a PushClient. onConnected
 * then posts subscriptionRefresher, which subscribes the current symbol, applies the mode's
 * subscriptions through onTabSelected and starts the dataUpdater loop. Feed callbacks queue
 * snapshots in shared lists under dataLock. Every 100 ms dataUpdater, on the main thread, keeps
 * only the newest of each and hands them to the view the display mode has placed in the container.
 * onPause stops every loop and the client, and onDisconnected retries after three seconds.
 */
package com.valletro.dzh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valletro.android.PreferenceStore;
import com.valletro.android.PushClient;
import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.BubblePopupInfo;
import com.valletro.android.model.MarketDepth;
import com.valletro.android.model.MarketQuote;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.RecentQuotes;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.SymbolList;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.TeletextBidAskView;
import com.valletro.android.view.TeletextBrokersView;
import com.valletro.android.view.TeletextDemoView;
import com.valletro.android.view.TeletextDualQuoteView;
import com.valletro.android.view.TeletextQuoteView;
import com.valletro.android.view.TeletextTabBar;
import com.valletro.android.view.TeletextView;
import com.valletro.tanrich.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import me.relex.circleindicator.CircleIndicator3;

/**
 * Hosts the quote views and implements the callbacks of the push client, chart view, tab bar and
 * number pad, so each of those components reports back here. onDisplayModeChanged creates the view
 * fields lazily and reuses them on later switches. Only the one that matches displayMode sits in
 * teletextContainer at a time.
 */
public class TeletextActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        PushClient.PushListener, ChartWebView.ChartWebViewEventListener,
        TeletextTabBar.TeletextTabBarEventListener, NumPadDialog.NumberListener {
    private TeletextQuoteView quoteView;
    private TeletextBidAskView bidAskView;
    private TeletextDualQuoteView dualQuoteView;
    private TeletextView teletextView;
    private TeletextBrokersView brokerView;
    private TeletextDemoView demoView;
    /**
     * Created on the first symbol-input tap and reused afterwards. isSecondSymbolInput is set just
     * before show(), and onNumberEntered reads it to know which symbol the entered number
     * replaces.
     */
    private NumPadDialog symbolInputDialog;
    private FrameLayout teletextContainer; // 交易頁面的父容器
    private TeletextTabBar tabBar;
    private ToggleButton drawerToggle;
    /**
     * Account taken from the application object. onCreate finishes the activity unless its level
     * is 2 or 3. Level 2 gets live data only in display mode 0; every other mode shows the demo
     * view.
     */
    private QuoteDetail accountInfo;
    /**
     * Replaced by a new PushClient on every resume and reconnect, and set to null on pause or
     * disconnect. Code that runs between those points depends on a live client being present.
     */
    private PushClient quoteSubscriber;
    /**
     * Loaded in onCreate and reloaded by brokerUpdateReceiver; the same map object is handed to
     * both broker views.
     */
    private HashMap<String, String> brokerInfoMap;
    /**
     * Last size reported by onChartSizeChanged. The refresh button reuses it and does nothing
     * while either value is still 0.
     */
    private int chartWidth; // 圖表寬度 (像素)
    private int chartHeight; // 圖表高度 (像素)
    /**
     * Latest snapshots for the current symbol, replaced by dataUpdater on each tick from the
     * queued lists; a value stays as it was when nothing new arrived. Both broker fields belong to
     * the current symbol: primaryBroker comes from the first broker map and secondaryBroker from
     * the second.
     */
    private StockQuote2 primaryQuote;
    private MarketDepth primaryQueueA;
    private MarketDepth primaryQueueB;
    private RecentQuotes primaryTrade;
    private SymbolList primaryBroker;
    private SymbolList secondaryBroker;
    /**
     * Latest snapshots for secondSymbol. They are filled only when the same feed event also
     * carried the current symbol. When both symbols are equal they are the very same objects as
     * the primary ones.
     */
    private StockQuote2 secondaryQuote;
    private MarketDepth secondaryQueueA;
    private MarketDepth secondaryQueueB;
    private RecentQuotes secondaryTrade;
    /**
     * Each two-element array holds one entry per popup slot: index 0 is the current symbol's popup
     * and index 1 the second stock's popup in dual mode. All entries stay null until
     * onDisplayModeChanged binds them for a non-demo mode, which is why hidePopups and resetPopup
     * check popupContainers[0] first.
     */
    private LinearLayout[] popupContainers = {null, null};
    private LinearLayout[] popupCasPosLayouts = {null, null};
    private LinearLayout[] popupVcmLayouts = {null, null};
    private LinearLayout[] popupButtonLayouts = {null, null};
    /**
     * Anchor data read from the active view when a popup button is tapped, and used straight away
     * by updateBubblePopupPosition.
     */
    private BubblePopupInfo currentBubblePopup;
    private ImageView[] casInfoIcons = {null, null};
    private ImageView[] vcmInfoIcons = {null, null};
    private View[] popupDividers = {null, null};

    private TextView[] casTitles = {null, null};
    private TextView[] casMessages = {null, null};
    private TextView[] iepIevValues = {null, null};
    private TextView[] casRefPrices = {null, null};
    private LinearLayout[] posSellLimitLayouts = {null, null};
    private TextView[] casPriceLimitTitles = {null, null};
    private TextView[] casPriceLimits = {null, null};
    private TextView[] posSellPriceLimits = {null, null};
    private TextView[] casImbalanceTexts = {null, null};
    private TextView[] casImbalanceSides = {null, null};
    private TextView[] vcmMessages = {null, null};

    private Button[] casButtons = {null, null};
    private Button[] vcmButtons = {null, null};

    /**
     * Per-slot flags that limit each kind of automatic popup to once per stock. clearPopupFlags
     * resets them when the popup is closed by hand or the stock changes, so the next matching
     * update can open it again.
     */
    private boolean[] casPopupShown = {false, false};
    private boolean[] posPopupShown = {false, false};
    private boolean[] vcmPopupShown = {false, false};

    /**
     * Number of VCM rows last placed in the pager for each slot. When a quote brings a different
     * row count, vcmPopupShown is cleared so the new trigger pops up again.
     */
    private int[] vcmRowCounts = {0, 0};

    /**
     * VCM pages per slot. updateBubblePopup builds a new adapter on every VCM update, and the
     * indicator follows the pager through the adapter's data observer.
     */
    private ViewPager2[] popupPagers = {null, null};
    private CircleIndicator3[] popupIndicators = {null, null};
    private TeletextActivity.BubblePopupAdapter[] popupAdapters = {null, null};
    /**
     * Assigned at the end of onCreate; updateBubblePopupPosition uses its measured height to turn
     * a screen y into a layout y.
     */
    private RelativeLayout mainLayout;

    private boolean isInitialLoad = true;
    private boolean isSecondSymbolInput = false;
    /**
     * Integer.MIN_VALUE marks a value not yet read. tabBarSlider copies the root layout's bottom
     * into it on its first run rather than when the field is created.
     */
    private int tabBarMaxTop = Integer.MIN_VALUE; // 導航欄可拉下的最低處
    /**
     * Symbols are decimal strings, parsed with Integer.parseInt throughout and formatted with the
     * "000000" pattern whenever they are used as feed keys. previousSymbol is the code
     * onNumberEntered unsubscribes, and the one dataUpdater falls back to when a code turns out to
     * be unknown.
     */
    private String currentSymbol = "1"; // 首要交易股票的代碼
    private String secondSymbol = "388"; // 雙股交易 - 第二項股票的代碼
    private String previousSymbol = "1"; // 上一個交易股票的代碼
    /**
     * Starting at -1 means the first onDisplayModeChanged call from onCreate never takes its
     * same-mode early return. Until then hidePopups and the render switch match no case.
     */
    private int displayMode = -1; // 顯示模式，-1 表示尚未初始化
    private Handler tabBarHandler = new Handler();

    private Animation slideInNextAnim;
    private Animation slideOutNextAnim;
    private Animation slideInPreviousAnim;
    private Animation slideOutPreviousAnim;

    /**
     * Scales by densityDpi over the 160 dpi baseline: at 480 dpi, 1 dp gives 1 * 480 / 160 = 3 px.
     * The float cast keeps fractional ratios such as 240 / 160 = 1.5.
     */
    private float dpToPx(float dp) {
        return dp * ((float)getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Moves the tab bar 10 px per step by rewriting its top margin, and reposts itself until it
     * reaches its end stop: tabBarMaxTop when the drawer toggle is checked, -20 when it is not.
     * Each run reads the current top, so flipping the toggle mid-way just turns the motion around.
     * Example: from top 0 toward a max of 95 it steps 10, 20 … 90, then 100 is clamped to 95 and
     * the loop ends.
     */
    private Runnable tabBarSlider = new Runnable() {

        @Override
        public void run() {
            if (tabBarMaxTop == Integer.MIN_VALUE) {
                tabBarMaxTop = rootLayout.getBottom();
            }

            if (drawerToggle.isChecked()) { // 拉下導航欄
                int y = tabBar.getTop();
                if (y < tabBarMaxTop) {
                    y += 10;
                }
                // Clamps so an overshoot by the 10 px step lands exactly on the end stop. The
                // equality check below needs that exact value to stop reposting.
                if (y > tabBarMaxTop) {
                    y = tabBarMaxTop;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
                lp.topMargin = y;
                tabBar.setLayoutParams(lp);
                if (y == tabBarMaxTop) {
                    return;
                }
            } else { // 導航欄縮回
                int y = tabBar.getTop();
                if (y > -20) {
                    y -= 10;
                }
                if (y < -20) {
                    y = -20;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
                lp.topMargin = y;
                tabBar.setLayoutParams(lp);
                if (y == -20) {
                    return;
                }
            }
            // Uses post, not postDelayed, so each step runs on the next pass of the main looper;
            // the slide speed therefore depends on how busy that thread is.
            tabBarHandler.post(tabBarSlider);
        }

    };

    /**
     * Queues filled by onQuoteUpdate on the feed's callback thread and drained by dataUpdater on
     * the main thread. Every add and every drain happens under dataLock, so a drain never sees one
     * list updated while its sibling is not yet.
     */
    private List<StockQuote2> primaryQuoteList = new Vector<>();

    private List<MarketDepth> primaryQueueAList = new Vector<>();

    private List<MarketDepth> primaryQueueBList = new Vector<>();

    private List<RecentQuotes> primaryTradeList = new Vector<>();

    private List<SymbolList> primaryBrokerList = new Vector<>();

    private List<SymbolList> secondaryBrokerList = new Vector<>();

    /**
     * Category of the last primary quote handed to updateBubblePopup. A change of category reruns
     * the popup logic even without the alert-changed flag, and the CAS info icon picks its help
     * page from this value.
     */
    private String currentAlertType = "";

    private List<StockQuote2> secondaryQuoteList = new Vector<>();

    private List<MarketDepth> secondaryQueueAList = new Vector<>();

    private List<MarketDepth> secondaryQueueBList = new Vector<>();

    private List<RecentQuotes> secondaryTradeList = new Vector<>();

    /**
     * Guards all ten queue lists together, so the primary and secondary entries of one feed event
     * are added and taken as a set.
     */
    private final Object dataLock = new Object();

    /**
     * Created on the thread that builds the activity, so dataUpdater runs on the main thread and
     * may touch views.
     */
    private Handler dataHandler = new Handler(); // 刷新數據

    /**
     * Main-thread render loop that reposts itself every 100 ms until onPause removes it. It first
     * swaps in the newest queued snapshot of each kind and drops the rest, so bursts between ticks
     * collapse into one render. It then checks full-refresh quotes for a blank instrument name and
     * feeds alerts to updateBubblePopup. Finally, on the view for displayMode, it calls the bind
     * method on a full refresh and the update method otherwise.
     */
    private Runnable dataUpdater = new Runnable() {

        @Override
        public void run() {
            synchronized (dataLock) {
                // Only the last element matters; the clear below discards older ones queued within
                // the same 100 ms.
                if (primaryQuoteList.size() > 0) {
                    primaryQuote = primaryQuoteList.get(primaryQuoteList.size() - 1);
                }
                if (primaryQueueAList.size() > 0) {
                    primaryQueueA = primaryQueueAList.get(primaryQueueAList.size() - 1);
                }
                if (primaryQueueBList.size() > 0) {
                    primaryQueueB = primaryQueueBList.get(primaryQueueBList.size() - 1);
                }
                if (primaryTradeList.size() > 0) {
                    primaryTrade = primaryTradeList.get(primaryTradeList.size() - 1);
                }
                if (primaryBrokerList.size() > 0) {
                    primaryBroker = primaryBrokerList.get(primaryBrokerList.size() - 1);
                }
                if (secondaryBrokerList.size() > 0) {
                    secondaryBroker = secondaryBrokerList.get(secondaryBrokerList.size() - 1);
                }
                if (secondaryQuoteList.size() > 0) {
                    secondaryQuote = secondaryQuoteList.get(secondaryQuoteList.size() - 1);
                }
                if (secondaryQueueAList.size() > 0) {
                    secondaryQueueA = secondaryQueueAList.get(secondaryQueueAList.size() - 1);
                }
                if (secondaryQueueBList.size() > 0) {
                    secondaryQueueB = secondaryQueueBList.get(secondaryQueueBList.size() - 1);
                }
                if (secondaryTradeList.size() > 0) {
                    secondaryTrade = secondaryTradeList.get(secondaryTradeList.size() - 1);
                }
                // Cleared inside the lock, so an event arriving now is kept for the next tick
                // instead of being lost between the read and the clear.
                primaryQuoteList.clear();
                primaryQueueAList.clear();
                primaryQueueBList.clear();
                primaryTradeList.clear();
                primaryBrokerList.clear();
                secondaryBrokerList.clear();
                secondaryQuoteList.clear();
                secondaryQueueAList.clear();
                secondaryQueueBList.clear();
                secondaryTradeList.clear();
            }

            // Level-2 accounts see the demo view in every mode except 0, so nothing is rendered
            // for them there; the loop still reposts.
            if (accountInfo.getLevel() != 2 || displayMode == 0) {
                boolean valid;
                // A full-refresh quote with a blank instrument name is treated as an unknown code.
                // Updates that are not full refreshes count as valid. When a secondary full
                // refresh is present, its check decides valid and replaces the primary result.
                if (primaryQuote != null && primaryQuote.isFullRefresh()) {
                    if (primaryQuote.getInstrumentName().trim().equals("")) {
                        primaryQuote = null;
                        valid = false;
                    } else {
                        if (primaryQuote.isSuspended()) {
                            showMessage(getString(R.string.suspension));
                        }
                        valid = true;
                    }
                } else {
                    valid = true;
                }
                if (secondaryQuote != null && secondaryQuote.isFullRefresh()) {
                    if (secondaryQuote.getInstrumentName().trim().equals("")) {
                        secondaryQuote = null;
                        valid = false;
                    } else {
                        if (secondaryQuote.isSuspended()) {
                            showMessage(getString(R.string.suspension));
                        }
                        valid = true;
                    }
                }

                if (valid){
                    // Reruns the popup logic when the feed flags an alert change, or when the
                    // category differs from the last one processed, e.g. a switch from CAS to POS.
                    if (primaryQuote != null && (primaryQuote.isAlertChanged()
                            || !primaryQuote.getCategory().equals(currentAlertType))) {
                        // When both symbols are equal the two fields hold one object. Leaving its
                        // flag set lets the dual-mode check for slot 1 below see the change too.
                        if (primaryQuote != secondaryQuote) {
                            primaryQuote.setAlertChanged(false);
                        }
                        currentAlertType = primaryQuote.getCategory();
                        updateBubblePopup(0, primaryQuote);
                    }
                    // Each mode binds its view on a full refresh and only updates it otherwise.
                    // The full-refresh flag is cleared before the bind so the next tick takes the
                    // update path, and both depth snapshots are marked not loaded first.
                    switch (displayMode) {
                        case 0: // 股票報價
                            if (primaryQuote != null && primaryQuote.isFullRefresh()) {
                                primaryQuote.setFullRefresh(false);
                                primaryQueueA.setLoaded(false);
                                primaryQueueB.setLoaded(false);
                                quoteView.bindQuote(primaryQuote, primaryQueueA, primaryQueueB);
                            } else {
                                quoteView.updateQuote(primaryQuote, primaryQueueA, primaryQueueB);
                            }
                            break;
                        case 1: // 股票叫賣
                            if (primaryQuote != null && primaryQuote.isFullRefresh()) {
                                primaryQuote.setFullRefresh(false);
                                primaryQueueA.setLoaded(false);
                                primaryQueueB.setLoaded(false);
                                bidAskView.bindQuote(primaryQuote, primaryQueueA, primaryQueueB, primaryTrade);
                            } else {
                                bidAskView.updateQuote(primaryQuote, primaryQueueA, primaryQueueB, primaryTrade);
                            }
                            break;
                        case 2: // 雙股模式
                            // In dual mode each panel is rebuilt only on its own full refresh;
                            // ordinary ticks reach both panels through updateDual. The primary
                            // flags stay set when both symbols share one object, so the second
                            // panel's block below still sees the full refresh. The last argument
                            // is true when both panels share one trade object, which happens when
                            // the two symbols are equal.
                            if (primaryQuote != null && primaryQuote.isFullRefresh()) {
                                if (primaryQuote != secondaryQuote) {
                                    primaryQuote.setFullRefresh(false);
                                    primaryQueueA.setLoaded(false);
                                    primaryQueueB.setLoaded(false);
                                }
                                dualQuoteView.updateQuote(0, primaryQuote, primaryQueueA, primaryQueueB, primaryTrade,
                                        primaryTrade == secondaryTrade);
                            }
                            if (secondaryQuote != null && secondaryQuote.isAlertChanged()) {
                                secondaryQuote.setAlertChanged(false);
                                updateBubblePopup(1, secondaryQuote);
                            }
                            if (secondaryQuote != null && secondaryQuote.isFullRefresh()) {
                                secondaryQuote.setFullRefresh(false);
                                secondaryQueueA.setLoaded(false);
                                secondaryQueueB.setLoaded(false);
                                dualQuoteView.updateQuote(1, secondaryQuote, secondaryQueueA, secondaryQueueB, secondaryTrade,
                                        primaryTrade == secondaryTrade);
                            }

                            dualQuoteView.updateDual(primaryQuote, primaryQueueA, primaryQueueB, primaryTrade, secondaryQuote,
                                    secondaryQueueA, secondaryQueueB, secondaryTrade);
                            break;
                        case 3: // 經紀報價
                            if (primaryQuote != null && primaryQuote.isFullRefresh()) {
                                primaryQuote.setFullRefresh(false);
                                primaryQueueA.setLoaded(false);
                                primaryQueueB.setLoaded(false);
                                teletextView.refresh(primaryQuote, primaryQueueA, primaryQueueB, primaryTrade, primaryBroker,
                                        secondaryBroker);
                            } else {
                                teletextView.update(primaryQuote, primaryQueueA, primaryQueueB, primaryTrade, primaryBroker,
                                        secondaryBroker);
                            }
                            break;
                        case 4: // 經紀報價視圖
                            if (primaryQuote != null && primaryQuote.isFullRefresh()) {
                                primaryQuote.setFullRefresh(false);
                                primaryQueueA.setLoaded(false);
                                primaryQueueB.setLoaded(false);
                                brokerView.bindQuote(primaryQuote, primaryQueueA, primaryQueueB, primaryTrade, primaryBroker,
                                        secondaryBroker);
                            } else {
                                brokerView.updateQuote(primaryQuote, primaryQueueA, primaryQueueB, primaryTrade, primaryBroker,
                                        secondaryBroker);
                            }
                            break;
                    }
                }else{
                    // Unknown code: it is removed from the recent list, a toast is shown, and
                    // onNumberEntered switches back to previousSymbol, which also moves the
                    // subscriptions back. new Integer makes remove match by value rather than by
                    // list index.
                    settings.getRecentIds().remove(new Integer(currentSymbol));
                    PreferenceStore.saveLatestSearch(TeletextActivity.this, settings);
                    Toast.makeText((MWinner)getApplication(), R.string.incorrect_code,
                            Toast.LENGTH_LONG).show();
                    onNumberEntered(Integer.parseInt(previousSymbol));
                }
            }

            // Reposts even after invalid data or in demo modes; only onPause or
            // subscriptionRefresher's removeCallbacks stop or restart it.
            dataHandler.postDelayed(dataUpdater, 100);
        }

    };

    private Handler symbolHandler = new Handler();

    /**
     * Runs on the main thread after every connect, reconnects included. It gives the new client
     * the current symbol, the index lines and the per-mode subscriptions from onTabSelected. The
     * render loop is removed before it is posted, so a reconnect never leaves two loops running.
     */
    private Runnable subscriptionRefresher = new Runnable() {

        @Override
        public void run() {
            quoteSubscriber.subscribeQuote(CommonUtils.formatStringNumber(currentSymbol, "000000"));
            // The index lines ("A#I#...") feed the indices bar.
            quoteSubscriber.setIndexEnabled(1);
            onTabSelected(displayMode);
            dataHandler.removeCallbacks(dataUpdater);
            dataHandler.post(dataUpdater);
        }

    }; // 在收到連接成功的回覆後，訂閱股票報價

    private Handler reconnectHandler = new Handler();

    /**
     * Builds a new client and starts it with the current language; success arrives through
     * onConnected, which subscribes again. onDisconnected has already stopped and dropped the old
     * client.
     */
    private Runnable reconnectTask = new Runnable() {

        @Override
        public void run() { // 試圖再次連接
            TeletextActivity.super.hideLoading();
            quoteSubscriber = new PushClient((MWinner)getApplication());
            quoteSubscriber.setListener(TeletextActivity.this);
            quoteSubscriber.startPeriod(settings.getLanguage());
        }

    };

    @Override
    public void onConnected() { // 連接成功
        // Removing first leaves a single pending subscription pass even if the client reports
        // several connects in quick succession.
        symbolHandler.removeCallbacks(subscriptionRefresher);
        symbolHandler.post(subscriptionRefresher);
    }

    /**
     * Stores the size for the refresh button. For the two modes that show a chart, it builds a
     * chart URL for the current symbol with the user's language and theme at that size; other
     * modes only store the size. onNumberEntered also calls it directly to reload the chart after
     * a symbol change.
     */
    @Override
    public void onChartSizeChanged(int width, int height) {
        chartWidth = width;
        chartHeight = height;
        String url;
        switch (displayMode) {
            case 0: // 股票報價
                url = UrlBuilder.buildHkChartUrl((MWinner)super.getApplication(), currentSymbol, true, settings.getLanguage(),
                        settings.getTheme(), width, height);
                quoteView.loadChartImage(url);
                break;
            case 1: // 股票叫賣
                url = UrlBuilder.buildHkChartUrl((MWinner)super.getApplication(), currentSymbol, true, settings.getLanguage(),
                        settings.getTheme(), width, height);
                bidAskView.showChartImage(url);
                break;
            default: // 不需顯示圖表
                break;
        }
    }

    @Override
    public void onDataReceived(String topic, List<?> data) { }

    @Override
    public void onQuoteUpdate(HashMap<String, StockQuote2> quotes, HashMap<String, MarketDepth> depthA,
                              HashMap<String, MarketDepth> depthB, HashMap<String, RecentQuotes> trades, HashMap<String, SymbolList> brokerA,
                              HashMap<String, SymbolList> brokerB) {
        // Runs on the feed's thread and only queues data; dataUpdater touches the views later.
        // Nothing is queued unless the event holds the current symbol, so the second symbol's data
        // arrives only alongside it. Depth, trade and broker entries are added even when their
        // maps lack the key, so the lists line up per event and may hold nulls.
        String key = CommonUtils.formatStringNumber(currentSymbol, "000000");
        StockQuote2 q = quotes.get(key);
        if (q != null) {
            synchronized (dataLock) {
                primaryQuoteList.add(q);
                primaryQueueAList.add(depthA.get(key));
                primaryQueueBList.add(depthB.get(key));
                primaryTradeList.add(trades.get(key));
                primaryBrokerList.add(brokerA.get(key));
                secondaryBrokerList.add(brokerB.get(key));
                key = CommonUtils.formatStringNumber(secondSymbol, "000000");
                q = quotes.get(key);
                if (q != null) {
                    secondaryQuoteList.add(q);
                    secondaryQueueAList.add(depthA.get(key));
                    secondaryQueueBList.add(depthB.get(key));
                    secondaryTradeList.add(trades.get(key));
                }
            }
        }
    }

    @Override
    public void onIndexUpdate(final HashMap<String, MarketQuote> index) {
        // Called on the feed's thread with its live map, so a copy is taken here for the UI thread.
        final HashMap<String, MarketQuote> snapshot = new HashMap<>(index);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (indicesBar != null) {
                    indicesBar.updateIndices(snapshot, settings.getLanguage(), settings.getUpDownColor());
                }
            }
        });
    }

    /**
     * Like the other feed callbacks this may run off the main thread, so the loading dialog is
     * shown through runOnUiThread while the retry goes to reconnectHandler on the main thread.
     * Removing callbacks first means repeated disconnects leave one retry, three seconds after the
     * last disconnect.
     */
    @Override
    public void onDisconnected() {
        if (quoteSubscriber != null) {
            quoteSubscriber.stop();
            quoteSubscriber = null;
            System.gc();
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TeletextActivity.super.showLoading(R.string.connecting);
            }

        });
        reconnectHandler.removeCallbacks(reconnectTask);
        reconnectHandler.postDelayed(reconnectTask, 3000);
    }

    /**
     * Brings the feed subscriptions in line with a display mode, then asks the client to refresh
     * the current symbol. Trades are kept for the current symbol in modes 1 to 4 and depth only in
     * 3 and 4. The second symbol is subscribed in dual mode and dropped in every other mode, but
     * never dropped when it equals the current symbol, since that would cut the main stream.
     * Level-2 accounts only ever get the mode 0 set.
     */
    @Override
    public void onTabSelected(int position) {
        if (accountInfo.getLevel() == 2 && position != 0) {
            return;
        }
        String key1 = CommonUtils.formatStringNumber(currentSymbol, "000000");
        String key2 = CommonUtils.formatStringNumber(secondSymbol, "000000");
        switch (position) {
            case 0: // 股票報價
                quoteSubscriber.unsubscribeTrade(key1);
                quoteSubscriber.unsubscribeDepth(key1);
                if (!key2.equals(key1)) {
                    quoteSubscriber.unsubscribeTrade(key2);
                    quoteSubscriber.unsubscribeQuote(key2);
                }
                break;
            case 1: // 股票叫賣
                quoteSubscriber.subscribeTrade(key1);
                quoteSubscriber.unsubscribeDepth(key1);
                if (!key2.equals(key1)) {
                    quoteSubscriber.unsubscribeTrade(key2);
                    quoteSubscriber.unsubscribeQuote(key2);
                }
                break;
            case 2: // 雙股模式
                quoteSubscriber.subscribeTrade(key1);
                quoteSubscriber.unsubscribeDepth(key1);
                if (!key2.equals(key1)) {
                    quoteSubscriber.subscribeQuote(key2);
                    quoteSubscriber.subscribeTrade(key2);
                }
                break;
            case 3: // 經紀報價
                quoteSubscriber.subscribeTrade(key1);
                quoteSubscriber.subscribeDepth(key1);
                if (!key2.equals(key1)) {
                    quoteSubscriber.unsubscribeTrade(key2);
                    quoteSubscriber.unsubscribeQuote(key2);
                }
                break;
            case 4: // 經紀報價視圖
                quoteSubscriber.subscribeTrade(key1);
                quoteSubscriber.subscribeDepth(key1);
                if (!key2.equals(key1)) {
                    quoteSubscriber.unsubscribeTrade(key2);
                    quoteSubscriber.unsubscribeQuote(key2);
                }
                break;
        }
        quoteSubscriber.refreshQuote(CommonUtils.formatStringNumber(currentSymbol, "000000"));
    }

    /**
     * Swaps in the view for a new mode, reloads the chart when a reused view has one, sets the
     * page title and add-button state, rebinds both popup slots to that mode's layout widgets, and
     * saves the mode. It leaves subscriptions alone; onTabSelected handles them. Popups are hidden
     * first so none from the old mode stays open over the new view.
     */
    @Override
    public void onDisplayModeChanged(int position) {
        if (position == displayMode) {
            return;
        }

        hidePopups();

        // Level-2 accounts get the demo view for every mode except 0. The popup arrays are not
        // bound on this path, and displayMode is still updated so clicks and the render loop see
        // the chosen mode.
        if (accountInfo.getLevel() == 2 && position != 0) {
            teletextContainer.removeAllViews();
            if (demoView == null) {
                demoView = new TeletextDemoView(this);
                demoView.setOnClickListener(this);
            }
            teletextContainer.addView(demoView);
            displayMode = position;
            return;
        }

        String resourceType = "teletextquote";
        switch (position) {
            case 0: // 股票報價
                teletextContainer.removeAllViews();
                // Views are created once and then kept. On later visits the chart is reloaded from
                // the view's own stored chart size rather than waiting for a size callback.
                if (quoteView == null) {
                    quoteView = new TeletextQuoteView(this, settings);
                    quoteView.setDataFlash(settings.getDataFlashMode() == 1);
                    quoteView.setChartWebViewEventListener(this);
                    quoteView.setOnTouchListener(this);
                    quoteView.setOnClickListener(this);
                } else {
                    String url;
                    url = UrlBuilder.buildHkChartUrl((MWinner)TeletextActivity.super.getApplication(), currentSymbol, true,
                            settings.getLanguage(), settings.getTheme(), quoteView.getChartWidth(), quoteView.getChartHeight());
                    quoteView.loadChartImage(url);
                }
                TeletextActivity.super.setPageTitle(getString(R.string.page_title_teletext_quote));
                quoteView.setAddChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                teletextContainer.addView(quoteView);
                resourceType = "teletextquote";
                break;
            case 1: // 股票叫賣
                teletextContainer.removeAllViews();
                if (bidAskView == null) {
                    bidAskView = new TeletextBidAskView(this, settings, accountInfo);
                    bidAskView.setDataFlash(settings.getDataFlashMode() == 1);
                    bidAskView.setChartWebViewEventListener(this);
                    bidAskView.setOnTouchListener(this);
                    bidAskView.setOnClickListener(this);
                } else {
                    String url;
                    url = UrlBuilder.buildHkChartUrl((MWinner)TeletextActivity.super.getApplication(), currentSymbol, true,
                            settings.getLanguage(), settings.getTheme(), bidAskView.getChartWidth(), bidAskView.getChartHeight());
                    bidAskView.showChartImage(url);
                }
                TeletextActivity.super.setPageTitle(getString(R.string.page_title_teletext_bid_ask));
                bidAskView.setAddChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                teletextContainer.addView(bidAskView);
                resourceType = "teletextbidask";
                break;
            case 2: // 雙股模式
                teletextContainer.removeAllViews();
                if (dualQuoteView == null) {
                    dualQuoteView = new TeletextDualQuoteView(this, settings);
                    dualQuoteView.setDataFlash(settings.getDataFlashMode() == 1);
                    dualQuoteView.setOnClickListener(this);
                }
                TeletextActivity.super.setPageTitle(getString(R.string.page_title_teletext_dual_quote));
                dualQuoteView.setAddChecked(0, settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                dualQuoteView.setAddChecked(1, settings.getPortfolio().contains(Integer.parseInt(secondSymbol)));
                teletextContainer.addView(dualQuoteView);
                resourceType = "teletextdual";
                break;
            case 3: // 經紀報價
                teletextContainer.removeAllViews();
                if (teletextView == null) {
                    teletextView = new TeletextView(this, settings);
                    teletextView.setDataFlash(settings.getDataFlashMode() == 1);
                    teletextView.setOnClickListener(this);
                    teletextView.setBrokerInfoMap(brokerInfoMap);
                }
                teletextView.setShowBrokerName(settings.isShowBrokerName());
                TeletextActivity.super.setPageTitle(getString(R.string.page_title_teletext_teletext));
                teletextView.setAddButtonChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                teletextContainer.addView(teletextView);
                resourceType = "teletext";
                break;
            case 4: // 經紀報價視圖
                teletextContainer.removeAllViews();
                if (brokerView == null) {
                    brokerView = new TeletextBrokersView(this, settings, accountInfo);
                    brokerView.setDataFlash(settings.getDataFlashMode() == 1);
                    brokerView.setAddButtonChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                    brokerView.setOnClickListener(this);
                    brokerView.setBrokerInfoMap(brokerInfoMap);
                }
                brokerView.setShowBrokerName(settings.isShowBrokerName());
                TeletextActivity.super.setPageTitle(getString(R.string.page_title_teletext_brokers));
                teletextContainer.addView(brokerView);
                resourceType = "teletextbrokers";
                break;
        }

        // The broker view has its own first popup block in the layout; every mode shares the
        // second block.
        int[] popupIds;

        if (position == 4) {
            popupIds = new int[]{R.id.bubble_popup_in_broker, R.id.bubble_popup_2};
        } else {
            popupIds = new int[]{R.id.bubble_popup_1, R.id.bubble_popup_2};
        }

        for (int i = 0; i < popupIds.length; i++) {
            // Each popup block is found in the whole activity layout and its children are looked
            // up inside that block, so the two blocks can repeat the same child ids.
            View popupView = findViewById(popupIds[i]);

            casTitles[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_popup_cas_title);
            casMessages[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_popup_cas_message);
            iepIevValues[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_pop_up_iep_iev);
            casRefPrices[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_popup_cas_ref_price);

            casPriceLimitTitles[i] = (TextView) popupView.findViewById(R.id.text_view_cas_pos_price_limit_title);
            posSellLimitLayouts[i] = (LinearLayout) popupView.findViewById(R.id.linear_layout_pos_sell_price_limit);
            casPriceLimits[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_popup_cas_price_limit);
            posSellPriceLimits[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_popup_pos_sell_price_limit);

            casImbalanceTexts[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_popup_cas_imbalance);
            casImbalanceSides[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_popup_cas_imbalance_side);

            vcmMessages[i] = (TextView) popupView.findViewById(R.id.text_view_bubble_popup_vcm_message);

            casInfoIcons[i] = (ImageView) popupView.findViewById(R.id.image_view_bubble_pop_up_cas_info);
            vcmInfoIcons[i] = (ImageView) popupView.findViewById(R.id.image_view_bubble_pop_up_vcm_info);

            popupCasPosLayouts[i] = (LinearLayout) popupView.findViewById(R.id.layout_bubble_popup_cas_pos);
            popupVcmLayouts[i] = (LinearLayout) popupView.findViewById(R.id.layout_bubble_popup_vcm);
            popupButtonLayouts[i] = (LinearLayout) popupView.findViewById(R.id.layout_bubble_popup_button);

            casButtons[i] = (Button) popupView.findViewById(R.id.button_bubble_popup_cas);
            vcmButtons[i] = (Button) popupView.findViewById(R.id.button_bubble_popup_vcm);

            // VCM pager
            popupPagers[i] = (ViewPager2) popupView.findViewById(R.id.view_pager);
            popupIndicators[i] = (CircleIndicator3) popupView.findViewById(R.id.indicator_view);

            popupDividers[i] = popupView.findViewById(R.id.view_bubble_popup_line);

            // View.findViewById also matches the view's own id, so this returns popupView itself
            // when the block carries that id.
            popupContainers[i] = (LinearLayout) popupView.findViewById(popupIds[i]);

            // Each popup opens on the CAS/POS tab. The integer tag lets onClick map a tapped tab
            // button back to slot 0 or 1.
            casButtons[i].setSelected(true);
            casButtons[i].setOnClickListener(this);
            casButtons[i].setTag(i);
            vcmButtons[i].setSelected(false);
            vcmButtons[i].setOnClickListener(this);
            vcmButtons[i].setTag(i);

            casInfoIcons[i].setOnClickListener(this);
            vcmInfoIcons[i].setOnClickListener(this);
        }

        // Saves the mode so onCreate restores it next time. The settings reloaded below shadow the
        // field and only supply the language for the key passed to clearHook, together with this
        // mode's resource name.
        displayMode = position;
        settings.setDisplayMode(displayMode);
        PreferenceStore.saveTeletextTab(this, settings);
        AppSettings settings = PreferenceStore.loadAppSettings(this);
        CommonUtils.clearHook(this, CommonUtils.buildLayoutKey(TeletextActivity.this.getApplication(), settings.getLanguage(), false,
                true, true) + resourceType);
    }

    // 按目前的彈出資料，把彈出框及連接線放到按鈕旁邊
    public void updateBubblePopupPosition(int index) {
        // Treats the difference between screen height and mainLayout's height as the space above
        // the layout. Example: a 2000 px screen, an 1800 px layout and an anchor y of 700 give top
        // = 700 - 200 = 500. The connector is 1 dp wide and spans the upper and lower heights on
        // the anchor's side; the popup is half the screen wide and starts 1 dp left of the anchor
        // x. Needs currentBubblePopup set and the slot bound.
        boolean alignLeft = currentBubblePopup.isAlignLeft();
        int upperHeight = currentBubblePopup.getUpperHeight();
        int lowerHeight = currentBubblePopup.getLowerHeight();
        int x = currentBubblePopup.getPosition()[0];
        int y = currentBubblePopup.getPosition()[1];
        int rule = alignLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int top = y - (metrics.heightPixels - mainLayout.getMeasuredHeight());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) dpToPx(1.0f), upperHeight + lowerHeight);
        params.addRule(rule);
        popupDividers[index].setLayoutParams(params);
        popupContainers[index].setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels / 2,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        popupContainers[index].setX(x - (int) dpToPx(1.0f));
        popupContainers[index].setY(top);
    }

    /**
     * Applies a number from the pad as the new current or second symbol: saves it, updates the add
     * button and moves feed subscriptions from the old code to the new one, subscribing before
     * unsubscribing. The old code is kept whenever the other panel still shows it. Always returns
     * true. dataUpdater also calls it with previousSymbol to back out of an unknown code.
     */
    @Override
    public boolean onNumberEntered(int number) {
        // The second symbol is saved as the latest dual quote (setCacheSize).
        if (isSecondSymbolInput) {
            // Second-symbol branch. The number is saved through setCacheSize even when it is
            // unchanged. Example: current 1, second 388, entry 5: it subscribes 5, then, since 388
            // differs from 1, falls through to drop trade and quote for 388. If the current symbol
            // were also 388, the return below would keep 388's stream for the main panel.
            resetPopup(1);
            previousSymbol = secondSymbol;
            settings.setCacheSize(number);
            PreferenceStore.saveLatestDualQuote(this, settings);
            secondSymbol = "" + number;
            if (secondSymbol.equals(previousSymbol)) {
                return true;
            }
            dualQuoteView.setAddChecked(1, settings.getPortfolio().contains(Integer.parseInt(secondSymbol)));
            quoteSubscriber.subscribeQuote(CommonUtils.formatStringNumber(secondSymbol, "000000"));
            quoteSubscriber.subscribeTrade(CommonUtils.formatStringNumber(secondSymbol, "000000"));
            if (previousSymbol.equals(currentSymbol)) {
                return true;
            }
        } else {
            // In dual mode only slot 0 is reset, so the second stock's popup stays; other modes
            // close everything.
            if (displayMode == 2) {
                resetPopup(0);
            } else {
                hidePopups();
            }
            previousSymbol = currentSymbol;
            settings.addRecentId(number);
            PreferenceStore.saveLatestSearch(this, settings);
            currentSymbol = "" + number;
            CommonUtils.broadcastLatestCode(this, currentSymbol);
            // Re-entering the same code records and broadcasts it again but changes no
            // subscriptions.
            if (currentSymbol.equals(previousSymbol)) {
                return true;
            }
            // Modes 0 to 2 do their own swap and return. Modes 3 and 4 break out to the shared
            // path, which adds quote, trade and depth for the new code and drops depth, trade and
            // quote for the old one. With an unset mode no subscription changes.
            switch (displayMode) {
                case 0: // 股票報價
                    quoteView.setAddChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                    onChartSizeChanged(quoteView.getChartWidth(), quoteView.getChartHeight());
                    quoteSubscriber.subscribeQuote(CommonUtils.formatStringNumber(currentSymbol, "000000"));
                    quoteSubscriber.unsubscribeQuote(CommonUtils.formatStringNumber(previousSymbol, "000000"));
                    return true;
                case 1: // 股票叫賣
                    bidAskView.setAddChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                    onChartSizeChanged(bidAskView.getChartWidth(), bidAskView.getChartHeight());
                    quoteSubscriber.subscribeQuote(CommonUtils.formatStringNumber(currentSymbol, "000000"));
                    quoteSubscriber.subscribeTrade(CommonUtils.formatStringNumber(currentSymbol, "000000"));
                    quoteSubscriber.unsubscribeTrade(CommonUtils.formatStringNumber(previousSymbol, "000000"));
                    quoteSubscriber.unsubscribeQuote(CommonUtils.formatStringNumber(previousSymbol, "000000"));
                    return true;
                case 2: // 雙股模式
                    dualQuoteView.setAddChecked(0, settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                    quoteSubscriber.subscribeQuote(CommonUtils.formatStringNumber(currentSymbol, "000000"));
                    quoteSubscriber.subscribeTrade(CommonUtils.formatStringNumber(currentSymbol, "000000"));
                    // In dual mode the old current code is kept when it is also the second symbol,
                    // because the second panel still shows it.
                    if (!previousSymbol.equals(secondSymbol)) {
                        quoteSubscriber.unsubscribeTrade(CommonUtils.formatStringNumber(previousSymbol, "000000"));
                        quoteSubscriber.unsubscribeQuote(CommonUtils.formatStringNumber(previousSymbol, "000000"));
                        return true;
                    } else {
                        return true;
                    }
                case 3: // 經紀報價
                    teletextView.setAddButtonChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                    break;
                case 4: // 經紀報價視圖
                    brokerView.setAddButtonChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                    break;
                default:
                    return true;
            }
            quoteSubscriber.subscribeQuote(CommonUtils.formatStringNumber(currentSymbol, "000000"));
            quoteSubscriber.subscribeTrade(CommonUtils.formatStringNumber(currentSymbol, "000000"));
            quoteSubscriber.subscribeDepth(CommonUtils.formatStringNumber(currentSymbol, "000000"));
            quoteSubscriber.unsubscribeDepth(CommonUtils.formatStringNumber(previousSymbol, "000000"));
        }
        // Shared tail, reached by the second-symbol branch and by modes 3 and 4.
        quoteSubscriber.unsubscribeTrade(CommonUtils.formatStringNumber(previousSymbol, "000000"));
        quoteSubscriber.unsubscribeQuote(CommonUtils.formatStringNumber(previousSymbol, "000000"));
        return true;
    }

    /**
     * Click handler for the activity, the five views, the popup widgets and the demo view; ids not
     * listed here go to the base class. Several cases read an integer tag: 1 means the second
     * stock in dual mode, while a missing tag or 0 means the current stock.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle data;
        switch (v.getId()) {
            case R.id.quote_item_6: // 切換至正股
                // Switches to the code returned by getUnderlyingSymbol and records and broadcasts
                // it as recent. The chart and the quote subscription are swapped only when the
                // code changed and the mode is 0.
                if (quoteView != null && quoteView.getUnderlyingSymbol() != null) {
                    String oldCode = currentSymbol;
                    settings.addRecentId(Integer.parseInt(quoteView.getUnderlyingSymbol()));
                    PreferenceStore.saveLatestSearch(TeletextActivity.this, settings);
                    currentSymbol = quoteView.getUnderlyingSymbol();
                    CommonUtils.broadcastLatestCode(TeletextActivity.this, currentSymbol);
                    if (!currentSymbol.equals(oldCode)) {
                        if (displayMode == 0) {
                            quoteView.setAddChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                            onChartSizeChanged(quoteView.getChartWidth(), quoteView.getChartHeight());
                            quoteSubscriber.subscribeQuote(CommonUtils.formatStringNumber(currentSymbol, "000000"));
                            quoteSubscriber.unsubscribeQuote(CommonUtils.formatStringNumber(oldCode, "000000"));
                        }
                    }
                }
                break;
            case R.id.text_view_input: // 輸入股票代碼
            case R.id.text_view_ten_depth_input:
                // The tag decides which symbol the pad will replace; onNumberEntered reads
                // isSecondSymbolInput when the number comes back.
                if (v.getTag() != null && (int)v.getTag() == 1) { // 第二項股票
                    isSecondSymbolInput = true;
                } else {
                    isSecondSymbolInput = false;
                }
                if (symbolInputDialog == null) {
                    symbolInputDialog = new NumPadDialog(this);
                    symbolInputDialog.setTitle(R.string.input_stock_symbol);
                    symbolInputDialog.setNumberListener(this);
                }
                symbolInputDialog.show();
                return;
            case R.id.button_add: // 新增至股票組合
            case R.id.button_ten_depth_add: // 新增至股票組合
                // Only a successful add is saved, but the add-button state is refreshed from the
                // portfolio in every mode either way.
                boolean added;
                if (v.getTag() != null && (int)v.getTag() == 1) { // 第二項股票
                    added = settings.addToPortfolio(Integer.parseInt(secondSymbol));
                } else {
                    added = settings.addToPortfolio(Integer.parseInt(currentSymbol));
                }
                Toast toast;
                if (added) {
                    PreferenceStore.saveMyPortfolio(this, settings);
                    settings.getSortKey();
                    toast = Toast.makeText(this, R.string.add_to_my_portfolio, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(this, R.string.add_to_my_portfolio_fail, Toast.LENGTH_LONG);
                }
                toast.show();
                switch (displayMode) {
                    case 0: // 股票報價
                        quoteView.setAddChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                        break;
                    case 1: // 股票叫賣
                        bidAskView.setAddChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                        break;
                    case 2: // 雙股模式
                        dualQuoteView.setAddChecked(0, settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                        dualQuoteView.setAddChecked(1, settings.getPortfolio().contains(Integer.parseInt(secondSymbol)));
                        break;
                    case 3: // 經紀報價
                        teletextView.setAddButtonChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                        break;
                    case 4: // 經紀報價視圖
                        brokerView.setAddButtonChecked(settings.getPortfolio().contains(Integer.parseInt(currentSymbol)));
                        break;
                }
                return;
            case R.id.image_view_bubble_popup_button: // 彈出提示按鈕
                // Toggles the slot's popup; the tag is the slot index, 0 or 1. updateBubblePopup
                // also calls this case directly to open a popup. Anchor data comes from the
                // current mode's view, picked by slot in dual mode; the broker view computes it
                // from the root and footer heights.
                v.setSelected(!v.isSelected());

                switch (displayMode) {
                    case 0:
                        currentBubblePopup = quoteView.getBubblePopup();
                        break;
                    case 1:
                        currentBubblePopup = bidAskView.getBubblePopup();
                        break;
                    case 2:
                        currentBubblePopup = dualQuoteView.getPopupAnchor((int)v.getTag() != 0);
                        break;
                    case 3:
                        currentBubblePopup = teletextView.getBubblePopup();
                        break;
                    case 4:
                        currentBubblePopup = brokerView.getBubblePopupPosition(rootLayout.getHeight(), footerView.getHeight());
                        break;
                }

                updateBubblePopupPosition((int)v.getTag());

                this.popupContainers[(int)v.getTag()].setVisibility(v.isSelected()? View.VISIBLE:View.GONE);

                // Closing resets the slot to the CAS/POS tab and clears its auto-popup flags, so
                // the next qualifying update may open it again.
                if (popupContainers[(int)v.getTag()].getVisibility() == View.GONE) {
                    casButtons[(int)v.getTag()].setSelected(true);
                    vcmButtons[(int)v.getTag()].setSelected(false);
                    casButtons[(int)v.getTag()].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                    vcmButtons[(int)v.getTag()].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));

                    popupCasPosLayouts[(int)v.getTag()].setVisibility(View.VISIBLE);
                    popupVcmLayouts[(int)v.getTag()].setVisibility(View.GONE);

                    clearPopupFlags((int)v.getTag());
                }
                return;
            case R.id.button_refresh: // 更新圖表
                // Works only after a size callback has stored a real chart size; before that the
                // button does nothing.
                if (chartWidth > 0 && chartHeight > 0) {
                    onChartSizeChanged(chartWidth, chartHeight);
                }
                return;
            case R.id.button_demo_reg: // 註冊帳戶，之後接著打開股票基本資料
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder.buildRegPaidUrl(settings.getLanguage())));
                startActivity(intent);
            case R.id.button_info: // 股票基本資料
                CommonUtils.startActivityWithExtras(this, BasicFundamentalsActivity.class, true, new Bundle());
                return;
            case R.id.button_news: // 上市公司新聞
                if (settings.getLanguage() == 0) { // 只支援中文
                    showMessage(getString(R.string.support_chinese_only));
                    return;
                }
                data = new Bundle();
                data.putString("symbol", currentSymbol);

                CommonUtils.startActivityWithExtras(this, CompanyNewsListActivity.class, false, data);
                return;
            case R.id.button_ask: // 立即買賣
            case R.id.button_bid:
            case R.id.button_ten_depth_ask:
            case R.id.button_ten_depth_bid:
                data = new Bundle();
                // The tag picks the stock. The bid buttons set is_buy to true and the ask buttons
                // to false.
                data.putInt("symbol", v.getTag() != null && (int)v.getTag() == 1 ?
                        Integer.parseInt(secondSymbol) : Integer.parseInt(currentSymbol));
                data.putBoolean("is_buy", v.getId() == R.id.button_bid || v.getId() == R.id.button_ten_depth_bid);
                CommonUtils.startActivityWithExtras(this, EnterpriseConstants.tradingActivity, true, data);
                return;
            case R.id.button_demo_left: // 示範頁面向左滑動
                // previousPage and nextPage return the new page index; the title changes only when
                // that index falls within the title range checked here.
                int left = demoView.previousPage();
                if (left >= 0) {
                    TeletextActivity.super.setPageTitle(getString(ThemeResources.teletextPageTitles[left]));
                }
                return;
            case R.id.button_demo_right: // 示範頁面向右滑動
                int right = demoView.nextPage();
                if (right < demoView.getChildTotal()) {
                    TeletextActivity.super.setPageTitle(getString(ThemeResources.teletextPageTitles[right]));
                }
                return;
            case R.id.button_teletext_drawer: // 導航欄抽屜
                // ToggleButton flips its checked state before this listener runs, so the slider
                // reads the new direction. Removing first stops two slide loops from stepping at
                // once.
                tabBarHandler.removeCallbacks(tabBarSlider);
                tabBarHandler.post(tabBarSlider);
                return;
            case R.id.layout_tip: // 提示區塊
                // Dismissing a tip hides it for good: the choice is saved, and the view becomes
                // invisible and loses its listener.
                switch (displayMode) {
                    case 3: // 經紀報價
                        settings.setShowGrid(false);
                        PreferenceStore.saveShowBrokerInterchangeTip(this, settings);
                        v.setVisibility(View.INVISIBLE);
                        v.setOnClickListener(null);
                        break;
                    case 4: // 經紀報價視圖
                        settings.setSoundEnabled(false);
                        PreferenceStore.saveShowBrokerScrollTip(this, settings);
                        v.setVisibility(View.INVISIBLE);
                        v.setOnClickListener(null);
                        // 33 is passed straight to fullScroll2 after the tip is dismissed.
                        brokerView.fullScroll2(33);
                        break;
                }
                return;
            case R.id.layout_broker_bid_queue: // 切換顯示經紀名稱
            case R.id.layout_broker_ask_queue:
            case R.id.layout_ten_depth_broker_bid_queue:
            case R.id.layout_ten_depth_broker_ask_queue:
                // Toggles broker names for both broker modes and saves the choice. The active view
                // is redrawn at once from the last broker snapshots instead of waiting for the
                // next render tick.
                settings.setShowBrokerName(!settings.isShowBrokerName());
                PreferenceStore.saveShowBrokerName(this, settings);
                switch (displayMode) {
                    case 3: // 經紀報價
                        teletextView.setShowBrokerName(settings.isShowBrokerName());
                        if (primaryBroker != null) {
                            primaryBroker.setLoaded(true);
                        }
                        if (secondaryBroker != null) {
                            secondaryBroker.setLoaded(true);
                        }
                        teletextView.updateBrokerQueues(primaryBroker, secondaryBroker);
                        break;
                    case 4: // 經紀報價視圖
                        brokerView.setShowBrokerName(settings.isShowBrokerName());
                        if (primaryBroker != null) {
                            primaryBroker.setLoaded(true);
                        }
                        if (secondaryBroker != null) {
                            secondaryBroker.setLoaded(true);
                        }
                        brokerView.updateBrokerQueues(primaryBroker, secondaryBroker);
                        break;
                }
                return;
            case R.id.button_bubble_popup_cas:
                // Tab switch inside a popup slot; a tap on the tab that is already selected is
                // ignored.
                int index = (int)v.getTag();

                if (casButtons[index].isSelected()) {
                    return;
                }

                casButtons[index].setSelected(true);
                vcmButtons[index].setSelected(false);

                casButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                vcmButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));

                popupCasPosLayouts[index].setVisibility(View.VISIBLE);
                popupVcmLayouts[index].setVisibility(View.GONE);

                return;
            case R.id.button_bubble_popup_vcm:
                index = (int)v.getTag();

                if (vcmButtons[index].isSelected()) {
                    return;
                }

                casButtons[index].setSelected(false);
                vcmButtons[index].setSelected(true);

                casButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));
                vcmButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_selected_text_color));

                popupCasPosLayouts[index].setVisibility(View.GONE);
                popupVcmLayouts[index].setVisibility(View.VISIBLE);
                return;
            case R.id.image_view_bubble_pop_up_cas_info:
                String url;

                // POS help is shown for the POS and NO categories and cash help otherwise; both
                // URL arrays are indexed by the language setting.
                if (currentAlertType.equalsIgnoreCase("POS") || currentAlertType.equalsIgnoreCase("NO")) {
                    url = UrlBuilder.posHelpUrls[settings.getLanguage()] + "TAFH";
                } else {
                    url = UrlBuilder.cashHelpUrls[settings.getLanguage()] + "TAFH";
                }
                Intent i= new Intent(TeletextActivity.this, LandingActivity.class);
                Bundle b = new Bundle();
                b.putString("message", url);
                i.putExtra("bundle", b);
                startActivity(i);
                return;
            case R.id.image_view_bubble_pop_up_vcm_info: // 打開說明後接著交給父類處理
                url = UrlBuilder.vcmHelpUrls[settings.getLanguage()] + "TAFH";
                i= new Intent(TeletextActivity.this, LandingActivity.class);
                b = new Bundle();
                b.putString("message", url);
                i.putExtra("bundle", b);
                startActivity(i);
            default:
                super.onClick(v);
                return;
        }
    }

    /**
     * Resets the three once-per-stock auto-popup flags of one slot.
     */
    private void clearPopupFlags(int index) {
        casPopupShown[index] = false;
        posPopupShown[index] = false;
        vcmPopupShown[index] = false;
    }

    /**
     * Closes both popup slots. It unselects the popup buttons of the current mode's view, then
     * resets each bound slot to its CAS/POS tab, hides it and clears its flags. The slots are left
     * alone while popupContainers[0] is still null, as before the first non-demo mode.
     */
    private void hidePopups() {
        View popupButton = null;
        View popupButton2 = null;
        switch (displayMode) {
            case 0:
                if (quoteView != null)
                    popupButton = quoteView.getImageViewBubblePopupButton();
                break;
            case 1:
                if (bidAskView != null)
                    popupButton = bidAskView.getImageViewBubblePopupButton();
                break;
            case 2:
                if (dualQuoteView != null) {
                    popupButton = dualQuoteView.getImageViewBubblePopupButton()[0];
                    popupButton2 = dualQuoteView.getImageViewBubblePopupButton()[1];
                }
                break;
            case 3:
                if (teletextView != null)
                    popupButton = teletextView.getImageViewBubblePopupButton();
                break;
            case 4:
                if (brokerView != null)
                    popupButton = brokerView.getImageViewBubblePopupButton();
                break;
        }

        if (popupButton != null) {
            popupButton.setSelected(false);
        }
        if (popupButton2 != null) {
            popupButton2.setSelected(false);
        }
        if (popupContainers[0] != null) {
            for (int i = 0; i < popupContainers.length; i++) {
                popupCasPosLayouts[i].setVisibility(View.VISIBLE);
                popupVcmLayouts[i].setVisibility(View.GONE);
                casButtons[i].setSelected(true);
                vcmButtons[i].setSelected(false);
                popupContainers[i].setVisibility(View.GONE);

                casPopupShown[i] = false;
                posPopupShown[i] = false;
                vcmPopupShown[i] = false;
            }
        }
    }

    /**
     * Same reset as hidePopups for one slot only, used in dual-mode paths so the other stock's
     * popup stays as it is. It reads the button from dualQuoteView, so that view must exist when
     * this runs.
     */
    private void resetPopup(int index) {
        View popupButton = dualQuoteView.getImageViewBubblePopupButton()[index];
        if (popupButton != null) {
            popupButton.setSelected(false);
        }
        if (popupContainers[0] != null) {
            popupCasPosLayouts[index].setVisibility(View.VISIBLE);
            popupVcmLayouts[index].setVisibility(View.GONE);
            casButtons[index].setSelected(true);
            vcmButtons[index].setSelected(false);
            popupContainers[index].setVisibility(View.GONE);

            casPopupShown[index] = false;
            posPopupShown[index] = false;
            vcmPopupShown[index] = false;
        }
    }

    /**
     * Refreshes one popup slot from a quote. It decides whether to open or close the popup
     * automatically for CAS, POS and VCM events, rebuilds the VCM pages and fills the CAS or POS
     * detail fields. The quote must be non-null and the slot's widgets bound; dataUpdater calls it
     * only under those conditions. At most one automatic opening happens per call, with CAS before
     * POS and POS before VCM.
     */
    private void updateBubblePopup(int index, StockQuote2 quote) {
        boolean sameStock = false;
        if (index == 0) {
            // Compares the quote's symbol with the slot's code formatted with the "00000" pattern.
            // A mismatch counts as a new stock, so the flags are cleared and the new stock can
            // auto-pop.
            sameStock = quote != null && CommonUtils.formatStringNumber(currentSymbol, "00000").equals(quote.getSymbol());
        } else {
            sameStock = CommonUtils.formatStringNumber(secondSymbol, "00000").equals(quote.getSymbol());
        }

        if (!sameStock) {
            clearPopupFlags(index);
        }

        boolean popupChanged = false;

        // Auto popup CAS
        if ("Y".equals(quote.getCasFlag()) && quote.hasDetails() && quote.getCategory().equals("CAS") && !"C".equals(quote.getSequence()) && !casPopupShown[index]) {
            // Opens at most once per stock, and only when the CAS flag is Y, details are present,
            // the category is CAS and the sequence is not "C". The tab is set first. The popup is
            // then opened through onClick only when its button is not already selected, because
            // onClick toggles.
            CommonUtils.logNothing("TeletextActivity", "[Teletext] auto popup CAS");
            casPopupShown[index] = true;
            popupCasPosLayouts[index].setVisibility(View.VISIBLE);
            popupVcmLayouts[index].setVisibility(View.GONE);
            casButtons[index].setSelected(true);
            vcmButtons[index].setSelected(false);
            casButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_selected_text_color));
            vcmButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));

            View popupButton = null;

            switch (displayMode) {
                case 0: popupButton = quoteView.getImageViewBubblePopupButton(); break;
                case 1: popupButton = bidAskView.getImageViewBubblePopupButton(); break;
                case 2: popupButton = dualQuoteView.getImageViewBubblePopupButton()[index]; break;
                case 3: popupButton = teletextView.getImageViewBubblePopupButton(); break;
                case 4: popupButton = brokerView.getImageViewBubblePopupButton(); break;
            }
            if (!popupButton.isSelected()) {
                onClick(popupButton);
            }

            popupChanged = true;
        }

        // Auto popup POS
        if ("Y".equals(quote.getPosFlag()) && quote.isTradeInfoLoaded() && quote.getCategory().equals("POS")) {
            // POS opens only with a positive reference price; an unparsable price counts as 0 and
            // closes the popup instead. POS also yields to a CAS popup opened earlier in this same
            // call.
            float refPrice = 0.0f;
            try {
                refPrice = Float.parseFloat(quote.getPosRefPrice());
            } catch (Exception e) {
            }

            if (Float.compare(refPrice, 0.0f) > 0) { // Only show POS when there is a valid ref price
                if (!popupChanged && !posPopupShown[index]) {
                    CommonUtils.logNothing("TeletextActivity", "[Teletext] auto popup POS");
                    posPopupShown[index] = true;
                    popupCasPosLayouts[index].setVisibility(View.VISIBLE);
                    popupVcmLayouts[index].setVisibility(View.GONE);
                    casButtons[index].setSelected(true);
                    vcmButtons[index].setSelected(false);
                    casButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                    vcmButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));

                    View popupButton = null;

                    switch (displayMode) {
                        case 0: popupButton = quoteView.getImageViewBubblePopupButton(); break;
                        case 1: popupButton = bidAskView.getImageViewBubblePopupButton(); break;
                        case 2: popupButton = dualQuoteView.getImageViewBubblePopupButton()[index]; break;
                        case 3: popupButton = teletextView.getImageViewBubblePopupButton(); break;
                        case 4: popupButton = brokerView.getImageViewBubblePopupButton(); break;
                    }
                    if (!popupButton.isSelected()) {
                        onClick(popupButton);
                    }

                    popupChanged = true;
                }
            } else {
                CommonUtils.logNothing("TeletextActivity", "[Teletext] auto dismiss POS. Ref. price = 0");
                popupContainers[index].setVisibility(View.GONE);
                posPopupShown[index] = false;

                findViewById(R.id.image_view_bubble_popup_button).setSelected(false);
            }
        } else {
            // When POS no longer applies, a popup this code opened is closed only if it is the
            // same stock and still shows the CAS/POS tab; a popup the user switched to VCM stays
            // open.
            if (sameStock && posPopupShown[index] && popupContainers[index].getVisibility() == View.VISIBLE && casButtons[index].isSelected()) {
                CommonUtils.logNothing("TeletextActivity", "[Teletext] auto dismiss POS");
                popupContainers[index].setVisibility(View.GONE);
                posPopupShown[index] = false;

                findViewById(R.id.image_view_bubble_popup_button).setSelected(false);
            }
        }

        // Index of the VCM trigger active at the server time; -1 blocks both the VCM auto popup
        // and the page jump below.
        int currentIndex = quote.getVcmIndex(CommonUtils.getServerTimeMillis());

        if ("Y".equals(quote.getVcmFlag())) {
            // A reference-price count that differs from the last rendered one means the trigger
            // list changed, so the popup may open again. Example: 1 row shown, the update brings
            // 2, and the flag is cleared.
            if (vcmRowCounts[index] != quote.getVcmRefPrices().length) {
                vcmPopupShown[index] = false;
            }
        }

        // Auto popup VCM
        if ("Y".equals(quote.getVcmFlag()) && !"C".equals(quote.getSequence()) && currentIndex != -1) {
            // VCM opens on its own tab unless CAS or POS opened in this call, and only once per
            // stock until the flag is cleared.
            if (!popupChanged && !vcmPopupShown[index]) {
                vcmPopupShown[index] = true;
                popupCasPosLayouts[index].setVisibility(View.GONE);
                popupVcmLayouts[index].setVisibility(View.VISIBLE);
                casButtons[index].setSelected(false);
                vcmButtons[index].setSelected(true);
                casButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));
                vcmButtons[index].setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_selected_text_color));

                View popupButton = null;

                switch (displayMode) {
                    case 0: popupButton = quoteView.getImageViewBubblePopupButton(); break;
                    case 1: popupButton = bidAskView.getImageViewBubblePopupButton(); break;
                    case 2: popupButton = dualQuoteView.getImageViewBubblePopupButton()[index]; break;
                    case 3: popupButton = teletextView.getImageViewBubblePopupButton(); break;
                    case 4: popupButton = brokerView.getImageViewBubblePopupButton(); break;
                }
                if (!popupButton.isSelected()) {
                    onClick(popupButton);
                }
            }
        } else {
            // Closed only for the same stock, when this logic opened it, it is still visible and
            // it shows the VCM tab.
            if (sameStock && vcmPopupShown[index] && popupContainers[index].getVisibility() == View.VISIBLE && vcmButtons[index].isSelected()) {
                CommonUtils.logNothing("TeletextActivity", "[Teletext] auto dismiss VCM");
                popupContainers[index].setVisibility(View.GONE);
                vcmPopupShown[index] = false;

                findViewById(R.id.image_view_bubble_popup_button).setSelected(false);
            }
        }

        // VCM setup
        casButtons[index].setVisibility(View.VISIBLE);
        // Both tab buttons are made visible on every update; the branch below hides them again
        // when the quote carries no recognised VCM flag.
        vcmButtons[index].setVisibility(View.VISIBLE);
        if ("Y".equals(quote.getVcmFlag())) {
            // With the VCM flag set but an empty trigger list, only a message is shown and the
            // pager keeps its previous pages.
            if (quote.getVcmTriggers().length == 0) {
                vcmMessages[index].setVisibility(View.VISIBLE);
                vcmMessages[index].setText(R.string.teletext_bubble_popup_no_trigger_text);
            } else {
                vcmMessages[index].setVisibility(View.GONE);

                // The adapter keeps a reference to this list, so rows added below reach it.
                // notifyDataSetChanged afterwards updates the pages and, through the registered
                // observer, the indicator dots.
                List<Map<String, String>> data = new ArrayList<>();
                popupAdapters[index] = new BubblePopupAdapter(data);

                popupPagers[index].setAdapter(popupAdapters[index]);
                popupIndicators[index].setViewPager(popupPagers[index]);
                popupAdapters[index].registerAdapterDataObserver(popupIndicators[index].getAdapterDataObserver());

                vcmRowCounts[index] = quote.getVcmRefPrices().length;

                // One page per reference price. Each page is a map from a localized label to a
                // value, kept in the order reference price, price limit, cooling period. The start
                // and end time arrays are read at the same index in both the try and the catch, so
                // they need an entry for every row.
                for (int i = 0; i < vcmRowCounts[index]; i++) {
                    Map<String, String> m = newRowMap();
                    float refPrice = 0.0f;
                    try {
                        refPrice = Float.parseFloat(quote.getVcmRefPrices()[i]);
                    } catch (Exception e) {
                    }

                    // An unparsable or zero reference price shows as an empty value rather than 0.
                    if (Float.compare(refPrice, 0.0f) == 0) {
                        m.put(getString(R.string.teletext_bubble_popup_cas_ref_price), "");
                    } else {
                        m.put(getString(R.string.teletext_bubble_popup_cas_ref_price), CommonUtils.formatIfNonZero(quote.getVcmRefPrices()[i]));
                    }

                    float priceLimitFrom = 0.0f;
                    float priceLimitTo = 0.0f;

                    try {
                        priceLimitFrom = Float.parseFloat(quote.getVcmLowerLimits()[i]);
                        priceLimitTo = Float.parseFloat(quote.getVcmUpperLimits()[i]);
                    } catch (Exception e) {
                    }

                    // "0" and "0" give an empty limit. If the lower limit fails to parse, the
                    // upper one is never parsed and also stays 0, so the row is empty as well.
                    // Otherwise the two formatted limits are joined with a dash.
                    if (Float.compare(priceLimitFrom, 0.0f) == 0 && Float.compare(priceLimitTo, 0.0f) == 0) {
                        m.put(getString(R.string.teletext_bubble_popup_cas_price_limit), "");
                    } else {
                        m.put(getString(R.string.teletext_bubble_popup_cas_price_limit), CommonUtils.formatIfNonZero(quote.getVcmLowerLimits()[i]) + "-" + CommonUtils.formatIfNonZero(quote.getVcmUpperLimits()[i]));
                    }

                    try {
                        // Shows the part after the first space of each time. When a value has no
                        // space, split returns one element, [1] throws, and the catch shows both
                        // values whole.
                        m.put(getString(R.string.teletext_bubble_popup_vcm_cooling_period), quote.getVcmStartTimes()[i].split(" ")[1] + "-" + quote.getVcmEndTimes()[i].split(" ")[1]);
                    } catch (Exception e) {
                        m.put(getString(R.string.teletext_bubble_popup_vcm_cooling_period), quote.getVcmStartTimes()[i] + "-" + quote.getVcmEndTimes()[i]);
                    }
                    data.add(m);
                }

                popupAdapters[index].notifyDataSetChanged();

                // Jumps to the page of the active trigger when there is one.
                if (currentIndex != -1) {
                    CommonUtils.logNothing("TeletextActivity", "[Teletext] set VCM current item");
                    popupPagers[index].setCurrentItem(currentIndex);
                }
            }
        } else {
            // Flag "N" keeps both tabs and only shows the no-suitable message.
            if ("N".equals(quote.getVcmFlag())) {
                vcmMessages[index].setVisibility(View.VISIBLE);
                vcmMessages[index].setText(R.string.teletext_bubble_popup_no_suitable_text);
            } else {
                // With no VCM flag the popup has no tabs, so both tab buttons are hidden. They are
                // shown again by the next update that carries a VCM flag.
                vcmMessages[index].setVisibility(View.VISIBLE);
                vcmMessages[index].setText(R.string.teletext_bubble_popup_no_suitable_text);
                casButtons[index].setVisibility(View.INVISIBLE);
                vcmButtons[index].setVisibility(View.INVISIBLE);
            }
        }

        // The category picks the tab's title, message and button label: NO and POS use the POS
        // texts, and any other non-null value uses the CAS texts. A null category leaves the
        // previous texts in place.
        String alertType = quote.getCategory();

        if (alertType != null) {
            switch (alertType) {
                case "NO":
                case "POS":
                    casTitles[index].setText(R.string.teletext_bubble_popup_pos_title);

                    if ("Y".equalsIgnoreCase(quote.getPosFlag())) {
                        casMessages[index].setText(R.string.teletext_bubble_popup_start_time_pos_text);
                    } else {
                        casMessages[index].setText(R.string.teletext_bubble_popup_no_suitable_text);
                    }
                    casButtons[index].setText(R.string.teletext_bubble_popup_pos_button_text);
                    break;
                default:
                    casTitles[index].setText(R.string.teletext_bubble_popup_cas_title);

                    if ("Y".equalsIgnoreCase(quote.getCasFlag())) {
                        casMessages[index].setText(R.string.teletext_bubble_popup_start_time_text);
                    } else {
                        casMessages[index].setText(R.string.teletext_bubble_popup_no_suitable_text);
                    }
                    casButtons[index].setText(R.string.teletext_bubble_popup_cas_button_text);
                    break;
            }
        }

        // CAS details are shown for categories CAS and DC when the CAS flag is set, POS details
        // for category POS when the POS flag is set; otherwise the message stays. The CAS case
        // hides the sell-limit row that the POS case shows, and the POS case relabels the limit
        // title as the buy limit.
        if ("Y".equals(quote.getCasFlag()) && (alertType.equals("CAS") || alertType.equals("DC"))) {
            casMessages[index].setVisibility(View.GONE);

            casPriceLimitTitles[index].setText(R.string.teletext_bubble_popup_cas_price_limit);

            posSellLimitLayouts[index].setVisibility(View.GONE);

            // The iepIevValues line is blank when the reference price is zero or unparsable;
            // otherwise it joins the formatted price and the reference rate formatted as a volume
            // with a slash.
            float iep = 0.0f;
            try {
                iep = Float.parseFloat(quote.getReferencePrice());
            } catch (Exception e) {
            }

            if (Float.compare(iep, 0.0f) == 0) {
                iepIevValues[index].setText("");
            } else {
                iepIevValues[index].setText(CommonUtils.formatIfNonZero(quote.getReferencePrice()) + "/" + CommonUtils.formatVolumeWithUnit(settings.getLanguage(), quote.getReferenceRate(), this));
            }

            float refPrice = 0.0f;
            try {
                refPrice = Float.parseFloat(quote.getCasRefPrice());
            } catch (Exception e) {
            }

            if (Float.compare(refPrice, 0.0f) == 0) {
                casRefPrices[index].setText("");
            } else {
                casRefPrices[index].setText(CommonUtils.formatIfNonZero(quote.getCasRefPrice()));
            }

            float priceLimitFrom = 0.0f;
            float priceLimitTo = 0.0f;

            try {
                priceLimitFrom = Float.parseFloat(quote.getCasLowerLimit());
                priceLimitTo = Float.parseFloat(quote.getCasUpperLimit());
            } catch (Exception e) {
            }

            if (Float.compare(priceLimitFrom, 0.0f) == 0 && Float.compare(priceLimitTo, 0.0f) == 0) {
                casPriceLimits[index].setText("");
            } else {
                casPriceLimits[index].setText(CommonUtils.formatIfNonZero(quote.getCasLowerLimit()) + "-" + CommonUtils.formatIfNonZero(quote.getCasUpperLimit()));
            }

            // A zero or unparsable imbalance shows as "0", not as a blank like the prices.
            float imbalance = 0.0f;
            try {
                imbalance = Float.parseFloat(quote.getCasImbalance());
            } catch (Exception e) {
            }

            if (Float.compare(imbalance, 0.0f) == 0) {
                casImbalanceTexts[index].setText("0");
            } else {
                casImbalanceTexts[index].setText(CommonUtils.formatVolumeWithUnit(settings.getLanguage(), quote.getCasImbalance(), this));
            }

            // N, B and S map to their side strings; any other value, null included, clears the
            // field.
            if ("N".equals(quote.getCasImbalanceSide())) {
                casImbalanceSides[index].setText(R.string.teletext_bubble_popup_cas_imbalance_side_n);
            } else if ("B".equals(quote.getCasImbalanceSide())) {
                casImbalanceSides[index].setText(R.string.teletext_bubble_popup_cas_imbalance_side_b);
            } else if ("S".equals(quote.getCasImbalanceSide())) {
                casImbalanceSides[index].setText(R.string.teletext_bubble_popup_cas_imbalance_side_s);
            } else {
                casImbalanceSides[index].setText("");
            }
        } else if ("Y".equals(quote.getPosFlag()) && alertType.equals("POS")) {
            casMessages[index].setVisibility(View.GONE);
            casPriceLimitTitles[index].setText(R.string.teletext_bubble_popup_pos_buy_limit);

            posSellLimitLayouts[index].setVisibility(View.VISIBLE);

            float iep = 0.0f;
            try {
                iep = Float.parseFloat(quote.getReferencePrice());
            } catch (Exception e) {
            }

            if (Float.compare(iep, 0.0f) == 0) {
                iepIevValues[index].setText("");
            } else {
                iepIevValues[index].setText(CommonUtils.formatIfNonZero(quote.getReferencePrice()) + "/" + CommonUtils.formatVolumeWithUnit(settings.getLanguage(), quote.getReferenceRate(), this));
            }

            float refPrice = 0.0f;
            try {
                refPrice = Float.parseFloat(quote.getPosRefPrice());
            } catch (Exception e) {
            }

            if (Float.compare(refPrice, 0.0f) == 0) {
                casRefPrices[index].setText("");
            } else {
                casRefPrices[index].setText(CommonUtils.formatIfNonZero(quote.getPosRefPrice()));
            }

            float priceLimitFrom = 0.0f;
            float priceLimitTo = 0.0f;

            float priceLimitFromSell = 0.0f;
            float priceLimitToSell = 0.0f;

            // All four limits share one try, so a parse failure leaves that limit and every later
            // one at 0. Example: an unparsable buy upper limit leaves both sell limits at 0, so
            // the sell row is empty even when the sell values were valid.
            try {
                priceLimitFrom = Float.parseFloat(quote.getPosBuyLowerLimit());
                priceLimitTo = Float.parseFloat(quote.getPosBuyUpperLimit());
                priceLimitFromSell = Float.parseFloat(quote.getPosSellLowerLimit());
                priceLimitToSell = Float.parseFloat(quote.getPosSellUpperLimit());
            } catch (Exception e) {
            }

            if (Float.compare(priceLimitFrom, 0.0f) == 0 && Float.compare(priceLimitTo, 0.0f) == 0) {
                casPriceLimits[index].setText("");
            } else {
                casPriceLimits[index].setText(CommonUtils.formatIfNonZero(quote.getPosBuyLowerLimit()) + "-" + CommonUtils.formatIfNonZero(quote.getPosBuyUpperLimit()));
            }

            if (Float.compare(priceLimitFromSell, 0.0f) == 0 && Float.compare(priceLimitToSell, 0.0f) == 0) {
                posSellPriceLimits[index].setText("");
            } else {
                posSellPriceLimits[index].setText(CommonUtils.formatIfNonZero(quote.getPosSellLowerLimit()) + "-" + CommonUtils.formatIfNonZero(quote.getPosSellUpperLimit()));
            }

            float imbalance = 0.0f;
            try {
                imbalance = Float.parseFloat(quote.getPosImbalance());
            } catch (Exception e) {
            }

            if (Float.compare(imbalance, 0.0f) == 0) {
                casImbalanceTexts[index].setText("0");
            } else {
                casImbalanceTexts[index].setText(CommonUtils.formatVolumeWithUnit(settings.getLanguage(), quote.getPosImbalance(), this));
            }

            if ("N".equals(quote.getPosImbalanceSide())) {
                casImbalanceSides[index].setText(R.string.teletext_bubble_popup_cas_imbalance_side_n);
            } else if ("B".equals(quote.getPosImbalanceSide())) {
                casImbalanceSides[index].setText(R.string.teletext_bubble_popup_cas_imbalance_side_b);
            } else if ("S".equals(quote.getPosImbalanceSide())) {
                casImbalanceSides[index].setText(R.string.teletext_bubble_popup_cas_imbalance_side_s);
            } else {
                casImbalanceSides[index].setText("");
            }
        } else {
            // Neither CAS nor POS details apply, so the message text set above stays visible.
            casMessages[index].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain holder; BubblePopupAdapter works on its itemView directly.
     */
    private static class BubblePopupViewHolder extends RecyclerView.ViewHolder {
        public BubblePopupViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Provides one ViewPager2 page per VCM trigger. Each page is inflated from
     * bubble_popup_content_pos_vcm_cas and filled at bind time with one label/value row per map
     * entry.
     */
    private static class BubblePopupAdapter extends RecyclerView.Adapter {
        List<Map<String, String>> data;

        BubblePopupAdapter(List<Map<String, String>> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((BubblePopupViewHolder) holder, position);
        }

        /**
         * Clears the recycled page first so rows from an earlier binding do not pile up. Rows
         * follow the map's iteration order, which newRowMap makes the insertion order. A page root
         * that is not a LinearLayout is left unchanged.
         */
        public void bindRow(BubblePopupViewHolder holder, int position) {
            Map<String, String> row = data.get(position);
            if (holder.itemView instanceof LinearLayout) {
                LinearLayout li = (LinearLayout) holder.itemView;
                li.removeAllViews();
                for (String key : row.keySet()) {
                    View rowView = LayoutInflater.from(li.getContext()).inflate(R.layout.bubble_popup_content_pos_vcm_cas_row, li, false);
                    TextView left = (TextView) rowView.findViewById(R.id.text_view_left);
                    TextView right = (TextView) rowView.findViewById(R.id.text_view_right);
                    left.setText(key);
                    right.setText(row.get(key));
                    li.addView(rowView);
                }
            }
        }

        public BubblePopupViewHolder createRowHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_popup_content_pos_vcm_cas, parent, false);
            return new BubblePopupViewHolder(view);
        }
    }

    /**
     * A LinkedHashMap iterates in insertion order, which fixes the order of the label rows on each
     * VCM page.
     */
    private static Map<String, String> newRowMap() {
        return new LinkedHashMap<String, String>();
    }

    /**
     * Without a username it opens the switch menu and returns before any layout is set. Otherwise
     * it loads the layout, broker info and account, finishes for accounts outside levels 2 and 3,
     * picks the symbols, shows the saved display mode and wires up the tab bar. The feed itself
     * starts only in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((MWinner)super.getApplication()).getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
            return;
        }

        setContentView(R.layout.teletext); // 設置主頁 layout

        super.initViews();
        brokerInfoMap = PreferenceStore.loadBrokerInfo(this); // 讀取經紀資料

        accountInfo = ((MWinner)super.getApplication()).getAccount(); // 用戶基本資料
        if (accountInfo == null || accountInfo.getLevel() < 2 || accountInfo.getLevel() > 3) {
            this.finish();
            return;
        }

        // Level 2 is pinned to mode 0, so the mode restored below is the live quote view.
        if (accountInfo.getLevel() == 2) {
            settings.setDisplayMode(0);
        }

        // The symbol comes from the "symbol" string inside the "bundle" extra, then from the most
        // recent code, then from the field's default. The second symbol is the value
        // onNumberEntered saves through setCacheSize.
        Bundle data = getIntent().getBundleExtra("bundle"); // intent 數據包
        if (data != null && data.getString("symbol") != null) {
            currentSymbol = data.getString("symbol");
        } else if (settings.getRecentIds().size() > 0) {
            currentSymbol = "" + settings.getRecentIds().get(0);
        }
        secondSymbol = "" + settings.getCacheSize();

        settings.addRecentId(Integer.parseInt(currentSymbol)); // 記錄用戶選擇的股票代碼
        PreferenceStore.saveLatestSearch(this, settings);

        CommonUtils.broadcastLatestCode(this, currentSymbol);

        teletextContainer = (FrameLayout)findViewById(R.id.layout_teletext_container); // 設置交易單元的父容器
        drawerToggle = (ToggleButton)findViewById(R.id.button_teletext_drawer); // 設置導航欄抽屜
        drawerToggle.setOnClickListener(this);
        tabBar = (TeletextTabBar)findViewById(R.id.layout_teletext_tab_bar);
        // setChecked runs before the listener is attached, so it triggers no callback. The direct
        // call applies the mode and always runs, because displayMode is still -1 here.
        tabBar.setChecked(settings.getDisplayMode());
        onDisplayModeChanged(settings.getDisplayMode());
        tabBar.setTeletextTabBarEventListener(this); // 對導航欄添加切換界面的監聽器

        slideInNextAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_next);
        slideOutNextAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_next);
        slideInPreviousAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_previous);
        slideOutPreviousAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_previous);

        // Assigned last; it is first needed when a popup button is tapped.
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() { // 關閉報價服務
        super.onPause();
        // Wrapped because unregistering a receiver that is not registered throws.
        try {
            unregisterReceiver(brokerUpdateReceiver);
        } catch (Exception e) { }
        // Stops all four loops so none of them touches views or a stopped client while the
        // activity is paused.
        tabBarHandler.removeCallbacks(tabBarSlider);
        dataHandler.removeCallbacks(dataUpdater);
        symbolHandler.removeCallbacks(subscriptionRefresher);
        reconnectHandler.removeCallbacks(reconnectTask);
        if (quoteSubscriber != null) {
            // Detaches the listener before stopping, then drops the client; onResume builds a new
            // one.
            quoteSubscriber.setListener((PushClient.PushListener) null);
            quoteSubscriber.stop();
            quoteSubscriber = null;
            System.gc();
        }
    }

    @Override
    protected void onResume() {
        // Registers the broker-update receiver and starts a fresh client in the current language;
        // onConnected then drives the subscriptions and the render loop.
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valletro.tanrich.action.UPDATE_BROKER");
        registerReceiver(brokerUpdateReceiver, filter);
        quoteSubscriber = new PushClient((MWinner)getApplication());
        quoteSubscriber.setListener(this);
        quoteSubscriber.startPeriod(settings.getLanguage());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Opens the chart screen for the current symbol when a finger lifts over the chart.
        // Returning false leaves the touch to the view's own handling.
        if (v.getId() == R.id.web_view_chart) { // 打開簡易圖表
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Bundle data = new Bundle();
                data.putString("symbol", currentSymbol);
                CommonUtils.startActivityWithExtras(this, StockChartActivity.class, false, data);
            }
        }
        return false;
    }

    /**
     * Reloads broker info when the broker-update action arrives and hands the new map to whichever
     * broker views exist. It is registered only between onResume and onPause.
     */
    private BroadcastReceiver brokerUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.valletro.tanrich.action.UPDATE_BROKER")) {
                brokerInfoMap = PreferenceStore.loadBrokerInfo(context);
                if (teletextView != null) {
                    teletextView.setBrokerInfoMap(brokerInfoMap); // 同步到 teletextView
                }
                if (brokerView != null) {
                    brokerView.setBrokerInfoMap(brokerInfoMap); // 同步到 brokerView
                }
            }
        }
    };

}
