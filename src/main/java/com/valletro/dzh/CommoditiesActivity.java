/*
 * Lists commodity prices: onCreate sends one request tagged "29", parseResponse turns the raw text
 * reply into PriceInfo objects, and onDataReceived copies them into the list shared with
 * CommoditiesAdapter. Without a username it opens the switch menu instead and builds no list.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.CommoditiesAdapter;
import com.valletro.android.model.PriceInfo;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

public class CommoditiesActivity extends BaseActivity implements View.OnClickListener {

	private ListView commoditiesListView;
	private CommoditiesAdapter commoditiesAdapter;
	private List<PriceInfo> commodities;
	
	@Override
	public List<?> parseResponse(String responseType, String data) {
		// Only type "29" is parsed here; any other type returns null.
		if(responseType.equals("29")) {
			// Text from the first '#' onward is dropped; records are separated by '|' and fields
			// within a record by ';'.
			int index = data.indexOf("#");
			String line = index != -1? data.substring(0, index): data;
			List<PriceInfo> commodities = new Vector<PriceInfo>();
			PriceInfo commodity = null;
			CountableCursor cursor = CursorFactory.create(line, "|");
			while(cursor.hasMore()) {
				line = cursor.next();
				CountableCursor data2 = CursorFactory.create(line, ";");
				// Fields are read by position, so a record "AAA;n;1;2;3;4;5" gives price "1", high
				// "2", low "3", open "4" and exchange "5".
				String symbol = data2.next();
				String name = data2.next();
				String price = data2.next();
				String high = data2.next();
				String low = data2.next();
				String open = data2.next();
				String exchange = data2.next();
				commodity = new PriceInfo();
				commodity.setSymbol(symbol);
				// Symbol "BRO" gets its own unit text appended to the name; every other symbol
				// gets the XAU unit text.
				if(symbol.equals("BRO")) {
					commodity.setName(name + this.getString(R.string.commodities_bro_unit));
				} else {
					commodity.setName(name + this.getString(R.string.commodities_xau_unit));
				}
				commodity.setPrice(price);
				commodity.setHigh(high);
				commodity.setLow(low);
				commodity.setOpen(open);
				commodity.setExchange(exchange);
				commodities.add(commodity);
			}
			return commodities;
		}
		return null;
	}

	@Override
	public void onDataReceived(String responseType, List<?> data) {
		if(responseType.equals("29")) {
			commodities.clear();
			// The adapter reads this same list, so it is refilled in place and then notified.
			commodities.addAll((List<PriceInfo>)data);
			commoditiesAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(((MWinner)super.getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
        } else {
        	super.setContentView(R.layout.commodities);
        	super.setPageId(33);
        	// The page key is the language-based layout key plus "commodities", passed to
        	// clearHook and then recorded as the page name.
        	String pageKey = CommonUtils.buildLayoutKey(getApplication(), super.settings.getLanguage(), false, true, true) + "commodities";
            CommonUtils.clearHook(this, pageKey);
            super.setPageName(pageKey);
        	commoditiesListView = (ListView)this.findViewById(R.id.list_view_commodities);
			LayoutInflater.from(this);
			((MWinner)super.getApplication()).isDebug();
			commodities = new Vector<PriceInfo>();
			commoditiesAdapter = new CommoditiesAdapter(this, commodities, super.settings);
			commoditiesListView.setAdapter(commoditiesAdapter);
			
			super.progressDialog.show();
			super.requestTask = new RequestTask();
			// Both parseResponse and onDataReceived act on this same "29" type.
			super.requestTask.execute(new String[] {"29", UrlBuilder.buildGoldQuoteUrl(super.settings.getLanguage())});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
