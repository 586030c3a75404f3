/*
 * Holds fixed tables shared by the enterprise trading screens. These are the activity classes the
 * screens open, the lists of status, error and result codes that values are matched against, and
 * arrays of R.string ids that label each row of the portfolio, cash and margin pages. It also has
 * paired market codes and labels, the login notice texts and shared number formats. Nothing here
 * is computed or changed at run time, so the rules to keep are order rules: position i of a label
 * array labels row i, and paired arrays keep the same length and order.
 */
package com.valletro.android;

import com.valletro.enterprise.EnterpriseDepositActivity;
import com.valletro.enterprise.EnterpriseDepositNewActivity;
import com.valletro.enterprise.EnterpriseDisclaimerActivity;
import com.valletro.enterprise.EnterpriseEIPOActivity;
import com.valletro.enterprise.EnterpriseEIPOHistoryActivity;
import com.valletro.enterprise.EnterpriseFundHistoryActivity;
import com.valletro.enterprise.EnterpriseFundHistoryNewActivity;
import com.valletro.enterprise.EnterpriseInfoActivity;
import com.valletro.enterprise.EnterpriseLoginActivity;
import com.valletro.enterprise.EnterpriseOrderStatusActivity;
import com.valletro.enterprise.EnterprisePortfolioActivity;
import com.valletro.enterprise.EnterpriseTradeActivity;
import com.valletro.enterprise.EnterpriseTradingActivity;
import com.valletro.enterprise.EnterpriseWithdrawActivity;
import com.valletro.enterprise.EnterpriseWithdrawNewActivity;
import com.valletro.tanrich.R;

import java.text.DecimalFormat;

public class EnterpriseConstants {

	/**
	 * Each field holds one activity class from com.valletro.enterprise, typed as a raw Class, so
	 * the compiler checks neither that the value is an Activity nor how callers use it.
	 */
	public static final Class loginActivity = EnterpriseLoginActivity.class;
	public static final Class tradeActivity = EnterpriseTradeActivity.class;
	public static final Class tradingActivity = EnterpriseTradingActivity.class;
	public static final Class orderStatusActivity = EnterpriseOrderStatusActivity.class;
	public static final Class portfolioActivity = EnterprisePortfolioActivity.class;
	public static final Class depositActivity = EnterpriseDepositActivity.class;
	public static final Class withdrawActivity = EnterpriseWithdrawActivity.class;
	public static final Class fundHistoryActivity = EnterpriseFundHistoryActivity.class;
	public static final Class depositNewActivity = EnterpriseDepositNewActivity.class;
	public static final Class withdrawNewActivity = EnterpriseWithdrawNewActivity.class;
	public static final Class fundHistoryNewActivity = EnterpriseFundHistoryNewActivity.class;
	public static final Class eipoActivity = EnterpriseEIPOActivity.class;
	public static final Class eipoHistoryActivity = EnterpriseEIPOHistoryActivity.class;
	public static final Class infoActivity = EnterpriseInfoActivity.class;
	public static final Class disclaimerActivity = EnterpriseDisclaimerActivity.class;

	/**
	 * This field and the other emptyStrings and emptyIntArray fields have length zero, so a loop
	 * over one runs no times and a membership test against one is always false. As with every
	 * array here, final fixes only the reference; the elements of the non-empty arrays are shared
	 * by all readers and must be treated as read-only.
	 */
	public static final String[] emptyStringsP = {};

	public static final String[] emptyStringsQ = {};

	public static final String[] emptyStringsR = {};

	public static final String[] emptyStringsS = {};

	/**
	 * Entries are upper-case codes, and String.equals is case-sensitive, so "new" would not equal
	 * "NEW". The trailing comma is legal Java and adds no element, so the length is four.
	 */
	public static final String[] newOrderStatuses = { "NEW", "WA", "PEX", "Q", };

	public static final String[] iatStatuses = { "IAT" };

	public static final String[] emptyStringsV = {};

	public static final String[] pendingStatusLabels = {

	"Waiting", "In Market", "Partially Filled"

	};

	public static final String[] emptyStringsX = {};

	public static final String[] emptyStringsY = {};

	/**
	 * Thirty-two codes are held as strings, and none of them appears in retryCodes, so a given
	 * code value can be found in at most one of the two lists.
	 */
	public static final String[] errorCodes = {

	"301", "313", "101", "113", "121", "122", "123", "201", "202", "203", "213", "221", "222", "223", "321", "322", "323", "501", "513", "521", "522", "523", "601", "613", "621", "622", "623", "701", "713", "721", "722", "723", };

	public static final String[] emptyStringsA = {};

	public static final String[] retryCodes = { "311", "111", "211", "511", "611", "711" };

	/**
	 * Numeric codes are kept as strings, so any lookup compares text: "07", or the int 7, would
	 * not equal the entry "7".
	 */
	public static final String[] statusCodes = {

	"0",
			"1",
			"3",
			"4",
			"5",
			"6",
			"7",
			"18",
			"19",
	};

	public static final String[] emptyStringsD = {};

	public static final String[] emptyStringsE = {};

