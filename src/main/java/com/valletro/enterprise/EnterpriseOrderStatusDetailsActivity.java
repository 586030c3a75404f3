/*
 * Shows one order's details and its executed fills for a logged-in user. onCreate reads the
 * order's source id and trade type from the "bundle" extra and builds status name and colour maps
 * from parallel resource arrays. It then sends request 505, which is answered through
 * orderStatusListener. That listener turns the snapshot's records into TradeRecords and stores
 * them, with the total quantity and weighted average price, in fields. It then renders the
 * snapshot on the UI thread through showOrderDetails, which reads those fields. detailsReceiver,
 * registered in onResume, passes snapshots that arrive by broadcast to the same method.
 */
package com.valletro.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.TradeRecord;
import com.valletro.dzh.MWinner;
import com.valletro.net.Request;
import com.valletro.net.Sentinel;
import com.valletro.net.StockSnapshot;
import com.valletro.tanrich.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EnterpriseOrderStatusDetailsActivity extends EnterpriseBaseActivity {
    // Views
    private TextView titleTextView;
    private TextView nameTextView;
    private TextView symbolTextView;
    private TextView priceTextView;
    private TextView outstandingQtyTextView;
    private TextView executedQtyTextView;
    private TextView executedPriceTextView;
    private TextView typeTextView;
    private TextView statusTextView;
    private TextView orderNoTextView;
    private TextView rejectReasonTextView;
    private TextView dateTextView;
    private View rejectReasonLayout;
    private TableLayout transactionTable;

    /**
     * Groups thousands and prints no decimals: 1234567 becomes 1,234,567, and 1234.6 rounds to
     * 1,235.
     */
    private DecimalFormat decimalFormat = new DecimalFormat( "###,###" );

    /**
     * Both maps are keyed by the same status symbols and are filled together in onCreate, so every
     * key of statusNames also has a colour.
     */
    private HashMap<String, String> statusNames = new HashMap<String, String>();
    private HashMap<String, Integer> statusColors = new HashMap<String, Integer>();

    /**
     * Filled by orderStatusListener with fills of positive quantity only, then read by
     * showOrderDetails to build the transaction table.
     */
    private List<TradeRecord> transactions = new Vector<TradeRecord>();

    private StockQuote2 orderInfo;
    private String sourceId;
    private String tradeType;
    /**
     * Both stay 0 until a response holds at least one fill with positive quantity, and
     * showOrderDetails prints whatever values they hold.
     */
    private float averagePrice = 0;
    private float totalQuantity = 0;
    /**
     * Parallel arrays: the name at an index belongs to the symbol at the same index, and both are
     * loaded in onCreate.
     */
    private String[] tradeTypes;
    private String[] tradeTypeSymbols;

    private boolean isHkex;

    private Bundle bundle = null;
    /**
     * Holds the last result delivered to orderDetailsListener.
     */
    private Sentinel orderDetails = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MWinner application = (MWinner) getApplication();
        if (application.getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            bundle = getIntent().getBundleExtra("bundle");
            // If the bundle or its source_id is missing, the screen finishes at once, after the
            // login check has passed.
            if (bundle != null && bundle.getString("source_id") != null) {
                sourceId = bundle.getString("source_id");
                tradeType = bundle.getString("trade_type");
                isHkex = "HKEX".equals(bundle.getString("exchange_code"));
                setContentView(R.layout.enterprise_order_status_details);
                super.initViews();

                super.setPageTitle(getString(R.string.enterprise_order_status_order_details));

                Resources res = this.getResources();

                tradeTypes = res.getStringArray(R.array.enterprise_iasia_trading_type);
                tradeTypeSymbols = res.getStringArray(R.array.enterprise_iasia_trading_type_symbol);

                String[] statuses = res.getStringArray(R.array.enterprise_iasia_order_status);
                String[] symbols = res.getStringArray(R.array.enterprise_iasia_order_status_symbol);
                // Each symbol maps to the status name at the same index, so the statuses array
                // must be at least as long as symbols. Symbols other than the eight listed get the
                // unknown colour.
                for(int i=0;i<symbols.length;i++) {
                    statusNames.put(symbols[i], statuses[i]);
                    if(symbols[i].equals("NEW")) 			// status:NEW New
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_new));
                    else if(symbols[i].equals("WA"))         // status:WA Wait for Approve
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_wait_for_approve));
                    else if(symbols[i].equals("PRO"))         // status:PRO Processing
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_processing));
                    else if(symbols[i].equals("Q"))             // status:Q Queued
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_queued));
                    else if(symbols[i].equals("REJ"))         // status:REJ Rejected
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_rejected));
                    else if(symbols[i].equals("PEX"))         // status:PEX Partial Exec.
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_partial_exec));
                    else if(symbols[i].equals("FEX"))         // status:FEX Fully Exec.
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_fully_exec));
                    else if(symbols[i].equals("CAN"))        // status:CAN Cancelled
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_cancelled));
                    else
                        statusColors.put(symbols[i], res.getColor(R.color.enterprise_order_status_unknown));
                }

                titleTextView = (TextView) findViewById(R.id.text_view_order_details_title);
                nameTextView = (TextView) findViewById(R.id.text_view_name);
                symbolTextView = (TextView) findViewById(R.id.text_view_symbol);
                priceTextView = (TextView) findViewById(R.id.text_view_price);
                outstandingQtyTextView = (TextView) findViewById(R.id.text_view_o_s_qty);
                executedQtyTextView = (TextView) findViewById(R.id.text_view_executed_qty);
                executedPriceTextView = (TextView) findViewById(R.id.text_view_executed_price);
                typeTextView = (TextView) findViewById(R.id.text_view_type);
                statusTextView = (TextView) findViewById(R.id.text_view_status);
                orderNoTextView = (TextView) findViewById(R.id.text_view_order_no);
                rejectReasonTextView = (TextView) findViewById(R.id.text_view_reject_reason);
                TextView rejectReasonLable = (TextView) findViewById(R.id.text_view_reject_reason_label);
                // The reject-reason row is relabelled as a remark, and showOrderDetails puts the
                // snapshot's remark text there.
                rejectReasonLable.setText(R.string.iasia_order_detail_label_remark);
                dateTextView = (TextView) findViewById(R.id.text_view_date);
                rejectReasonLayout = findViewById(R.id.layout_reject_reason);
                transactionTable = (TableLayout) findViewById(R.id.layout_order_status_details_transaction_table);

                // The dialog is closed either at the end of showOrderDetails or when the response
                // reports an error.
                loadingDialog.show();

                final QuoteDetail detail = application.getAccount();

                // The response or failure comes back through orderStatusListener, not through
                // onDataReceived. Key 2 carries the upper-cased language code of the current
                // setting.
                Request request = super.getRequestFactory().createRequest(orderStatusListener);
                request.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
                request.put(0, super.getAccountNo());
                request.put(1, super.getTradingPassword());
                request.put(100, sourceId);
                request.put(54, super.getLoginToken());
                request.put(57, detail.getColorCode());

                super.sendRequest((short) 505, request);
            } else {
                finish();
            }
        }
    }

    /**
     * Fills the detail views from the snapshot's current record and rebuilds the transaction table
     * from the transactions field, so orderStatusListener must update that field and the averages
     * before this runs. The method also closes the loading dialog.
     */
    private void showOrderDetails(StockSnapshot stockSnapshot) {
        // A status2 of 'B' titles the screen as a buy, and any other value titles it as a sell.
        if (stockSnapshot.getStatus2() == 'B') {
            titleTextView.setText(getString(R.string.enterprise_order_status_order_details) + " - " + getString(R.string.enterprise_trading_buy));
        } else {
            titleTextView.setText(getString(R.string.enterprise_order_status_order_details) + " - " + getString(R.string.enterprise_trading_sell));
        }

        nameTextView.setText(stockSnapshot.getName());
        if (stockSnapshot.getSymbol() != null) {
            symbolTextView.setText(stockSnapshot.getSymbol().trim());
        }
        priceTextView.setText(""+stockSnapshot.getChange());
        // Here the snapshot's change field supplies the order price and its turnover supplies the
        // outstanding quantity.
        outstandingQtyTextView.setText(decimalFormat.format(stockSnapshot.getTurnover()));
        typeTextView.setText(tradeTypeName(tradeType));
        executedQtyTextView.setText(decimalFormat.format(totalQuantity));
        // A queued order shows N/A for executed price. Otherwise the average fill price prints
        // with three decimals, for example 10.375, or 0.000 when no fill has been kept.
        if(stockSnapshot.getStatusCode() != null && stockSnapshot.getStatusCode().equals("Q")){
            executedPriceTextView.setText(getString(R.string.enterprise_order_status_na));
        }else{
            executedPriceTextView.setText( CommonUtils.formatWithPattern((averagePrice==0 ? 0 : averagePrice), "0.000") );
        }
        String status = stockSnapshot.getStatusCode();
        // A code that statusNames does not know yields null and is treated like a missing code:
        // empty text in the unknown colour.
        if (status != null) {
            status = statusNames.get(status);
        }
        int color = 0;
        if (status == null) {
            status = "";
            color = getResources().getColor(R.color.enterprise_order_status_unknown);
            statusTextView.setTextColor(color);
        } else {
            // Unboxing cannot meet a null here, because this branch runs only when statusNames
            // knew the code, and statusColors has every such key.
            color = statusColors.get(stockSnapshot.getStatusCode());
            statusTextView.setTextColor(color);
        }
        statusTextView.setText(status);
        orderNoTextView.setText(stockSnapshot.getExchange());

        Calendar orderDatetime = stockSnapshot.getTime2();

        // The date and time patterns are joined with a space and use the device's default time
        // zone.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");

        if (orderDatetime != null) {
            dateTextView.setText(sdfDate.format(orderDatetime.getTime()) + " " + sdfTime.format(orderDatetime.getTime()));
        }

        // The remark row is made visible only when the order has a status code and a non-blank
        // remark.
        if (stockSnapshot.getStatusCode() != null && stockSnapshot.getRemark().trim().length() > 0) {
            rejectReasonLayout.setVisibility(View.VISIBLE);
            rejectReasonTextView.setText(stockSnapshot.getRemark());
        }

        Sentinel depth = stockSnapshot.getDepth();

        // Clearing first keeps a later render, such as one from a broadcast after the request,
        // from adding rows to the old ones.
        transactionTable.removeAllViews();

        // The table heading is hidden when no fill has been kept.
        int count = transactions.size();
        if (count > 0) {
            findViewById(R.id.text_view_transaction_record).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_view_transaction_record).setVisibility(View.GONE);
        }

        for (int i = 0; i < count; i++) {
            depth.moveToRecord(i);

            TableRow row = (TableRow) this.getLayoutInflater().inflate(R.layout.enterprise_order_status_details_transaction_row, null);

            TextView transactionNoTextView = (TextView) row.findViewById(R.id.text_view_transaction_no);
            TextView transactionPriceTextView = (TextView) row.findViewById(R.id.text_view_transaction_price);
            TextView transactionQuantityTextView = (TextView) row.findViewById(R.id.text_view_transaction_quantity);

            // Rows are numbered from 1 as 1., 2. and so on, and take their price and quantity from
            // transactions, not from depth.
            transactionNoTextView.setText((i + 1) + ".");
            TradeRecord tradeRecord = transactions.get(i);
            transactionPriceTextView.setText(CommonUtils.formatWithPattern(tradeRecord.getPrice(), "0.000"));
            transactionQuantityTextView.setText(decimalFormat.format(tradeRecord.getQuantity()));

            transactionTable.addView(row);
        }
        loadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is tied to the visible screen. The two names are the endings of the full
        // actions that onReceive checks.
        registerWhileShown(detailsReceiver, "EBROKER_ORDER_DETAILS_RESPONSE", "TOPTRADER_ORDER_DETAILS_RESPONSE");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDataReceived(String method, List<?> objects) {
        // Only method "0" is handled: its first object is kept as orderInfo, and a null or empty
        // list leaves orderInfo unchanged.
        if (method.equals("0")) {
            if (objects != null && objects.size() > 0) {
                orderInfo = (StockQuote2) objects.get(0);
            }
        }
    }

    /**
     * Linear search that returns the first matching index, or 0 when nothing matches, so an
     * unknown type is shown with the first name. For example, with symbols A, B and C, type B
     * gives 1 and type Z gives 0. type must not be null, and tradeTypeSymbols must already be
     * loaded.
     */
    public int indexOfTradeType(String type) {
        int rtn = 0;
        for (int i = 0; i < tradeTypeSymbols.length; i++) {
            if (type.equals(tradeTypeSymbols[i])) {
                rtn = i;
                break;
            }
        }
        return rtn;
    }

    /**
     * Relies on tradeTypes having an entry at every index of tradeTypeSymbols.
     */
    public String tradeTypeName(String type) {
        return tradeTypes[indexOfTradeType(type)];
    }

    protected ListenerAdapter orderDetailsListener = new ListenerAdapter() {
        @Override
        public void onResult(Request request, Object result) {
            // An error is passed to handleError, but the result is still stored unless the
            // activity is finishing.
            if (result instanceof Sentinel) {
                Sentinel sentinel = (Sentinel)result;
                if (sentinel.hasError()) {
                    EnterpriseOrderStatusDetailsActivity.super.handleError(sentinel.getErrorCode(), sentinel.getErrorMessage());
                }
                if (isFinishing()) {
                    return;
                }

                orderDetails = sentinel;
            }
        }

        @Override
        public void onFailure(Request request, Exception e) {
            // Failures are passed to the base class handler with the request that failed.
            EnterpriseOrderStatusDetailsActivity.super.onRequestFailed(request, e);
        }
    };

    protected ListenerAdapter orderStatusListener = new ListenerAdapter() {
        @Override
        public void onResult(Request request, final Object result) {
            // On an error the dialog is closed, and the message falls back to the error code when
            // it is empty. The work below still runs unless the activity is finishing.
            if (result instanceof StockSnapshot) {
                StockSnapshot stockSnapshot = (StockSnapshot)result;
                if (stockSnapshot.hasError()) {
                    loadingDialog.dismiss();
                    String errorMessage = stockSnapshot.getErrorMessage();
                    if (errorMessage == null || errorMessage.length() == 0) {
                        errorMessage = stockSnapshot.getErrorCode();
                    }
                    EnterpriseOrderStatusDetailsActivity.super.handleError(stockSnapshot.getErrorCode(), errorMessage);
                }

                if (isFinishing()) {
                    return;
                }

                // Parsing and rendering both run on the UI thread, so transactions and the
                // averages change on the same thread from which showOrderDetails reads them.
                runOnUiThread(new Runnable() {
                    public void run() {
                        StockSnapshot stockSnapshot = (StockSnapshot)result;
                        // These locals shadow the fields of the same name and are copied into them
                        // only when at least one fill was kept.
                        int totalQuantity = 0;
                        float netAmount = 0;

                        int recordCount = stockSnapshot.getRecordCount();

                        transactions.clear();
                        for (int i = 0; i < recordCount; i++) {
                            stockSnapshot.moveToRecord(i);
                            TradeRecord tradeRecord = new TradeRecord();
                            tradeRecord.setPrice(((StockSnapshot)stockSnapshot).getChange());
                            tradeRecord.setQuantity((int)stockSnapshot.getQuantity());
                            // Records with zero or negative quantity are left out of the list and
                            // the totals. For example, fills of 100 at 10.0 and 300 at 10.5 give a
                            // total of 400, a net amount of 4150 and an average of 10.375.
                            if (tradeRecord.getQuantity() > 0) {
                                transactions.add(tradeRecord);

                                totalQuantity += tradeRecord.getQuantity();

                                netAmount += tradeRecord.getQuantity() * tradeRecord.getPrice();
                            }
                        }

                        if (transactions.size() != 0) {
                            EnterpriseOrderStatusDetailsActivity.this.totalQuantity = totalQuantity;
                            averagePrice = netAmount / (float) totalQuantity;
                        }

                        // the last row carries the order's own details
                        stockSnapshot.moveToRecord(stockSnapshot.getRecordCount()-1);

                        // Rendering is skipped when the snapshot reports an error, which was
                        // already passed to handleError above.
                        if (!stockSnapshot.hasError()) {
                            showOrderDetails(stockSnapshot);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(Request request, Exception e) {
            // Failures of the order status request go to the same base class handler.
            EnterpriseOrderStatusDetailsActivity.super.onRequestFailed(request, e);
        }
    };

    /**
     * Takes order detail broadcasts from either broker path and renders them. It is registered while
     * the screen is shown.
     */
    BroadcastReceiver detailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the two order-detail actions are handled. Any other action is ignored.
            if (action != null &&
                    (action.equals("com.valletro.tanrich.action.EBROKER_ORDER_DETAILS_RESPONSE") ||
                     action.equals("com.valletro.tanrich.action.TOPTRADER_ORDER_DETAILS_RESPONSE"))) {
                // The snapshot from the order_details extra is rendered with whatever transactions
                // and averages the fields hold at that moment.
                StockSnapshot stockSnapshot = (StockSnapshot) intent.getSerializableExtra("order_details");
                showOrderDetails(stockSnapshot);
            }
        }
    };
}
