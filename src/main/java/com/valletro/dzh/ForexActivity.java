/*
 * Shows exchange quotes against a base currency chosen in a header row of the list. onCreate adds
 * the header with USD and HKD toggles, binds the adapter to an empty list and requests USD quotes
 * under key "28". Tapping a toggle switches baseCurrency and requests again. parseResponse turns
 * the reply into StockDetail2 rows, and onDataReceived swaps them into the list the adapter wraps.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.ForexAdapter;
import com.valletro.android.model.StockDetail2;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

public class ForexActivity extends BaseActivity implements View.OnClickListener {

	private ListView rateListView;

	private ForexAdapter rateAdapter;

	private List<StockDetail2> rateItems;

	/**
	 * Starts as USD to match the toggle that onCreate checks; it goes into every quote URL.
	 */
	private String baseCurrency = "USD";

	private CheckedTextView usdCheckBox;
	private CheckedTextView hkdCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getDataStore() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContentView(R.layout.forex);

		super.setPageId(32);

		rateListView = (ListView) findViewById(R.id.list_view_forex);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		((MWinner) getApplication()).isDebug();
		View convertView = layoutInflater.inflate(
				R.layout.list_item_forex_header, null);
		usdCheckBox = (CheckedTextView) convertView
				.findViewById(R.id.against_usd);
		hkdCheckBox = (CheckedTextView) convertView
				.findViewById(R.id.against_hkd);
		usdCheckBox.setChecked(true);
		usdCheckBox.setOnClickListener(this);
		hkdCheckBox.setOnClickListener(this);
		// The header is added as a non-selectable row at list position 0, and its two toggles
		// handle their own clicks.
		rateListView.addHeaderView(convertView, null, false);

		rateItems = new Vector<StockDetail2>();
		rateAdapter = new ForexAdapter(this, rateItems, settings);

		rateListView.setAdapter(rateAdapter);

		progressDialog.show();
		requestTask = new RequestTask();
		requestTask.execute(new String[] { "28",
				UrlBuilder.buildForexQuoteUrl(settings.getLanguage(), baseCurrency) });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		boolean request = false;
		switch (v.getId()) {
		case R.id.against_usd:
			baseCurrency = "USD";
			usdCheckBox.setChecked(true);
			hkdCheckBox.setChecked(false);
			request = true;
			break;
		case R.id.against_hkd:
			baseCurrency = "HKD";
			usdCheckBox.setChecked(false);
			hkdCheckBox.setChecked(true);
			request = true;
			break;
		// Any other view goes to BaseActivity.onClick and starts no request.
		default:
			super.onClick(v);
			break;
		}
		if (request) {
			progressDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "28",
					UrlBuilder.buildForexQuoteUrl(settings.getLanguage(), baseCurrency) });
			super.setFreshness(2, false);
		}
	}

	@Override
	public List<?> parseResponse(String uri, String data) {
		if (uri.equals("28")) {
			List<StockDetail2> rates = new Vector<StockDetail2>();
			// Only the text before the first "#" is parsed; without a "#" the whole reply is used.
			int indexSharp = data.indexOf("#");
			if (indexSharp != -1) {
				data = data.substring(0, indexSharp);
			}
			CountableCursor rateCursor = CursorFactory.create(data, "|");
			while (rateCursor.hasMore()) {
				CountableCursor itemCursor = CursorFactory.create(rateCursor
						.next(), ";");
				// Each "|"-separated row holds seven ";"-separated fields, stored by position. For
				// a;b;c;d;e;f;g this sets code a, name b, price c, volume d, change e, turnover f
				// and ratio g.
				String code = itemCursor.next();
				String name = itemCursor.next();
				String diff = itemCursor.next();
				String volume = itemCursor.next();
				String change = itemCursor.next();
				String high = itemCursor.next();
				String low = itemCursor.next();
				StockDetail2 item = new StockDetail2();
				item.setCode(code);
				item.setName(name);
				item.setPrice(diff);
				item.setVolume(volume);
				item.setTurnover(high);
				item.setChange(change);
				item.setRatio(low);
				rates.add(item);
			}
			return rates;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String uri, List<?> list) {
		if (uri.equals("28")) {
			// Rows are replaced, not added, so switching currency never mixes quotes for the two
			// bases.
			rateItems.clear();
			rateItems.addAll((List<StockDetail2>) list);
			rateAdapter.notifyDataSetChanged();
		}
	}
}