	public static final String[] filledStatusCodes = { "PF", "QE", "RE", "TX" };

	public static final String[] pendingAmendCodes = { "PA", "PS" };

	public static final String[] emptyStringsH = {};

	public static final String[] accountStatusCodes = {

	"REG", "PFL", "PND", "PTA", "PTC", "PTR" };

	public static final String[] emptyStringsJ = {};

	public static final String[] emptyStringsK = {};

	/**
	 * Holds R.string ids, one per displayed row, seven in all. enterprisePortfolioShortLabels
	 * reuses the first two ids and adds a total-available-cash label, giving three rows.
	 */
	public static final int[] enterprisePortfolioFullLabels = {

	R.string.enterprise_portfolio_client_account,

	R.string.enterprise_portfolio_net_cash_balance,

	R.string.enterprise_portfolio_loan_limit,

	R.string.enterprise_portfolio_cash_market_value,

	R.string.enterprise_portfolio_marginable_value,

	R.string.enterprise_portfolio_o_s_buy,

	R.string.enterprise_portfolio_available_loan,

	};

	public static final int[] enterprisePortfolioShortLabels = {

	R.string.enterprise_portfolio_client_account,

	R.string.enterprise_portfolio_net_cash_balance,

	R.string.enterprise_portfolio_total_available_cash,

	};

	public static final int[] enterprisePortfolioSummaryLabels = {

	R.string.enterprise_portfolio_client_account,

	R.string.enterprise_portfolio_currency,

	R.string.enterprise_portfolio_buying_power

	};

	public static final int[] enterprisePortfolioDetailLabels = {

	R.string.enterprise_portfolio_buying_power,

	R.string.enterprise_portfolio_nav,

	R.string.enterprise_portfolio_margin_call,

	R.string.enterprise_portfolio_period,

	R.string.enterprise_portfolio_cash_balance,

	R.string.enterprise_portfolio_transaction_amount,

	R.string.enterprise_portfolio_lockup_amt,

	R.string.enterprise_portfolio_credit_limit,

	R.string.enterprise_portfolio_marginable_value_sp,

	R.string.enterprise_portfolio_scty_market_value,

	};

	public static final int[] enterprisePortfolioCashLabels = {

	R.string.enterprise_portfolio_currency_unit,

	R.string.enterprise_portfolio_currency_cash_balance,

	R.string.enterprise_portfolio_unsettle,

	R.string.enterprise_portfolio_today_inout,

	R.string.enterprise_portfolio_withdrawal,

	R.string.enterprise_portfolio_cash,

	R.string.enterprise_portfolio_unpresented,

	R.string.enterprise_portfolio_rate,

	R.string.enterprise_portfolio_cash_base_currency,

	};

	public static final int[] afePortfolioLabels = {

	R.string.afe_portfolio_client_ac,

	R.string.afe_portfolio_available_cash_balance,

	R.string.afe_portfolio_buying_power,

	R.string.afe_portfolio_cny_buying_power,

	R.string.afe_portfolio_credit_limit,

	R.string.afe_portfolio_available_market_value,

	R.string.afe_portfolio_margin_value,

	R.string.afe_portfolio_accrued_interest,

	};

	public static final int[] iasiaPortfolioLabels = {

	R.string.afe_portfolio_currency,

	R.string.afe_portfolio_cash_balance,

	R.string.afe_portfolio_cash_on_hold,

	R.string.afe_portfolio_unsettled_cash,

	R.string.afe_portfolio_accrued_interest,

	R.string.afe_portfolio_buy_and_sold_consideration,

	R.string.afe_portfolio_available_cash_balance,

	R.string.afe_portfolio_exchange_rate,

	};

	public static final int[] twoGoTradePortfolioLabels = {

	R.string.iasia_portfolio_purchasing_power,

	R.string.iasia_portfolio_total_property_value,

	R.string.iasia_portfolio_cash_on_hold,

	R.string.iasia_portfolio_cash_balance,

	R.string.iasia_portfolio_loan_value,

	R.string.iasia_portfolio_max_withdrawal_amt,

	R.string.iasia_portfolio_margin_value,

	R.string.iasia_portfolio_today_b_s,

	R.string.iasia_portfolio_total_market_value,

	R.string.iasia_portfolio_t_1_bs,

	R.string.iasia_portfolio_cash_ledger,

	R.string.iasia_portfolio_credit_limit,

	};

	public static final int[] twoGoTradeMarginLabels = {

	R.string.enterprise_portfolio_client_account,

	R.string.two_go_trade_portfolio_buying_power,

	R.string.two_go_trade_portfolio_cash_balance,

	R.string.two_go_trade_portfolio_free_cash_t0,

	R.string.two_go_trade_portfolio_cash_t1,

	R.string.two_go_trade_portfolio_cash_t2,

	R.string.two_go_trade_portfolio_total_hold_fund,

	R.string.two_go_trade_portfolio_securities_value,

	R.string.two_go_trade_portfolio_lock_up_cash,

	R.string.two_go_trade_portfolio_total_equities,

	R.string.two_go_trade_portfolio_max_loan,

	R.string.two_go_trade_portfolio_accepted_sec_value,

	R.string.two_go_trade_portfolio_margin_limit,

	R.string.two_go_trade_portfolio_margin_call,

	};

