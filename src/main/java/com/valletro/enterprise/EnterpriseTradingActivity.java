/*
 * Drives an Android order-entry screen that quotes a symbol, offers price and quantity ladders,
 * and submits buy or sell orders for the HKEX market and several other markets. Quote requests run
 * through BaseActivity.RequestTask under string type codes; parseResponse turns the raw text into
 * StockQuote2 objects and onDataReceived fills the views and rebuilds the ladders. Pressing
 * confirm sends a pre-check request, whose success opens a confirmation dialog; confirming that
 * dialog sends the order, and the order reply shows a reference number. Every AlertDialog shares
 * one click handler, so the dialogType field must be set before a dialog is shown so that its
 * clicks are routed correctly.
 */
package com.valletro.enterprise;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.EnterprisePreferences;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.OrderInfo;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.SessionFlags;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.spread.SpreadCache;
import com.valletro.android.view.NumPadDialog;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;
import com.valletro.net.DepthTick;
import com.valletro.net.Described;
import com.valletro.net.Reply;
import com.valletro.net.Request;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the click listener for every AlertDialog it builds, as the trading-type spinner's
 * selection listener and as the number pad's listener; onClick(View) overrides the base activity's
 * handler and falls back to it for ids it does not know.
 */
@SuppressLint("NewApi")
public class EnterpriseTradingActivity extends EnterpriseBaseActivity
    implements DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener, NumPadDialog.NumberListener {

    /**
     * buyButton.isChecked() alone decides the side everywhere: it chooses "B" or "S", the high or
     * the low limit price, the dialog colour and which quantity list applies.
     */
    private ToggleButton buyButton;
    private ToggleButton sellButton;
    private Button refreshButton;
    private Button confirmButton;
    /**
     * Shows the symbol for HKEX and for the SH, SHA, SZ and SZA markets; any other market takes
     * its symbol from the layout_input_other text box instead.
     */
    private TextView symbolText;
    private TextView nameText;
    private TextView lastLabelText;
    /**
     * Display labels and their keys, kept at the same index; onCreate fills both from resource
     * arrays and drops the types whose session day flag is not set.
     */
    private String[] tradingTypeLabels;
    private String[] tradingTypeKeys;
    /**
     * The HKEX quote last accepted by onDataReceived for types "26" and "0". It is null until the
     * first one arrives, and while it is null showOrderConfirm does nothing on HKEX and the price
     * and lot ladders are not built.
     */
    private StockQuote2 quote;
    /**
     * Captured by the confirm button with thousands separators removed, then reused unchanged by
     * the pre-check request, showOrderConfirm and placeOrder, so all three describe the order as
     * it stood when confirm was pressed.
     */
    private String orderSymbol;
    private String orderPrice;
    private String orderQty;
    /**
     * Selects what the shared dialog click handlers do: 1 order confirmation, 2 order sent or
     * received, 3 quantity list, 4 price list, 5 quantity entry, 6 price entry, 7 market list, 8
     * trading password, 9 account list. It keeps its value after the dialog closes until the next
     * dialog overwrites it.
     */
    private int dialogType;
    /**
     * Built once in onCreate around passwordInput; the confirm button clears the input before each
     * showing, and onPause dismisses the dialog.
     */
    private Dialog passwordDialog;
    private EditText passwordInput;
    private TextView lastPriceText;
    private TextView riseDropText;
    private TextView bidDelayText;
    private TextView bidPriceText;
    private TextView askDelayText;
    private TextView askPriceText;
    private TextView updateTimeText;
    private TextView updateMethodText;
    private TextView tradingMarketText;
    private TextView tradingTypeText;
    private TextView tradingPriceText;
    private TextView tradingQtyText;
    private TextView tradingPriceOtherText;
    private TextView tradingQtyOtherText;
    /**
     * Holds the quote meter count as text; a value of exactly "0" makes hasQuoteMeter and
     * hasOtherQuoteMeter request a fresh count instead of reporting a meter.
     */
    private TextView quoteMeterText;
    private NumPadDialog numPadDialog;
    private EditText priceInput;
    private EditText qtyInput;
    private Spinner tradingTypeSpinner;
    /**
     * The price and quantity adapters wrap priceList, buyQtyList and sellQtyList themselves, so
     * clearing and refilling those lists changes what the next list dialog shows without building
     * a new adapter.
     */
    private ArrayAdapter<String> marketAdapter;
    private ArrayAdapter<String> tradingTypeAdapter;
    private ArrayAdapter<String> priceAdapter;
    private ArrayAdapter<String> buyQtyAdapter;
    private ArrayAdapter<String> sellQtyAdapter;
    /**
     * Created from the fresh bcanList for each account-list response, and shown by the dialogType
     * 9 dialog.
     */
    private ArrayAdapter<String> bcanAdapter;
    private List<String> buyQtyList = new Vector<>();
    private List<String> sellQtyList = new Vector<>();
    private List<String> priceList = new Vector<>();
    private List<String> bcanList = new Vector<>();
    /**
     * Checked row for each list dialog. A value of -1, set after a hand-typed value, opens the
     * next list dialog with no row checked; while the "All" entry is present, the sell index is
     * offset by one.
     */
    private int priceIndex = 0;
    private int buyQtyIndex = 0;
    private int sellQtyIndex = 0;
    private int reservedIndex = 0;
    /**
     * Order reference returned by the order reply and shown in the order-received dialog.
     */
    private String orderRefNo = "";
    /**
     * Quantity passed in the launching intent, or -1 when none was given. populateLotQty and
     * populateQtyList move the ladder indices to the matching entry and reset this to -1, so it
     * preselects only once.
     */
    private long presetQuantity = -1L;
    /**
     * Set when the launching intent names a symbol. It adds an "All" entry at sell index 0, whose
     * quantity comes from the matching position, and it makes an HKEX quote query fetch positions
     * first.
     */
    private boolean sellAllPosition = false;
    /**
     * True outside debug builds when the account's sort rank is 1. It shows the snapshot panel,
     * hides the delay markers and makes onCreate request a snapshot.
     */
    private boolean realTimeSnapshot = false;
    /**
     * Positions from the last position reply. showPositions stores each position's symbol in
     * accountId and its held quantity in updatedTime, and the "All" entry reads them back the same
     * way.
     */
    private List<OrderInfo> positions = new Vector<>();
    /**
     * Control characters that split snapshot payloads in parseResponse, from the outermost level
     * (file) to the innermost (unit).
     */
    char fileSeparator = '\u001c';
    char groupSeparator = '\u001d';
    char recordSeparator = '\u001e';
    char unitSeparator = '\u001f';
    /**
     * The account chosen from the account list, or the only entry, or empty when the list is
     * empty.
     */
    private String selectedBcan = "";
    /**
     * When true, the next switchMarket to a symbol-pad market keeps the current symbol text
     * instead of clearing it, and then resets this flag.
     */
    private boolean keepSymbolInput = false;

    /**
     * Receives the position reply to request 509, which queryQuote sends. An error is shown, but
     * the records are still loaded; the view work is posted to the UI thread and skipped once the
     * activity is finishing.
     */
    protected ListenerAdapter positionListener = new ListenerAdapter() {
        @Override
        public void onResult(final Request request, final Object obj) {
            if (obj instanceof DepthTick) {
                DepthTick depthTick = (DepthTick) obj;
                if (depthTick.hasError()) {
                    EnterpriseTradingActivity.super.showErrorDialog(depthTick.getErrorCode(), depthTick.getErrorMessage());
                }
                if (EnterpriseTradingActivity.this.isFinishing()) {
                    return;
                }
                // showPositions ends by requesting the quote, so the "All" quantity can be
                // resolved once both the positions and the quote have arrived.
                EnterpriseTradingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EnterpriseTradingActivity.this.showPositions((DepthTick) obj);
                    }
                });
            }
        }

        @Override
        public void onFailure(Request request, Exception exception) {
            // Network failures are passed to the base class's onRequestFailed.
            EnterpriseTradingActivity.super.onRequestFailed(request, exception);
        }
    };

    /**
     * Receives the reply to the order pre-check request 519, sent by the confirm button or the
     * password dialog. Only a success opens the confirmation dialog, and from that dialog
     * placeOrder sends the actual order.
     */
    protected ListenerAdapter orderListener = new ListenerAdapter() {
        @Override
        public void onResult(final Request request, final Object obj) {
            if (obj instanceof Reply) {
                final Reply reply = (Reply) obj;
                if (reply.hasError()) {
                    EnterpriseTradingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the reply carries a server message, it is appended on a new
                            // line after the error text.
                            if (reply.getMessage() != null) {
                                EnterpriseTradingActivity.super.showErrorDialog(
                                        reply.getErrorCode(),
                                        reply.getErrorMessage() + "\n" + reply.getMessage());
                            } else {
                                EnterpriseTradingActivity.super.showErrorDialog(
                                        reply.getErrorCode(),
                                        reply.getErrorMessage());
                            }
                        }
                    });
                } else if (!EnterpriseTradingActivity.this.isFinishing()) {
                    EnterpriseTradingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EnterpriseTradingActivity.this.showOrderConfirm();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Request request, Exception exception) {
            EnterpriseTradingActivity.super.onRequestFailed(request, exception);
        }
    };

    /**
     * Receives the reply to the order request 501 sent by placeOrder. An error shows its message
     * and stops there. A success stores the returned reference and opens the order-received
     * dialog, whose right button opens the order status screen.
     */
    protected ListenerAdapter placeOrderListener = new ListenerAdapter() {
        @Override
        public void onResult(Request request, final Object obj) {
            if (obj instanceof Described) {
                final Described described = (Described) obj;
                if (described.hasError()) {
                    // An empty extra message shows the error text alone; otherwise the error text
                    // and the message are joined with a line break.
                    if (!described.getMessage().equals("")) {
                        EnterpriseTradingActivity.super.showErrorDialog(
                                described.getErrorCode(),
                                described.getErrorMessage() + "\n" + described.getMessage());
                    } else {
                        EnterpriseTradingActivity.super.showErrorDialog(
                                described.getErrorCode(),
                                described.getErrorMessage());
                    }
                    return;
                }
                if (!EnterpriseTradingActivity.this.isFinishing()) {
                    EnterpriseTradingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setting dialogType to 2 makes the right button of this dialog open
                            // the order status screen in onClick(View).
                            EnterpriseTradingActivity.this.dialogType = 2;
                            EnterpriseTradingActivity.this.orderRefNo = described.getDescription();
                            if (EnterpriseTradingActivity.this.dialogType == 2) {
                                String string;
                                if (EnterpriseTradingActivity.this.buyButton.isChecked()) {
                                    string = EnterpriseTradingActivity.this.getString(R.string.enterprise_trading_buy_order_received);
                                } else {
                                    string = EnterpriseTradingActivity.this.getString(R.string.enterprise_trading_sell_order_received);
                                }
                                // Any open dialog is cancelled first, so only the new one is
                                // tracked in currentDialog.
                                if (EnterpriseTradingActivity.this.currentDialog != null) {
                                    EnterpriseTradingActivity.this.currentDialog.cancel();
                                }
                                EnterpriseTradingActivity.this.currentDialog = new Dialog(EnterpriseTradingActivity.this);
                                // Feature 1 is Window.FEATURE_NO_TITLE, so the layout's own title
                                // view carries the title; the feature must be requested before
                                // setContentView.
                                EnterpriseTradingActivity.this.currentDialog.requestWindowFeature(1);
                                EnterpriseTradingActivity.this.currentDialog.setContentView(R.layout.enterprise_trading_dialog);
                                // Buy orders use the bid colour and sell orders the ask colour,
                                // matching the confirmation dialog.
                                if (EnterpriseTradingActivity.this.buyButton.isChecked()) {
                                    EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
                                } else {
                                    EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
                                }
                                ((TextView) EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.text_view_title)).setText(string);
                                LinearLayout linearLayout = (LinearLayout) EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.layout_list);
                                TextView textView = (TextView) LayoutInflater.from(EnterpriseTradingActivity.this).inflate(R.layout.enterprise_trading_dialog_text_view, null);
                                textView.setText(EnterpriseTradingActivity.this.getString(R.string.enterprise_trading_order_ref_no)
                                        + " : " + EnterpriseTradingActivity.this.orderRefNo);
                                linearLayout.addView(textView);
                                Button button = (Button) EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.button_left);
                                button.setText(R.string.confirm);
                                // Both buttons route to onClick(View): the left one cancels, and
                                // the right one opens the order status screen while dialogType is
                                // 2.
                                button.setOnClickListener(EnterpriseTradingActivity.this);
                                button = (Button) EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.button_right);
                                button.setText(R.string.enterprise_trading_view_order);
                                button.setOnClickListener(EnterpriseTradingActivity.this);
                                EnterpriseTradingActivity.this.currentDialog.setOnDismissListener(EnterpriseTradingActivity.super.getDismissListener());
                                EnterpriseTradingActivity.this.currentDialog.show();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Request request, Exception exception) {
            // A failure here is reported as a network timeout for order placement rather than
            // through onRequestFailed.
            EnterpriseTradingActivity.super.showMessage(
                    EnterpriseTradingActivity.this.getString(R.string.network_error_title),
                    EnterpriseTradingActivity.this.getString(R.string.network_error_place_order_time_out));
        }
    };

    /**
     * Handles broadcast responses by action. Position responses load positions, order responses
     * show the order-sent dialog, and the BCAN response picks an account before confirmation; any
     * other action is ignored.
     */
    BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Any action that is not a position response continues into the order or account
                // branches.
                if (!action.equals("com.valletro.tanrich.action.EBROKER_POSITION_RESPONSE") &&
                        !action.equals("com.valletro.tanrich.action.TOPTRADER_POSITION_RESPONSE")) {
                    Dialog dialog;
                    if (!action.equals("com.valletro.tanrich.action.EBROKER_ORDER_RESPONSE")
                            && !action.equals("com.valletro.tanrich.action.TOPTRADER_ORDER_RESPONSE")) {
                        // Only the account response remains at this point; any other action
                        // returns without showing a dialog.
                        if (!action.equals("com.valletro.tanrich.action.EBROKER_BCAN_RESPONSE")) {
                            return;
                        }
                        // The extra is a comma-separated list; for example "a,b" gives two entries
                        // and therefore a choice dialog.
                        CountableCursor cursor = CursorFactory.create(intent.getStringExtra("bcan"), ",");
                        EnterpriseTradingActivity.this.bcanList = new Vector<String>();
                        while (cursor.hasMore()) {
                            EnterpriseTradingActivity.this.bcanList.add(cursor.next());
                        }
                        // With zero or one account there is nothing to choose: the single entry,
                        // or an empty string, is stored and the confirmation dialog opens at once.
                        if (EnterpriseTradingActivity.this.bcanList.size() <= 1) {
                            if (EnterpriseTradingActivity.this.bcanList.size() == 1) {
                                EnterpriseTradingActivity.this.selectedBcan = EnterpriseTradingActivity.this.bcanList.get(0);
                            } else {
                                EnterpriseTradingActivity.this.selectedBcan = "";
                            }
                            EnterpriseTradingActivity.this.showOrderConfirm();
                            return;
                        }
                        EnterpriseTradingActivity.this.bcanAdapter = new ArrayAdapter<String>(EnterpriseTradingActivity.this,
                                android.R.layout.simple_spinner_dropdown_item, EnterpriseTradingActivity.this.bcanList);
                        // dialogType 9 makes a row click store bcanList.get(which) and open the
                        // confirmation dialog; the first entry starts checked.
                        EnterpriseTradingActivity.this.dialogType = 9;
                        if (EnterpriseTradingActivity.this.currentDialog != null) {
                            EnterpriseTradingActivity.this.currentDialog.cancel();
                        }
                        EnterpriseTradingActivity.this.currentDialog = new AlertDialog.Builder(EnterpriseTradingActivity.this)
                                .setTitle(EnterpriseTradingActivity.this.getString(R.string.enterprise_trading_bcan))
                                .setSingleChoiceItems(EnterpriseTradingActivity.this.bcanAdapter, 0, EnterpriseTradingActivity.this)
                                .create();
                        EnterpriseTradingActivity.this.currentDialog.setOnDismissListener(EnterpriseTradingActivity.super.getDismissListener());
                        dialog = EnterpriseTradingActivity.this.currentDialog;
                    } else {
                        // dialogType 2 lets the right button of this dialog open the order status
                        // screen.
                        EnterpriseTradingActivity.this.dialogType = 2;
                        EnterpriseTradingActivity.this.currentDialog = new Dialog(EnterpriseTradingActivity.this);
                        EnterpriseTradingActivity.this.currentDialog.requestWindowFeature(1);
                        EnterpriseTradingActivity.this.currentDialog.setContentView(R.layout.enterprise_trading_dialog);
                        TextView textView = (TextView) EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.text_view_title);
                        if (EnterpriseTradingActivity.this.buyButton.isChecked()) {
                            EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
                            textView.setText(R.string.enterprise_trading_buy_order_sent);
                        } else {
                            EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
                            textView.setText(R.string.enterprise_trading_sell_order_sent);
                        }
                        Button button = (Button) EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.button_left);
                        button.setText(R.string.confirm);
                        button.setOnClickListener(EnterpriseTradingActivity.this);
                        button = (Button) EnterpriseTradingActivity.this.currentDialog.findViewById(R.id.button_right);
                        button.setText(R.string.enterprise_trading_view_order);
                        button.setOnClickListener(EnterpriseTradingActivity.this);
                        EnterpriseTradingActivity.this.currentDialog.setOnDismissListener(EnterpriseTradingActivity.super.getDismissListener());
                        dialog = EnterpriseTradingActivity.this.currentDialog;
                    }
                    dialog.show();
                } else {
                    // The position reply arrives as a serialized DepthTick extra named "position".
                    EnterpriseTradingActivity.this.showPositions((DepthTick) intent.getSerializableExtra("position"));
                }
            }
        }
    };

    /**
     * Tracks the last keyboard state seen by listenKeyboard, so the footer changes once per show
     * or hide.
     */
    boolean keyboardShown = false;

    /**
     * Reports an SZA quote meter when the account's getMaxLength() is at least 1 and a count is
     * loaded. A count of "0" triggers a fresh SZA meter request and reports false for this call.
     */
    private boolean hasOtherQuoteMeter() {
        if (((MWinner) getApplication()).getAccount().getMaxLength() >= 1) {
            if (this.quoteMeterText.getText().equals("0")) {
                requestQuoteMeter(true);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * With no market names configured, the screen is treated as HKEX only. Otherwise the current
     * market code is looked up, and an unknown code falls back to index 0 through indexOfMarket.
     */
    private boolean isHkMarket() {
        if (EnterpriseConstants.marketNames.length == 0) {
            return true;
        }
        if (EnterpriseConstants.marketCodes[indexOfMarket(tradingSetting.getMarket())].equals("HKEX")) {
            return true;
        }
        return false;
    }

    /**
     * This check and the ones below compare the market's name resource, not its code, and report
     * false when no market names are configured.
     */
    private boolean isUsMarket() {
        if (EnterpriseConstants.marketNames.length == 0) {
            return false;
        }
        return EnterpriseConstants.marketNames[indexOfMarket(tradingSetting.getMarket())] == R.string.enterprise_trading_market_us;
    }

    private boolean isShaMarket() {
        if (EnterpriseConstants.marketNames.length == 0) {
            return false;
        }
        return EnterpriseConstants.marketNames[indexOfMarket(tradingSetting.getMarket())] == R.string.enterprise_trading_market_sha;
    }

    private boolean isShMarket() {
        if (EnterpriseConstants.marketNames.length == 0) {
            return false;
        }
        return EnterpriseConstants.marketNames[indexOfMarket(tradingSetting.getMarket())] == R.string.enterprise_trading_market_sh;
    }

    private boolean isSzaMarket() {
        if (EnterpriseConstants.marketNames.length == 0) {
            return false;
        }
        return EnterpriseConstants.marketNames[indexOfMarket(tradingSetting.getMarket())] == R.string.enterprise_trading_market_sza;
    }

    private boolean isSzMarket() {
        if (EnterpriseConstants.marketNames.length == 0) {
            return false;
        }
        return EnterpriseConstants.marketNames[indexOfMarket(tradingSetting.getMarket())] == R.string.enterprise_trading_market_sz;
    }

    /**
     * The OK button routes to onClick(DialogInterface) with dialogType 8, which the confirm button
     * sets before showing the dialog; Cancel has no listener and just closes it.
     */
    private Dialog createPasswordDialog(View view) {
        return new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_please_input_trading_password)).setView(view).setPositiveButton(R.string.ok, this).setNegativeButton(R.string.cancel, null).create();
    }

    /**
     * Rebuilds positions from the reply's records, then requests the quote so the symbol and the
     * ladders are refreshed.
     */
    private void showPositions(DepthTick depthTick) {
        int count = depthTick.getRecordCount();
        this.positions.clear();
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            depthTick.moveToRecord(i);
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderId(depthTick.getName());
            orderInfo.setAccountId(depthTick.getSymbol());
            orderInfo.setFilledRatio(depthTick.getTotalVolume());
            // A negative volume at index 3 is stored as 0, so a negative held quantity shows as 0
            // for the "All" entry.
            if (depthTick.getVolumeAt(3) >= 0L) {
                orderInfo.setUpdatedTime(depthTick.getVolumeAt(3));
            } else {
                orderInfo.setUpdatedTime(0L);
            }
            this.positions.add(orderInfo);
            try {
                arrayList.add(Integer.parseInt(depthTick.getSymbol()));
            } catch (Exception e) {
            }
        }
        // Called after positions are loaded, so setTradeQtyText can match the quote's symbol
        // against them.
        requestSymbolQuote();
    }

    /**
     * Sends a meter request under type "60" with symbol "0"; the sza flag picks the SZA snapshot
     * URL. onDataReceived writes the returned count to quoteMeterText only for accounts whose
     * quote level is exactly 1.
     */
    private void requestQuoteMeter(boolean sza) {
        MWinner mWinner = (MWinner) getApplication();
        this.requestTask = new BaseActivity.RequestTask();
        this.requestTask.execute(new String[]{"60",
                sza ? UrlBuilder.buildSnapSzUrl(mWinner.getAccount(), this.settings.getLanguage(), "0") :
                        UrlBuilder.buildSnapUrl(mWinner.getAccount(), this.settings.getLanguage(), "0")});
    }

    /**
     * Builds the quantity ladders used after an SHA or SZA snapshot: 50 fixed steps of 100, from
     * 100 to 5000. Example: a preset of 300 matches i = 2, so the buy index becomes 2 and, with
     * the "All" entry in front, the sell index becomes 3.
     */
    private void populateQtyList(StockQuote2 stockQuote2) {
        if (stockQuote2 != null) {
            try {
                this.buyQtyList.clear();
                this.sellQtyList.clear();
                this.buyQtyIndex = 0;
                this.sellQtyIndex = 0;
                // Starting sellQtyIndex at 1 keeps it on the first real quantity rather than on
                // "All".
                if (this.sellAllPosition) {
                    this.sellQtyList.add(0, getString(R.string.enterprise_all));
                    this.sellQtyIndex++;
                }
                // A preset that is not one of these steps leaves the indices at their starting
                // values and keeps the preset pending.
                for (int i = 0; i < 50; i++) {
                    this.buyQtyList.add(EnterpriseConstants.integerFormat.format((long) ((i + 1) * 100)));
                    this.sellQtyList.add(EnterpriseConstants.integerFormat.format((long) ((i + 1) * 100)));
                    if (this.presetQuantity == ((long) ((i + 1) * 100))) {
                        this.presetQuantity = -1;
                        this.buyQtyIndex += i;
                        this.sellQtyIndex += i;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * On HKEX a query is sent only when a symbol is shown or fromInput is true; with
     * sellAllPosition the positions are fetched first, and showPositions then requests the quote.
     * On SHA or SZA the symbol comes from the free-text box when fromInput is true, otherwise from
     * symbolText, and is passed to applySymbol.
     */
    private void queryQuote(boolean fromInput) {
        if (isHkMarket()) {
            if (!this.symbolText.getText().equals("") || fromInput) {
                this.progressDialog.show();
                if (this.sellAllPosition) {
                    Request request = super.getRequestFactory().createRequest(positionListener);
                    // The common request fields: the upper-cased language code under key 2, the
                    // account number under 0, the trading password under 1, the login token under
                    // 54, the login id under 25 and "MB" under 20; key 151 is left empty here.
                    request.put(2, ThemeResources.languageCodes[this.settings.getLanguage()].toUpperCase());
                    request.put(0, super.getAccountNo());
                    request.put(1, super.getTradingPassword());
                    request.put(54, super.getLoginToken());
                    request.put(151, "");
                    request.put(25, super.getLoginId());
                    request.put(20, "MB");
                    super.sendRequest((short) 509, request);
                } else {
                    this.requestSymbolQuote();
                }
            }
        } else if (isUsMarket()) {
            EditText editText = (EditText) findViewById(R.id.layout_input_other);
        } else if (isShaMarket() || isSzaMarket()) {
            if (fromInput) {
                this.applySymbol(((EditText) this.findViewById(R.id.layout_input_other)).getText().toString());
            } else {
                this.applySymbol(this.symbolText.getText().toString());
            }
        }
    }

    /**
     * Builds a price ladder in steps of 0.01 around a base. The base is the high limit for buys or
     * the low limit for sells, or the last price when that limit parses as 0. Up to 50 prices
     * below the base are prepended while they stay above zero, the base follows, then prices above
     * fill the ladder to 101 entries, and priceIndex points at the base. Example: base 10.000
     * gives 9.500 to 9.990, then 10.000, then 10.010 to 10.500, with priceIndex 50.
     */
    private void populatePriceLadder(StockQuote2 quoteData) {
        if (quoteData != null) {
            try {
                float suffixedFloat = CommonUtils.parseSuffixedFloat(this.buyButton.isChecked() ? quoteData.getHighLimit() : quoteData.getLowLimit());
                float lowPrice = suffixedFloat == 0.0F ? CommonUtils.parseSuffixedFloat(quoteData.getLastPrice()) : suffixedFloat;
                this.priceList.clear();
                int i;
                for (i = 50; i > 0; i--) {
                    lowPrice -= 0.01F;
                    // The loop stops at the first price that is not above zero, so a small base
                    // such as 0.20 yields fewer than 50 lower prices, and start shrinks to match.
                    if (!(lowPrice > 0.0F)) {
                        break;
                    }
                    this.priceList.add(0, CommonUtils.formatWithPattern(lowPrice, "0.000"));
                }
                // start is the number of prices added below the base, which is exactly the base's
                // index once the base is appended.
                int start = 50 - i;
                float highPrice = CommonUtils.parseSuffixedFloat(this.buyButton.isChecked() ? quoteData.getHighLimit() : quoteData.getLowLimit());
                if (highPrice == 0.0F) {
                    highPrice = CommonUtils.parseSuffixedFloat(quoteData.getLastPrice());
                }
                this.priceList.add(CommonUtils.formatWithPattern(highPrice, "0.000"));
                // Running j from start to 99 adds 100 - start prices above the base, so the ladder
                // totals 101 entries however many lower prices fit.
                for (int j = start; j < 100; j++) {
                    // Each step reparses the price rounded to three decimals before adding 0.01,
                    // so float error does not build up across the steps.
                    highPrice = Float.parseFloat(CommonUtils.formatWithPattern(highPrice, "0.000")) + 0.01F;
                    if (!(highPrice > 0.0F)) {
                        break;
                    }
                    this.priceList.add(CommonUtils.formatWithPattern(highPrice, "0.000"));
                }
                this.priceIndex = start;
                // A parse failure drops into the empty catch and leaves priceList and priceIndex
                // as far as they had got.
                return;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the actual order as request 501 to placeOrderListener, using the orderSymbol,
     * orderPrice and orderQty captured by the confirm button.
     */
    private void placeOrder(boolean bool) {
        QuoteDetail quoteDetail = ((MWinner) this.getApplication()).getAccount();
        Request request = super.getRequestFactory().createRequest(this.placeOrderListener);
        request.put(2, ThemeResources.languageCodes[this.settings.getLanguage()].toUpperCase());
        request.put(0, super.getAccountNo());
        request.put(1, super.getTradingPassword());
        // HKEX orders are sent as market "HK" with exchange "HKEx". US orders keep their market
        // code with exchange "NYSE". SHA and SZA are both sent as market "CN" with exchange
        // "MAMK", overwriting the code put just before. Other markets send only their code.
        if (isHkMarket()) {
            request.put(28, "HK");
            request.put(3, "HKEx");
        } else {
            request.put(28, this.tradingSetting.getMarket());
            if ("US".equalsIgnoreCase(this.tradingSetting.getMarket())) {
                request.put(3, "NYSE");
            } else if (("SHA".equalsIgnoreCase(this.tradingSetting.getMarket())) || ("SZA".equalsIgnoreCase(this.tradingSetting.getMarket()))) {
                request.put(28, "CN");
                request.put(3, "MAMK");
            }
        }

        request.put(150, this.buyButton.isChecked() ? "B" : "S");
        // Non-HKEX orders always carry order type "L"; HKEX orders carry the type chosen in the
        // spinner.
        request.put(152, isHkMarket() ? this.tradingSetting.getTradingType() : "L");

        request.put(151, this.orderSymbol);
        // When the trading type has disabled the price box (key "O" in onItemSelected), the price
        // is sent as "0".
        request.put(101, findViewById(R.id.layout_trading_price).isClickable() ? this.orderPrice : "0");
        request.put(102, this.orderQty);
        request.put(154, "");
        request.put(153, "");
        // The password typed into the password dialog is used when the account requires one;
        // otherwise the stored trading password is used.
        request.put(155, super.isTradingPasswordRequired() ? this.passwordInput.getText().toString() : super.getTradingPassword());

        request.put(54, super.getLoginToken());
        request.put(21, "");
        // The device's local IP address goes under key 22, and the account's colour code under 57.
        request.put(22, CommonUtils.getLocalIpAddress());
        request.put(25, super.getLoginId());
        request.put(20, "MB");
        request.put(57, quoteDetail.getColorCode());

        super.sendRequest((short) 501, request, false);
    }

    /**
     * Records the chosen quantity index for the current side and shows that entry. A negative
     * index is ignored, and a list holding only the placeholder leaves the text as it was.
     */
    private void setTradeQtyText(int i) {
        if (i < 0) {
            return;
        }
        if (this.buyButton.isChecked()) {
            this.buyQtyIndex = i;
            if (this.buyQtyAdapter.getCount() <= 1) {
                return;
            }
            this.tradingQtyText.setText(this.buyQtyAdapter.getItem(i));
            return;
        }
        this.sellQtyIndex = i;
        // For the "All" entry the quantity is that of the first position whose symbol equals the
        // quote's symbol as an integer, so "00005" matches "5". With no match, or with a symbol
        // that does not parse, 0 is shown.
        if (this.sellAllPosition && this.sellQtyIndex == 0) {
            long quantity = 0L;
            for (int i2 = 0; i2 < this.positions.size(); i2++) {
                OrderInfo orderInfo = this.positions.get(i2);
                try {
                    if (Integer.parseInt(this.quote.getSymbol()) == Integer.parseInt(orderInfo.getAccountId())) {
                        quantity = orderInfo.getUpdatedTime();
                        break;
                    }
                } catch (Exception e) {
                }
            }
            this.tradingQtyText.setText(EnterpriseConstants.integerFormat.format(quantity));
            return;
        }
        if (this.sellQtyAdapter.getCount() <= 1) {
            return;
        }
        this.tradingQtyText.setText(this.sellQtyAdapter.getItem(i));
    }

    /**
     * Works like setTradeQtyText but writes to the quantity field used outside HKEX.
     */
    private void setTradeQtyOtherText(int i) {
        if (i < 0) {
            return;
        }
        if (this.buyButton.isChecked()) {
            this.buyQtyIndex = i;
            if (this.buyQtyAdapter.getCount() <= 1) {
                return;
            }
            this.tradingQtyOtherText.setText(this.buyQtyAdapter.getItem(i));
            return;
        }
        this.sellQtyIndex = i;
        if (this.sellAllPosition && this.sellQtyIndex == 0) {
            long quantity = 0L;
            for (int i2 = 0; i2 < this.positions.size(); i2++) {
                OrderInfo orderInfo = this.positions.get(i2);
                try {
                    if (Integer.parseInt(this.quote.getSymbol()) == Integer.parseInt(orderInfo.getAccountId())) {
                        quantity = orderInfo.getUpdatedTime();
                        break;
                    }
                } catch (Exception e) {
                }
            }
            this.tradingQtyOtherText.setText(EnterpriseConstants.integerFormat.format(quantity));
            return;
        }
        if (this.sellQtyAdapter.getCount() <= 1) {
            return;
        }
        this.tradingQtyOtherText.setText(this.sellQtyAdapter.getItem(i));
    }

    /**
     * With neither meter available, the symbol is only displayed. Otherwise any suffix from the
     * first "." on is dropped, so "123.X" becomes "123", and a type "57" snapshot is requested,
     * from the SZA URL on SZA and from the general one elsewhere.
     */
    private void applySymbol(String str) {
        MWinner mWinner = (MWinner) this.getApplication();

        // hasQuoteMeter runs first, and hasOtherQuoteMeter is asked only when it returns false, so
        // one call can start two meter requests.
        if (!hasQuoteMeter() && !hasOtherQuoteMeter()) {
            this.symbolText.setText(str);
        } else {
            if (str.contains(".")) {
                str = CursorFactory.create(str, ".").next();
            }
            this.progressDialog.show();
            this.requestTask = new BaseActivity.RequestTask();
            this.requestTask.execute(new String[]{"57", (isSzaMarket()) ?
                    UrlBuilder.buildSnapSzUrl(mWinner.getAccount(), this.settings.getLanguage(), str) :
                    UrlBuilder.buildSnapUrl(mWinner.getAccount(), this.settings.getLanguage(), str)});
        }
    }

    /**
     * Builds the HKEX quantity ladders as 50 multiples of the quote's lot size; a lot of 2000
     * gives 2000, 4000 and so on up to 100000. The lot size is parsed before the lists are
     * cleared, so a non-numeric lot leaves the previous ladders in place.
     */
    private void populateLotQty() {
        if (quote != null) {
            try {
                int lotSize = Integer.parseInt(quote.getLotType());
                this.buyQtyList.clear();
                this.sellQtyList.clear();
                this.buyQtyIndex = 0;
                this.sellQtyIndex = 0;
                if (this.sellAllPosition) {
                    this.sellQtyList.add(0, getString(R.string.enterprise_all));
                    this.sellQtyIndex++;
                }
                for (int j = 0; j < 50; j++) {
                    this.buyQtyList.add(EnterpriseConstants.integerFormat.format(lotSize * (j + 1)));
                    this.sellQtyList.add(EnterpriseConstants.integerFormat.format(lotSize * (j + 1)));
                    // A preset equal to the (j + 1)th multiple moves both indices to that entry
                    // and is consumed.
                    if (this.presetQuantity == (long) (lotSize * (j + 1))) {
                        this.presetQuantity = -1L;
                        this.buyQtyIndex += j;
                        this.sellQtyIndex += j;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the HKEX price ladder from the spread table instead of fixed steps. The base is the
     * high limit for buys or the low limit for sells, with the last price as the fallback.
     */
    private void refreshPriceLadder() {
        if (quote != null) {
            float cpf = CommonUtils.parseSuffixedFloat(this.buyButton.isChecked() ? this.quote.getHighLimit() : this.quote.getLowLimit());
            if (cpf == 0.0f) {
                cpf = CommonUtils.parseSuffixedFloat(this.quote.getLastPrice());
            }
            List<String> lowTickList = new ArrayList<String>();
            List<String> highTickList = new ArrayList<String>();
            double ncp = new BigDecimal(String.valueOf(cpf)).doubleValue();
            // Up to 50 values are built below the base. Each comes from the previous value and the
            // cache's lower-side spread through roundToMultiple and is prepended, so the last
            // value computed ends up first. A zero spread ends the loop early.
            for (int i = 0; i < 50; i++) {
                double spread = SpreadCache.getInstance().getSpread(true, this.quote.getSymbol(), ncp);
                if (spread == 0) {
                    break;
                }
                ncp = CommonUtils.roundToMultiple(ncp, spread, false);

                lowTickList.add(0, String.valueOf(ncp));
            }
            ncp = new BigDecimal(String.valueOf(cpf)).doubleValue();
            // The upper side fills the remaining room so the two sides together hold 100 values;
            // for example, 50 lower values leave room for 50 upper ones.
            for (int i = 0; i < 100 - lowTickList.size(); i++) {
                ncp = CommonUtils.roundToMultiple(ncp, SpreadCache.getInstance().getSpread(false, this.quote.getSymbol(), ncp), true);
                highTickList.add(String.valueOf(ncp));
            }
            this.priceList.clear();
            this.priceList.addAll(lowTickList);
            // The base is listed only when it is an exact multiple of its spread, or when the
            // remainder cannot be computed, as when a zero spread makes BigDecimal.remainder
            // throw.
            BigDecimal cp = BigDecimal.valueOf(new BigDecimal(String.valueOf(cpf)).doubleValue());
            BigDecimal fs = BigDecimal.valueOf(SpreadCache.getInstance().getSpread(true, this.quote.getSymbol(), cpf));
            try {
                if (cp.remainder(fs).doubleValue() == 0) {
                    this.priceList.add(String.valueOf(cpf));
                }
            } catch (Exception e) {
                this.priceList.add(String.valueOf(cpf));
            }
            this.priceList.addAll(highTickList);
            // priceIndex points at the base when it is listed; otherwise it points at the last
            // lower value, just below where the base would sit. Example: 50 lower and 50 upper
            // values with an off-tick base give 100 entries and index 49.
            this.priceIndex = this.priceList.indexOf(String.valueOf(cpf));
            if (this.priceIndex == -1) {
                this.priceIndex = this.priceList.size() - 1 - highTickList.size();
            }
        }
    }

    /**
     * Requests a snapshot under type "58" for symbol "0"; onDataReceived uses it only to set the
     * real-time or delay labels and the meter count.
     */
    private void requestSnapshot() {
        this.requestTask = new BaseActivity.RequestTask();
        this.requestTask.execute(new String[]{"58", UrlBuilder.buildStockChartUrlForSymbol((MWinner) getApplication(), "0", this.settings.getLanguage())});
    }

    private void confirmOrder() {
        placeOrder(false);
    }

    /**
     * Opens the confirmation dialog built from the captured order fields; on HKEX nothing happens
     * until a quote has loaded.
     */
    private void showOrderConfirm() {
        if (quote != null || !isHkMarket()) {
            String side = getString(buyButton.isChecked() ? R.string.enterprise_trading_buy
                    : R.string.enterprise_trading_sell);
            String priceText = "";
            String qtyText;
            String amountText;
            // Price and quantity are parsed as BigDecimal, and the amount is their product, for
            // example 10.5 × 2000 = 21000. A value that fails to parse leaves the affected texts
            // empty instead of aborting the dialog.
            try {
                BigDecimal price = new BigDecimal(orderPrice);
                BigDecimal qty = new BigDecimal(orderQty);
                priceText = EnterpriseConstants.priceFormat.format(price);
                qtyText = EnterpriseConstants.integerFormat.format(qty);
                try {
                    amountText = EnterpriseConstants.amountFormat.format(price.multiply(qty));
                } catch (Exception e) {
                    amountText = "";
                }
            } catch (Exception e) {
                qtyText = "";
                amountText = "";
            }
            // dialogType 1 makes the right button cancel this dialog and call confirmOrder, which
            // sends the order.
            dialogType = 1;
            if (currentDialog != null) {
                currentDialog.cancel();
            }
            currentDialog = new Dialog(this);
            currentDialog.requestWindowFeature(1);
            currentDialog.setContentView(R.layout.enterprise_trading_dialog);
            if (buyButton.isChecked()) {
                currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
            } else {
                currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
            }
            ((TextView) currentDialog.findViewById(R.id.text_view_title))
                    .setText(getString(R.string.enterprise_trading_confirm_order_title) + " - " + side);
            LinearLayout layout = (LinearLayout) currentDialog.findViewById(R.id.layout_list);
            LayoutInflater inflater = LayoutInflater.from(this);
            TextView marketView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            int marketNameId;
            // On HKEX the market row always names HK, including when no market names are
            // configured, so marketNames is never indexed while empty.
            if (isHkMarket()) {
                marketNameId = R.string.enterprise_trading_market_hk;
            } else {
                marketNameId = EnterpriseConstants.marketNames[indexOfMarket(tradingSetting.getMarket())];
            }
            marketView.setText(getString(R.string.enterprise_trading_market) + " : " + getString(marketNameId));
            layout.addView(marketView);
            TextView symbolView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            symbolView.setText(getString(R.string.enterprise_trading_symbol) + " : " + orderSymbol);
            layout.addView(symbolView);
            if (isHkMarket()) {
                TextView nameView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
                nameView.setText(getString(R.string.enterprise_trading_name) + " : " + nameText.getText());
                layout.addView(nameView);
            }
            TextView typeView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.enterprise_trading_type));
            builder.append(" : ");
            // Outside HKEX the type row shows the price-limit label, matching the "L" sent in the
            // request.
            if (!isHkMarket()) {
                builder.append(getString(R.string.enterprise_trading_type_price_limit));
            } else {
                builder.append((Object) tradingTypeText.getText());
            }
            typeView.setText(builder.toString());
            layout.addView(typeView);
            // The price and amount rows appear only while the price box is clickable, mirroring
            // the "0" price sent otherwise.
            if (findViewById(R.id.layout_trading_price).isClickable()) {
                TextView priceView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
                priceView.setText(getString(R.string.enterprise_trading_price) + " : " + priceText);
                layout.addView(priceView);
            }
            TextView qtyView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            qtyView.setText(getString(R.string.enterprise_trading_quantity) + " : " + qtyText);
            layout.addView(qtyView);
            if (findViewById(R.id.layout_trading_price).isClickable()) {
                TextView amountView = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
                amountView.setText(getString(R.string.enterprise_trading_amount) + " : " + amountText);
                layout.addView(amountView);
            }
            currentDialog.findViewById(R.id.button_left).setOnClickListener(this);
            currentDialog.findViewById(R.id.button_right).setOnClickListener(this);
            currentDialog.setOnDismissListener(super.getDismissListener());
            currentDialog.show();
        }
    }

    /**
     * Requests the quote for the most recently used symbol. With no history, symbol 1 is used and
     * is recorded, broadcast and saved as the latest search. Any running request task is cancelled
     * first, so the earlier request is abandoned.
     */
    private void requestSymbolQuote() {
        Integer symbol = 1;
        if (settings.getRecentIds().size() > 0) {
            symbol = (Integer) settings.getRecentIds().get(0);
        } else {
            settings.addRecentId(symbol.intValue());
            CommonUtils.broadcastLatestCode(this, "" + symbol);
            PreferenceStore.saveLatestSearch(this, settings);
        }
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        MWinner application = (MWinner) getApplication();
        requestTask = new BaseActivity.RequestTask();
        // In debug builds the real-time quote is requested under type "26". Otherwise the chart
        // quote is requested under type "0". onDataReceived handles both the same way.
        if (application.isDebug()) {
            requestTask.execute(new String[]{"26", UrlBuilder.buildStockRankUrl(application, "" + symbol, settings.getLanguage())});
        } else {
            requestTask.execute(new String[]{"0", UrlBuilder.buildStockChartUrlForSymbol(application, "" + symbol, settings.getLanguage())});
        }
    }

    /**
     * Blanks every field of the non-HKEX quote panel, including the free-text symbol box, when the
     * screen switches to another market.
     */
    private void clearOtherQuote() {
        ((TextView) findViewById(R.id.text_view_name_other)).setText("");
        ((EditText) findViewById(R.id.layout_input_other)).setText("");
        ((TextView) findViewById(R.id.text_view_last_price_other)).setText("");
        ((TextView) findViewById(R.id.text_view_rise_drop_other)).setText("");
        ((TextView) findViewById(R.id.text_view_bid_price_other)).setText("");
        ((TextView) findViewById(R.id.text_view_ask_price_other)).setText("");
        ((TextView) findViewById(R.id.text_view_update_method_other)).setText("");
        ((TextView) findViewById(R.id.text_view_update_time_other)).setText("");
        ((TextView) findViewById(R.id.text_view_trading_price_other)).setText("");
        ((TextView) findViewById(R.id.text_view_trading_qty_other)).setText("");
    }

    /**
     * Reports a quote meter when the account's quote level is at least 1 and a count is loaded. A
     * count of "0" requests a fresh general meter and reports false for this call.
     */
    private boolean hasQuoteMeter() {
        if (((MWinner) getApplication()).getAccount().getQuoteLevel() >= 1) {
            if (quoteMeterText.getText().equals("0")) {
                requestQuoteMeter(false);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Parses types "56", "50" and "57" itself and hands every other type to the base class. Each
     * of these branches returns a list with at most one StockQuote2, and an empty list when there
     * is no data.
     */
    @Override
    public List<?> parseResponse(String type, String data) {
        boolean equals = type.equals("56");
        // Shared by the yield calculation in "56" and the change percentage in "57".
        float percent = 0.0F;
        if (equals) {
            List<StockQuote2> list = new Vector<>();
            // Only the first unit-separated record inside the first record, group and file is
            // read, and the fields then follow in a fixed order.
            CountableCursor cursor = CursorFactory.create(CursorFactory.create(CursorFactory.create(CursorFactory.create(data,
                    String.valueOf(fileSeparator)).next(), String.valueOf(groupSeparator)).next(),
                    String.valueOf(recordSeparator)).next(), String.valueOf(unitSeparator));
            if (!cursor.hasMore()) {
                return list;
            }
            StockQuote2 stockQuote = new StockQuote2();
            // Marks the quote as real time, which onDataReceived checks.
            stockQuote.setUpdateMethod("R");
            stockQuote.setCode(cursor.next());
            stockQuote.setSymbol(cursor.next());
            stockQuote.setStockName(cursor.next());
            stockQuote.setNameEn(cursor.next());
            stockQuote.setHighPrice(cursor.next());
            stockQuote.setLowPrice(cursor.next());
            stockQuote.setVolume(cursor.next());
            stockQuote.setOpenPrice(cursor.next());
            stockQuote.setYearHigh(cursor.next());
            stockQuote.setYearLow(cursor.next());
            stockQuote.setMarketValue(cursor.next());
            stockQuote.setTurnover(cursor.next());
            stockQuote.setTradeQty(cursor.next());
            stockQuote.setSettlement(cursor.next());
            stockQuote.setTradingDateText(cursor.next());
            stockQuote.setLastPrice(cursor.next());
            stockQuote.setPrevClose(cursor.next());
            stockQuote.setReferencePrice(cursor.next());
            stockQuote.setPriceMovement(cursor.next());
            stockQuote.setLotSize(cursor.next());
            stockQuote.setAveragePrice(cursor.next());
            stockQuote.setBestBid(cursor.next());
            stockQuote.setBestAsk(cursor.next());
            // The change is the last price minus the previous close; for example, 10.5 and 10.0
            // give 0.5, 5.0 percent and the sign "+". If either price does not parse, the change
            // stays 0 and the sign is empty.
            float change = 0.0F;
            try {
                change = Float.parseFloat(stockQuote.getLastPrice()) - Float.parseFloat(stockQuote.getPrevClose());
            } catch (Exception e) {
            }
            stockQuote.setChangeSign(change > 0.0F ? "+" : "");
            float changePercent = 0.0F;
            try {
                changePercent = change / Float.parseFloat(stockQuote.getPrevClose()) * 100.0F;
            } catch (Exception e) {
            }
            stockQuote.setChangeText(CommonUtils.formatNumberWithDigits(change, -1));
            stockQuote.setChangePercentText(CommonUtils.formatNumberWithDigits(changePercent, -1));
            stockQuote.setPriceChange(change);
            float peRatio = 0.0F;
            try {
                peRatio = Float.parseFloat(stockQuote.getLastPrice()) / Float.parseFloat(stockQuote.getEps());
            } catch (Exception e) {
            }
            stockQuote.setPriceRatio(CommonUtils.formatNumberWithDigits(peRatio, -1));
            try {
                percent = Float.parseFloat(stockQuote.getDividend()) / Float.parseFloat(stockQuote.getLastPrice()) * 100.0F;
            } catch (Exception e) {
            }
            stockQuote.setYield(CommonUtils.formatNumberWithDigits(percent, -1));
            stockQuote.setMarketType("US");
            list.add(stockQuote);
            return list;
        }
        // Text reply: "1" means no quote. Otherwise the update method comes before the first "#",
        // and the fields after it are separated by ";".
        if (type.equals("50")) {
            List<StockQuote2> list = new Vector<>();
            if (data.equals("1")) {
                return list;
            }
            StockQuote2 stockQuote = new StockQuote2();
            stockQuote.setMarketType("US");
            CountableCursor cursor = CursorFactory.create(data, "#");
            stockQuote.setUpdateMethod(cursor.next());
            CountableCursor fields = CursorFactory.create(cursor.next(), ";");
            stockQuote.setTradingDateText(fields.next());
            // The bare next() calls skip fields this screen does not use; they must stay so later
            // fields keep their positions.
            fields.next();
            String symbol = fields.next();
            // Only the part of the symbol before the first "." is kept.
            stockQuote.setSymbol(symbol.substring(0, symbol.indexOf(".")));
            stockQuote.setStockName(fields.next());
            stockQuote.setPrevClose(fields.next());
            stockQuote.setChangeText(fields.next());
            stockQuote.setChangePercentText(fields.next());
            stockQuote.setLotSize(fields.next());
            stockQuote.setPriceMovement(fields.next());
            stockQuote.setTypeCode(fields.next());
            stockQuote.setBestBid(fields.next());
            stockQuote.setBestAsk(fields.next());
            stockQuote.setReferencePrice(fields.next());
            stockQuote.setLastPrice(fields.next());
            stockQuote.setTradeQty(fields.next());
            stockQuote.setTurnover(fields.next());
            stockQuote.setAveragePrice(fields.next());
            fields.next();
            fields.next();
            stockQuote.setVolume(fields.next());
            stockQuote.setPriceRatio(fields.next());
            stockQuote.setYield(fields.next());
            stockQuote.setLowPrice(fields.next());
            stockQuote.setHighPrice(fields.next());
            fields.next();
            fields.next();
            fields.next();
            fields.next();
            fields.next();
            stockQuote.setYearHigh(fields.next());
            stockQuote.setOpenPrice(fields.next());
            stockQuote.setMarketValue(fields.next());
            stockQuote.setYearLow(fields.next());
            try {
                // The sign is set only when the change text parses as positive; otherwise it stays
                // unset.
                if (Float.parseFloat(stockQuote.getChangeText()) > 0.0F) {
                    stockQuote.setChangeSign("+");
                }
            } catch (Exception e) {
            }
            list.add(stockQuote);
            return list;
        }
        // Snapshot reply: status, meter count and payload, separated by "#". The payload holds an
        // id and a Base64 text separated by "|". The decoded UTF-8 text is split like the "56"
        // reply and carries the quote fields and five bid and ask levels.
        if (type.equals("57")) {
            List<StockQuote2> list = new Vector<>();
            if (data != null && !data.equals("")) {
                StockQuote2 stockQuote = new StockQuote2();
                CountableCursor cursor = CursorFactory.create(data, "#");
                stockQuote.setTradeStatus(cursor.next());
                String meterCount = cursor.next();
                try {
                    // A missing or non-numeric count is stored as 0, which hasQuoteMeter later
                    // treats as needing a fresh count.
                    stockQuote.setQuoteMeter(Integer.parseInt(meterCount));
                } catch (Exception e) {
                    stockQuote.setQuoteMeter(0);
                }
                String payload = cursor.next();
                // A blank payload still returns the quote with its status and meter, so
                // onDataReceived can report the status even when no quote came back.
                if (payload.trim().equals("")) {
                    list.add(stockQuote);
                    return list;
                }
                CountableCursor parts = CursorFactory.create(payload, "|");
                stockQuote.setQuoteId(parts.next());
                // Flag 0 is Base64.DEFAULT.
                byte[] bytes = Base64.decode(parts.next(), 0);
                String decoded = "";
                try {
                    decoded = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                CountableCursor fields = CursorFactory.create(CursorFactory.create(CursorFactory.create(CursorFactory.create(decoded,
                        String.valueOf(fileSeparator)).next(), String.valueOf(groupSeparator)).next(),
                        String.valueOf(recordSeparator)).next(), String.valueOf(unitSeparator));
                // No decoded fields means an empty list, which onDataReceived reports as an
                // incorrect code.
                if (!fields.hasMore()) {
                    return list;
                }
                stockQuote.setCode(fields.next());
                // If any field read fails, the remaining fields are left unset, but the quote is
                // still returned with what was read.
                try {
                    stockQuote.setSymbol(fields.next());
                    stockQuote.setStockName(fields.next());
                    stockQuote.setNameEn(fields.next());
                    stockQuote.setTypeCode(fields.next());
                    stockQuote.setTradable(fields.next());
                    stockQuote.setTradeSession(fields.next());
                    stockQuote.setIssuedShares(fields.next());
                    stockQuote.setCategory(fields.next());
                    stockQuote.setSector(fields.next());
                    stockQuote.setVolume(fields.next());
                    stockQuote.setDividend(fields.next());
                    stockQuote.setEps(fields.next());
                    stockQuote.setEarnings(fields.next());
                    stockQuote.setBookValue(fields.next());
                    fields.next();
                    fields.next();
                    stockQuote.setListingDate(fields.next());
                    stockQuote.setTurnover(fields.next());
                    stockQuote.setTradeQty(fields.next());
                    fields.next();
                    stockQuote.setFaceValue(fields.next());
                    stockQuote.setTradingDateText(fields.next());
                    stockQuote.setLastPrice(fields.next());
                    stockQuote.setPrevClose(fields.next());
                    stockQuote.setReferencePrice(fields.next());
                    stockQuote.setPriceMovement(fields.next());
                    stockQuote.setLotSize(fields.next());
                    stockQuote.setVwap(fields.next());
                    stockQuote.setAveragePrice(fields.next());
                    stockQuote.setHighLimit(fields.next());
                    stockQuote.setLowLimit(fields.next());
                    stockQuote.setIndustry(fields.next());
                    stockQuote.setBoard(fields.next());
                    fields.next();
                    fields.next();
                    fields.next();
                    fields.next();
                    fields.next();
                    fields.next();
                    fields.next();
                    stockQuote.setDepthTime(fields.next());
                    String[] bidPrices = new String[5];
                    String[] bidVolumes = new String[5];
                    String[] askPrices = new String[5];
                    String[] askVolumes = new String[5];
                    // Levels arrive as price-then-volume pairs, five bids followed by five asks;
                    // level 0 of each side becomes the best bid and the best ask.
                    bidPrices[0] = fields.next();
                    bidVolumes[0] = fields.next();
                    bidPrices[1] = fields.next();
                    bidVolumes[1] = fields.next();
                    bidPrices[2] = fields.next();
                    bidVolumes[2] = fields.next();
                    bidPrices[3] = fields.next();
                    bidVolumes[3] = fields.next();
                    bidPrices[4] = fields.next();
                    bidVolumes[4] = fields.next();
                    askPrices[0] = fields.next();
                    askVolumes[0] = fields.next();
                    askPrices[1] = fields.next();
                    askVolumes[1] = fields.next();
                    askPrices[2] = fields.next();
                    askVolumes[2] = fields.next();
                    askPrices[3] = fields.next();
                    askVolumes[3] = fields.next();
                    askPrices[4] = fields.next();
                    askVolumes[4] = fields.next();
                    stockQuote.setBestBid(bidPrices[0]);
                    stockQuote.setBestAsk(askPrices[0]);
                    stockQuote.setBidPrices(bidPrices);
                    stockQuote.setBidVolumes(bidVolumes);
                    stockQuote.setAskPrices(askPrices);
                    stockQuote.setAskVolumes(askVolumes);
                    float change = 0.0F;
                    try {
                        change = Float.parseFloat(stockQuote.getLastPrice()) - Float.parseFloat(stockQuote.getPrevClose());
                    } catch (Exception e) {
                    }
                    stockQuote.setChangeSign(change > 0.0F ? "+" : "");
                    try {
                        percent = change / Float.parseFloat(stockQuote.getPrevClose()) * 100.0F;
                    } catch (Exception e) {
                    }
                    stockQuote.setChangeText(CommonUtils.formatNumberWithDigits(change, -1));
                    stockQuote.setChangePercentText(CommonUtils.formatNumberWithDigits(percent, -1));
                    stockQuote.setPriceChange(change);
                } catch (Exception e) {
                }
                list.add(stockQuote);
            }
            return list;
        }
        return super.parseResponse(type, data);
    }

    /**
     * Colours the last price and rise/drop texts by the quote's price change: a rise uses the
     * theme's green-red pair, a fall the red-green pair, and no change the plain text colour, each
     * picked by the theme and the user's up/down colour setting.
     */
    public void updateQuoteColor(StockQuote2 stockQuote) {
        int colorId;
        if (stockQuote.getPriceChange() > 0.0F) {
            lastPriceText.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            colorId = ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()];
        } else if (stockQuote.getPriceChange() < 0.0F) {
            lastPriceText.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            colorId = ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()];
        } else {
            lastPriceText.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
            colorId = ThemeResources.darkLightTextColors[settings.getTheme()];
        }
        riseDropText.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Applies a parsed reply to the screen by type. "56" and "50" fill the other-market panel,
     * "57" fills the SHA/SZA panel and ladders, "26" and "0" fill the HKEX quote and ladders, and
     * "58" and "60" set only the update labels and the meter count.
     */
    @Override
    public void onDataReceived(String type, List<?> list) {
        if (type.equals("56") || type.equals("50")) {
            int delayId = R.string.delay_15_mins;
            boolean realTime = true;
            if (list.size() == 0) {
                Toast.makeText(this, R.string.incorrect_code, Toast.LENGTH_LONG).show();
                return;
            }
            StockQuote2 stockQuote = (StockQuote2) list.get(0);
            // Quotes not marked as US are ignored here.
            if (!stockQuote.getMarketType().equals("US")) {
                return;
            }
            ((TextView) findViewById(R.id.text_view_name_other)).setText(CommonUtils.unescapeHtml(stockQuote.getStockName()));
            // Any method other than "R" counts as delayed and shows the delay label and markers; a
            // null method counts as real time.
            if (stockQuote.getUpdateMethod() != null && !stockQuote.getUpdateMethod().equals("R")) {
                realTime = false;
            }
            ((EditText) findViewById(R.id.layout_input_other))
                    .setText(stockQuote.getSymbol().contains(".") ? CursorFactory.create(stockQuote.getSymbol(), ".").next() : stockQuote.getSymbol());
            ((TextView) findViewById(R.id.text_view_last_price_other))
                    .setText(CommonUtils.formatNumberWithDigits(CommonUtils.parseFloatOrNaN(stockQuote.getLastPrice()), -1));
            ((TextView) findViewById(R.id.text_view_rise_drop_other))
                    .setText(stockQuote.getChangeSign() + stockQuote.getChangeText() + "(" + stockQuote.getChangePercentText() + "%)");
            updateOtherQuoteColor(stockQuote);
            TextView bidView = (TextView) findViewById(R.id.text_view_bid_price_other);
            // The bid field shows the high limit, or the last price when the limit is missing or
            // zero; the ask field does the same with the low limit.
            float bid = CommonUtils.parseFloatOrNaN(stockQuote.getHighLimit());
            bidView.setText(CommonUtils.formatNumberWithDigits(Float.isNaN(bid) || bid == 0.0F
                    ? Float.parseFloat(stockQuote.getLastPrice()) : bid, -1));
            TextView askView = (TextView) findViewById(R.id.text_view_ask_price_other);
            float ask = CommonUtils.parseFloatOrNaN(stockQuote.getLowLimit());
            askView.setText(CommonUtils.formatNumberWithDigits(Float.isNaN(ask) || ask == 0.0F
                    ? Float.parseFloat(stockQuote.getLastPrice()) : ask, -1));
            ((TextView) findViewById(R.id.text_view_update_method_other))
                    .setText(realTime ? R.string.real_time_by_request : delayId);
            // Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE, so the delay markers keep
            // their space but show only for delayed data.
            findViewById(R.id.text_view_bid_delay_other).setVisibility(realTime ? 4 : 0);
            findViewById(R.id.text_view_ask_delay_other).setVisibility(realTime ? 4 : 0);
            ((TextView) findViewById(R.id.text_view_update_time_other))
                    .setText(getString(R.string.enterprise_trading_updated) + ": " + stockQuote.getTradingDateText());
            TextView priceView = (TextView) findViewById(R.id.text_view_trading_price_other);
            if (buyButton.isChecked()) {
                priceView.setText(stockQuote.getHighLimit());
            } else {
                priceView.setText(stockQuote.getLowLimit());
            }
            // The order price starts at the side's limit and falls back to the last price when
            // that limit parses as 0 or fails to parse.
            try {
                if (CommonUtils.parseSuffixedFloat(buyButton.isChecked() ? stockQuote.getHighLimit() : stockQuote.getLowLimit()) != 0.0F) {
                    return;
                }
                priceView.setText(stockQuote.getLastPrice());
            } catch (Exception e) {
                priceView.setText(stockQuote.getLastPrice());
            }
            return;
        }
        if (type.equals("57")) {
            if (list.size() != 0) {
                StockQuote2 stockQuote = (StockQuote2) list.get(0);
                String statusCode = stockQuote.getTradeStatus();
                // Status "100" means success and "202" an expired session. Every other status
                // shows a message, and 901, 902 and 999 also show the code, for example "(ES902)".
                if (statusCode.equals("202")) {
                    super.handleSessionExpired();
                } else if (!statusCode.equals("100")) {
                    String message;
                    if (statusCode.equals("101")) {
                        message = getString(R.string.error_101);
                    } else if (statusCode.equals("201")) {
                        message = getString(R.string.error_201);
                    } else if (statusCode.equals("203")) {
                        message = getString(R.string.error_no_quote_meter);
                    } else if (statusCode.equals("301")) {
                        message = getString(R.string.error_no_delay_license);
                    } else if (statusCode.equals("901") || statusCode.equals("902") || statusCode.equals("999")) {
                        message = getString(R.string.error_901) + "(ES" + statusCode + ")";
                    } else {
                        message = getString(R.string.incorrect_code);
                    }
                    showMessage(message);
                    return;
                }
                if (quoteMeterText != null) {
                    quoteMeterText.setText("" + stockQuote.getQuoteMeter());
                }
                // A success without a symbol falls through to the incorrect-code toast.
                if (stockQuote.getSymbol() != null && !stockQuote.getSymbol().trim().equals("")) {
                    ((TextView) findViewById(R.id.text_view_name_other)).setText(CommonUtils.unescapeHtml(stockQuote.getStockName()));
                    if (stockQuote.getSymbol().contains(".")) {
                        symbolText.setText(CursorFactory.create(stockQuote.getSymbol(), ".").next());
                    } else {
                        symbolText.setText(stockQuote.getSymbol());
                    }
                    ((TextView) findViewById(R.id.text_view_last_price_other))
                            .setText(CommonUtils.formatNumberWithDigits(CommonUtils.parseFloatOrNaN(stockQuote.getLastPrice()), -1));
                    ((TextView) findViewById(R.id.text_view_rise_drop_other))
                            .setText(stockQuote.getChangeSign() + stockQuote.getChangeText() + "(" + stockQuote.getChangePercentText() + "%)");
                    updateOtherQuoteColor(stockQuote);
                    TextView bidView = (TextView) findViewById(R.id.text_view_bid_price_other);
                    float bid = CommonUtils.parseFloatOrNaN(stockQuote.getHighLimit());
                    bidView.setText(CommonUtils.formatNumberWithDigits(Float.isNaN(bid) || bid == 0.0F
                            ? CommonUtils.parseFloatOrNaN(stockQuote.getLastPrice()) : bid, -1));
                    TextView askView = (TextView) findViewById(R.id.text_view_ask_price_other);
                    float ask = CommonUtils.parseFloatOrNaN(stockQuote.getLowLimit());
                    askView.setText(CommonUtils.formatNumberWithDigits(Float.isNaN(ask) || ask == 0.0F
                            ? CommonUtils.parseFloatOrNaN(stockQuote.getLastPrice()) : ask, -1));
                    ((TextView) findViewById(R.id.text_view_update_method_other)).setText(R.string.real_time_by_request);
                    findViewById(R.id.text_view_bid_delay_other).setVisibility(View.INVISIBLE);
                    findViewById(R.id.text_view_ask_delay_other).setVisibility(View.INVISIBLE);
                    ((TextView) findViewById(R.id.text_view_update_time_other))
                            .setText(getString(R.string.enterprise_trading_updated) + ": " + stockQuote.getTradingDateText());
                    TextView priceView = (TextView) findViewById(R.id.text_view_trading_price_other);
                    if (buyButton.isChecked()) {
                        priceView.setText(stockQuote.getHighLimit());
                    } else {
                        priceView.setText(stockQuote.getLowLimit());
                    }
                    try {
                        if (CommonUtils.parseSuffixedFloat(buyButton.isChecked() ? stockQuote.getHighLimit() : stockQuote.getLowLimit()) == 0.0F) {
                            priceView.setText(stockQuote.getLastPrice());
                        }
                    } catch (Exception e) {
                        priceView.setText(stockQuote.getLastPrice());
                    }
                    // Here the ladders use 0.01 price steps and 100-share quantity steps, and the
                    // quantity field is set from entry 0.
                    populatePriceLadder(stockQuote);
                    populateQtyList(stockQuote);
                    setTradeQtyOtherText(0);
                    // A value of "Y" in this field builds the suspension message dialog into
                    // currentDialog.
                    if (stockQuote.getTradable().equalsIgnoreCase("Y")) {
                        currentDialog = CommonUtils.buildMessageDialog(this, getString(R.string.suspension),
                                getString(R.string.confirm), null);
                    }
                    return;
                }
            }
            Toast.makeText(this, R.string.incorrect_code, Toast.LENGTH_LONG).show();
            return;
        }
        if (type.equals("26") || type.equals("0")) {
            if (list != null && list.size() > 0) {
                StockQuote2 stockQuote = (StockQuote2) list.get(0);
                // Symbol "-1" is treated as not found, and "-202" as an expired session.
                if (!stockQuote.getSymbol().equals("-1")) {
                    if (stockQuote.getSymbol().equals("-202")) {
                        super.handleSessionExpired();
                        return;
                    }
                    quote = stockQuote;
                    // The symbol is formatted with the pattern "00000" before it is recorded,
                    // broadcast and saved as the latest search.
                    quote.setSymbol(CommonUtils.formatStringNumber(quote.getSymbol(), "00000"));
                    settings.addRecentId(Integer.parseInt(quote.getSymbol()));
                    CommonUtils.broadcastLatestCode(this, quote.getSymbol());
                    PreferenceStore.saveLatestSearch(this, settings);
                    QuoteDetail quoteDetail = ((MWinner) super.getApplication()).getAccount();
                    // The update-method labels and the meter count change only for accounts whose
                    // sort rank is 1.
                    if (quoteDetail != null && quoteDetail.getSortRank() == 1) {
                        if (stockQuote.getUpdateMethod() != null) {
                            if (stockQuote.getUpdateMethod().endsWith("R")) {
                                updateMethodText.setText(R.string.real_time_by_request);
                                findViewById(R.id.text_view_bid_delay).setVisibility(View.INVISIBLE);
                                findViewById(R.id.text_view_ask_delay).setVisibility(View.INVISIBLE);
                            } else {
                                updateMethodText.setText(R.string.delay_15_mins);
                                findViewById(R.id.text_view_bid_delay).setVisibility(View.VISIBLE);
                                findViewById(R.id.text_view_ask_delay).setVisibility(View.VISIBLE);
                            }
                        }
                        if (quoteMeterText != null) {
                            quoteMeterText.setText("" + quote.getQuoteMeter());
                        }
                    }
                    nameText.setText(quote.getInstrumentName());
                    symbolText.setText(CommonUtils.formatStringNumber(quote.getSymbol(), "00000"));
                    lastPriceText.setText(quote.getLastPrice());
                    String changePercent = quote.getChangeRate();
                    // An empty change rate shows as "N/A" rather than a bare "%".
                    String percentText = changePercent.equals("") ? "N/A" : changePercent + "%";
                    riseDropText.setText(quote.getChangeSign() + quote.getChangeAmount() + "(" + quote.getChangeSign() + percentText + ")");
                    if (CommonUtils.parseSuffixedFloat(quote.getHighLimit()) == 0.0F) {
                        bidPriceText.setText(quote.getLastPrice());
                    } else {
                        bidPriceText.setText(quote.getHighLimit());
                    }
                    if (CommonUtils.parseSuffixedFloat(quote.getLowLimit()) == 0.0F) {
                        askPriceText.setText(quote.getLastPrice());
                    } else {
                        askPriceText.setText(quote.getLowLimit());
                    }
                    updateTimeText.setText(getString(R.string.enterprise_trading_updated) + ": " + quote.getTradeSession());
                    updateQuoteColor(quote);
                    if (buyButton.isChecked()) {
                        tradingPriceText.setText(quote.getHighLimit());
                    } else {
                        tradingPriceText.setText(quote.getLowLimit());
                    }
                    try {
                        if (CommonUtils.parseSuffixedFloat(buyButton.isChecked() ? quote.getHighLimit() : quote.getLowLimit()) == 0.0F) {
                            tradingPriceText.setText(quote.getLastPrice());
                        }
                    } catch (Exception e) {
                        tradingPriceText.setText(quote.getLastPrice());
                    }
                    // The price ladder is built before the lot ladder, and the quantity field is
                    // then set from entry 0 of the current side.
                    refreshPriceLadder();
                    populateLotQty();
                    setTradeQtyText(0);
                    return;
                }
            }
            // Length 1 is Toast.LENGTH_LONG; this toast also covers an empty or null list.
            Toast.makeText((MWinner) super.getApplication(), R.string.incorrect_code, 1).show();
            return;
        }
        if (type.equals("58")) {
            if (list == null || list.size() <= 0) {
                return;
            }
            StockQuote2 stockQuote = (StockQuote2) list.get(0);
            QuoteDetail quoteDetail = ((MWinner) super.getApplication()).getAccount();
            // Snapshot results apply only to accounts with sort rank 1.
            if (quoteDetail == null || quoteDetail.getSortRank() != 1) {
                return;
            }
            if (stockQuote.getUpdateMethod() != null) {
                if (stockQuote.getUpdateMethod().endsWith("R")) {
                    updateMethodText.setText(R.string.real_time_by_request);
                    findViewById(R.id.text_view_bid_delay).setVisibility(View.INVISIBLE);
                    findViewById(R.id.text_view_ask_delay).setVisibility(View.INVISIBLE);
                } else {
                    updateMethodText.setText(R.string.delay_15_mins);
                    findViewById(R.id.text_view_bid_delay).setVisibility(View.VISIBLE);
                    findViewById(R.id.text_view_ask_delay).setVisibility(View.VISIBLE);
                }
            }
            if (quoteMeterText == null) {
                return;
            }
            quoteMeterText.setText("" + stockQuote.getQuoteMeter());
        } else {
            if (!type.equals("60") || list == null || list.size() <= 0) {
                return;
            }
            StockQuote2 stockQuote = (StockQuote2) list.get(0);
            QuoteDetail quoteDetail = ((MWinner) super.getApplication()).getAccount();
            // Meter results apply only when the account's quote level is exactly 1, while
            // hasQuoteMeter tests for at least 1.
            if (quoteDetail == null || quoteDetail.getQuoteLevel() != 1) {
                return;
            }
            if (stockQuote.getUpdateMethod() != null) {
                if (stockQuote.getUpdateMethod().endsWith("R")) {
                    updateMethodText.setText(R.string.real_time_by_request);
                } else {
                    updateMethodText.setText(R.string.delay_15_mins);
                }
            }
            if (quoteMeterText == null) {
                return;
            }
            quoteMeterText.setText("" + stockQuote.getQuoteMeter());
        }
    }

    /**
     * Handles a symbol typed on the number pad and returns true on every path. SH and SZ only
     * display it, and SHA and SZA format it through formatSymbolInput. The remaining markets, HKEX
     * included, request its quote at once under the same types as requestSymbolQuote, without
     * first adding it to the recent list.
     */
    @Override
    public boolean onNumberEntered(int number) {
        if (!isShaMarket() && !isSzaMarket()) {
            if (isShMarket()) {
                symbolText.setText(String.valueOf(number));
                return true;
            }
            if (isSzMarket()) {
                symbolText.setText(String.valueOf(number));
                return true;
            }
            progressDialog.show();
            Integer symbol = number;
            if (requestTask != null) {
                requestTask.cancel(true);
            }
            MWinner application = (MWinner) getApplication();
            requestTask = new BaseActivity.RequestTask();
            if (application.isDebug()) {
                requestTask.execute(new String[]{"26", UrlBuilder.buildStockRankUrl(application, "" + symbol, settings.getLanguage())});
            } else {
                requestTask.execute(new String[]{"0", UrlBuilder.buildStockChartUrlForSymbol(application, "" + symbol, settings.getLanguage())});
            }
            return true;
        }
        formatSymbolInput(String.valueOf(number));
        return true;
    }

    /**
     * Switches to buy for 0 or to sell for 1 and ignores other values. The order price is copied
     * from the displayed bid or ask when the side's limit is non-zero, otherwise from the
     * displayed last price, and left blank when there is no quote; the HKEX price ladder is then
     * rebuilt around the new side's limit.
     */
    public void selectSide(int side) {
        CharSequence text;
        switch (side) {
            case 0:
                buyButton.setChecked(true);
                sellButton.setChecked(false);
                if (quote != null && quote.getHighLimit() != null) {
                    if (CommonUtils.parseSuffixedFloat(quote.getHighLimit()) == 0.0F) {
                        CommonUtils.parseSuffixedFloat(quote.getLastPrice());
                        text = lastPriceText.getText();
                    } else {
                        text = bidPriceText.getText();
                    }
                } else {
                    text = "";
                }
                break;
            case 1:
                buyButton.setChecked(false);
                sellButton.setChecked(true);
                if (quote != null && quote.getLowLimit() != null) {
                    if (CommonUtils.parseSuffixedFloat(quote.getLowLimit()) == 0.0F) {
                        CommonUtils.parseSuffixedFloat(quote.getLastPrice());
                        text = lastPriceText.getText();
                    } else {
                        text = askPriceText.getText();
                    }
                } else {
                    text = "";
                }
                break;
            default:
                return;
        }
        tradingPriceText.setText(text);
        refreshPriceLadder();
    }

    /**
     * Applies the same colouring as updateQuoteColor to the other-market panel, but driven by the
     * parsed change text; text that does not parse gives NaN, which is neither above nor below
     * zero and so gets the plain colour.
     */
    public void updateOtherQuoteColor(StockQuote2 stockQuote) {
        float change = CommonUtils.parseFloatOrNaN(stockQuote.getChangeText());
        TextView lastPriceView = (TextView) findViewById(R.id.text_view_last_price_other);
        TextView riseDropView = (TextView) findViewById(R.id.text_view_rise_drop_other);
        int colorId;
        if (change > 0.0F) {
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            colorId = ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()];
        } else if (change < 0.0F) {
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            colorId = ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()];
        } else {
            lastPriceView.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
            colorId = ThemeResources.darkLightTextColors[settings.getTheme()];
        }
        riseDropView.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Returns the position of the first matching market code, or 0 when none matches, so an
     * unknown code behaves as the first market.
     */
    public int indexOfMarket(String market) {
        int index = 0;
        for (int i = 0; i < EnterpriseConstants.marketCodes.length; i++) {
            if (market.equals(EnterpriseConstants.marketCodes[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Shows the widgets for the market at index and clears the ladders. The is*Market checks here
     * read tradingSetting, so the caller must set the market first, as the market dialog does.
     * HKEX triggers a refresh click, which runs queryQuote(false); SHA and SZA show the snapshot
     * panel and request a meter when the account allows it.
     */
    public void switchMarket(int index) {
        buyQtyList.clear();
        sellQtyList.clear();
        priceList.clear();
        QuoteDetail quoteDetail = ((MWinner) getApplication()).getAccount();
        tradingMarketText.setText(EnterpriseConstants.marketNames[index]);
        if (EnterpriseConstants.marketCodes[index].equals("HKEX")) {
            findViewById(R.id.layout_trading_type).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_trading_type_other).setVisibility(View.GONE);
            findViewById(R.id.layout_trading_price).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_trading_price_other).setVisibility(View.GONE);
            findViewById(R.id.layout_trading_qty).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_trading_qty_other).setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            findViewById(R.id.text_view_name_other).setVisibility(View.GONE);
            findViewById(R.id.layout_market_hk_info).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_market_other_info).setVisibility(View.GONE);
            refreshButton.performClick();
            if (quoteDetail != null && quoteDetail.getSortRank() == 1) {
                findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.GONE);
            }
        } else {
            clearOtherQuote();
            findViewById(R.id.layout_trading_type).setVisibility(View.GONE);
            findViewById(R.id.layout_trading_type_other).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_trading_price).setVisibility(View.GONE);
            findViewById(R.id.layout_trading_price_other).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_trading_qty).setVisibility(View.GONE);
            findViewById(R.id.layout_trading_qty_other).setVisibility(View.VISIBLE);
            nameText.setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_name_other).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_market_hk_info).setVisibility(View.GONE);
            findViewById(R.id.layout_market_other_info).setVisibility(View.VISIBLE);
            findViewById(R.id.quote_other_cover).setVisibility(View.VISIBLE);
            if (isShaMarket()) {
                if (quoteDetail != null && quoteDetail.getQuoteLevel() >= 1) {
                    findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
                    requestQuoteMeter(false);
                } else {
                    findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.GONE);
                }
            } else if (isSzaMarket() && quoteDetail != null && quoteDetail.getMaxLength() >= 1) {
                findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
                requestQuoteMeter(true);
            } else {
                findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.GONE);
            }
        }
        // HKEX, SHA, SH, SZA and SZ use the number-pad symbol box, cleared unless keepSymbolInput
        // is set; any other market uses the free-text box.
        if (!EnterpriseConstants.marketCodes[index].equals("HKEX") && !EnterpriseConstants.marketCodes[index].equals("SHA")
                && !EnterpriseConstants.marketCodes[index].equals("SH") && !EnterpriseConstants.marketCodes[index].equals("SZA")
                && !EnterpriseConstants.marketCodes[index].equals("SZ")) {
            findViewById(R.id.layout_input).setVisibility(View.GONE);
            findViewById(R.id.layout_input_other).setVisibility(View.VISIBLE);
        } else {
            if (keepSymbolInput) {
                keepSymbolInput = false;
            } else {
                symbolText.setText("");
            }
            findViewById(R.id.layout_input).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_input_other).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the matching key, or 0 when none matches.
     */
    public int indexOfTradingType(String tradingType) {
        int index = 0;
        for (int i = 0; i < tradingTypeKeys.length; i++) {
            if (tradingType.equals(tradingTypeKeys[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String getTradingTypeLabel(String tradingType) {
        return tradingTypeLabels[indexOfTradingType(tradingType)];
    }

    /**
     * For SHA the first character of the value formatted with "000000" is replaced by "6", and for
     * SZA by "0"; other markets display the input unchanged.
     */
    public void formatSymbolInput(String symbol) {
        if (isShaMarket()) {
            symbol = "6" + CommonUtils.formatStringNumber(symbol, "000000").substring(1);
        } else if (isSzaMarket()) {
            symbol = "0" + CommonUtils.formatStringNumber(symbol, "000000").substring(1);
        }
        symbolText.setText(symbol);
        if (!isUsMarket() && !isShaMarket()) {
            isSzaMarket();
        }
    }

    /**
     * Routes clicks from every AlertDialog by dialogType. In the list dialogs, which is the chosen
     * row, -1 (BUTTON_POSITIVE, labelled edit) opens free entry and -2 (BUTTON_NEGATIVE, cancel)
     * closes. The entry dialogs wire their OK to the negative button, so their input is read
     * whatever which is.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        int messageId;
        if (dialogType == 6) {
            String input = this.priceInput.getText().toString().trim();
            // Blank or zero input asks for a price, and a lone "." asks for a valid one; the
            // message is shown at the end of the method.
            if (input.equals("") || !input.equals(".") && Double.parseDouble(input) == 0.0) {
                messageId = R.string.enterprise_please_input_price;
            } else {
                if (!input.equals(".")) {
                    // On HKEX the typed price is shown and the ladder is rebuilt; elsewhere only
                    // the other-market price field changes.
                    if (isHkMarket()) {
                        this.priceIndex = -1;
                        tradingPriceText.setText(EnterpriseConstants.priceFormat.format(new BigDecimal(input)));
                        refreshPriceLadder();
                        return;
                    }
                    tradingPriceOtherText.setText(EnterpriseConstants.priceFormat.format(new BigDecimal(input)));
                    return;
                }
                messageId = R.string.enterprise_please_input_valid_price;
            }
        } else if (dialogType == 5) {
            String input = qtyInput.getText().toString().trim();
            // Blank or "0" asks for a quantity; on HKEX a typed value clears the checked row of
            // the buy list.
            if (!input.equals("") && !input.equals("0")) {
                if (isHkMarket()) {
                    buyQtyIndex = -1;
                    tradingQtyText.setText(EnterpriseConstants.integerFormat.format(new BigDecimal(input)));
                } else {
                    tradingQtyOtherText.setText(EnterpriseConstants.integerFormat.format(new BigDecimal(input)));
                }
                return;
            }
            messageId = R.string.enterprise_please_input_quantity;
        } else {
            if (dialogType == 7) {
                dialogInterface.dismiss();
                // Choosing the current market only closes the dialog; a different market is saved
                // and applied through switchMarket.
                if (which != indexOfMarket(tradingSetting.getMarket())) {
                    tradingSetting.setMarket(EnterpriseConstants.marketCodes[which]);
                    EnterprisePreferences.saveTradingMarket(this, tradingSetting);
                    switchMarket(which);
                }
                // The powered-by footer line is hidden for SHA and SZA and shown for every other
                // market.
                if (!isShaMarket() && !isSzaMarket()) {
                    if (footerView != null) {
                        footerView.findViewById(R.id.text_view_powered_by_company_name).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (footerView != null) {
                    footerView.findViewById(R.id.text_view_powered_by_company_name).setVisibility(View.INVISIBLE);
                }
                return;
            }
            if (dialogType == 4) {
                dialogInterface.dismiss();
                // SHA and SZA write to the other-market price field, and other markets to the HKEX
                // one.
                TextView priceView = !isShaMarket() && !isSzaMarket() ? tradingPriceText : tradingPriceOtherText;
                if (which != -1) {
                    if (which == -2) {
                        return;
                    }
                    if (which < 0) {
                        return;
                    }
                    // With only the placeholder in the list, the index is stored but the price
                    // text is left alone.
                    this.priceIndex = which;
                    if (priceAdapter.getCount() <= 1) {
                        return;
                    }
                    priceView.setText(priceAdapter.getItem(which));
                    return;
                }
                // The edit button replaces this list with free price entry under dialogType 6.
                dialogType = 6;
                this.priceInput = (EditText) LayoutInflater.from(this)
                        .inflate(R.layout.enterprise_edit_text_trading_price, null);
                new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_price))
                        .setView(this.priceInput).setPositiveButton(R.string.cancel, null)
                        .setNegativeButton(R.string.ok, this).create().show();
                return;
            }
            if (dialogType == 3) {
                dialogInterface.dismiss();
                // -1 opens free quantity entry and -2 closes; a row goes to the HKEX or the
                // other-market quantity field.
                if (which != -1) {
                    if (which == -2) {
                        return;
                    }
                    if (!isShaMarket() && !isSzaMarket()) {
                        setTradeQtyText(which);
                    } else {
                        setTradeQtyOtherText(which);
                    }
                    return;
                }
                dialogType = 5;
                qtyInput = (EditText) LayoutInflater.from(this)
                        .inflate(R.layout.enterprise_edit_text_trading_qty, null);
                new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_quantity))
                        .setView(qtyInput).setPositiveButton(R.string.cancel, null)
                        .setNegativeButton(R.string.ok, this).create().show();
                return;
            }
            // The OK button of the password dialog sends the pre-check request with the typed
            // password, its fields built the same way as the confirm button's.
            if (dialogType == 8) {
                Request request = super.getRequestFactory().createRequest(orderListener);
                request.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
                request.put(0, super.getAccountNo());
                request.put(155, passwordInput.getText().toString());
                if (isHkMarket()) {
                    request.put(28, "HK");
                    request.put(3, "HKEx");
                } else {
                    request.put(28, tradingSetting.getMarket());
                    if ("US".equalsIgnoreCase(tradingSetting.getMarket())) {
                        request.put(3, "NYSE");
                    } else if ("SHA".equalsIgnoreCase(tradingSetting.getMarket()) || "SZA".equalsIgnoreCase(tradingSetting.getMarket())) {
                        request.put(28, "CN");
                        request.put(3, "MAMK");
                    }
                }
                request.put(150, buyButton.isChecked() ? "B" : "S");
                request.put(152, isHkMarket() ? tradingSetting.getTradingType() : "L");
                request.put(151, orderSymbol);
                request.put(101, findViewById(R.id.layout_trading_price).isClickable() ? orderPrice : "0");
                request.put(102, orderQty);
                request.put(54, super.getLoginToken());
                request.put(501, "");
                request.put(500, "New");
                super.sendRequest((short) 519, request, false);
                return;
            }
            // Stores the chosen account and opens the confirmation dialog.
            if (dialogType == 9) {
                if (bcanList != null) {
                    selectedBcan = bcanList.get(which);
                }
                showOrderConfirm();
            }
            return;
        }
        // Reached only from the validation failures above.
        super.showMessage(getString(messageId));
    }

    /**
     * Handles the screen buttons and the confirmation-dialog buttons; unknown ids go to the base
     * class, and the refresh button queries the quote again.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean mainlandMode = false;
        // Switching side reapplies the stored quantity index for that side, so each side keeps its
        // own choice.
        if (id == R.id.button_buy) {
            selectSide(0);
            findViewById(R.id.layout_enterprise_trading).setBackgroundResource(ThemeResources.lightDarkTextColors[settings.getTheme()]);
            setTradeQtyText(this.buyQtyIndex);
        } else if (id == R.id.button_confirm) {
            String symbol;
            if (isHkMarket()) {
                orderPrice = tradingPriceText.getText().toString().replaceAll(",", "");
                orderQty = tradingQtyText.getText().toString().replaceAll(",", "");
                symbol = symbolText.getText().toString();
            } else if (!isShaMarket() && !isShMarket() && !isSzMarket() && !isSzaMarket()) {
                orderPrice = tradingPriceOtherText.getText().toString().replaceAll(",", "");
                orderQty = tradingQtyOtherText.getText().toString().replaceAll(",", "");
                symbol = ((EditText) findViewById(R.id.layout_input_other)).getText().toString();
            } else {
                orderPrice = tradingPriceOtherText.getText().toString().replaceAll(",", "");
                orderQty = tradingQtyOtherText.getText().toString().replaceAll(",", "");
                symbol = symbolText.getText().toString();
            }
            orderSymbol = symbol;
            if (super.isTradingPasswordRequired()) {
                dialogType = 8;
                passwordInput.setText("");
                passwordDialog.show();
                return;
            }
            Request request = super.getRequestFactory().createRequest(orderListener);
            request.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
            request.put(0, super.getAccountNo());
            request.put(155, super.getTradingPassword());
            if (isHkMarket()) {
                request.put(28, "HK");
                request.put(3, "HKEx");
            } else {
                request.put(28, tradingSetting.getMarket());
                if ("US".equalsIgnoreCase(tradingSetting.getMarket())) {
                    request.put(3, "NYSE");
                } else if ("SHA".equalsIgnoreCase(tradingSetting.getMarket()) || "SZA".equalsIgnoreCase(tradingSetting.getMarket())) {
                    request.put(28, "CN");
                    request.put(3, "MAMK");
                }
            }
            request.put(150, buyButton.isChecked() ? "B" : "S");
            request.put(152, isHkMarket() ? tradingSetting.getTradingType() : "L");
            request.put(151, orderSymbol);
            request.put(101, findViewById(R.id.layout_trading_price).isClickable() ? orderPrice : "0");
            request.put(102, orderQty);
            request.put(54, super.getLoginToken());
            request.put(501, "");
            request.put(500, "New");
            super.sendRequest((short) 519, request, false);
            return;
        } else if (id == R.id.button_left) {
            if (currentDialog != null) {
                currentDialog.cancel();
            }
            return;
        } else if (id == R.id.button_right) {
            if (dialogType == 1) {
                if (currentDialog != null) {
                    currentDialog.cancel();
                }
                confirmOrder();
                return;
            }
            // The dismiss listener is removed before cancelling so it is not called for this
            // cancel, and the order status screen then opens.
            if (dialogType == 2) {
                if (currentDialog != null) {
                    currentDialog.setOnDismissListener(null);
                    currentDialog.cancel();
                }
                CommonUtils.startActivityPlain(this, EnterpriseOrderStatusActivity.class, true);
            }
            return;
        } else if (id == R.id.button_sell) {
            selectSide(1);
            findViewById(R.id.layout_enterprise_trading).setBackgroundResource(ThemeResources.lightDarkTextColors[settings.getTheme()]);
            setTradeQtyText(this.sellQtyIndex);
        } else if (id != R.id.button_trading_refresh) {
            if (id == R.id.layout_input) {
                if (numPadDialog == null) {
                    numPadDialog = new NumPadDialog(this);
                    numPadDialog.setTitle(R.string.input_stock_symbol);
                    numPadDialog.setNumberListener(this);
                }
                // SHA, SH, SZ and SZA allow longer symbols on the number pad; other markets use
                // the default length.
                numPadDialog.setExtendedLength(isShaMarket() || isShMarket() || isSzMarket() || isSzaMarket() ? true : mainlandMode);
                numPadDialog.show();
                return;
            }
            AlertDialog.Builder builder;
            ArrayAdapter<String> adapter;
            int checkedIndex;
            switch (id) {
                case R.id.layout_trading_market:
                    dialogType = 7;
                    if (currentDialog != null) {
                        currentDialog.cancel();
                    }
                    currentDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.enterprise_trading_market))
                            .setSingleChoiceItems(marketAdapter, indexOfMarket(tradingSetting.getMarket()), this).create();
                    currentDialog.setOnDismissListener(super.getDismissListener());
                    currentDialog.show();
                    return;
                case R.id.layout_trading_price:
                    dialogType = 4;
                    if (currentDialog != null) {
                        currentDialog.cancel();
                    }
                    // The current priceIndex starts checked, and -1 leaves no row checked.
                    currentDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.enterprise_trading_price))
                            .setSingleChoiceItems(priceAdapter, priceIndex, this)
                            .setPositiveButton(R.string.edit, this)
                            .setNegativeButton(R.string.cancel, this).create();
                    currentDialog.setOnDismissListener(super.getDismissListener());
                    currentDialog.show();
                    return;
                case R.id.layout_trading_price_other:
                    // Outside SHA and SZA, or before a ladder is loaded, the price is typed in;
                    // otherwise the ladder list opens.
                    if (!isShaMarket() && !isSzaMarket() || priceAdapter.getCount() <= 1) {
                        dialogType = 6;
                        this.priceInput = (EditText) LayoutInflater.from(this)
                                .inflate(R.layout.enterprise_edit_text_trading_price, null);
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.enterprise_trading_price))
                                .setView(this.priceInput)
                                .setPositiveButton(R.string.cancel, null)
                                .setNegativeButton(R.string.ok, this).create().show();
                        findViewById(R.id.layout_focus).requestFocus();
                        return;
                    }
                    dialogType = 4;
                    if (currentDialog != null) {
                        currentDialog.cancel();
                    }
                    currentDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.enterprise_trading_price))
                            .setSingleChoiceItems(priceAdapter, priceIndex, this)
                            .setPositiveButton(R.string.edit, this)
                            .setNegativeButton(R.string.cancel, this).create();
                    currentDialog.setOnDismissListener(super.getDismissListener());
                    currentDialog.show();
                    findViewById(R.id.layout_focus).requestFocus();
                    return;
                case R.id.layout_trading_qty:
                    // When the current side's list holds only the placeholder, the click is
                    // ignored.
                    if (buyButton.isChecked()) {
                        if (buyQtyAdapter.getCount() <= 1) {
                            return;
                        }
                    } else if (sellQtyAdapter.getCount() <= 1) {
                        return;
                    }
                    dialogType = 3;
                    if (currentDialog != null) {
                        currentDialog.cancel();
                    }
                    builder = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_qty));
                    if (buyButton.isChecked()) {
                        adapter = buyQtyAdapter;
                        checkedIndex = buyQtyIndex;
                    } else {
                        adapter = sellQtyAdapter;
                        checkedIndex = sellQtyIndex;
                    }
                    break;
                case R.id.layout_trading_qty_other:
                    // Outside SHA and SZA, or when the current side's list holds only the
                    // placeholder, the quantity is typed in; otherwise the list dialog opens.
                    if (!isShaMarket() && !isSzaMarket() || (!buyButton.isChecked() || buyQtyAdapter.getCount() <= 1)
                            && (!sellButton.isChecked() || sellQtyAdapter.getCount() <= 1)) {
                        dialogType = 5;
                        qtyInput = (EditText) LayoutInflater.from(this)
                                .inflate(R.layout.enterprise_edit_text_trading_qty, null);
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.enterprise_trading_quantity))
                                .setView(qtyInput).setPositiveButton(R.string.cancel, null)
                                .setNegativeButton(R.string.ok, this).create().show();
                        findViewById(R.id.layout_focus).requestFocus();
                        return;
                    }
                    dialogType = 3;
                    if (currentDialog != null) {
                        currentDialog.cancel();
                    }
                    builder = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_qty));
                    if (buyButton.isChecked()) {
                        adapter = buyQtyAdapter;
                        checkedIndex = buyQtyIndex;
                    } else {
                        adapter = sellQtyAdapter;
                        checkedIndex = sellQtyIndex;
                    }
                    break;
                // The trading-type row opens the spinner, whose selection is handled in
                // onItemSelected.
                case R.id.layout_trading_type:
                    tradingTypeSpinner.performClick();
                    return;
                default:
                    super.onClick(view);
                    return;
            }
            // Both quantity cases end here: the list dialog opens with the current side's adapter
            // and stored index.
            currentDialog = builder.setSingleChoiceItems(adapter, checkedIndex, this)
                    .setPositiveButton(R.string.edit, this)
                    .setNegativeButton(R.string.cancel, this).create();
            currentDialog.setOnDismissListener(super.getDismissListener());
            currentDialog.show();
            return;
        }
        queryQuote(false);
    }

    /**
     * Without a logged-in user the switch menu opens and the layout is never built. Otherwise the
     * views are bound, the launching bundle sets the side, quantity, symbol and market, and the
     * first quote or snapshot is requested.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MWinner application = (MWinner) this.getApplication();
        final String username = application.getUsername();
        if (username == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
            return;
        }
        setContentView(R.layout.enterprise_trading);
        super.initViews();
        super.setPageTitle(this.getString(R.string.home_menu_enterprise_trading));
        this.listenKeyboard();

        this.quoteMeterText = (TextView) this.findViewById(R.id.text_view_quote_meter);
        this.updateMethodText = (TextView) findViewById(R.id.text_view_update_method);

        // Debug builds and accounts with sort rank 1 show real-time labels; other accounts show
        // the 15-minute delay label.
        if (application.isDebug()) {
            this.updateMethodText.setText(R.string.real_time_by_request);
        } else {
            QuoteDetail quoteDetail = application.getAccount();
            if (quoteDetail == null || quoteDetail.getSortRank() != 1) {
                this.updateMethodText.setText(R.string.delay_15_mins);
            } else {
                this.realTimeSnapshot = true;
                findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
                this.updateMethodText.setText(R.string.real_time_by_request);
            }
        }
        Intent intent = this.getIntent();
        boolean isBuy;
        int symbol;
        // Bundle keys: is_buy (default true), quantity (default -1), symbol (default -1),
        // exchange_code and message.
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            Bundle bundleExtra = intent.getBundleExtra("bundle");
            isBuy = bundleExtra.getBoolean("is_buy", true);
            this.presetQuantity = bundleExtra.getLong("quantity", -1L);
            symbol = bundleExtra.getInt("symbol", -1);
            bundleExtra.getString("message", "");
            // With no symbol, the market comes from exchange_code and defaults to HKEX; the
            // free-text box is prefilled with message, and Enter formats its content as a symbol.
            if (symbol == -1) {
                String string = bundleExtra.getString("exchange_code");
                if (string == null) {
                    string = "HKEX";
                }
                this.tradingSetting.setMarket(string);
                // For a sell, the preset quantity is shown directly in the other-market quantity
                // field.
                if (!isBuy) {
                    ((TextView) findViewById(R.id.text_view_trading_qty_other)).setText("" + this.presetQuantity);
                }
                ((EditText) findViewById(R.id.layout_input_other)).setText(bundleExtra.getString("message"));
                ((EditText) findViewById(R.id.layout_input_other)).setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        if (view.getId() == R.id.layout_input_other
                                && keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                            EditText editText = (EditText) view;
                            CommonUtils.hideKeyboard(EnterpriseTradingActivity.this, editText);
                            EnterpriseTradingActivity.this.findViewById(R.id.layout_focus).requestFocus();
                            EnterpriseTradingActivity.this.formatSymbolInput(editText.getText().toString());
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // A given symbol becomes the most recent id, so requestSymbolQuote picks it, and
                // the screen opens on HKEX in sell-all mode.
                this.settings.addRecentId(symbol);
                CommonUtils.broadcastLatestCode(this, String.valueOf(symbol));
                PreferenceStore.saveLatestSearch(this, this.settings);
                this.sellAllPosition = true;
                this.tradingSetting.setMarket("HKEX");
            }
            // The market taken from the bundle is saved to the trading preferences.
            EnterprisePreferences.saveTradingMarket(this, this.tradingSetting);
        } else {
            isBuy = true;
            symbol = -1;
        }

        View inflate = LayoutInflater.from(this).inflate(R.layout.enterprise_edit_text_trading_password_input_dialog, null);
        this.passwordInput = (EditText) inflate.findViewById(R.id.edit_text_trading_password);
        this.passwordDialog = createPasswordDialog(inflate);
        String[] stringArray = getResources().getStringArray(R.array.enterprise_iasia_trading_type);
        String[] stringArray2 = getResources().getStringArray(R.array.enterprise_iasia_trading_type_symbol);
        SessionFlags sessionFlags = application.getConnection();
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> arrayList2 = new ArrayList<>();
        // Only trading types whose day flag is set are offered; if no flag is set, all types are
        // offered.
        for (int i2 = 0; i2 < stringArray2.length; i2++) {
            if (sessionFlags.isDayFlagSet(stringArray2[i2])) {
                arrayList.add(stringArray[i2]);
                arrayList2.add(stringArray2[i2]);
            }
        }
        if (arrayList2.size() == 0) {
            for (int i3 = 0; i3 < stringArray2.length; i3++) {
                arrayList.add(stringArray[i3]);
                arrayList2.add(stringArray2[i3]);
            }
        }
        this.tradingTypeLabels = arrayList.toArray(new String[0]);
        this.tradingTypeKeys = arrayList2.toArray(new String[0]);
        this.buyButton = (ToggleButton) findViewById(R.id.button_buy);
        this.sellButton = (ToggleButton) findViewById(R.id.button_sell);
        this.buyButton.setOnClickListener(this);
        this.sellButton.setOnClickListener(this);
        (isBuy ? this.buyButton : this.sellButton).setChecked(true);
        findViewById(R.id.layout_enterprise_trading).setBackgroundResource(ThemeResources.lightDarkTextColors[settings.getTheme()]);
        this.refreshButton = (Button) findViewById(R.id.button_trading_refresh);
        this.refreshButton.setOnClickListener(this);
        this.confirmButton = (Button) findViewById(R.id.button_confirm);
        this.confirmButton.setOnClickListener(this);
        findViewById(R.id.layout_input).setOnClickListener(this);
        this.lastLabelText = (TextView) findViewById(R.id.text_view_last_label);
        this.symbolText = (TextView) findViewById(R.id.text_view_input);
        this.nameText = (TextView) findViewById(R.id.text_view_name);
        this.lastPriceText = (TextView) findViewById(R.id.text_view_last_price);
        this.riseDropText = (TextView) findViewById(R.id.text_view_rise_drop);
        this.bidDelayText = (TextView) findViewById(R.id.text_view_bid_delay);
        if (application.isDebug() || this.realTimeSnapshot) {
            this.bidDelayText.setVisibility(View.INVISIBLE);
        }
        this.bidPriceText = (TextView) findViewById(R.id.text_view_bid_price);
        this.askDelayText = (TextView) findViewById(R.id.text_view_ask_delay);
        if (application.isDebug() || this.realTimeSnapshot) {
            this.askDelayText.setVisibility(View.INVISIBLE);
        }
        this.askPriceText = (TextView) findViewById(R.id.text_view_ask_price);
        this.updateTimeText = (TextView) findViewById(R.id.text_view_update_time);
        this.tradingMarketText = (TextView) findViewById(R.id.text_view_trading_market);
        // The market picker and the other-market fields are wired only when market names are
        // configured.
        if (EnterpriseConstants.marketNames.length > 0) {
            findViewById(R.id.layout_input_other).setOnClickListener(this);
            findViewById(R.id.layout_trading_market).setOnClickListener(this);
            switchMarket(indexOfMarket(this.tradingSetting.getMarket()));
            Bundle bundleExtra = getIntent().getBundleExtra("bundle");
            if (bundleExtra != null) {
                ((EditText) findViewById(R.id.layout_input_other)).setText(bundleExtra.getString("message"));
            }
            findViewById(R.id.layout_trading_price_other).setOnClickListener(this);
            this.tradingPriceOtherText = (TextView) findViewById(R.id.text_view_trading_price_other);
            findViewById(R.id.layout_trading_qty_other).setOnClickListener(this);
            this.tradingQtyOtherText = (TextView) findViewById(R.id.text_view_trading_qty_other);
        }
        findViewById(R.id.layout_trading_type).setOnClickListener(this);
        this.tradingTypeText = (TextView) findViewById(R.id.text_view_trading_type);
        findViewById(R.id.layout_trading_price).setOnClickListener(this);
        this.tradingPriceText = (TextView) findViewById(R.id.text_view_trading_price);
        findViewById(R.id.layout_trading_qty).setOnClickListener(this);
        this.tradingQtyText = (TextView) findViewById(R.id.text_view_trading_qty);
        List<String> marketLabels = new Vector<>();
        for (int i3 = 0; i3 < EnterpriseConstants.marketNames.length; i3++) {
            marketLabels.add(getString(EnterpriseConstants.marketNames[i3]));
        }
        this.marketAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, marketLabels);
        this.tradingTypeSpinner = (Spinner) findViewById(R.id.spinner_type);
        List<String> typeLabels = new Vector<>();
        for (int i = 0; i < this.tradingTypeLabels.length; i++) {
            typeLabels.add(this.tradingTypeLabels[i]);
        }
        this.tradingTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeLabels);
        this.tradingTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.tradingTypeSpinner.setAdapter(this.tradingTypeAdapter);
        this.tradingTypeSpinner.setOnItemSelectedListener(this);
        this.tradingTypeSpinner.setSelection(indexOfTradingType(this.tradingSetting.getTradingType()));
        // Each list starts with a "0" placeholder, so the getCount() <= 1 checks treat it as not
        // yet loaded.
        this.priceList.add("0");
        this.priceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.priceList);
        this.buyQtyList.add("0");
        this.buyQtyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.buyQtyList);
        this.sellQtyList.add("0");
        this.sellQtyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.sellQtyList);
        // With real-time snapshots, the quote is requested only when a symbol was passed in, and a
        // snapshot is requested as well; otherwise the quote is queried at once.
        if (this.realTimeSnapshot) {
            if (symbol != -1) {
                queryQuote(true);
            }
            requestSnapshot();
        } else {
            queryQuote(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores and saves the chosen trading type. Type "O" greys out and disables the price box,
     * which makes orders send the price "0" and leaves price and amount out of the confirmation
     * dialog.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        if (adapterView == this.tradingTypeSpinner) {
            this.tradingSetting.setTradingType(this.tradingTypeKeys[i]);
            EnterprisePreferences.saveTradingType(this, this.tradingSetting);
            this.tradingTypeText.setText(getTradingTypeLabel(this.tradingSetting.getTradingType()));
            if (this.tradingTypeKeys[i].equals("O")) {
                findViewById(R.id.layout_trading_price).setClickable(false);
                this.tradingPriceText.setTextColor(getResources().getColor(R.color.light_gray_color));
                findViewById(R.id.view_trading_price_input_box).setBackgroundResource(R.drawable.enterprise_input_box_disabled);
            } else {
                findViewById(R.id.layout_trading_price).setClickable(true);
                this.tradingPriceText.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
                findViewById(R.id.view_trading_price_input_box).setBackgroundResource(R.drawable.enterprise_input_box);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the password dialog when the screen pauses.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers orderReceiver for the five response actions it dispatches on.
        registerWhileShown(orderReceiver, "EBROKER_POSITION_RESPONSE", "TOPTRADER_POSITION_RESPONSE", "EBROKER_ORDER_RESPONSE",
                "TOPTRADER_ORDER_RESPONSE", "EBROKER_BCAN_RESPONSE");
    }

    /**
     * After the base class's handling, confirming the base dialog sends the order.
     */
    @Override
    public void onDialogConfirm() {
        super.onDialogConfirm();
        placeOrder(false);
    }

    /**
     * Watches each layout pass of the content view and hides the footer while the soft keyboard is
     * up, restoring it once the keyboard goes away.
     */
    public void listenKeyboard() {
        final View activityRootView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference is the root view's height minus the content view's height, in
                // pixels; for example, 1920 and 1100 give 820.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // A large height difference means the soft keyboard is showing
                if (heightDiff > 100) {
                    if (!keyboardShown && footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    keyboardShown = true;
                } else if (keyboardShown) {
                    keyboardShown = false;
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
