/*
 * Builds the symbol before the chart screen starts: the bundle, created when missing, gets the
 * code and is put back into the intent, all before super.onCreate.
 */
package com.valletro.dzh;

import android.os.Bundle;

import com.valletro.android.PreferenceStore;
import com.valletro.android.model.GridData;

/**
 * The technical chart of the A-share last quoted: the Shanghai code saved in the chart settings, or
 * the Shenzhen one when the "bundle" extra carries page_id 59. The code gets its .SH/.SZ market
 * and is then charted as StockChartActivity charts any symbol.
 */
public class AStockChartActivity extends StockChartActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getBundleExtra("bundle");
		if (extras == null) {
			extras = new Bundle();
		}
		GridData chart = PreferenceStore.loadChartSettings(this);
		// A missing page_id reads as 0, so any other page charts the Shanghai code.
		boolean isSz = extras.getInt("page_id") == 59;
		String code = isSz ? chart.getCaption() : chart.getFootnote();
		if (code != null && !code.contains(".")) {
			// A bare code "1234" becomes "1234.SZ" or "1234.SH"; a code that already holds a dot,
			// or null, is left as it is.
			code += isSz ? ".SZ" : ".SH";
		}
		extras.putString("symbol", code);
		getIntent().putExtra("bundle", extras);
		super.onCreate(savedInstanceState);
	}
}
