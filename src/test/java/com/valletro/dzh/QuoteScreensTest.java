/*
 * Exercises the HK, teletext, A-share, US, chart and ranking screens end to end against the stub
 * server. Members are logged in through MemberScreensTest.logIn where a screen needs entitlements.
 * Codes reach screens through onNumberEntered or the number pad dialog's keys, and results are
 * awaited on displayed text. Layout checks run at a fixed 360 by 640 dp size with native graphics,
 * so text is measured as drawn. assertPopupShownWhole compares window rectangles, and
 * assertTextsApart replays a view's onDraw on a recording Canvas. portfolio builds My Portfolio
 * through the quote's add button, and the news tests reuse it.
 */
package com.valletro.dzh;

import static com.valletro.host.StandIn.await;
import static com.valletro.host.StandIn.fromHome;
import static com.valletro.host.StandIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.PreferenceStore;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.BidQueueView;
import com.valletro.android.view.TeletextBidAskView;
import com.valletro.host.AppRunner;
import com.valletro.host.StandIn;
import com.valletro.tanrich.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The quote screens' jobs, end to end against the stand-in server (reached through the proxy as the app reaches it). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuoteScreensTest {

	private static StubServer server;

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
		StandIn.device();
	}

	/** The HK quote from Home's row, the code entered as the number pad hands it on. */
	private static QuoteActivity hkQuote(int code) {
		// fromHome opens the HK quote from Home's quote menu, and onNumberEntered hands it the
		// code as the number pad would.
		QuoteActivity quote = fromHome(R.id.button_quote, R.string.home_menu_hk_quote);
		quote.onNumberEntered(code);
		return quote;
	}

	private static String text(Activity activity, int id) {
		// Searching from the decor view reaches every view in the window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		TextView view = root.findViewById(id);
		// A missing view reads as an empty string instead of throwing, so await conditions can be
		// polled before the layout holds the view.
		return view == null ? "" : view.getText().toString();
	}

	@Test
	public void hkQuoteBySnapshotNumpadEntryAndAddToPortfolio() throws Exception {
		QuoteActivity quote = hkQuote(5);
		await(() -> text(quote, R.id.text_view_name).equals("HSBC Holdings"));
		// Code 5 is shown padded to five digits, with the .HK suffix.
		assertEquals("00005.HK", text(quote, R.id.text_view_input));
		assertEquals("62.35", text(quote, R.id.text_view_last_price));

		quote.findViewById(R.id.text_view_input).performClick();
		Dialog numPad = ShadowDialog.getLatestDialog();
		// Keys 7, 0, 0 and search on the number pad dialog enter code 700, which is shown as
		// 00700.HK.
		for (int button : new int[] { R.id.button_7, R.id.button_0, R.id.button_0, R.id.button_search }) {
			numPad.findViewById(button).performClick();
		}
		await(() -> text(quote, R.id.text_view_name).equals("Tencent"));
		assertEquals("00700.HK", text(quote, R.id.text_view_input));

		View add = quote.findViewById(R.id.button_add);
		add.performClick();
		// The add button is Checkable and must be checked once the code is added to the portfolio.
		assertTrue(((android.widget.Checkable) add).isChecked());
	}

	@Test
	public void unknownHkCodeIsReportedAsIncorrect() throws Exception {
		hkQuote(99999);
		// An unknown HK code is reported by a toast with the incorrect_code text, whereas the
		// A-share screen uses a dialog.
		await(() -> RuntimeEnvironment.getApplication().getString(R.string.incorrect_code).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void hkQuoteForARealTimeByRequestMemberUsesItsQuotesLeft() throws Exception {
		MemberScreensTest.logIn("Q1501", "snap1234");
		QuoteActivity quote = hkQuote(5);
		await(() -> text(quote, R.id.text_view_name).equals("HSBC Holdings"));
		assertEquals(quote.getString(R.string.real_time_by_request), text(quote, R.id.text_view_method));
		// A by-request member's quote shows the real-time-by-request method and hides the delay
		// mark on the bid.
		assertEquals(View.INVISIBLE, quote.findViewById(R.id.text_view_bid_delay).getVisibility());
		int left = Integer.parseInt(text(quote, R.id.text_view_quote_meter));
		quote.findViewById(R.id.button_refresh).performClick();
		// Each refresh spends a quote, so the meter must drop below the count read before the tap.
		await(() -> Integer.parseInt(text(quote, R.id.text_view_quote_meter)) < left);
	}

	/** The popup's content lies whole in the screen's main area (which clips what falls outside it), as the start command's device shows it. */
	private static void assertPopupShownWhole(Activity activity, int popupId) {
		// The part checked is the bubble's content layout, found inside the given popup.
		View content = activity.findViewById(popupId).findViewById(R.id.layout_bubble_popup_cas_pos);
		View area = activity.findViewById(R.id.layout_main);
		int[] c = new int[2], a = new int[2];
		content.getLocationInWindow(c);
		area.getLocationInWindow(a);
		// Both rectangles are in window coordinates, and the content must be shown, have height,
		// and lie inside the main area. For example, content at (10, 120) sized 200 by 300 fits an
		// area at (0, 100) sized 360 by 500, since 210 <= 360 and 420 <= 600.
		assertTrue(content.isShown() && content.getHeight() > 0 && c[0] >= a[0] && c[1] >= a[1]
				&& c[0] + content.getWidth() <= a[0] + area.getWidth() && c[1] + content.getHeight() <= a[1] + area.getHeight());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void closingAuctionPopsUpWholeAndItsButtonClosesAndReopensIt() throws Exception {
		MemberScreensTest.logIn("Q1501", "snap1234");
		QuoteActivity quote = hkQuote(5);
		// The test waits for the closing auction popup to open by itself, and settle runs before
		// it is measured.
		await(() -> quote.findViewById(R.id.bubble_popup_1).isShown()); // HSBC is in the closing auction
		settle();
		assertPopupShownWhole(quote, R.id.bubble_popup_1);
		// The popup button toggles: the first tap hides the popup and the second shows it whole
		// again.
		quote.findViewById(R.id.image_view_bubble_popup_button).performClick();
		assertFalse(quote.findViewById(R.id.bubble_popup_1).isShown());
		quote.findViewById(R.id.image_view_bubble_popup_button).performClick();
		settle();
		assertPopupShownWhole(quote, R.id.bubble_popup_1);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void teletextAuctionPopupShowsWholeInEachMode() throws Exception {
		MemberScreensTest.logIn("Q3001", "level333");
		TeletextActivity teletext = fromHome(R.id.button_quote, R.string.home_menu_teletext);
		teletext.onNumberEntered(388); // outside the auctions, so nothing pops up by itself
		ViewGroup container = teletext.findViewById(R.id.layout_teletext_container);
		ViewGroup tabs = teletext.findViewById(R.id.layout_teletext_tab_bar);
		// Tabs 0 to 4 are tried in turn. For each, the test waits for the quote, opens the popup
		// with its button, checks it, and taps again to close it before the next tab.
		for (int mode = 0; mode < 5; mode++) {
			tabs.getChildAt(mode).performClick();
			await(() -> text(container, R.id.text_view_name).equals("HKEX") && container.findViewById(R.id.image_view_bubble_popup_button).isShown());
			container.findViewById(R.id.image_view_bubble_popup_button).performClick();
			settle();
			// The Brokers tab, index 4, shows its own popup, bubble_popup_in_broker, where the
			// other tabs use bubble_popup_1.
			assertPopupShownWhole(teletext, mode == 4 ? R.id.bubble_popup_in_broker : R.id.bubble_popup_1);
			container.findViewById(R.id.image_view_bubble_popup_button).performClick();
		}
	}

	/** Fails where a text the view draws runs into another on its line or past the view's edge. */
	private static void assertTextsApart(View view) {
		// Each span records a drawn text's left edge, right edge and baseline y.
		List<float[]> spans = new ArrayList<>();
		// The recording canvas draws into a bitmap of the view's size, so the view must already be
		// laid out, because Bitmap.createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// The String form forwards to the CharSequence form, so every text is measured and
				// checked once.
				drawText((CharSequence) text, 0, text.length(), x, y, paint);
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				float width = paint.measureText(text, start, end);
				// A right-aligned text ends at x, so its left edge is x less its width: x = 100
				// and width 30 give 70.
				float left = paint.getTextAlign() == Paint.Align.RIGHT ? x - width : x;
				for (float[] span : spans) {
					// Two texts clash only when they share a baseline and their spans overlap. For
					// example, [10, 50] and [40, 80] fail because 40 < 50 and 10 < 80.
					assertFalse(text + " runs into another text", width > 0 && span[2] == y && left < span[1] && span[0] < left + width);
				}
				assertTrue(text + " runs past the edge", width == 0 || left >= 0 && left + width <= view.getWidth());
				// Every text is recorded, even one of width 0, which skipped both checks above.
				spans.add(new float[] { left, left + width, y });
			}
		};
		// onDraw is protected, so it is called reflectively with the recording canvas rather than
		// the view drawing itself.
		ReflectionHelpers.callInstanceMethod(view, "onDraw", ReflectionHelpers.ClassParameter.from(Canvas.class, canvas));
		// A view that drew no text would pass every check, so at least one text is required.
		assertFalse(spans.isEmpty());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void teletextDualAndBrokersDrawEachDepthTextApart() throws Exception {
		MemberScreensTest.logIn("Q3001", "level333");
		Robolectric.buildService(MWinnerService.class).create().startCommand(0, 1); // fetches the broker names, as at start
		TeletextActivity teletext = fromHome(R.id.button_quote, R.string.home_menu_teletext);
		teletext.onNumberEntered(700);
		ViewGroup container = teletext.findViewById(R.id.layout_teletext_container);
		ViewGroup tabs = teletext.findViewById(R.id.layout_teletext_tab_bar);
		tabs.getChildAt(2).performClick(); // Dual
		await(() -> text(container, R.id.text_view_name).equals("Tencent"));
		settle();
		assertTextsApart(container.findViewById(R.id.quote_item_bid)); // six-digit volumes beside the prices
		assertTextsApart(container.findViewById(R.id.quote_item_ask));
		await(() -> !PreferenceStore.loadBrokerInfo(teletext).isEmpty()); // the broker names have loaded
		tabs.getChildAt(4).performClick(); // Brokers, with the names
		await(() -> text(container, R.id.text_view_name).equals("Tencent"));
		settle();
		// Both broker queue views are checked once the Brokers tab has redrawn with the names.
		assertTextsApart(container.findViewById(R.id.layout_broker_bid_queue));
		assertTextsApart(container.findViewById(R.id.layout_broker_ask_queue));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void preOpeningPopupShowsEachPriceRangeOnOneLine() throws Exception {
		MemberScreensTest.logIn("Q1501", "snap1234");
		QuoteActivity quote = hkQuote(700); // Tencent is in the pre-opening session
		await(() -> quote.findViewById(R.id.bubble_popup_1).isShown());
		settle();
		// Each price limit text must fit on one line at 360 dp wide, measured as drawn.
		assertEquals(1, ((TextView) quote.findViewById(R.id.text_view_bubble_popup_cas_price_limit)).getLineCount());
		assertEquals(1, ((TextView) quote.findViewById(R.id.text_view_bubble_popup_pos_sell_price_limit)).getLineCount());
	}

	@Test
	public void teletextStreamsTheQuoteAndSwitchesTabs() throws Exception {
		MemberScreensTest.logIn("Q3001", "level333");
		TeletextActivity teletext = fromHome(R.id.button_quote, R.string.home_menu_teletext);
		teletext.onNumberEntered(5);
		ViewGroup container = teletext.findViewById(R.id.layout_teletext_container);
		await(() -> text(container, R.id.text_view_name).equals("HSBC Holdings"));
		// The snapshot's price is kept so the wait can see the streamed price differ from it.
		String snapshot = text(container, R.id.text_view_last_price);
		assertTrue(snapshot.startsWith("62."));
		await(() -> !text(container, R.id.text_view_last_price).equals(snapshot)); // a live update flashes the price
		await(() -> text(teletext, R.id.text_view_indices_turnover).equals("98.50B")); // the feed's index lines reach the indices bar

		((ViewGroup) teletext.findViewById(R.id.layout_teletext_tab_bar)).getChildAt(1).performClick();
		// Tab 1 replaces the container's first child with a TeletextBidAskView, which must show a
		// last price.
		await(() -> container.getChildAt(0) instanceof TeletextBidAskView && text(container, R.id.text_view_last_price).length() > 0);
	}

	@Test
	public void tenDepthMemberSeesTheTenthBidLevelFromTheFeed() throws Exception {
		MemberScreensTest.logIn("Q3101", "depth101");
		TeletextActivity teletext = fromHome(R.id.button_quote, R.string.home_menu_teletext);
		teletext.onNumberEntered(700);
		ViewGroup container = teletext.findViewById(R.id.layout_teletext_container);
		((ViewGroup) teletext.findViewById(R.id.layout_teletext_tab_bar)).getChildAt(1).performClick(); // Bid/Ask
		// The ten-depth bid queue is looked up before the quote arrives. Row 9, counting from
		// zero, is the tenth bid level, joined as price then quantity.
		BidQueueView bids = container.findViewById(R.id.ten_depth_quote_item_bid);
		await(() -> text(container, R.id.text_view_name).equals("Tencent"));
		// the bid 368.00 less nine spreads of 0.20, queueing ten thousandths of 15,872,000 shares in lots of 100
		await(() -> "366.2 159000".equals(String.join(" ", bids.getRowValues(9))));
		assertTrue(bids.isShown());
	}

	@Test
	public void stocksFinderSearchesByNameAndOpensTheQuote() throws Exception {
		StocksFinderActivity finder = fromHome(R.id.button_quote, R.string.home_menu_hk_stocks_finder);
		EditText input = finder.findViewById(R.id.edit_text_input);
		// The name is typed with surrounding spaces, and Enter is sent as a key-down followed by a
		// key-up.
		input.setText(" ten ");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ListView list = finder.findViewById(R.id.list_view_stock);
		// The search returns three stocks, and the first opens a QuoteActivity for 00700.
		await(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(finder).getNextStartedActivity();
		assertEquals(QuoteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("00700", next.getBundleExtra("bundle").getString("symbol"));
	}

	@Test
	public void basicFundamentalsShowsTheNameAndRelatedSecurities() throws Exception {
		BasicFundamentalsActivity fundamentals = fromHome(R.id.button_market, R.string.home_menu_basic_fundamentals);
		fundamentals.onNumberEntered(700);
		await(() -> text(fundamentals, R.id.text_view_name).equals("Tencent"));
		fundamentals.findViewById(R.id.button_bf_related_securities).performClick();
		ListView list = fundamentals.findViewById(R.id.list_view_stock);
		await(() -> list.getAdapter().getCount() == 2);
		// The related securities tab lists two codes, in the order 12345 then 67890.
		assertEquals("12345", ((StockQuote2) list.getAdapter().getItem(0)).getSymbol());
		assertEquals("67890", ((StockQuote2) list.getAdapter().getItem(1)).getSymbol());
	}

	/** The chart's menu, as a tap on the chart opens it. */
	private static View chartMenu(StockChartActivity chart) {
		WebView web = chart.findViewById(R.id.webView_chart);
		// A down followed by an up at the same point (100, 100) is a tap on the chart WebView.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		// The tap opens the private mainPopup, which is read by reflection to reach its content
		// view.
		return ((android.widget.PopupWindow) ReflectionHelpers.getField(chart, "mainPopup")).getContentView();
	}

	@Test
	@Config(shadows = AppRunner.HostWebView.class) // the host's WebView takes its layout size, so ChartWebView reports it
	public void stockChartShowsTheChartImageOfTheCodeEntered() throws Exception {
		StockChartActivity chart = fromHome(R.id.button_quote, R.string.home_menu_stock_chart);
		chartMenu(chart).findViewById(R.id.editText_code).performClick(); // the number pad opens for the code
		chart.onNumberEntered(5);
		WebView web = chart.findViewById(R.id.webView_chart);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Code 5 goes into the chart request padded to six digits, 000005.HK, unlike the
		// five-digit form on the HK quote.
		assertTrue(html, html.contains("http://charts.quotes.example/servlet/Charts?") && html.contains("000005.HK"));
		await(() -> text(chart, R.id.text_view_indices_last).equals("19850.32")); // the indices bar's HSI page
	}

	@Test
	public void usQuoteShowsTheTickerTyped() throws Exception {
		USQuote2Activity us = fromHome(R.id.button_quote, R.string.page_title_us_quote); // without a login: the delayed quote
		EditText input = us.findViewById(R.id.edit_text_input);
		input.setText("aapl");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		await(() -> text(us, R.id.text_view_name).equals("Apple"));
		assertEquals("211.25", text(us, R.id.text_view_last_price));
		assertEquals("210.40-214.10", text(us, R.id.text_view_low_high));
		assertEquals("211.24", text(us, R.id.text_view_bid_price));
		assertEquals("211.26", text(us, R.id.text_view_ask_price));
		// The change follows from the shown prices: 2.55 on a previous close of 211.25 + 2.55 =
		// 213.80 is 1.19%.
		assertEquals("-2.550(-1.19%)", text(us, R.id.text_view_rise_drop));
	}

	@Test
	public void aShareQuoteDecodesTheSnapshotRecord() throws Exception {
		MemberScreensTest.logIn("Q1501", "snap1234"); // entitled to Shanghai real time by request
		AQuoteActivity quote = fromHome(R.id.button_quote, R.string.page_title_a_share_quote);
		await(() -> text(quote, R.id.text_view_quote_meter).equals("50")); // the "60" meter-only reply
		quote.onNumberEntered(600000);
		await(() -> text(quote, R.id.text_view_name).equals("SPD Bank"));
		assertEquals("8.42", text(quote, R.id.text_view_last_price));
		assertEquals("8.41", text(quote, R.id.text_view_bid_price_1));
		assertEquals("8.47", text(quote, R.id.text_view_ask_price_5));
		// The first A-share snapshot spends one quote, taking the meter from 50 to 49.
		assertEquals("49", text(quote, R.id.text_view_quote_meter));
		quote.findViewById(R.id.button_refresh).performClick(); // the title bar's Refresh asks again
		await(() -> Integer.parseInt(text(quote, R.id.text_view_quote_meter)) < 49);

		quote.onNumberEntered(600001);
		String incorrect = quote.getString(R.string.incorrect_code);
		// An unknown A-share code is reported in an AlertDialog, whose message must be the
		// incorrect_code text.
		await(() -> ShadowDialog.getLatestDialog() != null && incorrect.equals(
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aShareDetailsDrawEachLabelApartFromItsValue() throws Exception {
		MemberScreensTest.logIn("Q1501", "snap1234");
		AQuoteActivity quote = fromHome(R.id.button_quote, R.string.page_title_a_share_quote);
		quote.onNumberEntered(601318);
		await(() -> text(quote, R.id.text_view_name).equals("Ping An Insurance"));
		settle();
		// The details container is the grandparent of quote_item_13, and each child of each of its
		// groups is checked for clashing texts.
		ViewGroup details = (ViewGroup) quote.findViewById(R.id.quote_item_13).getParent().getParent();
		for (int group = 0; group < details.getChildCount(); group++) {
			ViewGroup items = (ViewGroup) details.getChildAt(group);
			for (int i = 0; i < items.getChildCount(); i++) {
				assertTextsApart(items.getChildAt(i)); // "Limit up/down", "Bid/ask vol" and the like
			}
		}
	}

	@Test
	public void shenzhenCodeKeepsItsLeadingZeros() throws Exception {
		MemberScreensTest.logIn("Q3001", "level333"); // entitled to Shenzhen real time
		AQuoteActivity quote = fromHome(R.id.button_quote, R.string.page_title_sz_a_share_quote);
		// The code is handed over as the int 1, so any leading zeros must come from the screen
		// itself for the stock to be found.
		quote.onNumberEntered(1);
		await(() -> text(quote, R.id.text_view_name).equals("Ping An Bank"));
	}

	@Test
	public void hkTop20OfAStreamingMemberAppliesEachNewerList() throws Exception {
		MemberScreensTest.logIn("Q2001", "level222");
		HKTopActivity top = fromHome(R.id.button_quote, R.string.home_menu_hk_top_20);
		ListView list = top.findViewById(R.id.list_view_hktop);
		await(() -> list.getCount() > 0 && ((StockQuote2) list.getItemAtPosition(0)).getSymbol().equals("00700")); // turnover
		Thread.sleep(1000); // the feed's time is to the second
		// The newer volume ranking must replace the turnover list, putting 02800 first.
		top.findViewById(R.id.horizontal_btn_01).performClick(); // volume
		await(() -> ((StockQuote2) list.getItemAtPosition(0)).getSymbol().equals("02800"));
	}

	@Test
	public void hkQuoteRefreshesItselfEveryInterval() throws Exception {
		QuoteActivity quote = hkQuote(5);
		await(() -> text(quote, R.id.text_view_name).equals("HSBC Holdings"));
		((TextView) quote.findViewById(R.id.text_view_last_price)).setText("");
		// Advancing the main looper by DEFAULT_REFRESH_INTERVAL runs the scheduled refresh without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseActivity.DEFAULT_REFRESH_INTERVAL));
		await(() -> text(quote, R.id.text_view_last_price).equals("62.35"));
	}

	/** My Portfolio from Home's row, holding the codes added (each to the front) with the HK quote's add button. */
	static MyPortfolioActivity portfolio(int... codes) {
		QuoteActivity quote = fromHome(R.id.button_quote, R.string.home_menu_hk_quote);
		for (int code : codes) {
			// Each code is settled before the add so that its quote has loaded. portfolio(700, 5)
			// therefore leaves 5 first and 700 second.
			quote.onNumberEntered(code);
			StandIn.settle();
			quote.findViewById(R.id.button_add).performClick();
		}
		return fromHome(R.id.button_quote, R.string.home_menu_my_portfolio);
	}

	@Test
	public void myPortfolioOfAnUnknownCodeIsAnEmptyList() throws Exception {
		AppSettings settings = PreferenceStore.loadAppSettings(RuntimeEnvironment.getApplication());
		settings.addToPortfolio(99999); // kept from an earlier day: the quote's add takes known codes only
		PreferenceStore.saveMyPortfolio(RuntimeEnvironment.getApplication(), settings);
		MyPortfolioActivity portfolio = fromHome(R.id.button_quote, R.string.home_menu_my_portfolio);
		// The test waits for the load to end, after which the unknown code must leave the list
		// empty.
		await(() -> !portfolio.progressDialog.isShowing());
		assertEquals(0, ((ListView) portfolio.findViewById(R.id.list_view_stock)).getAdapter().getCount());
	}

	@Test
	public void myPortfolioRowDraggedUpStaysUp() throws Exception {
		MyPortfolioActivity portfolio = portfolio(700, 5);
		ListView list = portfolio.findViewById(R.id.list_view_stock);
		await(() -> list.getAdapter().getCount() == 2);
		portfolio.findViewById(R.id.button_edit).performClick();
		// The main looper is idled so the edit-mode layout is in place before row geometry is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(1);
		// The drag starts from the middle of row 1, which holds 700 after portfolio(700, 5).
		int y = row.getTop() + row.getHeight() / 2;
		// A down at that y, a move to y = 1 and an up there drag the row to the top, all at x = 5.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, 1 }, { MotionEvent.ACTION_UP, 1 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 5, touch[1], 0));
		}
		// The saved order must now be 700, then 5, the reverse of how portfolio left it.
		assertEquals(java.util.Arrays.asList(700, 5), PreferenceStore.loadAppSettings(portfolio).getPortfolio());
	}

	@Test
	@Config(qualifiers = "land", shadows = AppRunner.HostWebView.class) // the host's WebView takes its layout size
	public void landscapeChartUrlCarriesTheSizeAndTheChosenPeriodTypeAndIndicator() throws Exception {
		StockChartActivity chart = fromHome(R.id.button_quote, R.string.home_menu_stock_chart);
		WebView web = chart.findViewById(R.id.webView_chart);
		// The expected size is the WebView's pixels divided by the density and truncated to int;
		// for example, 1280 px at density 2.0 gives 640.
		String size = "&chartwidth=" + (int) (web.getWidth() / chart.getResources().getDisplayMetrics().density) + "&chartheight="
				+ (int) (web.getHeight() / chart.getResources().getDisplayMetrics().density) + "&";
		View menu = chartMenu(chart);
		for (int button : new int[] { R.id.button_type_1M, R.id.button_type_line, R.id.button_type_ema }) {
			menu.findViewById(button).performClick();
		}
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Each menu button changes the chart request, and the last HTML must carry the chosen
		// period, type and indicator values right after the size.
		assertTrue(html, html.contains("&period=45&") && html.contains(size + "type=5&Indicator=3&"));
	}

	@Test
	@Config(qualifiers = "land", shadows = AppRunner.HostWebView.class)
	public void landscapeChartTakesTheCodeFromTheNumberPad() throws Exception {
		StockChartActivity chart = fromHome(R.id.button_quote, R.string.home_menu_stock_chart);
		chartMenu(chart).findViewById(R.id.editText_code).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog numPad = ShadowDialog.getLatestDialog();
		for (int button : new int[] { R.id.button_7, R.id.button_0, R.id.button_0, R.id.button_search }) {
			View key = numPad.findViewById(button);
			// In landscape, each number pad key must have a nonzero size so that a user can reach
			// it.
			assertTrue("a key a user can reach", key.getWidth() > 0 && key.getHeight() > 0);
			key.performClick();
		}
		String html = shadowOf((WebView) chart.findViewById(R.id.webView_chart)).getLastLoadDataWithBaseURL().data;
		// Keys 7, 0, 0 give code 700, which the chart request pads to 000700.HK.
		assertTrue(html, html.contains("000700.HK"));
	}
}
