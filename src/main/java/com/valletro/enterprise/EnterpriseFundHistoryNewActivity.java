/*
 * Lists history records for a date range that starts as the last 30 days and can be changed with
 * two date pickers. onCreate creates two independent calendars; setupViews moves the start back 30
 * days, shows both dates and sends the first query at once. Each pick updates its own calendar,
 * reformats its date string and sends a new query. queryListener fills records, the list bound to
 * the adapter, on the UI thread. queryHistory shows the progress dialog, and the error, data and
 * failure paths each dismiss it.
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

public class EnterpriseFundHistoryNewActivity extends EnterpriseBaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
    private FundHistoryAdapter adapter;
	private RelativeLayout fromDateLayout, toDateLayout;
	private TextView fromDateText, toDateText;
	/**
	 * Hold the chosen start and end. Each picker opens at its own calendar and each listener
	 * writes back into it, so reopening a picker shows the last pick.
	 */
	private Calendar fromCalendar, toCalendar;
	private DatePickerDialog datePickerDialog;

	/**
	 * Shared with the adapter and cleared and refilled only on the UI thread.
	 */
	private List<QuoteItem> records = new Vector<QuoteItem>();
	/**
	 * Filled in setupViews before the first query, and afterwards by the date listeners.
	 */
	private String fromDate = "", toDate = "";

	protected ListenerAdapter queryListener = new ListenerAdapter() {

		@Override
		public void onResult(Request request, final Object result) {
			if (result instanceof ContactResult) {
				final ContactResult cr = (ContactResult) result;
				// hasError() returns true when the server reported an error
				if (cr.hasError()) {
				    // The message must equal NoRecord exactly to get the no-records text;
				    // otherwise the server's message is shown. Either way the list is emptied
				    // below.
				    if ("NoRecord".equals(cr.getMessage())) {
                        EnterpriseFundHistoryNewActivity.super.handleError(cr.getErrorCode(), getString(R.string.error_no_records));
				    } else {
				        EnterpriseFundHistoryNewActivity.super.handleError(cr.getErrorCode(), cr.getMessage());
				    }
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                        	if (progressDialog != null) {
        						progressDialog.dismiss();
        					}
                            records.clear();
                            adapter.notifyDataSetChanged();
                        }
                    });
				} else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// Clearing first means a reply with zero records leaves an empty list.
							records.clear();
							try {
								// If a record throws, the loop stops and the rows read so far
								// remain. notifyDataSetChanged below still runs.
								for (int i=0; i<cr.getRecordCount(); i++) {
									QuoteItem item = new QuoteItem();
									cr.moveToRecord(i);
									
									// Prices are stored as absolute values, so -3 becomes 3.
									item.setPrice(Math.abs(cr.getPrice()));
									item.setUnit(cr.getUnit());
									item.setNote(cr.getNote());
									item.setRegion(cr.getRegion());
									item.setCurrency(cr.getCurrency());
									item.setName(cr.getName());
									item.setCode(cr.getCode());
									try {
                                        // Remarks are URL-decoded as UTF-8. If decoding throws,
                                        // the raw remark is kept, so one bad remark does not end
                                        // the loop.
                                        item.setRemark(CommonUtils.urlDecode(cr.getRemark(), "UTF-8"));
                                    } catch (Exception ex) {
                                        item.setRemark(cr.getRemark());
                                    }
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
			EnterpriseFundHistoryNewActivity.super.onRequestFailed(request, ex);
			// Also dismisses the progress dialog that queryHistory showed.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		    // The picker's zero-based month matches Calendar.MONTH, so the values are set
		    // directly. The string is built with CommonUtils.dateFormat here, while setupViews
		    // uses CommonUtils.formatDate.
		    fromCalendar.set(Calendar.YEAR, year);
		    fromCalendar.set(Calendar.MONTH, monthOfYear);
		    fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		    fromDate = CommonUtils.formatDateWithPattern(fromCalendar, CommonUtils.dateFormat);
			fromDateText.setText(fromDate);
			// Any pick on either side re-sends the query, and no order between the two dates is
			// checked.
			if (!fromDate.equals("") && !toDate.equals("")) {
				queryHistory();
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		    toDate = CommonUtils.formatDateWithPattern(toCalendar, CommonUtils.dateFormat);
			toDateText.setText(toDate);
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
        // Moves the start back 30 days. A lenient Calendar carries a negative day-of-year into the
        // previous year, so day 10 becomes day -20 and lands 30 days back in the prior year.
        fromCalendar.set(Calendar.DAY_OF_YEAR, fromCalendar.get(Calendar.DAY_OF_YEAR) - 30);
	    fromDate = CommonUtils.formatDate(fromCalendar);
	    toDate = CommonUtils.formatDate(toCalendar);

		fromDateLayout.setOnClickListener(this);
		toDateLayout.setOnClickListener(this);
		
		fromDateText.setText(fromDate);
		toDateText.setText(toDate);
		
		adapter = new FundHistoryAdapter(this, records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Sends the first query right away, so the list loads for the default range without any
        // pick.
        queryHistory();
	}
	
	/**
	 * Calls onStart and shows the progress dialog before sending; the error, data and failure
	 * paths dismiss it.
	 */
	private void queryHistory() {
	    queryListener.onStart();
        if (progressDialog != null) {
            progressDialog.show();
        }
        
		Request request = super.getRequestFactory().createRequest(queryListener);
		// fields: 0 account, 606 start date, 607 end date
		request.put(0, super.getAccountNo());
		request.put(606, fromDate);
		request.put(607, toDate);
		super.sendRequest((short) 602, request);
	}

    @Override
    public void onDataReceived(String functionCode, List<?> recordList) {
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each picker starts on its calendar's current value: the default range at first, and the
		// last pick after that.
		if (id == R.id.relative_layout_from_date) {
			datePickerDialog = new DatePickerDialog(
			        EnterpriseFundHistoryNewActivity.this, 
			        DatePickerDialog.THEME_HOLO_LIGHT,
					fromDateListener, 
					fromCalendar.get(Calendar.YEAR), 
					fromCalendar.get(Calendar.MONTH),
					fromCalendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();

		} else if (id == R.id.relative_layout_to_date) {
			datePickerDialog = new DatePickerDialog(
			        EnterpriseFundHistoryNewActivity.this, 
			        DatePickerDialog.THEME_HOLO_LIGHT,
					toDateListener, 
					toCalendar.get(Calendar.YEAR), 
					toCalendar.get(Calendar.MONTH),
					toCalendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		} else {
		    super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MWinner application = (MWinner) getApplication();
        fromCalendar = Calendar.getInstance();
        // Cloned so that moving the start back in setupViews leaves the end at the current time.
        toCalendar = (Calendar) fromCalendar.clone();
        
        // Without a signed-in user, the switch menu opens and nothing below runs, so no query is
        // sent.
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
