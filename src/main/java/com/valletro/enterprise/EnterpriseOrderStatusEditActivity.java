/*
 * Shows one existing order so the user can change its price and quantity. On creation it reads the
 * order's source id, trade type and symbol from the intent bundle, sends a request of type 505,
 * and fills the detail views, price ladder and quantity options from the returned snapshot. Price
 * and quantity are changed through list or free-text dialogs. All of these dialogs report to one
 * DialogInterface click handler, which picks its branch from the shared dialogMode field. Confirm
 * either asks for the trading password (mode 7) or sends a 519 request at once. A successful reply
 * opens a confirmation dialog (mode 1), whose right button sends the 502 request. Dismissing a
 * result dialog finishes the activity.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.spread.SpreadCache;
import com.valletro.dzh.MWinner;
import com.valletro.net.Checkable;
import com.valletro.net.Reply;
import com.valletro.net.Request;
import com.valletro.net.StockSnapshot;
import com.valletro.tanrich.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the click listener for its own buttons and for every dialog it opens, and as the dismiss
 * listener that closes the screen once a result dialog goes away.
 */
public class EnterpriseOrderStatusEditActivity extends EnterpriseBaseActivity
        implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Groups thousands with commas and drops decimals, so 12000 shows as "12,000". Every quantity
     * read back from the screen has its commas stripped before it is parsed or sent.
     */
    private DecimalFormat quantityFormat = new DecimalFormat("###,###");
    /**
     * Both maps are keyed by the status symbols from the resource array and are filled in the same
     * loop in onCreate, so a symbol found in statusNames always has a color in statusColors.
     */
    private HashMap<String, String> statusNames = new HashMap<String, String>();
    private HashMap<String, Integer> statusColors = new HashMap<String, Integer>();

    /**
     * Parallel arrays: findTradingTypeIndex finds a position in the symbols, and that same
     * position is read from the names.
     */
    private String[] tradingTypeNames;
    private String[] tradingTypeSymbols;

    private TextView orderDetailsTitleView;
    private TextView nameView;
    private TextView symbolView;
    private TextView buySellView;
    private TextView priceView;
    private TextView quantityView;
    private TextView executedPriceView;
    private TextView executedQuantityView;
    private TextView typeView;
    private TextView statusView;
    private TextView orderNoView;
    private EditText priceInput;
    private EditText quantityInput;
    /**
     * Each adapter wraps the option list it was given. Clearing and refilling that list in
     * buildPriceOptions or buildQuantityOptions changes what the single-choice dialog shows,
     * because that dialog is rebuilt on every click.
     */
    private ArrayAdapter<String> priceAdapter;
    private ArrayAdapter<String> quantityAdapter;
    private Button confirmButton;

    /**
     * Built once in onCreate and reused. The confirm button clears passwordInput before each show,
     * and the typed text is read both in mode 7 and when the confirmation is submitted.
     */
    private Dialog passwordDialog;
    private EditText passwordInput;

    /**
     * Set only by onDataReceived, from the first element of the list delivered under key "0".
     */
    private StockQuote2 orderInfo;

    /**
     * Both lists start with a single "0" entry so the adapters have an item before any order
     * details arrive.
     */
    private List<String> quantityOptions = new Vector<String>();
    private List<String> priceOptions = new Vector<String>();
    /**
     * Positions checked when the price and quantity list dialogs open. Both are set to -1 after a
     * free-text entry, which leaves no item checked.
     */
    private int priceIndex = 0;
    private int quantityIndex = 0;

    /**
     * Zero means the lot size is not known, and buildQuantityOptions then leaves the quantity list
     * as it is.
     */
    private int boardLot = 0;
    /**
     * Zero makes buildPriceOptions return without touching the price list.
     */
    private float lastPrice = 0.0F;
    /**
     * The displayed total quantity, with thousands commas, as produced by quantityFormat in
     * showOrderDetails.
     */
    private String totalAmount = "";
    private boolean isBuy = true;

    private Bundle extras = null;
    private String tradeType;
    private boolean isHkexExchange;
    private String symbol;
    private String sourceId;

    /**
     * Selects the branch of onClick(DialogInterface, int): 1 is the confirmation dialog, 3 the
     * quantity list, 4 the price list, 5 free-text quantity, 6 free-text price and 7 the password
     * prompt.
     */
    private int dialogMode;

    /**
     * Returns true unconditionally, so in this class every isHongKongMarket() check takes its
     * first branch: list pickers, and market fields "HK" and "HKEx".
     */
    public boolean isHongKongMarket() {
        return true;
    }

    /**
     * The positive button reports to this activity, where dialogMode 7 (set by the confirm button)
     * sends the modify request. The negative button has no listener and only closes the dialog.
     */
    private Dialog createPasswordDialog(View view) {
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.enterprise_please_input_trading_password)).setView(view)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null).create();
    }

    /**
     * Receives the reply to the 505 details request. An error goes to the base class's
     * handleError. A good snapshot is handed to the UI thread, unless the activity is already
     * finishing, so no views are touched on a closing screen.
     */
    protected ListenerAdapter detailsListener = new ListenerAdapter() {

        @Override
        public void onResult(Request request, Object value) {
            if (value instanceof StockSnapshot) {
                final StockSnapshot ss = (StockSnapshot) value;
                if (ss.hasError()) {
                    EnterpriseOrderStatusEditActivity.super.handleError(ss
                                    .getErrorCode(),
                            ss.getErrorMessage());
                } else {
                    if (isFinishing())
                        return;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Positions the snapshot on its last record before showOrderDetails
                            // reads the first fields. For example, with three records the cursor
                            // moves to index 2.
                            int lastIndex = ((StockSnapshot) value).getRecordCount() - 1;
                            ((StockSnapshot) value).moveToRecord(lastIndex);
                            showOrderDetails((StockSnapshot) value);
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Request request, Exception e) {
            EnterpriseOrderStatusEditActivity.super.onRequestFailed(request, e);
        }
    };

    /**
     * Receives the reply to the 519 modify request. Success does not submit anything; it only
     * opens the confirmation dialog, and the order is sent from that dialog's right button.
     */
    protected ListenerAdapter modifyListener = new ListenerAdapter() {

        @Override
        public void onResult(Request request, Object value) {
            if (value instanceof Reply) {
                final Reply reply = (Reply) value;
                if (reply.hasError()) {
                    EnterpriseOrderStatusEditActivity.super.handleError(reply
                                    .getErrorCode(),
                            reply.getErrorMessage());
                } else { // success
                    if (isFinishing())
                        return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showModifyConfirmDialog();

                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Request request, Exception e) {
            EnterpriseOrderStatusEditActivity.super.onRequestFailed(request, e);
        }
    };

    /**
     * Receives the reply to the 502 submission. An error is passed to handleError, and the UI
     * runnable still runs afterwards; isReady() then decides which dialog appears.
     */
    protected ListenerAdapter submitListener = new ListenerAdapter() {

        @Override
        public void onResult(Request request, Object value) {
            if (value instanceof Checkable) {
                final Checkable c = (Checkable) value;
                if (c.hasError()) {
                    EnterpriseOrderStatusEditActivity.super.handleError(c
                            .getErrorCode(), c.getErrorMessage());
                }
                if (isFinishing())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Checkable c = (Checkable) value;
                        // When ready, a received notice replaces any open dialog, and its
                        // dismissal finishes the activity through onDismiss. Otherwise an error
                        // message is shown and the screen stays open.
                        if (c.isReady()) {
                            if (currentDialog != null) {
                                currentDialog.cancel();
                            }
                            currentDialog = CommonUtils.buildIconAlertDialog(
                                    EnterpriseOrderStatusEditActivity.this,
                                    getString(R.string.enterprise_order_status_modify_order),
                                    getString(R.string.enterprise_order_status_request_received),
                                    android.R.drawable.ic_dialog_info,
                                    getString(R.string.ok),
                                    null);
                            currentDialog.setOnDismissListener(EnterpriseOrderStatusEditActivity.this);
                            currentDialog.show();
                        } else {
                            EnterpriseOrderStatusEditActivity.super
                                    .showMessage(
                                            getString(R.string.enterprise_order_status_error_modify_order_title),
                                            c.getErrorMessage());
                        }

                        // Hides the progress dialog that the right button showed, on both the
                        // ready and the not-ready path.
                        progressDialog.dismiss();
                    }
                });
            }
        }

        @Override
        public void onFailure(Request request, Exception e) {
            EnterpriseOrderStatusEditActivity.super.onRequestFailed(request, e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a username the switch menu opens with code 101, and the method returns before
        // setContentView, so no views, adapters or requests are set up.
        String uname = ((MWinner) getApplication()).getUsername();
        if (uname == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
            return;
        }

        // The order must be identified by source_id. It is sent as field 100 in both the details
        // request and the final submission, so the screen closes when it is absent.
        extras = getIntent().getBundleExtra("bundle");
        if (extras == null || extras.getString("source_id") == null) {
            finish();
            return;
        }

        sourceId = extras.getString("source_id");
        tradeType = extras.getString("trade_type");
        // The comparison is exact and case-sensitive: only "HKEX" sets the flag.
        isHkexExchange = "HKEX".equals(extras.getString("exchange_code"));
        symbol = extras.getString("symbol");

        setContentView(R.layout.enterprise_order_status_edit);
        super.initViews();

        super.setPageTitle(getString(R.string.enterprise_order_status_modify_order));

        tradingTypeNames = getResources().getStringArray(R.array.enterprise_iasia_trading_type);
        tradingTypeSymbols = getResources().getStringArray(R.array.enterprise_iasia_trading_type_symbol);
        String[] statuses = getResources().getStringArray(R.array.enterprise_iasia_order_status);
        String[] statusSymbols = getResources().getStringArray(R.array.enterprise_iasia_order_status_symbol);

        // The loop runs over statusSymbols and indexes statuses with the same position, so the
        // name array needs at least as many entries as the symbol array. Each of the eight listed
        // codes gets its own color, and any other symbol gets the unknown color.
        for (int i = 0; i < statusSymbols.length; i++) {
            statusNames.put(statusSymbols[i], statuses[i]);

            if (statusSymbols[i].equals("NEW")) {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_new));
            } else if (statusSymbols[i].equals("WA")) {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_wait_for_approve));
            } else if (statusSymbols[i].equals("PRO")) {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_processing));
            } else if (statusSymbols[i].equals("Q")) {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_queued));
            } else if (statusSymbols[i].equals("REJ")) {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_rejected));
            } else if (statusSymbols[i].equals("PEX")) {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_partial_exec));
            } else if (statusSymbols[i].equals("FEX")) {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_fully_exec));
            } else if (statusSymbols[i].equals("CAN")) {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_cancelled));
            } else {
                statusColors.put(statusSymbols[i],
                        getResources().getColor(R.color.enterprise_order_status_unknown));
            }

        }

        orderDetailsTitleView = (TextView) findViewById(R.id.text_view_order_details_title);
        nameView = (TextView) findViewById(R.id.text_view_name);
        symbolView = (TextView) findViewById(R.id.text_view_symbol);
        buySellView = (TextView) findViewById(R.id.text_view_buy_sell);
        priceView = (TextView) findViewById(R.id.text_view_price);
        quantityView = (TextView) findViewById(R.id.text_view_quantity);
        executedPriceView = (TextView) findViewById(R.id.text_view_executed_price);
        executedQuantityView = (TextView) findViewById(R.id.text_view_executed_quantity);
        typeView = (TextView) findViewById(R.id.text_view_type);
        statusView = (TextView) findViewById(R.id.text_view_status);
        orderNoView = (TextView) findViewById(R.id.text_view_order_no);

        confirmButton = (Button) findViewById(R.id.button_confirm);

        // The confirm button and the price and quantity rows all report to onClick(View), which
        // dispatches on the view id.
        confirmButton.setOnClickListener(this);

        findViewById(R.id.layout_price).setOnClickListener(this);
        findViewById(R.id.layout_quantity).setOnClickListener(this);

        // Inflated once so passwordInput keeps a fixed reference that the later click handlers can
        // read.
        View apwdv = LayoutInflater.from(this).inflate(
                R.layout.enterprise_edit_text_trading_password_input_dialog, null);
        passwordInput = (EditText) apwdv
                .findViewById(R.id.edit_text_trading_password);
        passwordDialog = createPasswordDialog(apwdv);

        // The placeholder "0" options remain until showOrderDetails builds the real lists from a
        // snapshot with a nonzero price or lot size.
        priceOptions.add("0");
        priceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, priceOptions);

        quantityOptions.add("0");
        quantityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, quantityOptions);

        // Sent last, because the reply handler writes into the views and lists set up above.
        requestOrderDetails();
    }

    /**
     * Registered only on the result notices, so closing one of them ends the screen.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * A status2 of 'B' means buy, and anything else is treated as sell. isBuy later chooses the
     * "B"/"S" request field and the confirmation background color.
     */
    private void showOrderDetails(StockSnapshot orderDetails) {
        if (orderDetails.getStatus2() == 'B') { // Buy
            isBuy = true;
            String str = getString(R.string.enterprise_trading_buy);
            buySellView.setText(str);
            orderDetailsTitleView.setText(getString(R.string.enterprise_order_status_order_details) + " - " + str);
        } else { // Sell
            isBuy = false;
            String str = getString(R.string.enterprise_trading_sell);
            buySellView.setText(str);
            orderDetailsTitleView.setText(getString(R.string.enterprise_order_status_order_details) + " - " + str);
        }

        nameView.setText(orderDetails.getName());
        if (orderDetails.getSymbol() != null) {
            symbolView.setText(orderDetails.getSymbol().trim());
        }
        // This three-decimal text is what the confirm and submit requests later send as field 101
        // while the price row is clickable.
        priceView.setText(CommonUtils.formatWithPattern(orderDetails.getChange(), "0.000"));

        // Quantity shown is getTurnover plus getQuantity summed over every record. For example, a
        // turnover of 2000 with records of 500 and 1500 gives an executed quantity of 2,000 and a
        // shown quantity of "4,000". The loop leaves the cursor on the last record.
        long totalQty = orderDetails.getTurnover();
        long executedQty = 0;
        for (int i = 0; i < orderDetails.getRecordCount(); i++) {
            orderDetails.moveToRecord(i);
            executedQty += orderDetails.getQuantity();
        }
        totalAmount = quantityFormat.format(totalQty + executedQty);
        quantityView.setText(totalAmount);
        String executedQtyStr = quantityFormat.format(executedQty);
        executedQuantityView.setText(executedQtyStr);
        int size = orderDetails.getRecordCount();
        // Moves to the last record explicitly so the executed price always comes from it, whatever
        // the loop above left behind.
        orderDetails.moveToRecord(size - 1);
        String executedPriceStr = CommonUtils.formatWithPattern(orderDetails.getChange(), "0.000");
        executedPriceView.setText(executedPriceStr);
        typeView.setText(getTradingTypeName(tradeType));
        // A code missing from statusNames, including null, shows empty text in the unknown color.
        // A known code is guaranteed to have a color entry.
        String statusCode = orderDetails.getStatusCode();
        String status = statusNames.get(statusCode);
        if (status == null) {
            status = "";
            statusView.setTextColor(getResources().getColor(R.color.enterprise_order_status_unknown));
        } else {
            statusView.setTextColor(statusColors.get(statusCode));
        }
        statusView.setText(status);
        // This text is later sent as field 501 to identify the order being modified.
        orderNoView.setText(orderDetails.getExchange());

        // If getLotSize throws, boardLot keeps its previous value, which is 0 on the first load.
        try {
            boardLot = orderDetails.getLotSize();
        } catch (Exception e) {

        }

        // Both values must be set before the builders run: lastPrice for buildPriceOptions, and
        // boardLot and totalAmount for buildQuantityOptions.
        lastPrice = orderDetails.getChange();

        buildQuantityOptions();
        buildPriceOptions();

        // Note "A" disables the price row, and a disabled row makes the requests send "0" as the
        // price and hides the price and amount lines in the confirmation. "L" enables the row. Any
        // other note leaves the row as it was.
        if (orderDetails.getNote().equals("A")) {
            findViewById(R.id.layout_price).setClickable(false);
            priceView.setTextColor(getResources().getColor(R.color.light_gray_color));
            findViewById(R.id.view_trading_price_input_box).setBackgroundResource(R.drawable.enterprise_input_box_disabled);
        } else if (orderDetails.getNote().equals("L")) {
            findViewById(R.id.layout_price).setClickable(true);
            priceView.setTextColor(getResources().getColor(R.color.black_color));
            findViewById(R.id.view_trading_price_input_box).setBackgroundResource(R.drawable.enterprise_input_box);
        }

        // Hides the progress dialog shown by requestOrderDetails. The broadcast path reaches this
        // line too.
        progressDialog.dismiss();
    }

    /**
     * Rebuilds the quantity list as the first fifty multiples of the lot size. For example, a lot
     * of 500 gives 500, 1000 and so on up to 25000, each formatted with integerFormat. Any
     * exception is swallowed, leaving the list and index as they were.
     */
    private void buildQuantityOptions() {
        try {
            if (boardLot != 0) {
                quantityOptions.clear();
                for (int i = 0; i < 50; ++i) {
                    quantityOptions.add(EnterpriseConstants.integerFormat.format(boardLot * (i + 1)));
                }
                // Whether it is for buy or sell, the quantity does not affect the
                // quantity options, just the highlighted option.
                quantityIndex = findQuantityOptionIndex(totalAmount);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the price ladder around the last price, stepping by the symbol's spread.
     */
    private void buildPriceOptions() {

        // With no price known, the "0" placeholder remains.
        if (lastPrice == 0.0f)
            return;

        // priceOptions2 holds the ladder built with the true spread flag, and priceOptions3 the
        // one built with false. The last price is placed between them.
        List<String> priceOptions2 = new ArrayList<String>();
        List<String> priceOptions3 = new ArrayList<String>();
        // Going through the float's decimal text keeps its short form. For example, 1.1f becomes
        // 1.1 rather than the 1.100000023841858 a plain cast would give.
        double price1 = new BigDecimal(String.valueOf(lastPrice)).doubleValue();
        double spread;

        // Each pass asks SpreadCache for the step at the current price and feeds the rounded
        // result back in as the next price. Inserting at index 0 puts later values first. A zero
        // spread stops early, so this half holds 0 to 50 entries.
        for (int i = 0; i < 50; i++) {
            spread = SpreadCache.getInstance().getSpread(true, symbolView.getText().toString(), price1);
            if (spread == 0)
                break;
            price1 = CommonUtils.roundToMultiple(price1,
                    spread, false);
            priceOptions2.add(0, String.valueOf(price1));
        }

        double price2 = new BigDecimal(String.valueOf(lastPrice)).doubleValue();
        // Fills the remaining slots so the two halves total 100: 50 entries below means 50 above,
        // and an early stop at 10 means 90 above. priceOptions2 does not change inside this loop,
        // and no zero-spread check is made here.
        for (int i = 0; i < 100
                - priceOptions2.size(); i++) {
            price2 = CommonUtils.roundToMultiple(price2, SpreadCache.getInstance()
                    .getSpread(false, symbolView.getText().toString(), price2), true);
            priceOptions3.add(String.valueOf(price2));
        }

        // Refills the list the adapter already wraps. With both halves complete it holds 101
        // entries, the last price in the middle.
        priceOptions.clear();
        priceOptions.addAll(priceOptions2);
        priceOptions.add(String.valueOf(lastPrice));
        priceOptions.addAll(priceOptions3);

        // The last price was just added, so the lookup always succeeds. It returns the first equal
        // string, which may be an identical value from the lower half.
        priceIndex = priceOptions.indexOf(String.valueOf(lastPrice));
    }

    /**
     * Shows the progress dialog, which showOrderDetails dismisses. The request carries the
     * language code, account, stored trading password, source id, login token and the account's
     * color code.
     */
    private void requestOrderDetails() {

        progressDialog.show();

        QuoteDetail account = ((MWinner) getApplication()).getAccount();
        Request request = super.getRequestFactory().createRequest(detailsListener);
        request.put(2,
                ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
        request.put(0, super.getAccountNo());
        request.put(1, super.getTradingPassword());
        request.put(100, sourceId);
        request.put(54, super.getLoginToken());
        request.put(57, account.getColorCode());

        super.sendRequest((short) 505, request);

    }

    /**
     * Builds the confirmation dialog from the values currently on screen and sets dialogMode 1,
     * which the right button checks before submitting.
     */
    private void showModifyConfirmDialog() {
        if (currentDialog != null) {
            currentDialog.cancel();
        }

        String price = "";
        String amount = "";
        // Commas are stripped before parsing. For example, price "12.340" and quantity "4,000"
        // multiply to an amount of "49360.000", the scale being 3 plus 0. If parsing fails, price
        // and amount stay empty strings and the dialog shows them blank.
        try {
            String priceString = priceView.getText().toString();
            String quantityString = quantityView.getText().toString().replaceAll(",", "");
            BigDecimal dPrice = new BigDecimal(priceString);
            BigDecimal dQuantity = new BigDecimal(quantityString);

            price = EnterpriseConstants.decimalFormat3.format(dPrice);
            amount = dPrice.multiply(dQuantity).toString();
        } catch (Exception e) {

        }

        dialogMode = 1;

        currentDialog = new Dialog(this);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.enterprise_trading_dialog);
        // The background follows the side set in showOrderDetails: bid color for buy, ask color
        // for sell.
        if (isBuy ) {
            currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
        } else {
            currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
        }
        ((TextView) currentDialog.findViewById(R.id.text_view_title))
                .setText(getString(R.string.enterprise_order_status_confirm_modify_order_title)
                        + " - " + buySellView.getText());

        LinearLayout layoutList = (LinearLayout) currentDialog.findViewById(R.id.layout_list);
        final LayoutInflater layoutInflater = LayoutInflater.from(this);

        TextView newtv = (TextView) layoutInflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        newtv.setText(getString(R.string.enterprise_trading_symbol) + " : " + symbolView.getText());
        layoutList.addView(newtv);

        if (this.isHongKongMarket()) {
            newtv = (TextView) layoutInflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            newtv.setText(getString(R.string.enterprise_trading_name) + " : " + nameView.getText());
            layoutList.addView(newtv);
        }

        // The price and amount lines appear only while the price row is clickable. This matches
        // the requests, which send "0" for the price otherwise.
        if (findViewById(R.id.layout_price).isClickable()) {
            newtv = (TextView) layoutInflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            newtv.setText(getString(R.string.enterprise_trading_price) + " : " + price);
            layoutList.addView(newtv);
        }

        newtv = (TextView) layoutInflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        newtv.setText(getString(R.string.enterprise_trading_quantity) + " : " + quantityView.getText());
        layoutList.addView(newtv);

        if (findViewById(R.id.layout_price).isClickable()) {
            newtv = (TextView) layoutInflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            newtv.setText(getString(R.string.enterprise_trading_amount) + " : " + amount);
            layoutList.addView(newtv);
        }

        // Both buttons report to onClick(View): the left one cancels the dialog, and the right one
        // sends the 502 request when dialogMode is still 1.
        currentDialog.findViewById(R.id.button_left).setOnClickListener(this);
        currentDialog.findViewById(R.id.button_right).setOnClickListener(this);
        currentDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the "0" key with a non-empty list is handled, and only its first element is kept.
     */
    @Override
    public void onDataReceived(String key, List<?> data) {
        if (key.equals("0")) {
            if (data != null && data.size() > 0) {
                orderInfo = (StockQuote2) data.get(0);
            }
        }
    }

    /**
     * tradingType must be non-null, since equals is called on it. An unmatched type falls back to
     * index 0, so the first name is shown.
     */
    public int findTradingTypeIndex(String tradingType) {
        for (int i = 0; i < tradingTypeSymbols.length; ++i) {
            if (tradingType.equals(tradingTypeSymbols[i])) {
                return i;
            }
        }
        return 0;
    }

    public String getTradingTypeName(String tradingType) {
        return tradingTypeNames[findTradingTypeIndex(tradingType)];
    }

    /**
     * Strips commas from each option before comparing, and the value is compared as given. When
     * nothing matches, index 0 is returned, so the first option is checked.
     */
    public int findQuantityOptionIndex(String value) {
        for (int i = 0; i < quantityOptions.size(); ++i) {
            if (value.equals(quantityOptions.get(i).replaceAll(",", ""))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Every dialog in this activity reports here, and dialogMode says which one fired. The
     * free-text dialogs attach this listener only to their negative button (labelled OK), so any
     * click reaching modes 5 and 6 is a confirmation.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogMode == 6) {
            String str = priceInput.getText().toString().trim();
            // Empty text or a numeric zero asks for a price, and a lone "." asks for a valid one.
            // The "." test comes first inside the condition because parseDouble cannot read it.
            if (str.equals("") || (!str.equals(".") && Double.parseDouble(str) == 0)) {
                super.showErrorMessage(getString(R.string.enterprise_please_input_price));
            } else if (str.equals(".")) {
                super.showErrorMessage(getString(R.string.enterprise_please_input_valid_price));
            } else {
                priceIndex = -1;
                priceView.setText(str);
            }

        } else if (dialogMode == 5) {
            String str = quantityInput.getText().toString().trim();
            if (str.equals("") || str.equals("0")) {
                super.showErrorMessage(getString(R.string.enterprise_please_input_quantity));
            } else {
                // A typed quantity clears the list selection and is reformatted, so "1500" is
                // stored in integerFormat's layout, like the list entries.
                quantityIndex = -1;
                str = EnterpriseConstants.integerFormat
                        .format(Integer.parseInt(str));
                quantityView.setText(str);
            }
        } else if (dialogMode == 4) {
            // The positive button (labelled Edit) switches to the free-text price dialog.
            // Returning here keeps BUTTON_POSITIVE, which is negative, from being used as a list
            // position.
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialogMode = 6;
                priceInput = (EditText) LayoutInflater
                        .from(this)
                        .inflate(
                                R.layout.enterprise_edit_text_trading_price,
                                null);

                new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.enterprise_trading_price))
                        .setView(priceInput)
                        .setPositiveButton(R.string.cancel, null)
                        .setNegativeButton(R.string.ok, this).create()
                        .show();
                return;
            }
            // Cancel closes the list without a change. Any other value of which is the chosen row
            // and indexes priceAdapter directly.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                return;
            }
            priceIndex = which;
            priceView.setText(priceAdapter.getItem(which));
        } else if (dialogMode == 3) {
            // Same flow as the price list: Edit opens free-text quantity entry in mode 5, Cancel
            // leaves the quantity as it is, and a row index picks from quantityAdapter.
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialogMode = 5;
                quantityInput = (EditText) LayoutInflater
                        .from(this)
                        .inflate(
                                R.layout.enterprise_edit_text_trading_qty,
                                null);
                new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.enterprise_trading_quantity))
                        .setView(quantityInput)
                        .setPositiveButton(R.string.cancel, null)
                        .setNegativeButton(R.string.ok, this).create()
                        .show();
                return;
            }
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                return;
            }
            quantityIndex = which;
            quantityView.setText(quantityAdapter.getItem(which));
        } else if (dialogMode == 7) {
            // The password prompt's OK sends the 519 modify request with the typed password in
            // field 155. It builds the same fields as the confirm button's direct path, so the two
            // must be kept in step.
            Request request = super.getRequestFactory().createRequest(modifyListener);
            request.put(2,
                    ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
            request.put(0, super.getAccountNo());
            request.put(155,
                    passwordInput.getText().toString());
            if (isHongKongMarket()) {
                request.put(28, "HK");
                request.put(3, "HKEx");
            } else {
                request.put(28, tradingSetting.getMarket());
                if ("US".equalsIgnoreCase(tradingSetting.getMarket())) {
                    request.put(3, "NYSE");
                }
            }
            request.put(150, (isBuy ? "B" : "S"));
            // A disabled price row, meaning note "A", sends "0" instead of the displayed price.
            request.put(101,
                    findViewById(R.id.layout_price).isClickable() == true ? priceView
                            .getText() : "0");
            request.put(102,
                    quantityView.getText().toString().replaceAll(",", ""));
            request.put(151, symbolView.getText());
            request.put(152, tradeType);
            request.put(54, super.getLoginToken());
            request.put(501, orderNoView.getText());
            request.put(500, "Modify");

            super.sendRequest((short) 519, request, false);

        }
    }

    /**
     * Dispatches by view id across the screen's rows and buttons and the confirmation dialog's two
     * buttons. Anything else goes to the base class.
     */
    @Override
    public void onClick(View view) {
        Request request;
        AlertDialog.Builder builder;
        switch (view.getId()) {
            case R.id.layout_price:
                // Any open dialog is cancelled before the price list replaces it, and the list
                // opens with priceIndex checked.
                if (isHongKongMarket()) {
                    dialogMode = 4;
                    if (currentDialog != null) {
                        currentDialog.cancel();
                    }
                    currentDialog = new AlertDialog.Builder(this)
                            .setTitle(
                                    getString(R.string.enterprise_trading_price))
                            .setSingleChoiceItems(
                                    priceAdapter,
                                    priceIndex, this)
                            .setPositiveButton(R.string.edit, this)
                            .setNegativeButton(R.string.cancel, this)
                            .create();
                    currentDialog.show();
                } else {
                    dialogMode = 6;
                    priceInput = (EditText) LayoutInflater.from(this)
                            .inflate(R.layout.enterprise_edit_text_trading_price,
                                    null);

                    new AlertDialog.Builder(this)
                            .setTitle(
                                    getString(R.string.enterprise_trading_price))
                            .setView(priceInput)
                            .setPositiveButton(R.string.cancel, null)
                            .setNegativeButton(R.string.ok, this).create()
                            .show();
                }
                break;

            case R.id.layout_quantity:
                // The quantity list follows the price list's pattern, starting with quantityIndex
                // checked and running in mode 3.
                if (isHongKongMarket()) {
                    dialogMode = 3;
                    if (currentDialog != null) {
                        currentDialog.cancel();
                    }
                    currentDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.enterprise_trading_qty))
                            .setSingleChoiceItems(
                                    quantityAdapter,
                                    quantityIndex, this)
                            .setPositiveButton(R.string.edit, this)
                            .setNegativeButton(R.string.cancel, this)
                            .create();
                    currentDialog.show();
                } else {
                    dialogMode = 5;
                    quantityInput = (EditText) LayoutInflater.from(this)
                            .inflate(
                                    R.layout.enterprise_edit_text_trading_qty,
                                    null);

                    new AlertDialog.Builder(this)
                            .setTitle(
                                    getString(R.string.enterprise_trading_quantity))
                            .setView(quantityInput)
                            .setPositiveButton(R.string.cancel, null)
                            .setNegativeButton(R.string.ok, this).create()
                            .show();
                    // the free-text quantity path also hands the click to the base activity
                    super.onClick(view);
                }
                break;

            case R.id.button_confirm:
                // When a password is required, the request is deferred to mode 7 in
                // onClick(DialogInterface, int). The input is cleared so no earlier entry is
                // resent.
                if (super.isTradingPasswordRequired()) {
                    dialogMode = 7;
                    passwordInput.setText("");
                    passwordDialog.show();
                    return;
                }

                // Without a password prompt, the 519 request goes out at once using the stored
                // trading password.
                request = super.getRequestFactory().createRequest(modifyListener);
                request.put(2,
                        ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
                request.put(0, super.getAccountNo());
                request.put(155,
                        super.getTradingPassword());
                if (isHongKongMarket()) {
                    request.put(28, "HK");
                    request.put(3, "HKEx");
                } else {
                    request.put(28, tradingSetting.getMarket());
                    if ("US".equalsIgnoreCase(tradingSetting.getMarket())) {
                        request.put(3, "NYSE");
                    }
                }
                request.put(150, (isBuy ? "B" : "S"));
                request.put(101,
                        findViewById(R.id.layout_price).isClickable() == true ? priceView
                                .getText() : "0");
                request.put(102,
                        quantityView.getText().toString().replaceAll(",", ""));
                request.put(151, symbolView.getText());
                request.put(152, tradeType);
                request.put(54,
                        super.getLoginToken());
                request.put(501,
                        orderNoView.getText());
                request.put(500,
                        "Modify");

                super.sendRequest((short) 519, request, false);

                break;

            case R.id.button_left:
                if (currentDialog != null) {
                    currentDialog.cancel();
                }
                break;
            case R.id.button_right:
                // Submits only while the confirmation set dialogMode 1. Field 155 uses the last
                // typed password when one is required, otherwise the stored one. The request also
                // carries the local IP address, the login id and "MB".
                if (dialogMode == 1) {
                    if (currentDialog != null) {
                        currentDialog.cancel();
                    }
                    request = super.getRequestFactory().createRequest(submitListener);
                    request.put(2,
                            ThemeResources.languageCodes[settings.getLanguage()]
                                    .toUpperCase());
                    request.put(0, super.getAccountNo());
                    request.put(1,
                            super.getTradingPassword());
                    request.put(100, sourceId);
                    request.put(101,
                            findViewById(R.id.layout_price).isClickable() == true ? priceView
                                    .getText() : "0");
                    request.put(
                            102,
                            quantityView.getText().toString()
                                    .replaceAll(",", ""));
                    request.put(155,
                            super.isTradingPasswordRequired() ? passwordInput.getText()
                                    .toString() : super.getTradingPassword());
                    request.put(151,
                            symbolView.getText());
                    request.put(150, (isBuy ? "B" : "S"));
                    request.put(152,
                            tradeType);
                    request.put(54,
                            super.getLoginToken());
                    request.put(62,
                            CommonUtils.getLocalIpAddress());
                    request.put(25,
                            super.getLoginId());
                    request.put(20, "MB");

                    // The progress dialog is dismissed by submitListener once the reply arrives.
                    progressDialog.show();
                    super.sendRequest((short) 502, request, false);
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Dismissing the password dialog here keeps it from staying attached while the activity is not
     * in front. The typed text stays in passwordInput.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver below compares these names with the com.valletro.tanrich.action prefix.
        registerWhileShown(responseReceiver, "EBROKER_ORDER_DETAILS_RESPONSE", "TOPTRADER_ORDER_DETAILS_RESPONSE",
                "EBROKER_ORDER_RESPONSE", "TOPTRADER_ORDER_RESPONSE");
    }

    /**
     * A details broadcast passes its snapshot straight to showOrderDetails, without the move to
     * the last record that detailsListener makes first. An order broadcast shows the sent notice,
     * and dismissing it finishes the activity.
     */
    BroadcastReceiver responseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.valletro.tanrich.action.EBROKER_ORDER_DETAILS_RESPONSE") || action.equals("com.valletro.tanrich.action.TOPTRADER_ORDER_DETAILS_RESPONSE")) {
                    StockSnapshot details = (StockSnapshot) intent.getSerializableExtra("order_details");
                    showOrderDetails(details);
                } else if (action.equals("com.valletro.tanrich.action.EBROKER_ORDER_RESPONSE") || action.equals("com.valletro.tanrich.action.TOPTRADER_ORDER_RESPONSE")) {
                    // The notice is assigned to currentDialog without cancelling whatever that
                    // field held before.
                    currentDialog = CommonUtils.buildIconAlertDialog(
                            EnterpriseOrderStatusEditActivity.this,
                            getString(R.string.enterprise_order_status_modify_order),
                            getString(R.string.enterprise_order_status_request_sent),
                            android.R.drawable.ic_dialog_info,
                            getString(R.string.ok),
                            null);
                    currentDialog.setOnDismissListener(EnterpriseOrderStatusEditActivity.this);
                    currentDialog.show();
                }
            }
        }
    };
}
