/*
 * Runs as an Android service that holds one gateway connection, turns broadcasts from this app
 * into numbered gateway requests, and turns the gateway's replies back into broadcasts delivered
 * only to this app's package. onCreate registers actionReceiver for the request actions. onStart
 * builds the gateway once, through a proxy when one is configured, and starts it through
 * SessionTask. Each request method picks a callback object: its onResult handles replies and its
 * onData handles Message errors. Login state lives in session and in the application's connection
 * flags, which the login-stage callbacks write and the order methods read; the static keepRunning
 * flag governs the heartbeat loop.
 */
package com.valletro.enterprise;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.valletro.android.AsyncTaskBase;
import com.valletro.android.CommonUtils;
import com.valletro.android.EnterprisePreferences;
import com.valletro.android.HashUtil;
import com.valletro.android.PreferenceStore;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.SessionFlags;
import com.valletro.android.model.TradeRecord;
import com.valletro.android.model.QuoteDetail;
import com.valletro.dzh.MWinner;
import com.valletro.i18n.BundleAware;
import com.valletro.net.connection.ConnectionFactory;
import com.valletro.net.config.ConnectionResult;
import com.valletro.tanrich.R;
import com.valletro.net.CallbackAdapter;
import com.valletro.net.CashInfo;
import com.valletro.net.Checkable;
import com.valletro.net.DepthTick;
import com.valletro.net.Described;
import com.valletro.net.Labeled;
import com.valletro.net.LoginResponse;
import com.valletro.net.Message;
import com.valletro.net.Named;
import com.valletro.net.Notice;
import com.valletro.net.Quote;
import com.valletro.net.QuoteSnapshot;
import com.valletro.net.Request;
import com.valletro.net.StockSnapshot;
import com.valletro.net.Titled;
import com.valletro.f.subscription.Subscription;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

public class TradingService extends Service {

	/**
	 * Kept in the same suffix order as errorTimeoutIds (en, sc, tc), so one index in 0..2 selects
	 * matching strings from both arrays.
	 */
	private static final int[] errorRefusedIds = new int[] {
			R.string.error_trading_gateway_refused_en,
			R.string.error_trading_gateway_refused_sc,
			R.string.error_trading_gateway_refused_tc
			};
	private static final int[] errorTimeoutIds = new int[] {
		R.string.error_trading_gateway_timeout_en,
		R.string.error_trading_gateway_timeout_sc,
		R.string.error_trading_gateway_timeout_tc
		};

	/**
	 * Static, so it is shared by every instance in the process: set true in onCreate and false in
	 * onDestroy.
	 */
	private static boolean running = false;
	/**
	 * Static and starts true; logout and the login-stage error handlers clear it, and nothing in
	 * this class sets it back to true, so once cleared the heartbeat loop ends for the life of the
	 * process.
	 */
	private static boolean keepRunning = true;

	/**
	 * Created lazily in onStart and reused afterwards; every request method dereferences it, so
	 * they all need a started service whose user name was present.
	 */
	Subscription gateway;

	/**
	 * Null until a LoginResponse arrives in loginCallback or sessionRefreshCallback;
	 * sendHeartbeat, placeOrder, updateOrder and cancelOrder read its session id without a null
	 * check, so they require a completed login.
	 */
	private LoginResponse session = null;
	private String accountNo = "";
	private String languageCode = "1";
	/**
	 * Used with timeFormat to split each order record's Calendar into two strings, e.g. a record
	 * at 09:05:30 gets a yyyy-MM-dd date string and the time string "09:05:30".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Set by onAck; onStart logs out on a timeout start only while this is true, and onDestroy
	 * kills the process when it is true and no logout was requested.
	 */
	private boolean timedOut = false;
	private boolean paused = false;
	/**
	 * Taken from the logout broadcast's flag extra before logout runs; onDestroy reads it and then
	 * resets it to false.
	 */
	private boolean logoutRequested = false;
	/**
	 * Written, together with lastErrorMessage, only by sessionRefreshCallback.onData; the
	 * LOGIN_RESUME handler replays them when no session exists and the code is "72".
	 */
	private String lastErrorCode = "";
	private String lastErrorMessage = "";

