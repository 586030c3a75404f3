/*
 * Lists the stocks of the portfolio passed in under "message" and lets the user edit or delete
 * each one. A row tap stores the row index and shows a dialog built from the
 * portfolio_anywhere_menu array. Choice 0 opens the add-stock screen with that stock. Choice 1
 * sends delete request "44", and the screen closes when its reply arrives.
 */
package com.valletro.dzh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.PortfolioDetailAdapter;
import com.valletro.android.model.Portfolio;
import com.valletro.android.model.PortfolioItem;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

public class PortfolioAnywhereDetailsEditActivity extends BaseActivity implements
		DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private Portfolio portfolio;

	private PortfolioDetailAdapter stockAdapter;

	private ListView listView;

	private View addStockView;

	/**
	 * Row index saved by onItemClick and read by the dialog callback, which gets no position of
	 * its own.
	 */
	private int selectedIndex;

	@Override
	public List<?> parseResponse(String requestCode, String content) {
		// Reply is trimmed and parsed as an integer: a positive value gives 1, anything else gives
		// 0, and a null reply gives 0. For example, " 3 " gives 1.
		if (requestCode.equals("44")) {
			List<Integer> list = new Vector<Integer>();
			list
					.add(Integer.valueOf((content != null && Integer
							.parseInt(content.trim()) > 0) ? 1 : 0));
			return list;
		}
		return null;
	}

	@Override
	public void onDataReceived(String requestCode, List<?> list) {
		// Screen closes after any "44" reply, whatever value parseResponse produced.
		if (requestCode.equals("44")) {
			finish();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PortfolioItem pi = stockAdapter.getItem(selectedIndex);
		// Choice 0 (edit) passes the portfolio code and the stock, then closes this screen so the
		// add-stock screen replaces it.
		if (which == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("portfolio_anywhere_id", portfolio
					.getCode());
			bundle.putSerializable("message", pi);
			CommonUtils.startActivityWithExtras(
					PortfolioAnywhereDetailsEditActivity.this,
					PortfolioAnywhereAddStockActivity.class, true, bundle);
			finish();
		} else if (which == 1) {
			MWinner mWinner = ((MWinner) this.getApplication());
			progressDialog.show();
			requestTask = new RequestTask();
			// Delete is sent with the account, the portfolio code, and the stock's symbol and
			// record id.
			requestTask.execute("44",
					UrlBuilder.buildDeletePortfolioStockUrl(mWinner.getAccount(),
							portfolio.getCode(), pi.getSymbol(), pi.getRecordId()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner mWinner = ((MWinner) getApplication());
		if (mWinner.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101,
					false);
		} else {
			this.setContentView(R.layout.portfolio_anywhere_details_edit);
			super.initViews();

			Bundle bundle = this.getIntent().getBundleExtra(
					"bundle");
			// Portfolio comes from the caller's bundle under "message", and its stocks feed the
			// list directly.
			portfolio = (Portfolio) bundle
					.getSerializable("message");

			addStockView = findViewById(R.id.layout_add_portfolio_stock);
			addStockView.setOnClickListener(this);

			stockAdapter = new PortfolioDetailAdapter(this, portfolio
					.getStocks(), settings);
			listView = (ListView) findViewById(R.id.list_view_portfolio_anywhere_detail);
			listView.setOnItemClickListener(this);
			listView.setAdapter(stockAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Done breaks out of the switch, so it also reaches super.onClick after finish.
		case R.id.button_done:
			finish();
			break;
		// Add-stock passes only the portfolio code, closes this screen and returns before
		// super.onClick.
		case R.id.layout_add_portfolio_stock:
			Bundle bundle = new Bundle();
			bundle.putString("portfolio_anywhere_id", portfolio
					.getCode());
			CommonUtils.startActivityWithExtras(this,
					PortfolioAnywhereAddStockActivity.class, true, bundle);
			finish();
			return;
		default:

		}
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedIndex = position;
		PortfolioItem pi = stockAdapter.getItem(selectedIndex);
		// Dialog title is the stock's name; the order of the menu array decides which entry maps
		// to edit (0) and delete (1).
		currentDialog = new AlertDialog.Builder(this).setTitle(pi.getName()).setItems(
				(CharSequence[]) getResources().getStringArray(
						R.array.portfolio_anywhere_menu), this).create();
		currentDialog.show();
	}
}
