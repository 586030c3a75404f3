/*
 * Opens each market screen from the home menu with fromHome, then checks the items of its list,
 * its text views, or the activity it starts next. Rows come from MarketScreens.items and labels
 * from text, so the assertions see adapter items and TextView text. A screen reached from another
 * screen, such as industry top ten from an IPO row or the live-pick chart, is built from the
 * intent the first screen started. Every expected value matches the data served by the StubServer
 * that MarketScreens starts.
 */
package com.valletro.dzh;

import static com.valletro.host.StandIn.fromHome;
import static com.valletro.host.StandIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.EditText;
import com.valletro.android.model.StockQuote;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.StockQuote3;
import com.valletro.android.model.StockQuote4;
import com.valletro.android.model.SymbolEntry;
import com.valletro.tanrich.R;
import java.util.List;
import org.junit.Test;

/** The market screens that open quotes or charts (HK Top 20, constituents, industry top ten, indices, A+H, ADR, IPO lists, investment advice) against the stand-in server. */
public class MarketQuoteScreensTest extends MarketScreens {

	@Test
	public void hkTop20ByMarketAndCategory() {
		HKTopActivity top = fromHome(R.id.button_quote, R.string.home_menu_hk_top_20);
		List<StockQuote2> rows = items(top, R.id.list_view_hktop);
		assertEquals("00700", rows.get(0).getSymbol()); // largest turnover
		assertEquals("2026/12/13 16:08", text(top, R.id.text_view_last_update));
		// Switching to warrants and then to the % down ordering leaves two rows, with the steepest
		// fall first.
		tap(top, R.id.textView_warrants);
		tap(top, R.id.horizontal_btn_03); // % down
		rows = items(top, R.id.list_view_hktop);
		assertEquals(2, rows.size());
		assertEquals("12345", rows.get(0).getSymbol());
		// The change rate is a string, so the sign and the two decimals are compared as text.
		assertEquals("-7.33", rows.get(0).getChangeRate());
	}

	@Test
	public void indexConstituentsComeFromTheResourceList() {
		ConstituentsActivity page = fromHome(R.id.button_quote, R.string.home_menu_index_constituents);
		List<StockQuote2> rows = items(page, R.id.list_view_stock);
		assertEquals("Hang Seng Index", text(page, R.id.text_view_type));
		assertEquals(5, rows.size());
		assertEquals("62.30", rows.get(0).getBestBid());
		// The label must equal the delay_15_mins resource for the device set up in configure.
		assertEquals(page.getString(R.string.delay_15_mins), text(page, R.id.text_view_method));
	}

	@Test
	public void industryAndEtfConstituents() {
		ConstituentsActivity industry = fromHome(R.id.button_quote, R.string.home_menu_industry_constituents);
		assertEquals("Financials", text(industry, R.id.text_view_type));
		// ConstituentsActivity serves industries and ETFs alike; only the menu entry differs.
		assertEquals(4, items(industry, R.id.list_view_stock).size());
		ConstituentsActivity etfs = fromHome(R.id.button_quote, R.string.home_menu_etfs);
		List<StockQuote2> rows = items(etfs, R.id.list_view_stock);
		assertEquals("02800", rows.get(0).getSymbol());
	}

	@Test
	public void industryTopTenFromAnIpoIndustryName() {
		IPOListActivity ipos = fromHome(R.id.button_market, R.string.page_title_current_ipos);
		ListView list = ipos.findViewById(R.id.list_view_ipo);
		// getView is called at the first non-header position to build the first IPO row, and
		// tapping its industry name starts the next screen.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.text_view_industry_name).performClick();
		// Robolectric only records startActivity, so the recorded intent is turned into a running
		// activity with buildActivity().setup().
		IndustryTopTenActivity page = org.robolectric.Robolectric.buildActivity(IndustryTopTenActivity.class,
				shadowOf(ipos).getNextStartedActivity()).setup().get();
		// Called before any read, so the new screen's rows are in its list.
		settle();
		List<StockQuote2> rows = items(page, R.id.list_view_stock);
		assertEquals("Information Technology", text(page, R.id.text_view_type));
		assertEquals("00700", rows.get(0).getSymbol());
		assertEquals("3495.2B", rows.get(0).getPriceMovement());
		// getPercentValue is a float, so it is compared within 0.001.
		assertEquals(-4.05f, rows.get(0).getPercentValue(), 0.001);
	}

