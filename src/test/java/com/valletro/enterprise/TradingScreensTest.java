/*
 * Robolectric tests that run the broker trading screens against a stub server, which start()
 * launches once and stop() shuts down, so orders and funds left by one test are still there for
 * the next. Each test gets StandIn's device setup first, usually logs on through the real login
 * screen with logOn, then opens screens from Home's trade tab and polls with await, because the
 * screens fill in from network replies. send() queries the stub over a fresh Dispatcher, so a test
 * can compare what a screen shows with what the broker itself reports. The connection's start date
 * is the shared signal: an "S" prefix after login, a "G" prefix once TradingService has done its
 * handshake.
 */
package com.valletro.enterprise;

import static com.valletro.host.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.view.ViewGroup;

import com.valletro.android.ListenerAdapter;
import com.valletro.android.model.StockDetail;
import com.valletro.android.model.TradeRecord;
import com.valletro.android.spread.SpreadCache;
import com.valletro.android.model.SessionFlags;
import com.valletro.android.ThemeResources;
import com.valletro.dzh.LoginActivity;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.MemberScreensTest;
import com.valletro.dzh.TeletextActivity;
import com.valletro.host.StandIn;
import com.valletro.android.EnterpriseConstants;
import com.valletro.net.CashInfo;
import com.valletro.net.Dispatcher;
import com.valletro.net.LoginResponse;
import com.valletro.net.Message;
import com.valletro.net.Request;
import com.valletro.net.StockSnapshot;
import com.valletro.net.connection.ConnectionFactory;
import com.valletro.tanrich.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The trading screens as the app runs them, against the stand-in broker reached through the device's
 * proxy (CONNECT, TLS with the stand-in's certificate trusted).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TradingScreensTest {

	/**
	 * Set by start() and handed to stop(); every test in the class talks to this one instance.
	 */
	private static StubServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once before any test, so the server and anything written to it last for the whole
		// class.
		server = StandIn.start(true);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Runs after the last test, on the same instance start() created.
		StandIn.stop(server);
	}

	@org.junit.Before
	public void device() {
		// Runs before every test so each one begins from StandIn's device setup rather than from
		// whatever the last test left on the device.
		StandIn.device();
	}

	/**
	 * The extras travel under the key "bundle". setup() takes the activity through its normal
	 * lifecycle to resumed, so its views can be used as soon as this returns.
	 */
	private static <T extends android.app.Activity> T open(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", extras);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the row labelled label on Home's trade tab. */
	private static <T extends android.app.Activity> T fromMenu(int label) {
		// The return type is taken from the caller's assignment, so if the row opens a different
		// screen the caller fails with a ClassCastException rather than this method.
		return StandIn.fromHome(R.id.button_trade, label);
	}

	/** The broker login as a user opens it: Home's Logout, through Switch. */
	private static EnterpriseLoginActivity login() {
		// Home opens with its trade tab selected, the tab that holds the logout shortcut.
		com.valletro.dzh.HomeActivity home = StandIn.home(R.id.button_trade);
		home.findViewById(R.id.button_logout_shortcut).performClick();
		// Two hops. The first next() gives the Switch screen the shortcut started, and the second
		// gives the login screen Switch starts in turn.
		return StandIn.next(StandIn.next(home));
	}

	@Test
	public void loginChecksTheVersionThenLogsOnToTheBrokerAndTheQuoteService() throws Exception {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		// The id is typed in lower case by logOn, and both assertions below expect upper case, so
		// they also check that the login normalises the id.
		EnterpriseLoginActivity login = logOn(app);
		assertEquals("C10001", app.getConnection().getUserId());
		assertEquals("C10001", app.getAccount().getUsername());
		// The disclaimer is started for a result, so the test waits until the login has asked for
		// it before taking the intent.
		await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
		// Built from the exact intent the login sent, so the disclaimer gets the same extras the
		// app would pass it.
		EnterpriseDisclaimerActivity disclaimer = Robolectric.buildActivity(EnterpriseDisclaimerActivity.class, asked).setup().get();
		disclaimer.findViewById(R.id.button_i_agree).performClick();
		// Hands the disclaimer's result back to the login by hand. Robolectric does not return
		// results between activities on its own, and the login moves on to Switch only once it has
		// this result.
		shadowOf(login).receiveResult(asked, shadowOf(disclaimer).getResultCode(), shadowOf(disclaimer).getResultIntent());
		assertEquals("com.valletro.dzh.SwitchActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs C10001 on through the login screen, to the broker and the quote service. */
	private static EnterpriseLoginActivity logOn(MWinner app) {
		// Goes in through login(), the same path a user takes, so any state the Switch screen sets
		// up is in place too.
		EnterpriseLoginActivity login = login();
		((EditText) login.findViewById(R.id.edit_text_user_id)).setText("c10001");
		((EditText) login.findViewById(R.id.edit_text_password)).setText("pass1234");
		login.findViewById(R.id.button_login).performClick();
		// Polls the start date rather than a connected flag, since only the "S" prefix shows that
		// the broker session from this login has been set up. Callers may read getConnection() as
		// soon as this returns.
		await(() -> app.getConnection() != null && app.getConnection().getStartDate() != null
				&& app.getConnection().getStartDate().startsWith("S"));
		return login;
	}

	/**
	 * Sends one request straight to the stub and returns the reply. pairs alternate an Integer key
	 * and its value: send(507, 0, "C10001", 54, session) puts "C10001" under 0 and the session
	 * under 54. An odd count throws ArrayIndexOutOfBounds, and a key that is not an Integer throws
	 * ClassCastException.
	 */
	private static Message send(int code, Object... pairs) {
		// An array holder, because the anonymous listener can only capture effectively final
		// locals but has to hand back the reply.
		Message[] reply = new Message[1];
		// A connection of its own, separate from the app's, so these checks never pass through the
		// screen under test.
		Dispatcher gateway = new ConnectionFactory().createConnection(null);
		Request request = gateway.createRequest(new ListenerAdapter() {
			@Override
			public void onResult(Request r, Object result) {
				reply[0] = (Message) result;
			}

			@Override
			public void onFailure(Request r, Exception e) {
				// Throws instead of recording the failure, so a broker error fails the test
				// instead of coming back as a null reply.
				throw new AssertionError(e);
			}
		});
		for (int i = 0; i < pairs.length; i += 2) {
			request.put((Integer) pairs[i], pairs[i + 1]);
		}
		// reply[0] is read straight after this call, so send() relies on onResult having run
		// before send returns. Otherwise it returns null and the caller's cast or getter fails.
		gateway.send((short) code, request);
		return reply[0];
	}

	@Test
	public void buyOrderPlacedOnTheTradingScreenQueuesAndIsCancelledFromOrderStatus() throws Exception {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		logOn(app);
		String session = app.getConnection().getStartDate();
		await(() -> SpreadCache.getInstance().isLoaded()); // the login screen loads it; the price ladder needs it
		EnterpriseTradingActivity screen = fromMenu(R.string.home_menu_enterprise_trading);
		// Enters stock code 5 as if it were typed on the screen's keypad.
		screen.onNumberEntered(5);
		TextView name = screen.findViewById(R.id.text_view_name), price = screen.findViewById(R.id.text_view_trading_price);
		// Waits for the price as well as the name, because confirming needs a price to put in the
		// order.
		await(() -> "HSBC Holdings".equals(name.getText().toString()) && price.getText().length() > 0);
		screen.findViewById(R.id.button_confirm).performClick(); // pre-check, then the confirmation
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_right) != null);
		// The confirmation dialog's right-hand button places the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
		String received = screen.getString(R.string.enterprise_trading_buy_order_received);
		// The same dialog's title changes to the order-received text once the broker accepts the
		// order, so the title is polled and no new dialog is expected.
		await(() -> received.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_title)).getText().toString()));
		// The greedy pattern removes everything up to the last " : ". A row such as "Order No :
		// 42" becomes "42".
		String id = ((TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_list)).getChildAt(0))
				.getText().toString().replaceAll(".* : ", "");

		EnterpriseOrderStatusActivity status = fromMenu(R.string.home_menu_enterprise_order_status);
		ListView list = status.findViewById(R.id.list_view_order_status);
		await(() -> list.getAdapter().getCount() > 0);
		// The search runs backwards and stops at row 0 without testing it. If nothing matches, the
		// assertion below reports row 0's code. Example: three rows with ours at index 1 go 2, no
		// match, then 1, match.
		int last = list.getAdapter().getCount() - 1; // its row: another test's order may be listed too
		while (last > 0 && !id.equals(((TradeRecord) list.getAdapter().getItem(last)).getCode())) {
			last--;
		}
		assertEquals(id, ((TradeRecord) list.getAdapter().getItem(last)).getCode());
		// bought at the bid, below the last price: the order waits in the market, "In Market" as its code's label
		assertEquals("Queued", ((TradeRecord) list.getAdapter().getItem(last)).getEndTime());
		// Tapping the row opens the action list. The ids of the row view are passed as its
		// position.
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // modify, cancel, details
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_right) != null);
		// The right-hand button confirms the cancellation.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
		// Queries the broker directly on each poll, with the order id under key 100 next to the
		// same user and session keys, until it reports the order's status code as CAN.
		await(() -> "CAN".equals(((StockSnapshot) send(505, 0, "C10001", 54, session, 100, id)).getStatusCode())); // "Cancelled" as its code
	}

	/** The broker's login, its member (Q1001) logged out and a streaming member with ten depth logged on in its place. */
	private static void logOnWithAStreamingMember(MWinner app) {
		logOn(app);
		// Waits until the app reports no connection before the next login, so that login cannot
		// overlap the logout that is still in progress.
		StandIn.<LoginActivity>fromHome(R.id.button_setting, ThemeResources.pageTitles[13]).findViewById(R.id.button_logout).performClick();
		await(() -> !app.isConnected());
		MemberScreensTest.logIn("Q3101", "depth101");
	}

	@Test
	public void teletextSellOfAStreamingMemberOpensTradingWithTheCodesQuote() throws Exception {
		logOnWithAStreamingMember((MWinner) RuntimeEnvironment.getApplication());
		TeletextActivity teletext = StandIn.fromHome(R.id.button_quote, R.string.home_menu_teletext);
		// Enters stock code 700 on the teletext keypad.
		teletext.onNumberEntered(700);
		((ViewGroup) teletext.findViewById(R.id.layout_teletext_tab_bar)).getChildAt(4).performClick(); // Brokers
		await(() -> "Tencent".equals(((TextView) teletext.findViewById(R.id.text_view_ten_depth_name)).getText().toString()));
		// Tapping the ask side opens the trading screen already set to sell, as the assertion
		// below checks.
		teletext.findViewById(R.id.button_ten_depth_ask).performClick();
		EnterpriseTradingActivity screen = StandIn.next(teletext);
		TextView name = screen.findViewById(R.id.text_view_name), bid = screen.findViewById(R.id.text_view_bid_price);
		// Waits for both the name and the bid, because the quote arrives after the screen opens.
		await(() -> "Tencent".equals(name.getText().toString()) && "368.00".equals(bid.getText().toString()));
		assertTrue(((ToggleButton) screen.findViewById(R.id.button_sell)).isChecked());
	}

	@Test
	public void shenzhenOrdersShowTheCodeFieldThatConfirmReads() throws Exception {
		logOn((MWinner) RuntimeEnvironment.getApplication());
		EnterpriseTradingActivity screen = fromMenu(R.string.home_menu_enterprise_trading);
		// Opens the market chooser. Item 5 is picked from the list it shows.
		screen.findViewById(R.id.layout_trading_market).performClick();
		android.app.AlertDialog markets = ShadowAlertDialog.getLatestAlertDialog();
		markets.getListView().performItemClick(null, 5, 5); // Shenzhen
		// Lets the screen finish applying the new market before its visibility is read.
		StandIn.settle();
		// For this market the screen shows layout_input and hides layout_input_other.
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.layout_input).getVisibility());
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.layout_input_other).getVisibility());
	}

	/** The broker's refusal shows the text for its code (TradeDispatcher keeps 4 characters and looks them up), then the broker's own. */
	@Test
	public void orderOutsideTheBoardLotIsRefusedWithTheRefusalsText() throws Exception {
		logOn((MWinner) RuntimeEnvironment.getApplication());
		await(() -> SpreadCache.getInstance().isLoaded());
		EnterpriseTradingActivity screen = fromMenu(R.string.home_menu_enterprise_trading);
		screen.onNumberEntered(5);
		TextView name = screen.findViewById(R.id.text_view_name);
		await(() -> "HSBC Holdings".equals(name.getText().toString()));
		// Tapping the quantity first shows a lot chooser, and its positive button switches to a
		// free-entry dialog, which is why the test waits for a dialog that has the edit field.
		screen.findViewById(R.id.layout_trading_qty).performClick(); // the lots, then Edit
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text_trading_qty) != null);
		android.app.AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) quantity.findViewById(R.id.edit_text_trading_qty)).setText("150");
		quantity.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // OK
		// Waits for the screen to show the entered quantity before confirming, so the order
		// carries 150.
		await(() -> "150".equals(((TextView) screen.findViewById(R.id.text_view_trading_qty)).getText().toString()));
		screen.findViewById(R.id.button_confirm).performClick();
		// The check against quantity skips the entry dialog, which is still the latest until the
		// refusal appears.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != quantity && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
		String refused = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Checks only the start of the message, since the broker's own text follows the looked-up
		// one.
		assertTrue(refused, refused.startsWith("The quantity is not a whole number of board lots.\nQuantity must be a multiple of the board lot"));
	}

	@Test
	public void portfolioRowsShowTheHeldQuantity() throws Exception {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		logOn(app);
		String session = app.getConnection().getStartDate();
		// The holdings reply is read as a DepthTick. It is taken before the portfolio opens, with
		// the session the login set up.
		com.valletro.net.DepthTick held = (com.valletro.net.DepthTick) send(509, 0, "C10001", 54, session);
		EnterprisePortfolioActivity screen = fromMenu(R.string.home_menu_enterprise_portfolio);
		ListView list = screen.findViewById(R.id.list_view_stock);
		await(() -> list.getAdapter().getCount() > 0);
		// Points the reply at its first record, since getTotalVolume reads whichever record is
		// current.
		held.moveToRecord(0);
		TextView quantity = list.getAdapter().getView(0, null, list).findViewById(R.id.text_view_quantity);
		// Both sides are formatted with the app's integerFormat, so the test does not depend on
		// the number format.
		assertEquals(EnterpriseConstants.integerFormat.format(held.getTotalVolume()), quantity.getText().toString());
	}

	@Test
	public void portfolioOfAStreamingMemberShowsTheRealTimeLastPrices() throws Exception {
		logOnWithAStreamingMember((MWinner) RuntimeEnvironment.getApplication());
		EnterprisePortfolioActivity screen = fromMenu(R.string.home_menu_enterprise_portfolio);
		ListView list = screen.findViewById(R.id.list_view_stock);
		// Requires at least two rows, because row 1 is read.
		await(() -> list.getAdapter().getCount() > 1 && "368.20".equals(((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.text_view_portfolio_last)).getText().toString())); // Tencent, the second holding
	}

	@Test
	public void oneTimePasswordIsAskedAndAWrongOneRefused() throws Exception {
		// This user is asked for a one-time password after the normal password.
		EnterpriseLoginActivity login = login();
		((EditText) login.findViewById(R.id.edit_text_user_id)).setText("C10002");
		((EditText) login.findViewById(R.id.edit_text_password)).setText("pass1234");
		login.findViewById(R.id.button_login).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_one_time_password) != null);
		android.app.AlertDialog otp = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) otp.findViewById(R.id.edit_text_one_time_password)).setText("111111");
		// The negative button submits the code.
		otp.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		// The check against otp skips the password dialog itself, which stays the latest dialog
		// until the refusal appears.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != otp
				&& "Invalid one-time password".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		((EditText) otp.findViewById(R.id.edit_text_one_time_password)).setText("246810");
		otp.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		MWinner app = (MWinner) login.getApplication();
		// An "S" start date shows the login went through once the right code was given.
		await(() -> app.getConnection().getStartDate() != null && app.getConnection().getStartDate().startsWith("S"));
	}

	/** The service as the login's connected broadcast drives it: the handshake, then cash asked and shown by broadcast. */
	@Test
	public void tradingServiceShakesHandsThenAnswersTheCashRequest() throws Exception {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		logOn(app);
		String session = app.getConnection().getStartDate();
		// The available cash is read from the broker before the service starts, while the session
		// is still the login's "S" one.
		double available = ((CashInfo) send(507, 0, "C10001", 54, session)).getTotalAvailableCash();
		// startCommand is given no flags and start id 1. The service then starts its handshake
		// without anything further from the test.
		Robolectric.buildService(TradingService.class, new Intent(app, TradingService.class)).create().startCommand(0, 1);
		// The service replaces the start date, so the prefix changing from "S" to "G" shows the
		// handshake has finished.
		await(() -> app.getConnection().getStartDate().startsWith("G")); // the gateway session the handshake is for
		EnterprisePortfolioActivity screen = fromMenu(R.string.home_menu_enterprise_portfolio);
		// setPackage confines the broadcast to the app, which is how the screens and the service
		// send it.
		app.sendBroadcast(new Intent("com.valletro.tanrich.action.EBROKER_CASH_REQUEST").setPackage(app.getPackageName()));
		android.view.ViewGroup rows = screen.findViewById(R.id.layout_cash_container);
		// Row 0 shows the user and row 1 the available cash, formatted with the app's priceFormat.
		TextView user = rows.getChildAt(0).findViewById(R.id.text_view_cash_info_value);
		TextView cash = rows.getChildAt(1).findViewById(R.id.text_view_cash_info_value);
		await(() -> "C10001".equals(user.getText().toString()) && EnterpriseConstants.priceFormat.format(available).equals(cash.getText().toString()));
	}

	/** The second password the login's dialog keeps, answered by the service to the broker's challenge (C10005 asks 1, 3, 6). */
	@Test
	public void tradingServiceLogsOnWithTheSecondPassword() throws Exception {
		// The login is opened with an empty bundle, so the application exists. The login itself is
		// not used, because the connection is built by hand below.
		EnterpriseLoginActivity login = open(EnterpriseLoginActivity.class, new Bundle());
		MWinner app = (MWinner) login.getApplication();
		// Logs on directly to get the challenge positions, which the service needs before it can
		// answer.
		LoginResponse reply = (LoginResponse) send(525, 0, "C10005", 1, "pass1234", 61, "1.3.3");
		SessionFlags flags = new SessionFlags();
		flags.setUserId("C10005");
		flags.setPassword("pass1234"); // as the login keeps the typed password
		flags.setSecondPasswordPositions(reply.getSecondPasswordPositions()); // as the login keeps them
		// The app holds this same SessionFlags object, so the awaits below can read what the
		// service writes into it.
		app.setConnection(flags);
		Robolectric.buildService(TradingService.class, new Intent(app, TradingService.class)).create().startCommand(0, 1);
		await(() -> flags.getStartDate() != null && flags.getStartDate().startsWith("G"));
		// Set only after the handshake, because the broadcast below has the service answer the
		// challenge from this value.
		flags.setSecondPassword("829"); // as the dialog stores it
		app.sendBroadcast(new Intent("com.valletro.tanrich.action.TOPTRADER_SECOND_PASSWORD").setPackage(app.getPackageName()));
		// The end date field ends up holding the account name once the second-password logon
		// succeeds.
		await(() -> "Cheung Mei Ling".equals(flags.getEndDate()));
	}

	@Test
	public void depositNoticeIsSentAndConfirmed() throws Exception {
		logOn((MWinner) RuntimeEnvironment.getApplication());
		EnterpriseDepositNewActivity screen = fromMenu(R.string.enterprise_trading_deposit);
		EditText amount = screen.findViewById(R.id.edit_text_deposit_amount); // fills its row, named by its hint
		android.view.View row = (android.view.View) amount.getParent();
		// Waits for layout, since widths are zero until the views have been measured.
		await(() -> row.getWidth() > 0 && amount.getWidth() == row.getWidth() - row.getPaddingLeft() - row.getPaddingRight());
		assertEquals(screen.getString(R.string.enterprise_trading_amount), amount.getHint().toString());
		screen.findViewById(R.id.relative_layout_deposit_time).performClick(); // the date, then the time
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month counts from zero, so 11 appears as 12 in the text checked below.
		date.updateDate(2026, 11, 10);
		date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending main-looper work so the time picker opens after the date is chosen.
		ShadowLooper.idleMainLooper(); // the time picker opens (its fonts are the library's assets)
		// Calls the screen's callback directly, as if the time picker had returned 10:30 with no
		// seconds.
		screen.onTimeSet(null, 10, 30, 0);
		assertEquals("2026-12-10 10:30:00", ((TextView) screen.findViewById(R.id.text_view_deposit_time)).getText().toString());
		screen.findViewById(R.id.relative_layout_deposit_currency).performClick();
		// Item 2 of the currency list is USD, as the comment notes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // USD
		((EditText) screen.findViewById(R.id.edit_text_deposit_amount)).setText("5000");
		screen.findViewById(R.id.button_confirm).performClick();
		String done = screen.getString(R.string.enterprise_trading_deposit_success_message_2);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		android.app.AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed so that the await below can tell the second deposit's message apart from this
		// one.
		first.dismiss();
		// the form is back at its first currency, and so is the next deposit
		((EditText) screen.findViewById(R.id.edit_text_deposit_amount)).setText("700");
		screen.findViewById(R.id.button_confirm).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != first
				&& done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		EnterpriseFundHistoryNewActivity history = fromMenu(R.string.enterprise_trading_history);
		ListView list = history.findViewById(R.id.list_view_fund_history);
		await(() -> list.getAdapter().getCount() > 0);
		android.view.View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The last row is the 700 deposit, and HKD shows the form had gone back to its first
		// currency after the USD deposit.
		assertEquals("HKD", ((TextView) last.findViewById(R.id.text_view_currency)).getText().toString());
	}

	@Test
	public void withdrawalBeyondTheWithdrawableAmountIsRefusedAndADoneOneIsInTheFundHistory() throws Exception {
		logOn((MWinner) RuntimeEnvironment.getApplication());
		EnterpriseWithdrawNewActivity screen = fromMenu(R.string.enterprise_trading_withdraw);
		((EditText) screen.findViewById(R.id.edit_text_withdraw_amount)).setText("99999999");
		screen.findViewById(R.id.button_confirm).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		String done = screen.getString(R.string.enterprise_trading_withdraw_success_message_2);
		String refused = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(refused, !refused.equals(done));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) screen.findViewById(R.id.edit_text_withdraw_amount)).setText("1000");
		screen.findViewById(R.id.button_confirm).performClick();
		// Polls the latest dialog's message, which turns into the success text once the broker
		// accepts the 1000 withdrawal.
		await(() -> done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		EnterpriseFundHistoryNewActivity history = fromMenu(R.string.enterprise_trading_history);
		ListView list = history.findViewById(R.id.list_view_fund_history);
		await(() -> list.getAdapter().getCount() > 0); // the last 30 days
		history.findViewById(R.id.relative_layout_from_date).performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// A start date later than any record, so the list has to empty out.
		date.updateDate(2030, 0, 1);
		date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for both the empty list and the new date, so the reload has finished before the
		// no-records message is read.
		await(() -> list.getAdapter().getCount() == 0 && "2030-01-01".equals(((TextView) history.findViewById(R.id.text_view_from_date)).getText().toString()));
		String none = history.getString(R.string.error_no_records);
		await(() -> none.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void cashPageShowsTheAccountsFigures() throws Exception {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		logOn(app);
		String session = app.getConnection().getStartDate();
		// The account's total cash is read from the broker first, so the cash page can be compared
		// with it.
		double cashBalance = ((CashInfo) send(507, 0, "C10001", 54, session)).getTotalCash();
		EnterprisePortfolioActivity screen = fromMenu(R.string.home_menu_enterprise_portfolio);
		screen.findViewById(R.id.button_cash).performClick();
		android.view.ViewGroup rows = screen.findViewById(R.id.layout_cash_container);
		// Row 4 of the cash page is compared with that total.
		TextView cash = rows.getChildAt(4).findViewById(R.id.text_view_cash_info_value);
		await(() -> cash.getText().length() > 0);
		assertEquals(EnterpriseConstants.priceFormat.format(cashBalance), cash.getText().toString());
	}

	@Test
	public void eipoOfferIsListedAndAppliedFor() throws Exception {
		logOn((MWinner) RuntimeEnvironment.getApplication());
		EnterpriseEIPOActivity offers = fromMenu(R.string.enterprise_trading_eipo);
		ListView list = offers.findViewById(R.id.list_view_eipo);
		await(() -> list.getAdapter().getCount() > 0);
		// The first offer's code is kept as a string, leading zero included.
		assertEquals("09999", ((StockDetail) list.getAdapter().getItem(0)).getCode());
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_apply_ipo).performClick();
		EnterpriseEIPOApplyActivity apply = Robolectric.buildActivity(EnterpriseEIPOApplyActivity.class,
				shadowOf(offers).getNextStartedActivity()).setup().get();
		android.widget.CheckBox margin = apply.findViewById(R.id.check_box_margin);
		assertTrue(margin.isEnabled()); // the offer lends on margin
		margin.setChecked(true);
		apply.findViewById(R.id.button_apply_ipo).performClick();
		String done = apply.getString(R.string.enterprise_trading_eipo_apply_success);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		EnterpriseEIPOHistoryActivity history = fromMenu(R.string.enterprise_trading_eipo_application_history);
		ListView applied = history.findViewById(R.id.list_view_eipo);
		await(() -> applied.getAdapter().getCount() > 0);
		applied.getAdapter().getView(0, null, applied).findViewById(R.id.button_cancel_ipo).performClick();
		// Confirms the cancellation. The await below accepts any showing alert with the
		// cancellation text, as long as no progress dialog is still showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		String cancelled = history.getString(R.string.enterprise_trading_eipo_cancel_success);
		// the list reloads after the message, so the message stays up beneath the finished reload
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d instanceof android.app.ProgressDialog)
				&& ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof android.app.AlertDialog
						&& cancelled.equals(shadowOf((android.app.AlertDialog) d).getMessage().toString())));
	}
}
