/*
 * Shows the signed-in user's IPO application history in a list and lets the user cancel an
 * application after a confirmation dialog. onCreate binds the adapter to historyItems and sends
 * the history request. historyListener turns each reply into StockBrief rows and swaps them into
 * that shared list on the UI thread. A row's cancel button reaches onClick, and its dialog calls
 * cancelApplication; on success cancelListener shows a message and calls requestHistory(true), and
 * the cancelling flag then changes how that refresh reports errors. Every list change and
 * progress-dialog dismissal is posted with runOnUiThread.
 */
package com.valletro.enterprise;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.ThemeResources;
import com.valletro.android.adapter.EipoHistoryAdapter;
import com.valletro.android.model.StockBrief;
import com.valletro.dzh.MWinner;
import com.valletro.net.Checkable;
import com.valletro.net.ClientInfoResult;
import com.valletro.net.Request;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

public class EnterpriseEIPOHistoryActivity extends EnterpriseBaseActivity implements View.OnClickListener {

	private ListView listView;
	private EipoHistoryAdapter adapter;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled on the UI thread, never
	 * reassigned.
	 */
	private List<StockBrief> historyItems = new Vector<StockBrief>();
	/**
	 * Set by requestHistory: false for the first load from onCreate, true for the reload that
	 * follows a successful cancellation. While it is true, historyListener shows no error dialog,
	 * and a no-record reply empties the list.
	 */
	private boolean cancelling = false;

    /**
     * Handles the history reply. For a ClientInfoResult, both the error path and the data path end
     * by dismissing the progress dialog that requestHistory showed.
     */
    protected ListenerAdapter historyListener = new ListenerAdapter() {

		@Override
		public void onResult(Request request, final Object result) {
			if (result instanceof ClientInfoResult) {
			    final ClientInfoResult cir = (ClientInfoResult) result;
			    // hasError() returns true when the server reported an error
			    if (cir.hasError()) {
			        // After a cancellation the success message has already been shown, so refresh
			        // errors are not reported. Otherwise, an error code containing NoRecord gets
			        // the no-records text and any other code gets the generic error text.
			        if (!cancelling) {
	                    int msg = R.string.enterprise_trading_fund_common_error_message;
	                    if (cir.getErrorCode().contains("NoRecord")) {
	                        msg = R.string.error_no_records;
	                    }
	                    EnterpriseEIPOHistoryActivity.super.handleError(cir.getErrorCode(), getString(msg));
			        }
			        runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // If the cancelled application was the last one, the reload returns
                            // NoRecord and the old rows are dropped here. On the first load, a
                            // NoRecord reply leaves the list as it was.
                            if (cancelling && cir.getErrorCode().contains("NoRecord")) {
                                historyItems.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
			    } else {
	                // The list is replaced on the UI thread, so a reply with zero rows leaves it empty.
	                final List<StockBrief> rows = new Vector<StockBrief>();
	                // Rows are read into a local list off the UI thread. If a record throws, the
	                // loop stops and the rows read before it are still shown; with 5 records and a
	                // failure at index 3, 3 rows appear.
	                try {
	                    for (int i=0; i<cir.getRecordCount(); i++) {
	                        StockBrief item = new StockBrief();
	                        // moveToRecord selects the record that the getters below read, so it
	                        // must come before them.
	                        cir.moveToRecord(i);
	                        item.setCode(cir.getCode());
	                        item.setName(cir.getName());
	                        item.setMarket(cir.getMarket());
	                        item.setSector(cir.getSector());
	                        item.setIndustry(cir.getIndustry());
	                        item.setBoard(cir.getBoard());
	                        item.setCurrency(cir.getCurrency());
	                        item.setStatus(cir.getStatus());
	                        item.setRemark(cir.getRemark());
	                        rows.add(item);
	                    }
	                } catch (Exception ex) {
	                    
	                }
	                runOnUiThread(new Runnable() {
	                    
	                    @Override
	                    public void run() {
	                        if (progressDialog != null) {
	                            progressDialog.dismiss();
	                        }
	                        // Changes the list and notifies the adapter on the UI thread.
	                        historyItems.clear();
	                        historyItems.addAll(rows);
	                        adapter.notifyDataSetChanged();
	                    }
	                });
			    }
			}
		}

		@Override
		public void onFailure(Request request, Exception ex) {
			EnterpriseEIPOHistoryActivity.super.onRequestFailed(request, ex);
		}
	};

    /**
     * Handles the cancellation reply. An error shows the server's own message. Success shows the
     * cancel-success text and reloads the history with cancelling set to true.
     */
    protected ListenerAdapter cancelListener = new ListenerAdapter() {

        @Override
        public void onResult(Request request, final Object result) {
            if (result instanceof Checkable) {
                final Checkable c = (Checkable) result;
                if (c.hasError()) {
                    EnterpriseEIPOHistoryActivity.super.handleError(c.getErrorCode(), c.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if (progressDialog != null) {
                        		progressDialog.dismiss();
                        	}
                        	String msgStr = getResources().getString(R.string.enterprise_trading_eipo_cancel_success);
                        	showMessage(msgStr);
                        	requestHistory(true);
                        }
                        
                    });
                }
            }
        }

