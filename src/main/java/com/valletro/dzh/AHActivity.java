/*
 * Loads a list of paired share quotes from the server, shows them in a filterable list and opens a
 * quote screen when a row is tapped. onCreate sets up the ListView with a header that holds the
 * search box and captions, and a footer that holds the exchange rate. It binds an AhShareAdapter
 * to the items Vector and starts a RequestTask tagged "12". parseResponse turns the reply into
 * StockQuote3 objects, and onDataReceived copies them into items, fills the header and footer from
 * the first one and refreshes the adapter.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.AhShareAdapter;
import com.valletro.android.model.StockQuote3;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class AHActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, Filter.FilterListener {

	private TextView hShareMethodText;
	private TextView shareMethodText;
	private TextView hLastUpdateView;
	private TextView shareLastUpdateView;
	private TextView exchangeRateView;
	private ListView listView;
	private EditText searchInput;
	private List<StockQuote3> items;
	private AhShareAdapter adapter;

	/**
	 * Every change to the search text is passed to the adapter's filter, with this activity
	 * registered as the FilterListener.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.getFilter().filter(s, AHActivity.this);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner application = (MWinner) getApplication();
		// A missing username sends the user to the switch menu and stops onCreate early, leaving
		// every view field, items and adapter null.
		if (application.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.a_h);

		super.setPageId(12);

		// The page name is the layout key with "ah" appended; it is used both to clear the hook
		// and as the page name.
		final String fileName = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true,
				true)
				+ "ah";
		CommonUtils.clearHook(this, fileName);
		super.setPageName(fileName);

		listView = (ListView) findViewById(R.id.list_view_a_h);

		LayoutInflater inflater = LayoutInflater.from(this);

		application.isDebug();

		View headerView = inflater.inflate(R.layout.list_item_a_h_header, null);
		searchInput = (EditText) headerView.findViewById(R.id.edit_text_input);
		searchInput.addTextChangedListener(searchWatcher);
		searchInput.setOnKeyListener(this);
		hShareMethodText = (TextView) headerView.findViewById(R.id.text_view_method_h);
		shareMethodText = (TextView) headerView.findViewById(R.id.text_view_method_a);
		hLastUpdateView = (TextView) headerView.findViewById(R.id.text_view_last_update_h);
		shareLastUpdateView = (TextView) headerView.findViewById(R.id.text_view_last_update_a);
		// The header and its controls are attached before setAdapter is called, since older
		// ListView versions reject header views added after an adapter is set.
		listView.addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.list_item_a_h_footer, null);
		exchangeRateView = (TextView) footerView.findViewById(R.id.text_view_exchange_rate);
		listView.addFooterView(footerView, null, false);

		// items is shared with the adapter; later updates change its contents and then notify the
		// adapter instead of assigning a new list.
		items = new Vector<StockQuote3>();
		adapter = new AhShareAdapter(this, items, settings, this);
		listView.setAdapter(adapter);

		loadingDialog.show();
		requestTask = new RequestTask();
		// The first array element, "12", tags the request and must equal the path checked in
		// parseResponse and the id checked in onDataReceived.
		requestTask.execute(new String[]{"12", UrlBuilder.buildAhQuoteUrl(settings.getLanguage())});
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public List<?> parseResponse(String path, String response) {
        if (path.equals("12")) {
            // The response is split by '#'; its second part holds '|'-separated
            // entries, the first of which carries ';'-separated common fields
            CountableCursor outerCursor = CursorFactory.create(response, "#");
            String ticker = outerCursor.next();
            final String content = outerCursor.next();
            final List<StockQuote3> list = new Vector<StockQuote3>();

            CountableCursor innerCursor = CursorFactory.create(content, "|");
            final String symbolInfo = innerCursor.next();
            // The first '|' entry holds three ';' fields that every quote shares. Example:
            // "R#x;y;z|e1" yields one StockQuote3 with tag "R", note x, extra y and label z. A
            // reply with no entries after the shared one gives an empty list.
            CountableCursor marketInfoCursor = CursorFactory.create(symbolInfo, ";");
            String market = marketInfoCursor.next();
            String capitalization = marketInfoCursor.next();
            String rmb_name = marketInfoCursor.next();

            while(innerCursor.hasMore()) {
                final String itemContent = innerCursor.next();
                StockQuote3 item = new StockQuote3(itemContent);
                item.setTag(ticker);
                item.setNote(market);
                item.setExtra(capitalization);
                item.setLabel(rmb_name);

                list.add(item);
            }

            return list;
        } 
        return null;
    }

    @Override
    public void onDataReceived(final String tradeCellId, final List<?> content) {
        // The whole list is replaced on each delivery. The captions come from the first item's
        // tag, where exactly "D" means delayed data and anything else real-time. Its note and
        // extra fill the two update labels, and its label fills the exchange rate text.
        if (tradeCellId.equals("12")) {
            items.clear();
            items.addAll((Collection<? extends StockQuote3>) content);

            if (items.size() > 0) {
                StockQuote3 item = items.get(0);
                if (item.getTag().equals("D")) {
                    hShareMethodText.setText(R.string.ah_h_share_data_delay);
                    shareMethodText.setText(R.string.ah_a_share_data_delay);
                } else {
                    hShareMethodText.setText(R.string.ah_h_share_data_real);
                    shareMethodText.setText(R.string.ah_a_share_data_real);
                }

                hLastUpdateView.setText(item.getNote());
                shareLastUpdateView.setText(item.getExtra());

                // The label value is passed as a format argument to getString, which places it
                // into the exchange rate string.
                String rateStr =  String.format(getString(R.string.ah_rmb_hkd_exchange_rate, item.getLabel()));
                exchangeRateView.setText(rateStr);
            }

            // The adapter is notified even when the list is empty, so an empty reply clears the
            // rows.
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onClick(final View v) {
		super.onClick(v);

		if (v.getId() == R.id.layout_h_share) {
			// The tapped view's tag is a symbol string; trimmed and lower-cased, with ".hk"
			// removed, " 0005.HK" becomes "0005". In debug mode TeletextActivity opens, otherwise
			// QuoteActivity.
			String symbol = ((String) v.getTag()).trim().toLowerCase();
			symbol = symbol.replace(".hk", "");
			final Bundle extras = new Bundle();
			extras.putString("symbol", symbol);
			CommonUtils.startActivityWithExtras(this,
					((MWinner) getApplication()).isDebug() ? TeletextActivity.class : QuoteActivity.class, false, extras);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v.getId() == R.id.edit_text_input) {
			// Enter released in the search field hides the soft keyboard and consumes the event;
			// all other keys fall through with false.
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
				CommonUtils.hideKeyboard(this, searchInput);
				return true;
			}
		}
		return false;
	}

    @Override
    public void onFilterComplete(int count) {
    }
}
