/*
 * Holds process-wide state that every screen reaches by casting getApplication(): endpoint URLs,
 * version and refresh values, proxy settings, member session flags, the member account and a
 * counter of started activities. Apart from the account, which onCreate loads from preferences,
 * nothing here is persisted. Fields start at their Java defaults, except autoRefresh (true) and
 * the prebuilt connection and dataStore objects, and they are lost when the process dies.
 * Accessors are plain and check nothing, so callers must handle null for any value that has not
 * been set yet.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valletro.android.PreferenceStore;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.BannerCache;
import com.valletro.android.model.Option;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.RowData;
import com.valletro.android.model.SessionFlags;

import java.util.List;

/**
 * Process-wide state. StartActivity and EnterpriseLoginActivity store the server URLs, the proxy
 * and the version data here; the screens read them back. getUsername() holds the login URL and
 * stays null until one of those two has loaded the server settings, which is how the screens
 * tell a restarted process.
 */
public class MWinner extends Application {

	private String username;
	/**
	 * Endpoint URLs, each null until its setter runs. Nothing in this class builds or checks them.
	 */
	private String sessionIdUrl;
	private String watchListUrl;
	private String marketCategoryUrl;
	private String snapshotQuoteUrl;
	private String newsListUrl;
	private String newsContentUrl;
	private String stockListUrl;
	private String relatedStockUrl;
	private String stockRankUrl;
	private String realTimeNewsListUrl;
	private String realTimeNewsContentUrl;
	private String delayIndexUrl;
	private String stockSearchUrl;
	private String chartUrl;
	private String englishQuotePageUrl;
	private String traditionalChineseQuotePageUrl;
	private String simplifiedChineseQuotePageUrl;

	// the app's version name, sent to the alert server as AppVersion
	private String token;
	/**
	 * Version and refresh values, kept exactly as the setters receive them. They are zero, false
	 * or null until set.
	 */
	private String latestVersionName;
	private int latestVersionCode;
	private boolean updateExpired;
	private long lastUpdateTime;
	private int refreshSpeed;

	/**
	 * Network and proxy values. proxyPort stays 0 until set, and the getProxyHost rule decides
	 * whether a proxy applies at all.
	 */
	private String networkType;
	private String proxyHost;
	private int proxyPort;

