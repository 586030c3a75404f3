/*
 * Drives the app from its launcher intent through AppRunner against a StubServer over plain HTTP.
 * After each scripted step it reads which activity is on top. Every test starts with a fresh
 * server and an app on a mobile network. launch, step and screen form the loop: perform the
 * action, settle, then name the top screen. The assertions cover the order of screens and what
 * persists in PreferenceStore. Closing every stacked activity before a second launch models the
 * app being started again.
 */
package com.valletro.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.TextView;
import com.valletro.android.PreferenceStore;
import com.valletro.android.model.AppSettings;
import com.valletro.dzh.GCMIntentService;
import com.valletro.dzh.db.DatabaseHelper;
import java.io.File;
import com.valletro.tanrich.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StubServer;

/** The start as a user meets it: Start, Switch, the first-run choices and Home, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRunner.HostWebView.class)
public class StartFlowTest {
	private StubServer server;
	private final AppRunner device = new AppRunner();
	private Application app;

	@Before
	public void startDevice() throws Exception {
		// false means no TLS: the server answers over HTTP and the JVM's SSL defaults stay
		// untouched.
		server = StandIn.start(false);
		app = StandIn.mobile();
		device.quiet = true;
	}

	@After
	public void stopServer() throws Exception {
		StandIn.stop(server);
	}

	private String launch() throws Exception {
		// The app starts from the launcher intent, as tapping its icon would start it.
		device.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		device.settle();
		return screen();
	}

	private String step(String step) throws Exception {
		device.apply(step);
		device.settle();
		return screen();
	}

	private String screen() {
		// Screens are compared by simple class name, so the tests need not import each screen
		// class.
		return device.top().getClass().getSimpleName();
	}

	@Test
	public void firstRunChoosesThemeAndColoursThenALaterRunGoesStraightHome() throws Exception {
		// A fresh install stops at the first-run choices: theme, then up/down colour, then terms.
		// Each of the first two is confirmed with button_change before the next one appears.
		assertEquals("ThemeActivity", launch());
		step("tap:radio_button_dark");
		assertEquals("UpDownColorActivity", step("tap:button_change"));
		step("tap:radio_button_red_up");
		assertEquals("TCAgreementActivity", step("tap:button_change"));
		assertEquals("HomeActivity", step("tap:button_tc_agree"));
		AppSettings settings = PreferenceStore.loadAppSettings(app);
		// The dark radio button and the red-up radio button are each stored as 1.
		assertEquals(1, settings.getTheme());
		assertEquals(1, settings.getUpDownColor());
		// Getting through the terms also leaves an ad cookie stored.
		assertNotNull(PreferenceStore.loadAdCookie(app));

		while (!device.stack.isEmpty()) device.stack.remove(0).close();
		// After every activity is closed, the next launch has to skip the choices because the
		// settings persisted.
		assertEquals("HomeActivity", launch());
	}

	@Test
	public void anOldInstallsLanguageSearchesAndPortfolioCarryOver() throws Exception {
		// An older install is built as its SQLite file, holding the three tables whose contents
		// are checked after launch. It is created before the launch so the first start finds it.
		File file = app.getDatabasePath(DatabaseHelper.NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE setting (language INTEGER)");
		db.execSQL("CREATE TABLE latest_search (_id INTEGER PRIMARY KEY, code TEXT)");
		db.execSQL("CREATE TABLE my_portfolio (_id INTEGER PRIMARY KEY, code TEXT)");
		db.execSQL("INSERT INTO setting VALUES (2)");
		// The codes are inserted in id order 5, then 700. The settings are expected to hold them
		// as numbers in reverse order, 700 then 5.
		db.execSQL("INSERT INTO latest_search (code) VALUES ('5'), ('700')");
		db.execSQL("INSERT INTO my_portfolio (code) VALUES ('388')");
		db.close();
		launch();
		AppSettings settings = PreferenceStore.loadAppSettings(app);
		assertEquals(2, settings.getLanguage());
		assertEquals(java.util.List.of(700, 5), settings.getRecentIds());
		assertEquals(java.util.List.of(388), settings.getPortfolio());
	}

	@Test
	public void withoutTheServerTheStartShowsTheNetworkError() throws Exception {
		// The proxy still points at the closed port, so the start's requests fail. The app stays
		// on StartActivity and shows a dialog.
		server.close();
		launch();
		assertEquals("StartActivity", screen());
		assertNotNull(device.shownDialog());
	}

	@Test
	public void theBottomBarOpensEachSectionThroughSwitch() throws Exception {
		// StandIn.device primes the app as one already started, with its choices made, so this
		// launch lands on Home.
		StandIn.device();
		launch();
		// The array holds pairs of a bottom-bar button suffix and the screen that button must
		// open.
		String[] bar = { "quote", "QuoteActivity", "top20", "HKTopActivity", "indices", "IndicesActivity", "news", "NewsActivity",
				"trade", "EnterpriseTradeActivity", "home", "HomeActivity" };
		for (int i = 0; i < bar.length; i += 2) {
			assertEquals(bar[i + 1], step("tap:main_menu_button_" + bar[i]));
		}
		assertTrue(device.stack.stream().noneMatch(c -> c.get().getClass().getSimpleName().equals("SwitchActivity"))); // Back lands on no Switch
		// The push goes straight to the service with the receive action, and its dialog's button1
		// is tapped next.
		app.startService(new Intent(app, GCMIntentService.class).setAction("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("AAMessage", "System notice").putExtra("AAAlertType", "100"));
		device.settle();
		assertEquals("HomeActivity", step("tap:button1")); // an alert title Switch has no page for
	}

	@Test
	public void theThemeIsChangedFromTheSettingsRow() throws Exception {
		StandIn.device();
		launch();
		step("tap:button_setting");
		// Row 2 of the settings list opens the theme and colour screen, and row 0 there opens the
		// theme choice.
		assertEquals("ThemeAndUpDownColorActivity", step("row:list_view_home_menu=2"));
		assertEquals("ThemeActivity", step("row:=0"));
		step("tap:radio_button_dark");
		assertEquals("HomeActivity", step("tap:button_change"));
		assertEquals(1, PreferenceStore.loadAppSettings(app).getTheme());
		TypedValue background = new TypedValue(); // the screens after it open on a dark window
		device.top().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		// A luminance below 0.2 is the test's measure of dark; black is near 0 and white near 1.
		assertTrue(Color.luminance(background.data) < 0.2f);
	}

	@Test
	public void choosingALanguageOnHomeAppliesIt() throws Exception {
		// Without StandIn.device this launch is a first run, so the three first-run screens are
		// passed with their defaults before Home appears.
		launch();
		step("tap:button_change");
		step("tap:button_change");
		assertEquals("HomeActivity", step("tap:button_tc_agree"));
		step("tap:button_setting");
		step("row:list_view_home_menu=1");
		// Row 2 of the language list picks language 2, and the choice returns straight to Home.
		assertEquals("HomeActivity", step("row:=2"));
		assertEquals(2, PreferenceStore.loadAppSettings(app).getLanguage());
		// Home's title and quote button must read in the chosen language, both now and after the
		// relaunch below.
		assertEquals("主頁 報價", shown());
		StandIn.await(() -> "海港證券".equals(PreferenceStore.loadBrokerInfo(app).get("1234"))); // the teletext queues' broker names, in the language

		while (!device.stack.isEmpty()) device.stack.remove(0).close();
		launch();
		assertEquals("主頁 報價", shown());
	}

	@Test
	public void aPushWhileHomeIsShownAppearsAndOpensItsScreen() throws Exception {
		launch();
		step("tap:button_change");
		step("tap:button_change");
		assertEquals("HomeActivity", step("tap:button_tc_agree"));
		// Alert type 200 with AAExt "0,0,1002" is expected to open the news article page from the
		// dialog's button1. The message becomes the dialog's text.
		app.startService(new Intent(app, GCMIntentService.class).setAction("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("AAMessage", "Tencent buys back shares").putExtra("AAAlertType", "200").putExtra("AAExt", "0,0,1002"));
		device.settle();
		assertEquals("Tencent buys back shares",
				((TextView) device.shownDialog().findViewById(android.R.id.message)).getText().toString());
		assertEquals("NewsContentActivity", step("tap:button1"));
		// The article is loaded through loadDataWithBaseURL, so its HTML is read from the
		// WebView's shadow.
		assertTrue(shadowOf((WebView) device.top().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("1.2 million shares"));
		// back returns to Home, the screen the push arrived over.
		assertEquals("HomeActivity", step("back"));
	}

	@Test
	public void aPushOpenedOnTheFirstRunOpensItsScreenAfterTheTerms() throws Exception {
		launch();
		// With no activity left up, the push is opened from its notification.
		device.apply("back"); // the app closed on its first screen
		device.apply("push:AAAlertType=1&AAMessage=New IPO&AAExt=a,b,HK");
		device.settle();
		step("notification");
		step("tap:button_change");
		step("tap:button_change");
		// The push's screen waits until the terms are accepted, so agreeing opens the IPO list
		// instead of Home.
		assertEquals("IPOListActivity", step("tap:button_tc_agree"));
	}

	/** Home's title and its bottom bar's quote button, as shown. */
	private String shown() {
		Activity home = device.top();
		return ((TextView) home.findViewById(R.id.text_view_title)).getText() + " "
				+ ((TextView) home.findViewById(R.id.main_menu_button_quote).findViewById(R.id.text)).getText();
	}
}
