/*
 * Lists quotes for the codes getIds returns and keeps those codes in step with the list when rows
 * are deleted or dragged. getIds, saveIds and setContent are the hooks a subclass overrides to
 * work over other codes. onResume reloads the settings and always returns to normal mode, which
 * fetches the quotes again; edit mode swaps in an editing adapter over the same quotes list.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.StockEditAdapter;
import com.valletro.android.adapter.StockQuoteAdapter;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.TouchInterceptor;
import com.valletro.tanrich.R;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * The recently viewed stock codes (page 5) with their watch-list quotes (request "2"). A row opens
 * the quote. Edit shows a delete button per row and an "add" row that opens the stocks finder in
 * add mode; Done goes back to the quotes. MyPortfolioActivity is the same screen over the
 * favourite codes.
 */
public class LatestSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		TouchInterceptor.OnDropListener {

	/**
	 * Shared by both adapters, so it is changed in place and the current adapter is notified.
	 */
	private List<StockQuote2> quotes = new Vector<StockQuote2>();
	private ListView listView;
	private View addStockView;
	private boolean editMode;

	/** The codes this screen lists, newest first. */
	protected List<Integer> getIds() {
		return settings.getRecentIds();
	}

	protected void saveIds() {
		PreferenceStore.saveLatestSearch(this, settings);
	}

	protected void setContent() {
		setContentView(R.layout.latest_search);
		setPageId(5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getUsername() == null) {
			// Without a logged-in user the login route opens and no layout is set; listView stays
			// null, which onResume checks.
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContent();
		titleBar.showView(R.id.button_edit);
		listView = (ListView) findViewById(R.id.list_view_stock);
		listView.setOnItemClickListener(this);
		addStockView = findViewById(R.id.layout_add_stock);
		addStockView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listView != null) {
			// the stocks finder may have added codes meanwhile
			settings = PreferenceStore.loadAppSettings(this);
			setEditMode(false);
		}
	}

	private void setEditMode(boolean edit) {
		editMode = edit;
		if (edit) {
			titleBar.hideView(R.id.button_edit);
			titleBar.showView(R.id.button_done);
		} else {
			titleBar.hideView(R.id.button_done);
			titleBar.showView(R.id.button_edit);
		}
		addStockView.setVisibility(edit ? View.VISIBLE : View.GONE);
		// A new adapter over the same quotes on every switch; the edit adapter sends its delete
		// taps to onClick.
		listView.setAdapter(edit ? new StockEditAdapter(this, quotes, 0, this) : new StockQuoteAdapter(this, quotes, settings));
		if (listView instanceof TouchInterceptor) {
			// My Portfolio's edit list: a row dragged by its handle moves the code
			((TouchInterceptor) listView).setDropListener(edit ? this : null);
		}
		if (!edit) {
			// Leaving edit mode fetches the quotes again.
			load();
		}
	}

	private void load() {
		if (getIds().isEmpty()) {
			// With no codes, the list is cleared without a request.
			onDataReceived("2", new Vector<StockQuote2>());
			return;
		}
		String[] request = { "2", UrlBuilder.buildWatchListQ((MWinner) getApplication(), getIds(), settings.getLanguage()) };
		// The same request is what the title bar's refresh runs again.
		setRefreshParams(request);
		progressDialog.show();
		requestTask = new RequestTask();
		requestTask.execute(request);
	}

	@Override
	public void onDataReceived(String code, List<?> data) {
		if (code.equals("2") && data != null) {
			quotes.clear();
			quotes.addAll((Collection<StockQuote2>) data);
			((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_edit:
			setEditMode(true);
			break;
		case R.id.button_done:
			setEditMode(false);
			break;
		case R.id.button_delete:
			// The delete button's tag is its row index.
			StockQuote2 quote = quotes.remove(((Integer) v.getTag()).intValue());
			// Integer.valueOf makes this remove(Object), which removes the code rather than the
			// element at that index.
			getIds().remove(Integer.valueOf(Integer.parseInt(quote.getSymbol())));
			saveIds();
			((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
			break;
		case R.id.layout_add_stock:
			Bundle bundle = new Bundle();
			bundle.putBoolean("add_stock", true);
			// True only for this exact class, so subclasses such as MyPortfolioActivity pass
			// false.
			bundle.putBoolean("latest_search", getClass() == LatestSearchActivity.class);
			CommonUtils.startActivityWithExtras(this, StocksFinderActivity.class, false, bundle);
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	public void onDrop(int from, int to) {
		// A drop past the last row is ignored.
		if (from == to || to >= quotes.size()) {
			return;
		}
		StockQuote2 quote = quotes.remove(from);
		quotes.add(to, quote);
		// the code goes before the code of the row now below it
		Integer id = Integer.valueOf(Integer.parseInt(quote.getSymbol()));
		getIds().remove(id);
		int next = to + 1 < quotes.size() ? getIds().indexOf(Integer.valueOf(Integer.parseInt(quotes.get(to + 1).getSymbol()))) : -1;
		// With codes A, B, C, dragging row 0 to 2 gives rows B, C, A; no row follows A, so its
		// code is appended and the codes become B, C, A. Dragging row 2 to 0 inserts C at A's
		// position 0, giving C, A, B.
		getIds().add(next < 0 ? getIds().size() : next, id);
		saveIds();
		((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows open nothing while editing.
		if (editMode) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("symbol", quotes.get(position).getSymbol());
		// Debug accounts, those with level 2 or 3 at logon, get the teletext screen.
		CommonUtils.startActivityWithExtras(this,
				((MWinner) getApplication()).isDebug() ? TeletextActivity.class : QuoteActivity.class, false, bundle);
	}
}
