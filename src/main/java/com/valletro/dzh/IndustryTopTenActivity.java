/*
 * Shows an industry picker and a list of that industry's top stocks, and only for a logged-in
 * user. onCreate requests the industry list. When the list arrives, onDataReceived fills the
 * spinner and restores the last chosen index. Selecting an industry requests its stocks, and
 * onDataReceived puts them in the list with their quote mode and latest update time. An industry
 * name passed in the intent bundle is applied once the list has loaded, and tapping a stock opens
 * a quote screen for its symbol.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.IndustryTopTenAdapter;
import com.valletro.android.model.CodeLabel;
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

/**
 * Lets the user pick an industry from a spinner and lists that industry's top stocks. Request code
 * "5" loads the industry list and "15" loads the stocks; onDataReceived dispatches on these codes.
 */
public class IndustryTopTenActivity extends BaseActivity implements
		OnItemClickListener, OnItemSelectedListener {

	private TextView typeText;
	private TextView methodText;
	private TextView lastUpdateText;
	private View layoutTypeView;

	private Spinner typeSpinner;
	private ArrayAdapter<CodeLabel> spinnerAdapter;
	/**
	 * Backing list of spinnerAdapter. ArrayAdapter works on this list itself, so it is cleared and
	 * refilled in place and then notifyDataSetChanged is called, rather than the list being
	 * replaced.
	 */
	private List<CodeLabel> industryTypes;

	private ListView stockListView;
	private IndustryTopTenAdapter stockAdapter;
	/**
	 * Handed to the stock adapter at creation; each stock response clears and refills it in place
	 * instead of assigning a new list.
	 */
	private List<StockQuote2> stocks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// require a logged-in user
		if (((MWinner) super.getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			// Returning here skips setContentView and all field setup, so every view field stays
			// null for this instance.
			return;
		}

		setContentView(R.layout.industry_top_ten);

		super.initViews();

		industryTypes = new Vector<CodeLabel>();

		stocks = new Vector<StockQuote2>();
		stockAdapter = new IndustryTopTenAdapter(this, stocks, settings);
		stockListView = (ListView) findViewById(R.id.list_view_stock);
		((MWinner) super.getApplication()).isDebug();
		stockListView.setAdapter(stockAdapter);
		stockListView.setOnItemClickListener(this);

		typeSpinner = (Spinner) findViewById(R.id.spinner_type);
		typeSpinner
				.setPromptId(ThemeResources.pageTitles[15]);
		spinnerAdapter = new ArrayAdapter<CodeLabel>(this,
				android.R.layout.simple_spinner_item, industryTypes);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(spinnerAdapter);
		typeSpinner.setOnItemSelectedListener(this);

		layoutTypeView = findViewById(R.id.layout_type);
		// A tap on the whole type row reaches onClick, which opens the spinner.
		layoutTypeView.setOnClickListener(this);

		typeText = (TextView) findViewById(R.id.text_view_type);
		methodText = (TextView) findViewById(R.id.text_view_method);
		lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);

		// request the industry list
		loadingDialog.show();
		// Only the industry list is requested here; stocks are fetched once an industry is
		// selected.
		requestTask = new RequestTask();
		requestTask.execute("5", UrlBuilder
				.buildIndustryListUrl(settings.getLanguage()));

		// report page view
		String layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
				settings.getLanguage(), false, true, true)
				+ "industrytop10";
		CommonUtils.clearHook(this, layoutKey);
		super.setPageName(layoutKey);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		case R.id.layout_type:
			// performClick opens the spinner's dropdown, so the row works as a larger tap target
			// for it.
			typeSpinner.performClick();

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		((MWinner) super.getApplication()).isDebug();

		if (position < 0) {
			return;
		}

		StockQuote2 sq = stockAdapter.getItem(position);

		Bundle bundle = new Bundle();
		bundle.putString("symbol", sq.getSymbol());

		// The application's debug flag picks the teletext screen over the quote screen; both
		// receive the symbol under "symbol".
		Class<?> targetActivity = ((MWinner) super.getApplication()).isDebug() ? TeletextActivity.class
				: QuoteActivity.class;

		CommonUtils.startActivityWithExtras(this, targetActivity, false, bundle);
	}

	@Override
	public void onItemSelected(AdapterView<?> l, View v, int position, long id) {

		// The selected index is stored through setColumnWidth and persisted; onDataReceived reads
		// it back with getColumnWidth when the industry list reloads.
		settings.setColumnWidth(position);
		PreferenceStore.saveIndustryTopTenPosition(this, settings);
		typeText.setText(industryTypes.get(position).getLabel());

		super.setFreshness(2, false);

		// The same code "15" and URL, both built from the selected industry's code, go to
		// setRefreshParams and to the new task.
		setRefreshParams(new String[] { "15", UrlBuilder.buildIndustryListUrl((MWinner) getApplication(), settings.getLanguage(), industryTypes.get(position).getCode()) });
		loadingDialog.show();
		requestTask = new RequestTask();
		requestTask.execute("15",
				UrlBuilder.buildIndustryListUrl(
						(MWinner) super.getApplication(),
						settings.getLanguage(), industryTypes.get(position)
								.getCode()));

		// report page view
		String layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
				settings.getLanguage(), false, true, true)
				+ "industrytop10";
		CommonUtils.clearHook(this, layoutKey);
		super.setPageName(layoutKey);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onDataReceived(String requestCode, List<?> data) {
		if (requestCode.equals("5")) {

			industryTypes.clear();
			industryTypes.addAll((List<CodeLabel>) data);
			if (industryTypes.size() > 0) {
				int position = settings.getColumnWidth();
				// A saved index past the end of a shorter list falls back to the first industry:
				// with 4 industries, a saved 6 becomes 0.
				if (position > industryTypes.size() - 1) {
					position = 0;
				}
				typeText.setText(industryTypes.get(position).getLabel());
				spinnerAdapter.notifyDataSetChanged();
				// notifyDataSetChanged runs first so the new rows exist. Setting the selection
				// then lets the spinner's listener, onItemSelected, request that industry's
				// stocks.
				typeSpinner.setSelection(position);
			}

			// The intent's industry is applied only after the list exists, because the lookup
			// searches industryTypes by label.
			if (getIntent().getBundleExtra("bundle") != null) {
				loadIndustryFromIntent();
			}
		} else if (requestCode.equals("15")) {

			stocks.clear();
			List<StockQuote2> temp = (List<StockQuote2>) data;
			// A null or empty response leaves stocks empty, and the method and last-update texts
			// then keep their previous values.
			if (temp != null && temp.size() > 0) {
				stocks.addAll((List<StockQuote2>) data);
			}

			if (stocks.size() > 0) {
				// "D" marks delayed quotes
				if (stocks.get(0).getUpdateMethod().equals("D")) {
					methodText.setText(R.string.delay_15_mins);
				} else {
					methodText.setText(R.string.real_time_by_request);
				}
				String lastUpdate = CommonUtils.findMaxValue(stocks);
				lastUpdateText.setText(lastUpdate);
			}

			stockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Selects the industry whose label equals the intent's "industry_name" and requests its
	 * stocks; the loop stops at the first match.
	 */
	private void loadIndustryFromIntent() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			String industry = bundle.getString("industry_name");
			int position = 0;
			String code = "";
			// When no label matches, position stays 0 and code stays empty; the passed name is
			// still shown and the request is still sent with that code.
			if (industryTypes != null) {
				for (int i = 0; i < industryTypes.size(); i++) {
					CodeLabel codeLabel = industryTypes.get(i);
					if (industry.equals(codeLabel.getLabel())) {
						position = i;
						code = codeLabel.getCode();
						break;
					}
				}
			}

			typeSpinner.setSelection(position);
			typeText.setText(industry);
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask
					.execute("15",
							UrlBuilder.buildIndustryListUrl(
									(MWinner) super.getApplication(),
									settings.getLanguage(), code));
		}
	}
}
