/*
 * Shows a four-tab home menu. One ListView, with an ad header row, shows whichever tab's list is
 * selected, and a tap on a row opens another activity, a choice dialog or the change-password
 * dialog. buildMenuItems creates the shared lists and adapters, and loadEnterpriseMenu fills the
 * trading tab from an XML resource and stores the parsed rows on the application. Choices from
 * dialogs come back through onClick(DialogInterface), which reads pendingDialogType to know which
 * dialog answered. Password changes go out as a request whose callback updates the UI through
 * runOnUiThread. Response code "52" is parsed into quote settings, and those settings are then
 * sent on with code "53".
 */
package com.valletro.dzh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.EnterpriseConstants;
import com.valletro.android.EnterprisePreferences;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.MenuAdapter;
import com.valletro.android.model.BannerCache;
import com.valletro.android.model.ColumnSpec;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.RowData;
import com.valletro.android.model.SessionFlags;
import com.valletro.android.view.HomeTabMenuBar;
import com.valletro.net.Request;
import com.valletro.net.Message;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.Vector;

/**
 * One instance handles dialog choices, view clicks, list row clicks and tab changes, so shared
 * fields such as pendingDialogType and currentTab tell the handlers apart.
 */
public class HomeActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, HomeTabMenuBar.HomeTabMenuBarEventListener {
	private HomeTabMenuBar menuBar;
	private ListView homeMenuList;
	/**
	 * Both arrays are indexed by the TAB_ constants. Each adapter wraps the list at the same
	 * index, so changing a list and then calling notifyDataSetChanged updates the display.
	 */
	private MenuAdapter[] menuAdapters;
	private List<ColumnSpec>[] menuItems;
	/**
	 * Set just before a dialog that uses this activity as its listener is shown;
	 * onClick(DialogInterface) switches on it to decide what the chosen index means.
	 */
	private int pendingDialogType;
	/**
	 * Created lazily by isBannerReady the first time it runs.
	 */
	private Handler handler;
	/**
	 * Re-checks the banner store; while the store is not ready, isBannerReady posts this runnable
	 * again, so it polls every 500 ms until data arrives or onPause removes it.
	 */
	private Runnable bannerRetry = new Runnable() {
		@Override
		public void run() {
			if (isBannerReady()) {
				loadBanner();
			}
		}
	};
	/**
	 * Index of the shown tab, written by onTabSelected and read by onItemClick to pick the list a
	 * tapped row belongs to.
	 */
	private int currentTab = 0;
	/**
	 * These setting codes start at 1, are overwritten when parseResponse reads a "52" response,
	 * and are passed unchanged into the "53" request URL.
	 */
	private int quoteCode = 1;
	private int chartCode = 1;
	private int searchCode = 1;
	private int updateMode = 1;
	private int hotCode = 1;
	/**
	 * Built once in onCreate and reused; it stays null when onCreate takes the no-username path,
	 * which onItemClick checks before showing it.
	 */
	private Dialog passwordDialog;
	private View idContainer;
	private View oldPasswordContainer;
	private EditText userIdEdit;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private TextView hintsView;
	private LinearLayout buttonLayout;
	private Button confirmButton;
	private Button cancelButton;
	private View adView;
	private WebView bannerWebView;
	private EditText inputEdit;

	/**
	 * Returns at once when menuItems is still null, that is before buildMenuItems has run.
	 */
	private void updatePortfolioTitle() {
		if (menuItems != null) {
			for (int i = 0; i < menuItems[TAB_QUOTE].size(); i++) {
				ColumnSpec item = menuItems[TAB_QUOTE].get(i);
				// Only the first portfolio entry is renamed, to the stored sort key followed by
				// the localized suffix; a key "Tech" gives "Tech" plus that suffix.
				if (item.getType() == MyPortfolioActivity.class) {
					item.setTitle(settings.getSortKey() + getString(R.string.home_menu_named_portfolio));
					item.setKey(-1);
					break;
				}
			}
			menuAdapters[TAB_QUOTE].notifyDataSetChanged();
		}
	}

