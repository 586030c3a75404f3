/*
 * Shared activity plumbing: onCreate loads the settings, theme and language and builds two
 * progress dialogs, then a subclass sets its layout and calls setPageId, which wires the title
 * bar, the main menu bar and, when present, the indices bar. Data flows through RequestTask:
 * doInBackground fetches each URL and tries the screen's parseResponse before parseCommon, and
 * onPostExecute hides loading and then shows an error dialog or calls onDataReceived. Only one
 * dialog is kept open, through show and currentDialog, and the auto-refresh timer and push
 * receiver run only between onResume and onPause. Trade requests all go through one process-wide
 * gateway.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.CodeLabel;
import com.valletro.android.model.MarketQuote;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.Suggestion;
import com.valletro.android.model.AppSettings;
import com.valletro.android.view.IndicesBar;
import com.valletro.android.view.MainMenuBar;
import com.valletro.android.view.TitleBar;
import com.valletro.f.subscription.Subscription;
import com.valletro.net.Dispatcher;
import com.valletro.net.Request;
import com.valletro.net.connection.ConnectionFactory;
import com.valletro.tanrich.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: settings, progress dialogs, the title bar, the bottom main menu
 * bar and RequestTask, which fetches a request code's URL in the background and hands the
 * parsed list to onDataReceived on the main thread.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Loaded in onCreate; screens may reload it when the stored settings change.
	 */
	protected AppSettings settings;
	protected ProgressDialog progressDialog;
	protected ProgressDialog loadingDialog;
	/** The one dialog a screen keeps open at a time. */
	protected Dialog currentDialog;
	/**
	 * The task that a refresh tap or a screen started last; onDestroy cancels it.
	 */
	protected RequestTask requestTask;
	protected TitleBar titleBar;
	/** The indices bar of the layouts that include it (the chart screens). */
	protected IndicesBar indicesBar;
	/** The bottom main menu bar. */
	protected View footerView;
	protected View rootLayout;
	/** Configuration orientation: 1 portrait, 2 landscape. */
	protected int orientation;
	/** Cleared before super.onCreate by popup screens that keep their own window. */
	protected boolean enableDefaultSetup = true;
	/** Cleared by screens whose main menu must not navigate away. */
	protected boolean menuEnabled = true;
	protected boolean isLoginPage;
	protected boolean loginPending;
	protected boolean initialized;

	private String pageName;
	/** Milliseconds between auto refreshes when the account sets none. */
	static final int DEFAULT_REFRESH_INTERVAL = 30000;
	/**
	 * Set only by setFreshness and kept across pauses, so onResume knows to restart the timer.
	 */
	private boolean autoRefresh;
	private final Handler refreshHandler = new Handler();
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (titleBar != null) {
				titleBar.triggerRefresh();
			}
			// Reposts itself, so it repeats until removed; the interval is read again each time,
			// so an account change applies from the next tick.
			refreshHandler.postDelayed(this, getRefreshInterval());
		}
	};
	/**
	 * Both are called by the listener that getDismissListener builds, primary first.
	 */
	private DialogInterface.OnDismissListener primaryDismissListener;
	private DialogInterface.OnDismissListener secondaryDismissListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loaded before the theme, which reads its choice from it.
		settings = PreferenceStore.loadAppSettings(this);
		// the chosen theme's window, before the layout inflates: Dark (1) a dark one, under the texts
		// the screens colour light for it, and the views' dark colour style; Default the light one
		if (enableDefaultSetup) {
			setTheme(settings.getTheme() == 1 ? R.style.Theme_Dark : R.style.Theme_Default);
		}
		super.onCreate(savedInstanceState);
		if (enableDefaultSetup) {
			// requestWindowFeature must come before the screen's setContentView, which subclasses
			// call after this onCreate returns.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// the saved language, before the screen inflates its layout
		CommonUtils.setAppLocale(getBaseContext(), settings.getLanguage());
		orientation = getResources().getConfiguration().orientation;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		// Unlike progressDialog, this one cannot be cancelled by the user.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setCancelable(false);
	}

	/**
	 * A push that GCMIntentService broadcasts while a screen is shown: its message in a dialog
	 * whose OK opens what the notification would (type 6 the store page, others the 102 route).
	 */
	private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read now so that the OK callback, which runs later, uses this push's values.
			final String alertType = intent.getStringExtra("alert_type");
			final String flag = intent.getStringExtra("flag");
			show(CommonUtils.buildIconTwoButtonDialog(BaseActivity.this, getString(R.string.app_name),
					intent.getStringExtra("message"), R.drawable.icon, getString(R.string.cancel), null,
					getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if ("6".equals(alertType)) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valletro.dzh")));
								return;
							}
							Bundle bundle = new Bundle();
							bundle.putString("title", alertType);
							bundle.putString("news_id", flag);
							// The push type goes as the title and its flag as the news id of route
							// 102.
							CommonUtils.openSwitchMenuWithBundle(BaseActivity.this, 102, false, bundle);
						}
					}));
		}
	};

	@Override
	protected void onDestroy() {
		if (requestTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so neither data nor an error dialog
			// reaches a destroyed screen.
			requestTask.cancel(true);
		}
		hideLoading();
		if (currentDialog != null) {
			// Dismissing here keeps an open dialog from outliving its window.
			currentDialog.dismiss();
		}
		super.onDestroy();
	}

	/** Wires the title bar and the main menu bar of the layout just set. */
	protected void initViews() {
		titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
		if (titleBar != null) {
			titleBar.setOnClickListener(this);
		}
		footerView = findViewById(R.id.layout_main_menu_bar);
		if (footerView != null) {
			footerView.setOnClickListener(this);
		}
		// The first child of android.R.id.content is the root of the layout set with
		// setContentView.
		rootLayout = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		// A layout with the indices bar gets the HSI and HSCEI quotes ("90") for it.
		indicesBar = (IndicesBar) findViewById(R.id.layout_indices_bar);
		if (indicesBar != null) {
			// Not kept in requestTask; its result goes to onPostExecute's "90" branch, which shows
			// no progress dialog and no error dialog and only updates the bar.
			new RequestTask().execute(new String[] { "90", UrlBuilder.buildIndexQuoteUrl((MWinner) getApplication(), settings.getLanguage()) });
		}
	}

	/** initViews, then the title of the given page id. */
	protected void setPageId(int pageId) {
		// Must follow setContentView, since initViews looks the bars up in the current layout.
		initViews();
		if (titleBar != null) {
			titleBar.setTitle(pageId);
		}
	}

	protected void setPageTitle(String title) {
		if (titleBar != null) {
			titleBar.setTitle(title);
		}
	}

	/** The request a tap on the title bar's refresh button runs again. */
	protected void setRefreshParams(String[] params) {
		if (titleBar != null) {
			titleBar.setRefreshAction(params);
		}
	}

	/** Page-view log: the key set after CommonUtils.clearHook. */
	protected void setPageName(String name) {
		pageName = name;
		Log.d("PageView", name);
	}

	protected String getPageHook() {
		return pageName;
	}

	/**
	 * autoRefresh: while the screen is shown and the data-update setting is "Auto refresh" (1), the
	 * title bar's refresh runs again every refresh interval; false stops it.
	 */
	protected void setFreshness(int state, boolean autoRefresh) {
		// state is only logged.
		Log.d("PageView", pageName + " state " + state + (autoRefresh ? " auto" : ""));
		// Both must hold: the screen asks for auto refresh and the setting is 1; otherwise no
		// timer runs.
		this.autoRefresh = autoRefresh && settings.getDataFlashMode() == 1;
		// Removing first leaves at most one refresh pending.
		refreshHandler.removeCallbacks(refreshTask);
		if (this.autoRefresh) {
			refreshHandler.postDelayed(refreshTask, getRefreshInterval());
		}
	}

	/** The account's interval (ms) between refreshes, else DEFAULT_REFRESH_INTERVAL. */
	protected int getRefreshInterval() {
		QuoteDetail account = ((MWinner) getApplication()).getAccount();
		// An account interval of 0 or below, or no account at all, gives 30000 ms.
		return account != null && account.getRefreshInterval() > 0 ? account.getRefreshInterval() : DEFAULT_REFRESH_INTERVAL;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so pushes appear as dialogs only while this
		// screen is in front.
		registerReceiver(alertReceiver, new IntentFilter("com.valletro.tanrich.action.ALERT_MESSAGE"));
		if (autoRefresh) {
			refreshHandler.removeCallbacks(refreshTask);
			// The timer restarts with a full interval after every resume.
			refreshHandler.postDelayed(refreshTask, getRefreshInterval());
		}
	}

	@Override
	protected void onPause() {
		// Unregistering a receiver that is not registered throws, so this relies on the register
		// in onResume.
		unregisterReceiver(alertReceiver);
		refreshHandler.removeCallbacks(refreshTask);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_title_bar_back) {
			finish();
		} else if (id == R.id.button_logout_shortcut) {
			// Home's route 0 with dialog 6 logs the broker session out to the login screen
			CommonUtils.openSwitchDialogId(this, 6, true);
		} else if (id == R.id.button_refresh) {
			// The refresh button carries its request params as its tag; without any, the tap does
			// nothing.
			String[] params = (String[]) v.getTag();
			if (params != null) {
				progressDialog.show();
				requestTask = new RequestTask();
				requestTask.execute(params);
			}
		} else if (menuEnabled) {
			// A button's position in this array is its route: home 0, quote 1, top20 2, indices 3,
			// news 4, trade 5. With menuEnabled cleared, menu taps are ignored while back, logout
			// and refresh still work.
			int[] menuIds = { R.id.main_menu_button_home, R.id.main_menu_button_quote, R.id.main_menu_button_top20,
					R.id.main_menu_button_indices, R.id.main_menu_button_news, R.id.main_menu_button_trade };
			for (int code = 0; code < menuIds.length; code++) {
				if (id == menuIds[code]) {
					CommonUtils.openSwitchMenu(this, code, true);
				}
			}
		}
	}

	/** Parses the body of a request code; null leaves it to the common parsers. */
	public List<?> parseResponse(String code, String body) {
		// Runs on RequestTask's background thread; body is null when the request had no URL.
		return null;
	}

	/** The parsed list of a request code, on the main thread. */
	public void onDataReceived(String code, List<?> data) {
	}

	/**
	 * The replies that screens leave to the base: "|"-separated records of type lists (5, 7),
	 * news (9, 11), search hits (4), related warrants (35, rows of ";" cells) and quotes in the
	 * StockQuote2 layout of their request; "flag#records" bodies (8, 15, 34) put the flag (D = delayed)
	 * on each quote; a list's no-data body (1, 2, A, B) gives an empty list. Other codes give null.
	 */
	private List<?> parseCommon(String code, String body) {
		if (code.equals("6")) {
			// Code "6" is answered from the stored constituents, before the null check, so it
			// needs no body.
			return UrlBuilder.loadIndicesConstituent(this);
		}
		if (body == null) {
			return null;
		}
		List<Object> list = new ArrayList<Object>();
		if (code.equals("90")) {
			// GetIndexCDF: "|" records code.HK;type;time;last;change;change%;turnover, keyed by code
			Map<String, MarketQuote> indices = new HashMap<String, MarketQuote>();
			for (String record : body.split("\\|")) {
				MarketQuote quote = new MarketQuote(record);
				indices.put(quote.getCode(), quote);
			}
			// The map goes in as the list's only element, which onPostExecute reads back with
			// get(0).
			list.add(indices);
			return list;
		}
		if (code.equals("11")) {
			// The whole body becomes one Suggestion; code "9" below makes one per record.
			list.add(new Suggestion(body));
			return list;
		}
		// The index picks the StockQuote2 layout from the array below: "0", "58", "60" and "26"
		// use 0; "2", "25" and "23" use 1; "15" uses 3; "16" uses 5; "8" and "34" use 8.
		int layout = Arrays.asList("0", "58", "60", "26", "2", "25", "23", "15", "16", "8", "34").indexOf(code);
		// Codes in neither list are left to the caller, which gets null.
		if (layout < 0 && !Arrays.asList("4", "5", "7", "9", "35").contains(code)) {
			return null;
		}
		String flag = null;
		Integer meter = null;
		int sharp = body.indexOf('#');
		// A body "D#r1|r2" for code 8 gives flag "D" and records "r1|r2"; without a '#' the whole
		// body is records and no flag is set.
		if ((code.equals("8") || code.equals("15") || code.equals("34")) && sharp >= 0) {
			flag = body.substring(0, sharp);
			body = body.substring(sharp + 1);
		} else if ((code.equals("0") || code.equals("58")) && sharp >= 0) {
			// a real-time-by-request snapshot: "flag#quotes left#record", flag "R" real time (else delayed)
			String[] head = body.split("#", 3);
			flag = head[0];
			// A non-numeric count throws NumberFormatException, which RequestTask records as the
			// error.
			meter = Integer.valueOf(head[1]);
			// With no third part the body is empty, which gives an empty list.
			body = head.length > 2 ? head[2] : "";
		}
		// a no-data body is an empty list, except for the single quotes (0, 58, 60, 26)
		if (layout > 3 || layout < 0) {
			// The match is exact after trimming; for 0, 58, 60 and 26 a body "1" is parsed as a
			// record instead.
			if (Arrays.asList("1", "2", "A", "B").contains(body.trim())) {
				return list;
			}
		}
		for (String record : body.split("\\|")) {
			// Blank records, such as the one after a trailing "|", are skipped.
			if (record.trim().length() == 0) {
				continue;
			}
			if (layout >= 0) {
				// Example: code "16" sits at index 8, whose layout is 5.
				StockQuote2 quote = new StockQuote2(record, new int[] { 0, 0, 0, 0, 1, 1, 1, 3, 5, 8, 8 }[layout]);
				if (flag != null) {
					quote.setUpdateMethod(flag);
				}
				if (meter != null) {
					quote.setQuoteMeter(meter);
				}
				list.add(quote);
			} else if (code.equals("4")) {
				String[] fields = record.split(";");
				// A search hit "code;name" becomes a quote with that name; a record without ';'
				// gets an empty name.
				list.add(new StockQuote2(fields[0], fields.length > 1 ? fields[1] : ""));
			} else if (code.equals("9")) {
				list.add(new Suggestion(record));
			} else if (code.equals("35")) {
				list.add(new ArrayList<String>(Arrays.asList(record.split(";"))));
			} else {
				// Only codes 5 and 7 reach this branch.
				list.add(new CodeLabel(record));
			}
		}
		return list;
	}

	/** Fetches params[1..] for request code params[0]; a null URL is parsed without a fetch. */
	public class RequestTask extends AsyncTask<String, Void, List<?>> {
		private String code;
		private Exception error;

		@Override
		protected List<?> doInBackground(String... params) {
			// code stays set for onPostExecute, which routes by it.
			code = params[0];
			List<Object> all = null;
			try {
				for (int i = 1; i < params.length; i++) {
					// A null URL is not fetched; the parsers then see a null body.
					String body = params[i] == null ? null : CommonUtils.requestText((MWinner) getApplication(), params[i]);
					List<?> list = parseResponse(code, body);
					if (list == null) {
						list = parseCommon(code, body);
					}
					// With a single URL the parsed list is returned as it is, null included.
					if (params.length == 2) {
						return list;
					}
					// With several URLs the lists are joined in order and nulls skipped; the
					// result is non-null even when every parse gave null.
					if (all == null) {
						all = new ArrayList<Object>();
					}
					if (list != null) {
						all.addAll(list);
					}
				}
			} catch (Exception e) {
				// Any failure ends the loop; onPostExecute then shows an error instead of the
				// partial list.
				error = e;
			}
			return all;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(List<?> result) {
			// The indices fetch is silent: it hides no dialog and shows no error.
			if ("90".equals(code)) {
				if (error == null && result != null && indicesBar != null) {
					indicesBar.updateIndices((Map<String, MarketQuote>) result.get(0), settings.getLanguage(), settings.getUpDownColor());
				}
				return;
			}
			hideLoading();
			if (error != null) {
				// No network gives 12, a socket time-out gives 13, and any other failure gives 8.
				showErrorDialog(!CommonUtils.isNetworkConnected(BaseActivity.this) ? 12
						: (error instanceof SocketTimeoutException ? 13 : 8));
			} else {
				// result may be null, for example when parseCommon knows no such code.
				onDataReceived(code, result);
			}
		}
	}

	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	protected void showLoading(int messageId) {
		// The message stays for later shows of progressDialog, such as refresh taps.
		progressDialog.setMessage(getString(messageId));
		progressDialog.show();
	}

	private void show(Dialog dialog) {
		// A finishing screen drops the dialog.
		if (isFinishing()) {
			return;
		}
		if (currentDialog != null) {
			// Only one dialog is open at a time, so the previous one closes first.
			currentDialog.dismiss();
		}
		currentDialog = dialog;
		currentDialog.show();
	}

	public void showMessage(String message) {
		show(CommonUtils.buildMessageDialog(this, message, getString(R.string.ok), null));
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showMessageDialog(String title, String message) {
		show(CommonUtils.buildTitledAlertDialog(this, title, message, getString(R.string.ok), null));
	}

	public void showMessageDialog(String message, DialogInterface.OnDismissListener listener, boolean cancelable) {
		AlertDialog dialog = CommonUtils.buildMessageDialog(this, message, getString(R.string.ok), null);
		dialog.setCancelable(cancelable);
		dialog.setOnDismissListener(listener);
		show(dialog);
	}

	/** 8 general error, 10 no record, 12 no network, 13 time-out, 18 wrong one-time password. */
	public void showErrorDialog(int code) {
		int messageId = code == 10 ? R.string.error_no_record : code == 12 ? R.string.error_no_network
				: code == 13 ? R.string.error_timeout : code == 18 ? R.string.error_one_time_password : R.string.error_general;
		showMessageDialog(getString(R.string.error), getString(messageId));
	}

	public void showErrorDialog(String code, String message) {
		// Without a message, the code itself is shown.
		showMessageDialog(getString(R.string.error), message == null ? code : message);
	}

	public void showServerErrorDialog() {
		showMessageDialog(getString(R.string.error), getString(R.string.error_server));
	}

	/** The session is gone: after the message the user logs in again. */
	public void handleSessionExpired() {
		// The dialog is not cancelable, so only its button closes it, and closing it opens the
		// login route 101.
		showMessageDialog(getString(R.string.error_session_expired), new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CommonUtils.openSwitchMenu(BaseActivity.this, 101, true);
			}
		}, false);
	}

	protected void setPrimaryDismissListener(DialogInterface.OnDismissListener listener) {
		primaryDismissListener = listener;
	}

	protected void setSecondaryDismissListener(DialogInterface.OnDismissListener listener) {
		secondaryDismissListener = listener;
	}

	/** Forgets the closed dialog and passes the dismissal to the listeners set by the screen. */
	protected DialogInterface.OnDismissListener getDismissListener() {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the dialog that is still current is forgotten; a dialog replaced by show
				// leaves the newer one current.
				if (dialog == currentDialog) {
					currentDialog = null;
				}
				if (primaryDismissListener != null) {
					primaryDismissListener.onDismiss(dialog);
				}
				if (secondaryDismissListener != null) {
					secondaryDismissListener.onDismiss(dialog);
				}
			}
		};
	}

	/** The broker's trading gateway, one for the process. */
	private static Subscription tradeGateway;
	/** The trade request being sent, while its callbacks run. */
	protected Request pendingRequest;
	protected LogonTask logonTask;
	protected ReminderTask reminderTask;

	/** Makes the trade protocol's requests; each one carries the callback its reply goes to. */
	protected Dispatcher getRequestFactory() {
		// The class lock keeps two threads from creating two gateways; the one created is shared
		// by every screen in the process.
		synchronized (BaseActivity.class) {
			if (tradeGateway == null) {
				tradeGateway = new ConnectionFactory().createConnection(null);
			}
			return tradeGateway;
		}
	}

	public void sendRequest(short code, Request request) {
		sendRequest(code, request, false);
	}

	/** Sends on a background thread, or on this one when wait is set; callbacks run on that thread. */
	public void sendRequest(short code, Request request, boolean wait) {
		sendRequests(new short[] { code }, new Request[] { request }, wait);
	}

	/** Sends the requests one after another on one background thread. */
	public void sendRequests(short[] codes, Request[] requests) {
		sendRequests(codes, requests, false);
	}

	private void sendRequests(final short[] codes, final Request[] requests, boolean wait) {
		final Dispatcher dispatcher = getRequestFactory();
		Runnable send = new Runnable() {
			@Override
			public void run() {
				// codes and requests are paired by index, so both arrays need the same length.
				for (int i = 0; i < codes.length; i++) {
					requests[i].setCode(codes[i]);
					// Callbacks run on this thread during send, so pendingRequest is the request
					// they answer; it is null once all are sent.
					pendingRequest = requests[i];
					dispatcher.send(codes[i], requests[i]);
				}
				pendingRequest = null;
			}
		};
		if (wait) {
			// With wait set, the sends run on the caller's thread, which blocks until all are
			// sent.
			send.run();
		} else {
			new Thread(send).start();
		}
	}

	/** Logs the kept quote account on again. */
	protected void autoLogin() {
		// Expects an account already kept in the application; its user name and password are sent.
		QuoteDetail account = ((MWinner) getApplication()).getAccount();
		logonTask = new LogonTask();
		logonTask.execute("13", UrlBuilder.buildLogonUrl((MWinner) getApplication(), account.getUsername(), account.getPassword()));
	}

	/** Where a finished logon leads: Home. */
	protected void openAfterLogon() {
		CommonUtils.openSwitchMenu(this, 0, true);
	}

	/**
	 * Logs on to the quote service (code "13", the logon URL). The reply is "0#member" or
	 * "code#message"; member is "id;token;product group;level;sort rank;SH;SZ;US;real time;refresh ms".
	 * On "0" the member's entitlements go on the account (levels 2 and 3 stream, i.e. debug) and
	 * Home opens; otherwise the server's message is shown.
	 */
	public class LogonTask extends RequestTask {
		@Override
		protected List<?> doInBackground(String... params) {
			try {
				// The trimmed reply becomes the list's only element; parsing is left to
				// onPostExecute on the main thread.
				return Arrays.asList(CommonUtils.requestText((MWinner) getApplication(), params[1]).trim());
			} catch (Exception e) {
				((RequestTask) this).error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<?> result) {
			if (((RequestTask) this).error != null || result == null) {
				// Falls back to RequestTask's handling, which hides loading and shows the error
				// dialog for the cause.
				super.onPostExecute(result);
				return;
			}
			hideLoading();
			String[] reply = ((String) result.get(0)).split("#", 2);
			// A reply "5#message" shows that message; "0" with nothing after it shows the general
			// error.
			if (!reply[0].equals("0") || reply.length < 2) {
				showMessage(reply.length > 1 ? reply[1] : getString(R.string.error_general));
				return;
			}
			// member needs at least ten fields; an eleventh, when present, sets the enabled flag.
			String[] member = reply[1].split(";");
			MWinner app = (MWinner) getApplication();
			// An existing account is updated in place and keeps whatever the reply does not set.
			QuoteDetail account = app.getAccount() == null ? new QuoteDetail() : app.getAccount();
			account.setSymbol(member[0]);
			account.setLabel(member[1]);
			account.setCurrency(member[2]);
			account.setLevel(Integer.parseInt(member[3]));
			account.setSortRank(Integer.parseInt(member[4]));
			account.setQuoteLevel(Integer.parseInt(member[5]));
			account.setMaxLength(Integer.parseInt(member[6]));
			account.setTextColor(Integer.parseInt(member[7]));
			account.setRefreshInterval(Integer.parseInt(member[9]));
			if (member.length > 10) {
				account.setEnabled(member[10].equals("1"));
			}
			app.setAccount(account);
			// Level 2 or 3 sets debug, which makes the quote lists open the teletext screen in
			// place of the quote screen.
			app.setDebug(account.getLevel() == 2 || account.getLevel() == 3);
			app.setRealTime(member[8].equals("1"));
			app.setConnected(true);
			openAfterLogon();
		}
	}

	/** Shows the broker's password reminder: params are ("", reminder, option). */
	public class ReminderTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// The params pass through unchanged so the dialog is shown from onPostExecute on the
			// main thread.
			return params;
		}

		@Override
		protected void onPostExecute(String[] params) {
			// Only the reminder, params[1], is used; null shows nothing.
			if (params[1] != null) {
				showMessageDialog(getString(R.string.enterprise_change_password), params[1]);
			}
		}
	}
}
