/*
 * Lists stocks from the 52-week high or low request, with two toggle buttons to switch between the
 * lists; the high list loads on open. load sets the toggles and builds request "34". It hands the
 * request to setRefreshParams and also runs it in a RequestTask. onDataReceived replaces the
 * shared quotes list in place, so the adapter built on that list in onCreate only needs
 * notifyDataSetChanged. Tapping a row opens the quote for that symbol, or TeletextActivity when
 * the app reports debug.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.WeekHighLowAdapter;
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * HK stocks at a new 52-week high or low (page 34): request "34" (get52weekhighlowcdf, category H
 * or L) gives "flag#records" of quotes whose high and low are the 52-week ones. A row opens the
 * quote.
 */
public class WeekHighLowActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The same instance is handed to the adapter, so it must be refilled in place and never
	 * reassigned.
	 */
	private List<StockQuote2> quotes = new Vector<StockQuote2>();
	private WeekHighLowAdapter adapter;
	private ToggleButton highButton;
	private ToggleButton lowButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContentView(R.layout.week_high_low);
		setPageId(34);
		highButton = (ToggleButton) findViewById(R.id.button_high);
		lowButton = (ToggleButton) findViewById(R.id.button_low);
		highButton.setOnClickListener(this);
		lowButton.setOnClickListener(this);
		adapter = new WeekHighLowAdapter(this, quotes, settings);
		ListView listView = (ListView) findViewById(R.id.list_view_week_high_low);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		load(true);
	}

	private void load(boolean high) {
		// Both toggles are set explicitly, so tapping the one already checked leaves it checked
		// and the other unchecked.
		highButton.setChecked(high);
		lowButton.setChecked(!high);
		// The low list for a delayed account, for example, passes the language, "1", "L", 20, 1
		// and "0".
		String[] request = { "34", UrlBuilder.buildWeek52Url(settings.getLanguage(), "1", high ? "H" : "L", 20, 1,
				((MWinner) getApplication()).isRealTime() ? "1" : "0") };
		setRefreshParams(request);
		progressDialog.show();
		requestTask = new RequestTask();
		requestTask.execute(request);
	}

	@Override
	public void onDataReceived(String code, List<?> data) {
		// Any other code, or a null list, leaves the current rows as they are.
		if (code.equals("34") && data != null) {
			quotes.clear();
			quotes.addAll((Collection<StockQuote2>) data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_high || v.getId() == R.id.button_low) {
			load(v.getId() == R.id.button_high);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// No header views are added to this list, so position indexes quotes directly.
		bundle.putString("symbol", quotes.get(position).getSymbol());
		CommonUtils.startActivityWithExtras(this,
				((MWinner) getApplication()).isDebug() ? TeletextActivity.class : QuoteActivity.class, false, bundle);
	}
}
