/*
 * Lists history records for a date range the user picks. Each date area opens a date picker, and
 * the chosen date is written as a dash-separated year-month-day string into fromDate or toDate.
 * Once both are non-empty, every pick sends a query. queryListener turns the reply into QuoteItem
 * rows in records, the list the adapter was built with, or clears that list on an error, in both
 * cases on the UI thread. No query is sent when the screen opens, and no progress dialog is shown.
 */
package com.valletro.enterprise;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.adapter.FundHistoryAdapter;
import com.valletro.android.model.QuoteItem;
import com.valletro.dzh.MWinner;
import com.valletro.net.ContactResult;
import com.valletro.net.Request;
import com.valletro.tanrich.R;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

@Deprecated
public class EnterpriseFundHistoryActivity extends EnterpriseBaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
    private FundHistoryAdapter adapter;
	private RelativeLayout fromDateLayout, toDateLayout;
	private TextView fromDateText, toDateText;
	/**
	 * Set once in onCreate to the current time and never changed, so both pickers open on today's
	 * date.
	 */
	private Calendar calendar;
	private DatePickerDialog datePickerDialog;

	/**
	 * Shared with the adapter and changed only inside runOnUiThread blocks.
	 */
	private List<QuoteItem> records = new Vector<QuoteItem>();
	/**
	 * Each stays empty until its picker is used, and the query waits until both are set.
	 */
	private String fromDate = "", toDate = "";

	/**
	 * Handles the query reply. Here the whole reply is read inside the UI-thread Runnable, not
	 * before it.
	 */
	protected ListenerAdapter queryListener = new ListenerAdapter() {

		@Override
		public void onResult(Request request, final Object result) {
			if (result instanceof ContactResult) {
				final ContactResult cr = (ContactResult) result;
				// hasError() returns true when the server reported an error
				if (cr.hasError()) {
				    // This is an exact match on the message, not a substring test on the error
				    // code. Either way the list is emptied below.
				    if ("NoRecord".equals(cr.getMessage())) {
                        EnterpriseFundHistoryActivity.super.handleError(cr.getErrorCode(), getString(R.string.error_no_records));
				    } else {
				        EnterpriseFundHistoryActivity.super.handleError(cr.getErrorCode(), cr.getMessage());
				    }
					// The list is cleared and notified on the UI thread.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            records.clear();
                            adapter.notifyDataSetChanged();
                        }
                    });
				} else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The old rows are dropped before reading, so a reply with zero
							// records leaves the list empty.
							records.clear();

							try {
								// A record that throws ends the loop. Rows added before it stay,
								// and the adapter is still notified below.
								for (int i=0; i<cr.getRecordCount(); i++) {
									QuoteItem item = new QuoteItem();
									cr.moveToRecord(i);
									
									// Price is stored as its absolute value, so a reported -12.5
									// shows as 12.5.
									item.setPrice(Math.abs(cr.getPrice()));
									item.setUnit(cr.getUnit());
									item.setNote(cr.getNote());
									item.setRegion(cr.getRegion());
									item.setCurrency(cr.getCurrency());
									item.setName(cr.getName());
									item.setCode(cr.getCode());
									item.setRemark(cr.getRemark());
									item.setMarket(cr.getMarket());
									item.setStatus(cr.getStatus());
									records.add(item);
								}
							} catch (Exception ex) {

							}
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
		@Override
		public void onFailure(Request request, Exception ex) { 
			EnterpriseFundHistoryActivity.super.onRequestFailed(request, ex);
		}
	};
	
	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker's monthOfYear is zero-based, so 1 is added, and one-digit values are
			// zero-padded: monthOfYear 2 and dayOfMonth 5 become "03" and "05".
			String month = ((monthOfYear + 1) < 10) ? "0" 
					+ (monthOfYear + 1) : "" + (monthOfYear + 1);
			String day = (dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth;

			fromDate = year + "-" + month + "-" + day;
			fromDateText.setText(fromDate);
			// This check matters for the first pick, while the other date is still empty. After
			// that, every pick on either side queries again, and no order between the two dates is
			// checked.
			if (!fromDate.equals("") && !toDate.equals("")) {
				queryHistory();
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String month = ((monthOfYear + 1) < 10) ? "0" 
					+ (monthOfYear + 1) : "" + (monthOfYear + 1);
			String day = (dayOfMonth < 10) ? "0" + dayOfMonth : "" + dayOfMonth;

			toDate = year + "-" + month + "-" + day;
			toDateText.setText(toDate);
			// Same rule as the from-date listener: both dates must be set before a query is sent.
			if (!fromDate.equals("") && !toDate.equals("")) {
				queryHistory();
			}
		}
	};
	
	private void findViews() {
		listView = (ListView) findViewById(R.id.list_view_fund_history);
		fromDateLayout = (RelativeLayout) findViewById(R.id.relative_layout_from_date);
		toDateLayout = (RelativeLayout) findViewById(R.id.relative_layout_to_date);
		fromDateText = (TextView) findViewById(R.id.text_view_from_date);
		toDateText = (TextView) findViewById(R.id.text_view_to_date);
	}
	
	private void setupViews() {
		fromDateLayout.setOnClickListener(this);
		toDateLayout.setOnClickListener(this);
		
		adapter = new FundHistoryAdapter(this, records);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
	}
	
	/**
	 * Sends the account and the date range, and the reply goes to queryListener.
	 */
	private void queryHistory() {
		Request request = super.getRequestFactory().createRequest(queryListener);
		// fields: 0 account, 606 start date, 607 end date
		request.put(0, super.getAccountNo());
		request.put(606, fromDate);
		request.put(607, toDate);
		super.sendRequest((short) 602, request);
	}

    /**
     * Left empty; this screen reads its replies in queryListener.
     */
    @Override
    public void onDataReceived(String functionCode, List<?> recordList) {
    }

	/**
	 * Row taps are registered in setupViews but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A new picker is built on each tap and starts at calendar's date, not at the date picked
		// before.
		if (id == R.id.relative_layout_from_date) {
			datePickerDialog = new DatePickerDialog(EnterpriseFundHistoryActivity.this, 
					DatePickerDialog.THEME_HOLO_LIGHT,
					fromDateListener, calendar
					.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();

		} else if (id == R.id.relative_layout_to_date) {
			datePickerDialog = new DatePickerDialog(EnterpriseFundHistoryActivity.this, 
					DatePickerDialog.THEME_HOLO_LIGHT,
					toDateListener, calendar
					.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		} else {
		    super.onClick(v);
		}
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MWinner application = (MWinner) getApplication();
        // Created before the sign-in check, so it exists even when the screen is not built.
        calendar = Calendar.getInstance();

        // Without a signed-in user, the switch menu opens and no views or listeners are set up, so
        // no query can be sent.
        if (application.getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            setContentView(R.layout.enterprise_fund_history);
            super.initViews();
            super.setPageTitle(getString(R.string.enterprise_trading_history));

            findViews();
            setupViews();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