	/**
	 * debug, realTime and connected are the member-session flags that LoginActivity resets
	 * together on logout. paused starts false.
	 */
	private boolean debug;
	private boolean realTime;
	private boolean connected;
	/**
	 * Starts true, so auto refresh is on until something switches it off.
	 */
	private boolean autoRefresh = true;
	private boolean paused;
	/**
	 * Loaded in onCreate and replaced through setAccount. LoginActivity edits it in place at login
	 * and swaps in a fresh object at logout.
	 */
	private QuoteDetail account;
	private List<RowData> accountList;
	/**
	 * Built eagerly, so getConnection is non-null unless setConnection is given null.
	 */
	private SessionFlags connection = new SessionFlags();
	private Option loginInfo;
	/**
	 * Final, so getDataStore returns the same cache instance for the whole process.
	 */
	private final BannerCache dataStore = new BannerCache();
	/**
	 * Counts activities between onStart and onStop. Only lifecycle callbacks change it, and those
	 * run on the main thread, so it needs no locking.
	 */
	private int startedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		// the member's saved login (Home logs it on again when it is kept for automatic login)
		account = PreferenceStore.loadLoginInfo(this);
		// Only start and stop are counted; the interface requires the other callbacks, which are
		// left empty. When moving between two screens, the next activity starts before the
		// previous one stops, so the count goes 1, 2, 1 and never reaches 0 during navigation
		// inside the app.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** True while one of the app's activities is visible. */
	public boolean isReady() {
		// Before the first activity starts, and after the last visible one stops (for example on
		// Home), the count is 0 and this returns false.
		return startedActivities > 0;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * A non-null value here is what screens take as loaded server settings; null sends them to the
	 * switch menu.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionIdUrl() {
		return sessionIdUrl;
	}

	public void setSessionIdUrl(String sessionIdUrl) {
		this.sessionIdUrl = sessionIdUrl;
	}

	public String getWatchListUrl() {
		return watchListUrl;
	}

	public void setWatchListUrl(String watchListUrl) {
		this.watchListUrl = watchListUrl;
	}

	public String getMarketCategoryUrl() {
		return marketCategoryUrl;
	}

	public void setMarketCategoryUrl(String marketCategoryUrl) {
		this.marketCategoryUrl = marketCategoryUrl;
	}

	public String getSnapshotQuoteUrl() {
		return snapshotQuoteUrl;
	}

	public void setSnapshotQuoteUrl(String snapshotQuoteUrl) {
		this.snapshotQuoteUrl = snapshotQuoteUrl;
	}

	public String getNewsListUrl() {
		return newsListUrl;
	}

	public void setNewsListUrl(String newsListUrl) {
		this.newsListUrl = newsListUrl;
	}

	public String getNewsContentUrl() {
		return newsContentUrl;
	}

	public void setNewsContentUrl(String newsContentUrl) {
		this.newsContentUrl = newsContentUrl;
	}

	public String getStockListUrl() {
		return stockListUrl;
	}

	public void setStockListUrl(String stockListUrl) {
		this.stockListUrl = stockListUrl;
	}

	public String getRelatedStockUrl() {
		return relatedStockUrl;
	}

	public void setRelatedStockUrl(String relatedStockUrl) {
		this.relatedStockUrl = relatedStockUrl;
	}

	public String getStockRankUrl() {
		return stockRankUrl;
	}

	public void setStockRankUrl(String stockRankUrl) {
		this.stockRankUrl = stockRankUrl;
	}

	public String getRealTimeNewsListUrl() {
		return realTimeNewsListUrl;
	}

	public void setRealTimeNewsListUrl(String realTimeNewsListUrl) {
		this.realTimeNewsListUrl = realTimeNewsListUrl;
	}

	public String getRealTimeNewsContentUrl() {
		return realTimeNewsContentUrl;
	}

	public void setRealTimeNewsContentUrl(String realTimeNewsContentUrl) {
		this.realTimeNewsContentUrl = realTimeNewsContentUrl;
	}

	public void setDelayIndexUrl(String delayIndexUrl) {
		this.delayIndexUrl = delayIndexUrl;
	}

	public String getStockSearchUrl() {
		return stockSearchUrl;
	}

	public void setStockSearchUrl(String stockSearchUrl) {
		this.stockSearchUrl = stockSearchUrl;
	}

	public String getChartUrl() {
		return chartUrl;
	}

	public void setChartUrl(String chartUrl) {
		this.chartUrl = chartUrl;
	}

	public void setEnglishQuotePageUrl(String englishQuotePageUrl) {
		this.englishQuotePageUrl = englishQuotePageUrl;
	}

	public void setTraditionalChineseQuotePageUrl(String traditionalChineseQuotePageUrl) {
		this.traditionalChineseQuotePageUrl = traditionalChineseQuotePageUrl;
	}

	public void setSimplifiedChineseQuotePageUrl(String simplifiedChineseQuotePageUrl) {
		this.simplifiedChineseQuotePageUrl = simplifiedChineseQuotePageUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setLatestVersionName(String latestVersionName) {
		this.latestVersionName = latestVersionName;
	}

	public void setLatestVersionCode(int latestVersionCode) {
		this.latestVersionCode = latestVersionCode;
	}

	public void setUpdateExpired(boolean updateExpired) {
		this.updateExpired = updateExpired;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setRefreshSpeed(int refreshSpeed) {
		this.refreshSpeed = refreshSpeed;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	/** Null or empty: no proxy. */
	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/**
	 * Returns 0 until a port has been set.
	 */
	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Callers such as LoginActivity may replace this object, so a reference held across a login or
	 * logout can point to an old account.
	 */
	public QuoteDetail getAccount() {
		return account;
	}

	public void setAccount(QuoteDetail account) {
		this.account = account;
	}

	/**
	 * Null until setAccountList is called.
	 */
	public List<RowData> getAccountList() {
		return accountList;
	}

	public void setAccountList(List<RowData> accountList) {
		this.accountList = accountList;
	}

	public SessionFlags getConnection() {
		return connection;
	}

	public void setConnection(SessionFlags connection) {
		this.connection = connection;
	}

	public Option getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(Option loginInfo) {
		this.loginInfo = loginInfo;
	}

	public BannerCache getDataStore() {
		return dataStore;
	}

	/** A quote-service member is logged on (LogonTask); logout clears it. */
	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/** The logged-on member is entitled to real-time quotes and news. */
	public boolean isRealTime() {
		return realTime;
	}

	public void setRealTime(boolean realTime) {
		this.realTime = realTime;
	}

	/**
	 * Always returns false. Code that checks this before calling getSetting never reaches
	 * getSetting's null.
	 */
	public boolean isFuturesEnabled() {
		return false;
	}

	/** Read only when isFuturesEnabled(). */
	public AppSettings getSetting() {
		// Returns null unconditionally.
		return null;
	}
}
