/*
 * Shows the signed-in user's trading orders in a list that can be filtered and sorted, and lets
 * the user open an order's modify or details screen or cancel it. Order rows arrive either from a
 * server reply to requestOrderStatus or from a broadcast intent, and both paths rebuild allOrders.
 * refreshOrderList then copies the rows that pass the saved show mode into displayedOrders, sorts
 * them by the saved sort option and notifies the adapter. Tapping a row opens a menu chosen by
 * market and status code, and the integer pendingAction records which menu or dialog is open so
 * the shared click handlers can tell the steps apart. Cancelling runs in order: an optional
 * trading-password prompt, a first request whose success opens a confirmation dialog, a second
 * request on confirm, then an acknowledgement dialog whose dismissal reloads the list.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.EnterprisePreferences;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.ThemeResources;
import com.valletro.android.adapter.OrderStatusAdapter;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.TradeRecord;
import com.valletro.dzh.MWinner;
import com.valletro.net.Checkable;
import com.valletro.net.QuoteSnapshot;
import com.valletro.net.Reply;
import com.valletro.net.Request;
import com.valletro.tanrich.R;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Serves as its own listener for dialog buttons, dialog dismissal and list taps, and overrides the
 * base activity's onClick(View); the two onClick overloads are told apart by argument type.
 */
