/*
 * Opens each market screen from Home's quote or market menu and checks what its list adapter
 * holds, then what any screen it starts receives. The class extends MarketScreens for its items,
 * tap and text helpers. StandIn.fromHome opens a screen by its Home button and menu title, and
 * settle is called after each typed code before results are read. Sectioned lists put a date
 * header before each day's entries, so their positions alternate between header and item.
 */
package com.valletro.dzh;

import static com.valletro.host.StandIn.fromHome;
import static com.valletro.host.StandIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import com.valletro.android.adapter.SectionedAdapter;
import com.valletro.android.model.CorporateAction;
import com.valletro.android.model.DividendItem;
import com.valletro.android.model.PriceInfo;
import com.valletro.android.model.SponsorPerformance;
import com.valletro.android.model.StockDetail2;
import com.valletro.android.model.StockQuote4;
import com.valletro.android.model.Suggestion;
import com.valletro.tanrich.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forex, commodities, IPO calendar, sponsor performance, corporate events, dividend history and financial articles against the stand-in server. */
public class MarketScreensTest extends MarketScreens {

	@Test
	public void forexAgainstUsdAndHkd() {
		ForexActivity page = fromHome(R.id.button_quote, R.string.home_menu_forex);
		assertEquals("Euro / US Dollar", ((StockDetail2) items(page, R.id.list_view_forex).get(1)).getName());
		// The HKD toggle relabels the same position: row 1 reads Euro / US Dollar before the tap
		// and Euro / HK Dollar after it.
		tap(page, R.id.against_hkd);
		List<StockDetail2> rows = items(page, R.id.list_view_forex);
		assertEquals("Euro / HK Dollar", rows.get(1).getName());
		assertEquals("8.4698", rows.get(1).getChange()); // bid
		// The ask 8.4713 sits one spread of 0.0015 above the bid 8.4698.
		assertEquals("8.4713", rows.get(1).getVolume()); // ask
	}

	@Test
	public void commoditiesWithUnits() {
		CommoditiesActivity page = fromHome(R.id.button_quote, R.string.page_title_commodities);
		List<PriceInfo> rows = items(page, R.id.list_view_commodities);
		assertEquals(3, rows.size());
		// The expected name appends the unit resource to the label, so a change to
		// commodities_xau_unit changes this expectation.
		assertEquals("Gold (USD/oz)" + page.getString(R.string.commodities_xau_unit), rows.get(0).getName());
		assertEquals("2345.60", rows.get(0).getOpen()); // bid
	}

	@Test
	public void ipoCalendarListsTheMonthsEvents() {
		IPOCalendarActivity page = fromHome(R.id.button_market, R.string.page_title_ipo_calendar);
		tap(page, R.id.checked_textview_list);
		SectionedAdapter list = (SectionedAdapter) ((ListView) page.findViewById(R.id.list_view_ipo)).getAdapter();
		assertEquals(12, list.getCount()); // the month's six subscription and listing days, each under its date
		// Position 0 is the first date's header, so position 1 is the first event; six days with a
		// header each give the 12 positions.
		StockQuote4 first = (StockQuote4) list.getItem(1);
		assertEquals("09988 Harbour Robotics", first.getDescription());
		assertEquals("start", first.getStatus());
	}

	@Test
	public void sponsorPerformanceOfListedIpos() {
		SponsorPerformanceActivity page = fromHome(R.id.button_market, R.string.page_title_sponsor_performance);
		SponsorPerformance row = (SponsorPerformance) items(page, R.id.list_view_sponsor_performance).get(0);
		assertEquals("Alpha Capital", row.getName());
		assertEquals("9.23%", row.getAvgPercentChange());
		assertEquals(page.getString(R.string.sponsor_performance_method_delay), text(page, R.id.text_view_method_sponsor_performance));
	}

	@Test
	public void corporateEventsByMonthAndResultsByStock() {
		CorporateEventsActivity page = fromHome(R.id.button_market, R.string.page_title_corporate_events);
		SectionedAdapter sections = (SectionedAdapter) ((ListView) page.findViewById(R.id.list_view_event)).getAdapter();
		assertEquals(6, sections.getCount()); // the month's three days: a dividend, a result, a board meeting
		// Headers sit at 0, 2 and 4, so the three entries are at 1, 3 and 5, with the dividend
		// first and the result second.
		CorporateAction dividend = (CorporateAction) sections.getItem(1);
		assertEquals("00005.HK", dividend.getStockCode());
		assertEquals("HKD 0.10", dividend.getParticular());
		assertEquals("Q3 results", ((CorporateAction) sections.getItem(3)).getContent());
		// The results tab searches by stock code: 700 is typed, only an Enter key-up is
		// dispatched, and settle runs before the list is read.
		tap(page, R.id.button_result_announce);
		EditText code = page.findViewById(R.id.edit_text_input);
		code.setText("700");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		CorporateAction result = (CorporateAction) items(page, R.id.list_view_result).get(0);
		assertEquals("Q3 results", result.getContent());
		// The result found by code is the same Q3 results event that the month view lists.
		assertEquals("2026-12-16", result.getDate());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void dividendHistoryAndItsContent() {
		DividendHistoryActivity page = fromHome(R.id.button_market, R.string.home_menu_dividend_history);
		List<DividendItem> rows = items(page, R.id.list_view);
		assertEquals(2, rows.size()); // one page: no "more" row
		ListView list = page.findViewById(R.id.list_view);
		android.view.View row = list.getAdapter().getView(1, null, list); // too long for its row: it opens the details
		// A particular too long for its row shows the more icon, and a tap on its text starts the
		// content screen.
		assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.image_view_particular_more).getVisibility());
		row.findViewById(R.id.text_view_particular).performClick();
		// Robolectric records the started intent without running it, so the content screen is
		// built from that intent and setup() takes it to resumed.
		DividendHistoryContentActivity content = Robolectric.buildActivity(DividendHistoryContentActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("2026/12/15", text(content, R.id.text_view_ex_date));
		assertTrue(text(content, R.id.text_view_particular).startsWith("Interim dividend of HKD 0.10 per share"));
	}

	@Test
	public void dividendHistoryOfACompanyWithoutDividendsSaysNoRecord() {
		DividendHistoryActivity page = fromHome(R.id.button_market, R.string.home_menu_dividend_history);
		EditText code = page.findViewById(R.id.edit_text_input);
		// Code 388 is a company with no dividend records, as the empty list and the no-record
		// alert show.
		code.setText("388");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals(0, items(page, R.id.list_view).size());
		// With a code entered, the header switches to the one-company wording even though nothing
		// was found.
		assertEquals(page.getString(R.string.dividend_history_for_one_company), text(page, R.id.text_view_history));
		assertEquals(page.getString(R.string.error_no_record), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void financialArticlesAndContent() {
		FinancialArticleListActivity list = fromHome(R.id.button_market, R.string.page_title_financial_article_special);
		Suggestion article = (Suggestion) items(list, R.id.list_view).get(0);
		assertEquals("Year-end rally: what to watch", article.getDisplayName());
		((ListView) list.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		// The row click at position 0 starts the content screen, and its WebView must load a URL
		// ending in the article's query for English.
		Intent next = shadowOf(list).getNextStartedActivity();
		FinancialArticleContentActivity content = Robolectric.buildActivity(FinancialArticleContentActivity.class, next).setup().get();
		WebView web = content.findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("facontent.aspx?language=en&artid=A301"));
	}
}
