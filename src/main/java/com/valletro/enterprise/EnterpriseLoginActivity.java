/*
 * Runs the sign-in screen of the app. The screen takes a user ID and password and stores the
 * remember choice in SessionFlags. LoginTask then fetches platform settings and hands over to
 * loadServerConfig, which sends a settings request and a logon request together. Each reply picks
 * the next step: a forced password change, an expiry reminder, a one-time-password or
 * second-password dialog, or the logon task. Broadcasts from the trading service drive a parallel
 * path that ends in the same dialogs and logon task. The steps share the QuoteDetail and
 * SessionFlags held by the MWinner application and the reminder fields set by loginCallback.
 * onPause records whether the change dialog was open; onResume and the receiver read that flag to
 * send the change through the trading service.
 */
package com.valletro.enterprise;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletro.android.AsyncTaskBase;
import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.EnterprisePreferences;
import com.valletro.android.Base64Setup;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.Option;
import com.valletro.android.model.PropertyStore;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.SessionFlags;
import com.valletro.android.spread.SpreadCache;
import com.valletro.dzh.LandingActivity;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.db.DatabaseHelper;
import com.valletro.net.Checkable;
import com.valletro.net.LoginResponse;
import com.valletro.net.Notice;
import com.valletro.net.Request;
import com.valletro.tanrich.R;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.apache.maven.artifact.versioning.ComparableVersion;