	/**
	 * Holds the same three ids, in the same order, as the last three entries of
	 * twoGoTradeMarginLabels. Editing one list without the other makes the summary and the full
	 * margin list disagree.
	 */
	public static final int[] twoGoTradeMarginSummaryLabels = {

	R.string.two_go_trade_portfolio_accepted_sec_value,

	R.string.two_go_trade_portfolio_margin_limit,

	R.string.two_go_trade_portfolio_margin_call,

	};

	public static final int[] emptyIntArrayV = {};

	public static final int[] emptyIntArrayW = {};

	public static final int[] emptyIntArrayX = {};

	public static final String[] emptyStringsAll = {};

	/**
	 * The pattern has no 0 placeholder and no fraction part, so 1234567.8 formats as "1,234,568"
	 * under DecimalFormat's default half-even rounding. DecimalFormat objects are not
	 * synchronized, so these shared static instances must not be used by two threads at once.
	 */
	public static final DecimalFormat integerFormat = new DecimalFormat("###,###");

	/**
	 * Always shows two decimals and at least one integer digit: 1234.5 gives "1,234.50" and 0.5
	 * gives "0.50". amountFormat has the identical pattern, so both give the same text for the
	 * same value.
	 */
	public static final DecimalFormat priceFormat = new DecimalFormat("###,##0.00");

	/**
	 * Always shows three decimals, so 12.5 becomes "12.500".
	 */
	public static final DecimalFormat decimalFormat3 = new DecimalFormat("###,##0.000");

	public static final DecimalFormat amountFormat = new DecimalFormat("###,##0.00");

	/** The markets an order can go to; marketNames[i] is the label of marketCodes[i]. */
	public static final String[] marketCodes = { "HKEX", "US", "SHA", "SH", "SZA", "SZ" };

	/**
	 * Has six entries, matching marketCodes one for one, so adding a market means appending to
	 * both arrays at the same index. The values are R.string ids and become text only through
	 * Resources.
	 */
	public static final int[] marketNames = { R.string.enterprise_trading_market_hk, R.string.enterprise_trading_market_us,
			R.string.enterprise_trading_market_sha, R.string.enterprise_trading_market_sh,
			R.string.enterprise_trading_market_sza, R.string.enterprise_trading_market_sz };

	/** Login notices: 0 rooted device, 1 maintenance, 2 update required, 3 Android too old. */
	public static final int[] noticeTitleIds = { R.string.enterprise_notice_rooted_title, R.string.enterprise_notice_maintenance_title,
			R.string.enterprise_notice_update_title, R.string.enterprise_notice_android_title };

	/**
	 * Entry i is the body text for the title at noticeTitleIds[i], so both arrays must keep the
	 * four notices in the same order.
	 */
	public static final int[] noticeMessageIds = { R.string.enterprise_notice_rooted, R.string.enterprise_notice_maintenance,
			R.string.enterprise_notice_update, R.string.enterprise_notice_android };

	/** The cash page's twelve rows, in the order EnterprisePortfolioActivity fills them. */
	public static final int[] cashInfoLabels = { R.string.enterprise_cash_available_balance, R.string.enterprise_cash_net_asset_pending,
			R.string.enterprise_cash_market_value, R.string.enterprise_cash_total_balance, R.string.enterprise_cash_cash_balance,
			R.string.enterprise_cash_margin_value, R.string.enterprise_cash_total_market_asset, R.string.enterprise_cash_today_net,
			R.string.enterprise_cash_pending_buy, R.string.enterprise_cash_on_hold, R.string.enterprise_cash_net_asset,
			R.string.enterprise_cash_withdrawable };

	/** Per language (en, sc, tc); this broker has no login-method text or more-info page. */
	public static final String[] methodInfoUrls = {};

	public static final String[] moreInfoUrls = {};

	/**
	 * The codes are in no sorted order and mix negative, zero and positive values, so finding one
	 * needs a linear scan; Arrays.binarySearch would give wrong answers on this array. Each value
	 * appears only once.
	 */
	public static final int[] resultCodes = { 100, 123, -10001, 10000,

	-20000,

			-30000,

			-40000,

			7,

			-50002,

			-50001,

			-50003, -50004,

			-60001,

			-60002,

			-60003, -60004,

			-70000,

			-80001,

			-80002,

			-80003, -80004, -80005,

			-90001,

			-90002,

			-90003,

			-100001, -100002,

			-110001,

			-110002,

			-110003,

			-110004,

			-110005,

			-110006,

			-110007,

			-110008,

			-110009,

			-110010,

			-110011,

			-110012,

			-110013,

			-110015,

			-110016,

			-110017,

			42, 43,

			-120000,

			-140000,

			-160000,

			-170001,

			-170002,

			-170003,

			-180001,

			-190000,

			-200000,

			-210002,

			-220001,

			999113, 999114,

			-5, 57, 58,

			0, 10, 11, 12, 13, 14, 20, 30, 40, 41, 50, 51, 52,

			130, 131, 132,

	};

}
