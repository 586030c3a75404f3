/*
 * Shows a ranked quote list for one of three markets and one of six sort categories, both chosen
 * from bars above the list. Each choice updates marketCode and sortCode, rebuilds the page name,
 * sets which column the adapter shows and reloads. When the application's isDebug() returns true
 * the activity streams. It then polls key "25" through refreshTask at the account's refresh
 * interval from onResume until onPause, keeping only newer data. Otherwise each choice makes one
 * request under key "16" and registers it as refresh parameters.
 */
package com.valletro.dzh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.HkTopAdapter;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.HKTopCategoryBar;
import com.valletro.android.view.HKTopMarketMenuBar;
import com.valletro.tanrich.R;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class HKTopActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private HKTopCategoryBar categoryBar;
	private HKTopMarketMenuBar marketMenuBar;

	private HkTopAdapter adapter;
	private List<StockQuote2> items;
	
	private TextView methodText;
	private TextView lastUpdateText;
	private TextView lastColumnText;
	
	private ListView listView;
	
	private TextView delayLastText;
	private TextView delayChangeText;

	/**
	 * Indexes of the highlighted category and market are passed to the bars after each click,
	 * while marketCode and sortCode go into request URLs.
	 */
	private int categoryIndex = 0;
	private int marketIndex = 0;
	private String marketCode = "1";
	private String sortCode = "T";
	private int labelRes = R.string.table_turnover;
	private float density;

	/**
	 * For turnover and volume sorts, this is true while the sort column itself is shown and false
	 * after toggleSortColumns swaps in the percentage change column.
	 */
	private boolean showAltColumns = true;
	
	String menuName = "stock";
	String sortName = "turnover";
	
	/**
	 * Newest accepted streamed timestamp. At Long.MIN_VALUE, any reply with a later timestamp
	 * passes.
	 */
	private long lastTimestamp = Long.MIN_VALUE;
	
	private Handler handler = new Handler();
	
	private int refreshInterval;
	private boolean streaming = false;

	// in streaming mode, reloads the list and reschedules itself
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "25",
					UrlBuilder.buildRelatedStockUrl((MWinner) getApplication(), marketCode, sortCode,
							settings.getLanguage()) });
			// Removing pending callbacks before re-posting keeps at most one refresh queued, even
			// when onClick or onResume also post the task.
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, refreshInterval);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getDataStore() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		this.setContentView(R.layout.hk_top);
		
		super.initViews();

		// The page name is the layout key followed by "top20", the market name and the sort name,
		// for example "top20warrantvolume" for warrants by volume. onClick rebuilds it the same
		// way.
		String key = CommonUtils.buildLayoutKey(this
				.getApplication(), settings.getLanguage(), false, false,
				true) + "top20" + menuName + sortName;
		CommonUtils.clearHook(this, key);
		super.setPageName(key);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		density = displaymetrics.density;
		
		methodText = (TextView) findViewById(R.id.text_view_method);
		
		lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);

		delayLastText = (TextView) findViewById(R.id.text_view_delay_last);
		delayChangeText = (TextView) findViewById(R.id.text_view_delay_change);
		
		streaming = ((MWinner) getApplication()).isDebug();
		// Streaming mode makes no request here. The first load comes from onResume posting
		// refreshTask, and the refresh button and delay labels are hidden.
		if (streaming) {
			refreshInterval = ((MWinner) getApplication()).getAccount().getRefreshInterval();
			titleBar.hideView(R.id.button_refresh);
			methodText.setText(R.string.auto_update_streaming);
			lastUpdateText.setText("");
			delayLastText.setVisibility(View.GONE);
			delayChangeText.setVisibility(View.INVISIBLE);
		}

		items = new Vector<StockQuote2>();
		adapter = new HkTopAdapter(this, items, settings);
		listView = (ListView) findViewById(R.id.list_view_hktop);
		((MWinner) getApplication()).isDebug();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		marketMenuBar = (HKTopMarketMenuBar) findViewById(R.id.layout_hktop_menu_bar);
		marketMenuBar.setOnClickListener(this);
		
		categoryBar = (HKTopCategoryBar) findViewById(R.id.h_scroll_button_view_bar);
		categoryBar.setOnClickListener(this);

		lastColumnText = (TextView) findViewById(R.id.text_view_last_column);
		lastColumnText.setOnClickListener(this);

		requestTask = new RequestTask();
		if (!streaming) {
			delayLastText.setVisibility(View.VISIBLE);
			delayChangeText.setVisibility(View.VISIBLE);
			setRefreshParams(new String[] { "16", UrlBuilder.buildMarketCategoryUrl((MWinner) getApplication(), marketCode, sortCode, settings.getLanguage()) });
			progressDialog.show();
			requestTask.execute(new String[] { "16",
					UrlBuilder.buildMarketCategoryUrl((MWinner) super.getApplication(), marketCode, sortCode,
							settings.getLanguage()) });
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		boolean request = false;
		String key = "";
		switch (v.getId()) {
		case R.id.text_view_last_column:
			toggleSortColumns();
			break;
		case R.id.horizontal_btn_00:
			request = true;
			categoryIndex = 0;
			sortCode = "T";
			labelRes = R.string.table_turnover;
			showAltColumns = true;
			sortName = "turnover";
			break;
		case R.id.horizontal_btn_01:
			request = true;
			categoryIndex = 1;
			sortCode = "V";
			labelRes = R.string.table_vol;
			showAltColumns = true;
			sortName = "volume";
			break;
		case R.id.horizontal_btn_02:
			request = true;
			categoryIndex = 2;
			sortCode = "A";
			labelRes = R.string.table_pct_chg;
			sortName = "up2";
			break;
		case R.id.horizontal_btn_03:
			request = true;
			categoryIndex = 3;
			sortCode = "B";
			labelRes = R.string.table_pct_chg;
			sortName = "down2";
			break;
		case R.id.horizontal_btn_04:
			request = true;
			categoryIndex = 4;
			sortCode = "G";
			labelRes = R.string.table_chg;
			sortName = "up1";
			break;
		case R.id.horizontal_btn_05:
			request = true;
			categoryIndex = 5;
			sortCode = "L";
			labelRes = R.string.table_chg;
			sortName = "down1";
			break;
		case R.id.textView_stock:
			request = true;
			marketCode = "1";
			marketIndex = 0;
			menuName = "stock";
			break;
		case R.id.textView_warrants:
			request = true;
			marketCode = "3";
			marketIndex = 1;
			menuName = "warrant";
			break;
		case R.id.textView_cbbcs:
			request = true;
			marketCode = "10";
			marketIndex = 2;
			menuName = "cbbc";
			break;
		// Views not handled here go to BaseActivity.onClick, and the method returns before any
		// column, label or reload work.
		default:
			super.onClick(v);
			return;
		}
		if (request) {
			key = CommonUtils.buildLayoutKey(this
					.getApplication(), settings.getLanguage(), false, false, true) + "top20" + menuName + sortName;
			CommonUtils.clearHook(this, key);
			super.setPageName(key);
			super.setFreshness(2, false);
		}
		// Both helpers act only on category buttons. For market tabs and the column header they
		// change nothing, so the header label just reflects labelRes.
		setColumnsForButton(v.getId());
		updateButtonDrawable(v.getId());
		lastColumnText.setText(getResources().getString(labelRes));
		// Clicking the column header only toggles columns; every other handled click also syncs
		// both bars and reloads.
		if (v.getId() != R.id.text_view_last_column) {
			categoryBar.selectItem(categoryIndex);
			marketMenuBar.selectTab(marketIndex);
			if (streaming) {
				// Resetting lastTimestamp lets the first streamed reply for the new choice replace
				// the list, even if its timestamp isn't newer than the previous market's.
				lastTimestamp = Long.MIN_VALUE;
				handler.removeCallbacks(refreshTask);
				handler.post(refreshTask);
			} else {
				delayLastText.setVisibility(View.VISIBLE);
				delayChangeText.setVisibility(View.VISIBLE);
				setRefreshParams(new String[] { "16", UrlBuilder.buildMarketCategoryUrl((MWinner) getApplication(), marketCode, sortCode, settings.getLanguage()) });
				progressDialog.show();
				requestTask = new RequestTask();
				requestTask.execute(new String[] { "16",
						UrlBuilder.buildMarketCategoryUrl((MWinner) super.getApplication(), marketCode, sortCode,
								settings.getLanguage()) });
			}
		}
	}

	/**
	 * Turnover shows the first of the adapter's three columns, volume the third, and the four
	 * change sorts the second.
	 */
	private void setColumnsForButton(int id) {
		switch (id) {
		case R.id.horizontal_btn_00:
		case R.id.horizontal_btn_01:
		case R.id.horizontal_btn_02:
		case R.id.horizontal_btn_03:
		case R.id.horizontal_btn_04:
		case R.id.horizontal_btn_05:
			if (id == R.id.horizontal_btn_00) {
				adapter.setVisibilities(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
			} else if (id == R.id.horizontal_btn_01) {
				adapter.setVisibilities(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
			} else {
				adapter.setVisibilities(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
			}
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void updateButtonDrawable(int id) {
		switch (id) {
		case R.id.horizontal_btn_00:
		case R.id.horizontal_btn_01:
		case R.id.horizontal_btn_02:
		case R.id.horizontal_btn_03:
		case R.id.horizontal_btn_04:
		case R.id.horizontal_btn_05:
			Drawable drawable = null;
			// Only turnover and volume get the corner triangle, finally sized 15 by 14 dp, for
			// example 30 by 28 pixels at density 2. The other categories pass null and so clear
			// it.
			if (id == R.id.horizontal_btn_00 || id == R.id.horizontal_btn_01) {
				if (settings.getTheme() == 1) {
					drawable = getResources().getDrawable(R.drawable.corner_triangle_dark);
					drawable.setBounds(0, 0, (int) (17 * density), (int) (17 * density));
				} else {
					drawable = getResources().getDrawable(R.drawable.corner_triangle);
				}
				drawable.setBounds(0, 0, (int) (15 * density), (int) (14 * density));
			}
			lastColumnText.setCompoundDrawables(drawable, null, null, null);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((MWinner) getApplication()).isDebug();
		if (position < 0) {
			return;
		}
		// In streaming mode the quote opens in TeletextActivity, otherwise in QuoteActivity; only
		// the symbol is passed.
		StockQuote2 item = adapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("symbol", item.getSymbol());
		CommonUtils.startActivityWithExtras(this,
				((MWinner) getApplication()).isDebug() ?
						TeletextActivity.class : QuoteActivity.class, false, bundle);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String uri, List<?> list) {
		// Delayed data always replaces the list, even when empty. It then shows the value
		// CommonUtils.findMaxValue derives from the items as the last update and scrolls to the
		// top.
		if (uri.equals("16")) {
			items.clear();
			if (list != null && list.size() > 0) {
				items.addAll((Collection<? extends StockQuote2>) list);
			}
			lastUpdateText.setText(CommonUtils.findMaxValue(items));
			methodText.setText(R.string.delay_15_mins);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		} else if (uri.equals("25")) {
			if (list != null && list.size() > 0) {
				StockQuote2 last = (StockQuote2) list.get(0);
				long timestamp = last.getTimestamp();
				// Streamed data applies only when its first row has a newer timestamp than the
				// last accepted reply; a repeated, older or empty reply leaves the list unchanged.
				if (timestamp > lastTimestamp) {
					lastTimestamp = timestamp;
					items.clear();
					items.addAll((Collection<? extends StockQuote2>) list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void toggleSortColumns() {
		// The toggle acts only for turnover and volume sorts. For example, with sortCode "T" and
		// showAltColumns true, one tap shows the second column and the percentage change label,
		// and a second tap restores the first column and the turnover label. For change sorts it
		// only sets showAltColumns to true.
		if (showAltColumns && (sortCode.equals("T") || sortCode.equals("V"))) {
			adapter.setVisibilities(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
			labelRes = R.string.table_pct_chg;
			showAltColumns = false;
		} else {
			if (sortCode.equals("T")) {
				adapter.setVisibilities(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
				labelRes = R.string.table_turnover;
			} else if (sortCode.equals("V")) {
				adapter.setVisibilities(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
				labelRes = R.string.table_vol;
			}
			showAltColumns = true;
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the activity is paused; onResume restarts it in streaming mode.
		handler.removeCallbacks(refreshTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (streaming) {
			handler.removeCallbacks(refreshTask);
			handler.post(refreshTask);
		}
	}
}