public class EnterpriseLoginActivity extends EnterpriseBaseActivity
		implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
	/**
	 * NONE until the receiver turns the screen into a 2FA prompt. While the prompt is up, the
	 * input layout is replaced by the headline and the login, tel and more buttons are relabelled.
	 * Only RESEND changes later behaviour: an EBROKER_RESEND_CODE_RESPONSE is acted on in that
	 * state alone.
	 */
	enum PromptState {
		NONE, REGISTER, RESEND
	}

	private static int requestTimeout = 70;

	private EditText userIdInput, passwordInput;
	private Button loginButton;
	private Button moreButton;
	private CheckBox rememberCheckBox;
	private View rememberLayout;
	private View telLayout;

	/**
	 * Built once in onCreate from the inflated change-password layout. It is shown from
	 * showPasswordChange, the button_change click, resetChangePasswordForm and the
	 * EBROKER_CHANGE_PASSWORD_DIALOG broadcast. onPause reads whether it is showing.
	 */
	private Dialog changePasswordDialog;
	private EditText changeUserIdEdit;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private View idContainer;
	private View oldPasswordContainer;
	private TextView changePasswordDesp;
	/**
	 * Cancelable is false, so only its own buttons or code close it. Its title and hint text are
	 * set by whichever path shows it: the OTP method from the logon reply, or the 2FA type_id from
	 * the broadcast.
	 */
	private Dialog oneTimePasswordDialog;
	private Button cancelButton;
	private TextView typeText;

	private LinearLayout buttonLayout;
	private Button confirmButton;
	private Dialog secondPasswordDialog;

	private EditText oneTimePasswordInput;
	private TextView oneTimePasswordHint;
	private TextView emailHint;
	
	/**
	 * Loaded in onCreate. Its language index picks the entry used from
	 * ThemeResources.languageCodes and from the EnterpriseConstants URL arrays.
	 */
	private AppSettings preferences;
	/**
	 * Written by MaintenanceTask on its background thread and read by the runnable it posts to the
	 * UI thread, which shows the message and optionally finishes the activity on dismissal.
	 */
	private DialogInterface.OnDismissListener maintenanceDismissListener = null;
	private String maintenanceMessage = "";

	private boolean showIdFields = true;
	/**
	 * Holds the new password when a change is requested while the application is flagged paused.
	 * The receiver puts it into the change request once the trading service reports it is
	 * connected.
	 */
	private String pendingMessage2 = "";
	private TextView secondPasswordDesp;
	/**
	 * Filled in onCreate with eight fields each, in the same order, so index i in both lists
	 * refers to second-password character position i + 1.
	 */
	private ArrayList<EditText> secondPasswordInputs = new ArrayList<>();
	private ArrayList<TextView> secondPasswordOrders = new ArrayList<>();
	/**
	 * Set by a second-password field's text watcher and read by the runnable it posts, which
	 * clears both after moving the focus.
	 */
	EditText focusFirst = null;
	EditText focusNext = null;

	private Spinner typeSpinner;
	private TextView typeDescription;
	private ArrayAdapter<Option> typeAdapter;
	private String typeDescriptionText = "";
	/**
	 * Backs the type spinner. onDataReceived replaces its contents for data type 55, and
	 * onItemSelected indexes into it by spinner position.
	 */
	private List<Option> typeList = new Vector<Option>();

	private AppVersionTask appVersionTask;
	/**
	 * Written on the background threads of AppVersionTask and VersionCheckTask, then read in their
	 * onResult on the UI thread. playStoreUrl is the target of the update buttons.
	 */
	private String minAppVersion = null;
	private String newAppVersion = null;
	private String playStoreUrl = null;
	/**
	 * LoginTask.onResult moves on to loadServerConfig only once this is true. The version tasks
	 * set it after they have compared the installed version.
	 */
	private boolean updateChecked = false;
	/**
	 * Set when the splash layout is shown, so the splash can be kept for a total of 2000 ms
	 * however long the checks take.
	 */
	private long startTime = 0;

	private LoginTask loginTask;
	private MaintenanceTask maintenanceTask;
	private VersionCheckTask versionUpdateTask;

	private PromptState promptState = PromptState.NONE;

	private String passwordReminder = "";
	private String passwordReminderOption = "";
	private String oneTimePasswordType = "";
	private String oneTimeReference = "";
	private String serverIp = "";
	/**
	 * Seconds left before the confirm button of the one-time-password dialog is enabled;
	 * countdownRunnable counts it down.
	 */
	private int resendCountdown = 0;
	
	/**
	 * Both are copied from the logon reply and read again in submitOtpCallback. A non-empty expiry
	 * code with count "1" shows the expiry reminder. A count of 2 or more forces a password
	 * change. Any other value continues the logon. For example, count "1" with code "3" shows the
	 * reminder built from "3", while count "2" forces the change whatever the code is.
	 */
	private String secondFactorCount = "";
	private String secondFactorCode = "";
	/**
	 * Set true when the broadcast asks for the change dialog. On a successful change response,
	 * true gives a dialog whose OK continues the logon, while false gives a plain success message.
	 * The flag is reset after each response.
	 */
	private boolean changePasswordPending = false;

	/**
	 * Created while the activity is constructed, so its posted runnables run on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Each run lowers the count by one, shows it in the hint and reposts itself after one second.
	 * Starting from 3, the hint shows 2, 1 and 0. The fourth run finds 0 and enables the negative
	 * button, which carries the confirm label.
	 */
	private Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (resendCountdown > 0) {
				resendCountdown--;
				oneTimePasswordHint.setText(getString(R.string.enterprise_2fa_one_time_password_message,
						"" + resendCountdown));
				handler.postDelayed(this, 1000);
			} else if (resendCountdown == 0) {
				((AlertDialog) oneTimePasswordDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
			}
		}
	};

	/**
	 * Handed to the base activity as the primary dismiss listener. onResume also calls it directly
	 * with null when the application is flagged paused, which clears and re-shows the change form.
	 */
	private DialogInterface.OnDismissListener passwordChangeDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			resetChangePasswordForm();
		}

	};

	private DialogInterface.OnDismissListener emptyDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
		}

	};

	/**
	 * Used as the OK button of the expiry reminder. It continues the logon with the username and
	 * hashed password held in the application's account.
	 */
	private DialogInterface.OnClickListener expiryClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MWinner application = (MWinner) getApplication();
			QuoteDetail credential = application.getAccount();
			logonTask = new LogonTask();
			logonTask.execute(new String[] { "13", UrlBuilder.buildLogonUrl(((MWinner) getApplication()),
					credential.getUsername(), credential.getPassword()) });
		}
	};

	/**
	 * Stores the settings reply in the shared static connection of the base activity. A reply with
	 * an error, or a failed request, falls back to CommonUtils.loadWinnerData instead.
	 */
	protected ListenerAdapter settingsCallback = new ListenerAdapter() {

		@Override
		public void onResult(Request request, Object response) {
			Notice notice = (Notice) response;
			if (notice.hasError()) {
				EnterpriseBaseActivity.connection = CommonUtils.loadWinnerData(((MWinner) getApplication()));
			} else {
				EnterpriseBaseActivity.connection = notice;
			}
		}

		@Override
		public void onFailure(Request request, Exception ex) {
			EnterpriseBaseActivity.connection = CommonUtils.loadWinnerData(((MWinner) getApplication()));
		}
	};

	/**
	 * On success it keeps the returned account type as oneTimeReference and shows the
	 * one-time-password dialog on the UI thread with the combined SMS/email title. Errors go to
	 * the base activity's handleError.
	 */
	protected ListenerAdapter oneTimeCallback = new ListenerAdapter() {

		@Override
		public void onResult(Request request, Object response) {
			LoginResponse result = (LoginResponse) response;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result.hasError()) {
				EnterpriseLoginActivity.super.handleError(result.getErrorCode(), result.getErrorMessage());
			} else {
				oneTimeReference = result.getAccountType();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_sms_email));
						oneTimePasswordDialog.show();
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, Exception ex) {
			EnterpriseLoginActivity.super.onRequestFailed(request, ex);
		}

	};

	/**
	 * Receives the reply to the logon request sent by loadServerConfig. It first closes the
	 * progress and loading dialogs so that the next dialog is not hidden behind them.
	 */
	protected ListenerAdapter loginCallback = new ListenerAdapter() {

		@Override
		public void onResult(Request request, Object response) {
			LoginResponse loginResponse = (LoginResponse) response;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (loginResponse.hasError()) {
				EnterpriseLoginActivity.super.handleError(loginResponse.getErrorCode(), loginResponse.getErrorMessage());
			} else {
				MWinner application = (MWinner) getApplication();
				QuoteDetail quoteDetail = application.getAccount();
				// A missing user ID makes trim throw, and the username then becomes empty.
				try {
					quoteDetail.setUsername(loginResponse.getMdpUserId().trim());
				} catch (Exception e) {
					quoteDetail.setUsername("");
				}
				// The account keeps the md5Hex digest of the returned password. Every later logon
				// URL is built from this digest, not from the typed text.
				quoteDetail.setPassword(CommonUtils.md5Hex(new String(loginResponse.getMdfPassword()).trim()));
				SessionFlags connection = application.getConnection();
				connection.setAccountId(loginResponse.getAccountId());
				connection.setSecondPasswordPositions(loginResponse.getSecondPasswordPositions());
				// An account type of "0" marks the session as a representative.
				connection.setRepresentative(loginResponse.getAccountType().equals("0"));
				connection.setSessionToken(loginResponse.getSessionId());
				application.setConnection(connection);
				application.setAccount(quoteDetail);
				connection.setSecondPasswordPositions(loginResponse.getSecondPasswordPositions());
				secondFactorCode = loginResponse.getPasswordExpiry();
				secondFactorCount = loginResponse.getReminderLevel();
				// The login status is checked before the OTP method. Status "1" forces a password
				// change. Status "Y" applies the reminder rules. Otherwise the OTP method letter
				// picks the dialog title, and a reply with none of the known letters goes straight
				// to the logon task.
				if ("1".equalsIgnoreCase(loginResponse.getLoginStatus())) {
					connection.setSessionToken(loginResponse.getSessionId());
					showPasswordChange();
				} else if ("Y".equalsIgnoreCase(loginResponse.getLoginStatus())) {
					// The count is parsed as an integer here, so it must hold digits whenever the
					// code is empty or the count is not "1".
					if(!secondFactorCode.equals("")&&secondFactorCount.equals("1")) {
						showPasswordExpiry(secondFactorCode);
					}else if(Integer.parseInt(secondFactorCount)>=2)
					{
						showPasswordChange();
					} else {
						logonTask = new LogonTask();
						logonTask.execute(new String[] { "13",
								UrlBuilder.buildLogonUrl(((MWinner) getApplication()),
										quoteDetail.getUsername(), quoteDetail.getPassword()) });
					}

				} else if ("E".equalsIgnoreCase(loginResponse.getOtpMethod())) {
					// oneTimePasswordType is set before the dialog is shown. submitOneTimePassword
					// sends this value with the code the user types.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							oneTimePasswordType = "E";
							oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_email));
							oneTimePasswordDialog.show();
						}
					});
				} else if ("S".equalsIgnoreCase(loginResponse.getOtpMethod())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							oneTimePasswordType = "S";
							oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_sms));
							oneTimePasswordDialog.show();
						}
					});
				} else if ("T".equalsIgnoreCase(loginResponse.getOtpMethod())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							oneTimePasswordType = "T";
							oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_software_token));
							oneTimePasswordDialog.show();
						}
					});
				} else if ("H".equalsIgnoreCase(loginResponse.getOtpMethod())) {
					// Method "H" is sent as type "T" and uses the software token title, the same
					// as method "T".
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							oneTimePasswordType = "T";
							oneTimePasswordDialog.setTitle(getString(R.string.enterprise_one_time_password_title_software_token));
							oneTimePasswordDialog.show();
						}
					});
				} else {
					logonTask = new LogonTask();
					logonTask.execute(new String[] { "13",
							UrlBuilder.buildLogonUrl(((MWinner) getApplication()),
									quoteDetail.getUsername(), quoteDetail.getPassword()) });
				}
			}
		}

		// The input is cleared so a retried code starts empty. Error 18 is shown through the base
		// activity's showErrorDialog.
		@Override
		public void onFailure(Request request, Exception ex) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					oneTimePasswordInput.setText("");
					showErrorDialog(18);
				}
			});
		}
	};

	/**
	 * When the option is "Y", the reminder value goes to showPasswordExpiry. Any other option
	 * continues straight on to the logon task.
	 */
	protected ListenerAdapter passwordReminderCallback = new ListenerAdapter() {

		@Override
		public void onResult(Request request, Object response) {
			LoginResponse result = (LoginResponse) response;
			if (result.hasError()) {
				EnterpriseLoginActivity.super.handleError(result.getErrorCode(), result.getErrorMessage());
			} else {
				String reminderType = result.getPasswordReminderOption();
				String reminderValue = result.getPasswordReminder();
				if (reminderType.equals("Y")) {
					showPasswordExpiry(reminderValue);
				} else {
					MWinner application = (MWinner) getApplication();
					QuoteDetail credential = application.getAccount();
					logonTask = new LogonTask();
					logonTask.execute(new String[] { "13", UrlBuilder.buildLogonUrl(((MWinner) getApplication()),
							credential.getUsername(), credential.getPassword()) });
				}
			}
		}

		@Override
		public void onFailure(Request request, Exception ex) {
			EnterpriseLoginActivity.super.onRequestFailed(request, ex);
		}
	};

	/**
	 * Receives the reply to the change request sent from the button_confirm click. It re-enables
	 * the confirm button that the click disabled, whatever the outcome.
	 */
	protected ListenerAdapter changePasswordCallback = new ListenerAdapter() {

		@Override
		public void onResult(Request request, Object response) {
			final Checkable result = (Checkable) response;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					confirmButton.setEnabled(true);
				}
			});
			if (result.hasError()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A server error message wins. Otherwise the response text is searched for
						// ERR001 to ERR010 in that order, and the first match picks the message,
						// so a response containing both ERR002 and ERR005 shows the ERR002 text.
						// With no match, the raw error code is shown.
						if (result.getErrorMessage() != null) {
							showMessage(result.getErrorMessage());
						} else if (result.getResponse().toString().contains("ERR001")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_001));
						} else if (result.getResponse().toString().contains("ERR002")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_002));
						} else if (result.getResponse().toString().contains("ERR003")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_003));
						} else if (result.getResponse().toString().contains("ERR004")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_004));
						} else if (result.getResponse().toString().contains("ERR005")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_005));
						} else if (result.getResponse().toString().contains("ERR006")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_006));
						} else if (result.getResponse().toString().contains("ERR007")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_007));
						} else if (result.getResponse().toString().contains("ERR008")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_008));
						} else if (result.getResponse().toString().contains("ERR009")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_009));
						} else if (result.getResponse().toString().contains("ERR010")) {
							showMessage(getString(R.string.enterprise_error_change_password_error_err_010));
						} else {
							showMessage(result.getErrorCode());
						}
					}
				});
			} else {
				// The stored password in SessionFlags is cleared and saved, so the old password is
				// not kept once the change succeeds.
				MWinner application = (MWinner) getApplication();
				SessionFlags connection = application.getConnection();
				connection.setPassword("");
				EnterprisePreferences.saveCredentials(EnterpriseLoginActivity.this, connection);
				application.setConnection(connection);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (changePasswordDialog != null) {
							changePasswordDialog.dismiss();
						}
						passwordInput.setText("");
						// The success dialog's OK continues the logon with the application's
						// account credentials.
						currentDialog = CommonUtils.buildTitledAlertDialog(EnterpriseLoginActivity.this,
								getString(R.string.enterprise_change_password),
								getString(R.string.enterprise_change_password_success),
								getString(R.string.ok), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										MWinner winner = ((MWinner) getApplication());
										QuoteDetail credential = winner.getAccount();
										logonTask = new LogonTask();
										logonTask.execute(new String[] {
												"13",
												UrlBuilder.buildLogonUrl(
														((MWinner) getApplication()),
														credential.getUsername(), credential.getPassword()) });
									}
								});
						currentDialog.show();
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, Exception ex) {
			confirmButton.setEnabled(true);
			EnterpriseLoginActivity.super.onRequestFailed(request, ex);
		}
	};

	/**
	 * Receives the reply to submitOneTimePassword. An error reply is passed to handleError and the
	 * TradingService is stopped.
	 */
	protected ListenerAdapter submitOtpCallback = new ListenerAdapter() {

		@Override
		public void onResult(Request request, Object response) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			LoginResponse result = (LoginResponse) response;
			if (result.hasError()) {
				EnterpriseLoginActivity.super.handleError(result.getErrorCode(), result.getErrorMessage());
				Intent intent = new Intent(EnterpriseLoginActivity.this, TradingService.class);
				stopService(intent);
			} else {
				MWinner application = (MWinner) getApplication();
				SessionFlags connection = application.getConnection();
				connection.setSessionToken(result.getSessionId());
				// Outside status "1", the reply's positions and account type are stored, then the
				// same reminder rules as loginCallback are applied using the values it saved. Only
				// the logon branch dismisses the OTP dialog here; showPasswordExpiry and
				// showPasswordChange dismiss it themselves.
				if ("1".equalsIgnoreCase(result.getLoginStatus())) {
					showPasswordChange();
				} else {
					connection.setSecondPasswordPositions(result.getSecondPasswordPositions());
					connection.setRepresentative(result.getAccountType().equals("0"));
					if(!secondFactorCode.equals("")&&secondFactorCount.equals("1")) {
						showPasswordExpiry(secondFactorCode);
					}else if(Integer.parseInt(secondFactorCount)>=2)
					{
						showPasswordChange();
					}else {
						QuoteDetail quoteDetail = application.getAccount();
						logonTask = new LogonTask();
						logonTask.execute(new String[] { "13",
								UrlBuilder.buildLogonUrl(((MWinner) getApplication()),
										quoteDetail.getUsername(), quoteDetail.getPassword()) });
						oneTimePasswordDialog.dismiss();
					}
				}
			}
		}

		@Override
		public void onFailure(Request request, Exception ex) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					oneTimePasswordInput.setText("");
					showErrorDialog(18);
				}
			});
		}
	};

	/**
	 * Handles the actions registered in onResume. Each outgoing intent is limited to this package
	 * with setPackage.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// When the change dialog was open at the last pause, the paused flag is cleared and
			// the change request is sent with pendingMessage2. Otherwise EBROKER_CONNTECTED is
			// answered with EBROKER_LOGIN and TOPTRADER_CONNTECTED with TOPTRADER_GETSESSION.
			if (action.equals("com.valletro.tanrich.action.EBROKER_CONNTECTED")
					|| action.equals("com.valletro.tanrich.action.TOPTRADER_CONNTECTED")) {
				MWinner application = (MWinner) getApplication();
				Intent request;
				if (application.isPaused()) {
					application.setPaused(false);
					request = new Intent();
					request.setAction("com.valletro.tanrich.action.EBROKER_CHANGE_PASSWORD_REQUEST");
					request.putExtra("message", pendingMessage2);
				} else {
					request = new Intent();
					request.setAction(action.equals("com.valletro.tanrich.action.EBROKER_CONNTECTED")
							? "com.valletro.tanrich.action.EBROKER_LOGIN"
							: "com.valletro.tanrich.action.TOPTRADER_GETSESSION");
				}
				request.setPackage(context.getPackageName());
				context.sendBroadcast(request);
			} else if (action.equals("com.valletro.tanrich.action.TOPTRADER_LOGIN_SUCCESS")) {
				MWinner application = (MWinner) getApplication();
				SessionFlags connection = application.getConnection();
				QuoteDetail credential = application.getAccount();
				// When positions are present, the second-password dialog opens with only those
				// fields enabled and labelled. Otherwise the logon continues straight away.
				if (connection.getSecondPasswordPositions() != null
						&& !"".equals(connection.getSecondPasswordPositions())) {
					hideLoading();
					try {
						// Every field is first hidden or disabled and later cleared, so positions
						// from an earlier attempt do not stay enabled.
						for (TextView orderView : secondPasswordOrders) {
							orderView.setVisibility(View.INVISIBLE);
						}
						for (EditText inputView : secondPasswordInputs) {
							inputView.setEnabled(false);
						}
						// Each digit is the 1-based position of a required second password character
						for (int i = 0; i < connection.getSecondPasswordPositions().length(); i++) {
							// For positions "358", indices 2, 4 and 7 are enabled. A digit 0 or 9,
							// or a non-digit, throws, and the catch continues the logon without
							// the dialog.
							int index = Integer.parseInt("" + connection.getSecondPasswordPositions().charAt(i)) - 1;
							secondPasswordInputs.get(index).setEnabled(true);
							secondPasswordOrders.get(index).setVisibility(View.VISIBLE);
						}
						for (EditText editText : secondPasswordInputs) {
							editText.setText("");
						}
						secondPasswordDialog.show();
					} catch (Exception e) {
						logonTask = new LogonTask();
						logonTask.execute(new String[] { "13", UrlBuilder.buildLogonUrl((MWinner) getApplication(),
								credential.getUsername(), credential.getPassword()) });
					}
				} else {
					logonTask = new LogonTask();
					logonTask.execute(new String[] { "13", UrlBuilder.buildLogonUrl((MWinner) getApplication(),
							credential.getUsername(), credential.getPassword()) });
				}
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_LOGIN_SUCCESS")) {
				// The type_id picks the 2FA step. -1 starts registration, 2 an email code, 3 an
				// SMS code, 4 an authenticator code and 5 a software token. A missing or other
				// type_id falls through to the normal logon below.
				String typeId = intent.getStringExtra("type_id");
				String message = intent.getStringExtra("message");
				if (typeId != null) {
					if ("-1".equals(typeId)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						promptState = PromptState.REGISTER;
						findViewById(R.id.layout_input).setVisibility(View.GONE);
						findViewById(R.id.layout_headline).setVisibility(View.VISIBLE);
						Button actionButton = (Button) findViewById(R.id.button_login);
						// Each relabelled button keeps its previous label in its view tag.
						actionButton.setTag(actionButton.getText().toString());
						actionButton.setText(R.string.enterprise_2fa_register_button_register);
						Button telButton = (Button) findViewById(R.id.layout_tel);
						telButton.setTag(telButton.getText().toString());
						telButton.setText(R.string.cancel);
						Button aboutButton = (Button) findViewById(R.id.button_more);
						aboutButton.setTag(aboutButton.getText().toString());
						aboutButton.setText(R.string.enterprise_2fa_register_button_about);
						return;
					}
					if ("2".equals(typeId)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						oneTimePasswordDialog.setTitle(getString(R.string.enterprise_2fa_title));
						oneTimePasswordHint.setText(R.string.enterprise_2fa_email_hints_1);
						// The message extra, such as the masked address or number, is appended in
						// parentheses after the hint.
						emailHint.setText(getString(R.string.enterprise_2fa_email_hints_2) + " (" + message + ")");
						emailHint.setVisibility(View.VISIBLE);
						oneTimePasswordDialog.show();
						return;
					}
					if ("3".equals(typeId)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						oneTimePasswordDialog.setTitle(getString(R.string.enterprise_2fa_title));
						oneTimePasswordHint.setText(R.string.enterprise_2fa_sms_hints_1);
						emailHint.setText(getString(R.string.enterprise_2fa_sms_hints_2) + " (" + message + ")");
						emailHint.setVisibility(View.VISIBLE);
						oneTimePasswordDialog.show();
						return;
					}
					if ("4".equals(typeId)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						oneTimePasswordDialog.setTitle(getString(R.string.enterprise_2fa_title));
						oneTimePasswordHint.setText(R.string.enterprise_2fa_google_authenticator_hints_1);
						emailHint.setVisibility(View.GONE);
						oneTimePasswordDialog.show();
						return;
					}
					if ("5".equals(typeId)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						String status = intent.getStringExtra("status");
						// A status other than 0, -1 or -2 sends EBROKER_QUERY_LOGIN and opens the
						// token dialog. Those three values switch the screen to the RESEND prompt
						// instead.
						if (!"0".equals(status) && !"-1".equals(status) && !"-2".equals(status)) {
							Intent queryIntent = new Intent();
							queryIntent.setAction("com.valletro.tanrich.action.EBROKER_QUERY_LOGIN");
							queryIntent.setPackage(getPackageName());
							sendBroadcast(queryIntent);
							oneTimePasswordDialog.setTitle(getString(R.string.enterprise_2fa_title));
							oneTimePasswordHint.setText(R.string.enterprise_2fa_software_token_hints_1);
							emailHint.setVisibility(View.GONE);
							oneTimePasswordDialog.show();
						} else {
							promptState = PromptState.RESEND;
							findViewById(R.id.layout_input).setVisibility(View.GONE);
							findViewById(R.id.layout_headline).setVisibility(View.VISIBLE);
							Button actionButton = (Button) findViewById(R.id.button_login);
							actionButton.setTag(actionButton.getText().toString());
							actionButton.setText(R.string.enterprise_2fa_register_button_resend);
							Button telButton = (Button) findViewById(R.id.layout_tel);
							telButton.setTag(telButton.getText().toString());
							telButton.setText(R.string.cancel);
							Button aboutButton = (Button) findViewById(R.id.button_more);
							aboutButton.setTag(aboutButton.getText().toString());
							aboutButton.setText(R.string.enterprise_2fa_register_button_about);
						}
						return;
					}
				}
				MWinner application = (MWinner) getApplication();
				SessionFlags connection = application.getConnection();
				QuoteDetail credential = application.getAccount();
				// The account takes the user ID and the md5Hex digest of the password kept in
				// SessionFlags, which the logon URL below uses.
				credential.setUsername(connection.getUserId());
				credential.setPassword(CommonUtils.md5Hex(connection.getPassword()));
				application.setAccount(credential);
				String reminder = intent.getStringExtra("password_reminder");
				String reminderOption = intent.getStringExtra("password_reminder_option");
				// When a reminder extra is present, it is re-broadcast as
				// EBROKER_CHANGE_PASSWORD_REMINDER, which this same receiver handles. The logon
				// then waits for the reminder flow.
				if (reminder != null) {
					Intent reminderIntent = new Intent();
					reminderIntent.setAction("com.valletro.tanrich.action.EBROKER_CHANGE_PASSWORD_REMINDER");
					reminderIntent.putExtra("password_reminder", reminder);
					reminderIntent.putExtra("password_reminder_option", reminderOption);
					reminderIntent.setPackage(getPackageName());
					sendBroadcast(reminderIntent);
					return;
				}
				logonTask = new LogonTask();
				logonTask.execute(new String[] { "13", UrlBuilder.buildLogonUrl((MWinner) getApplication(),
						credential.getUsername(), credential.getPassword()) });
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_PASSWORD_REMIND_RESPONSE")) {
				// A reminder response continues the logon with the stored credentials.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				QuoteDetail credential = ((MWinner) getApplication()).getAccount();
				logonTask = new LogonTask();
				logonTask.execute(new String[] { "13", UrlBuilder.buildLogonUrl((MWinner) getApplication(),
						credential.getUsername(), credential.getPassword()) });
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_CHANGE_PASSWORD_RESPONSE")) {
				// When error_code is present, the error message is shown and the change dialog
				// reopens once it is dismissed, so the user can try again.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (intent.getStringExtra("error_code") != null) {
					showMessageDialog(intent.getStringExtra("error_message"),
							new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									if (changePasswordDialog != null) {
										changePasswordDialog.show();
									}
								}
							}, true);
					return;
				}
				if (changePasswordPending) {
					currentDialog = CommonUtils.buildTitledAlertDialog(EnterpriseLoginActivity.this,
							getString(R.string.enterprise_change_password),
							getString(R.string.enterprise_change_password_success),
							getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									QuoteDetail credential = ((MWinner) getApplication()).getAccount();
									logonTask = new LogonTask();
									logonTask.execute(new String[] { "13",
											UrlBuilder.buildLogonUrl((MWinner) getApplication(),
													credential.getUsername(), credential.getPassword()) });
								}
							});
					currentDialog.show();
				} else {
					showMessageDialog(getString(R.string.enterprise_change_password),
							getString(R.string.enterprise_change_password_success));
				}
				if (passwordInput != null) {
					passwordInput.setText("");
				}
				changePasswordPending = false;
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_RESEND_CODE_RESPONSE")) {
				// Only while the RESEND prompt is up does this act. It clicks telLayout, which
				// runs the layout_tel case of onClick.
				if (promptState == PromptState.RESEND) {
					telLayout.performClick();
				}
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_CHANGE_PASSWORD_REMINDER")) {
				// All open dialogs are closed before ReminderTask runs with the reminder and its
				// option.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (oneTimePasswordDialog != null) {
					oneTimePasswordDialog.dismiss();
				}
				String reminder = intent.getStringExtra("password_reminder");
				String reminderOption = intent.getStringExtra("password_reminder_option");
				reminderTask = new ReminderTask();
				reminderTask.execute(new String[] { "", reminder, reminderOption });
			} else if (action.equals("com.valletro.tanrich.action.EBROKER_CHANGE_PASSWORD_DIALOG")
					&& changePasswordDialog != null) {
				// The form is cleared and shown. changePasswordPending makes the success response
				// continue the logon afterwards.
				resetChangePasswordForm();
				changePasswordDialog.show();
				changePasswordPending = true;
			}
		}
	};

	/**
	 * Data type 55 refills the type list and selects the option whose product code and product ID
	 * both match the saved trading settings. If the saved pair is the third option, the selection
	 * is 2; if no option matches, it falls back to 0. An empty list returns before the description
	 * or adapter are touched.
	 */
	@Override
	public void onDataReceived(String dataType, List<?> data) {
		if (dataType.equals("55")) {
			typeList.clear();
			typeList.addAll((List<Option>) data);

			if (typeList.size() == 0) {
				return;
			}

			typeDescription.setText(typeList.get(0).getDescription());
			int index = 0;
			for (index = 0; index < typeList.size(); index++) {
				Option option = typeList.get(index);
				if (tradingSetting.getProductCode().equals(option.getProductCode())
						&& tradingSetting.getProductId().equals(option.getProductId()))
					break;
			}
			if (index >= typeList.size()) {
				index = 0;
			}
			typeAdapter.notifyDataSetChanged();
			typeSpinner.setSelection(index);
		} else {
			super.onDataReceived(dataType, data);
		}
	}

	/**
	 * True as soon as an "su" file exists in any of the listed folders.
	 */
	public static boolean isDeviceRooted() {
		return existsInSystemPaths("su");
	}

	// Looks for the file in the usual binary folders of a rooted device
	public static boolean existsInSystemPaths(String file) {

		String pathsArray[] = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
				"/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
		boolean ret = false;
		for (String pathdir : pathsArray) {
			if (new File(pathdir + file).exists()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * The progress dialog stays up until submitOtpCallback closes it. The request carries the
	 * login ID, the typed code, the method type chosen when the dialog opened and the upper-cased
	 * language code.
	 */
	public void submitOneTimePassword(String oneTimePassword) {
		if (progressDialog != null) {
			progressDialog.show();
		}
		Request request = super.getRequestFactory().createRequest(submitOtpCallback);
		request.put(0, super.getLoginId());
		request.put(1, oneTimePassword);
		request.put(30, oneTimePasswordType);
		request.put(2, ThemeResources.languageCodes[preferences
				.getLanguage()].toUpperCase());
		super.sendRequest((short) 526, request);
	}

	/**
	 * A leading "-" gives the message without a count. Otherwise the hyphens are stripped and the
	 * value is put into the message, so "3" is shown as 3. The OK button continues the logon
	 * through expiryClickListener, and the second button opens the forced change.
	 */
	private void showPasswordExpiry(final String expiryDate) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (oneTimePasswordDialog != null) {
					oneTimePasswordDialog.dismiss();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				String message = "";
				if (expiryDate.startsWith("-")) {
					message = getString(R.string.iasia_password_expiring_reminder_message);
				} else {
					message = getString(R.string.iasia_password_will_expire_reminder_message,
							expiryDate.replace("-", ""));
				}
				currentDialog = CommonUtils.buildTwoButtonDialog(
						EnterpriseLoginActivity.this,
						message,
						getString(R.string.ebroker_password_expiring_reminder_ok),
						expiryClickListener,
						getString(R.string.ebroker_password_expiring_reminder_change_password_now),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showPasswordChange();
							}
						});
				currentDialog.show();
			}
		});
	}

	/**
	 * Opens the change form with the ID field hidden and the old-password field shown, after
	 * closing the OTP, progress and loading dialogs.
	 */
	private void showPasswordChange() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (oneTimePasswordDialog != null) {
					oneTimePasswordDialog.dismiss();
					oneTimePasswordInput.setText("");
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (changePasswordDialog != null) {
					showIdFields = false;
					idContainer.setVisibility(View.GONE);
					oldPasswordContainer.setVisibility(View.VISIBLE);
					changePasswordDialog.show();
				}
			}
		});
	}

	/**
	 * The method text is reloaded by LoadTypeTask only when method-info URLs are configured. The
	 * main password field is cleared only when the dialog exists.
	 */
	private void resetChangePasswordForm() {
		if (changePasswordDesp != null) {
			changePasswordDesp.setVisibility(View.GONE);
		}
		changeUserIdEdit.setText("");
		oldPasswordEdit.setText("");
		newPasswordEdit.setText("");
		confirmPasswordEdit.setText("");
		if (EnterpriseConstants.methodInfoUrls.length > 0) {
			new LoadTypeTask().start(new Boolean[] { true });
		}
		if (changePasswordDialog != null) {
			changePasswordDialog.show();
			passwordInput.setText("");
		}
	}

	/** After the logon the broker's disclaimer asks for agreement; onActivityResult reads its answer. */
	@Override
	protected void openAfterLogon() {
		// Request code 0; onActivityResult reads the returned intent without checking the code.
		startActivityForResult(new Intent(this, EnterpriseConstants.disclaimerActivity), 0);
	}

	/**
	 * A "flag" extra of true resets the home tab to 0 and saves it, opens the switch dialog and
	 * closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			boolean switchAccount = data.getBooleanExtra("flag", false);
			if (switchAccount) {
				preferences.setHomeTab(0);
				PreferenceStore.saveHomeTab(this, preferences);
				CommonUtils.openSwitchDialogId(this, -1, false);
				finish();
			}
		}
	}

	/**
	 * validatePassword returns -1 for an acceptable pair and otherwise a string resource ID used
	 * as the message. A request made while paused starts the TradingService and parks the password
	 * in pendingMessage2 for the connected broadcast. Otherwise the change request is broadcast at
	 * once.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newPassword = newPasswordEdit.getText().toString();
		String confirmNewPassword = confirmPasswordEdit.getText().toString();
		int validation = CommonUtils.validatePassword(newPassword, confirmNewPassword);
		if (validation == -1) {
			if (progressDialog != null) {
				progressDialog.show();
			}

			if (((MWinner) getApplication()).isPaused()) {
				Intent loginIntent = new Intent(this, TradingService.class);
				pendingMessage2 = newPassword;
				startService(loginIntent);
				dialog.dismiss();
			} else {
				Intent intent = new Intent();
				intent.setAction("com.valletro.tanrich.action.EBROKER_CHANGE_PASSWORD_REQUEST");
				intent.putExtra("message", newPassword);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		} else {
			// The message is hidden and then shown again 100 ms later, together with the dialog,
			// so it reappears with the reopened form.
			if (changePasswordDesp != null) {
				changePasswordDesp.setVisibility(View.GONE);
				changePasswordDesp.setText(validation);
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (changePasswordDesp != null) {
						changePasswordDesp.setVisibility(View.VISIBLE);
					}
					changePasswordDialog.show();
				}
			}, 100);
		}
	}

	@Override
	public void onClick(View v) {
		MWinner application = (MWinner) getApplication();
		SessionFlags connection = application.getConnection();
		Intent intent;
		switch (v.getId()) {
		// Clicking the row toggles the check box, whose own click then saves the remember choice.
		case R.id.layout_remember:
			rememberCheckBox.performClick();
			break;
		case R.id.check_box_remember:
			connection.setRemember(rememberCheckBox.isChecked());
			EnterprisePreferences.saveCredentials(EnterpriseLoginActivity.this, connection);
			application.setConnection(connection);
			break;
		case R.id.text_view_type:
			typeSpinner.performClick();
			break;
		// The user ID is trimmed and upper-cased. The stored password is replaced only when the
		// typed text differs. Credentials are saved before LoginTask starts, because
		// loadServerConfig later reads the login ID and password through the base activity.
		case R.id.button_login:
			connection.setRemember(rememberCheckBox.isChecked());
			connection.setUserId(userIdInput.getText().toString().trim().toUpperCase());
			String password = passwordInput.getText().toString();
			if (!password.equals(connection.getPassword())) {
				connection.setPassword(password);
			}

			EnterprisePreferences.saveCredentials(EnterpriseLoginActivity.this, connection);
			application.setConnection(connection);

			showLoading(R.string.login_in_progress);
			loginTask = new LoginTask();
			loginTask.start(new Integer[] { 0, 0 });
			break;
		case R.id.button_change:
			// Unlike showPasswordChange, this path shows both the ID field and the old-password
			// field.
			if (changePasswordDialog != null) {
				showIdFields = false;
				idContainer.setVisibility(View.VISIBLE);
				oldPasswordContainer.setVisibility(View.VISIBLE);
				changePasswordDialog.show();
			}
			break;
		// The request carries the user ID, the trimmed old password, the untrimmed new password
		// and the login token. Confirm stays disabled until changePasswordCallback or the cancel
		// button enables it again.
		case R.id.button_confirm:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(confirmPasswordEdit.getWindowToken(), 0);
			final String newPwd = newPasswordEdit.getText().toString();
			final String confirmNewPwd = confirmPasswordEdit.getText().toString();
			final int pwdVali = CommonUtils.validatePassword(newPwd, confirmNewPwd);
			if (pwdVali != -1) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showMessage(getString(pwdVali));
					}
				});
			} else {
				Request request = super.getRequestFactory().createRequest(changePasswordCallback);
				request.put(2, ThemeResources.languageCodes[preferences
						.getLanguage()].toUpperCase());
				request.put(0, ((MWinner) getApplication()).getConnection().getUserId());
				request.put(26, oldPasswordEdit.getText().toString()
						.trim());
				request.put(27, newPwd);	
				request.put(54, super.getLoginToken());
				super.sendRequest((short) 513, request);
				confirmButton.setEnabled(false);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog.show();
					}
				});
			}
			break;
		// The pending change callback is cancelled and confirm is re-enabled, so a late reply does
		// not act on a closed form.
		case R.id.button_cancel:
			if (changePasswordDialog != null) {
				changePasswordDialog.dismiss();
			}
			changePasswordCallback.cancel();
			confirmButton.setEnabled(true);
			break;
		case R.id.button_more:
			// The more-info URL for the current language goes to LandingActivity under the
			// "message" key of the bundle.
			String url = EnterpriseConstants.moreInfoUrls[preferences.getLanguage()];
			intent = new Intent(this, LandingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("message", url);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.layout_tel:
			// Opens the dialer with a fixed number; the user must still place the call.
			Uri uri = Uri.parse("tel:55501234");
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// A main_menu of 101 skips the task check. Otherwise this screen closes when the front
		// task has SwitchActivity at its root with more than one activity.
		int mainMenu = -1;
		if (bundle != null) {
			mainMenu = bundle.getInt("main_menu", -1);
		}
		boolean finished = (mainMenu == 101);
		if (!finished) {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
			for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfo) {
				int numActivities = taskInfo.numActivities;
				String className = taskInfo.baseActivity.getClassName();
				if (numActivities > 1 && "com.valletro.dzh.SwitchActivity".equals(className)) {
					finish();
					return;
				}
			}
		}
		Base64Setup.install();
		isLoginPage = true;

		LayoutInflater inflater = LayoutInflater.from(this);
		View changePasswordView = inflater.inflate(R.layout.enterprise_edit_text_password, null);
		idContainer = changePasswordView.findViewById(R.id.layout_change_password_id_container);
		oldPasswordContainer = changePasswordView
				.findViewById(R.id.layout_change_password_old_pwd_container);
		changeUserIdEdit = (EditText) changePasswordView.findViewById(R.id.edit_text_user_id);
		oldPasswordEdit = (EditText) changePasswordView.findViewById(R.id.edit_text_old_password);
		newPasswordEdit = (EditText) changePasswordView.findViewById(R.id.edit_text_password);
		confirmPasswordEdit = (EditText) changePasswordView
				.findViewById(R.id.edit_text_confirm_password);
		changePasswordDesp = (TextView) changePasswordView.findViewById(R.id.text_view_desp);
		typeText = (TextView) changePasswordView.findViewById(R.id.text_view_method);

		buttonLayout = (LinearLayout) changePasswordView.findViewById(R.id.linear_layout_button);
		confirmButton = (Button) changePasswordView.findViewById(R.id.button_confirm);
		cancelButton = (Button) changePasswordView.findViewById(R.id.button_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		buttonLayout.setVisibility(View.VISIBLE);
		// The dialog's own dismiss listener clears all four fields, so no typed password outlives
		// the dialog.
		changePasswordDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.enterprise_change_password))
				.setView(changePasswordView).create();
		changePasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				changeUserIdEdit.setText("");
				oldPasswordEdit.setText("");
				newPasswordEdit.setText("");
				confirmPasswordEdit.setText("");
			}
		});

		View oneTimePasswordView = inflater.inflate(R.layout.enterprise_edit_text_one_time_password, null);
		oneTimePasswordInput = (EditText) oneTimePasswordView.findViewById(R.id.edit_text_one_time_password);
		// Both buttons get null listeners here and real ones in onShow. A button listener set on
		// the Button replaces AlertDialog's automatic dismiss, so the dialog stays open until code
		// closes it. Confirm submits the code and leaves this dialog to submitOtpCallback. Cancel
		// clears both password inputs and closes the dialogs.
		oneTimePasswordDialog = new AlertDialog.Builder(this)
			.setView(oneTimePasswordView)
			.setPositiveButton(R.string.cancel, null)
			.setNegativeButton(R.string.confirm, null)
			.setCancelable(false)
			.create();
		
		((AlertDialog) oneTimePasswordDialog).setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				// The negative button carries the confirm label, the positive one the cancel label
				negativeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String oneTimePassword = oneTimePasswordInput.getText().toString();
						submitOneTimePassword(oneTimePassword);
						secondPasswordDialog.dismiss();
					}
				});
				positiveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						oneTimePasswordInput.setText("");
						passwordInput.setText("");
						oneTimePasswordDialog.dismiss();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
				});
			}
		});

		View secondPasswordView = inflater.inflate(R.layout.enterprise_edit_text_second_password, null);
		int secondPasswordIds[] = { R.id.edit_text_second_pwd_1, R.id.edit_text_second_pwd_2,
				R.id.edit_text_second_pwd_3, R.id.edit_text_second_pwd_4, R.id.edit_text_second_pwd_5, 
				R.id.edit_text_second_pwd_6, R.id.edit_text_second_pwd_7, R.id.edit_text_second_pwd_8 };
		// Each of the eight fields gets a watcher. Typing into the focused field sends the focus
		// to the next enabled field after it. With fields 2, 5 and 7 enabled, typing in field 2
		// moves to field 5. In the last enabled field, focusNext stays null and the focus returns
		// to that same field.
		for (int i = 0; i < secondPasswordIds.length; i++) {
			EditText editText = (EditText) secondPasswordView.findViewById(secondPasswordIds[i]);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Move the focus on to the next enabled field once a character is typed
					if (s.length() > 0) {
						boolean isNextFocus = false;
						focusFirst = null;
						focusNext = null;
						for (int j = 0; j < secondPasswordInputs.size(); j++) {
							EditText editText = secondPasswordInputs.get(j);
							if (isNextFocus && editText.isEnabled()) {
								focusNext = editText;
								break;
							}
							if (editText.isFocused()) {
								focusFirst = editText;
								// The focus is parked on the description first and reassigned in
								// the posted runnable, after the current text change has finished.
								secondPasswordDesp.requestFocus();
								isNextFocus = true;
							}
						}
						secondPasswordDesp.post(new Runnable() {

							@Override
							public void run() {
								if (focusFirst != null) {
									focusFirst.requestFocus();
									focusFirst = null;
								}
								if (focusNext != null) {
									focusNext.requestFocus();
									focusNext = null;
								}
							}
						});
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			secondPasswordInputs.add(editText);
		}

		int secondPasswordOrderIds[] = { R.id.text_view_second_pwd_order_1,
				R.id.text_view_second_pwd_order_2, R.id.text_view_second_pwd_order_3,
				R.id.text_view_second_pwd_order_4, R.id.text_view_second_pwd_order_5,
				R.id.text_view_second_pwd_order_6, R.id.text_view_second_pwd_order_7,
				R.id.text_view_second_pwd_order_8 };
		for (int i = 0; i < secondPasswordOrderIds.length; i++) {
			TextView textView = (TextView) secondPasswordView.findViewById(secondPasswordOrderIds[i]);
			secondPasswordOrders.add(textView);
		}
		secondPasswordDesp = (TextView) secondPasswordView.findViewById(R.id.text_view_desp);
		secondPasswordDesp.setText(Html
				.fromHtml(getString(R.string.enterprise_input_second_password_hints)));
		// Login joins the enabled fields in order, so fields 1 and 4 holding "a" and "b" give
		// "ab". An empty enabled field shows an error and keeps the dialog open. The joined value
		// is stored in SessionFlags and signalled with TOPTRADER_SECOND_PASSWORD. Reset clears
		// every field.
		secondPasswordDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.enterprise_input_second_password_title))
				.setView(secondPasswordView)
				.setPositiveButton(R.string.enterprise_input_second_password_login, null)
				.setNegativeButton(R.string.enterprise_input_second_password_reset, null)
				.setCancelable(false).create();
		secondPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String secondPassword = "";
						for (int i = 0; i < secondPasswordInputs.size(); i++) {
							EditText editText = (EditText) secondPasswordInputs.get(i);
							if (!editText.isEnabled()) {
								continue;
							}
							if (editText.getText().length() > 0) {
								secondPassword += editText.getText();
							} else {
								handleError("", getString(R.string.enterprise_input_second_password_empty));
								return;
							}
						}
						
						MWinner winner = (MWinner) getApplication();
						SessionFlags connection = winner.getConnection();
						connection.setSecondPassword(secondPassword);
						
						Intent intent = new Intent();
						intent.setAction("com.valletro.tanrich.action.TOPTRADER_SECOND_PASSWORD");
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						secondPasswordDialog.dismiss();
					}
				});
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (EditText editText : secondPasswordInputs) {
							editText.setText("");
						}
						secondPasswordDesp.requestFocus();
					}
				});
			}
		});

		super.setPrimaryDismissListener(passwordChangeDismissListener);
		super.setSecondaryDismissListener(emptyDismissListener);
		setContentView(R.layout.enterprise_login);
		super.initViews();
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Session cookies left in the WebView cookie store from an earlier session are removed
		// before a new logon.
		cookieManager.removeSessionCookie();

		// Falls back to an empty version label when the package lookup fails.
		String releasePart = "";
		try {
			releasePart = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.text_view_version)).setText(getString(R.string.enterprise_login_version)
				+ " " + releasePart);

		preferences = PreferenceStore.loadAppSettings(this);
		// A value of -1 means unset; the default 0 is stored so later screens find a value.
		if (preferences.getTheme() == -1) {
			preferences.setTheme(0);
			PreferenceStore.saveTheme(this, preferences);
		}
		if (preferences.getUpDownColor() == -1) {
			preferences.setUpDownColor(0);
			PreferenceStore.saveUpDownColor(this, preferences);
		}

		MWinner application = (MWinner) getApplication();
		QuoteDetail quoteDetail = application.getAccount();
		// Stored values are loaded only when the application has none, so state kept in memory
		// from another screen takes priority.
		if (quoteDetail == null) {
			quoteDetail = PreferenceStore.loadLoginInfo(this);
			application.setAccount(quoteDetail);
		}
		SessionFlags connection = application.getConnection();
		if (connection == null) {
			connection = EnterprisePreferences.loadCredentials(this);
			application.setConnection(connection);
		}
		
		userIdInput = (EditText) findViewById(R.id.edit_text_user_id);
		passwordInput = (EditText) findViewById(R.id.edit_text_password);
		passwordInput.setOnFocusChangeListener(this);
		loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(this);
		rememberLayout = findViewById(R.id.layout_remember);
		rememberLayout.setOnClickListener(this);
		rememberCheckBox = (CheckBox) findViewById(R.id.check_box_remember);
		rememberCheckBox.setOnClickListener(this);

		// Turning remember off also removes the saved user ID from storage.
		if (connection.isRemember()) {
			userIdInput.setText(connection.getUserId());
		} else {
			connection.setUserId("");
			EnterprisePreferences.saveCredentials(this, connection);
		}
		rememberCheckBox.setChecked(connection.isRemember());

		telLayout = findViewById(R.id.layout_tel);
		telLayout.setOnClickListener(this);
		if (bundle != null) {
			String headline = bundle.getString("message");
			if (headline != null) {
				showMessage(headline);
			}
		}

		if (EnterpriseConstants.moreInfoUrls.length > 0) {
			moreButton = (Button) findViewById(R.id.button_more);
			moreButton.setOnClickListener(this);
		}

		boolean isLogout = bundle != null ? bundle.getBoolean("is_logout", false)
				: false;
		// The splash layout is used only when the screen is not opened by a logout. A rooted
		// device gets notice 0, and an SDK below KitKat gets notice 3. This activity is the
		// dismiss listener for both, so closing either notice finishes it.
		if (findViewById(R.id.layout_ad) != null) {
			if (!isLogout) {
				findViewById(R.id.layout_ad).setVisibility(View.VISIBLE);
				startTime = System.currentTimeMillis();

				if (isDeviceRooted()) {
					String title = getString(EnterpriseConstants.noticeTitleIds[0]);
					String message = getString(EnterpriseConstants.noticeMessageIds[0]);
					currentDialog = CommonUtils.buildTitledAlertDialog(this, title, message, getString(R.string.ok), null);
					currentDialog.setOnDismissListener(this);
					currentDialog.show();
				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						String title = getString(EnterpriseConstants.noticeTitleIds[3]);
						String message = getString(EnterpriseConstants.noticeMessageIds[3]);
						currentDialog = CommonUtils.buildTitledAlertDialog(this, title, message, getString(R.string.ok), null);
						currentDialog.setOnDismissListener(this);
						currentDialog.show();
					} else {

						if (!"".equals("")) {
							versionUpdateTask = new VersionCheckTask();
							versionUpdateTask.start(new Integer[] { 0, 0 });
						} else {

							// Keep the splash visible for at least two seconds
							long elapsedTime = System.currentTimeMillis() - startTime;
							// After 300 ms have passed, the splash hides 1700 ms later. Beyond
							// 2000 ms the delay is clamped to 0.
							elapsedTime = 2000 - elapsedTime;
							if (elapsedTime < 0) {
								elapsedTime = 0;
							}
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									findViewById(R.id.layout_ad).setVisibility(View.INVISIBLE);
								}
							}, elapsedTime);
						}
					}
				}
			}
		}

		SpreadCache cache = SpreadCache.getInstance();
		cache.setDebug(true);
		cache.ensureLoaded();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The login and version tasks are cancelled and their references dropped as the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		hideLoading();
		if (loginTask != null) {
			loginTask.cancelTask(true);
			loginTask = null;
		}
		if (appVersionTask != null) {
			appVersionTask.cancelTask(true);
			appVersionTask = null;
		}
	}

	/**
	 * Registered on the notices that end the screen: root, old SDK, network error and the update
	 * prompt. Dismissing any of them finishes the activity.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing the password field clears both the field and the saved password. A password is
		// never prefilled from storage and must be typed again.
		if (v.getId() == R.id.edit_text_password && hasFocus) {
			MWinner application = (MWinner) getApplication();
			SessionFlags connection = application.getConnection();
			passwordInput.setText("");
			connection.setPassword("");
			EnterprisePreferences.saveCredentials(EnterpriseLoginActivity.this, connection);
			application.setConnection(connection);
		}
	}

	/**
	 * The chosen option becomes the application's login info, and its product ID and code are
	 * saved. onDataReceived matches against this pair to preselect the option next time.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		typeDescription.setText(typeList.get(position).getDescription());
		MWinner application = (MWinner) getApplication();

		Option option = typeList.get(position);
		application.setLoginInfo(option);
		tradingSetting.setProductId(option.getProductId());
		EnterprisePreferences.saveProductId(this, tradingSetting);
		tradingSetting.setProductCode(option.getProductCode());
		EnterprisePreferences.saveProductCode(this, tradingSetting);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// a password change left open is shown again on resume, and then goes through the trading service
		((MWinner) getApplication()).setPaused(changePasswordDialog != null && changePasswordDialog.isShowing());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The action suffixes listed here are the ones the receiver's branches compare against.
		registerWhileShown(broadcastReceiver, "EBROKER_CONNTECTED", "TOPTRADER_CONNTECTED", "TOPTRADER_LOGIN_SUCCESS", "EBROKER_LOGIN_SUCCESS",
				"EBROKER_PASSWORD_REMIND_RESPONSE", "EBROKER_CHANGE_PASSWORD_RESPONSE", "EBROKER_RESEND_CODE_RESPONSE",
				"EBROKER_CHANGE_PASSWORD_REMINDER", "EBROKER_CHANGE_PASSWORD_DIALOG");

		if (!"".equals("https://mob01.broker.example:8443/tradeWebServer/mobileVersion.htm")) {
			// AppVersionTask has to finish a comparison and set updateChecked before LoginTask
			// will send the logon.
			appVersionTask = new AppVersionTask();
			appVersionTask.start(new Integer[] { 0, 0 });
		}
		
		if (!"".equals("")) {
			maintenanceTask = new MaintenanceTask();
			maintenanceTask.start(new Integer[] { 0, 0 });
		}

		// A change dialog open at the last pause is cleared and reopened through the primary
		// dismiss listener.
		if (((MWinner) getApplication()).isPaused()) {
			passwordChangeDismissListener.onDismiss(null);
		}
	}

	@Override
	public void onUserInteraction() {
	}

	/**
	 * Both requests go out in one sendRequests call. The settings reply reaches settingsCallback
	 * and the logon reply reaches loginCallback. The logon request carries the base activity's
	 * login ID and trading password, the upper-cased language code, the local IP address and fixed
	 * client values.
	 */
	public void loadServerConfig() {
		Request appSettings = super.getRequestFactory().createRequest(settingsCallback);
		appSettings.put(2, ThemeResources.languageCodes[preferences
				.getLanguage()].toUpperCase());

		Request lookupLogon = super.getRequestFactory().createRequest(loginCallback);
		lookupLogon.put(0, super.getLoginId());
		lookupLogon.put(1, super.getTradingPassword());
		lookupLogon.put(2, ThemeResources.languageCodes[preferences
				.getLanguage()].toUpperCase());
		lookupLogon.put(50, null);
		lookupLogon.put(51, "");
		lookupLogon.put(61, "1.3.3");
		lookupLogon.put(22, CommonUtils.getLocalIpAddress());
		lookupLogon.put(23, "BROKER_ANDROID");
		lookupLogon.put(24, "1");
		lookupLogon.put(20, "MB");

		super.sendRequests(new short[] { 0x1FA, 0x20D }, new Request[] { appSettings, lookupLogon });
	}

	/**
	 * Fetches the method text for the current language. Any failure returns null, which leaves the
	 * label unchanged.
	 */
	public class LoadTypeTask extends AsyncTaskBase<Boolean, Void, String> {

		@Override
		protected String runInBackground(Boolean... params) {
			String responseString = null;
			String text = null;
			try {
				String url = EnterpriseConstants.methodInfoUrls[preferences.getLanguage()];
				responseString = CommonUtils.requestText((MWinner) getApplication(), url);
				text = responseString;
	
			} catch (Exception e) {
			}
	
			return text;
		}

		@Override
		protected void onResult(String result) {
	
			if (result == null) {
				return;
			}
			
			typeText.setText(result);
		}	
	}
	
	/**
	 * Reads the server's app version and store link, then offers the update when the server
	 * version is greater. ComparableVersion compares numeric parts as numbers, so 1.10 is greater
	 * than 1.9. Dismissing the prompt finishes the activity.
	 */
	private class AppVersionTask extends AsyncTaskBase<Integer, Integer, Integer> {

		@Override
		protected Integer runInBackground(Integer... params) {
			MWinner winner = (MWinner) getApplication();
			// A failed fetch or parse returns null and leaves newAppVersion as it was. onResult
			// checks the field rather than the result.
			try {
				String response = CommonUtils.requestHttpsText("https://mob01.broker.example:8443/tradeWebServer/mobileVersion.htm");
				String string = new String(response);
				JSONObject jsonObject = new JSONObject(string);
				newAppVersion = jsonObject.getString("android_app_version");
				playStoreUrl = jsonObject.getString("playstore_url");
				return 0;
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onProgress(Integer... progress) {
		}

		@Override
		protected void onResult(Integer result) {
			String releaseName = null;
			try {
				releaseName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (releaseName != null && newAppVersion != null) {
				try {
					ComparableVersion preNewVersion = new ComparableVersion(newAppVersion);
					ComparableVersion preReleaseVersion = new ComparableVersion(releaseName);
					if (preNewVersion.compareTo(preReleaseVersion) > 0) {
						currentDialog = CommonUtils.buildMessageDialog(EnterpriseLoginActivity.this,
								getString(R.string.enterprise_check_update),
								getString(R.string.enterprise_update),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Uri marketUri = Uri.parse(playStoreUrl);
										Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
										startActivity(marketIntent);
									}
								});

						currentDialog.setOnDismissListener(EnterpriseLoginActivity.this);
						currentDialog.show();
					}
					// Set after any comparison that completes, whether or not the prompt was
					// shown.
					updateChecked = true;
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Migrates stored data once, fetches the platform settings with retries and sets the quote
	 * endpoints, then onResult decides between an error dialog and loadServerConfig.
	 */
	private class LoginTask extends AsyncTaskBase<Integer, Integer, Integer> {

		@Override
		protected Integer runInBackground(Integer... params) {
			MWinner application = (MWinner) getApplication();
			int dataStorageVersion = preferences.getPageIndex();
			// A page index other than 2 triggers a one-time migration. The index is set to 2
			// first, then the language, recent IDs and favourite IDs that DatabaseHelper exposes
			// are copied into the preferences. IDs are added from last to first, and an ID that
			// does not parse is skipped on its own.
			if (dataStorageVersion != 2) {
				preferences.setPageIndex(2);
				PreferenceStore.saveDataStorageVersion(application, preferences);
				new DatabaseHelper(application).close();

				if (DatabaseHelper.savedLanguage != -1) {
					preferences.setLanguage(DatabaseHelper.savedLanguage);
					PreferenceStore.saveLanguage(application, preferences);
				}

				for (int i = DatabaseHelper.recentIds.length - 1; i >= 0; i--) {
					try {
						preferences.addRecentId(Integer.parseInt(DatabaseHelper.recentIds[i]));
						PreferenceStore.saveLatestSearch(application, preferences);
					} catch (Exception ex) {
					}
				}
				for (int i = DatabaseHelper.favoriteIds.length - 1; i >= 0; i--) {
					try {
						preferences.addToPortfolio(Integer.parseInt(DatabaseHelper.favoriteIds[i]));
						PreferenceStore.saveMyPortfolio(application, preferences);
					} catch (Exception ex) {
					}
				}
			}
			configureNetwork();
			// Network timeouts are retried; any other failure stops at once
			int delay = -1;
			// The counter starts at -1, so timeouts are tried at -1, 0, 1 and 2: four attempts
			// with no pause between them. After the fourth timeout the counter is 3, the loop ends
			// and null is returned.
			while (delay < 3) {

				try {
					application.setRefreshSpeed(0);
					String url = UrlBuilder.buildAppSettingUrlForPlatform();
					String info = new String(CommonUtils.requestText(application, url));
					PropertyStore prop = new PropertyStore(info);
					// A missing or non-numeric Version property falls into the general catch,
					// which stops at once with no retry.
					int version = Integer.parseInt(prop.getProperty("Version"));
					serverIp = prop.getProperty("IP");
					application.setUsername("https://logon.quotes.example/product/QWMobile/login/login.ashx");
					application.setSessionIdUrl("https://logon.quotes.example/product/QWMobile/login/getSessionID.ashx");
					application.setWatchListUrl("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
					application.setMarketCategoryUrl("http://www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx");
					application.setSnapshotQuoteUrl("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
					application.setNewsListUrl("http://www.quotes.example/apps/data/iphone/GetDelayNewsHeadline.ashx");
					application.setNewsContentUrl("http://www.quotes.example/apps/data/iphone/GetDelayNewsContent.ashx");
					application.setStockListUrl("http://mpdata.quotes.example/servlet/getMobileQuote");
					application.setRelatedStockUrl("http://mpdata.quotes.example/servlet/getMobileQuote");
					application.setStockRankUrl("http://mpdata.quotes.example/servlet/getMobileQuote");
					application.setRealTimeNewsListUrl("http://www.quotes.example/apps/data/iphone/GetRTNewsHeadline.ashx");
					application.setRealTimeNewsContentUrl("http://www.quotes.example/apps/data/iphone/GetRTNewsContent.ashx");
					application.setDelayIndexUrl("http://www.quotes.example/apps/data/iphone/GetDelayIndex.ashx");
					application.setStockSearchUrl("http://www.quotes.example/apps/data/iphone/GetStockSearch.ashx");
					application.setChartUrl("http://charts.quotes.example/servlet/Charts");
					application.setEnglishQuotePageUrl("http://www.quotes.example/EN/LTP/RTQuote.aspx");
					application.setTraditionalChineseQuotePageUrl("http://www.quotes.example/TC/LTP/RTQuote.aspx");
					application.setSimplifiedChineseQuotePageUrl("http://www.quotes.example/SC/LTP/RTQuote.aspx");
					return 0;
				} catch (SocketTimeoutException ex) {
					delay = delay + 1;
				} catch (UnknownHostException ex) {
					delay = delay + 1;
				} catch (Exception ex) {

					return null;
				}
			}

			return null;
		}

		@Override
		protected void onProgress(Integer... progress) {

		}

		@Override
		protected void onResult(Integer result) {
			// A null result shows the network error, and dismissing it closes the screen.
			if (result == null) {
				currentDialog = CommonUtils.buildTitledAlertDialog(EnterpriseLoginActivity.this,
						getString(R.string.network_error_title), getString(R.string.network_error),
						getString(R.string.ok), null);
				currentDialog.setOnDismissListener(EnterpriseLoginActivity.this);
				currentDialog.show();
			} else {
				// Until the version check has set updateChecked, the same network error dialog is
				// shown. The flow moves on to loadServerConfig only after that flag is true.
				if (!"".equals("https://mob01.broker.example:8443/tradeWebServer/mobileVersion.htm") && !updateChecked) {
					currentDialog = CommonUtils.buildTitledAlertDialog(EnterpriseLoginActivity.this,
							getString(R.string.network_error_title), getString(R.string.network_error),
							getString(R.string.ok), null);
					currentDialog.setOnDismissListener(EnterpriseLoginActivity.this);
					currentDialog.show();
				} else {
					loadServerConfig();
				}
			}
		}

		/**
		 * Wi-Fi clears the proxy. Other networks take the system default proxy host and port, and
		 * a negative port (the value when no proxy is configured) becomes 80.
		 */
		public void configureNetwork() {
			MWinner application = (MWinner) getApplication();
			String host = CommonUtils.getNetworkName(application);
			application.setNetworkType(host);
			if (host.equals("wifi")) {
				application.setProxyHost(null);
				application.setProxyPort(0);
			} else {
				application.setProxyHost(Proxy.getDefaultHost());
				application.setProxyPort(Proxy.getDefaultPort());
				if (application.getProxyPort() < 0) {
					application.setProxyPort(80);
				}
			}
		}
	}

	/**
	 * Reads maintenance settings as properties and shows the message when ShowMaintenanceMessage
	 * is "true". A missing property or a failed fetch ends in the catch and returns null.
	 */
	private class MaintenanceTask extends AsyncTaskBase<Integer, Integer, Integer> {

		@Override
		protected Integer runInBackground(Integer... params) {
			try {
				String response = CommonUtils.requestHttpsText("");
				// A leading byte order mark is dropped so the first property key parses.
				if (response.startsWith("\ufeff")) {
					response = response.substring(1);
				}
				PropertyStore prop = new PropertyStore(response);
				String showMaintenance = prop.getProperty("ShowMaintenanceMessage");
				maintenanceMessage = "";
				maintenanceDismissListener = null;
				String messageKey;
				// Language 1 reads Message_SC, 2 reads Message_TC and any other index reads
				// Message_En.
				switch (preferences.getLanguage()) {
				case 1:
					messageKey = "Message_SC";
					break;
				case 2:
					messageKey = "Message_TC";
					break;
				default:
					messageKey = "Message_En";
					break;
				}
				maintenanceMessage = prop.getProperty(messageKey);
				
				// When AppQuitAfterPopUp is TRUE, dismissing the message finishes the activity.
				if (prop.getProperty("AppQuitAfterPopUp").equalsIgnoreCase("TRUE")) {
					maintenanceDismissListener = new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
						
					};
				}
				if (showMaintenance.equalsIgnoreCase("true")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showMessageDialog(maintenanceMessage, maintenanceDismissListener, false);
						}
						
					});
				}
				return 0;
			} catch (Exception e) {
				return null;
			}
		}
	}
	
	/**
	 * Reads the minimum and newest versions from the text after the first "{". Below the minimum,
	 * the update is forced and dismissal finishes the screen. From the minimum up to below the
	 * newest, it is offered and dismissal hides the splash. Otherwise, or on any exception, the
	 * splash is hidden after the rest of the 2000 ms.
	 */
	private class VersionCheckTask extends AsyncTaskBase<Integer, Integer, Integer> {

		@Override
		protected Integer runInBackground(Integer... params) {
			MWinner winner = (MWinner) getApplication();
			try {
				String response = CommonUtils.requestText(winner, "");
				String string = new String(response);
				string = string.substring(string.indexOf("{"));
				JSONObject jsonObject = new JSONObject(string);
				minAppVersion = jsonObject.getString("android_app_version_min");
				newAppVersion = jsonObject.getString("android_app_version_new");
				playStoreUrl = jsonObject.getString("playstore_url");
				return 0;
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onProgress(Integer... progress) {
		}

		@Override
		protected void onResult(Integer result) {
			String releaseName = null;
			try {
				releaseName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (releaseName != null) {
				try {
					ComparableVersion minVersion = new ComparableVersion(minAppVersion);
					ComparableVersion newVersion = new ComparableVersion(newAppVersion);
					ComparableVersion releaseVersion = new ComparableVersion(releaseName);

					// Below the minimum version the update is forced, below the newest it is offered
					if (releaseVersion.compareTo(minVersion) < 0) {
						// With a minimum of 2.0 and a newest of 2.3, an installed 2.1 skips this
						// branch and gets the optional prompt below, while 1.9 gets this forced
						// one.
						currentDialog = CommonUtils.buildTitledAlertDialog(
							EnterpriseLoginActivity.this,
							getString(EnterpriseConstants.noticeTitleIds[2]),
							getString(EnterpriseConstants.noticeMessageIds[2]),
							getString(R.string.enterprise_update),
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri marketUri = Uri.parse(playStoreUrl);
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									startActivity(marketIntent);
								}
							}
						);
						currentDialog.setOnDismissListener(EnterpriseLoginActivity.this);
						currentDialog.show();
						updateChecked = true;
						return;
					} else if (releaseVersion.compareTo(minVersion) >= 0 && releaseVersion.compareTo(newVersion) < 0) {
						currentDialog = CommonUtils.buildIconTwoButtonDialog(
							EnterpriseLoginActivity.this,
							getString(EnterpriseConstants.noticeTitleIds[2]),
							getString(EnterpriseConstants.noticeMessageIds[2]),
							android.R.drawable.ic_dialog_alert,
							getString(R.string.enterprise_no_thanks),
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
	
								}
							},
							getString(R.string.enterprise_update),
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri marketUri = Uri.parse(playStoreUrl);
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
									startActivity(marketIntent);
								}
							}
						);
						
						currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
							@Override
							public void onDismiss(DialogInterface dialog) {
								findViewById(R.id.layout_ad).setVisibility(View.INVISIBLE);
							}
							
						});
						
						currentDialog.show();
						updateChecked = true;
						return;
					}
				} catch (Exception ex) {
				}

				// Reached when no prompt was shown. The splash still stays for the rest of the
				// 2000 ms from startTime.
				long elapsedTime = System.currentTimeMillis() - startTime;
				elapsedTime = 2000 - elapsedTime;
				if (elapsedTime < 0) {
					elapsedTime = 0;
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						findViewById(R.id.layout_ad).setVisibility(View.INVISIBLE);
					}
				}, elapsedTime);
				updateChecked = true;
			}
		}
	}
}
