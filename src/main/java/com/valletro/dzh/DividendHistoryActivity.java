/*
 * Lists dividend records page by page, optionally filtered by a company code typed into the list
 * header. onCreate, the search key handler, the more button and the placeholder row each start a
 * RequestTask with id "22" and a page URL. parseResponse turns the reply into DividendItem objects
 * stamped with the total page count, and onDataReceived appends them to dividendList, which the
 * adapter displays. One placeholder item kept at the end of the list stands for further pages, and
 * clicking it advances pageNumber. A global layout listener pins the layout height once and hides
 * the footer while the soft keyboard seems open.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.DividendHistoryAdapter;
import com.valletro.android.model.DividendItem;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

public class DividendHistoryActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener
{
	/**
	 * Holds the last keyboard state the layout listener saw, so the footer is shown or hidden only
	 * when that state changes.
	 */
	boolean keyboardShown = false;
	/**
	 * Set on the first layout pass, so dividendLayout's height is pinned to the content view
	 * height only once.
	 */
	private boolean layoutAdjusted = false;

	private List<DividendItem> dividendList;
	private DividendHistoryAdapter adapter;
	private DividendItem placeholderItem;

	private ListView listView;
	private LinearLayout dividendLayout;
	private EditText searchInput;
	private TextView historyText;

	/**
	 * Last page requested, starting at 1. It is compared with the total page count on the first
	 * list item to decide whether more pages remain.
	 */
	private int pageNumber;
	/**
	 * Null means all companies; otherwise it holds the zero-padded code sent in the page URL.
	 */
	private String companyCode;

	@Override
	public List<?> parseResponse(String id, String response)
	{
		List<DividendItem> result = null;

		// Only id "22" is parsed; any other id returns null.
		if (id.equals("22"))
		{
			// Only the first '#'-separated section of the response is used, and it is split on '|'
			// into records.
			CountableCursor cursor = CursorFactory.create(
										CursorFactory.create(response, "#").next(),
										"|");

			// The first record is metadata split on ';', and its second field is the total page
			// count. For example, "a;3;b" gives 3. This local shadows the field. If parsing fails
			// it stays 0, so onDataReceived adds no placeholder.
			CountableCursor metaCursor = CursorFactory.create(cursor.next(), ";");
			int pageNumber = 0;
			try
			{
				metaCursor.next();
				pageNumber = Integer.parseInt(metaCursor.next());
				metaCursor.next();
			}
			catch (Exception e)
			{
			}

			result = new Vector<DividendItem>();
			DividendItem dividend;
			// Each remaining record becomes one DividendItem, and all of them carry the same total
			// page count.
			while (cursor.hasMore())
			{
				dividend = new DividendItem(cursor.next());
				dividend.setTotalPage(pageNumber);
				result.add(dividend);
			}
		}

		return result;
	}

	@Override
	public void onDataReceived(String id, List<?> list)
	{
		if (id.equals("22"))
		{
			// The placeholder is taken out before appending, so new rows follow the old ones
			// instead of the placeholder.
			if (dividendList.contains(placeholderItem))
			{
				dividendList.remove(placeholderItem);
			}
			dividendList.addAll((List<DividendItem>)list);

			// Check whether to add placeholder
			if (dividendList.size() > 0 && dividendList.get(0).getTotalPage() > pageNumber)
			{
				// For example, a total of 3 pages on the first item with pageNumber 2 means one
				// page remains, so the placeholder is re-added at the end; at pageNumber 3 it is
				// not.
				dividendList.add(placeholderItem);
			}
			else if (dividendList.size() == 0)
			{
				// Error 10 appears only when the list is completely empty; an empty later page
				// just leaves the placeholder off.
				super.showErrorDialog(10);
			}

			// The title row is shown only when rows exist and a non-empty company filter is
			// active.
			adapter.setShowTitle(dividendList.size() > 0 && companyCode != null && !companyCode.equals(""));
			adapter.notifyDataSetChanged();
		}
	}

	public void setupKeyboardListener()
	{
		final View activityRootView = getWindow().getDecorView().findViewById(
				android.R.id.content);
		// The listener runs on every layout pass of the content view.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
	        {

		        @Override
		        public void onGlobalLayout()
		        {
			        if (!layoutAdjusted)
			        {
				        layoutAdjusted = true;
				        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dividendLayout
				                .getLayoutParams();
				        params.height = activityRootView.getHeight();
				        dividendLayout.setLayoutParams(params);
			        }

			        // The height gap between the root view and the content view is the keyboard
			        // signal. Above 100 pixels the footer is hidden; it is shown again on the
			        // first pass where the gap falls back.
			        int heightDiff = activityRootView.getRootView().getHeight()
			                - activityRootView.getHeight();
			        if (heightDiff > 100)
			        { // if more than 100 pixels, its probably a keyboard...
				        if (!keyboardShown)
				        {
					        if (footerView != null) footerView.setVisibility(View.GONE);
				        }
				        keyboardShown = true;
			        }
			        else if (keyboardShown)
			        {
				        if (footerView != null) footerView.setVisibility(View.VISIBLE);
				        keyboardShown = false;
			        }
		        }
	        });
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean logined = ((MWinner)getApplication()).getUsername() != null;
		if (logined)
		{
			setContentView(R.layout.dividend_history);

			dividendLayout = (LinearLayout) findViewById(R.id.layout_dividend_history);
			// Registered before initViews. It reads dividendLayout, which must already be assigned
			// just above.
			setupKeyboardListener();

			super.initViews();

			// A single instance is kept, because contains() and remove() in onDataReceived depend on
			// finding this same placeholder.
			placeholderItem = new DividendItem();
			placeholderItem.setPlaceholder(true);
			dividendList = new Vector<DividendItem>();
			// The adapter gets the same list instance that onDataReceived changes, so
			// notifyDataSetChanged shows those changes.
			adapter = new DividendHistoryAdapter(this, dividendList, this, settings.getTheme());

			listView = (ListView) findViewById(R.id.list_view);

			LayoutInflater inflater = LayoutInflater.from(this);
			((MWinner)getApplication()).isDebug();
			View header = inflater.inflate(R.layout.list_item_dividend_history_header, null);
			searchInput = (EditText)header.findViewById(R.id.edit_text_input);
			searchInput.setOnKeyListener(this);
			historyText = (TextView)header.findViewById(R.id.text_view_history);

			// The header is a non-selectable first row, which is why onItemClick subtracts one
			// from the position.
			listView.addHeaderView(header, null, false);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			// The first load is page 1 for all companies. The progress dialog is shown here and on
			// search, but not when loading more pages.
			pageNumber = 1;
			companyCode = null;
			progressDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "22",
					UrlBuilder.buildDividendHistoryPageUrl((MWinner)super.getApplication(), pageNumber, settings.getLanguage(), companyCode) });

			// Log page view
			String hook = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "divhistory";
			// The page key is a layout key plus "divhistory"; it is cleared and then set as this
			// page's name.
			CommonUtils.clearHook(this, hook);
			super.setPageName(hook);
		}
		else
		{
			CommonUtils.openSwitchMenu(this, 101, false);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_more:
			{
				// Requests the next page with the current company filter; onDataReceived appends it
				// to the list.
				pageNumber++;
				requestTask = new RequestTask();
				requestTask.execute(new String[] { "22",
						UrlBuilder.buildDividendHistoryPageUrl((MWinner)super.getApplication(), pageNumber, settings.getLanguage(), companyCode) });
			}
			break;
		case R.id.text_view_particular:
			{
				// Let the user the show details of particular selected
				Bundle bundle = new Bundle();
				// The row's tag holds its index into dividendList. The chosen item goes under
				// "dividend_history", the key DividendHistoryContentActivity reads.
				bundle.putSerializable("dividend_history", dividendList.get((Integer)view.getTag()));
				CommonUtils.startActivityWithExtras(this, DividendHistoryContentActivity.class, true, bundle);
			}
			break;
		case R.id.button_title_bar_back:
			{
				// A page_no of -1 in the launch bundle sends back to the switch menu with 0 and
				// true; otherwise the base class handles back.
				if (getIntent().getBundleExtra("bundle") != null
											&& getIntent().getBundleExtra("bundle").getInt("page_no") == -1)
				{
					CommonUtils.openSwitchMenu(this, 0, true);
				}
				else
				{
					super.onClick(view);
				}
			} break;
		default:
		{
			super.onClick(view);
		}
		break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		((MWinner)getApplication()).isDebug();

		// The position is shifted past the header row, so a click on the header (0 becomes -1)
		// does nothing.
		position = position - 1;
		if (position < 0) return;

		// Invoked when placeholder item is clicked
		if (adapter.getItem(position).isPlaceholder())
		{
			// Only the placeholder row loads more. onDataReceived removes the placeholder before
			// appending the next page.
			pageNumber++;
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "22",
					UrlBuilder.buildDividendHistoryPageUrl((MWinner)super.getApplication(), pageNumber, settings.getLanguage(), companyCode) });
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		switch (view.getId())
		{
		case R.id.edit_text_input:
			// Acts only on key-up of Enter, so each press searches once. Other keys return false
			// and reach the field as usual.
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// Hide the keyboard and re-request the data
					CommonUtils.hideKeyboard(this, searchInput);

					pageNumber = 1;

					String inputString = searchInput.getText().toString().trim();
					// Empty input clears the filter; otherwise the input is formatted against the
					// pattern "00000" to form the company code.
					if (inputString.equals(""))
					{
						historyText.setText(R.string.dividend_history_for_all_company);
						companyCode = null;
					}
					else
					{
						historyText.setText(R.string.dividend_history_for_one_company);
						companyCode = CommonUtils.formatStringNumber(inputString, "00000");
					}

					// Old rows are cleared and redrawn before the request, so they disappear while
					// the new search loads; pageNumber was already reset to 1.
					dividendList.clear();
					adapter.notifyDataSetChanged();
					progressDialog.show();
					requestTask = new RequestTask();
					requestTask.execute(new String[] { "22",
							UrlBuilder.buildDividendHistoryPageUrl((MWinner)super.getApplication(), pageNumber, settings.getLanguage(), companyCode) });

					// Log page view
					String hook = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "divhistory";
					CommonUtils.clearHook(this, hook);
					super.setPageName(hook);
					super.setFreshness(2, false);

					// Returning true consumes the Enter key-up.
					return true;
				}
			}
			break;
		default:
			return false;
		}

		return false;
	}

}