	private Thread pollThread = null;
	/**
	 * Each pass sends one heartbeat and then sleeps 60 seconds. An interrupt is swallowed, so only
	 * a cleared keepRunning ends the loop, and that flag is checked only after the current sleep
	 * ends.
	 */
	private Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			while (keepRunning) {
				// Dereferences session, so the loop must not run before a LoginResponse has been
				// stored.
				sendHeartbeat();
				try {
					Thread.sleep(60000L);
				} catch (InterruptedException ex) {
				}
			}

		}
	};

	/**
	 * Handles the reply to requestSecondPassword's 0x20b request and chains 0x20c, whose reply
	 * goes to loginCallback: 0x20b, then secondPasswordCallback, then 0x20c, then loginCallback.
	 */
	Request.RequestCallback secondPasswordCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				MWinner mWinner = (MWinner) getApplication();
				SessionFlags connectionFlags = mWinner.getConnection(); 
				// The result has only been checked as a Message; the cast relies on that Message
				// also being Labeled, otherwise a ClassCastException is thrown.
				Labeled labeled = (Labeled) result;
				String instCode = labeled.getCode();
				String counter = labeled.getLabel();
				// The second password is derived from the stored second password together with
				// the counter and code returned by the server, and is then sent with the start
				// date under the 0x20c request.
				String password = HashUtil.cipherWithDigest(connectionFlags.getSecondPassword(), counter, instCode, 2);


				Request request = gateway.createRequest(loginCallback);
				request.put(54, connectionFlags.getStartDate());
				request.put(55, password);
				gateway.send((short) 0x20c, request);
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message message = (Message) result;
				//stop service
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				
				// A Message on the data path ends the whole session: the gateway is stopped, the
				// polling loop is told to exit, and the error is broadcast within this app.
				gateway.stop();
				keepRunning = false;
				it.putExtra("error_code", message.getErrorCode());
				it.putExtra("error_message", message.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};
	/**
	 * Final step of the second-password chain: a LoginResponse becomes the current session, its
	 * values are copied into the shared connection flags and account, and LOGIN_SUCCESS is
	 * broadcast.
	 */
	Request.RequestCallback loginCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			boolean error = result instanceof Message;
			if (result instanceof LoginResponse) {
				session = (LoginResponse) result;
				MWinner mWinner = (MWinner) getApplication();
				SessionFlags connectionFlags = mWinner.getConnection(); 
				// Only the text before the first comma is kept, e.g. "A,B" gives "A"; text without
				// a comma is kept whole, and a null name makes split throw inside the try, leaving
				// endDate null.
				String endDate = session.getAccountName();
				try {
					endDate = endDate.split(",")[0];
				} catch (Exception ex) {

				}
				String afternoonOpen = session.getDepartment();
				// placeOrder later sends this end date as field 56 and the afternoon-session value
				// as field 0, so orders depend on this callback having run.
				connectionFlags.setEndDate(endDate);
				connectionFlags.setAfternoonSession(afternoonOpen);
				connectionFlags.setSecondPasswordPositions("");

				QuoteDetail tradingAccount = mWinner.getAccount();
				tradingAccount.setUsername(session.getMdpUserId());
				// The account receives the user id from the response and the md5Hex form of the
				// returned password, not the raw password.
				tradingAccount.setPassword(CommonUtils.md5Hex(new String(session.getMdfPassword())));
				broadcastAction("com.valletro.tanrich.action.TOPTRADER_LOGIN_SUCCESS");
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			// A login-stage error stops the gateway and clears keepRunning before TOPTRADER_ERROR
			// is broadcast, so the session must be rebuilt through onStart afterwards.
			if (result instanceof Message) {
				Message message = (Message) result;
				//stop service
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				gateway.stop();
				keepRunning = false;
				it.putExtra("error_code", message.getErrorCode());
				it.putExtra("error_message", message.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};
	/**
	 * Handles the reply to requestSession's 0x203 request. The Message's title becomes the session
	 * token and is sent, with the user id and the server time, as 0x204, whose reply goes to
	 * quoteCallback.
	 */
	Request.RequestCallback sessionInfoCallback = new CallbackAdapter() {
		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				((Message) result).dump(System.err);
				MWinner mWinner = (MWinner) getApplication();
				SessionFlags connectionFlags = mWinner.getConnection(); 
				String date = ((Titled) result).getTitle();
				connectionFlags.setSessionToken(date);


				Request request = gateway.createRequest(quoteCallback);
				request.put(54, date);
				request.put(0, connectionFlags.getUserId());
				// The timestamp uses the server clock from CommonUtils.getServerTimeMillis rather
				// than the device clock; a server time of 14:05:09 gives a 14-digit value ending
				// in "140509".
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(CommonUtils.getServerTimeMillis());
				request.put(21, format.format(cal.getTime()));
				gateway.send((short) 0x204, request);
			}
		}

		// Errors at this step are not broadcast.
		@Override
		public void onData(Request resultFor, Object result) {
		}
	};
	/**
	 * Used by sendHeartbeat, so heartbeat replies and heartbeat errors are both ignored.
	 */
	Request.RequestCallback noopCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
		}

		@Override
		public void onData(Request resultFor, Object result) {
		}
	};
	/**
	 * Second link of the session chain: the reply to 0x204 carries a code and a label. They are
	 * ciphered with the stored pre-open value, in the same argument order as
	 * secondPasswordCallback, and sent with the start date as 0x1f4 to sessionRefreshCallback.
	 */
	Request.RequestCallback quoteCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				MWinner mWinner = (MWinner) getApplication();
				SessionFlags connectionFlags = mWinner.getConnection(); 
				Labeled labeled = (Labeled) result;
				String counterService = labeled.getCode();
				String date = labeled.getLabel();
				String counter = HashUtil.cipherWithDigest(connectionFlags.getPreOpen(), date, counterService, 2);


				Request request = gateway.createRequest(sessionRefreshCallback);
				request.put(54, connectionFlags.getStartDate());
				request.put(55, counter);
				gateway.send((short) 0x1f4, request);
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message message = (Message) result;
				//stop service
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				gateway.stop();
				keepRunning = false;
				it.putExtra("error_code", message.getErrorCode());
				it.putExtra("error_message", message.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};

	/**
	 * Ends the 0x203, 0x204, 0x1f4 chain. The first LoginResponse is adopted; a later one replaces
	 * the session only when its session id differs, so a repeat of the same id keeps the existing
	 * object.
	 */
	Request.RequestCallback sessionRefreshCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			boolean error = result instanceof Message;
			if (result instanceof LoginResponse) {
				if (session == null) {
					session = (LoginResponse) result;
				} else {
					if (!((LoginResponse) result).getSessionId().equals(session.getSessionId())) {
						session = (LoginResponse) result;
					} else {
						return;
					}
				}
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			// Unlike the other login-stage error handlers, this one also records the code and
			// message so that a later LOGIN_RESUME with no session can replay error "72".
			if (result instanceof Message) {
				Message message = (Message) result;
				//stop service
				lastErrorCode = message.getErrorCode();
				lastErrorMessage = message.getResponseMessage();
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				gateway.stop();
				keepRunning = false;
				it.putExtra("error_code", message.getErrorCode());
				it.putExtra("error_message", message.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};
	/**
	 * A Message result broadcasts PASSWORD_REMIND_RESPONSE with no extras. An error is broadcast
	 * as TOPTRADER_ERROR but, unlike the login-stage callbacks, leaves the gateway running and
	 * keepRunning set.
	 */
	Request.RequestCallback passwordRemindCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_PASSWORD_REMIND_RESPONSE");
				sendAppBroadcast(it);
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};

	/**
	 * Same pattern as passwordRemindCallback: a bare RESEND_CODE_RESPONSE on a Message result, and
	 * TOPTRADER_ERROR without stopping the gateway on error.
	 */
	Request.RequestCallback resendCodeCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_RESEND_CODE_RESPONSE");
				sendAppBroadcast(it);
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};

	/**
	 * Only the onData error path produces a broadcast.
	 */
	Request.RequestCallback queryLoginCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			boolean error = result instanceof Message;
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};

	/**
	 * A Message result is only dumped to standard error; errors are broadcast as TOPTRADER_ERROR.
	 */
	Request.RequestCallback errorOnlyCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				((Message) result).dump(System.err);
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};
	/**
	 * Receives the reply to changePassword's 0x201 request.
	 */
	Request.RequestCallback changePasswordCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			boolean error = result instanceof Message;
			if (error) {
				((Message) result).dump(System.err);
			}
			// The change-password response broadcast is sent only when the result is a Message.
			if (error) {
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_CHANGE_PASSWORD_RESPONSE");
				sendAppBroadcast(it);
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};
	/**
	 * Shared by placeOrder, updateOrder and cancelOrder. A Described or Checkable result gives a
	 * bare ORDER_RESPONSE broadcast with no extras; Described is tested first, and any other
	 * result type is dropped.
	 */
	Request.RequestCallback orderCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				((Message) result).dump(System.err);
			}
			Intent it;
			if (result instanceof Described) {
				it = new Intent();
			} else if (result instanceof Checkable) {
				it = new Intent();
			} else {
				return;
			}
			it.setAction("com.valletro.tanrich.action.TOPTRADER_ORDER_RESPONSE");
			sendAppBroadcast(it);
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};

	/**
	 * Receives the reply to requestOrderDetails' 0x1fd request; the DepthTick object itself
	 * travels in the "position" extra, so it must match one of Intent's putExtra overloads.
	 */
	Request.RequestCallback positionCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				((Message) result).dump(System.err);
			}
			if (result instanceof DepthTick) {
				DepthTick position = (DepthTick)result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_POSITION_RESPONSE");
				it.putExtra("position", position);
				sendAppBroadcast(it);
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			// A DepthTick whose error code is any value other than "130" falls through to the
			// Message check and is broadcast as an error only if it is also a Message.
			if (result instanceof DepthTick) {
				DepthTick response = (DepthTick) result;
				// code 130 still carries a usable position
				if (response.getErrorCode().equals("130")) {
					Intent it = new Intent();
					it.setAction("com.valletro.tanrich.action.EBROKER_POSITION_RESPONSE");
					it.putExtra("position", response);
					sendAppBroadcast(it);
					return;
				} else {
					new Intent();
				}
			}
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};
	/**
	 * Receives the reply to requestBcan's 0x25b request; only the Named result's name string
	 * travels, in the "bcan" extra.
	 */
	Request.RequestCallback bcanCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				((Message) result).dump(System.err);
			}
			if (result instanceof Named) {
				Named response = (Named)result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_BCAN_RESPONSE");
				it.putExtra("bcan", response.getName());
				sendAppBroadcast(it);
			}
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};
	/**
	 * Shared by requestCash, requestOrderStatus, requestOrderStatusAll and requestPosition. The
	 * reply is dispatched by runtime type in a fixed order (Notice, CashInfo, Quote,
	 * QuoteSnapshot, DepthTick, StockSnapshot), so a result that implements several of these takes
	 * the first match.
	 */
	Request.RequestCallback orderStatusCallback = new CallbackAdapter() {

		@Override
		public void onResult(Request resultFor, Object result) {
			if (result instanceof Message) {
				((Message) result).dump(System.err);
			}
			if (result instanceof Notice) {
				// A Notice is stored in EnterpriseBaseActivity's static field and is not
				// broadcast.
				EnterpriseBaseActivity.connection = (Notice) result;
				return;
			}
			Intent it;
			if (result instanceof CashInfo) {
				it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_CASH_RESPONSE");
				CashInfo cash = (CashInfo) result;
				it.putExtra("cash_info", cash);
			} else if (result instanceof Quote) {
				it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_CURRENCY_CASH_RESPONSE");
				Quote currencyCash = (Quote) result;
				it.putExtra("currency_cash_info", currencyCash);
			} else if (result instanceof QuoteSnapshot) {

				QuoteSnapshot stocks = (QuoteSnapshot) result;
				// moveToRecord(i) is called before the getters for each index from 0 to count-1; a
				// count of 0 still broadcasts an empty list.
				int count = stocks.getRecordCount();
				ArrayList<TradeRecord> stockList = new ArrayList<TradeRecord>();
				for (int i = 0; i < count; i++) {
					stocks.moveToRecord(i);
					TradeRecord stock = new TradeRecord();
					// Fields are mapped by position, not by matching names: the record's source
					// becomes the code, its name the exchange, and its code the name; keep this
					// mapping when changing either class.
					stock.setCode(stocks.getSource());
					stock.setExchange(stocks.getName());
					stock.setName(stocks.getCode());
					stock.setPrice(stocks.getChange());
					stock.setQuantity(stocks.getRank());
					stock.setLotSize(stocks.getCount());
					// True only for the exact character 'B'; any other status character gives
					// false.
					stock.setActive(stocks.getStatus3() == 'B');
					stock.setStartTime(stocks.getUnit());
					Calendar time = stocks.getTime3();
					// One Calendar feeds three fields: the date string goes to currency, the time
					// string to board, and the epoch milliseconds to timestamp.
					stock.setCurrency(dateFormat.format(time.getTime()));
					stock.setBoard(timeFormat.format(time.getTime()));
					stock.setTimestamp(time.getTimeInMillis());
					stockList.add(stock);
				}
				it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_ORDER_STATUS_RESPONSE");
				it.putExtra("stock_list", stockList);
			} else if (result instanceof DepthTick) {
				DepthTick position = (DepthTick)result;

				it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_POSITION_RESPONSE");
				it.putExtra("position", position);
			} else if (result instanceof StockSnapshot) {
				StockSnapshot orderDetails = (StockSnapshot) result;
				it = new Intent();
				it.setAction("com.valletro.tanrich.action.EBROKER_ORDER_DETAILS_RESPONSE");
				it.putExtra("order_details", orderDetails);
			} else {
				return;
			}
			// The single send point for every matched branch; unmatched types have already
			// returned.
			sendAppBroadcast(it);
		}

		@Override
		public void onData(Request resultFor, Object result) {
			if (result instanceof Message) {
				Message error = (Message) result;
				Intent it = new Intent();
				it.setAction("com.valletro.tanrich.action.TOPTRADER_ERROR");
				it.putExtra("error_code", error.getErrorCode());
				it.putExtra("error_message", error.getResponseMessage());
				sendAppBroadcast(it);
			}
		}
	};
	/**
	 * Fires once the gateway reports a connection; receivers must match this exact action string.
	 */
	Subscription.Listener connectionListener = new Subscription.Listener() {
		@Override
		public void onConnected() {
			broadcastAction("com.valletro.tanrich.action.TOPTRADER_CONNTECTED");
		}
	};

	/**
	 * Created during field initialization, so it binds to the Looper of the thread that constructs
	 * the service, which is the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Broadcasts CHECK_SESSION and reposts itself every 10 seconds; removeCallbacks before
	 * postDelayed keeps at most one pending copy.
	 */
	private Runnable checkSessionRunnable = new Runnable() {
		@Override
		public void run() {
			Intent it = new Intent();
			it.setAction("com.valletro.tanrich.action.CHECK_SESSION");
			sendAppBroadcast(it);
			handler.removeCallbacks(checkSessionRunnable);
			handler.postDelayed(checkSessionRunnable, 10000L);
		}
	};

	/**
	 * Call on the service start command.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		// A start carrying timeout=true logs out only while timedOut is set; otherwise it falls
		// through to the normal start path, and a null intent also takes that path.
		if (intent != null && intent.getBooleanExtra("timeout", false) && timedOut) {
			logout();
			return;
		}
		MWinner mWinner = (MWinner) getApplication();
		// Without a user name the service stops itself and creates no gateway.
		if (mWinner.getUsername() == null) {
			stopSelf();
		}
		else  {
			// The gateway is built once per service instance; later start commands reuse it.
			if (gateway == null) {
				ConnectionFactory connectionFactory = new ConnectionFactory();
				ConnectionResult cr = null;
				// A proxy is used only when the host is non-null and non-empty; otherwise cr stays
				// null and createConnection receives null. Both paths use a 60000 ms timeout.
				if (mWinner.getProxyHost() != null && mWinner.getProxyHost().length() > 0) {
					cr = connectionFactory.createResult(mWinner.getProxyHost(), mWinner.getProxyPort(), 
							"", "", 
							"", 0, 60000);
				}
				gateway = connectionFactory.createConnection(cr);
				gateway.setTimeout(60000L);
				gateway.accept(connectionListener);
			}
			
			// Starts the gateway only when it is not already running; SessionTask calls
			// gateway.start so the connect does not run inline here.
			if (!gateway.isRunning()) {
				new SessionTask().start((Integer) 0);
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	/**
	 * Call on the service creation.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		
		// Each short name is prefixed with the action namespace to form the full strings
		// actionReceiver compares against, so an action added to the receiver must also be added
		// to this list.
		IntentFilter filter = new IntentFilter();
		// every action actionReceiver handles
		for (String action : new String[] { "EBROKER_LOGIN", "TOPTRADER_LOGIN", "EBROKER_LOGIN_RESUME", "EBROKER_2FA",
				"EBROKER_PASSWORD_REMIND_REQUEST", "EBROKER_RESEND_CODE_REQUEST", "EBROKER_RESEND_OTP", "EBROKER_QUERY_LOGIN",
				"EBROKER_PLACE_ORDER", "TOPTRADER_PLACE_ORDER", "TOPTRADER_GETSESSION", "TOPTRADER_SECOND_PASSWORD",
				"EBROKER_LOGOUT", "TOPTRADER_LOGOUT", "EBROKER_CANCEL_ORDER", "TOPTRADER_CANCEL_ORDER", "EBROKER_UPDATE_ORDER",
				"TOPTRADER_UPDATE_ORDER", "EBROKER_ORDER_STATUS_REQUEST", "TOPTRADER_ORDER_STATUS_REQUEST",
				"EBROKER_POSITION_REQUEST", "TOPTRADER_POSITION_REQUEST", "EBROKER_CASH_REQUEST", "TOPTRADER_CASH_REQUEST",
				"EBROKER_ORDER_DETAILS_REQUEST", "TOPTRADER_ORDER_DETAILS_REQUEST", "EBROKER_CHANGE_PASSWORD_REQUEST",
				"EBROKER_ACK", "TOPTRADER_ACK", "EBROKER_CHANGE_LANGUAGE", "TOPTRADER_CHANGE_LANGUAGE", "EBROKER_BCAN_REQUEST" }) {
			filter.addAction("com.valletro.tanrich.action." + action);
		}
		// From API 33, RECEIVER_NOT_EXPORTED stops other apps from delivering to this receiver;
		// older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
		Log.e("TradingService", "onDestroy isTimeout:" + timedOut);

		// A failure to unregister is swallowed so that the rest of teardown still runs.
		try {
			unregisterReceiver(actionReceiver);
		} catch (Exception ex) {
			
		}


		// A timed-out session with no requested logout ends the whole process; killProcess
		// normally ends it before System.exit is reached.
		if (timedOut && !logoutRequested) {
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} catch (Exception ex) {}
		}
		logoutRequested = false;
	}

	private void broadcastAction(String action) {
		Intent it = new Intent();
		it.setAction(action);
		sendAppBroadcast(it);
	}

	/**
	 * Every broadcast in this class passes through here; setPackage limits delivery to receivers
	 * in this app's package.
	 */
	private void sendAppBroadcast(Intent it) {
		it.setPackage(getPackageName());
		sendBroadcast(it);
	}
	/**
	 * Handles the acknowledgement broadcast; without the flag the session is marked as timed out.
	 */
	private void onAck(Intent intent) {
		// A true flag clears timedOut, so a later timeout start falls through onStart instead of
		// logging out; a false flag cancels any pending timeout before scheduleTimeout runs.
		if (intent.getBooleanExtra("flag", false)) {
			timedOut = false;
			cancelTimeout();
		} else {
			timedOut = true;
			cancelTimeout();
			scheduleTimeout();
		}
	}
	/**
	 * Requests cash information.
	 */
	private void requestCash() {

		// Sends 0x1fb with the user id; orderStatusCallback broadcasts a CashInfo reply in the
		// "cash_info" extra.
		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 

		Request request = gateway.createRequest(orderStatusCallback);
		request.put(0, connectionFlags.getUserId());
		gateway.send((short) 0x1fb, request);
	}

	/**
	 * Sends a keep-alive request for the current session.
	 */
	private void sendHeartbeat() {
		// Uses a decimal request code, 1000, unlike the hexadecimal codes elsewhere; the reply
		// goes to noopCallback and is ignored.
		Request request = gateway.createRequest(noopCallback);
		request.put(54, session.getSessionId());
		gateway.send((short) 1000, request);
	}

	/**
	 * Method called on logout.
	 */
	private void logout() {
		// Three paths: with a non-blank session id and a running gateway, the gateway is stopped
		// and the method returns without stopSelf; with a non-blank id and a stopped gateway, only
		// stopSelf runs; with no usable id, the gateway is stopped and then stopSelf runs.
		if (pollThread != null) {
			keepRunning = false;
		}
		if (session != null && session.getSessionId() != null && !session.getSessionId().trim().equals("")) {
			if (gateway.isRunning()) {
				gateway.stop();
				keepRunning = false;
				return;
			}
		} else {
			gateway.stop();
		}
		stopSelf();
	}
	/**
	 * Requests the details of one order.
	 */
	private void requestOrderStatus(Intent intent) {
		// Sends the intent's "100" extra as field 100 under 0x1f9; a missing extra is sent as
		// null. Routed from ORDER_DETAILS_REQUEST.
		Request request = gateway.createRequest(orderStatusCallback);
		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 
		request.put(100, intent.getStringExtra("100"));
		gateway.send((short) 0x1f9, request);
	}


	/**
	 * Requests the status of all orders.
	 */
	private void requestOrderStatusAll(Intent intent) {
		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 
		// Sends 0x1f8 with no fields set here; a QuoteSnapshot reply is turned into the broadcast
		// stock_list.
		Request request = gateway.createRequest(orderStatusCallback);
		gateway.send((short) 0x1f8, request);
	}
	private void requestPosition() {
		// Sends 0x1fa; the reply goes to orderStatusCallback, and onTimeout calls this on login.
		Request request = gateway.createRequest(orderStatusCallback);
		gateway.send((short) 0x1fa, request);
	}
	/**
	 * Requests the position.
	 */
	private void requestOrderDetails(Intent intent) {
		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 
		// Routed from POSITION_REQUEST; it sends 0x1fd with the user id, and the reply goes to
		// positionCallback rather than orderStatusCallback, so an error code of "130" still yields
		// a position.
		Request request = gateway.createRequest(positionCallback);
		request.put(0, connectionFlags.getUserId());
		gateway.send((short) 0x1fd, request);

	}
	private void requestBcan(Intent intent) {
		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 
		Request request = gateway.createRequest(bcanCallback);
		// Field 33 carries the fixed text "LoadAccountBCAN" with the user id in field 0.
		request.put(33, "LoadAccountBCAN");
		request.put(0, connectionFlags.getUserId());
		gateway.send((short) 0x25b, request);

	}

	private void requestSession() {
			// First link of the session chain: 0x203 goes to sessionInfoCallback, then 0x204 to
			// quoteCallback, then 0x1f4 to sessionRefreshCallback.
			Request request = gateway.createRequest(sessionInfoCallback);
			gateway.send((short) 0x203, request);
	}
	private void requestSecondPassword() {
			MWinner mWinner = (MWinner) getApplication();
			SessionFlags connectionFlags = mWinner.getConnection();
			Request request = gateway.createRequest(secondPasswordCallback);
			// Starts the second-password chain with the stored start date: 0x20b goes to
			// secondPasswordCallback, then 0x20c to loginCallback.
			request.put(54, connectionFlags.getStartDate());
			gateway.send((short) 0x20b, request);
	}

	private void handleResendOtp(Intent intent) {
		((MWinner) getApplication()).getConnection();
	}
	private void handleTwoFactor(Intent intent) {
		((MWinner) getApplication()).getConnection();
	}

	private void handleResendCodeRequest(Intent intent) {
		((MWinner) getApplication()).getConnection();
	}


	private void handleQueryLogin(Intent intent) {
		((MWinner) getApplication()).getConnection();
	}

	private void handlePasswordRemindRequest(Intent intent) {
		((MWinner) getApplication()).getConnection();
	}
	/**
	 * Method called on LOGIN.
	 */
	private void onTimeout() {
			// Sends requestPosition's 0x1fa request first and then reloads the stored settings
			// through EnterprisePreferences.loadSettings.
			requestPosition();
		MWinner mWinner = (MWinner) getApplication();
		SessionFlags connectionFlags = mWinner.getConnection();
		EnterprisePreferences.loadSettings(this);
	}
	/**
	 * Builds the timeout wake-up intent; the alarm itself is not armed here.
	 */
	private void scheduleTimeout() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TradingService.class);
		intent.putExtra("timeout", true);
		// FLAG_CANCEL_CURRENT with request code 0 replaces any existing matching pending intent
		// for this service.
		PendingIntent pendingIntent = PendingIntent.getService(this,
				0,
				intent,
				PendingIntent.FLAG_CANCEL_CURRENT
		);
	}
	/**
	 * Method called to cancel device wake up.
	 */
	private void cancelTimeout() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TradingService.class);
		// Extras are ignored when pending intents are matched, so this intent without extras
		// matches the one scheduleTimeout builds with the timeout extra.
		PendingIntent pendingIntent = PendingIntent.getService(this,
				0,
				intent,
				PendingIntent.FLAG_CANCEL_CURRENT
		);
		alarmManager.cancel(pendingIntent);
	}
	/**
	 * Starts the trading gateway in the background.
	 */
	public class SessionTask extends AsyncTaskBase<Integer, Integer, Boolean> {

		/**
		 * The result is always true once start returns; an exception from start is not caught
		 * here.
		 */
		@Override
		protected Boolean runInBackground(Integer... tokens) {
			gateway.start();
			return true;

		}

	}
	/**
	 * Broadcast receiver.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the full action string and ignores intents that have no action. The
			// first match wins, and some handler names differ from their actions: POSITION_REQUEST
			// calls requestOrderDetails and ORDER_DETAILS_REQUEST calls requestOrderStatus.
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals("com.valletro.tanrich.action.EBROKER_LOGIN") ||
					action.equals("com.valletro.tanrich.action.TOPTRADER_LOGIN")) {
				onTimeout();
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_LOGIN_RESUME")) {
				Intent it;
				// With a session, a null reminder gives a bare LOGIN_SUCCESS and a reminder adds
				// the session details as extras. Without a session, only error code "72" is
				// replayed; any other case sends nothing.
				if (session != null) {
					if (session.getPasswordReminder() == null) {
						broadcastAction("com.valletro.tanrich.action.EBROKER_LOGIN_SUCCESS");
					} else {
						it = new Intent();
						it.setAction("com.valletro.tanrich.action.EBROKER_LOGIN_SUCCESS");
						it.putExtra("type_id", session.getTradeTypeSupport());
						it.putExtra("message", session.getMessage());
						it.putExtra("status", session.getRecordCount());
						it.putExtra("timer", session.getPhoneNumber());
						it.putExtra("password_reminder", session.getPasswordReminder());
						it.putExtra("password_reminder_option", session.getPasswordReminderOption());
						sendAppBroadcast(it);
					}
				} else if ("72".equals(lastErrorCode)) {
					it = new Intent();
					it.setAction("com.valletro.tanrich.action.EBROKER_ERROR");
					it.putExtra("error_code", lastErrorCode);
					it.putExtra("error_message", lastErrorMessage);
					sendAppBroadcast(it);
				}
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_2FA")) {
				handleTwoFactor(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_PASSWORD_REMIND_REQUEST")) {
				handlePasswordRemindRequest(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_RESEND_CODE_REQUEST")) {
				handleResendCodeRequest(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_RESEND_OTP")) {
				handleResendOtp(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_QUERY_LOGIN")) {
				handleQueryLogin(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_PLACE_ORDER")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_PLACE_ORDER")
					) {
				placeOrder(intent);
			} else if (action.equals("com.valletro.tanrich.action.TOPTRADER_GETSESSION")) {
				requestSession();
			} else if (action.equals("com.valletro.tanrich.action.TOPTRADER_SECOND_PASSWORD")) {
				requestSecondPassword();
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_LOGOUT") || action.equals("com.valletro.tanrich.action.TOPTRADER_LOGOUT")) {
				// Set before logout runs so that onDestroy can tell a requested logout from a
				// timeout.
				logoutRequested = intent.getBooleanExtra("flag", false);
				logout();
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_PLACE_ORDER")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_PLACE_ORDER")
					) {
				placeOrder(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_CANCEL_ORDER")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_CANCEL_ORDER")
					) {
				cancelOrder(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_UPDATE_ORDER")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_UPDATE_ORDER")
					) {
				updateOrder(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_ORDER_STATUS_REQUEST")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_ORDER_STATUS_REQUEST")
					) {
				requestOrderStatusAll(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_POSITION_REQUEST")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_POSITION_REQUEST")
					) {
				requestOrderDetails(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_CASH_REQUEST")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_CASH_REQUEST")
					) {
				requestCash();
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_ORDER_DETAILS_REQUEST")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_ORDER_DETAILS_REQUEST")
					) {
				requestOrderStatus(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_CHANGE_PASSWORD_REQUEST")) {
				changePassword(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_ACK") || action.equals("com.valletro.tanrich.action.TOPTRADER_ACK")) {
				onAck(intent);
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_CHANGE_LANGUAGE") || action.equals("com.valletro.tanrich.action.TOPTRADER_CHANGE_LANGUAGE")) {
				applyLanguage();
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_BCAN_REQUEST")) {
				requestBcan(intent);
			}
		}
	};
	private void changePassword(Intent intent) {

		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 

		// The new password comes from the "message" extra and becomes an empty string when
		// missing. Field 300 carries the stored pre-open value and field 301 the new password.
		String newPassword = intent.getStringExtra("message");
		intent.getStringExtra("old_pwd");
		if (newPassword == null) {
			newPassword = "";
		}
		Request request = gateway.createRequest(changePasswordCallback);
		request.put(0, connectionFlags.getUserId());
		request.put(52, "Internet");
		request.put(300, connectionFlags.getPreOpen());
		request.put(301, newPassword);
		gateway.send((short) 0x201, request);
	}
	private void placeOrder(Intent intent) {
		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 

		Request request = gateway.createRequest(orderCallback);
		// Fields are copied from string extras under the same numeric keys; field 34 is added only
		// when present, while the others are put even when null.
		request.put(151, intent.getStringExtra("151"));
		request.put(101, intent.getStringExtra("101"));
		request.put(102, intent.getStringExtra("102"));
		request.put(150, intent.getStringExtra("150"));
		request.put(152, intent.getStringExtra("152"));
		if (intent.getStringExtra("34") != null)
			request.put(34, intent.getStringExtra("34"));
		// Session id, afternoon-session value and end date all come from a completed login in
		// loginCallback.
		request.put(54, session.getSessionId());
		request.put(0, connectionFlags.getAfternoonSession());
		request.put(56, connectionFlags.getEndDate());
		gateway.send((short) 0x1f5, request);
	}
	private void updateOrder(Intent intent) {
		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 

		Request request = gateway.createRequest(orderCallback);
		request.put(100, intent.getStringExtra("100"));
		request.put(102, intent.getStringExtra("102"));
		request.put(101, intent.getStringExtra("101"));
		request.put(54, session.getSessionId());
		// Field 2 takes the raw extra of any type; the intent must carry extras, because
		// getExtras() returns null otherwise.
		request.put(2, intent.getExtras().get("2"));
		gateway.send((short) 0x1f6, request);
	}
	private void cancelOrder(Intent intent) {
		SessionFlags connectionFlags = ((MWinner) getApplication()).getConnection(); 

		Request request = gateway.createRequest(orderCallback);
		// Cancelling needs only the order id and the session id.
		request.put(100, intent.getStringExtra("100"));
		request.put(54, session.getSessionId());
		gateway.send((short) 0x1f7, request);
	}
	private void applyLanguage() {
		// Only a BundleAware gateway receives the bundle; the stored language value indexes
		// supportedLocales, so it must lie within that array's bounds.
		AppSettings settings = PreferenceStore.loadAppSettings(this);
		ResourceBundle bundle;
		if (gateway instanceof BundleAware) {
			bundle = ResourceBundle.getBundle("resource.text/common", CommonUtils.supportedLocales[settings.getLanguage()]);
			((BundleAware) gateway).applyBundle(bundle);
		}
	}
}