	/**
	 * The callback may run off the UI thread, so every view change is posted through
	 * runOnUiThread. Each branch re-enables the confirm button, which onClick disabled when it
	 * sent the request.
	 */
	protected ListenerAdapter changePasswordCallback = new ListenerAdapter() {
		@Override
		public void onResult(Request request, Object result) {
			if (progressDialog != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
			}
			final Message result2 = (Message) result;
			// On success the preOpen value is cleared, the credentials are saved and the
			// connection is set back on the application before the dialog closes and the success
			// alert opens.
			if (!result2.hasError()) {
				MWinner app = (MWinner) getApplication();
				SessionFlags conn = app.getConnection();
				conn.setPreOpen("");
				EnterprisePreferences.saveCredentials(HomeActivity.this, conn);
				app.setConnection(conn);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						confirmButton.setEnabled(true);
						if (passwordDialog != null) {
							passwordDialog.dismiss();
						}
						currentDialog = CommonUtils.buildTitledAlertDialog(HomeActivity.this,
								getString(R.string.enterprise_change_password),
								getString(R.string.enterprise_change_password_success), getString(R.string.ok),
								null);
						currentDialog.show();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						confirmButton.setEnabled(true);
						// An explicit error message wins. Otherwise the response text is checked
						// for ERR001 through ERR010 in order, and the first match picks the
						// message: a response containing both ERR002 and ERR005 shows the ERR002
						// text. With no match the raw error code is shown.
						if (result2.getErrorMessage() != null) {
							showMessage(result2.getErrorMessage());
						} else {
							if (result2.getResponse().toString().contains("ERR001")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_001));
							} else if (result2.getResponse().toString().contains("ERR002")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_002));
							} else if (result2.getResponse().toString().contains("ERR003")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_003));
							} else if (result2.getResponse().toString().contains("ERR004")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_004));
							} else if (result2.getResponse().toString().contains("ERR005")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_005));
							} else if (result2.getResponse().toString().contains("ERR006")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_006));
							} else if (result2.getResponse().toString().contains("ERR007")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_007));
							} else if (result2.getResponse().toString().contains("ERR008")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_008));
							} else if (result2.getResponse().toString().contains("ERR009")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_009));
							} else if (result2.getResponse().toString().contains("ERR010")) {
								showMessage(getString(R.string.enterprise_error_change_password_error_err_010));
							} else {
								showMessage(result2.getErrorCode());
							}
						}
					}
				});
			}
		}

		@Override
		public void onFailure(Request request, final Exception exception) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						hideLoading();
					}
					confirmButton.setEnabled(true);
					showMessage(getString(R.string.enterprise_change_password_failed));
				}
			});
		}
	};
	/**
	 * These are positions in menuItems and menuAdapters, so a tab index passed to onTabSelected
	 * must be 0 to 3.
	 */
	private static final int TAB_QUOTE = 0;
	private static final int TAB_MARKET = 1;
	private static final int TAB_ENTER_QUOTE = 2;
	private static final int TAB_SETTINGS = 3;

	/**
	 * Rebuilds the trading tab as three fixed entries, then one info entry per parsed Menu
	 * element, then five fixed entries. Because the info entries start right after the first
	 * three, onItemClick finds a row's account by subtracting 3.
	 */
	private void loadEnterpriseMenu(List<RowData> results) {
		menuItems[TAB_ENTER_QUOTE].clear();
		menuItems[TAB_ENTER_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_enterprise_trading, R.drawable.ic_trade, false,
						EnterpriseConstants.tradingActivity));
		menuItems[TAB_ENTER_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_enterprise_order_status, R.drawable.ic_order_status, false,
						EnterpriseConstants.orderStatusActivity));
		menuItems[TAB_ENTER_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_enterprise_portfolio, R.drawable.ic_portfolio, false,
						EnterpriseConstants.portfolioActivity));

		List<RowData> accountList;
		// A list passed in is emptied and reused as the target, so holders of that reference see
		// the new rows; null gives a fresh Vector instead.
		if (results != null) {
			results.clear();
			accountList = results;
		} else {
			accountList = new Vector<RowData>();
		}

		// Keeps the most recent tag name and routes text by it. With a language code "xx", text
		// under XXURL becomes the entry's detail and text under XX becomes its label. A new entry
		// starts at each Menu start tag and is added at its end tag.
		XmlResourceParser parser = getResources().getXml(R.xml.enterprise_config);
		try {
			RowData entry = null;
			// Advances past the start-of-document event before the loop reads event types.
			parser.next();
			int eventType = parser.getEventType();
			String name = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					name = parser.getName();
					if (name.equals("Menu")) {
						entry = new RowData();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					name = parser.getName();
					if (name.equals("Menu")) {
						accountList.add(entry);
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if (name.equals(ThemeResources.languageCodes[settings.getLanguage()].toUpperCase() + "URL")) {
						entry.setDetail(parser.getText());
					} else if (name.equals(ThemeResources.languageCodes[settings.getLanguage()].toUpperCase())) {
						entry.setLabel(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {}
		if (accountList != null) {
			for (RowData item : accountList) {
				menuItems[TAB_ENTER_QUOTE].add(new ColumnSpec(item.getLabel(), R.drawable.ic_information, false,
						EnterpriseConstants.infoActivity));
			}
			menuItems[TAB_ENTER_QUOTE].add(new ColumnSpec(R.string.enterprise_trading_deposit, R.drawable.ic_trade, false,
					EnterpriseConstants.depositNewActivity));
			menuItems[TAB_ENTER_QUOTE].add(new ColumnSpec(R.string.enterprise_trading_withdraw, R.drawable.ic_trade, false,
					EnterpriseConstants.withdrawNewActivity));
			menuItems[TAB_ENTER_QUOTE].add(new ColumnSpec(R.string.enterprise_trading_history, R.drawable.ic_order_status, false,
					EnterpriseConstants.fundHistoryNewActivity));
			menuItems[TAB_ENTER_QUOTE].add(new ColumnSpec(R.string.enterprise_trading_eipo, R.drawable.ic_current_ipos, false,
					EnterpriseConstants.eipoActivity));
			menuItems[TAB_ENTER_QUOTE].add(new ColumnSpec(R.string.enterprise_trading_eipo_application_history, R.drawable.ic_listed_ipos, false,
					EnterpriseConstants.eipoHistoryActivity));
			menuAdapters[TAB_ENTER_QUOTE].notifyDataSetChanged();
		}
		MWinner app = (MWinner) getApplication();
		// The application's account list is replaced on every call, including with an empty list
		// when the resource yields no Menu elements.
		app.setAccountList(accountList);
	}

	/**
	 * Allocates the four lists and fills the quote, market and settings tabs; the trading tab
	 * stays empty until loadEnterpriseMenu fills it. Each icon is chosen by indexing a
	 * ThemeResources array with the current theme.
	 */
	private void buildMenuItems() {
		menuItems = new Vector[4];
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = new Vector<ColumnSpec>();
		}

		MWinner app = (MWinner) getApplication();
		app.isDebug();
		// A debug build puts the teletext entry in the first slot in place of the quote entry.
		if (app.isDebug()) {
			menuItems[TAB_QUOTE]
					.add(new ColumnSpec(R.string.home_menu_teletext, ThemeResources.teletextIcons[settings.getTheme()],
							false, TeletextActivity.class));
		} else {
			menuItems[TAB_QUOTE]
					.add(new ColumnSpec(R.string.home_menu_hk_quote, ThemeResources.quoteIcons[settings.getTheme()],
							false, QuoteActivity.class));
		}
		menuItems[TAB_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_stock_chart, ThemeResources.chartIcons[settings.getTheme()],
						false, StockChartActivity.class));
		menuItems[TAB_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_hk_lastest_search, ThemeResources.latestIcons[settings.getTheme()],
						false, LatestSearchActivity.class));
		settings.getSortKey();
		menuItems[TAB_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_my_portfolio, ThemeResources.myStockIcons[settings.getTheme()],
						false, MyPortfolioActivity.class));
		menuItems[TAB_QUOTE].add(new ColumnSpec(ThemeResources.pageTitles[44],
				ThemeResources.portfolioIcons[settings.getTheme()], false, PortfolioAnywhereActivity.class));
		menuItems[TAB_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_hk_top_20, ThemeResources.top20Icons[settings.getTheme()],
						false, HKTopActivity.class));
		// Entries built with a trailing number are opened with it as the "page_id" extra;
		// onItemClick treats an order of -1 as none and starts the activity with no extras.
		menuItems[TAB_QUOTE].add(
				new ColumnSpec(R.string.home_menu_index_constituents, ThemeResources.indicesConstituentsIcons[settings
						.getTheme()], false, ConstituentsActivity.class, 8));
		menuItems[TAB_QUOTE].add(
				new ColumnSpec(R.string.home_menu_industry_constituents, ThemeResources.industryIcons[settings
						.getTheme()], false, ConstituentsActivity.class, 9));
		menuItems[TAB_QUOTE].add(new ColumnSpec(R.string.home_menu_etfs, ThemeResources.etfsIcons[settings.getTheme()], false,
				ConstituentsActivity.class, 10));
		menuItems[TAB_QUOTE].add(new ColumnSpec(R.string.page_title_a_h, ThemeResources.ahIcons[settings.getTheme()], false, AHActivity.class, 12));
		menuItems[TAB_QUOTE].add(new ColumnSpec(R.string.page_title_adr, ThemeResources.adrIcons[settings.getTheme()], false, ADRActivity.class, 31));
		menuItems[TAB_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_forex, ThemeResources.forexIcons[settings.getTheme()],
						false, ForexActivity.class));
		menuItems[TAB_QUOTE].add(new ColumnSpec(R.string.page_title_commodities, ThemeResources.commoditiesIcons[settings.getTheme()], false, CommoditiesActivity.class, 33));
		menuItems[TAB_QUOTE]
				.add(new ColumnSpec(R.string.home_menu_hk_stocks_finder, ThemeResources.searchIcons[settings.getTheme()],
						false, StocksFinderActivity.class));
		menuItems[TAB_QUOTE].add(new ColumnSpec(R.string.page_title_us_quote, ThemeResources.usQuoteIcons[settings.getTheme()], false, USQuote2Activity.class, 55));
		menuItems[TAB_QUOTE].add(new ColumnSpec(R.string.page_title_a_share_quote, ThemeResources.quoteIcons[settings.getTheme()], false, AQuoteActivity.class, 56));
		menuItems[TAB_QUOTE].add(new ColumnSpec(R.string.page_title_sz_a_share_quote, ThemeResources.quoteIcons[settings.getTheme()], false, AQuoteActivity.class, 58));

		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.home_menu_indices, ThemeResources.indicesIcons[settings
				.getTheme()], false, IndicesActivity.class));
		// The extra flag comes from the connection state when the menu is built, and this method
		// only runs from onCreate.
		menuItems[TAB_MARKET]
				.add(new ColumnSpec(R.string.home_menu_news, ThemeResources.newsIcons[settings.getTheme()],
						false, !app.isConnected(), NewsActivity.class));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_financial_article_special, ThemeResources.financialSpecialIcons[settings.getTheme()], false, FinancialArticleListActivity.class, 20));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_financial_article_people, ThemeResources.financialPeopleIcons[settings.getTheme()], false, FinancialArticleListActivity.class, 21));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_corporate_events, ThemeResources.ceIcons[settings.getTheme()], false, CorporateEventsActivity.class, 39));
		settings.getLanguage();
		menuItems[TAB_MARKET]
				.add(new ColumnSpec(R.string.home_menu_dividend_history,
						ThemeResources.dividendHistoryIcons[settings.getTheme()], false,
						DividendHistoryActivity.class));
		menuItems[TAB_MARKET]
				.add(new ColumnSpec(R.string.home_menu_basic_fundamentals, ThemeResources.bfIcons[settings.getTheme()],
						false, BasicFundamentalsActivity.class));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_investment_advise, ThemeResources.commentIcons[settings.getTheme()], false, InvestmentAdviseActivity.class, 40));
		menuItems[TAB_MARKET]
				.add(new ColumnSpec(R.string.home_menu_52_week_high_low, ThemeResources.weekHighLowIcons[settings
						.getTheme()], false, WeekHighLowActivity.class));
		menuItems[TAB_MARKET]
				.add(new ColumnSpec(R.string.home_menu_industry_top_10, ThemeResources.industryTop10Icons[settings
						.getTheme()], false, IndustryTopTenActivity.class));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_current_ipos, ThemeResources.currentIposIcons[settings.getTheme()], false, IPOListActivity.class, 35));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_upcoming_ipos, ThemeResources.upcomingIposIcons[settings.getTheme()], false, IPOListActivity.class, 36));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_ipo_calendar, ThemeResources.calendarIcons[settings.getTheme()], false, IPOCalendarActivity.class, 43));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_listed_ipos, ThemeResources.listedIposIcons[settings.getTheme()], false, IPOListActivity.class, 37));
		menuItems[TAB_MARKET].add(new ColumnSpec(R.string.page_title_sponsor_performance, ThemeResources.sponsorPerformanceIcons[settings.getTheme()], false, SponsorPerformanceActivity.class, 49));

		// Settings entries with a null type are handled by key in onItemClick: language, data
		// update mode and change password each open a dialog.
		menuItems[TAB_SETTINGS].add(new ColumnSpec(R.string.home_menu_language,
				ThemeResources.languageIcons[settings.getTheme()], false,
				null));
		menuItems[TAB_SETTINGS].add(new ColumnSpec(R.string.page_title_theme_and_up_down_color, ThemeResources.styleChangeIcons[settings.getTheme()], false, ThemeAndUpDownColorActivity.class));
		menuItems[TAB_SETTINGS].add(new ColumnSpec(ThemeResources.pageTitles[13],
				ThemeResources.loginIcons[settings.getTheme()], false, LoginActivity.class));
		menuItems[TAB_SETTINGS].add(new ColumnSpec(R.string.page_title_power_saving_mode, ThemeResources.powerSavingIcons[settings.getTheme()], false, PowerSavingModeActivity.class));
		menuItems[TAB_SETTINGS].add(new ColumnSpec(R.string.home_menu_data_update, ThemeResources.dataUpdateIcons[settings.getTheme()], false, null));
		menuItems[TAB_SETTINGS].add(new ColumnSpec(R.string.page_title_alert_setting, ThemeResources.alertIcons[settings.getTheme()], false, AlertSettingActivity.class));
		menuItems[TAB_SETTINGS].add(new ColumnSpec(R.string.page_title_tc_agreement, ThemeResources.informationIcons[settings.getTheme()], false, TCAgreementActivity.class));
		menuItems[TAB_SETTINGS].add(new ColumnSpec(R.string.home_menu_disclaimer,
				ThemeResources.informationIcons[settings.getTheme()], false, DisclaimerActivity.class));
		menuItems[TAB_SETTINGS].add(new ColumnSpec(R.string.home_menu_change_password,
				ThemeResources.informationIcons[settings.getTheme()], false, null));

		// The adapters wrap the lists directly, so the trading adapter starts on an empty list and
		// shows rows once loadEnterpriseMenu fills it.
		menuAdapters = new MenuAdapter[4];
		menuAdapters[TAB_QUOTE] = new MenuAdapter(this, menuItems[TAB_QUOTE], R.layout.list_item_home_menu);
		menuAdapters[TAB_MARKET] = new MenuAdapter(this, menuItems[TAB_MARKET], R.layout.list_item_home_menu);
		menuAdapters[TAB_ENTER_QUOTE] =
				new MenuAdapter(this, menuItems[TAB_ENTER_QUOTE], R.layout.list_item_home_menu);
		menuAdapters[TAB_SETTINGS] = new MenuAdapter(this, menuItems[TAB_SETTINGS], R.layout.list_item_home_menu);
	}

	/**
	 * Loads the inner banner text into the web view. Any exception, such as one from a null data
	 * store, is swallowed, and the banner stays as it was.
	 */
	private void loadBanner() {
		try {
			bannerWebView
					.loadUrl(((MWinner) getApplication()).getDataStore().getBannerText(BannerCache.BannerType.InnerBanner));
		} catch (Exception e) {}
	}

	/**
	 * Returns false when there is no store. When the store is not ready it also schedules
	 * bannerRetry 500 ms later. Only a ready store gives a real answer, which is whether the inner
	 * banner is valid.
	 */
	private boolean isBannerReady() {
		MWinner app = (MWinner) getApplication();
		BannerCache store = app.getDataStore();
		if (store == null) {
			return false;
		}
		if (handler == null) {
			handler = new Handler();
		}
		if (!store.isReady()) {
			// try again shortly until the banner data has arrived
			handler.postDelayed(bannerRetry, 500L);
			return false;
		} else {
			return store.isBannerValid(BannerCache.BannerType.InnerBanner);
		}
	}

	@Override
	public List<?> parseResponse(String code, String data) {
		// A data value of "1" leaves every setting code unchanged.
		if (code.equals("52")) {
			if (!"1".equals(data)) {
				// a leading part, then the ';'-separated quote setting codes
				CountableCursor partCursor = CursorFactory.create(data, "#");
				// Skips the part before '#', then reads the ';' fields after skipping the first.
				// Reading each next call as the following token, "a#x;1;2;3;4;5;6" gives hot 1,
				// quote 2, chart 3, search 4, with 5 skipped and update mode 6.
				partCursor.next();
				CountableCursor valueCursor = CursorFactory.create(partCursor.next(), ";");
				valueCursor.next();
				hotCode = valueCursor.nextInt();
				quoteCode = valueCursor.nextInt();
				chartCode = valueCursor.nextInt();
				searchCode = valueCursor.nextInt();
				valueCursor.nextInt();
				updateMode = valueCursor.nextInt();
			}
		} else if (code.equals("53")) {
			// nothing to parse for the register response
		}
		// Every code gets a new empty list back; this method returns no parsed rows.
		return new Vector<>();
	}

	@Override
	public void onTabSelected(int index) {
		currentTab = index;
		settings.setHomeTab(currentTab);
		PreferenceStore.saveHomeTab(this, settings);
		MWinner app = (MWinner) getApplication();
		app.isDebug();
		homeMenuList.setAdapter(menuAdapters[currentTab]);
		menuAdapters[currentTab].notifyDataSetChanged();
		switch (currentTab) {
		case TAB_QUOTE:
			CommonUtils.clearHook(
					this,
					CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, false, true)
							+ "quotemenu");
			break;
		case TAB_MARKET:
			CommonUtils.clearHook(
					this,
					CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, false, true)
							+ "marketmenu");
			break;
		case TAB_ENTER_QUOTE:
			CommonUtils.clearHook(
					this,
					CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true)
							+ "hometrade");
			break;
		}
	}

	@Override
	public void onDataReceived(String code, List<?> data) {
		// Non-empty rows are stored on the application and then handed to loadEnterpriseMenu,
		// which empties that same list and refills it from the XML resource.
		if (code.equals("17")) {
			if (data != null && data.size() > 0) {
				MWinner app = (MWinner) getApplicationContext();
				app.setAccountList((List<RowData>) data);
				loadEnterpriseMenu(app.getAccountList());
			}
		} else if (code.equals("52")) {
			MWinner app = (MWinner) getApplication();
			// Uses the setting codes as parseResponse last stored them (each 1 if never set) to
			// build the "53" request, and shows the loading dialog before the task starts.
			String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(this);
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"53",
					UrlBuilder.buildShowDeviceAlertUrlForToken(regId, app.getToken(), settings.getLanguage(),
							quoteCode, chartCode, searchCode, updateMode, hotCode) });
		} else if (code.equals("53")) {
			CommonUtils.openSwitchDialogId(this, 9, false);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (pendingDialogType) {
		case 0:
			dialog.dismiss();
			// Nothing happens when the same language is chosen again. A change drops the session
			// cookie, saves the language, resets the static-data update time to 0 so that data is
			// fetched again, clears the account list and then opens switch dialog 9.
			if (which != settings.getLanguage()) {
				// CookieSyncManager must exist before CookieManager is used on older Android
				// releases.
				CookieSyncManager.createInstance(HomeActivity.this);
				CookieManager.getInstance().removeSessionCookie();
				settings.setLanguage(which);
				PreferenceStore.saveLanguage(this, settings);
				settings.setTimestamp(0);
				PreferenceStore.saveStaticDataUpdateTime(this, settings);
				((MWinner) getApplication()).setAccountList(null);
				CommonUtils.openSwitchDialogId(this, 9, false);
			}
			break;
		case 2:
			dialog.dismiss();
			settings.setDataFlashMode(which);
			PreferenceStore.saveDataUpdateMode(this, settings);
			break;
		case 14:
			currentDialog.dismiss();
			// Trims the name and keeps at most 10 characters, so "My Growth Stocks" becomes "My
			// Growth " with its trailing space. A blank name leaves the old one in place.
			String name = inputEdit.getText().toString().trim();
			if (name.length() > 10) {
				name = name.substring(0, 10);
			}
			if (!name.equals("")) {
				settings.setSortKey(name);
				PreferenceStore.saveMyPortfolioName(this, settings);
				updatePortfolioTitle();
			}
			break;
		case 17:
			currentDialog.dismiss();
			CommonUtils.startActivityPlain(this, LoginActivity.class, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_confirm:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(confirmPasswordEdit.getWindowToken(), 0);
			String newPwd = newPasswordEdit.getText().toString();
			final int result = CommonUtils.validatePassword(newPwd, confirmPasswordEdit.getText().toString());
			if (result != -1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessage(getString(result));
					}
				});
				return;
			}
			// A missing connection sends an empty user id and an empty start date. The old
			// password is trimmed but the new one is sent exactly as typed.
			SessionFlags conn = ((MWinner) getApplication()).getConnection();
			String startDate = "";
			if (conn != null) {
				startDate = conn.getStartDate();
			}
			Request request = super.getRequestFactory().createRequest(changePasswordCallback);
			request.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
			request.put(0, conn != null ? conn.getUserId() : "");
			request.put(26, oldPasswordEdit.getText().toString().trim());
			request.put(27, newPwd);
			request.put(54, startDate);
			super.sendRequest((short) 513, request);
			// Disabled until the callback answers, so a second tap cannot send a duplicate
			// request.
			confirmButton.setEnabled(false);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(R.string.loading);
				}
			});
			break;
		case R.id.button_cancel:
			// Dismissing also runs the dismiss listener from onCreate, which clears the four text
			// fields. The pending callback is cancelled before the button is enabled again.
			if (passwordDialog != null) {
				passwordDialog.dismiss();
			}
			changePasswordCallback.cancel();
			confirmButton.setEnabled(true);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner app = (MWinner) getApplication();
		if (app.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
		} else {
			setContentView(R.layout.home);
			super.initViews();
			menuBar = (HomeTabMenuBar) findViewById(R.id.layout_home_menu_bar);
			menuBar.setHomeTabMenuBarEventListener(this);
			buildMenuItems();
			homeMenuList = (ListView) findViewById(R.id.list_view_home_menu);
			LayoutInflater inflater = LayoutInflater.from(this);
			adView = inflater.inflate(R.layout.ad, null);
			// The ad layout becomes list row 0 with its inner layout hidden; this is why
			// onItemClick subtracts one from each position.
			homeMenuList.addHeaderView(adView);
			adView.findViewById(R.id.layout_ad).setVisibility(View.GONE);
			homeMenuList.setOnItemClickListener(this);
			menuBar.setChecked(settings.getHomeTab());
			app.getAccountList();
			loadEnterpriseMenu(app.getAccountList());
			// Auto-refresh is a one-shot flag, cleared before the auto-login runs, and the login
			// happens only for a visible account.
			if (app.isAutoRefresh()) {
				app.setAutoRefresh(false);
				QuoteDetail acc = app.getAccount();
				if (acc != null && acc.isVisible()) {
					loginPending = false;
					super.autoLogin();
				}
			}
			View contentView = inflater.inflate(R.layout.enterprise_edit_text_password, null);
			idContainer = contentView.findViewById(R.id.layout_change_password_id_container);
			oldPasswordContainer = contentView.findViewById(R.id.layout_change_password_old_pwd_container);
			userIdEdit = (EditText) contentView.findViewById(R.id.edit_text_user_id);
			oldPasswordEdit = (EditText) contentView.findViewById(R.id.edit_text_old_password);
			newPasswordEdit = (EditText) contentView.findViewById(R.id.edit_text_password);
			confirmPasswordEdit =
					(EditText) contentView.findViewById(R.id.edit_text_confirm_password);
			buttonLayout = (LinearLayout) contentView.findViewById(R.id.linear_layout_button);
			confirmButton = (Button) contentView.findViewById(R.id.button_confirm);
			cancelButton = (Button) contentView.findViewById(R.id.button_cancel);
			hintsView = (TextView) contentView.findViewById(R.id.text_view_hints);
			passwordDialog =
					new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_change_password))
							.setView(contentView).create();
			// Clearing the fields on every dismiss means each opening of the reused dialog starts
			// blank.
			passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					userIdEdit.setText("");
					oldPasswordEdit.setText("");
					newPasswordEdit.setText("");
					confirmPasswordEdit.setText("");
				}
			});
			buttonLayout.setVisibility(View.VISIBLE);
			hintsView.setVisibility(View.VISIBLE);
			hintsView.setText(R.string.enterprise_change_password_hints);
			confirmButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ColumnSpec item;
		// the list has the ad view as its first row
		position--;
		try {
			item = menuItems[currentTab].get(position);
		} catch (Exception localException) {
			return;
		}
		switch (currentTab) {
		case TAB_QUOTE:
		case TAB_MARKET:
			// Portfolio Anywhere is kept for a logged-on member; dialog 17 leads to the login
			if (item.getType() == PortfolioAnywhereActivity.class && !((MWinner) getApplication()).isConnected()) {
				pendingDialogType = 17;
				currentDialog = new AlertDialog.Builder(this).setMessage(R.string.member_login_required)
						.setPositiveButton(R.string.ok, this).create();
				currentDialog.show();
				break;
			}
			if (item.getType() != null) {
				if (item.getOrder() != -1) {
					Bundle extras = new Bundle();
					extras.putInt("page_id", item.getOrder());
					CommonUtils.startActivityWithExtras(this, item.getType(), true, extras);
				} else {
					CommonUtils.startActivityPlain(this, item.getType(), true);
				}
			}
			break;
		case TAB_ENTER_QUOTE:
			if (item.getType() != null) {
				MWinner app = (MWinner) getApplication();
				Bundle extras = new Bundle();
				// Info rows map to accounts after removing the three fixed trading rows: the first
				// info row is list position 4, then 3 after the header step, then account index 0.
				if (item.getType() == EnterpriseConstants.infoActivity) {
					// skip the three fixed trading entries
					position -= 3;
					RowData menu = app.getAccountList().get(position);
					extras.putString("title", menu.getLabel());
					extras.putString("url", menu.getDetail());
				}
				CommonUtils.startActivityWithExtras(this, item.getType(), true, extras);
			}
			break;
		case TAB_SETTINGS:
			if (item.getType() == null) {
				switch (item.getKey()) {
				case R.string.home_menu_language:
					pendingDialogType = 0;
					currentDialog =
							new AlertDialog.Builder(this).setTitle(getString(R.string.language))
									.setSingleChoiceItems(getResources().getStringArray(R.array.attributes_settings_language),
											settings.getLanguage(), this).create();
					currentDialog.show();
					break;
				case R.string.home_menu_data_update:
					pendingDialogType = 2;
					currentDialog =
							new AlertDialog.Builder(this).setTitle(getString(R.string.data_change_flash))
									.setSingleChoiceItems(getResources().getStringArray(R.array.attributes_settings_data_update_mode),
											settings.getDataFlashMode(), this).create();
					currentDialog.show();
					break;
				case R.string.home_menu_change_password:
					pendingDialogType = 19;
					if (passwordDialog == null) {
						return;
					}
					// The dialog hides the user id field and shows the old password field before
					// it opens.
					idContainer.setVisibility(View.GONE);
					oldPasswordContainer.setVisibility(View.VISIBLE);
					passwordDialog.show();
					break;
				}
			} else {
				CommonUtils.startActivityPlain(this, item.getType(), true);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending banner retry from running while the activity is paused.
		if (handler != null) {
			handler.removeCallbacks(bannerRetry);
		}
	}

	@Override
	protected void onResume() {
		// The saved language is applied to the base context before super.onResume.
		CommonUtils.setAppLocale(getBaseContext(), settings.getLanguage());
		super.onResume();
		settings.getSortKey();
	}
}
