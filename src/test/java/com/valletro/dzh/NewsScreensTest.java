/*
 * Walks the news, search, portfolio, alert and settings screens through the intents each one
 * starts, against the stub server. Robolectric records started activities without running them, so
 * each step reads the next intent, checks its bundle extras and builds the target activity from it
 * with setup(). Asynchronous loads are waited on with StandIn.await. Portfolio Anywhere tests log
 * members in through MemberScreensTest.logIn, My Portfolio tests reuse QuoteScreensTest.portfolio,
 * and app holds the application object from StandIn.device() for reading saved settings.
 */
package com.valletro.dzh;

import static com.valletro.host.StandIn.await;
import static com.valletro.host.StandIn.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.Portfolio;
import com.valletro.host.StandIn;
import com.valletro.android.ThemeResources;
import com.valletro.tanrich.R;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The news group's screens as the app joins them, against the stand-in server in-process. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class NewsScreensTest {

	private static StubServer server;
	private MWinner app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start(true);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StandIn.stop(server);
	}

	@Before
	public void configure() {
		// Each test gets the application object back from StandIn.device() and uses it to read
		// saved settings.
		app = StandIn.device();
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be read
		// only once; it returns null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The member's first Portfolio Anywhere portfolio, from its list after the login. */
	private static PortfolioAnywhereDetailActivity firstPortfolio(String member, String password) {
		// The member logs in first, because the portfolio row opens only after a login. The list
		// is reached by the title at index 44 of ThemeResources.pageTitles, and the intent from
		// its first row is built into the detail screen.
		MemberScreensTest.logIn(member, password);
		Activity portfolios = fromHome(R.id.button_quote, ThemeResources.pageTitles[44]);
		click(list(portfolios, R.id.list_view_portfolio), 0);
		return Robolectric.buildActivity(PortfolioAnywhereDetailActivity.class, next(portfolios)).setup().get();
	}

	private static String html(Activity a) {
		// getLastLoadDataWithBaseURL is null until the WebView has loaded data, so callers wait
		// for a load before reading the HTML.
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int position) {
		// The position also serves as the item id passed to the click listener.
		list.performItemClick(null, position, position);
	}

	@Test
	public void newsHubHeadlinesAndArticle() throws Exception {
		NewsActivity hub = fromHome(R.id.button_market, R.string.home_menu_news);
		click(list(hub, R.id.list_view_news_menu), 0);
		Intent headlinesIntent = next(hub);
		// The first news menu row starts the headline list for category 71.
		assertEquals(71, headlinesIntent.getBundleExtra("bundle").getInt("category_id"));

		NewsHeadlineActivity headlines = Robolectric.buildActivity(NewsHeadlineActivity.class, headlinesIntent).setup().get();
		ListView rows = list(headlines, R.id.list_view_news_list);
		await(() -> rows.getCount() == 20); // a full page: "More" fetches the next
		headlines.findViewById(R.id.button_more_news).performClick();
		// The More tap adds one row (20 + 1 = 21), and once that short page arrives the More
		// button must be gone.
		await(() -> rows.getCount() == 21);
		assertEquals(View.GONE, headlines.findViewById(R.id.button_more_news).getVisibility());
		click(rows, 0);
		Intent articleIntent = next(headlines);
		// The top headline row carries news id 1003 to the article screen.
		assertEquals("1003", articleIntent.getBundleExtra("bundle").getString("news_id"));

		NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, articleIntent).setup().get();
		// The article arrives as HTML data, so the test waits for that load before searching its
		// text.
		await(() -> shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
		assertTrue(html(article).contains("Hang Seng Index opens higher"));
	}

	@Test
	public void companyNewsOfOneSymbol() throws Exception {
		HomeActivity home = StandIn.home(R.id.button_setting);
		click(list(home, R.id.list_view_home_menu), 1); // language: company news is in Chinese only
		// Item 2 of the language dialog sets the language that company news needs, before the
		// quote is opened.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		QuoteActivity quote = fromHome(R.id.button_quote, R.string.home_menu_hk_quote);
		quote.onNumberEntered(5);
		// Code 5 is shown padded as 00005.HK once the quote has loaded.
		await(() -> text(quote, R.id.text_view_input).equals("00005.HK"));
		quote.findViewById(R.id.button_news).performClick();
		CompanyNewsListActivity news = StandIn.next(quote);
		ListView rows = list(news, R.id.list_view_news_list);
		await(() -> rows.getCount() == 1);
		news.findViewById(R.id.button_more_news).performClick();
		// More starts a further screen whose bundle carries the bare 00005, without the .HK
		// suffix, together with the company_news flag.
		Bundle more = next(news).getBundleExtra("bundle");
		assertEquals("00005", more.getString("symbol"));
		assertTrue(more.getBoolean("company_news"));
	}

	@Test
	public void latestSearchesWithQuotes() throws Exception {
		QuoteActivity quote = fromHome(R.id.button_quote, R.string.home_menu_hk_quote);
		// Two codes are quoted in turn, and each is settled before the next is entered.
		for (int code : new int[] { 5, 700 }) {
			quote.onNumberEntered(code);
			StandIn.settle();
		}
		LatestSearchActivity latest = fromHome(R.id.button_quote, R.string.home_menu_hk_lastest_search);
		ListView rows = list(latest, R.id.list_view_stock);
		await(() -> rows.getCount() == 3); // and the code the quote opened with
		click(rows, 0);
		// Row 0 must be the code entered last, 00700.
		assertEquals("00700", next(latest).getBundleExtra("bundle").getString("symbol"));
	}

	@Test
	public void myPortfolioRemoveAndAdd() throws Exception {
		// portfolio(700, 5) adds each code to the front, so the list reads 5, then 700.
		MyPortfolioActivity mine = QuoteScreensTest.portfolio(700, 5);
		ListView rows = list(mine, R.id.list_view_stock);
		await(() -> rows.getCount() == 2);
		mine.findViewById(R.id.button_edit).performClick();
		View delete = rows.getAdapter().getView(0, null, rows).findViewById(R.id.button_delete);
		// Deleting row 0 in edit mode removes 5, and the saved portfolio keeps 700 alone.
		delete.performClick();
		assertEquals(Arrays.asList(700), PreferenceStore.loadAppSettings(app).getPortfolio());
		mine.findViewById(R.id.layout_add_stock).performClick();
		Intent add = next(mine);
		assertEquals(StocksFinderActivity.class.getName(), add.getComponent().getClassName());
		// The add row opens the stock finder in add mode: add_stock is set and latest_search is
		// not.
		assertTrue(add.getBundleExtra("bundle").getBoolean("add_stock"));
		assertFalse(add.getBundleExtra("bundle").getBoolean("latest_search"));
	}

	@Test
	public void weekHighsAndLows() throws Exception {
		WeekHighLowActivity week = fromHome(R.id.button_market, R.string.home_menu_52_week_high_low);
		ListView rows = list(week, R.id.list_view_week_high_low);
		await(() -> rows.getCount() == 2);
		week.findViewById(R.id.button_low).performClick();
		// The high list has two rows and the low list one, whose row opens 01299.
		await(() -> rows.getCount() == 1);
		click(rows, 0);
		assertEquals("01299", next(week).getBundleExtra("bundle").getString("symbol"));
	}

	@Test
	public void portfolioAnywhereDetailThenDeleteAHolding() throws Exception {
		PortfolioAnywhereDetailActivity detail = firstPortfolio("Q1501", "snap1234"); // Finance
		await(() -> text(detail, R.id.text_view_name).equals("Finance"));
		detail.findViewById(R.id.button_edit).performClick();
		Intent editIntent = next(detail);
		// The edit screen receives the whole Portfolio as a Serializable under message, and it
		// holds two stocks.
		Portfolio portfolio = (Portfolio) editIntent.getBundleExtra("bundle").getSerializable("message");
		assertEquals(2, portfolio.getStocks().size());

		PortfolioAnywhereDetailsEditActivity edit = Robolectric.buildActivity(PortfolioAnywhereDetailsEditActivity.class, editIntent)
				.setup().get();
		click(list(edit, R.id.list_view_portfolio_anywhere_detail), 0);
		// The click on the first holding raises a dialog. onClick is then called on the edit
		// screen directly, with its currentDialog and the value 1, instead of clicking a view.
		edit.onClick(edit.currentDialog, 1);
		await(edit::isFinishing);
		// Once the edit screen finishes, a new detail screen built from the first one's intent
		// reloads the portfolio and must show the changed principal.
		PortfolioAnywhereDetailActivity again = Robolectric.buildActivity(PortfolioAnywhereDetailActivity.class, detail.getIntent()).setup().get();
		await(() -> again.findViewById(R.id.layout_portfolio_anywhere_detail).getVisibility() == View.VISIBLE
				&& text(again, R.id.text_view_principal).equals("56000.00"));
	}

	@Test
	public void emptyPortfolioShowsItsZeroProfitInTheThemesTextColour() throws Exception {
		MemberScreensTest.logIn("Q1001", "delay123");
		Activity portfolios = fromHome(R.id.button_quote, ThemeResources.pageTitles[44]);
		((EditText) portfolios.findViewById(R.id.edit_text_name)).setText("Tech");
		portfolios.findViewById(R.id.button_add).performClick();
		// Q1001 starts with no portfolios, so the added Tech is the only row.
		await(() -> list(portfolios, R.id.list_view_portfolio).getCount() == 1);
		click(list(portfolios, R.id.list_view_portfolio), 0);
		PortfolioAnywhereDetailActivity detail = Robolectric.buildActivity(PortfolioAnywhereDetailActivity.class, next(portfolios)).setup().get();
		TextView profit = detail.findViewById(R.id.layout_chart_header).findViewById(R.id.text_view_profit);
		await(() -> profit.getText().toString().equals("0.00/0.00%"));
		int theme = PreferenceStore.loadAppSettings(app).getTheme();
		// The zero profit 0.00/0.00% must take the colour from ThemeResources.darkLightTextColors,
		// indexed by the saved theme.
		assertEquals(detail.getResources().getColor(ThemeResources.darkLightTextColors[theme]), profit.getCurrentTextColor());
	}

	@Test
	public void alertSettingsAreSavedOnTheServer() throws Exception {
		AlertSettingActivity types = fromHome(R.id.button_setting, R.string.page_title_alert_setting);
		click(list(types, R.id.list_view_home_menu), 1); // dividend
		AlertActivity alert = StandIn.next(types);
		// The dividend row shows only the dividend section, and the IPO section stays hidden.
		assertEquals(View.VISIBLE, alert.findViewById(R.id.linear_layout_alert_dividend).getVisibility());
		assertEquals(View.GONE, alert.findViewById(R.id.linear_layout_alert_ipo).getVisibility());
		CheckBox dividend = alert.findViewById(R.id.check_box_alert_dividend);
		// progressDialog stays up while the settings load, so each read of a check box waits for
		// it to close.
		await(() -> !alert.progressDialog.isShowing());
		assertTrue(dividend.isChecked());
		alert.findViewById(R.id.layout_layout_dividend).performClick();
		await(() -> !alert.progressDialog.isShowing());
		// A new AlertActivity built from the same intent reads the settings back: dividend is now
		// off, and breaking news, left untouched, is still on.
		AlertActivity reopened = Robolectric.buildActivity(AlertActivity.class, alert.getIntent()).setup().get();
		await(() -> !reopened.progressDialog.isShowing());
		assertFalse(((CheckBox) reopened.findViewById(R.id.check_box_alert_dividend)).isChecked());
		assertTrue(((CheckBox) reopened.findViewById(R.id.check_box_alert_breaking_bews)).isChecked());
	}

	@Test
	public void powerSavingAndDisclaimer() {
		PowerSavingModeActivity power = fromHome(R.id.button_setting, R.string.page_title_power_saving_mode);
		power.findViewById(R.id.layout_power_saving_mode).performClick();
		// Tapping the power saving row must leave isShowHeader set in the saved settings.
		assertTrue(PreferenceStore.loadAppSettings(app).isShowHeader());

		assertTrue(html(fromHome(R.id.button_setting, R.string.home_menu_disclaimer)).contains(app.getString(R.string.disclaimer_title_disclaimer)));
	}

	@Test
	public void addStockToAPortfolio() throws Exception {
		PortfolioAnywhereDetailActivity detail = firstPortfolio("Q3001", "level333"); // Blue chips, 101
		detail.findViewById(R.id.button_edit).performClick();
		Activity edit = Robolectric.buildActivity(PortfolioAnywhereDetailsEditActivity.class, next(detail)).setup().get();
		edit.findViewById(R.id.layout_add_portfolio_stock).performClick();
		PortfolioAnywhereAddStockActivity form = Robolectric.buildActivity(PortfolioAnywhereAddStockActivity.class, next(edit)).setup().get();
		((EditText) form.findViewById(R.id.edit_text_code)).setText("388");
		form.findViewById(R.id.button_save).performClick();
		// A save with only the code keeps the form open; the entry price and quantity must be
		// filled in first.
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.edit_text_entry_price)).setText("290.5");
		((EditText) form.findViewById(R.id.edit_text_quantity)).setText("100");
		form.findViewById(R.id.button_save).performClick();
		await(form::isFinishing);
		// The portfolio list is fetched straight from the server for portfolio 101. It must hold
		// the new 00388 record with the typed quantity 100 and entry price 290.5.
		assertTrue(CommonUtils.requestText(app, UrlBuilder.buildPortfolioListUrlForMember("0", "101", 0, 1, true))
				.contains(";00388;00388;HKEX;0;301.40;100;290.5;"));
	}
}
