/*
 * Logs members in and out through the Settings login screen and checks the entitlements that the
 * application object then reports, and drives the Portfolio Anywhere list that only a logged-in
 * member can reach. One StubServer runs for the whole class and is stopped after it, and
 * StandIn.device() runs before each test. logIn is public static, so the news and quote tests
 * reuse it to start from a given member's entitlements. firstQuoteRow reads Home's quote menu to
 * show which entitlements took effect.
 */
package com.valletro.dzh;

import static com.valletro.host.StandIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valletro.dzh.MarketScreens.items;
import static com.valletro.dzh.MarketScreens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.valletro.android.ThemeResources;
import com.valletro.android.adapter.PortfolioNameAdapter;
import com.valletro.android.model.ColumnSpec;
import com.valletro.android.model.Portfolio;
import com.valletro.host.StandIn;
import com.valletro.tanrich.R;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/**
 * The quote-service member login, its entitlements and logout, and Portfolio Anywhere's list, from Home's rows,
 * against the stand-in server (the logon is HTTPS: TLS with the stand-in's certificate trusted).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MemberScreensTest {

	private static StubServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = StandIn.start(true);
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIn.stop(server);
	}

	@Before
	public void configure() {
		StandIn.device();
	}

	/** The login screen from Settings' row. */
	private static LoginActivity loginRow() {
		// The login row is found by the title at index 13 of ThemeResources.pageTitles, not by an
		// R.string id.
		return StandIn.fromHome(R.id.button_setting, ThemeResources.pageTitles[13]);
	}

	/** Logs the member on through the login screen. */
	public static LoginActivity logIn(String member, String password) {
		LoginActivity login = loginRow();
		((EditText) login.findViewById(R.id.edit_text_user_id)).setText(member);
		((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
		tap(login, R.id.button_login);
		return login;
	}

	private static void row(Activity home, int position) {
		((ListView) home.findViewById(R.id.list_view_home_menu)).performItemClick(null, position, 0);
		settle();
	}

	private static int firstQuoteRow() {
		HomeActivity home = StandIn.home(R.id.button_quote);
		// The ColumnSpec at position 1 of the quote menu is read, and its key is compared with
		// R.string ids. The tests use it to see which screen the entitlements put first.
		return ((ColumnSpec) ((ListView) home.findViewById(R.id.list_view_home_menu)).getItemAtPosition(1)).getKey();
	}

	@Test
	public void wrongPasswordShowsTheServersMessageThenAStreamingMemberGetsTeletext() {
		LoginActivity login = loginRow();
		((EditText) login.findViewById(R.id.edit_text_user_id)).setText("Q3001");
		((EditText) login.findViewById(R.id.edit_text_password)).setText("wrong");
		tap(login, R.id.button_login);
		assertEquals("Incorrect member ID or password.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

		((EditText) login.findViewById(R.id.edit_text_password)).setText("level333");
		tap(login, R.id.button_login);
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		assertTrue(app.isDebug() && app.isRealTime() && app.isConnected());
		assertEquals(3, app.getAccount().getLevel());
		assertEquals(R.string.home_menu_teletext, firstQuoteRow());
	}

	@Test
	public void logoutTakesTheEntitlementsAway() {
		logIn("Q3001", "level333");
		LoginActivity login = loginRow();
		tap(login, R.id.button_logout);
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		// After logout, none of the three flags set by the level 3 login remains, and the quote
		// menu leads with the HK quote again.
		assertFalse(app.isDebug() || app.isRealTime() || app.isConnected());
		assertEquals(R.string.home_menu_hk_quote, firstQuoteRow());
	}

	@Test
	public void portfolioAnywhereAfterTheLoginCreateDeleteAndOpen() {
		HomeActivity home = StandIn.home(R.id.button_quote);
		row(home, 5);
		// Without a login, row 5 raises a dialog. android.R.id.button1 is its positive button, and
		// tapping it must start LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		logIn("Q1501", "snap1234");
		home = StandIn.home(R.id.button_quote);
		row(home, 5);
		PortfolioAnywhereActivity list = StandIn.next(home);
		((EditText) list.findViewById(R.id.edit_text_name)).setText("Tech stocks");
		// The new portfolio is appended after the member's existing Finance portfolio.
		tap(list, R.id.button_add);
		List<Portfolio> rows = items(list, R.id.list_view_portfolio);
		assertEquals("Finance", rows.get(0).getName());
		assertEquals("Tech stocks", rows.get(1).getName());

		ListView view = list.findViewById(R.id.list_view_portfolio);
		((PortfolioNameAdapter) view.getAdapter()).getView(0, null, view).findViewById(R.id.button_delete).performClick();
		settle();
		assertEquals("Tech stocks", ((Portfolio) items(list, R.id.list_view_portfolio).get(0)).getName());
		// Clicking position 0 must now open Tech stocks, and the started intent carries its code
		// under portfolio_anywhere_id.
		view.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(rows.get(1).getCode(), detail.getBundleExtra("bundle").getString("portfolio_anywhere_id"));
	}
}
