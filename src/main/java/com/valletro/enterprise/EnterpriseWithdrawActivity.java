/*
 * Runs a fund withdrawal form in which the user picks one of three currencies from a single-choice
 * dialog, then enters an amount, remarks, a bank code and a bank account. onCreate sets up the
 * views only when login info is present. Confirming checks that the three required fields are
 * filled, then submitWithdraw builds a request under action 601 and sends it. The answer comes
 * back through requestCallback, which shows either a success message or an error. A layout
 * listener hides the inherited footer while the soft keyboard appears to be open.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ListenerAdapter;
import com.valletro.dzh.MWinner;
import com.valletro.net.Checkable;
import com.valletro.net.Request;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

@Deprecated
public class EnterpriseWithdrawActivity extends EnterpriseBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

	/**
	 * Labels for the currency choices; their order defines the indexes used by
	 * selectedCurrencyIndex and by the dialog positions, and the first entry is the starting
	 * selection.
	 */
	private static final int[] currencyLabelIds = {
		R.string.enterprise_trading_hkd,
		R.string.enterprise_trading_cny,
		R.string.enterprise_trading_usd
	};
	
	private RelativeLayout currencyLayout;
	private TextView currencyText;
	private EditText amountEdit;
	private EditText remarksEdit;
	private EditText bankCodeEdit;
	private EditText bankAccountEdit;
	private Button confirmButton;

	private ArrayAdapter<String> currencyAdapter;

	/**
	 * Holds the resolved label strings and backs currencyAdapter, so setUpViews refills it before
	 * the adapter is built.
	 */
	private List<String> currencyList = new Vector<String>();

	/**
	 * Position in currencyLabelIds of the chosen currency, passed to the dialog as the pre-checked
	 * item.
	 */
	private int selectedCurrencyIndex = 0;

	/**
	 * Handles the result of the request sent by submitWithdraw; results that are not Checkable are
	 * ignored.
	 */
	protected ListenerAdapter requestCallback = new ListenerAdapter() {

		@Override
		public void onResult(Request request, Object result) {
			if (result instanceof Checkable) {
				final Checkable response = (Checkable) result;
				if (response.hasError()) {
					// The error code from the response is passed on with a fixed generic message
					// from resources, not with any text from the response.
					EnterpriseWithdrawActivity.super.handleError(response.getErrorCode(), EnterpriseWithdrawActivity.this.getString(R.string.enterprise_trading_fund_common_error_message));
				} else {
					// The success message is posted to the UI thread, so it is shown there
					// whichever thread delivers the result.
					EnterpriseWithdrawActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							EnterpriseWithdrawActivity.this.showMessage(EnterpriseWithdrawActivity.this.getResources().getString(R.string.enterprise_trading_withdraw_success_message));
						}
						
					});
				}
			}
		}

		@Override
		public void onFailure(Request request, Exception exception) {
			EnterpriseWithdrawActivity.super.onRequestFailed(request, exception);
		}

	};

	/**
	 * Must run after setContentView, because every lookup reads the withdraw layout; it also keeps
	 * the soft keyboard hidden when the screen opens.
	 */
	private void findViews() {
		currencyText = (TextView) findViewById(R.id.text_view_withdraw_currency);
		amountEdit = (EditText) findViewById(R.id.edit_text_withdraw_amount);
		remarksEdit = (EditText) findViewById(R.id.edit_text_withdraw_remarks);
		bankCodeEdit = (EditText) findViewById(R.id.edit_text_withdraw_bank_code);
		bankAccountEdit = (EditText) findViewById(R.id.edit_text_withdraw_bank_account);

		currencyLayout = (RelativeLayout) findViewById(R.id.relative_layout_withdraw_currency);
		confirmButton = (Button) findViewById(R.id.button_confirm);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Needs the fields that findViews filled; it shows the first label and sends clicks from both
	 * views to this activity's onClick.
	 */
	private void setUpViews() {
		currencyList.clear();
		for (int i = 0; i < currencyLabelIds.length; i++) {
			currencyList.add(getResources().getString(currencyLabelIds[i]));
		}
		currencyText.setText(currencyList.get(0));

		currencyLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, currencyList);

		registerKeyboardListener();
	}

	private void submitWithdraw() {
		// The currency is read from the displayed label text rather than from
		// selectedCurrencyIndex; for example a label "cny" is sent as "RMB", while "HKD" is sent
		// unchanged.
		final String currency = currencyText.getText().toString();
		// The request uses RMB in place of CNY
		final String remitCur = currency.equalsIgnoreCase("CNY") ? "RMB" : currency;

		// Key 0 carries the account number, 601 the currency, and 602 to 605 the amount, remarks,
		// bank code and account texts.
		final Request request = super.getRequestFactory().createRequest(requestCallback);
		request.put(0, super.getAccountNo());
		request.put(601, remitCur);
		request.put(602, amountEdit.getText().toString());
		request.put(603, remarksEdit.getText().toString());
		request.put(604, bankCodeEdit.getText().toString());
		request.put(605, bankAccountEdit.getText().toString());

		super.sendRequest((short) 601, request);
	}

	@Override
	public void onDataReceived(String action, List<?> ids) { }

	/**
	 * The position follows currencyLabelIds order because the adapter list was built from that
	 * array, so the label is re-read from resources by index.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int position) {
		dialogInterface.dismiss();
		selectedCurrencyIndex = position;
		currencyText.setText(getString(currencyLabelIds[selectedCurrencyIndex]));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.relative_layout_withdraw_currency:
			if (currentDialog != null) {
				currentDialog.cancel();
			}

			currentDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.enterprise_trading_currency))
				.setSingleChoiceItems(currencyAdapter, selectedCurrencyIndex, this)
				.create();
			currentDialog.setOnDismissListener(super.getDismissListener());
			currentDialog.show();
			break;

		case R.id.button_confirm:
			// Remarks may be empty. Of the other three fields, only the first empty one is
			// reported; for example, a filled amount with an empty bank code and account shows
			// only the bank code message.
			if (amountEdit.getText().toString().equals("")
					|| bankCodeEdit.getText().toString().equals("")
					|| bankAccountEdit.getText().toString().equals("")) {
				if (amountEdit.getText().toString().equals("")) {
					showMessage(getResources().getString(R.string.enterprise_trading_input_amount_empty));
				} else if (bankCodeEdit.getText().toString().equals("")) {
					showMessage(getResources().getString(R.string.enterprise_trading_input_bank_code_empty));
				} else if (bankAccountEdit.getText().toString().equals("")) {
					showMessage(getResources().getString(R.string.enterprise_trading_input_bank_account_empty));
				}
			} else {
				submitWithdraw();
			}
			break;

		default:
			// Clicks on any other view go to the base activity's handler.
			super.onClick(view);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner globalData = (MWinner) getApplication();
		// Without login info the switch menu opens instead, and the layout and views are never set
		// up, so the view fields stay null.
		if (globalData.getLoginInfo() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
		} else {
			setContentView(R.layout.enterprise_fund_withdraw);
			super.initViews();
			
			super.setPageTitle(getString(R.string.enterprise_trading_withdraw));

			findViews();
			setUpViews();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * On every global layout pass it compares the root view's height with the visible window frame
	 * to judge whether the keyboard is up.
	 */
	public void registerKeyboardListener() {
		final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();

						getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

						int heightDiff = contentView.getRootView().getHeight() - r.height();

						// A large height difference means the soft keyboard is shown
						if (heightDiff > 100) {
							// keyboardShown makes the footer change only on a transition. For
							// example, a root of 1920 and a visible frame of 1100 give 820, which
							// hides the footer once; the first pass at or below 100 shows it
							// again.
							if (!keyboardShown && footerView != null) {
								footerView.setVisibility(View.GONE);
							}
							keyboardShown = true;
						} else {
							if (keyboardShown) {
								if (footerView != null) {
									footerView.setVisibility(View.VISIBLE);
								}
							}
							keyboardShown = false;
						}

					}
				});
	}

	/**
	 * Keyboard state from the previous layout pass, kept so that repeated passes do not toggle the
	 * footer again.
	 */
	boolean keyboardShown = false;
}
