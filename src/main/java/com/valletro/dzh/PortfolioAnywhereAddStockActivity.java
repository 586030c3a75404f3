/*
 * Shows a form for one Portfolio Anywhere holding and sends it as request "45". It sends an add
 * request when the intent carries no holding, and a modify request with the holding's record id
 * when it does. onCreate fills the form from the holding and locks the code. The save click checks
 * the fields, pads the code and runs a RequestTask; parseResponse turns the reply body into a
 * one-element list, and onDataReceived acts on it. A user with no username is sent to the switch
 * menu before any view is set up, so no listener is attached on that path.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.PortfolioItem;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

/**
 * Adds a stock to a Portfolio Anywhere portfolio, or edits the holding passed as "message"
 * (page 46): code, entry price, quantity, long or short. Request "45" (ManagePortfolio action 7 or
 * 8) answers an integer, > 0 on success, which closes the form.
 */
public class PortfolioAnywhereAddStockActivity extends BaseActivity {

	/**
	 * Both come from the intent bundle in onCreate; a null item means a new holding is being added
	 * rather than one edited.
	 */
	private String portfolioId;
	private PortfolioItem item;
	private EditText codeText, priceText, quantityText;
	private RadioButton longButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here skips setContentView and every listener, so none of the save handling
		// below can run.
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContentView(R.layout.portfolio_anywhere_add_stock);
		setPageId(46);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		portfolioId = bundle.getString("portfolio_anywhere_id");
		item = (PortfolioItem) bundle.getSerializable("message");
		codeText = (EditText) findViewById(R.id.edit_text_code);
		priceText = (EditText) findViewById(R.id.edit_text_entry_price);
		quantityText = (EditText) findViewById(R.id.edit_text_quantity);
		longButton = (RadioButton) findViewById(R.id.radio_button_long);
		// Long is the default for a new holding; an edited holding switches to short below unless
		// its side is "0".
		longButton.setChecked(true);
		if (item != null) {
			codeText.setText(item.getSymbol());
			// The code is locked while editing; only price, quantity and side can change.
			codeText.setEnabled(false);
			priceText.setText(item.getEntryPrice());
			quantityText.setText(item.getQuantity());
			((RadioButton) findViewById(item.getSide().equals("0") ? R.id.radio_button_long : R.id.radio_button_short))
					.setChecked(true);
		}
		findViewById(R.id.button_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.button_save) {
			super.onClick(v);
			return;
		}
		String code = codeText.getText().toString().trim();
		String price = priceText.getText().toString().trim();
		String quantity = quantityText.getText().toString().trim();
		// All three fields must be non-blank after trimming; no numeric check is made before the
		// request.
		if (code.length() == 0 || price.length() == 0 || quantity.length() == 0) {
			showMessage(getString(R.string.incorrect_input));
			return;
		}
		MWinner app = (MWinner) getApplication();
		// The trimmed code is formatted with the "00000" pattern before it goes into either URL.
		code = CommonUtils.formatStringNumber(code, "00000");
		progressDialog.show();
		requestTask = new RequestTask();
		requestTask.execute("45", item == null
				? UrlBuilder.buildAddPortfolioStockUrl(app.getAccount(), portfolioId, code, price, quantity, longButton.isChecked())
				: UrlBuilder.buildModifyPortfolioStockUrl(app.getAccount(), portfolioId, code, price, quantity,
						longButton.isChecked(), item.getRecordId()));
	}

	@Override
	public List<?> parseResponse(String code, String body) {
		List<Integer> list = new Vector<Integer>();
		try {
			// A body that is not an integer becomes 0 instead of throwing, so it takes the error
			// branch in onDataReceived.
			list.add(Integer.parseInt(body.trim()));
		} catch (NumberFormatException e) {
			list.add(0);
		}
		return list;
	}

	@Override
	public void onDataReceived(String code, List<?> data) {
		// A result of 0 or below shows error dialog 8 and keeps the form open for another try.
		if ((Integer) data.get(0) > 0) {
			finish();
		} else {
			showErrorDialog(8);
		}
	}
}
