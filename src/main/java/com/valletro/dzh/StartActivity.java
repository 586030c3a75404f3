/*
 * Runs the app's launch screen: onCreate shows the app version, resets saved preferences when the
 * version code changes, flags whether the last update is 30 or more days old, registers a receiver
 * for registration IDs and starts InitTask. InitTask migrates old database values into the
 * preferences once, sets up the proxy, then fetches the latest version and the device's alert
 * options, with retries on timeouts and unknown hosts. Its result either shows an error dialog,
 * whose dismissal finishes the activity, or moves on to SwitchActivity, first loading an ad page
 * in a WebView when no ad cookie is stored. mPrefs, mBundle, mAlertType, mNewsId and regId are
 * shared between these steps.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valletro.android.AsyncTaskBase;
import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.AppSettings;
import com.valletro.dzh.db.DatabaseHelper;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class StartActivity extends Activity implements DialogInterface.OnDismissListener {

	private AppSettings mPrefs;
	private String mAlertType = null;
	private String mNewsId = null;
	/**
	 * Written by AlertReceiver on the main thread and read by InitTask on its background thread,
	 * so volatile makes the latest ID visible to the next request; it stays "" until a broadcast
	 * arrives.
	 */
	private volatile String regId = "";
	
	private InitTask mInitTask;
	private AlertDialog mErrorDialog;
	/**
	 * Holds the intent's "bundle" extra; when it is null, navigation falls back to a new bundle
	 * for main menu 0.
	 */
	private Bundle mBundle = null;
	private AlertReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.valletro.android.Base64Setup.install();
		setContentView(R.layout.start);
		
		// Check if it is alert activity
		if (getIntent().getBundleExtra("bundle") != null){
			mAlertType = getIntent().getBundleExtra("bundle").getString("alert_type");
			mNewsId = getIntent().getBundleExtra("bundle").getString("flag");
		}
		
		// The sync manager must exist before CookieSyncManager.getInstance().sync() runs in the
		// WebView callback below.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeSessionCookie();

		String versionName = "";
		int versionCode = -1;
		// If the package lookup fails, versionName stays "" and versionCode stays -1.
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		((TextView) findViewById(R.id.text_view_version)).setText(getString(R.string.disclaimer_version) + " " + versionName);

		mPrefs = PreferenceStore.loadAppSettings(this);
		mBundle = getIntent().getBundleExtra("bundle");
		
		MWinner mWinner = (MWinner) getApplication();
		// The version name is stored as the token that the alert requests in InitTask pass along.
		mWinner.setToken(versionName);
		
		// Reset stored state when the app version changes.
		if (versionCode != mPrefs.getRefreshInterval()) {
			mPrefs.setCompact(false);
			PreferenceStore.saveTermsAgreement(this, mPrefs);
			mPrefs.setRefreshInterval(versionCode);
			PreferenceStore.saveAppsVersionCode(this, mPrefs);
			mPrefs.setLastUpdate(0);
			PreferenceStore.saveLastUpdateTime(this, mPrefs);
			
			com.google.android.gcm.GCMRegistrar.a(this);
			
		}

		// Check if last update 30 days ago
		// Assume if lastUpdate == 0, the settings is first initiated
		if (mPrefs.getLastUpdate() == 0) {
			mPrefs.setLastUpdate(System.currentTimeMillis());
			PreferenceStore.saveLastUpdateTime(this, mPrefs);
		} else if ((System.currentTimeMillis() - mPrefs.getLastUpdate()) >= (30l * 24l * 60l * 60l * 1000l)) {
			mWinner.setUpdateExpired(true);
		} else {
			mWinner.setUpdateExpired(false);
		}
		
		//Register broadcast receiver
		receiver = new AlertReceiver() ;					
		IntentFilter intentFilter = new IntentFilter();
		
		// Only this action is delivered to AlertReceiver. It is unregistered in onDestroy.
		intentFilter.addAction("com.valletro.tanrich.action.ALERT_REG");
		registerReceiver(receiver, intentFilter);
		
		
		mInitTask = new InitTask();
		mInitTask.start(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the task and unregistering the receiver stop further callbacks to this
		// finished activity.
		if (mInitTask != null) {
			mInitTask.cancelTask(true);
			mInitTask = null;
		}
		
		if(receiver != null){
			this.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Only the network error dialog is given this listener, so failing to start ends the activity.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
	
	/**
	 * This broadcast receiver is to receive broadcast for 
	 * receiving Registration ID.
	 */
	private class AlertReceiver extends BroadcastReceiver{	
		
		@Override
		public void onReceive(Context context, Intent intent) {
			regId = intent.getStringExtra("regID") ;

		}
	}
	
	/**
	 * Background task that loads the server settings and sends the alert options.
	 */
	private class InitTask extends AsyncTaskBase<Integer, Integer, Integer> {

		@Override
		protected Integer runInBackground(Integer... params) {
			MWinner mWinner = (MWinner) getApplication();
			// Runs once: page index 2 marks the data as migrated. A DatabaseHelper is created and
			// closed before its static savedLanguage, recentIds and favoriteIds are read.
			if (mPrefs.getPageIndex() != 2) {
				mPrefs.setPageIndex(2);
				PreferenceStore.saveDataStorageVersion(mWinner, mPrefs);
				DatabaseHelper help = new DatabaseHelper(mWinner);
				help.close();
				// A saved language of -1 means there is none to copy.
				if (DatabaseHelper.savedLanguage != -1) {
					mPrefs.setLanguage(DatabaseHelper.savedLanguage);
					PreferenceStore.saveLanguage(mWinner, mPrefs);
				}
				
				// Ids are added from last to first and the store is saved after each one. Any
				// entry that fails to parse or add is skipped without stopping the loop.
				for (int i = DatabaseHelper.recentIds.length - 1; i >= 0; i--) {
					try {
						mPrefs.addRecentId(Integer.parseInt(DatabaseHelper.recentIds[i]));
						PreferenceStore.saveLatestSearch(mWinner, mPrefs);
					} catch (Exception e) {}
				}

				for (int i = DatabaseHelper.favoriteIds.length - 1; i >= 0; i--) {
					try {
						mPrefs.addToPortfolio(Integer.parseInt(DatabaseHelper.favoriteIds[i]));
						PreferenceStore.saveMyPortfolio(mWinner, mPrefs);
					} catch (Exception e) {}
				}
			}
			// Sets the network type and proxy on the application before any request below is made.
			configureNetwork();

			// Retried on timeouts and unknown hosts
			int i = -1;
			while (i < 3) {
				try {
					CountableCursor cursor;
					// The version response is split on "|": the first token is the latest version
					// name and the second its code. A code that does not parse falls into the
					// generic catch and ends the task without a retry.
					cursor = CursorFactory.create(new String(CommonUtils.requestText(mWinner, UrlBuilder.buildVersionUrl())), "|");
					mWinner.setLatestVersionName(cursor.next());
					mWinner.setLatestVersionCode(Integer.parseInt(cursor.next()));
					// The same fixed endpoints are set on every attempt.
					mWinner.setUsername("https://logon.quotes.example/product/QWMobile/login/login.ashx");
					mWinner.setSessionIdUrl("https://logon.quotes.example/product/QWMobile/login/getSessionID.ashx");
					mWinner.setWatchListUrl("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
					mWinner.setMarketCategoryUrl("http://www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx");
					mWinner.setSnapshotQuoteUrl("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
					mWinner.setNewsListUrl("http://www.quotes.example/apps/data/iphone/GetDelayNewsHeadline.ashx");
					mWinner.setNewsContentUrl("http://www.quotes.example/apps/data/iphone/GetDelayNewsContent.ashx");
					mWinner.setStockListUrl("http://mpdata.quotes.example/servlet/getMobileQuote");
					mWinner.setRelatedStockUrl("http://mpdata.quotes.example/servlet/getMobileQuote");
					mWinner.setStockRankUrl("http://mpdata.quotes.example/servlet/getMobileQuote");
					mWinner.setRealTimeNewsListUrl("http://www.quotes.example/apps/data/iphone/GetRTNewsHeadline.ashx");
					mWinner.setRealTimeNewsContentUrl("http://www.quotes.example/apps/data/iphone/GetRTNewsContent.ashx");
					mWinner.setDelayIndexUrl("http://www.quotes.example/apps/data/iphone/GetDelayIndex.ashx");
					mWinner.setStockSearchUrl("http://www.quotes.example/apps/data/iphone/GetStockSearch.ashx");
					mWinner.setChartUrl("http://charts.quotes.example/servlet/Charts");
					mWinner.setEnglishQuotePageUrl("http://www.quotes.example/EN/LTP/RTQuote.aspx");
					mWinner.setTraditionalChineseQuotePageUrl("http://www.quotes.example/TC/LTP/RTQuote.aspx");
					mWinner.setSimplifiedChineseQuotePageUrl("http://www.quotes.example/SC/LTP/RTQuote.aspx");
					
					//Request alert settings for this device
					String response = new String(CommonUtils.requestText(mWinner, UrlBuilder.buildShowDeviceAlertUrl(regId,mWinner.getToken())));
					// Each option defaults to 1, which is kept when the server answers exactly
					// "1".
					int tmpWatchListAlertOption = 1;
					int tmpPortfolioAlertOption = 1;
					int tmpNewsAlertOption = 1;
					int tmpHAlertOption = 1;
					int tmpSystemAlertOption = 1;
					
					// Otherwise the response is split on "#" and its second field on ";". The
					// first ";" field is skipped, four ints fill watch list, portfolio, news and H
					// options, one int is skipped and the next is the system option. For example
					// "x#y;2;0;1;1;9;0" gives 2, 0, 1, 1 and system 0.
					if(!"1".equals(response)){
						CountableCursor cursor_Register = CursorFactory.create(response, "#");
						cursor_Register.next();
						CountableCursor cursor_AlertOptions = CursorFactory.create(cursor_Register.next(),";");
						cursor_AlertOptions.next();
						tmpWatchListAlertOption = cursor_AlertOptions.nextInt();
						tmpPortfolioAlertOption = cursor_AlertOptions.nextInt();
						tmpNewsAlertOption = cursor_AlertOptions.nextInt();
						tmpHAlertOption = cursor_AlertOptions.nextInt();
						cursor_AlertOptions.nextInt();
						tmpSystemAlertOption = cursor_AlertOptions.nextInt();	

					}
					
					//Send the alert settings back to the server
					new String(CommonUtils.requestText(mWinner, 
								UrlBuilder.buildShowDeviceAlertUrlForToken(regId,
								mWinner.getToken(),mPrefs.getLanguage(),tmpPortfolioAlertOption,
								tmpNewsAlertOption,tmpHAlertOption,tmpSystemAlertOption,
								tmpWatchListAlertOption)));
					return 0;
				} catch (SocketTimeoutException e) {
					i++;
				} catch (UnknownHostException e) {
					i++;
				} catch (Exception e) {
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onProgress(Integer... values) {
		}

		@Override
		protected void onResult(Integer result) {
			if (result == null) {
				mErrorDialog = CommonUtils.buildTitledAlertDialog(StartActivity.this, getString(R.string.network_error_title),
						getString(R.string.network_error), getString(R.string.ok), null);
				mErrorDialog.setOnDismissListener(StartActivity.this);
				mErrorDialog.show();
			} else {
				final MWinner mWinner = (MWinner) getApplication();
				// With no stored ad cookie, navigation waits until the ad page has loaded, so the
				// cookie for that host can be captured and saved first.
				if (PreferenceStore.loadAdCookie(mWinner).equals("")) {
					final WebView webview = new WebView(mWinner);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							CookieSyncManager.getInstance().sync();
							String cookie = CookieManager.getInstance().getCookie("hkg1.marketdata.example");
							PreferenceStore.saveAdCookie(StartActivity.this, cookie);
							// A non-empty alert type opens menu 102 with the title and news ID,
							// replacing any incoming bundle.
							if (mAlertType!= null && !mAlertType.equals("") ) {
								mBundle = new Bundle();
								mBundle.putString("title", mAlertType );
								mBundle.putString("news_id", mNewsId);
								mBundle.putInt("main_menu", 102);
								CommonUtils.openSwitchMenuWithBundle(StartActivity.this,102,true,mBundle);
							} else {
								if (mBundle == null) {
									mBundle = new Bundle();
									mBundle.putInt("main_menu", 0);
								}
								CommonUtils.startActivityWithExtras(StartActivity.this, SwitchActivity.class, true, mBundle);
							}
							finish();
						}
					});
					webview.loadUrl(UrlBuilder.getAdUrl(mPrefs.getLanguage()));
				} else {
					// With a stored cookie, a launch without a bundle goes straight to menu 0. A
					// bundle with an alert type opens menu 102, and any other bundle is passed to
					// SwitchActivity unchanged.
					if (mBundle == null) {
						CommonUtils.openSwitchMenu(StartActivity.this, 0, true);
					} else {
						if (mAlertType != null && !mAlertType.equals("")) {
							mBundle = new Bundle();
							mBundle.putString("title",mAlertType );
							mBundle.putString("news_id", mNewsId);
							CommonUtils.openSwitchMenuWithBundle(StartActivity.this,102,true,mBundle);
						} else {
							if (mBundle == null) {
								mBundle = new Bundle();
								mBundle.putInt("main_menu", 0);
							}
							CommonUtils.startActivityWithExtras(StartActivity.this, SwitchActivity.class, true, mBundle);
						}
					}

					finish();
				}
			}
		}

		/**
		 * On Wi-Fi the proxy host is cleared and the port set to 0. Otherwise the system default
		 * proxy host and port are used; a negative port means no proxy port was set and is
		 * replaced by 80.
		 */
		public void configureNetwork() {
			MWinner mWinner = ((MWinner) getApplication());
			String network = CommonUtils.getNetworkName(mWinner);
			int port = -1;
			mWinner.setNetworkType(network);
			if (network.equals("wifi")) {
				mWinner.setProxyHost(null);
				port = 0;
			} else {
				mWinner.setProxyHost(Proxy.getDefaultHost());
				mWinner.setProxyPort(Proxy.getDefaultPort());
				if (mWinner.getProxyPort() >= 0) {
					return;
				} else {
					port = 80;
				}
			}
			mWinner.setProxyPort(port);
		}
	}
}