public class EnterpriseOrderStatusActivity extends EnterpriseBaseActivity implements
    DialogInterface.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {

    /**
     * The first three toggles pick the sort order and behave as a radio group: selectOption checks
     * exactly one of them for options 0 to 2.
     */
    private ToggleButton timeToggle;

    private ToggleButton statusToggle;

    private ToggleButton buySellToggle;

    /**
     * These three pick the show mode and are kept exclusive the same way by selectOption for
     * options 3 to 5.
     */
    private ToggleButton allToggle;

    private ToggleButton queueToggle;

    private ToggleButton executedToggle;

    private ListView orderListView;

    /**
     * Built on displayedOrders itself, so that list is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private OrderStatusAdapter orderAdapter;

    /**
     * Records which menu or dialog is open: 1, 4, 5 and 6 name the row menus built in onItemClick,
     * 7 means the password dialog was opened for a cancel, 2 that the cancel confirmation is
     * showing, and 3 that the cancel acknowledgement is showing so its dismissal reloads the list.
     */
    private int pendingAction;

    /**
     * Row last tapped in onItemClick; every later step of the modify, details and cancel flows
     * reads from it.
     */
    private TradeRecord selectedOrder;

    /**
     * Built once in onCreate and reused; its OK button reports to onClick(DialogInterface, int)
     * while pendingAction is 7.
     */
    private Dialog passwordDialog;

    private EditText passwordInput;

    /**
     * Used with timeFormat to turn each reply time into the separate date and time strings and the
     * joined tag.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Groups thousands with no decimals, so a quantity of 12000 is shown as 12,000 in the
     * confirmation dialog.
     */
    private DecimalFormat quantityFormat = new DecimalFormat("###,###");

    private OrderStatusComparator statusComparator = new OrderStatusComparator();

    private OrderPriorityComparator priorityComparator = new OrderPriorityComparator();

    private OrderTimeComparator timeComparator = new OrderTimeComparator();

    /**
     * Maps a status code to its display text, filled in onCreate from two resource arrays paired
     * by index; statusColors is filled with the same keys in the same loop, so a code present here
     * is also present there.
     */
    private HashMap<String, String> statusNames = new HashMap<String, String>();

    private HashMap<String, Integer> statusColors = new HashMap<String, Integer>();

    /**
     * Rows that pass the current show mode, in the current sort order; this is the adapter's
     * backing list.
     */
    private List<TradeRecord> displayedOrders = new Vector<TradeRecord>();

    /**
     * Every row from the latest status reply or broadcast, unfiltered; refreshOrderList derives
     * displayedOrders from it.
     */
    private List<TradeRecord> allOrders = new Vector<TradeRecord>();
    
    /**
     * Order status callback.
     */
    protected ListenerAdapter orderStatusCallback = new ListenerAdapter() {
        @Override
        public void onResult(Request request, Object result) {
            if(result instanceof QuoteSnapshot) {
                QuoteSnapshot reply = (QuoteSnapshot) result;
                // When hasError() is true the reply goes to handleError and no orders are parsed;
                // the order list is only built when hasError() is false.
                if(reply.hasError()) {
                    progressDialog.dismiss();
                    EnterpriseOrderStatusActivity.super.handleError(reply.getErrorCode(), reply.getErrorMessage());
                } else {
                    
                    // Check whether activity is finishing.
                    if(isFinishing()) {
                        // Nothing is parsed or dismissed once the activity is closing.
                        return;
                    }
                    
                    // Runs on the UI thread because allOrders, displayedOrders and the adapter
                    // change here, and adapter notifications belong on that thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            QuoteSnapshot reply = (QuoteSnapshot) result;
                            // getRecordCount() gives the row count here; a count of zero clears the
                            // list and shows nothing.
                            int count = reply.getRecordCount();
                            // allOrders is cleared only after a reply without error, so an error
                            // or failed request keeps the rows already shown.
                            allOrders.clear();
                            // Row j must be selected with moveToRecord before any getter below is read,
                            // because every getter returns a field of the selected row.
                            new ArrayList<Object>();
                            for(int j = 0; j < count; j++) {
                                reply.moveToRecord(j);
                                TradeRecord order = new TradeRecord();
                                order.setCode(reply.getSource()); // order id
                                order.setName(reply.getCode()); // name
                                order.setExchange(reply.getName()); // symbol
                                order.setPrice(reply.getChange()); // order price
                                order.setQuantity(reply.getRank()); // order quantity
                                order.setLotSize(reply.getCount()); // transaction quantity
                                // Active marks a buy order: it is true only when status3 is 'B',
                                // and the cancel requests send B or S from it.
                                order.setActive('B' == reply.getStatus3());
                                // The start time field carries the order's status code; the status
                                // text, color, status sort, show-mode filter and row menus all key
                                // on it.
                                order.setStartTime(reply.getUnit());
                                order.setMemo(reply.getRemark()); // trade type
                                order.setReason(reply.getSymbol()); // exchange code

                                // An unknown code gets empty status text and the unknown color; a
                                // known code's color is unboxed from statusColors, which shares
                                // statusNames' keys.
                                String status = statusNames.get(reply.getUnit());
                                int color;
                                if(null == status) {
                                    status = "";
                                    color = getResources().getColor(R.color.enterprise_order_status_unknown);
                                } else {
                                    color = statusColors.get(reply.getUnit());
                                }
                                // Rank holds the row's status color, not a position.
                                order.setRank(color);

                                order.setEndTime(status); // order status description
                                
                                // The one Calendar gives the date string, the time string, the tag
                                // joining them with a space, and the millisecond timestamp that
                                // the time and priority sorts compare.
                                Calendar time = reply.getTime3();
                                order.setCurrency(dateFormat.format(time.getTime()) ); // date
                                order.setBoard(timeFormat.format(time.getTime()) ); // time
                                order.setTimestamp(time.getTimeInMillis());
                                order.setTag(dateFormat.format(time.getTime()) + " " + timeFormat.format(time.getTime()) );

                                allOrders.add(order);
                                // Called once per row, so the visible list is rebuilt after each
                                // addition and the last call leaves it holding every row.
                                refreshOrderList();
                            }
                            progressDialog.dismiss();

                        }
                    });
                }
            }
        };

        @Override
        public void onFailure(Request request, Exception exception) {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            EnterpriseOrderStatusActivity.super.onRequestFailed(request, exception);
        };
    };

    /**
     * Cancel order callback.
     */
    protected ListenerAdapter cancelCallback = new ListenerAdapter() {
        @Override
        public void onResult(Request request, Object result) {
            if (result instanceof Reply) {
                Reply reply = (Reply) result;

                if (reply.hasError()) {
                    EnterpriseOrderStatusActivity.super.handleError(reply.getErrorCode(), reply.getErrorMessage());
                } else {
                    
                    // Check whether activity is finishing.
                    if(isFinishing()) {
                        return;
                    }
                    
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCancelConfirmDialog();
                        }
                    });
                }
            }
        };

        @Override
        public void onFailure(Request request, Exception exception) {
            EnterpriseOrderStatusActivity.super.onRequestFailed(request, exception);
        };
    };

    /**
     * Cancel callback.
     */
    protected ListenerAdapter cancelOrderCallback = new ListenerAdapter() {
        @Override
        public void onResult(Request request, Object result) {
            if (result instanceof Checkable) {
                Checkable reply = (Checkable) result;

                // With no else branch, an error reply is passed to handleError and then still
                // reaches the UI step below.
                if (reply.hasError()) {
                    EnterpriseOrderStatusActivity.super.handleError(reply.getErrorCode(), reply.getErrorMessage());
                }
                
                // Check whether activity is finishing.
                if(isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Checkable reply = (Checkable) result;

                        if (reply.isReady()) {
                            if (null != currentDialog) {
                                currentDialog.cancel();
                            }
                            // Set before the dialog is shown so that onDismiss, registered just
                            // below, recognizes this dialog and reloads the order list.
                            pendingAction = 3;
                            currentDialog = CommonUtils.buildIconAlertDialog(EnterpriseOrderStatusActivity.this,
                                getString(R.string.enterprise_order_status_cancel_order),
                                getString(R.string.enterprise_order_status_request_received), android.R.drawable.ic_dialog_info,
                                getString(R.string.ok), null);
                            currentDialog.setOnDismissListener(EnterpriseOrderStatusActivity.this);
                            currentDialog.show();
                        } else {
                            EnterpriseOrderStatusActivity.super.showErrorMessage(reply.getErrorMessage());
                        }
                        // Closes the progress dialog shown by the right button before this request
                        // was sent.
                        progressDialog.dismiss();

                    }
                });
            }
        };

        @Override
        public void onFailure(Request request, Exception exception) {
            EnterpriseOrderStatusActivity.super.onRequestFailed(request, exception);
        };
    };
    
    /**
     * Broadcast receiver used to receive order sending result.
     */
    BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action){
                // Order status response
                if(action.equals("com.valletro.tanrich.action.EBROKER_ORDER_STATUS_RESPONSE") ||
                    action.equals("com.valletro.tanrich.action.TOPTRADER_ORDER_STATUS_RESPONSE")) {

                    // The extra must hold an ArrayList of TradeRecord; its rows are copied field
                    // by field into new records, with status text and color added the same way as
                    // in orderStatusCallback.
                    ArrayList<TradeRecord> orderStatusList = (ArrayList<TradeRecord>) intent.getSerializableExtra("stock_list");
                    allOrders.clear();

                    for(int j = 0; j < orderStatusList.size(); j++) {
                        TradeRecord tmpOrder = (TradeRecord) orderStatusList.get(j);
                        TradeRecord order = new TradeRecord();
                        order.setCode(tmpOrder.getCode()); // order id
                        order.setExchange(tmpOrder.getExchange()); // symbol
                        order.setName(tmpOrder.getName()); // name
                        order.setPrice(tmpOrder.getPrice()); // order price
                        order.setQuantity(tmpOrder.getQuantity()); // order quantity
                        order.setLotSize(tmpOrder.getLotSize()); // transaction quantity
                        order.setActive(tmpOrder.isActive());
                        order.setStartTime(tmpOrder.getStartTime());
                        order.setMemo(tmpOrder.getMemo()); // trade type
                        order.setReason(tmpOrder.getReason()); // exchange code

                        // Here the status code is read from the incoming record's start time; the
                        // tag field is not set on this path.
                        String status = statusNames.get(tmpOrder.getStartTime());
                        int color;
                        if(null == status) {
                            status = "";
                            color = getResources().getColor(R.color.enterprise_order_status_unknown);
                        } else {
                            color = statusColors.get(tmpOrder.getStartTime());
                        }
                        order.setRank(color);

                        order.setEndTime(status); // order status description
                        order.setCurrency(tmpOrder.getCurrency()); // date
                        order.setBoard(tmpOrder.getBoard()); // time
                        order.setTimestamp(tmpOrder.getTimestamp());

                        allOrders.add(order);
                        refreshOrderList();
                    }
                    progressDialog.dismiss();
                
                // Cancel order success
                } else if(action.equals("com.valletro.tanrich.action.EBROKER_ORDER_RESPONSE") || 
                    action.equals("com.valletro.tanrich.action.TOPTRADER_ORDER_RESPONSE")) {
                    // A cancel result broadcast shows the request-sent message; its dismissal goes
                    // to the base activity's listener rather than to onDismiss, so this dialog
                    // does not reload the list.
                    currentDialog = CommonUtils.buildIconAlertDialog(EnterpriseOrderStatusActivity.this,
                        getString(R.string.enterprise_order_status_cancel_order),
                        getString(R.string.enterprise_order_status_request_sent), android.R.drawable.ic_dialog_info,
                        getString(R.string.ok), null);
                    currentDialog.setOnDismissListener(EnterpriseOrderStatusActivity.super.getDismissListener());
                    currentDialog.show();
                }
            }
        }
    };

    /**
     * Order Time Comparator.
     */
    public static class OrderTimeComparator implements Comparator<TradeRecord> {
        public OrderTimeComparator() {
        }

        @Override
        public int compare(TradeRecord object1, TradeRecord object2) {
            return compareByTime(object1, object2);
        }

        /**
         * Sorts newest timestamp first; equal timestamps compare as equal.
         */
        public final int compareByTime(TradeRecord object1, TradeRecord object2) {
            // Example: comparing a row stamped 1000 with one stamped 2000 returns 1, so the 2000
            // row sorts first.
            if (object1.getTimestamp() < object2.getTimestamp()) {
                return 1;
            } else if (object1.getTimestamp() > object2.getTimestamp()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Order Status Comparator.
     */
    public static class OrderStatusComparator implements Comparator<TradeRecord> {
        /**
         * Collator for the default locale, so codes sort by locale-sensitive text order rather
         * than by raw character values.
         */
        private final Collator collator = Collator.getInstance();

        public OrderStatusComparator() {
        }

        @Override
        public int compare(TradeRecord object1, TradeRecord object2) {
            return compareByStatus(object1, object2);
        }

        public final int compareByStatus(TradeRecord object1, TradeRecord object2) {
            // Compares the start time field, which holds the status code rather than a time, so
            // rows sort alphabetically by code, for example CAN before FEX before Q.
            return collator.compare(object1.getStartTime(), object2.getStartTime());
        }
    }

    /**
     * Order Priority Comparator.
     */
    public static class OrderPriorityComparator implements Comparator<TradeRecord> {
        public OrderPriorityComparator() {

        }

        @Override
        public int compare(TradeRecord object1, TradeRecord object2) {
            return compareByPriority(object1, object2);
        }

        /**
         * Orders with the active flag (a buy, 'B') come first; within each group, the newest
         * timestamp comes first. Like the time sort, equal timestamps compare as equal.
         */
        public final int compareByPriority(TradeRecord object1, TradeRecord object2) {
            // For a sell newer than a buy, the buy still sorts first; the timestamp decides only
            // when both rows have the same side.
            if (object1.isActive() && !object2.isActive()) {
                return -1;
            } else if (!object1.isActive() && object2.isActive()) {
                return 1;
            } else {
                if (object1.getTimestamp() < object2.getTimestamp()) {
                    return 1;
                } else if (object1.getTimestamp() > object2.getTimestamp()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Its OK button calls onClick(DialogInterface, int) on this activity, where pendingAction 7
     * turns the press into a confirmed cancel; the Cancel button only closes it.
     */
    private Dialog createPasswordDialog(View passwordView) {
        return new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_please_input_trading_password))
            .setView(passwordView).setPositiveButton(R.string.ok, this).setNegativeButton(R.string.cancel, null)
            .create();
    }

    /**
     * Called on resume, from the refresh button and after a cancel is acknowledged; each reply
     * replaces allOrders entirely.
     */
    private void requestOrderStatus() {
        progressDialog.show();

        Request request = super.getRequestFactory().createRequest(orderStatusCallback);
        // The language code is taken from ThemeResources.languageCodes at the index of the app's
        // language setting and upper-cased.
        request.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
        request.put(0, super.getLoginId());
        request.put(1, super.getTradingPassword()); 
        request.put(200, "");
        request.put(54, super.getLoginToken());
        request.put(201, Boolean.valueOf(true));
        request.put(202, "ALL");
        request.put(25, super.getLoginId());
        request.put(20, "MB");
        
        // Sent through the base activity as type 504; the reply arrives in orderStatusCallback.
        super.sendRequest((short) 504, request, false);
    }

    /**
     * Called only from cancelCallback after the first cancel request succeeds, and relies on
     * selectedOrder set by the earlier row tap.
     */
    private void showCancelConfirmDialog() {
        String side = getString(selectedOrder.isActive() ? R.string.enterprise_trading_buy : R.string.enterprise_trading_sell);
        // pendingAction 2 tells onClick(View) that the right button should send the second cancel
        // request.
        pendingAction = 2;

        // Any dialog still open is cancelled first, so currentDialog refers to one dialog at a
        // time.
        if (null != currentDialog) {
            currentDialog.cancel();
        }
        currentDialog = new Dialog(this);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.enterprise_trading_dialog);

        // Buy orders get the bid background and sell orders the ask background, matching the side
        // named in the title.
        if (selectedOrder.isActive()) {
            currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
        } else {
            currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
        }

        TextView titleView = (TextView) currentDialog.findViewById(R.id.text_view_title);
        titleView.setText(getString(R.string.enterprise_order_status_confirm_cancel_order_title) + " - " + side);

        LinearLayout contentLayout = (LinearLayout) currentDialog.findViewById(R.id.layout_list);
        LayoutInflater inflater = LayoutInflater.from(this);

        TextView nameText;
        nameText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        nameText.setText(getString(R.string.enterprise_trading_symbol) + " : " + selectedOrder.getExchange());
        contentLayout.addView(nameText);

        // The name row is added only for the exchange code HKEX, compared case-sensitively.
        if ("HKEX".equals(selectedOrder.getReason())) {
            nameText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            nameText.setText(getString(R.string.enterprise_trading_name) + " : " + selectedOrder.getName());
            contentLayout.addView(nameText);
        }

        // price
        nameText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        nameText.setText(getString(R.string.enterprise_trading_price) + " : "
            + CommonUtils.formatWithPattern(selectedOrder.getPrice(), "0.000"));
        contentLayout.addView(nameText);

        // quantity
        nameText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        nameText
            .setText(getString(R.string.enterprise_trading_quantity) + " : " + quantityFormat.format(selectedOrder.getQuantity()));
        contentLayout.addView(nameText);

        // order no
        nameText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        nameText.setText(getString(R.string.enterprise_order_status_order_no) + " : " + selectedOrder.getCode());
        contentLayout.addView(nameText);

        // Both buttons report to onClick(View): the left one just cancels the dialog, the right
        // one sends the cancel when pendingAction is 2.
        currentDialog.findViewById(R.id.button_left).setOnClickListener(this);
        currentDialog.findViewById(R.id.button_right).setOnClickListener(this);

        currentDialog.show();
    }

    /**
     * Options 0 to 2 check one sort toggle and fall out of the switch to save the sort order; 3 to
     * 5 check one show toggle, save the show mode and return early; any other value changes
     * nothing. The caller refreshes the list.
     */
    public void selectOption(int option) {
        switch (option) {
        case 0: {
            timeToggle.setChecked(true);
            statusToggle.setChecked(false);
            buySellToggle.setChecked(false);
            break;
        }
        case 1: {
            timeToggle.setChecked(false);
            statusToggle.setChecked(true);
            buySellToggle.setChecked(false);
            break;
        }
        case 2: {
            timeToggle.setChecked(false);
            statusToggle.setChecked(false);
            buySellToggle.setChecked(true);
            break;
        }

        case 3: {
            allToggle.setChecked(true);
            queueToggle.setChecked(false);
            executedToggle.setChecked(false);
            // The option number itself is stored, so show modes are 3, 4 and 5, which is what
            // refreshOrderList's switch expects.
            tradingSetting.setShowMode(option);
            EnterprisePreferences.saveOrderStatusShow(this, tradingSetting);
            return;
        }
        case 4: {
            allToggle.setChecked(false);
            queueToggle.setChecked(true);
            executedToggle.setChecked(false);
            tradingSetting.setShowMode(option);
            EnterprisePreferences.saveOrderStatusShow(this, tradingSetting);
            return;
        }
        case 5: {
            allToggle.setChecked(false);
            queueToggle.setChecked(false);
            executedToggle.setChecked(true);
            tradingSetting.setShowMode(option);
            EnterprisePreferences.saveOrderStatusShow(this, tradingSetting);
            return;
        }
        default:
            return;
        }
        // Reached only from cases 0 to 2, so the stored sort order is 0, 1 or 2.
        tradingSetting.setOrderBy(option);
        EnterprisePreferences.saveOrderStatusOrderBy(this, tradingSetting);
    }

    @Override
    public void onDataReceived(String type, List<?> data) {
        if (type.equals("2")) {
            HashMap<String, String> instrumentNameMap = new HashMap<String, String>();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    String symbol;
                    // One leading 0 is dropped before the symbol is used as a key, so 0700 is
                    // stored as 700, while 700 or a null symbol is kept as it is.
                    if (((StockQuote2) data.get(i)).getSymbol() == null || !((StockQuote2) data.get(i)).getSymbol().startsWith("0")) {
                        symbol = ((StockQuote2) data.get(i)).getSymbol();
                    } else {
                        symbol = ((StockQuote2) data.get(i)).getSymbol().substring(1);
                    }
                    instrumentNameMap.put(symbol, ((StockQuote2) data.get(i)).getInstrumentName());
                }
            }
            // Each order is looked up by its exchange field, which holds the symbol; an order
            // whose symbol has no entry gets a null name, as does every order when data is empty.
            for(int k = 0; k < allOrders.size(); k++) {
                allOrders.get(k).setName(instrumentNameMap.get(allOrders.get(k).getExchange()));
            }
            refreshOrderList();
        }
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        boolean passwordEntered;

        // For menu 5 (cancel, details) position 1 becomes 2 and opens details; menu 1 already
        // matches the action numbers, and menu 6's only item, modify, is position 0.
        if (pendingAction != 7) {
            // map the menu position to 0 = modify, 1 = cancel, 2 = details
            switch (pendingAction) {
            case 4: {
                if (which == 0) {
                    which = 2;
                }
                break;
            }
            case 5: {
                if (which == 0) {
                    which = 1;
                } else if (which == 1) {
                    which = 2;
                }
                break;
            }
            }
            passwordEntered = false;
        } else {
            // confirmed from the trading password dialog
            passwordEntered = true;
            // The password dialog's button index is ignored; the press is treated as the cancel
            // action with a password now typed.
            which = 1;
        }

        Bundle bundle;
        Class<?> activityClass;
        switch (which) {
        case 0: {
            bundle = new Bundle();
            bundle.putString("source_id", selectedOrder.getCode());
            bundle.putString("trade_type", selectedOrder.getMemo());
            bundle.putString("symbol", selectedOrder.getExchange());
            bundle.putString("exchange_code", selectedOrder.getReason());
            activityClass = EnterpriseOrderStatusEditActivity.class;
            break;
        }
        case 1: {
            // When a trading password is required, the first pass stops here and shows the cleared
            // password dialog; its OK press comes back with pendingAction 7 and continues below.
            if (isTradingPasswordRequired() && !passwordEntered) {
                pendingAction = 7;
                passwordInput.setText("");
                passwordDialog.show();
                return;
            }

            Request request = super.getRequestFactory().createRequest(cancelCallback);
            request.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
            request.put(0, super.getLoginId());
            // The typed password is sent only once it was entered in this flow; otherwise the
            // stored trading password is used.
            request.put(155, isTradingPasswordRequired() && passwordEntered ? passwordInput.getText().toString() : super
                .getTradingPassword());
            request.put(150, selectedOrder.isActive() ? "B" : "S");
            request.put(101, selectedOrder.getPrice() + "");
            request.put(102, selectedOrder.getQuantity() + "");

            String exchangeCode;
            // A US exchange code, in any case, sends the code as given with NYSE; every other code
            // sends HK with HKEx. getReason must not be null here, since it is dereferenced.
            if (selectedOrder.getReason().equalsIgnoreCase("US")) {
                request.put(28, selectedOrder.getReason());
                exchangeCode = "NYSE";
            } else {
                request.put(28, "HK");
                exchangeCode = "HKEx";
            }
            request.put(3, exchangeCode);
            request.put(151, selectedOrder.getExchange());
            request.put(152, selectedOrder.getMemo());
            request.put(54, super.getLoginToken());

            request.put(501, selectedOrder.getCode());
            request.put(500, "Cancel");

            // Sent as type 519; cancelCallback handles the reply and opens the confirmation
            // dialog.
            super.sendRequest((short) 519, request, false);
            return;
        }
        case 2: {
            bundle = new Bundle();
            bundle.putString("source_id", selectedOrder.getCode());
            bundle.putString("trade_type", selectedOrder.getMemo());
            bundle.putString("exchange_code", selectedOrder.getReason());
            activityClass = EnterpriseOrderStatusDetailsActivity.class;
            break;
        }
        default:
            return;
        }
        // Modify and details each open a new activity with the order's keys in the bundle; the
        // true flag is passed through to CommonUtils.
        CommonUtils.startActivityWithExtras(this, activityClass, true, bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_by_time: {
            selectOption(0);
            break;
        }
        case R.id.button_by_status: {
            selectOption(1);
            break;
        }
        case R.id.button_by_buy_sell: {
            selectOption(2);
            break;
        }
        case R.id.button_all: {
            selectOption(3);
            break;
        }
        case R.id.button_queue: {
            selectOption(4);
            break;
        }
        case R.id.button_executed: {
            selectOption(5);
            break;
        }
        case R.id.button_left: {
            if (null != currentDialog) {
                currentDialog.cancel();
            }
            return;
        }
        case R.id.button_right: {
            // The right button acts only while the cancel confirmation is showing, so a press in
            // any other state does nothing.
            if (pendingAction == 2) {
                if (null != currentDialog) {
                    currentDialog.cancel();
                }
                Request request = super.getRequestFactory().createRequest(cancelOrderCallback);
                request.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
                request.put(0, super.getLoginId());
                request.put(1, super.getTradingPassword());
                request.put(100, selectedOrder.getCode());
                // passwordInput still holds the text typed before the first cancel request; it is
                // cleared only when the password dialog is opened again.
                request.put(155, isTradingPasswordRequired() ? passwordInput.getText().toString() : super.getTradingPassword());
                request.put(151, selectedOrder.getExchange());
                request.put(150, selectedOrder.isActive() ? "B" : "S");
                request.put(101, selectedOrder.getPrice());
                request.put(102, selectedOrder.getQuantity());
                request.put(152, selectedOrder.getMemo());
                request.put(54, super.getLoginToken());
                // Adds the device's local IP address, which the first cancel request does not
                // send.
                request.put(62, CommonUtils.getLocalIpAddress());
                request.put(25, super.getLoginId());
                request.put(20, "MB");

                String exchangeCode;
                if (selectedOrder.getReason().equalsIgnoreCase("US")) {
                    request.put(28, selectedOrder.getReason());
                    exchangeCode = "NYSE";
                } else {
                    request.put(28, "HK");
                    exchangeCode = "HKEx";
                }
                request.put(3, exchangeCode);

                // This progress dialog is closed in cancelOrderCallback's UI step.
                progressDialog.show();
                // Sent as type 503; the reply goes to cancelOrderCallback.
                super.sendRequest((short) 503, request, false);
            }
            return;
        }
        case R.id.button_refresh: {
            requestOrderStatus();
            return;
        }
        default: {
            super.onClick(view);
            return;
        }
        }
        refreshOrderList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String username = ((MWinner) getApplication()).getUsername();
        // Without a username it opens the switch menu and returns before the layout, status maps
        // and views are set up.
        if (null == username) {
            CommonUtils.openSwitchMenu(this, 101, false);
            return;
        }

        setContentView(R.layout.enterprise_order_status);
        super.initViews();
        super.setPageTitle(getString(R.string.home_menu_enterprise_order_status));
        titleBar.showView(R.id.button_refresh);
        String[] orderStatus = getResources().getStringArray(R.array.enterprise_iasia_order_status);
        String[] orderStatusSymbol = getResources().getStringArray(R.array.enterprise_iasia_order_status_symbol);
        // The two resource arrays are paired by index, so the text array must be at least as long
        // as the symbol array; symbols other than the eight listed get the unknown color.
        for (int i = 0; i < orderStatusSymbol.length; i++) {
            statusNames.put(orderStatusSymbol[i], orderStatus[i]);
            int color;
            if (orderStatusSymbol[i].equals("NEW")) {
                color = getResources().getColor(R.color.enterprise_order_status_new);
            } else if (orderStatusSymbol[i].equals("WA")) {
                color = getResources().getColor(R.color.enterprise_order_status_wait_for_approve);
            } else if (orderStatusSymbol[i].equals("PRO")) {
                color = getResources().getColor(R.color.enterprise_order_status_processing);
            } else if (orderStatusSymbol[i].equals("Q")) {
                color = getResources().getColor(R.color.enterprise_order_status_queued);
            } else if (orderStatusSymbol[i].equals("REJ")) {
                color = getResources().getColor(R.color.enterprise_order_status_rejected);
            } else if (orderStatusSymbol[i].equals("PEX")) {
                color = getResources().getColor(R.color.enterprise_order_status_partial_exec);
            } else if (orderStatusSymbol[i].equals("FEX")) {
                color = getResources().getColor(R.color.enterprise_order_status_fully_exec);
            } else if (orderStatusSymbol[i].equals("CAN")) {
                color = getResources().getColor(R.color.enterprise_order_status_cancelled);
            } else {
                color = getResources().getColor(R.color.enterprise_order_status_unknown);
            }
            statusColors.put(orderStatusSymbol[i], color);
        }

        timeToggle = (ToggleButton) findViewById(R.id.button_by_time);
        statusToggle = (ToggleButton) findViewById(R.id.button_by_status);
        buySellToggle = (ToggleButton) findViewById(R.id.button_by_buy_sell);
        allToggle = (ToggleButton) findViewById(R.id.button_all);
        queueToggle = (ToggleButton) findViewById(R.id.button_queue);
        executedToggle = (ToggleButton) findViewById(R.id.button_executed);

        timeToggle.setOnClickListener(this);
        statusToggle.setOnClickListener(this);
        buySellToggle.setOnClickListener(this);
        allToggle.setOnClickListener(this);
        queueToggle.setOnClickListener(this);
        executedToggle.setOnClickListener(this);

        orderAdapter = new OrderStatusAdapter(this, displayedOrders);
        orderListView = (ListView) findViewById(R.id.list_view_order_status);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(this);

        // Replaying the saved options checks the matching toggles, sort first and show mode
        // second; each call also saves the same value back.
        selectOption(tradingSetting.getOrderBy());
        selectOption(tradingSetting.getShowMode());

        // The password dialog is built once here and reused for every cancel.
        View passwordView = LayoutInflater.from(this).inflate(
            R.layout.enterprise_edit_text_trading_password_input_dialog, null);
        passwordInput = (EditText) passwordView.findViewById(R.id.edit_text_trading_password);
        passwordDialog = createPasswordDialog(passwordView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the acknowledgement dialog registers this listener, after pendingAction is set to
        // 3; its dismissal reloads the orders and then forwards to the base activity's listener
        // with a null dialog.
        if (pendingAction == 3) {
            requestOrderStatus();
            if (null != super.getDismissListener()) {
                super.getDismissListener().onDismiss(null);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the action menu for the tapped row from its market and status code, and records
        // the menu kind in pendingAction for onClick(DialogInterface, int).
        selectedOrder = displayedOrders.get(position);
        if (null != currentDialog) {
            currentDialog.cancel();
        }

        String orderStatusText = selectedOrder.getStartTime();

        String[] arrayOrderStatus1 = EnterpriseConstants.newOrderStatuses;
        String[] arrayOrderStatus2 = EnterpriseConstants.iatStatuses;
        String[] arrayOrderStatusV = EnterpriseConstants.emptyStringsV;
        String[] arrayOrderStatus3 = EnterpriseConstants.pendingStatusLabels;
        String[] arrayOrderStatus4 = EnterpriseConstants.emptyStringsX;
        String[] arrayOrderStatusY = EnterpriseConstants.emptyStringsY;

        CharSequence[] menu = null;
        String market = orderAdapter.getItem(position).getReason();
        // For US orders a status in newOrderStatuses allows cancel and details, and any other
        // status gives details only; other markets also offer modify, and iatStatuses allow
        // cancel.
        if ((market != null) && market.equalsIgnoreCase("US")) {
            if (!Arrays.asList(arrayOrderStatus1).contains(orderStatusText)) {
                menu = new CharSequence[] { getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = 4;
            } else {
                menu = new CharSequence[] { getString(R.string.enterprise_order_status_menu_cancel_order),
                        getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = 5;
            }
        } else {
            if (Arrays.asList(arrayOrderStatus1).contains(orderStatusText)) {
                menu = new CharSequence[] { getString(R.string.enterprise_order_status_menu_modify_order),
                        getString(R.string.enterprise_order_status_menu_cancel_order),
                        getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = 1;

            } else if (Arrays.asList(arrayOrderStatus2).contains(orderStatusText)) {
                menu = new CharSequence[] { getString(R.string.enterprise_order_status_menu_cancel_order),
                        getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = 5;
            } else {
                // A status in EnterpriseConstants.emptyStringsY gives a menu with modify only,
                // recorded as 6; anything else gives details only.
                if (Arrays.asList(arrayOrderStatusY).contains(orderStatusText)) {
                    menu = new CharSequence[] { getString(R.string.enterprise_order_status_menu_modify_order) };
                    pendingAction = 6;
                } else {
                    menu = new CharSequence[] { getString(R.string.enterprise_order_status_menu_order_details) };
                    pendingAction = 4;
                }
            }
        }

        // The items report to this activity; the Cancel button has no listener and only closes the
        // menu.
        currentDialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.enterprise_order_status_order_no) + " : " + selectedOrder.getCode()).setItems(menu, this)
            .setPositiveButton(R.string.cancel, null).create();
        currentDialog.show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A password prompt left open is closed when the activity pauses, so the cancel must be
        // started again after returning.
        if ((passwordDialog != null) && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the four broadcast actions and reloads orders each time the activity is
        // shown, including on return from the modify or details screens.
        registerWhileShown(orderUpdateReceiver, "EBROKER_ORDER_STATUS_RESPONSE", "TOPTRADER_ORDER_STATUS_RESPONSE",
                "EBROKER_ORDER_RESPONSE", "TOPTRADER_ORDER_RESPONSE");
        requestOrderStatus();
    }

    /**
     * Rebuilds displayedOrders from allOrders in place, then sorts it and notifies the adapter, so
     * it must run on the UI thread.
     */
    public void refreshOrderList() {
        displayedOrders.clear();
        for (int i = 0; i < allOrders.size(); i++) {
            // Show mode 3 keeps every row, 4 keeps PEX, Q, Approval Required, IAT and WA, 5 keeps
            // rows whose executed quantity is above zero, and any other mode keeps none. Example:
            // under mode 4, rows with codes Q, FEX and WA leave Q and WA.
            switch (tradingSetting.getShowMode()) {
            case 3: {
                break;
            }
            case 4: {
                if (!allOrders.get(i).getStartTime().equals("PEX")
                    && !allOrders.get(i).getStartTime().equals("Q")
                    && !allOrders.get(i).getStartTime().equals("Approval Required")
                    && !allOrders.get(i).getStartTime().equals("IAT")
                    && !allOrders.get(i).getStartTime().equals("WA")) {
                    continue;
                } else
                    break;
            }
            case 5: {
                if (allOrders.get(i).getLotSize() <= 0) {
                    continue;
                } else
                    break;
            }
            default: {
                continue;
            }
            }
            displayedOrders.add(allOrders.get(i));
        }

        // Collections.sort is stable, so rows that compare equal keep their allOrders order; an
        // unknown sort value leaves that order unchanged.
        switch (tradingSetting.getOrderBy()) {
        case 0: {
            Collections.sort(displayedOrders, timeComparator);
            break;
        }
        case 1: {
            Collections.sort(displayedOrders, statusComparator);
            break;
        }
        case 2: {
            Collections.sort(displayedOrders, priorityComparator);
            break;
        }
        default: {
            break;
        }
        }

        orderAdapter.notifyDataSetChanged();
    }

}
