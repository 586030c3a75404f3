/*
 * Runs a fund withdrawal form in which the user picks one of seven currencies from a single-choice
 * dialog and enters an amount and optional remarks. Only the amount is required before
 * submitWithdraw shows the progress dialog and sends a request under action 601. That request
 * carries the currency code for the selected index and empty bank fields. requestCallback closes
 * the progress dialog and shows either the response's error or a success message. onCreate
 * requires a username before it builds the views, and a layout listener hides the inherited footer
 * while the soft keyboard appears to be open.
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

public class EnterpriseWithdrawNewActivity extends EnterpriseBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

	/**
	 * Labels shown in the currency dialog; this array and currencyCodes are parallel, so both must
	 * keep the same length and order.
	 */
	private static final int[] currencyLabelIds = {
		R.string.enterprise_trading_hkd,
		R.string.enterprise_trading_cny,
		R.string.enterprise_trading_usd,
		R.string.enterprise_trading_gbp,
		R.string.enterprise_trading_sgd,
		R.string.enterprise_trading_aud,
		R.string.enterprise_trading_jpy
	};

	/**
	 * Code sent for the label at the same index; for example, index 3 shows the GBP label and
	 * sends "GBP".
	 */
	private static final String[] currencyCodes = {
		"HKD",
		"CNY",
		"USD",
		"GBP",
		"SGD",
		"AUD",
		"JPY"
	};

	private RelativeLayout currencyLayout;
	private TextView currencyText;
	private EditText amountEdit;
	private EditText remarksEdit;
	private EditText bankCodeEdit;
	private EditText bankAccountEdit;
	private Button confirmButton;

	private ArrayAdapter<String> currencyAdapter;

	private List<String> currencyList = new Vector<String>();

	/**
	 * Index into both arrays, written by the dialog and read by submitWithdraw; 0 starts the form
	 * on the first label and on "HKD".
	 */
	private int selectedCurrencyIndex = 0;

	protected ListenerAdapter requestCallback = new ListenerAdapter() {

		@Override
		public void onResult(Request request, Object result) {
			if (result instanceof Checkable) {
				final Checkable response = (Checkable) result;
				if (response.hasError()) {
					// On an error the response's own message is passed on, and the progress dialog
					// opened by submitWithdraw is then closed on the UI thread.
					EnterpriseWithdrawNewActivity.super.handleError(response.getErrorCode(), response.getErrorMessage());
					EnterpriseWithdrawNewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (EnterpriseWithdrawNewActivity.this.progressDialog != null) {
								EnterpriseWithdrawNewActivity.this.progressDialog.dismiss();
							}
						}
					});
				} else {
					EnterpriseWithdrawNewActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The progress dialog is closed before the success message appears, so
							// it does not stay over that message.
							if (EnterpriseWithdrawNewActivity.this.progressDialog != null) {
								EnterpriseWithdrawNewActivity.this.progressDialog.dismiss();
							}
							EnterpriseWithdrawNewActivity.this.showMessage(EnterpriseWithdrawNewActivity.this.getResources().getString(R.string.enterprise_trading_withdraw_success_message_2));
						}

					});
				}
			}
		}

		@Override
		public void onFailure(Request request, Exception exception) {
			EnterpriseWithdrawNewActivity.super.onRequestFailed(request, exception);
		}

	};

	private void findViews() {
		currencyText = (TextView) findViewById(R.id.text_view_withdraw_currency);
		amountEdit = (EditText) findViewById(R.id.edit_text_withdraw_amount);
		remarksEdit = (EditText) findViewById(R.id.edit_text_withdraw_remarks);
		bankCodeEdit = (EditText) findViewById(R.id.edit_text_withdraw_bank_code);
		bankAccountEdit = (EditText) findViewById(R.id.edit_text_withdraw_bank_account);

		currencyLayout = (RelativeLayout) findViewById(R.id.relative_layout_withdraw_currency);
		confirmButton = (Button) findViewById(R.id.button_confirm);

		// Runs after setContentView because every lookup reads the withdraw layout; it also keeps
		// the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Needs the fields that findViews filled; it shows the first label and builds the adapter from
	 * the refilled list.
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
		// One callback object serves every request from this screen, so it is reset before each
		// send.
		requestCallback.reset();
		// Shown before sending; it is closed only in onResult, so it stays up if a response is
		// not Checkable.
		if (progressDialog != null) {
			progressDialog.show();
		}
		// The code is taken by index rather than from the label text, so the wording of a label
		// does not change what is sent.
		final String remitCur = currencyCodes[selectedCurrencyIndex];

		final Request request = super.getRequestFactory().createRequest(requestCallback);
		request.put(0, super.getAccountNo());
		request.put(601, remitCur);
		request.put(602, amountEdit.getText().toString());
		// If reading the remarks throws, an empty remarks value is sent instead, so the request
		// still goes out.
		try {
			request.put(603, remarksEdit.getText().toString());
		} catch (Exception e) {
			request.put(603, "");
		}
		// The bank code and account inputs are never read here; both fields are sent as empty
		// strings.
		request.put(604, "");
		request.put(605, "");

		super.sendRequest((short) 601, request);
	}

	@Override
	public void onDataReceived(String action, List<?> ids) { }

	@Override
	public void onClick(DialogInterface dialogInterface, int position) {
		// The position indexes both arrays, because the adapter list was built in currencyLabelIds
		// order.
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
			// Only the amount must be non-empty; the remarks and the bank inputs may be left
			// blank.
			if (amountEdit.getText().toString().equals("")) {
				showMessage(getResources().getString(R.string.enterprise_trading_input_amount_empty));
			} else {
				submitWithdraw();
			}
			break;

		default:
			super.onClick(view);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner globalData = (MWinner) getApplication();
		// Without a username the switch menu opens instead, and the layout and views are never set
		// up.
		if (globalData.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
		} else {
			setContentView(R.layout.enterprise_fund_withdraw_new);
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

	public void registerKeyboardListener() {
		// On every layout pass it compares the root view's height with the visible window frame to
		// judge whether the keyboard is up.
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
							// The footer changes only on a transition: it is hidden when the
							// difference first exceeds 100 pixels and shown again on the first
							// pass back at or below that.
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
	 * Keyboard state from the previous layout pass, shared across passes so the footer is not
	 * toggled repeatedly.
	 */
	boolean keyboardShown = false;
}