        @Override
        public void onFailure(Request request, Exception ex) {
            EnterpriseEIPOHistoryActivity.super.onRequestFailed(request, ex);
        }
    };

	/**
	 * Shows the progress dialog and sends the history query through historyListener. The argument
	 * is stored in cancelling before sending, so the reply is handled in that call's mode.
	 */
	private void requestHistory(boolean requestNewList) {
        cancelling = requestNewList;
        historyListener.onStart();
        if (progressDialog != null) {
        	progressDialog.show();
        }
		Request request = super.getRequestFactory().createRequest(historyListener);
		// fields: 0 account, 1 client code, 2 language
		request.put(0, super.getAccountNo());
		request.put(1, super.getTradingPassword());
		// The language code is looked up in ThemeResources.languageCodes by the setting's index
		// and sent upper-cased.
		request.put(2, ThemeResources.languageCodes[this.settings.getLanguage()].toUpperCase());
		super.sendRequest((short) 608, request);
	}

    /**
     * Sends a cancel for one application, identified by its stock code in field 151, through
     * cancelListener. It uses the same account and language fields as the history query.
     */
    private void cancelApplication(String code) {
        cancelListener.onStart();
        if (progressDialog != null) {
        	progressDialog.show();
        }
        Request request = super.getRequestFactory().createRequest(cancelListener);
        // fields: 0 account, 1 client code, 151 stock code, 2 language
        request.put(0, super.getAccountNo());
        request.put(1, super.getTradingPassword());
        request.put(151, code);
        request.put(2, ThemeResources.languageCodes[this.settings.getLanguage()].toUpperCase());
        super.sendRequest((short) 609, request);
    }

	private void findViews() {
		listView = (ListView) findViewById(R.id.list_view_eipo);
	}

	private void setupList() {
		// The activity is given to the adapter along with the shared list. onClick below handles
		// the row buttons with id button_cancel_ipo.
		adapter = new EipoHistoryAdapter(this, historyItems, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_cancel_ipo) {
		    // The tag is read as an Integer index into historyItems. The item is captured before
		    // the dialog opens, so confirming cancels that row's code even if the list is
		    // refreshed in the meantime.
		    int pos = (Integer) v.getTag();
		    final StockBrief item = historyItems.get(pos);
		    // Only the confirm button gets a listener. The cancel button passes null, so nothing
		    // is sent from it. The dialog is kept in currentDialog.
		    currentDialog = CommonUtils.buildTwoButtonDialog(this, 
		            getString(R.string.enterprise_trading_eipo_cancel, item.getCode()), 
		            getString(R.string.confirm), 
		            new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelApplication(item.getCode());
                }
            }, getString(R.string.cancel), null);
		    currentDialog.show();
		} else {
            // Other ids are left to the base activity.
            super.onClick(v);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner application = (MWinner) getApplication();
        // Without a signed-in user, the switch menu opens and the screen is not built, so no
        // views, adapter or request exist.
        if (application.getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            setContentView(R.layout.enterprise_eipo_history);
            super.initViews();
            super.setPageTitle(getString(R.string.enterprise_trading_eipo_application_history));

            findViews();

            // The adapter must exist before requestHistory, because reply handling calls
            // adapter.notifyDataSetChanged.
            setupList();
            
            requestHistory(false);
        }
	}
}