	@Test
	public void indicesPageTabsAndChartLinks() throws Exception {
		IndicesActivity page = fromHome(R.id.button_market, R.string.home_menu_indices);
		WebView web = page.findViewById(R.id.web_view);
		// Only the start of the last loaded URL is checked, so parameters after type are not
		// pinned.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://wdata.marketdata.example/web/indices.aspx?productcode=ENT&type=1"));
		// Calling the WebViewClient directly with the in-app link shows it is turned into a
		// StockChartActivity start that carries the symbol in its bundle.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mwinner://quote?target=chart&symbol=110000");
		Intent chart = shadowOf(page).getNextStartedActivity();
		assertEquals(StockChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("110000", chart.getBundleExtra("bundle").getString("symbol"));
	}

	@Test
	public void ahComparisonFiltersOnCodesAndName() {
		AHActivity page = fromHome(R.id.button_quote, R.string.page_title_a_h);
		List<StockQuote3> rows = items(page, R.id.list_view_a_h);
		assertEquals(2, rows.size());
		assertEquals("18.48", rows.get(0).getPremium());
		assertTrue(text(page, R.id.text_view_exchange_rate).contains("1.0789"));
		((EditText) page.findViewById(R.id.edit_text_input)).setText("600028");
		settle();
		rows = items(page, R.id.list_view_a_h);
		assertEquals("00386.HK", rows.get(0).getHShareCode());
		assertEquals(1, rows.size());
	}

	@Test
	public void adrAgainstHShare() {
		ADRActivity page = fromHome(R.id.button_quote, R.string.page_title_adr);
		List<StockQuote> rows = items(page, R.id.list_view_adr);
		assertEquals(1, rows.size());
		// The expected text is built from the same format resource, so only the rate value is
		// pinned.
		assertEquals(page.getString(R.string.adr_usd_hkd_exchange_rate, "7.8120"), text(page, R.id.text_view_exchange_rate));
	}

	@Test
	public void currentUpcomingAndListedIpos() {
		// Each fromHome call opens a new IPOListActivity. With no target type, T is inferred as
		// Object, so each first row is cast to StockQuote4.
		assertEquals("$12.80-15.20", ((StockQuote4) items(fromHome(R.id.button_market, R.string.page_title_current_ipos), R.id.list_view_ipo).get(0)).getIpoPrice());
		assertEquals("Financials", ((StockQuote4) items(fromHome(R.id.button_market, R.string.page_title_upcoming_ipos), R.id.list_view_ipo).get(0)).getIndustryName());
		IPOListActivity listed = fromHome(R.id.button_market, R.string.page_title_listed_ipos);
		StockQuote4 ipo = (StockQuote4) items(listed, R.id.list_view_ipo).get(0);
		assertEquals("+9.23%", ipo.getFirstDayChange());
		assertEquals("+15.96%", ipo.getAccumulatedPercentChange());
		assertEquals("2026/12/13 16:08", text(listed, R.id.text_view_last_update));
	}

	@Test
	public void investmentAdvicePicksAndChart() {
		InvestmentAdviseActivity page = fromHome(R.id.button_market, R.string.page_title_investment_advise);
		// Each live-pick row item is an array of SymbolEntry; its first entry holds the symbol and
		// market code that reappear in the chart URL.
		SymbolEntry[] row = (SymbolEntry[]) items(page, R.id.list_view_live_pick).get(0);
		assertEquals("00005", row[0].getSymbol());
		assertEquals("R1205", row[0].getMarketCode());
		ListView picks = page.findViewById(R.id.list_view_live_pick);
		// Tapping the first pick's layout starts the chart activity, which is then built from the
		// recorded intent.
		picks.getAdapter().getView(picks.getHeaderViewsCount(), null, picks).findViewById(R.id.layout_live_pick_1).performClick();
		InvestmentAdviseChartActivity chart = org.robolectric.Robolectric.buildActivity(InvestmentAdviseChartActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) chart.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The URL is passed as the assertion message so that a failure prints it.
		assertTrue(url, url.contains("LivePickChart.aspx?language=en") && url.contains("&model_id=5&run_id=R1205&symbol=00005"));
	}
}
