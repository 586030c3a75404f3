/*
 * Reads and writes the app's persisted state through Android SharedPreferences, spread over
 * several private preference files: the main settings file holds AppSettings fields, login details
 * and the recent-search and portfolio id lists, a "chart" file holds GridData chart settings, and
 * small "broker_info", "ad" and token files hold the rest. Each single-field save method opens its
 * own editor, puts one key and commits synchronously, while saveChartSettings writes every chart
 * key in one commit. The load methods build a fresh AppSettings or GridData and fill each field
 * from its key, or from a hard-coded default when the key is absent. Lists and tables are
 * flattened to ";"-separated strings on save and split back on load, so both sides must keep the
 * same key names, accessor pairs and separator.
 */
package com.valletro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valletro.android.model.AppSettings;
import com.valletro.android.model.GridData;
import com.valletro.android.model.QuoteDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class handles the persistent storage such as save and load application
 * settings and username and password of the last login
 */
public class PreferenceStore {

	/**
	 * Name of the main preference file, shared by every AppSettings saver, loadAppSettings,
	 * loadIndicesAutoFlip, the login methods and the list savers; changing it would leave all
	 * previously stored values unreachable, and every load would fall back to its defaults.
	 */
	private static final String PREF_FILE_NAME = "MWinner";
	/**
	 * Separate preference file read by loadAccessToken and loadAccessExpires for the
	 * "access_token" and "access_expires" keys.
	 */
	private static final String ACCESS_TOKEN_FILE_NAME = "f";

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveDataStorageVersion(Context context, AppSettings setting) {
		// Each saver gets a fresh editor and calls commit, which writes to disk synchronously on
		// the calling thread; the boolean that commit returns is not checked here. The
		// "data_storage_version" key takes its value from getPageIndex, and loadAppSettings reads
		// it back into setPageIndex with -1 when absent.
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		edit.putInt("data_storage_version", setting.getPageIndex());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveLanguage(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// loadAppSettings reads this key with CommonUtils.getLanguageCode() as the default, so
		// until a language has been saved once, that call decides the loaded value.
		edit.putInt("language", setting.getLanguage());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveTheme(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// Read back into setTheme, with -1 when absent.
		edit.putInt("theme", setting.getTheme());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveUpDownColor(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// Read back into setUpDownColor, with -1 when absent.
		edit.putInt("up_down_color", setting.getUpDownColor());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveDataUpdateMode(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "data_update_mode" is paired with getDataFlashMode here and setDataFlashMode on load,
		// where it defaults to 1.
		edit.putInt("data_update_mode", setting.getDataFlashMode());
		edit.commit();
	}
	
	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveIndicesAutoFlip(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "indices_auto_flip" takes its value from getMarginSize; loadAppSettings puts it back
		// through setMarginSize, and loadIndicesAutoFlip reads the same key with the same -1
		// default, so both readers agree on an unset value.
		edit.putInt("indices_auto_flip", setting.getMarginSize());
		edit.commit();
	}
	
	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveHomeTab(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// Read back into setHomeTab, with 0 when absent.
		edit.putInt("home_tab", setting.getHomeTab());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveTeletextTab(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "teletext_tab" is paired with getDisplayMode here and setDisplayMode on load; key names
		// and accessor names differ throughout this class, so a rename must update the saver and
		// the matching line in loadAppSettings together.
		edit.putInt("teletext_tab", setting.getDisplayMode());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveNewsFontSize(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "news_font_size" is stored from getPadding and loads into setPadding, falling back to 3
		// when absent.
		edit.putInt("news_font_size", setting.getPadding());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveFinancialArticleScale(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// Stored from getWebViewScale and loaded into setWebViewScale, with -1 when absent.
		edit.putInt("financial_article_scale", setting.getWebViewScale());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveLatestDualQuote(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "latest_dual_quote" is stored from getCacheSize and loads into setCacheSize, falling
		// back to a fixed 388 when the key is absent.
		edit.putInt("latest_dual_quote", setting.getCacheSize());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveStaticDataUpdateTime(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// Stored with putLong, so every reader must use getLong for this key; SharedPreferences
		// throws ClassCastException when a stored value is read as a different type.
		edit.putLong("static_data_update_time", setting.getTimestamp());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveShowBrokerName(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// loadAppSettings defaults this flag and the two tip flags below to true, so they read as
		// shown until a false value has been saved.
		edit.putBoolean("show_broker_name", setting.isShowBrokerName());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveShowBrokerInterchangeTip(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "show_broker_interchange_tip" is paired with isShowGrid here and setShowGrid on load.
		edit.putBoolean("show_broker_interchange_tip", setting.isShowGrid());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveShowBrokerScrollTip(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "show_broker_scroll_tip" is paired with isSoundEnabled here and setSoundEnabled on load.
		edit.putBoolean("show_broker_scroll_tip", setting.isSoundEnabled());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveMyPortfolioMenuTipCount(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// The count is stored from getLineSpacing and loads into setLineSpacing, with 0 when
		// absent.
		edit.putInt("my_portfolio_menu_tip_count", setting.getLineSpacing());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveLivePickRating(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "live_pick_rating" is stored from getSignalType and loads into setSignalType, with 5
		// when absent.
		edit.putInt("live_pick_rating", setting.getSignalType());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void savePowerSavingMode(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "power_saving_mode" is paired with isShowHeader here and setShowHeader on load, where it
		// defaults to false.
		edit.putBoolean("power_saving_mode", setting.isShowHeader());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveMyPortfolioName(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// Loaded with a null default, so getSortKey on loaded settings can return null when no
		// name has been saved.
		edit.putString("my_portfolio_name", setting.getSortKey());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveUsQuotePreviousSearch(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// Loaded into setLastSymbol with a fixed symbol string as the default.
		edit.putString("us_quote_previous_search", setting.getLastSymbol());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveTermsAgreement(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "t_and_c_agreement" is stored from isCompact and loaded into setCompact with false as
		// the default, so an absent key reads as not agreed.
		edit.putBoolean("t_and_c_agreement", setting.isCompact());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveAppsVersionCode(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "apps_version_code" is stored from getRefreshInterval and loaded into
		// setRefreshInterval, with 12 when absent.
		edit.putInt("apps_version_code", setting.getRefreshInterval());
		edit.commit();
	}

	/**
	 * @param setting The settings to be saved into file
	 * @param context The context of application
	 */
	public static void saveLastUpdateTime(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// A long key; loadAppSettings reads it with getLong and 0 as the default.
		edit.putLong("last_update_time", setting.getLastUpdate());
		edit.commit();
	}

	/**
	 * Load the settings saved in application file
	 * 
	 * @param context The context of application
	 * @return the latest application settings configured by users
	 */
	public static AppSettings loadAppSettings(Context context) {
		// Every field starts from a new AppSettings and is set either from its stored key or from
		// the default passed to the getter, so nothing from an earlier load carries over.
		AppSettings setting = new AppSettings();
		// Computed on every load, even when a language is stored, because it serves only as the
		// default for the "language" key.
		int lang = CommonUtils.getLanguageCode();
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

		// Int keys without a saved value come back as the given default; several use -1 for that
		// case.
		setting.setRowCount(pref.getInt("data_link_version", -1));
		setting.setPageIndex(pref.getInt("data_storage_version", -1));
		setting.setLanguage(pref.getInt("language", lang));
		setting.setTheme(pref.getInt("theme", -1));
		setting.setUpDownColor(pref.getInt("up_down_color", -1));
		setting.setDataFlashMode(pref.getInt("data_update_mode", 1));
		setting.setMarginSize(pref.getInt("indices_auto_flip", -1));
		setting.setHomeTab(pref.getInt("home_tab", 0));
		setting.setDisplayMode(pref.getInt("teletext_tab", 0));
		setting.setPadding(pref.getInt("news_font_size", 3));
		setting.setWebViewScale(pref.getInt("financial_article_scale", -1));
		setting.setCacheSize(pref.getInt("latest_dual_quote", 388));
		// These four position keys are written by saveEtfPosition,
		// saveIndustryConstituentsPosition, saveIndexConstituentsPosition and
		// saveIndustryTopTenPosition at the end of this class, each with 0 as its default.
		setting.setIconSize(pref.getInt("etf_position", 0));
		setting.setHeaderHeight(pref.getInt("industry_constituents_position", 0));
		setting.setRowHeight(pref.getInt("index_constituents_position", 0));
		setting.setColumnWidth(pref.getInt("industry_top_ten_position", 0));
		// Read with getLong to match the putLong in saveStaticDataUpdateTime.
		setting.setTimestamp(pref.getLong("static_data_update_time", 0));
		setting.setShowBrokerName(pref.getBoolean("show_broker_name", true));
		setting.setShowGrid(pref.getBoolean("show_broker_interchange_tip", true));
		setting.setSoundEnabled(pref.getBoolean("show_broker_scroll_tip", true));
		setting.setLineSpacing(pref.getInt("my_portfolio_menu_tip_count", 0));
		setting.setSignalType(pref.getInt("live_pick_rating", 5));
		setting.setBullishSignal(pref.getInt("live_pick_bull_model", 5));
		setting.setBearishSignal(pref.getInt("live_pick_bear_model", 5));
		setting.setShowHeader(pref.getBoolean("power_saving_mode", false));
		// The null default passes straight through to setSortKey.
		setting.setSortKey(pref.getString("my_portfolio_name", null));
		setting.setLastSymbol(pref.getString("us_quote_previous_search", "IBM"));
		setting.setFilter(pref.getString("a_quote_previous_search", "600000.SH"));
		setting.setCompact(pref.getBoolean("t_and_c_agreement", false));
		setting.setRefreshInterval(pref.getInt("apps_version_code", 12));
		setting.setLastUpdate(pref.getLong("last_update_time", 0));

		ArrayList<Integer> list = new ArrayList<Integer>();
		// The default "" splits into a single empty string, which the loop skips, so an absent or
		// empty key gives an empty list; split also drops trailing empty tokens, and "3;;7" yields
		// 3 and 7 once the middle empty token is skipped. A token that is not a valid int makes
		// Integer.parseInt throw NumberFormatException out of this method.
		String[] ids = pref.getString("latest_search", "").split(";");

		for (int i = 0; i < ids.length; i++) {
			// Skips the empty tokens that split leaves for adjacent or leading separators.
			if (!ids[i].equals("")) {
				list.add(Integer.parseInt(ids[i]));
			}
		}

		setting.setRecentIds(list);
		// A new list is created so the recent ids and the portfolio never share one list instance.
		list = new ArrayList<Integer>();
		// Same parsing as the recent ids, reading the ";"-joined string written by
		// saveMyPortfolio.
		ids = pref.getString("my_portfolio", "").split(";");

		for (int i = 0; i < ids.length; i++) {
			if (!ids[i].equals("")) {
				list.add(Integer.parseInt(ids[i]));
			}
		}

		setting.setPortfolio(list);
		// The user id comes from CommonUtils on every load and is not read from the preference
		// file.
		setting.setUserId(CommonUtils.getDeviceVendorCode());

		return setting;
	}
	
	/**
	 * @param context The context of application
	 * @return The auto flip interval of Indices Overview
	 */
	public static int loadIndicesAutoFlip(Context context) {
		// Uses the same key and default as loadAppSettings, so a caller can read this one value
		// without building a whole AppSettings.
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getInt("indices_auto_flip", -1);
	}

	/**
	 * @param context The context of application
	 * @return The HashMap of broker info loaded from preference file
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> loadBrokerInfo(Context context) {
		// Broker data lives in its own "broker_info" file, and every entry in that file is
		// returned.
		SharedPreferences broker_info = context.getSharedPreferences("broker_info", Context.MODE_PRIVATE);
		// getAll is declared to return Map<String, ?>, so this cast is the unchecked one the
		// annotation silences; saveBrokerInfo stores only strings, which matches the declared
		// value type.
		return (HashMap<String, String>) broker_info.getAll();
	}

	public static void saveBrokerInfo(Context context, HashMap<String, String> trade) {
		// Entries are merged into what the file already holds; keys missing from trade are neither
		// removed nor cleared.
		SharedPreferences.Editor editor = context.getSharedPreferences("broker_info", Context.MODE_PRIVATE).edit();

		for (String key : trade.keySet()) {
			// Each key's value is looked up again in trade and written as a string.
			editor.putString(key, trade.get(key));
		}

		// All entries go to disk in this single commit.
		editor.commit();
	}

	/**
	 * @param context The context of application
	 * @param ad_cookie The advertising cookie to be saved into preference file
	 */
	public static void saveAdCookie(Context context, String ad_cookie) {
		// The "ad" file holds a single "cookie" key, which each call overwrites.
		Editor edit = context.getSharedPreferences("ad", Context.MODE_PRIVATE).edit();

		edit.putString("cookie", ad_cookie);
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @return The advertising cookie loaded from preference file
	 */
	public static String loadAdCookie(Context context) {
		// Returns an empty string, not null, when no cookie has been saved.
		return context.getSharedPreferences("ad", Context.MODE_PRIVATE).getString("cookie", "");
	}

	/**
	 * @param context The context of application
	 * @return The access token loaded from preference file
	 */
	public static String loadAccessToken(Context context) {
		// Returns null when no token is stored, so callers must handle null.
		return context.getSharedPreferences(ACCESS_TOKEN_FILE_NAME, Context.MODE_PRIVATE).getString("access_token", null);
	}

	/**
	 * @param context The context of application
	 * @return The time to expire access token loaded from preference file
	 */
	public static long loadAccessExpires(Context context) {
		// Returns 0 when no expiry is stored.
		return context.getSharedPreferences(ACCESS_TOKEN_FILE_NAME, Context.MODE_PRIVATE).getLong("access_expires", 0);
	}

	/**
	 * Load the login info saved in preference file
	 * @param context The context of application
	 * @return The user id, password and auto login flag
	 */
	public static QuoteDetail loadLoginInfo(Context context) {
		// Login details live in the main settings file, and the auto-login flag travels in the
		// visible property of QuoteDetail.
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		QuoteDetail infoQuote = new QuoteDetail();
		// Absent keys give empty strings for user id and password and false for auto login.
		infoQuote.setUsername(pref.getString("user_id", ""));
		infoQuote.setPassword(pref.getString("password", ""));
		infoQuote.setVisible(pref.getBoolean("auto_login", false));

		return infoQuote;
	}

	/**
	 * Save the login info to preference file
	 * @param context The context of application
	 * @param infoQuote The user id, password and auto login flag
	 */
	public static void saveLoginInfo(Context context, QuoteDetail infoQuote) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		edit.putString("user_id", infoQuote.getUsername());
		edit.putString("password", infoQuote.getPassword());
		// isVisible is stored as "auto_login"; loadLoginInfo maps it back through setVisible, so
		// both must change together.
		edit.putBoolean("auto_login", infoQuote.isVisible());
		
		// All three login keys are written in one commit.
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param mSetting The settings holding the stock codes to be saved into preference file 
	 */
	public static void saveLatestSearch(Context context, AppSettings mSetting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
		// Joins the recent ids with ";" and no trailing separator, for example [5, 700, 1] becomes
		// "5;700;1"; an empty list stores "", which loadAppSettings turns back into an empty list.
		StringBuffer sb = new StringBuffer();
		ArrayList<Integer> list = mSetting.getRecentIds();

		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));

			// Adds a separator only between elements, which keeps the string in the form the
			// loader's split expects.
			if (i + 1 != list.size()) {
				sb.append(";");
			}
		}

		edit.putString("latest_search", sb.toString());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param mSetting The settings holding the portfolio codes to be saved into preference file 
	 */
	public static void saveMyPortfolio(Context context, AppSettings mSetting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
		// Same joining as saveLatestSearch, for the "my_portfolio" key that loadAppSettings parses
		// into setPortfolio.
		StringBuffer sb = new StringBuffer();
		ArrayList<Integer> list = mSetting.getPortfolio();

		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));

			if (i + 1 != list.size()) {
				sb.append(";");
			}
		}

		edit.putString("my_portfolio", sb.toString());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartSettings(Context context, GridData gridData) {
		// Every chart key is put on one editor and committed once, so the whole set is written
		// together, unlike the single-key chart savers below.
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		// Keys without a suffix form the first group; each getter here must match the setter that
		// loadChartSettings uses for the same key.
		edit.putInt("portrait_period_type", gridData.getSortOrder());
		edit.putInt("portrait_type", gridData.getSelectedColumn());
		edit.putInt("landscape_period_type", gridData.getHeaderHeight());
		edit.putInt("landscape_type", gridData.getChartType());
		edit.putBoolean("landscape_volume", gridData.isAutoRefresh());
		edit.putString("stock_id", gridData.getTitle());
		edit.putInt("select_index", gridData.getSortField());
		edit.putInt("main_chart_type", gridData.getTimeout());
		edit.putInt("sub_chart1_type", gridData.getColorIndex());
		edit.putInt("sub_chart2_type", gridData.getRowCount2());
		edit.putInt("sub_chart3_type", gridData.getEndIndex());
		
		// The "_us" group repeats the same key names with that suffix.
		edit.putInt("portrait_period_type_us", gridData.getRefreshInterval());
		edit.putInt("portrait_type_us", gridData.getMaxRows());
		edit.putInt("landscape_period_type_us", gridData.getFooterHeight());
		edit.putInt("landscape_type_us", gridData.getScrollOffset());
		edit.putBoolean("landscape_volume_us", gridData.isVisible());
		edit.putString("stock_id_us", gridData.getSubtitle());
		edit.putInt("main_chart_type_us", gridData.getRetryCount());
		edit.putInt("sub_chart1_type_us", gridData.getMarginLeft());
		edit.putInt("sub_chart2_type_us", gridData.getColumnCount2());
		edit.putInt("sub_chart3_type_us", gridData.getPageIndex());
		
		// The "_sh" group repeats the same key names with that suffix.
		edit.putInt("portrait_period_type_sh", gridData.getSelectedRow());
		edit.putInt("portrait_type_sh", gridData.getMinRows());
		edit.putInt("landscape_period_type_sh", gridData.getCellWidth());
		edit.putInt("landscape_type_sh", gridData.getVisibleRows());
		edit.putBoolean("landscape_volume_sh", gridData.isEnabled());
		edit.putString("stock_id_sh", gridData.getFootnote());
		edit.putInt("main_chart_type_sh", gridData.getFontSize());
		edit.putInt("sub_chart1_type_sh", gridData.getMarginTop());
		edit.putInt("sub_chart2_type_sh", gridData.getStartIndex());
		edit.putInt("sub_chart3_type_sh", gridData.getTotalPages());
		
		// Only a stock id is kept for the "_sz" suffix.
		edit.putString("stock_id_sz", gridData.getCaption());
		
		// putChartTypeList writes each table row under the prefix plus its row index, for example
		// "main_chart_type0" to "main_chart_type5" for a six-row table. loadChartSettings reads
		// back 6 rows for main tables and 14 for sub tables, so extra rows are ignored and missing
		// rows fall back to defaults.
		putChartTypeList(gridData.getSectorTable(), edit, "main_chart_type");
		putChartTypeList(gridData.getBidTable(), edit, "sub_chart1_type");
		putChartTypeList(gridData.getTradeTable(), edit, "sub_chart2_type");
		putChartTypeList(gridData.getHoldingTable(), edit, "sub_chart3_type");
		
		// The three suffix groups use the same row-key scheme, so a prefix passed here must match
		// the one loadChartSettings builds for that group.
		putChartTypeList(gridData.getIndexTable(), edit, "main_chart_type_us");
		putChartTypeList(gridData.getRowCount(), edit, "sub_chart1_type_us");
		putChartTypeList(gridData.getColumnCount(), edit, "sub_chart2_type_us");
		putChartTypeList(gridData.getSummaryTable(), edit, "sub_chart3_type_us");
		
		putChartTypeList(gridData.getGainerTable(), edit, "main_chart_type_sh");
		putChartTypeList(gridData.getDealTable(), edit, "sub_chart1_type_sh");
		putChartTypeList(gridData.getRatioTable(), edit, "sub_chart2_type_sh");
		putChartTypeList(gridData.getDetailTable(), edit, "sub_chart3_type_sh");

		// Single commit for all scalar keys and table rows.
		edit.commit();
	}

	/**
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartPortraitPeriod(Context context, GridData gridData) {
		// Each single-key chart saver writes the same key from the same getter as
		// saveChartSettings, but in its own commit.
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("portrait_period_type", gridData.getSortOrder());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartPortraitType(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("portrait_type", gridData.getSelectedColumn());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartLandscapePeriod(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("landscape_period_type", gridData.getHeaderHeight());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartLandscapeType(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		// "landscape_type" is stored from getChartType and loads into setChartType, with 2 when
		// absent.
		edit.putInt("landscape_type", gridData.getChartType());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartStockIdSz(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();
		
		// Writes only the "_sz" stock id, read back into setCaption.
		edit.putString("stock_id_sz", gridData.getCaption());
		
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartStockId(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putString("stock_id", gridData.getTitle());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartSelectIndex(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		// "select_index" is stored from getSortField and loads into setSortField, with 0 when
		// absent.
		edit.putInt("select_index", gridData.getSortField());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartMainType(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("main_chart_type", gridData.getTimeout());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file 
	 */
	public static void saveChartStockIdSh(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		// Stored from getFootnote and read back into setFootnote.
		edit.putString("stock_id_sh", gridData.getFootnote());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartMainTypeSh(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("main_chart_type_sh", gridData.getFontSize());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartPortraitPeriodSh(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("portrait_period_type_sh", gridData.getSelectedRow());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartPortraitTypeSh(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("portrait_type_sh", gridData.getMinRows());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartLandscapePeriodSh(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("landscape_period_type_sh", gridData.getCellWidth());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartLandscapeTypeSh(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("landscape_type_sh", gridData.getVisibleRows());
		edit.commit();
	}

	/**
	 * Writes "stock_id_us" from getSubtitle, read back into setSubtitle.
	 */
	public static void saveChartStockIdUs(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putString("stock_id_us", gridData.getSubtitle());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartPortraitPeriodUs(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("portrait_period_type_us", gridData.getRefreshInterval());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartPortraitTypeUs(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("portrait_type_us", gridData.getMaxRows());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartLandscapePeriodUs(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("landscape_period_type_us", gridData.getFooterHeight());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartLandscapeTypeUs(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		edit.putInt("landscape_type_us", gridData.getScrollOffset());
		edit.commit();
	}

	/**
	 * @param context The context of application
	 * @param gridData The chart settings to be saved into preference file
	 */
	public static void saveChartMainTypeUs(Context context, GridData gridData) {
		Editor edit = context.getSharedPreferences("chart", Context.MODE_PRIVATE).edit();

		// "main_chart_type_us" is stored from getRetryCount and loads into setRetryCount, with 1
		// when absent.
		edit.putInt("main_chart_type_us", gridData.getRetryCount());
		edit.commit();
	}

	/**
	 * Stores each row joined by ";" (or "null" for an empty row) under the key
	 * prefix followed by the row index.
	 *
	 * @param ss The chart type parameters to be saved
	 * @param edit The editor of the preference file
	 * @param subchartName The key prefix
	 */
	private static void putChartTypeList(String[][] ss, Editor edit, String subchartName) {
		// Writes one key per row, so a table of length n produces the keys subchartName + "0"
		// through subchartName + (n - 1).
		for (int i = 0; i < ss.length; i++) {
			String value = "";

			// A null or zero-length row is stored as the literal "null", which loadChartSettings
			// turns back into a null row, so an empty row comes back as null rather than as a
			// zero-length array.
			if (ss[i] != null && ss[i].length != 0) {
				for (int j = 0; j < ss[i].length; j++) {
					// Example: row {"12","26","9"} at index 0 with prefix "main_chart_type" builds
					// "12;26;9" and stores it under "main_chart_type0". Concatenation turns a null
					// element into the text "null".
					value += ss[i][j];

					// No separator follows the last element; an element that itself contains ";"
					// would be split into several entries on load.
					if (j < ss[i].length - 1) {
						value += ";";
					}
				}
				
				edit.putString(subchartName + i, value);
			} else {
				edit.putString(subchartName + i, "null");
			}
		}
	}

	/**
	 * @param context The context of application
	 * @return The chart settings loaded from preference file
	 */
	public static GridData loadChartSettings(Context context) {
		// Starts from a new GridData and takes every field from the "chart" file, or from the
		// default given to each getter.
		GridData gridData = new GridData();
		SharedPreferences chart = context.getSharedPreferences("chart", Context.MODE_PRIVATE);

		// Each scalar key uses the same setter that pairs with its getter in saveChartSettings;
		// the period and type defaults are 0 and 2.
		gridData.setSortOrder(chart.getInt("portrait_period_type", 0));
		gridData.setSelectedColumn(chart.getInt("portrait_type", 2));
		gridData.setHeaderHeight(chart.getInt("landscape_period_type", 0));
		gridData.setChartType(chart.getInt("landscape_type", 2));
		gridData.setAutoRefresh(chart.getBoolean("landscape_volume", true));
		// Each group falls back to its own fixed stock id string when none has been saved.
		gridData.setTitle(chart.getString("stock_id", "HSI.HK"));
		gridData.setSortField(chart.getInt("select_index", 0));
		gridData.setTimeout(chart.getInt("main_chart_type", 1));
		gridData.setColorIndex(chart.getInt("sub_chart1_type", 1));
		gridData.setRowCount(chart.getInt("sub_chart2_type", 2));
		gridData.setEndIndex(chart.getInt("sub_chart3_type", 3));
		
		gridData.setRefreshInterval(chart.getInt("portrait_period_type_us", 0));
		gridData.setMaxRows(chart.getInt("portrait_type_us", 2));
		gridData.setFooterHeight(chart.getInt("landscape_period_type_us", 0));
		gridData.setScrollOffset(chart.getInt("landscape_type_us", 2));
		gridData.setVisible(chart.getBoolean("landscape_volume_us", true));
		gridData.setSubtitle(chart.getString("stock_id_us", "IBM.US"));
		gridData.setRetryCount(chart.getInt("main_chart_type_us", 1));
		gridData.setMarginLeft(chart.getInt("sub_chart1_type_us", 1));
		gridData.setColumnCount(chart.getInt("sub_chart2_type_us", 2));
		gridData.setPageIndex(chart.getInt("sub_chart3_type_us", 3));
		
		gridData.setSelectedRow(chart.getInt("portrait_period_type_sh", 0));
		gridData.setMinRows(chart.getInt("portrait_type_sh", 2));
		gridData.setCellWidth(chart.getInt("landscape_period_type_sh", 0));
		gridData.setVisibleRows(chart.getInt("landscape_type_sh", 2));
		gridData.setEnabled(chart.getBoolean("landscape_volume_sh", true));
		gridData.setFootnote(chart.getString("stock_id_sh", "600000.SH"));
		
		gridData.setCaption(chart.getString("stock_id_sz", "000001.SZ"));
		
		gridData.setFontSize(chart.getInt("main_chart_type_sh", 1));
		gridData.setMarginTop(chart.getInt("sub_chart1_type_sh", 1));
		gridData.setStartIndex(chart.getInt("sub_chart2_type_sh", 2));
		gridData.setTotalPages(chart.getInt("sub_chart3_type_sh", 3));
		
		// Main-chart tables are read as six rows; a row with no key falls back to
		// ThemeResources.indicatorDefaultParams[i], so that array must have at least six entries.
		String[][] ss = new String[6][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("main_chart_type" + i, ThemeResources.indicatorDefaultParams[i]);
			
			// The "null" marker written by putChartTypeList, or a default entry that is itself
			// null, gives a null row.
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				// split drops trailing empty strings, so "12;26;" yields two entries, while ""
				// yields one empty entry.
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				// Copies the split tokens into a row sized to match them.
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setSectorTable(ss);
		// Sub-chart tables are read as 14 rows, each defaulting to
		// ThemeResources.indicatorSettings[i], so that array must have at least 14 entries.
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart1_type" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setBidTable(ss);
		// Same 14-row read for the "sub_chart2_type" keys.
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart2_type" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setTradeTable(ss);
		// Same 14-row read for the "sub_chart3_type" keys.
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart3_type" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setHoldingTable(ss);
		// The "_us" group repeats the 6-row main and 14-row sub reads with suffixed prefixes.
		ss = new String[6][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("main_chart_type_us" + i, ThemeResources.indicatorDefaultParams[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setIndexTable(ss);
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart1_type_us" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		// Rows read from the "sub_chart1_type_us" keys are kept on the GridData through
		// setAskTable.
		gridData.setAskTable(ss);
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart2_type_us" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		// Rows read from the "sub_chart2_type_us" keys are kept through setRankTable.
		gridData.setRankTable(ss);
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart3_type_us" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setSummaryTable(ss);
		// The "_sh" group repeats the same 6-row and 14-row reads.
		ss = new String[6][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("main_chart_type_sh" + i, ThemeResources.indicatorDefaultParams[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setGainerTable(ss);
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart1_type_sh" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setDealTable(ss);
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart2_type_sh" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		gridData.setRatioTable(ss);
		ss = new String[14][];
		
		for (int i = 0; i < ss.length; i++) {
			String s = chart.getString("sub_chart3_type_sh" + i, ThemeResources.indicatorSettings[i]);
			
			if (s == null || s.equals("null")) {
				ss[i] = null;
			} else {
				String[] s_split = s.split(";");
				ss[i] = new String[s_split.length];
				
				for (int j = 0; j < s_split.length; j++) {
					ss[i][j] = s_split[j];
				}
			}
		}
		
		// The last table is set, so the returned GridData has every scalar and table field filled.
		gridData.setDetailTable(ss);

		return gridData;
	}
	
	/**
	 * @param context The context of application
	 * @param setting The settings to be saved into file
	 */
	public static void saveEtfPosition(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "etf_position" is stored from getIconSize and loads into setIconSize, with 0 when
		// absent.
		edit.putInt("etf_position", setting.getIconSize());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param setting The settings to be saved into file
	 */
	public static void saveIndustryConstituentsPosition(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "industry_constituents_position" is stored from getHeaderHeight and loads into
		// setHeaderHeight, with 0 when absent.
		edit.putInt("industry_constituents_position", setting.getHeaderHeight());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param setting The settings to be saved into file
	 */
	public static void saveIndexConstituentsPosition(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "index_constituents_position" is stored from getRowHeight and loads into setRowHeight,
		// with 0 when absent.
		edit.putInt("index_constituents_position", setting.getRowHeight());
		edit.commit();
	}
	
	/**
	 * @param context The context of application
	 * @param setting The settings to be saved into file
	 */
	public static void saveIndustryTopTenPosition(Context context, AppSettings setting) {
		Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		// "industry_top_ten_position" is stored from getColumnWidth and loads into setColumnWidth,
		// with 0 when absent.
		edit.putInt("industry_top_ten_position", setting.getColumnWidth());
		edit.commit();
	}
}
