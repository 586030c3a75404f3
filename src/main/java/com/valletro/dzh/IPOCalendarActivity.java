/*
 * Shows the IPO listings of one month, either as a month grid with the chosen day's entries below
 * it or as a list grouped by listing date. Changing month, the today button and the month-mode
 * button each fetch that month's data with a RequestTask using code "39". parseResponse turns the
 * reply into StockQuote4 items, and onDataReceived groups them by listing date, marks the grid
 * days that have entries and refills the list. calendarModel holds the shown year and month, and
 * refreshYearMonth copies them into the year and month fields, so it must run before
 * currentMonthString or a request URL is built. The grid and day adapters keep the same list
 * objects for the activity's life, so those lists are cleared, refilled and then notified.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.MonthGridModel;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.CalendarAdapter;
import com.valletro.android.adapter.IpoCalendarAdapter;
import com.valletro.android.adapter.SectionedAdapter;
import com.valletro.android.model.FlagSet;
import com.valletro.android.model.StockQuote4;
import com.valletro.tanrich.R;
import com.valletro.util.CursorFactory;
import com.valletro.util.CountableCursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IPOCalendarActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Pattern for today's selected-date key. For formatting, SimpleDateFormat prints a full year
     * when the count of y letters is not 2, so this gives the same "2024-03-05" form as the
     * "yyyy-MM-dd" keys built elsewhere.
     */
    private String dateFormat = "yyy-MM-dd";

    private ImageButton previousButton;

    private ImageButton nextButton;

    private TextView titleView;

    private ListView listView;

    private CheckedTextView listCheckedView;

    private CheckedTextView todayCheckedView;

    private CheckedTextView monthCheckedView;

    private MonthGridModel calendarModel;

    private CalendarAdapter calendarAdapter;

    private GridView calendarGrid;

    private int viewMode = 0; // 0 month view; 1 list view

    private String monthKey;

    /**
     * Listing date to entries, holding only the shown month's items. Only groupCurrentMonth fills
     * it, and the list mode reads it.
     */
    private Map<String, List<StockQuote4>> monthMap;

    private SectionedAdapter listAdapter;

    private IpoCalendarAdapter dayAdapter;

    private IpoCalendarAdapter[] dateAdapters;

    private int year;

    private int month;

    /**
     * Keys of monthMap in ascending order, one per list-mode section.
     */
    private String[] dateKeys;

    /**
     * List position of today's section, written by findTodayPosition and passed to setSelection.
     */
    private int todayPosition;

    /**
     * "yyyy-MM-dd" key of the day whose entries fill dayIpoList after a response, or "" when the
     * shown month is not the current one.
     */
    private String selectedDate;

    private View weekLayout;

    /**
     * Six weeks of seven cells from calendarModel.getCells(), replaced after each month change
     * before buildCalendarItems flattens it.
     */
    private FlagSet[][] calendarDays = new FlagSet[6][7];

    /**
     * Flattened grid cells backing calendarAdapter. The adapter keeps this instance, so callers
     * clear it, rebuild it and then notify.
     */
    private List<FlagSet> calendarItems;

    /**
     * Items of the most recent response; list mode regroups them without a new request.
     */
    private List<StockQuote4> ipoList;

    /**
     * Entries of one day backing dayAdapter, refilled in place.
     */
    private List<StockQuote4> dayIpoList;

    private String selectedMonthKey;

    /**
     * Today's "yyyy-MM", set once in onCreate and compared with selectedMonthKey to decide whether
     * today stays selected after a month change.
     */
    private String currentMonthKey;
		
		/**
		 * Listing date to entries over the whole last response in month mode. It is used to mark
		 * grid days and to fill the day list on a cell tap.
		 */
		private Map<String, List<StockQuote4>> dateMap;

    /**
     * Month is 0-based, as Calendar expects. For example formatDate(2024, 2, 5) gives
     * "2024-03-05".
     */
    private String formatDate(int y, int m, int d) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, m);
        calendar.set(Calendar.DAY_OF_MONTH, d);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    /**
     * Appends to calendarItems without clearing it, so each caller clears the list first. It gives
     * 35 cells, or 42 when the sixth row starts inside the shown month.
     */
    private List<FlagSet> buildCalendarItems() {
        for (int i = 0; i < calendarDays.length; i++) {
            for (int j = 0; j < calendarDays[i].length; j++) {
                // getSize() is passed as the month and getDay() as the day of the cell, combined
                // with the model's year.
                String key = formatDate(calendarModel.getYear(), calendarDays[i][j].getSize(), calendarDays[i][j].getDay());
                // A day with entries in dateMap is marked collapsed. While dateMap is null, as
                // before the first response, no day is marked.
                if (dateMap != null && dateMap.containsKey(key)) {
                    calendarDays[i][j].setCollapsed(true);
                }
                // The sixth row is kept only when its first cell belongs to the shown month;
                // otherwise the grid shows five weeks.
                if (i == 5) {
                    if (calendarDays[5][0].isCurrentMonth()) {
                        calendarItems.add(calendarDays[i][j]);
                    }
                } else {
                    calendarItems.add(calendarDays[i][j]);
                }

            }
        }

        return calendarItems;
    }

    /**
     * m is 0-based. Language 0 indexes the month-name array with it, and languages 1 and 2 show m
     * + 1 between the year and month suffixes. Any other language value leaves the title
     * unchanged.
     */
    private void setTitle(int y, int m) {
        switch (settings.getLanguage()) {
            case 0: {
                String[] months = getResources().getStringArray(R.array.month);
                titleView.setText(months[m] + " " + y);
            }

            break;
            case 1: {
                titleView.setText(y + getString(R.string.ipo_calendar_title_text_year) +
                        (m + 1) + getString(R.string.ipo_calendar_title_text_month));
            }

            break;
            case 2: {
                titleView.setText(y + getString(R.string.ipo_calendar_title_text_year) +
                        (m + 1) + getString(R.string.ipo_calendar_title_text_month));
            }

            break;
        }
    }

    /**
     * Builds monthMap from the items whose listing date passes isSameMonth against the shown
     * "yyyy-MM". Entries for one date keep their input order. A null list gives an empty map.
     */
    private void groupCurrentMonth(List<StockQuote4> list) {
        monthKey = currentMonthString();
        monthMap = new HashMap<String, List<StockQuote4>>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                StockQuote4 item = list.get(i);
                String time = item.getListingDate();
                if (isSameMonth(monthKey, time)) {
                    if (!monthMap.containsKey(time)) {
                        List<StockQuote4> seqList = new ArrayList<StockQuote4>();
                        seqList.add(item);
                        monthMap.put(time, seqList);
                    } else {
                        List<StockQuote4> existList = monthMap.get(time);
                        existList.add(item);
                    }
                }
            }
        }
    }

    /**
     * month becomes 1-based, for example 3 for March, while calendarModel.getMonth() stays
     * 0-based. This form is what gets passed to buildIpoEventsUrlForMonth.
     */
    private void refreshYearMonth() {
        year = calendarModel.getYear();
        month = calendarModel.getMonth() + 1;
    }
	
	/**
	 * Same grouping as groupCurrentMonth, but over every item with no month filter, into dateMap.
	 */
	private void groupByDate(List<StockQuote4> list) {
        dateMap = new HashMap<String, List<StockQuote4>>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                StockQuote4 item = list.get(i);
                String time = item.getListingDate();
                if (!dateMap.containsKey(time)) {
                    List<StockQuote4> seqList = new ArrayList<StockQuote4>();
                    seqList.add(item);
                    dateMap.put(time, seqList);
                } else {
                    List<StockQuote4> existList = dateMap.get(time);
                    existList.add(item);
                }

            }
        }
    }

    /**
     * Both strings are parsed with "yyyy-MM", which reads only the leading part, so "2024-03-15"
     * yields month index 2. Only the two month indexes are compared. If the first parse fails,
     * both stay 0 and the result is true.
     */
    private boolean isSameMonth(String first, String second) {
        int a = 0;
        int b = 0;
        try {
            Calendar ca = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
            ca.setTime(format.parse(first));
            a = ca.get(Calendar.MONTH);
            ca.setTime(format.parse(second));
            b = ca.get(Calendar.MONTH);
        } catch (Exception e) {
            // an unparsable date counts as month 0
        }

        if (a == b) {
            return true;
        }

        return false;
    }

    /**
     * Returns Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, and callers subtract 1 to
     * index the day_of_week array. If parsing fails, the weekday of the current moment is
     * returned.
     */
    private int getDayOfWeek(String time) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            calendar.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar.get(Calendar.DAY_OF_WEEK);

    }

    private String formatNow(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date());
    }

    /**
     * Needs monthMap and dateKeys from the same grouping. It adds the entry count of every section
     * before today's plus one for each such section. For example, with 2 entries on the 4th, 1 on
     * the 7th and today the 10th: 3 + 2 = 5. The result is 0 when today has no entries.
     */
    private int findTodayPosition() {
        todayPosition = 0;
        int section = 0;
        int total = 0;
        String now = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        if (monthMap.containsKey(now)) {
            // Today is a key of monthMap, and dateKeys holds those same keys, so the loop stops at
            // today's key before running past the array.
            while ((section < dateKeys.length)
                    && (!dateKeys[section].equals(now))) {
                total++;
                List<StockQuote4> ts = monthMap
                        .get(dateKeys[section]);
                todayPosition += ts.size();
                section++;
            }

            todayPosition = todayPosition + total;
        }

        return todayPosition;
    }

    /**
     * "yyyy-MM-dd" keys sort as text in date order, so Arrays.sort gives chronological sections.
     */
    private String[] sortedDateKeys() {
        String[] sortedKeys = new String[monthMap.size()];
        Object[] rawFeedTime = monthMap.keySet().toArray();
        for (int i = 0; i < rawFeedTime.length; i++) {
            sortedKeys[i] = (String) rawFeedTime[i];
        }
        Arrays.sort(sortedKeys);

        return sortedKeys;
    }

    /**
     * Uses the year field set by refreshYearMonth together with the model's 0-based month, so
     * refreshYearMonth must run first after any month change.
     */
    private String currentMonthString() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, calendarModel.getMonth());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(calendar.getTime());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public List<?> parseResponse(String requestCode, String result) {
        // Only request code "39" is handled here; any other code yields null, which onDataReceived
        // also ignores.
        if (requestCode.equals("39")) {
            // A reply of exactly "1" or "2" gives an empty list, which onDataReceived treats like
            // no data.
            List list = new Vector();
            if (result.equals("1") || result.equals("2")) {
                return list;
            }

            // Everything from the last "#" on is dropped before the records are split.
            int index = result.lastIndexOf("#");
            if (index != -1) {
                result = result.substring(0, index);
            }
            // Records are separated by "|", and each record's first three ";"-separated values are
            // set, in order, as volume, tag and name of a new StockQuote4.
            CountableCursor factory1 = com.valletro.util.CursorFactory
                    .create(result, "|");
            while (factory1.hasNext()) {
                CountableCursor factory2 = com.valletro.util.CursorFactory
                        .create(factory1.next(), ";");
                StockQuote4 item = new StockQuote4();
                item.setVolume(factory2.next());
                item.setTag(factory2.next());
                item.setName(factory2.next());
                list.add(item);
            }

            return list;
        }

        return null;
    }

    @Override
    public void onDataReceived(String requestCode, List<?> result) {
        if (requestCode.equals("39")) {
            // In month mode the response replaces ipoList and dateMap, the grid is rebuilt so days
            // with entries get marked, and the day list shows the selected date's entries.
            if (viewMode == 0) {
                ipoList.clear();
                if (result != null && result.size() > 0) {
                    ipoList.addAll((List<StockQuote4>) result);
					groupByDate(ipoList);
                    dayIpoList.clear();
					
                    // dateMap.get("") finds nothing here unless an entry has an empty listing
                    // date, so another month opens with an empty day list.
                    if (dateMap.get(selectedDate) != null) {
                        dayIpoList.addAll(dateMap.get(selectedDate));
                    } else {
                        dayIpoList.clear();
                    }
					calendarItems.clear();
					buildCalendarItems();
					calendarAdapter.notifyDataSetChanged();

                } else {
                    dayIpoList.clear();
                }
				
                dayAdapter.notifyDataSetChanged();
            } else if (viewMode == 1) {
                ipoList.clear();
                if (result != null && result.size() > 0) {
                    ipoList.addAll((List<StockQuote4>) result);
                    groupCurrentMonth(ipoList);
                    dateKeys = sortedDateKeys();
                    listAdapter = new SectionedAdapter(IPOCalendarActivity.this,
                            R.layout.list_item_header);
                    dateAdapters = new IpoCalendarAdapter[dateKeys.length];

                    listView.setAdapter(listAdapter);
                    for (int i = 0; i < dateKeys.length; i++) {
                        dateAdapters[i] = new IpoCalendarAdapter(
                                IPOCalendarActivity.this, monthMap
                                .get(dateKeys[i]), settings);
                        String[] dayOfWeek = getResources().getStringArray(
                                R.array.day_of_week);
                        // Section titles are the weekday name and the date joined by ";", for
                        // example the day_of_week entry at index 0 for a Sunday.
                        listAdapter.addSection(
                                dayOfWeek[getDayOfWeek(dateKeys[i]) - 1] + ";"
                                        + dateKeys[i], dateAdapters[i]);
                    }

                    listAdapter.notifyDataSetChanged();
                    findTodayPosition();
                    listView.setSelection(todayPosition);
                } else {
                    listAdapter.clearSections();
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Previous, next and the off-month cell taps all follow one order: move the model,
            // rebuild the cells, set the title, refresh year and month, then request the new
            // month.
            case R.id.image_button_previous:
                calendarModel.previousMonth();
                calendarDays = calendarModel.getCells();
                calendarItems.clear();
                buildCalendarItems();
                calendarAdapter.notifyDataSetChanged();
                setTitle(calendarModel.getYear(), calendarModel.getMonth());
                refreshYearMonth();
                selectedMonthKey = currentMonthString();
                // Today stays selected only when the new month is the current month; otherwise no
                // day is selected.
                selectedDate = currentMonthKey.equals(selectedMonthKey) ? formatNow(dateFormat)
                        : "";
                loadingDialog.show();
                requestTask = new RequestTask();
                requestTask
                        .execute(new String[]{
                                        "39",
                                        UrlBuilder.buildIpoEventsUrlForMonth(
                                                settings.getLanguage(), year,
                                                month)});
                break;
            case R.id.image_button_next:
                calendarModel.nextMonth();
                calendarDays = calendarModel.getCells();
                calendarItems.clear();
                buildCalendarItems();
                calendarAdapter.notifyDataSetChanged();
                setTitle(calendarModel.getYear(), calendarModel.getMonth());
                refreshYearMonth();
                selectedMonthKey = currentMonthString();
                selectedDate = currentMonthKey.equals(selectedMonthKey) ? formatNow(dateFormat)
                        : "";
                loadingDialog.show();
                requestTask = new RequestTask();
                requestTask
                        .execute(new String[]{
                                        "39",
                                        UrlBuilder.buildIpoEventsUrlForMonth(
                                                settings.getLanguage(), year,
                                                month)});
                break;
            // Resets to the current month and selects today without comparing month keys.
            case R.id.checked_textview_today:
                calendarModel.resetToToday();
                calendarDays = calendarModel.getCells();
                calendarItems.clear();
                buildCalendarItems();
                calendarAdapter.notifyDataSetChanged();
                refreshYearMonth();
                setTitle(calendarModel.getYear(), calendarModel.getMonth());
                selectedDate = formatNow(dateFormat);
                loadingDialog.show();
                requestTask = new RequestTask();
                requestTask
                        .execute(new String[]{
                                        "39",
                                        UrlBuilder.buildIpoEventsUrlForMonth(
                                                settings.getLanguage(), year,
                                                month)});
                break;
            // Switches back to the grid layout and requests the shown month again, so dateMap and
            // the grid marks are rebuilt when the reply arrives.
            case R.id.checked_textview_month:
                viewMode = 0;
                weekLayout.setVisibility(View.VISIBLE);
                monthCheckedView.setChecked(true);
                monthCheckedView.setClickable(false);
                listCheckedView.setChecked(false);
                listCheckedView.setClickable(true);
                calendarGrid.setVisibility(View.VISIBLE);
                listView.setAdapter(dayAdapter);
                loadingDialog.show();
                requestTask = new RequestTask();
                requestTask.execute(new String[]{
                        "39",
                        UrlBuilder.buildIpoEventsUrlForMonth(settings.getLanguage(),
                                year, month)});
								
                // The day list is filled at once from monthMap, and the pending request then
                // replaces it in onDataReceived.
                listView.setAdapter(dayAdapter);
                // Reads monthMap, which groupCurrentMonth fills when the list mode is opened.
                dayIpoList.clear();
                if (monthMap.get(selectedDate) != null) {
                    dayIpoList.addAll(monthMap.get(selectedDate));
                }
                dayAdapter.notifyDataSetChanged();
                // The page name differs by mode, so each mode switch rebuilds its key, clears its
                // hook and registers it.
                String monthPageKey = CommonUtils.buildLayoutKey(getApplication(),
                        settings.getLanguage(), false, true, true) + "ipocalendar_month";
                CommonUtils.clearHook(IPOCalendarActivity.this, monthPageKey);
                super.setPageName(monthPageKey);
                break;
            // List mode sends no request. It regroups ipoList from the last response into sorted
            // sections for the shown month.
            case R.id.checked_textview_list:
                viewMode = 1;
                weekLayout.setVisibility(View.GONE);
                listCheckedView.setChecked(true);
                listCheckedView.setClickable(false);
                monthCheckedView.setChecked(false);
                monthCheckedView.setClickable(true);
                calendarGrid.setVisibility(View.GONE);
                groupCurrentMonth(ipoList);
                dateKeys = sortedDateKeys();
                listAdapter = new SectionedAdapter(IPOCalendarActivity.this,
                        R.layout.list_item_header);
                dateAdapters = new IpoCalendarAdapter[dateKeys.length];
                listView.setAdapter(listAdapter);
                for (int i = 0; i < dateKeys.length; i++) {
                    dateAdapters[i] = new IpoCalendarAdapter(
                            IPOCalendarActivity.this, monthMap
                            .get(dateKeys[i]), settings);
                    String[] dayOfWeek = getResources().getStringArray(
                            R.array.day_of_week);
                    listAdapter
                            .addSection(
                                    dayOfWeek[getDayOfWeek(dateKeys[i]) - 1]
                                            + ";" + dateKeys[i],
                                    dateAdapters[i]);

                }

                listAdapter.notifyDataSetChanged();
                findTodayPosition();
                listView.setSelection(todayPosition);
                String listPageKey = CommonUtils.buildLayoutKey(getApplication(),
                        settings.getLanguage(), false, true, true) + "ipocalendar_list";
                CommonUtils.clearHook(IPOCalendarActivity.this, listPageKey);
                super.setPageName(listPageKey);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWinner app = (MWinner) getApplication();
        // Without a username only the switch menu is opened with code 101, and none of the views
        // or fields below are set up.
        if (app.getUsername() == null) {
            CommonUtils.openSwitchMenu(IPOCalendarActivity.this,
                    101,
                    false);
        } else {
            setContentView(R.layout.ipo_calendar);
            super.initViews();

            previousButton = (ImageButton) findViewById(R.id.image_button_previous);
            previousButton.setOnClickListener(this);

            nextButton = (ImageButton) findViewById(R.id.image_button_next);
            nextButton.setOnClickListener(this);

            listCheckedView = (CheckedTextView) findViewById(R.id.checked_textview_list);
            listCheckedView.setOnClickListener(this);

            todayCheckedView = (CheckedTextView) findViewById(R.id.checked_textview_today);
            todayCheckedView.setOnClickListener(this);

            monthCheckedView = (CheckedTextView) findViewById(R.id.checked_textview_month);
            monthCheckedView.setOnClickListener(this);
            monthCheckedView.setChecked(true);
            monthCheckedView.setClickable(false);

            titleView = (TextView) findViewById(R.id.text_view_date);
            weekLayout = (View) findViewById(R.id.layout_week);

            calendarModel = new MonthGridModel();
            // calendarItems must exist before buildCalendarItems appends to it. dateMap is still
            // null here, so the first grid has no marked days until the reply rebuilds it.
            calendarItems = new ArrayList<FlagSet>();
            calendarDays = calendarModel.getCells();
            buildCalendarItems();
            calendarAdapter = new CalendarAdapter(this, calendarItems,
                    settings.getTheme());
            calendarGrid = (GridView) findViewById(R.id.gridView_calendar);
            calendarGrid.setOnItemClickListener(this);
            calendarGrid.setAdapter(calendarAdapter);
            setTitle(calendarModel.getYear(), calendarModel.getMonth());


            listView = (ListView) findViewById(R.id.list_view_ipo);
            ipoList = new Vector<StockQuote4>();

            dayIpoList = new Vector<StockQuote4>();
            dayAdapter = new IpoCalendarAdapter(IPOCalendarActivity.this,
                    dayIpoList, settings);
            listView.setAdapter(dayAdapter);

            // Today is selected on start, and today's "yyyy-MM" is kept for later month-change
            // checks.
            selectedDate = formatNow(dateFormat);
            currentMonthKey = formatNow("yyyy-MM");
            // Sets year and month before the URL is built with the 1-based month.
            refreshYearMonth();
            loadingDialog.show();
            requestTask = new RequestTask();
            requestTask
                    .execute(new String[]{
                                    "39",
                                    UrlBuilder.buildIpoEventsUrlForMonth(settings.getLanguage(),
                                            year, month)});

            String pageKey = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(),
                    false, true, true) + "ipocalendar_month";

            CommonUtils.clearHook(IPOCalendarActivity.this, pageKey);

            super.setPageName(pageKey);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String tag = "";

        // Count of grid items, used as the bound of the repaint loop below.
        int length = parent.getCount();
        refreshYearMonth();
        FlagSet fs = calendarItems.get(position);
        // A cell outside the shown month moves the grid: a day above 15 can only be a leading cell
        // from the previous month, and a day below 15 a trailing cell from the next month. Day 15
        // does neither.
        if (!fs.isCurrentMonth()) {
            if (fs.getDay() > 15) { // click previous month
                calendarModel.previousMonth();
                calendarDays = calendarModel.getCells();
                calendarItems.clear();
                buildCalendarItems();
                calendarAdapter.notifyDataSetChanged();
                setTitle(calendarModel.getYear(), calendarModel.getMonth());
                refreshYearMonth();
                selectedMonthKey = currentMonthString();
                selectedDate = currentMonthKey.equals(selectedMonthKey) ? formatNow(dateFormat)
                        : "";
                loadingDialog.show();
                requestTask = new RequestTask();
                requestTask.execute(new String[]{
                        "39",
                        UrlBuilder.buildIpoEventsUrlForMonth(settings.getLanguage(),
                                year, month)});

            } else if (fs.getDay() < 15) { // click later month
                calendarModel.nextMonth();
                calendarDays = calendarModel.getCells();
                calendarItems.clear();
                buildCalendarItems();
                calendarAdapter.notifyDataSetChanged();
                setTitle(calendarModel.getYear(), calendarModel.getMonth());
                refreshYearMonth();
                selectedMonthKey = currentMonthString();
                selectedDate = currentMonthKey.equals(selectedMonthKey) ? formatNow(dateFormat)
                        : "";
                loadingDialog.show();
                requestTask = new RequestTask();
                requestTask.execute(new String[]{
                        "39",
                        UrlBuilder.buildIpoEventsUrlForMonth(settings.getLanguage(),
                                year, month)});
            }

        } else {
            // The key uses the model's 0-based month, matching the listing dates in dateMap. For
            // example, a tap on day 7 of March 2024 looks up "2024-03-07".
            tag = formatDate(year, calendarModel.getMonth(), fs.getDay());
            dayIpoList.clear();
            if (dateMap != null && dateMap.get(tag) != null) {
                dayIpoList.addAll(dateMap.get(tag));
            }

            dayAdapter.notifyDataSetChanged();

            // Repaints every cell: the tapped cell gets the event box background, today's cell the
            // today background, and all others the plain date background of the current theme.
            for (int i = 0; i < length; i++) {
                view = parent.getChildAt(i);
                fs = calendarItems.get(i);
                ((TextView) view.findViewById(R.id.text_date))
                        .setBackgroundResource(i == position ? ThemeResources.eventBoxBackgrounds[settings
                                .getTheme()] : fs.isToday() ? ThemeResources.todayBackgrounds[settings
                                .getTheme()] : ThemeResources.dateBackgrounds[settings.getTheme()]);
            }
        }
    }
}
