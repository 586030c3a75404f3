/*
 * Shows corporate events in two tabs: all events for a chosen month, grouped into dated sections,
 * and result announcements for a typed stock code. onCreate builds seven month options around the
 * current month, shows tab 0 and sends request "37" for that month. Picking another month repeats
 * that request, and pressing Enter in the search box sends request "38". parseResponse turns each
 * raw reply into a CorporateAction list, and onDataReceived draws it. "37" replies are grouped by
 * end date into sorted sections, with the list scrolled to today. "38" replies fill the results
 * list under a header that is added once. eventType and stockCode go into every request URL, and
 * the selected month goes into the "37" requests.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.CorporateEventAdapter;
import com.valletro.android.adapter.SectionedAdapter;
import com.valletro.android.model.CorporateAction;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CorporateEventsActivity extends BaseActivity implements OnKeyListener,
		OnItemClickListener, OnItemSelectedListener {
	private ToggleButton allEventsButton;
	private ToggleButton resultAnnounceButton;
	private TextView allEventsText;
	private TextView resultAnnounceText;
	private TextView raTitleText;
	private TextView monthText;
	private Spinner monthSpinner;
	private ArrayAdapter<String> monthAdapter;
	private List<String> months;
	private View typeLayout;
	private View allEventsLayout;
	private View resultAnnounceLayout;
	private EditText searchInput;
	private ListView eventsListView;
	private ListView resultsListView;
	private List<CorporateAction> events;
	private List<CorporateAction> results;
	private CorporateEventAdapter resultAdapter;
	private CorporateEventAdapter[] eventAdapters;
	private SectionedAdapter sectionAdapter;
	/**
	 * Index into months. It starts at 3, the current month, matching the spinner's initial
	 * selection so that the first selection callback sends no second request.
	 */
	private int monthIndex;
	/**
	 * 1 for the all-events tab and 2 for the result-announce tab; set by showTab and passed to
	 * every request.
	 */
	private int eventType;
	private String stockCode;
	private String selectedMonth;
	private Map<String, List<CorporateAction>> eventsByDate;
	private String[] dates;
	/**
	 * Row index of today's section in the events list. getTodayPosition adds to this field, so it
	 * must be zero before each fresh computation.
	 */
	private int todayPosition;
	private TextView headerText;
	private TextView headerUpdateText;
	private int currentTab;
	private boolean headerAdded;
	private View resultHeaderLayout;

	public CorporateEventsActivity() {
		monthIndex = 3;
		headerAdded = false;
		eventType = 1;
		stockCode = "";
		currentTab = 0;
	}

	/**
	 * Each branch sets eventType, shows one layout and hides the other, and checks and disables
	 * the active toggle so it cannot be pressed again. It also colours the two labels from the
	 * theme arrays and records a page name for the tab. Switching tabs sends no request.
	 */
	private void showTab(int tab) {
		switch (tab) {
		case 0:
			eventType = 1;
			allEventsLayout.setVisibility(View.VISIBLE);
			resultAnnounceLayout.setVisibility(View.GONE);
			allEventsButton.setChecked(true);
			allEventsButton.setEnabled(false);
			resultAnnounceButton.setChecked(false);
			resultAnnounceButton.setEnabled(true);
			allEventsText.setTextColor(getResources().getColor(
					ThemeResources.corporateEventsSelectColors[settings.getTheme()]));
			resultAnnounceText.setTextColor(getResources().getColor(
					ThemeResources.corporateEventsColors[settings.getTheme()]));
			// Clear the hook
			String eventSource = CommonUtils.buildLayoutKey(getApplication(),
					settings.getLanguage(), false, true, true) + "corpevent";
			CommonUtils.clearHook(this, eventSource);
			super.setPageName(eventSource);
			break;
		case 1:
			eventType = 2;
			allEventsLayout.setVisibility(View.GONE);
			resultAnnounceLayout.setVisibility(View.VISIBLE);
			allEventsButton.setChecked(false);
			allEventsButton.setEnabled(true);
			resultAnnounceButton.setChecked(true);
			resultAnnounceButton.setEnabled(false);
			resultAnnounceText.setTextColor(getResources().getColor(
					ThemeResources.corporateEventsSelectColors[settings.getTheme()]));
			allEventsText.setTextColor(getResources().getColor(
					ThemeResources.corporateEventsColors[settings.getTheme()]));
			// Clear the hook
			String resultSource = CommonUtils.buildLayoutKey(getApplication(),
					settings.getLanguage(), false, true, true) + "resultannoun";
			CommonUtils.clearHook(this, resultSource);
			super.setPageName(resultSource);
			break;
		default:
			break;
		}
	}

	/**
	 * Always replaces the map, so a null list leaves it empty rather than holding stale dates.
	 */
	private void groupEventsByDate(List<CorporateAction> events) {
		eventsByDate = new HashMap<String, List<CorporateAction>>();
		if (events != null) {
			String key;
			List<CorporateAction> eventList = null;
			for (int i = 0; i < events.size(); i++) {
				CorporateAction event = events.get(i);
				key = event.getEndDate();
				// Events are grouped by end date; each event is added to the list stored for its
				// key, whatever order the server sends them in.
				if (!eventsByDate.containsKey(key)) {
					eventList = new ArrayList<CorporateAction>();
					eventList.add(event);
					eventsByDate.put(key, eventList);
				} else {
					eventsByDate.get(key).add(event);
				}
			}
		}
	}

	private String[] getSortedDates() {
		// Get key set
		String[] allDates = new String[eventsByDate.size()];
		Object[] tempDates = eventsByDate.keySet().toArray();
		for (int i = 0; i < tempDates.length; i++) {
			allDates[i] = (String) tempDates[i];
		}
		// Keys are sorted as strings. With the yyyy-MM-dd form that getTodayPosition matches,
		// string order is also date order.
		Arrays.sort(allDates);
		return allDates;
	}

	private int getTodayPosition() {
		// Today is formatted the same way as the end-date keys so it can be looked up directly.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // today
		String today = sdf.format(new Date());
		if (!eventsByDate.containsKey(today)) {
			todayPosition = 0;
		} else {
			int count = 0;
			// Each earlier date adds its event count, plus one for that section. For example, with
			// sorted dates A (2 events) and B (3 events) followed by today, the result is 2 + 3 +
			// 2 = 7. If today has no events, the position is 0, the top of the list.
			for (int i = 0; i < dates.length; i++) {
				if (dates[i].equals(today)) {
					todayPosition += count;
					break;
				}
				count += 1;
				List<CorporateAction> eventList = eventsByDate.get(dates[i]);
				todayPosition += eventList.size();
			}
		}
		return todayPosition;
	}

	private List<String> getMonthOptions() {
		List<String> monthOptions = new ArrayList<String>();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

		for (int i = -3; i <= 3; i++) {
			Calendar calendar = Calendar.getInstance();
			// Moving to day 1 before shifting the month stops a day such as the 31st from rolling
			// over into the following month. The lenient Calendar carries months outside 0-11 into
			// the neighbouring year, so in January an offset of -3 gives October of the year
			// before. The seven results run from three months back to three ahead, with the
			// current month at index 3.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + i);
			String output = sdf.format(calendar.getTime());

			monthOptions.add(output);
		}

		return monthOptions;
	}

	@Override
	public List<?> parseResponse(String requestCode, String data) {
		if (requestCode.equals("37")) { // All Events
			List<CorporateAction> eventList = new Vector<CorporateAction>();
			// A reply of exactly "1" or "2" produces an empty list instead of being parsed.
			if (!data.equals("1") && !data.equals("2")) {
				// The reply is split on "#": the first part is a note copied onto every event, and
				// the second holds the events separated by "|".
				CountableCursor records = CursorFactory.create(data, "#");
				String notes = records.next();
				CountableCursor items = CursorFactory.create(records.next(), "|");
				while (items.hasMore()) {
					CorporateAction event = new CorporateAction(items.next());
					event.setNotes(notes);
					eventList.add(event);
				}
			}
			return eventList;
		} else if (requestCode.equals("38")) { // Result Announce
			List<CorporateAction> resultList = new Vector<CorporateAction>();
			if (!data.equals("1") && !data.equals("2")) {
				CountableCursor records = CursorFactory.create(data, "#");
				String notes = records.next();
				CountableCursor items = CursorFactory.create(records.next(), "|");
				while (items.hasMore()) {
					// Each result is a ";"-separated record read in a fixed order: action type,
					// start date, deal price, stock code, record date, dividend.
					CountableCursor cursor = CursorFactory.create(items.next(), ";");
					CorporateAction result = new CorporateAction();
					result.setNotes(notes);
					result.setActionType(cursor.next());
					result.setStartDate(cursor.next());
					result.setDealPrice(cursor.next());
					result.setStockCode(cursor.next());
					result.setRecordDate(cursor.next());
					result.setDividend(cursor.next());
					resultList.add(result);
				}
			}
			return resultList;
		}
		// Any other request code gives null.
		return null;
	}

	@Override
	public void onDataReceived(String requestCode, List<?> data) {
		if (requestCode.equals("37")) { // All Events
			events.clear();
			if (data != null && data.size() > 0) {
				events.addAll((Collection<? extends CorporateAction>) data);
				eventsListView = (ListView) findViewById(R.id.list_view_event);

				// The sections are rebuilt from scratch on every reply, with one adapter per
				// sorted date, added in date order.
				groupEventsByDate((List<CorporateAction>) data);
				dates = getSortedDates();
				sectionAdapter = new SectionedAdapter(this,
						R.layout.list_item_header);
				eventAdapters = new CorporateEventAdapter[dates.length];

				eventsListView.setAdapter(sectionAdapter);

				for (int i = 0; i < dates.length; i++) {
					eventAdapters[i] = new CorporateEventAdapter(this,
							eventsByDate.get(dates[i]), requestCode);
					sectionAdapter.addSection(dates[i], eventAdapters[i]);
				}

				// todayPosition is still 0 for the first reply, and onItemSelected resets it
				// before later "37" requests, so the sum starts from zero.
				getTodayPosition();

				eventsListView.setSelection(todayPosition);

			} else if (sectionAdapter != null) {

				// An empty reply removes the old sections, so the list is emptied rather than left
				// showing the previous month.
				sectionAdapter.clearSections();
			}
			if (sectionAdapter != null) {
				sectionAdapter.notifyDataSetChanged();
			}
		} else if (requestCode.equals("38")) { // Result Announce
			results.clear();;
			// A new adapter over the refilled results list is created for each reply, and it is
			// set on the list view below when results exist.
			resultAdapter = new CorporateEventAdapter(this, results, "38");
			if (data != null && data.size() > 0) {
				results.addAll((Collection<? extends CorporateAction>) data);
				CorporateAction header = new CorporateAction();
				header = results.get(0);
				resultsListView = (ListView) findViewById(R.id.list_view_result);

				// Add header
				if(!headerAdded){
					((MWinner)getApplication()).isDebug();
					// The header view is inflated and added only once, because each addHeaderView
					// call would add another header row; later replies only update its two text
					// views.
					View headerLayout = LayoutInflater.from(this).inflate(
								R.layout.list_item_header, null);
					headerText = (TextView) headerLayout.findViewById(R.id.text_view_header);
					headerUpdateText = (TextView) headerLayout.findViewById(R.id.text_view_last_update);
					resultsListView.addHeaderView(headerLayout);
					headerAdded = true;
				}
				// The header is made visible again here because an empty reply hides it in the
				// else branch.
				resultHeaderLayout = (View) resultsListView.findViewById(R.id.layout_list_item_header);
				resultHeaderLayout.setVisibility(View.VISIBLE);
				resultsListView.setHeaderDividersEnabled(true);
				// The header's two texts come from the first result: its description and its
				// stock-code field.
				headerText.setText(header.getDescription());
				headerUpdateText.setText(header.getStockCode());
				resultsListView.setAdapter(resultAdapter);
				raTitleText.setVisibility(View.VISIBLE);
			} else {
				// Both views stay null until a non-empty reply has arrived, hence the checks.
				if (resultsListView != null) {
					resultsListView.setHeaderDividersEnabled(false);
				}
				if (resultHeaderLayout != null) {
					resultHeaderLayout.setVisibility(View.GONE);
				}
			}
			resultAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_all_events:
			currentTab = 0;
			showTab(currentTab);
			break;
		case R.id.button_result_announce:
			currentTab = 1;
			showTab(currentTab);
			break;
		case R.id.layout_type:
			// Tapping the month layout opens the month spinner's dropdown.
			monthSpinner.performClick();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getDataStore() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
		} else {
			setContentView(R.layout.corporate_events);
			super.initViews();
			// All events button
			allEventsButton = (ToggleButton) findViewById(R.id.button_all_events);
			allEventsButton.setOnClickListener(this);
			// Result announce button
			resultAnnounceButton = (ToggleButton) findViewById(R.id.button_result_announce);
			resultAnnounceButton.setOnClickListener(this);

			allEventsText = (TextView) findViewById(R.id.text_view_all_events);
			resultAnnounceText = (TextView) findViewById(R.id.text_view_result_announce);
			raTitleText = (TextView) findViewById(R.id.text_view_ra_title);

			// Month spinner
			months = getMonthOptions();
			monthSpinner = (Spinner) findViewById(R.id.spinner_type);
			monthAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, months);
			monthAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			monthSpinner.setAdapter(monthAdapter);
			monthSpinner.setOnItemSelectedListener(this);
			// Index 3 equals monthIndex, so the spinner's selection callback finds no change and
			// sends nothing; onCreate sends the first request itself below.
			monthSpinner.setSelection(monthIndex);
			typeLayout = findViewById(R.id.layout_type);
			typeLayout.setOnClickListener(this);
			monthText = (TextView) findViewById(R.id.text_view_month);
			monthText.setText(months.get(3));
			selectedMonth = months.get(3);

			// Edit text
			searchInput = (EditText) findViewById(R.id.edit_text_input);
			searchInput.setOnKeyListener(this);

			// Set layouts
			allEventsLayout = (View) findViewById(R.id.layout_all_events);
			resultAnnounceLayout = (View) findViewById(R.id.layout_result_announce);

			// Prepare the data source
			events = new Vector<CorporateAction>();
			results = new Vector<CorporateAction>();
			// Show the tab
			showTab(currentTab);

			// Show progress bar
			loadingDialog.show(); // Show the loading indicator

			// Send the request
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"37",
					UrlBuilder.buildCorpEventUrl(settings.getLanguage(),
							selectedMonth, eventType, stockCode) }); // All
																			// Events
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		// Reacts only to a real change of month; the request uses the current eventType and
		// stockCode.
		if (monthIndex != position) {
			monthIndex = position;
			monthSpinner.setSelection(monthIndex);
			monthText.setText(months.get(monthIndex));
			todayPosition = 0;
			// Show progress bar
			loadingDialog.show();
			// Send the request
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"37",
					UrlBuilder.buildCorpEventUrl(settings.getLanguage(),
							months.get(monthIndex), eventType, stockCode) }); // All
																					// Events
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Handle the key press
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// An empty search becomes "0"; anything else is formatted with the five-digit pattern
			// used for symbols elsewhere.
			stockCode = searchInput.getText().toString().trim();
			// check if the stock code format
			if (stockCode.equals("")) {
				stockCode = "0";
			} else {
				stockCode = CommonUtils.formatStringNumber(stockCode, "00000");
			}
			// Show progress bar
			loadingDialog.show();
			// Send the request
			requestTask = new RequestTask();
			// The month is passed as an empty string for result-announcement searches.
			requestTask.execute(new String[] { "38",
					UrlBuilder.buildCorpEventUrl(settings.getLanguage(), "", eventType,
							stockCode) }); // Result Announce
			super.setFreshness(2, false);
		}
		// Returning false leaves the key event unconsumed, so normal key handling still happens.
		return false;
	}
}
