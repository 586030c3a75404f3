/*
 * Shows IPO lists (current, upcoming or listed) for the page id in the launch bundle, fetching
 * them through the base activity's request task and showing them through an IpoAdapter over a
 * shared Vector. onCreate picks the layout, builds the list header and starts the request.
 * parseResponse turns the raw reply into StockQuote4 items, and onDataReceived replaces the list
 * contents and refreshes the adapter. Only the listed page (37) shows the header's sort and
 * data-type rows; its three sort buttons flip a per-column direction flag, re-sort the same Vector
 * in place and highlight the chosen button. Typing in the header's search box filters the adapter.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.IpoAdapter;
import com.valletro.android.model.StockQuote4;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class IPOListActivity extends BaseActivity implements View.OnClickListener,
		View.OnKeyListener, Filter.FilterListener {
	private TextView industryNameView;
	private TextView methodView;
	private TextView lastUpdateView;
	
	private CheckedTextView sortListDateView;
	private CheckedTextView sortFirstDayView;
	private CheckedTextView sortAccPerchangeView;
	private int pageId;
	private ListView listView;
	private List<StockQuote4> ipoList;
	private IpoAdapter adapter;

	private EditText searchInput;
	
	/**
	 * Rows are picked by settings.getTheme() and columns are left, center, right. The color
	 * index must therefore be 0 or 1.
	 */
	private static int[][] sortIcons = {
		{R.drawable.left, R.drawable.center, R.drawable.right},
		{R.drawable.left_dark, R.drawable.center_dark, R.drawable.right_dark}
	};
	
	/**
	 * Same layout as sortIcons, with the row picked by theme and the column by button position;
	 * updateSortIcons uses these for the button currently chosen.
	 */
	private static int[][] passIcons = {
		{R.drawable.left_pass, R.drawable.center_pass, R.drawable.right_pass},
		{R.drawable.left_pass_dark, R.drawable.center_pass_dark, R.drawable.right_pass_dark}
	};
	
	/**
	 * The comparators read these flags at compare time. Each sort click flips its own flag before
	 * sorting, so the first click on a button sorts with that flag false.
	 */
	private boolean listDateAscending = true;
	private boolean firstDayAscending = true;
	private boolean accPerchangeAscending = true;
	
	/**
	 * Gives the button with the given id its passIcons entry and the other two their plain
	 * sortIcons entry; ids other than the three sort buttons change nothing. Needs the three sort
	 * views to be set, which onCreate does only on page 37.
	 */
	private void updateSortIcons(int id) {
		switch (id) {
		case R.id.ipo_sort_type_acc_perchange:
			sortListDateView.setBackgroundResource(sortIcons[settings.getTheme()][0]);
			sortFirstDayView.setBackgroundResource(sortIcons[settings.getTheme()][1]);
			sortAccPerchangeView.setBackgroundResource(passIcons[settings.getTheme()][2]);
			break;
		case R.id.ipo_sort_type_first_day:
			sortListDateView.setBackgroundResource(sortIcons[settings.getTheme()][0]);
			sortFirstDayView.setBackgroundResource(passIcons[settings.getTheme()][1]);
			sortAccPerchangeView.setBackgroundResource(sortIcons[settings.getTheme()][2]);
			break;
		case R.id.ipo_sort_type_list_date:
			sortListDateView.setBackgroundResource(passIcons[settings.getTheme()][0]);
			sortFirstDayView.setBackgroundResource(sortIcons[settings.getTheme()][1]);
			sortAccPerchangeView.setBackgroundResource(sortIcons[settings.getTheme()][2]);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a logged-in user, the switch menu opens and onCreate returns before any view or
		// list is set up.
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// A missing bundle leaves pageId at 0; a bundle without "page_id" gives 35, the
			// current IPO page.
			pageId = bundle.getInt("page_id", 35);
		}

		if (pageId == 37) {
			setContentView(R.layout.listed_ipos);
		} else {
			setContentView(R.layout.ipos);
		}
		
		super.setPageId(pageId);
		
		listView = (ListView) findViewById(R.id.list_view_ipo);

		// A single header row holds the search box on every page, and on page 37 also the sort
		// buttons and the method and last-update text.
		View view = LayoutInflater.from(this).inflate(R.layout.list_item_ipo_header, null);
		
		if (pageId == 37) {
			view.findViewById(R.id.ipo_sort_type).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ipo_data_type).setVisibility(View.VISIBLE);
			methodView = (TextView) view.findViewById(R.id.text_view_method);
			lastUpdateView = (TextView) view.findViewById(R.id.text_view_last_update);
	        sortListDateView = (CheckedTextView) view.findViewById(R.id.ipo_sort_type_list_date);
	        sortListDateView.setOnClickListener(this);
	        sortFirstDayView = (CheckedTextView) view.findViewById(R.id.ipo_sort_type_first_day);
	        sortFirstDayView.setOnClickListener(this);
	        sortAccPerchangeView = (CheckedTextView) view.findViewById(R.id.ipo_sort_type_acc_perchange);
	        sortAccPerchangeView.setOnClickListener(this);
	        // Starts with the list-date button highlighted, matching the "listedipo_date" page
	        // name set below for page 37.
	        updateSortIcons(R.id.ipo_sort_type_list_date);
		}
		
		// Business code for searching keyword
		searchInput = (EditText) view.findViewById(R.id.edit_text_input);
		searchInput.addTextChangedListener(searchWatcher);
		searchInput.setOnKeyListener(this);
		
        listView.addHeaderView(view);
		
		((MWinner) getApplication()).isDebug();
		
		// A Vector shared with the adapter. onDataReceived and the sorts change it in place, so the
		// adapter must keep this same instance.
		ipoList = new Vector<StockQuote4>();
		
		adapter = new IpoAdapter(this, ipoList, settings, this, settings.getTheme(), pageId);

        listView.setAdapter(adapter);
		
		loadingDialog.show();
		
		requestTask = new RequestTask();
		// The request type string ("31", "32", "33") is what onDataReceived and parseResponse match
		// on. Keep the three in step when changing one.
		switch (pageId) {
		case 35:
			String name = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "currentipo";
			CommonUtils.clearHook(this, name);
			super.setPageName(name);
			requestTask.execute("31", UrlBuilder.buildCurrentIpoUrl(settings.getLanguage()));
			break;
		case 36:
			name = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "upcomingipo";
			CommonUtils.clearHook(this, name);
			super.setPageName(name);
			requestTask.execute("32", UrlBuilder.buildUpcomingIpoUrl(settings.getLanguage()));
			break;
		case 37:
			name = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "listedipo_date";
			CommonUtils.clearHook(this, name);
			super.setPageName(name);
			// Only the listed page stores its request type and URL with setRefreshParams; the same
			// pair is then requested at once.
			setRefreshParams(new String[] { "33", UrlBuilder.buildListedIpoUrl(settings.getLanguage()) });
			requestTask.execute("33", UrlBuilder.buildListedIpoUrl(settings.getLanguage()));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDataReceived(String type, List<?> list) {
		if (type.equals("31") || type.equals("32") ||
				type.equals("33")) {
			ipoList.clear();
			// The unchecked cast relies on parseResponse building StockQuote4 items for these
			// three types.
			ipoList.addAll((Collection<? extends StockQuote4>) list);
			// On page 33, parseResponse copies method and last-update into every quote's bid and
			// ask fields, so reading the first quote is enough. An empty list leaves the header
			// text unchanged.
			if (type.equals("33") && ipoList.size() > 0) {
				StockQuote4 stock = ipoList.get(0);
				// "D" in the bid field selects the delayed label; any other value shows the
				// real-time label.
				if (stock.getBidPrice().equals("D")) {
					methodView.setText(R.string.delay_15_mins);
				} else {
					methodView.setText(R.string.real_time_request);
				}
				lastUpdateView.setText(stock.getAskPrice());
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_bar_back:
			// The back button only short-circuits when the launch bundle has page_no -1: it then
			// opens switch menu 0 and skips the base handling. Otherwise it breaks out and reaches
			// super.onClick.
			if (getIntent().getBundleExtra("bundle") != null 
					&& getIntent().getBundleExtra("bundle").getInt("page_no") == -1) {
				CommonUtils.openSwitchMenu(this, 0, true);
				return;
			}
			break;
		case R.id.layout_ipo_desp:
			// Each row's description view carries its stock symbol as a String tag, trimmed of
			// surrounding whitespace before it goes into the bundle.
			String symbol = ((String) v.getTag()).trim();
			Bundle bundle = new Bundle();
			bundle.putString("symbol", symbol);
			Class<?> panelQuote;
			// The app's debug flag decides which quote screen opens for the symbol.
			if (((MWinner) getApplication()).isDebug()) {
				panelQuote = TeletextActivity.class;
			} else {
				panelQuote = QuoteActivity.class;
			}
			CommonUtils.startActivityWithExtras(this,
					panelQuote, false, bundle);
			return;
		case R.id.text_view_industry_name:
			// View.findViewById returns the view itself when its own id matches, so this reads the
			// clicked view's own text as the industry name.
			industryNameView = (TextView) v.findViewById(R.id.text_view_industry_name);
			String industryName = industryNameView.getText().toString();
			Bundle bundle_industry = new Bundle();
			bundle_industry.putString("industry_name", industryName);
			Class<?> panelInduTop = IndustryTopTenActivity.class;
			CommonUtils.startActivityWithExtras(this,
					panelInduTop, false, bundle_industry);
			return;
		case R.id.ipo_sort_type_list_date:
			// Each sort button sets its own page name before sorting: "listedipo_date",
			// "listedipo_perform" or "listedipo_accperform".
			String name = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "listedipo_date";
			CommonUtils.clearHook(this, name);
			super.setPageName(name);
			// With the initial value true, the first click sets listDateAscending to false, which
			// puts earlier dates first; later clicks alternate.
			if (listDateAscending) {
				listDateAscending = false;
			} else {
				listDateAscending = true;
			}
			
			ListDateComparator listDateComparator = new ListDateComparator();
	        // Sorting the shared Vector in place and then notifying the adapter updates the rows
	        // without swapping the list.
	        Collections.sort(ipoList, listDateComparator);
	        adapter.notifyDataSetChanged();
	        updateSortIcons(R.id.ipo_sort_type_list_date);
			return;
		case R.id.ipo_sort_type_first_day:
			name = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "listedipo_perform";
			CommonUtils.clearHook(this, name);
			super.setPageName(name);
			// The first click turns firstDayAscending false, which puts the largest first-day
			// change at the top.
			if (firstDayAscending) {
				firstDayAscending = false;
			} else {
				firstDayAscending = true;
			}
			
			FirstDayComparator firstDayComparator = new FirstDayComparator();
	        Collections.sort(ipoList, firstDayComparator);
	        adapter.notifyDataSetChanged();
	        updateSortIcons(R.id.ipo_sort_type_first_day);
			return;
		case R.id.ipo_sort_type_acc_perchange:
			name = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "listedipo_accperform";
			CommonUtils.clearHook(this, name);
			super.setPageName(name);
			if (accPerchangeAscending) {
				accPerchangeAscending = false;
			} else {
				accPerchangeAscending = true;
			}
			
			AccPerchangeComparator accPerchangeComparator = new AccPerchangeComparator();
	        Collections.sort(ipoList, accPerchangeComparator);
	        adapter.notifyDataSetChanged();
	        updateSortIcons(R.id.ipo_sort_type_acc_perchange);
			return;
		}
		super.onClick(v);
	}
	
	/**
	 * The list date comes from getListedDate with "/" removed and is compared as a number. For
	 * example, "2013/05/21" becomes 20130521. Ascending puts later dates first. A parse failure
	 * makes the pair compare equal.
	 */
	class ListDateComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			long first = 0;
			long second = 0;

			StockQuote4 dataFirst = (StockQuote4) lhs;
			StockQuote4 dataSecond = (StockQuote4) rhs;
			try {
				first = Long.parseLong(dataFirst.getListedDate().replace("/", ""));
				second = Long.parseLong(dataSecond.getListedDate().replace("/", ""));

				if (first > second) {
					if (listDateAscending) {
						return -1;
					} else {
						return 1;
					}
				} else if (first < second) {
					if (listDateAscending) {
						return 1;
					} else {
						return -1;
					}
				} else {
					return 0;
				}
			} catch (Exception e) {
			}
			return 0;
		}
	}
	
	/**
	 * Ranks by getFirstDayChange with "%" removed, as a float. For example, "12.5%" becomes 12.5. An
	 * unparsable value counts as 0%, so those rows sit among the zero-change rows.
	 */
	class FirstDayComparator implements Comparator<Object> {
		private float parseFirstDay(StockQuote4 data) {
			String change = data.getFirstDayChange();
			float value = CommonUtils.parseFloatOrNaN(change == null ? null : change.replace("%", ""));
			return Float.isNaN(value) ? 0 : value;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			float first = 0;
			float second = 0;

			StockQuote4 dataFirst = (StockQuote4) lhs;
			StockQuote4 dataSecond = (StockQuote4) rhs;
			first = parseFirstDay(dataFirst);
			second = parseFirstDay(dataSecond);

			// Unlike the list-date comparator, true here means smallest value first. For example,
			// with 3.0 against -1.5 and the flag true this returns 1, so -1.5 sorts ahead.
			if (first > second) {
				if (firstDayAscending) {
					return 1;
				} else {
					return -1;
				}
			} else if (first < second) {
				if (firstDayAscending) {
					return -1;
				} else {
					return 1;
				}
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Orders by getAccumulatedPercentChange with "%" removed, as a float, and "N/A" counts as 0.
	 * The flag works as in FirstDayComparator, where true puts the smallest value first. A value
	 * that fails to parse, or a null, throws inside the try; the stack trace is printed and the
	 * pair compares equal.
	 */
	class AccPerchangeComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			float first = 0;
			float second = 0;

			StockQuote4 dataFirst = (StockQuote4) lhs;
			StockQuote4 dataSecond = (StockQuote4) rhs;
			try {
				first = dataFirst.getAccumulatedPercentChange().equals("N/A") ? 0 : Float.parseFloat(dataFirst.getAccumulatedPercentChange().replace("%", ""));
				second = dataSecond.getAccumulatedPercentChange().equals("N/A") ? 0 : Float.parseFloat(dataSecond.getAccumulatedPercentChange().replace("%", ""));

				if (first > second) {
					if (accPerchangeAscending) {
						return 1;
					} else {
						return -1;
					}
				} else if (first < second) {
					if (accPerchangeAscending) {
						return -1;
					} else {
						return 1;
					}
				} else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	/**
	 * Returns null for types other than 31, 32 and 33, and an empty list when the reply is just
	 * "1" or "2". Every quote gets the method in its bid field and the last update in its ask
	 * field; for 31 and 32 both stay as the initial empty strings.
	 */
	@Override
	public List<?> parseResponse(String type, String result) {
		if (type.equals("31") || type.equals("32") ||
				type.equals("33")) {
			List<StockQuote4> items = new Vector<StockQuote4>();
			
			if (result.equals("1") || result.equals("2")) {
				return items;
			}
	
			String method = "";
			String lastUpdate = "";

			String str = "";
			// Everything from the last '#' onward is dropped, so "R1|R2#T" becomes "R1|R2"; a
			// reply without '#' is kept whole.
			int index = result.lastIndexOf('#');
			if (index != -1) {
				str = result.substring(0, index);
			} else {
				str = result;
			}
			
			final CountableCursor cursor = CursorFactory.create(str, "|");
			
			// The listed IPO response starts with "method#last update" before the quotes
			if (type.equals("33")) {
				// On page 33 the first cursor item is consumed as the header, so the loop below
				// starts at the first quote.
				CountableCursor item = CursorFactory.create(cursor.next(), "#");
				method = item.next();
				lastUpdate = item.next();
			}

			while (cursor.hasMore()) {
				// Each remaining item becomes one quote built from its text and the request type.
				StockQuote4 quote = new StockQuote4(cursor.next(), type);
				quote.setBidPrice(method);
				quote.setAskPrice(lastUpdate);
				items.add(quote);
			}

			return items;
		}
		return null;
	}
	
	/**
	 * Every change to the search text reruns the adapter's filter with this activity as the
	 * listener. onFilterComplete does nothing, so the adapter alone updates the rows.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.getFilter().filter(s, IPOListActivity.this);
		}
	};

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter on key-up in the search box is consumed, and it hides the keyboard. Key-down
        // and all other keys return false and keep their default handling.
        if (v.getId() == R.id.edit_text_input && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
        	CommonUtils.hideKeyboard(this, searchInput);
        	return true;
        }
        return false;
	}

	@Override
	public void onFilterComplete(int count) {
	}
}
