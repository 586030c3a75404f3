package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.adapter.SectionedAdapter;
import com.valletro.android.model.CorporateAction;
import com.valletro.android.model.DividendItem;
import com.valletro.android.model.PriceInfo;
import com.valletro.android.model.SponsorPerformance;
import com.valletro.android.model.StockDetail2;
import com.valletro.android.model.StockQuote;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.StockQuote3;
import com.valletro.android.model.StockQuote4;
import com.valletro.android.model.Suggestion;
import com.valletro.android.model.SymbolEntry;
import com.valletro.tanrich.R;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MarketData;
import stubserver.StubServer;

/** The market-list, IPO, corporate-data, article and advice screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

	private static StubServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new StubServer(0, new MarketData(Path.of("stubs/server/market-data.txt")), null);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.close();
	}

	@Before
	public void configure() {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		app.setUsername("http://logon.quotes.example/product/QWMobile/login/login.ashx");
		app.setMarketCategoryUrl("http://www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx");
		app.setProxyHost("127.0.0.1");
		app.setProxyPort(server.port());
		// the light theme and the up/down colours chosen on the first run
		app.getSharedPreferences("MWinner", 0).edit().putInt("theme", 0).putInt("up_down_color", 0).commit();
	}

	private static <T extends Activity> T open(Class<T> type, String key, Object value) {
		Bundle bundle = null;
		if (key != null) {
			bundle = new Bundle();
			if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else {
				bundle.putSerializable(key, (java.io.Serializable) value);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper until the background requests are done. */
	private static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, i = 0; quiet < 5 && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			quiet = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** The adapter items of a list, headers and footers left out. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> items(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		ListView list = (ListView) activity.findViewById(listId);
		List<T> items = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			items.add((T) adapter.getItem(i));
		}
		return items;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void hkTop20ByMarketAndCategory() {
		HKTopActivity top = open(HKTopActivity.class, null, null);
		List<StockQuote2> rows = items(top, R.id.list_view_hktop);
		assertEquals("00700", rows.get(0).getSymbol()); // largest turnover
		assertEquals("2026/12/13 16:08", text(top, R.id.text_view_last_update));
		tap(top, R.id.textView_warrants);
		tap(top, R.id.horizontal_btn_03); // % down
		rows = items(top, R.id.list_view_hktop);
		assertEquals(2, rows.size());
		assertEquals("12345", rows.get(0).getSymbol());
		assertEquals("-7.33", rows.get(0).getChangeRate());
	}

	@Test
	public void indexConstituentsComeFromTheResourceList() {
		ConstituentsActivity page = open(ConstituentsActivity.class, "page_id", 8);
		List<StockQuote2> rows = items(page, R.id.list_view_stock);
		assertEquals("Hang Seng Index", text(page, R.id.text_view_type));
		assertEquals(5, rows.size());
		assertEquals("62.300", rows.get(0).getBestBid());
		assertEquals(page.getString(R.string.delay_15_mins), text(page, R.id.text_view_method));
	}

	@Test
	public void industryAndEtfConstituents() {
		ConstituentsActivity industry = open(ConstituentsActivity.class, "page_id", 9);
		assertEquals("Financials", text(industry, R.id.text_view_type));
		assertEquals(4, items(industry, R.id.list_view_stock).size());
		ConstituentsActivity etfs = open(ConstituentsActivity.class, "page_id", 10);
		List<StockQuote2> rows = items(etfs, R.id.list_view_stock);
		assertEquals("02800", rows.get(0).getSymbol());
	}

	@Test
	public void industryTopTenFromAnIpoIndustryName() {
		IndustryTopTenActivity page = open(IndustryTopTenActivity.class, "industry_name", "Information Technology");
		List<StockQuote2> rows = items(page, R.id.list_view_stock);
		assertEquals("Information Technology", text(page, R.id.text_view_type));
		assertEquals("00700", rows.get(0).getSymbol());
		assertEquals("3495.2B", rows.get(0).getPriceMovement());
		assertEquals(-4.05f, rows.get(0).getPercentValue(), 0.001);
	}

	@Test
	public void indicesPageTabsAndChartLinks() throws Exception {
		IndicesActivity page = open(IndicesActivity.class, null, null);
		WebView web = page.findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://wdata.marketdata.example/web/indices.aspx?productcode=ENT&type=1"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mwinner://quote?target=chart&symbol=110000");
		Intent chart = shadowOf(page).getNextStartedActivity();
		assertEquals(StockChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("110000", chart.getBundleExtra("bundle").getString("symbol"));
	}

	@Test
	public void ahComparisonFiltersOnCodesAndName() {
		AHActivity page = open(AHActivity.class, null, null);
		List<StockQuote3> rows = items(page, R.id.list_view_a_h);
		assertEquals(2, rows.size());
		assertEquals("18.48", rows.get(0).getVolumeRatio());
		assertTrue(text(page, R.id.text_view_exchange_rate).contains("1.0789"));
		((EditText) page.findViewById(R.id.edit_text_input)).setText("600028");
		settle();
		rows = items(page, R.id.list_view_a_h);
		assertEquals("00386.HK", rows.get(0).getName());
		assertEquals(1, rows.size());
	}

	@Test
	public void adrAgainstHShare() {
		ADRActivity page = open(ADRActivity.class, null, null);
		List<StockQuote> rows = items(page, R.id.list_view_adr);
		assertEquals(1, rows.size());
		assertEquals(page.getString(R.string.adr_usd_hkd_exchange_rate, "7.8120"), text(page, R.id.text_view_exchange_rate));
	}

	@Test
	public void forexAgainstUsdAndHkd() {
		ForexActivity page = open(ForexActivity.class, null, null);
		assertEquals("Euro / US Dollar", ((StockDetail2) items(page, R.id.list_view_forex).get(1)).getName());
		tap(page, R.id.against_hkd);
		List<StockDetail2> rows = items(page, R.id.list_view_forex);
		assertEquals("Euro / HK Dollar", rows.get(1).getName());
		assertEquals("8.4698", rows.get(1).getChange()); // bid
		assertEquals("8.4713", rows.get(1).getVolume()); // ask
	}

	@Test
	public void commoditiesWithUnits() {
		CommoditiesActivity page = open(CommoditiesActivity.class, null, null);
		List<PriceInfo> rows = items(page, R.id.list_view_commodities);
		assertEquals(3, rows.size());
		assertEquals("Gold (USD/oz)" + page.getString(R.string.commodities_xau_unit), rows.get(0).getName());
		assertEquals("2345.60", rows.get(0).getOpen()); // bid
	}

	@Test
	public void currentUpcomingAndListedIpos() {
		assertEquals("$12.80-15.20", ((StockQuote4) items(open(IPOListActivity.class, "page_id", 35), R.id.list_view_ipo).get(0)).getLow());
		assertEquals("Financials", ((StockQuote4) items(open(IPOListActivity.class, "page_id", 36), R.id.list_view_ipo).get(0)).getIndustryName());
		IPOListActivity listed = open(IPOListActivity.class, "page_id", 37);
		StockQuote4 ipo = (StockQuote4) items(listed, R.id.list_view_ipo).get(0);
		assertEquals("+9.23%", ipo.getPe());
		assertEquals("+15.96%", ipo.getChangePercent());
		assertEquals("2026/12/13 16:08", text(listed, R.id.text_view_last_update));
	}

	@Test
	public void ipoCalendarListsTheMonthsEvents() {
		IPOCalendarActivity page = open(IPOCalendarActivity.class, null, null);
		tap(page, R.id.checked_textview_list);
		ListView list = page.findViewById(R.id.list_view_ipo);
		assertTrue(list.getAdapter().getCount() > 0);
	}

	@Test
	public void sponsorPerformanceOfListedIpos() {
		SponsorPerformanceActivity page = open(SponsorPerformanceActivity.class, null, null);
		SponsorPerformance row = (SponsorPerformance) items(page, R.id.list_view_sponsor_performance).get(0);
		assertEquals("Alpha Capital", row.getName());
		assertEquals("9.23%", row.getAvgPercentChange());
		assertEquals(page.getString(R.string.sponsor_performance_method_delay), text(page, R.id.text_view_method_sponsor_performance));
	}

	@Test
	public void corporateEventsByMonthAndResultsByStock() {
		CorporateEventsActivity page = open(CorporateEventsActivity.class, null, null);
		SectionedAdapter sections = (SectionedAdapter) ((ListView) page.findViewById(R.id.list_view_event)).getAdapter();
		assertNotNull(sections);
		tap(page, R.id.button_result_announce);
		EditText code = page.findViewById(R.id.edit_text_input);
		code.setText("700");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		CorporateAction result = (CorporateAction) items(page, R.id.list_view_result).get(0);
		assertEquals("Q3 results", result.getDividend());
		assertEquals("2026-12-16", result.getDealPrice());
	}

	@Test
	public void dividendHistoryAndItsContent() {
		DividendHistoryActivity page = open(DividendHistoryActivity.class, null, null);
		List<DividendItem> rows = items(page, R.id.list_view);
		assertEquals(2, rows.size()); // one page: no "more" row
		DividendHistoryContentActivity content = open(DividendHistoryContentActivity.class, "dividend_history", rows.get(0));
		assertEquals("2026/12/15", text(content, R.id.text_view_ex_date));
		assertEquals("Interim HKD 0.10", text(content, R.id.text_view_particular));
	}

	@Test
	public void dividendHistoryOfACompanyWithoutDividendsSaysNoRecord() {
		DividendHistoryActivity page = open(DividendHistoryActivity.class, null, null);
		EditText code = page.findViewById(R.id.edit_text_input);
		code.setText("388");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals(0, items(page, R.id.list_view).size());
		assertEquals(page.getString(R.string.dividend_history_for_one_company), text(page, R.id.text_view_history));
		assertEquals(page.getString(R.string.error_no_record), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void financialArticlesAndContent() {
		FinancialArticleListActivity list = open(FinancialArticleListActivity.class, "page_id", 20);
		Suggestion article = (Suggestion) items(list, R.id.list_view).get(0);
		assertEquals("Year-end rally: what to watch", article.getDisplayName());
		((ListView) list.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		FinancialArticleContentActivity content = Robolectric.buildActivity(FinancialArticleContentActivity.class, next).setup().get();
		WebView web = content.findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("facontent.aspx?language=en&artid=A301"));
	}

	@Test
	public void investmentAdvicePicksAndChart() {
		InvestmentAdviseActivity page = open(InvestmentAdviseActivity.class, null, null);
		SymbolEntry[] row = (SymbolEntry[]) items(page, R.id.list_view_live_pick).get(0);
		assertEquals("00005", row[0].getSymbol());
		assertEquals("R1205", row[0].getMarketCode());
		InvestmentAdviseChartActivity chart = open(InvestmentAdviseChartActivity.class, "message", row[0]);
		String url = shadowOf((WebView) chart.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.contains("LivePickChart.aspx?language=en") && url.contains("&model_id=5&run_id=R1205&symbol=00005"));
	}
}
