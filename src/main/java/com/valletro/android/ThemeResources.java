/*
 * Holds only public static final lookup tables and no methods: resource ids from the app's R class
 * (colours, drawables, strings, view ids, arrays), literal ARGB colours, short strings and plain
 * int codes. Many two-entry tables put a plain resource at index 0 and its _dark counterpart at
 * index 1, so one 0/1 value picks the variant. Others hold the same two resources in swapped
 * order, so a 0/1 setting flips them. Several tables line up position by position with another,
 * such as teletextPageTitles and teletextButtonIds.
 */
package com.valletro.android;

import com.valletro.tanrich.R;

public class ThemeResources {

    /**
     * shadeLevels, shadeLevelsAlt, pressedShades and disabledShades each hold three entries, so
     * any index into them must be 0, 1 or 2; disabledShades repeats one value, so its index makes
     * no difference.
     */
    public static final int[] shadeLevels = {201, 200, 199};

    public static final int[] shadeLevelsAlt = {204, 203, 202};

    public static final int[] pressedShades = {230, 229, 228};

    public static final int[] disabledShades = {203, 203, 203};

    /**
     * Row 0 lists 2 then 1 and row 1 lists 1 then 2, so choosing the row with a 0/1 setting
     * reverses the order of the pair.
     */
    public static final int[][] columnOrderMatrix = {{2, 1}, {1, 2}};

    /**
     * One row with a single entry, beside pairRowMatrix below with one row of two; both can be
     * indexed only with row 0.
     */
    public static final int[][] singleRowMatrix = {{1}};

    public static final int[][] pairRowMatrix = {{1, 2}};

    public static final String[] languageCodes = {"en", "sc", "tc"};

    /**
     * A permutation of 0 to 2 over languageCodes: languageCodes[languageIndexOrder[1]] is
     * languageCodes[2], "tc", so walking i = 0, 1, 2 yields "en", "tc", "sc".
     */
    public static final int[] languageIndexOrder = {0, 2, 1};

    //Light /Dark

    public static final int[] lightDarkTextColors = {
            R.color.white_color, R.color.black_color
    };

    /**
     * Same two colours as lightDarkTextColors in swapped order, so the same index picks the
     * opposite text colour from each table.
     */
    public static final int[] darkLightTextColors = {
            R.color.black_color, R.color.white_color
    };

    /**
     * Index 0 is the plain colour and index 1 its _dark variant; the selected-state table below
     * follows the same layout.
     */
    public static final int[] relatedWarrantColors = {
            R.color.basic_fundamentals_related_warrant_color,
            R.color.basic_fundamentals_related_warrant_color_dark
    };

    public static final int[] relatedWarrantSelectColors = {
            R.color.basic_fundamentals_related_warrant_select_color,
            R.color.basic_fundamentals_related_warrant_select_color_dark
    };

    /**
     * Plain colour at index 0 and _dark colour at index 1, matching corporateEventsSelectColors
     * position by position.
     */
    public static final int[] corporateEventsColors = {
            R.color.corporate_events_color, R.color.corporate_events_color_dark
    };

    public static final int[] corporateEventsSelectColors = {
            R.color.corporate_events_select_color, R.color.corporate_events_select_color_dark
    };

    //Up / Down Color

    public static final int[][] greenRedColorPairs = {
            {R.color.green_color, R.color.red_color},
            {R.color.dark_theme_green_color, R.color.dark_theme_red_color}
    };

    /**
     * Outer index picks the plain pair (0) or the dark_theme pair (1); inner index 0 is red and 1
     * is green, the mirror of greenRedColorPairs, so redGreenColorPairs[1][0] is
     * dark_theme_red_color.
     */
    public static final int[][] redGreenColorPairs = {
            {R.color.red_color, R.color.green_color},
            {R.color.dark_theme_red_color, R.color.dark_theme_green_color},
    };

    public static final int[] indicesBarGreenRed = {
            R.color.indices_bar_green_color, R.color.indices_bar_red_color
    };

    /**
     * Same two colours as indicesBarGreenRed in swapped order; here index 0 is red.
     */
    public static final int[] indicesBarRedGreen = {
            R.color.indices_bar_red_color, R.color.indices_bar_green_color
    };

    /**
     * There is no _dark variant here: index 0 pairs this green up arrow with the red down arrow in
     * stockArrowDownIcons, and index 1 pairs the red up arrow with the green down arrow.
     */
    public static final int[] stockArrowUpIcons = {
            R.drawable.stock_arrow_green_up, R.drawable.stock_arrow_red_up
    };

    public static final int[] stockArrowDownIcons = {
            R.drawable.stock_arrow_red_down, R.drawable.stock_arrow_green_down
    };

    public static final int[] watchListArrowUpIcons = {
            R.drawable.watch_list_arrow_green_up, R.drawable.watch_list_arrow_red_up
    };

    /**
     * Follows stockArrowDownIcons: red at index 0 and green at index 1, opposite to
     * watchListArrowUpIcons at the same index.
     */
    public static final int[] watchListArrowDownIcons = {
            R.drawable.watch_list_arrow_red_down, R.drawable.watch_list_arrow_green_down
    };

    public static final int[] blackYellowColors = {
            R.color.black_color, R.color.yellow_color
    };

    public static final int[] teletextBrokerQueueBgColors = {
            R.color.teletext_broker_queue_bg_color, R.color.teletext_broker_queue_bg_color_dark
    };

    /**
     * Index 0 is black in both blackBidColors and blackAskColors; only index 1 differs, giving the
     * dark_theme bid or ask colour.
     */
    public static final int[] blackBidColors = {
            R.color.black_color, R.color.dark_theme_bid_color
    };

    public static final int[] blackAskColors = {
            R.color.black_color, R.color.dark_theme_ask_color
    };

    public static final int[] teletextBidAskTextColors = {
            R.color.teletext_bid_text_color, R.color.teletext_ask_text_color
    };

    /**
     * Reverse of teletextBidAskTextColors, so at index 0 this table gives the ask colour and that
     * one the bid colour.
     */
    public static final int[] teletextAskBidTextColors = {
            R.color.teletext_ask_text_color, R.color.teletext_bid_text_color
    };

    /**
     * Inner index 0 is always a sell drawable and 1 a buy drawable; the outer index decides which
     * of the two is red.
     */
    public static final int[][] portfolioAnywhereIconPairs = {
            //red green
            {R.drawable.portfolio_anywhere_sell_red, R.drawable.portfolio_anywhere_buy_green},
            //green red
            {R.drawable.portfolio_anywhere_sell_green, R.drawable.portfolio_anywhere_buy_red}
    };

    /**
     * Plain background at index 0 and _dark background at index 1; dateBackgrounds and
     * eventBoxBackgrounds use the same layout.
     */
    public static final int[] todayBackgrounds = {
            R.drawable.l_today_bg, R.drawable.l_today_bg_dark
    };

    public static final int[] dateBackgrounds = {
            R.drawable.date_bg, R.drawable.date_bg_dark
    };

    public static final int[] eventBoxBackgrounds = {
            R.drawable.event_box_bg, R.drawable.event_box_bg_dark
    };

    /**
     * Unlike most tables here, these are literal ARGB colour values with full alpha rather than
     * resource ids, so they need no lookup through resources before use.
     */
    public static final int[] blackWhiteColors = {
            0xFF000000, 0xFFFFFFFF
    };

    /**
     * Also literal ARGB values: index 0 is a light grey and index 1 black, both fully opaque.
     */
    public static final int[] greyBlackColors = {
            0xFFCCCCCC, 0xFF000000
    };

    /**
     * From here through alertIcons each table puts a plain drawable at index 0 and its _dark
     * drawable at index 1, except financialSpecialIcons and financialPeopleIcons.
     */
    public static final int[] quoteIcons = {
            R.drawable.ic_quote, R.drawable.ic_quote_dark
    };

    public static final int[] teletextIcons = {
            R.drawable.ic_teletext, R.drawable.ic_teletext_dark
    };

    public static final int[] chartIcons = {
            R.drawable.ic_chart, R.drawable.ic_chart_dark
    };

    public static final int[] latestIcons = {
            R.drawable.ic_latest, R.drawable.ic_latest_dark
    };

    public static final int[] myStockIcons = {
            R.drawable.ic_my_stock, R.drawable.ic_my_stock_dark
    };

    public static final int[] portfolioIcons = {
            R.drawable.ic_portfolio, R.drawable.ic_portfolio_dark
    };

    public static final int[] top20Icons = {
            R.drawable.ic_top20, R.drawable.ic_top20_dark
    };

    public static final int[] indicesConstituentsIcons = {
            R.drawable.ic_indices_constituents, R.drawable.ic_indices_constituents_dark
    };

    public static final int[] industryIcons = {
            R.drawable.ic_industry, R.drawable.ic_industry_dark
    };

    public static final int[] etfsIcons = {
            R.drawable.ic_etfs, R.drawable.ic_etfs_dark
    };

    public static final int[] ahIcons = {
            R.drawable.ic_a_h, R.drawable.ic_a_h_dark
    };

    public static final int[] adrIcons = {
            R.drawable.ic_adr, R.drawable.ic_adr_dark
    };

    public static final int[] forexIcons = {
            R.drawable.ic_forex, R.drawable.ic_forex_dark
    };

    public static final int[] commoditiesIcons = {
            R.drawable.ic_commodities, R.drawable.ic_commodities_dark
    };

    public static final int[] searchIcons = {
            R.drawable.ic_search, R.drawable.ic_search_dark
    };

    public static final int[] indicesIcons = {
            R.drawable.ic_indices, R.drawable.ic_indices_dark
    };

    public static final int[] newsIcons = {
            R.drawable.ic_news, R.drawable.ic_news_dark
    };

    /**
     * Both entries are the same drawable, so either index returns the same icon;
     * financialPeopleIcons below does the same.
     */
    public static final int[] financialSpecialIcons = {
            R.drawable.ic_financial_special, R.drawable.ic_financial_special
    };

    public static final int[] financialPeopleIcons = {
            R.drawable.ic_financial_people, R.drawable.ic_financial_people
    };

    public static final int[] ceIcons = {
            R.drawable.ic_ce, R.drawable.ic_ce_dark
    };

    public static final int[] dividendHistoryIcons = {
            R.drawable.ic_dividend_history, R.drawable.ic_dividend_history_dark
    };

    public static final int[] bfIcons = {
            R.drawable.ic_bf, R.drawable.ic_bf_dark
    };

    public static final int[] commentIcons = {
            R.drawable.ic_comment, R.drawable.ic_comment_dark
    };

    public static final int[] weekHighLowIcons = {
            R.drawable.ic_52_weekhighlow, R.drawable.ic_52_weekhighlow_dark
    };

    public static final int[] industryTop10Icons = {
            R.drawable.ic_industry_top10, R.drawable.ic_industry_top10_dark
    };

    public static final int[] currentIposIcons = {
            R.drawable.ic_current_ipos, R.drawable.ic_current_ipos_dark
    };

    public static final int[] upcomingIposIcons = {
            R.drawable.ic_upcoming_ipos, R.drawable.ic_upcoming_ipos_dark
    };

    public static final int[] calendarIcons = {
            R.drawable.ic_calendar, R.drawable.ic_calendar_dark
    };


    public static final int[] listedIposIcons = {
            R.drawable.ic_listed_ipos, R.drawable.ic_listed_ipos_dark
    };

    public static final int[] languageIcons = {
            R.drawable.ic_language, R.drawable.ic_language_dark
    };

    public static final int[] styleChangeIcons = {
            R.drawable.ic_style_change, R.drawable.ic_style_change_dark
    };

    public static final int[] loginIcons = {
            R.drawable.ic_login, R.drawable.ic_login_dark
    };

    public static final int[] powerSavingIcons = {
            R.drawable.ic_power_saving, R.drawable.ic_power_saving_dark
    };

    public static final int[] dataUpdateIcons = {
            R.drawable.ic_data_update, R.drawable.ic_data_update_dark
    };


    public static final int[] aboutUsIcons = {
            R.drawable.ic_about_us, R.drawable.ic_about_us_dark
    };


    public static final int[] informationIcons = {
            R.drawable.ic_information, R.drawable.ic_information_dark
    };


    public static final int[] tradeIcons = {
            R.drawable.ic_trade, R.drawable.ic_trade_dark
    };

    public static final int[] sponsorPerformanceIcons = {
            R.drawable.ic_sponsor_performance, R.drawable.ic_sponsor_performance_dark
    };

    public static final int[] usQuoteIcons = {
            R.drawable.ic_us_quote, R.drawable.ic_us_quote_dark
    };

    public static final int[] alertIcons = {
            R.drawable.ic_alert, R.drawable.ic_alert_dark
    };

    /**
     * Six names; the trailing comma after "result" is allowed in a Java array initializer and adds
     * no seventh entry.
     */
    public static final String[] listingStatusNames = {
            "start",
            "end",
            "fixed",
            "listing",
            "offer",
            "result",
    };

    /**
     * Five titles whose names match teletextButtonIds position by position: quote, bid/ask, dual
     * quote, teletext, brokers.
     */
    public static final int[] teletextPageTitles = {
            R.string.page_title_teletext_quote,
            R.string.page_title_teletext_bid_ask,
            R.string.page_title_teletext_dual_quote,
            R.string.page_title_teletext_teletext,
            R.string.page_title_teletext_brokers
    };

    /**
     * The trailing index comments run 0 to 61, so the table has 62 entries and valid indexes are 0
     * to 61. Titles repeat (page_title_news at 4 and 14, page_title_stock_chart at 30, 54, 57 and
     * 59), so a title does not identify a single index. Indexes 45, 46, 48, 60 and 61 use strings
     * outside the page_title_ group.
     */
    public static final int[] pageTitles = {
            R.string.page_title_home,// 0
            R.string.page_title_hk_quote,// 1
            R.string.page_title_hk_top_20,// 2
            R.string.page_title_indices,// 3
            R.string.page_title_news,// 4
            R.string.page_title_hk_latest_search,// 5
            R.string.page_title_my_portfolio,// 6
            R.string.page_title_hk_stocks_finder,// 7
            R.string.page_title_index_constituents,// 8
            R.string.page_title_industry_constituents,// 9
            R.string.page_title_etfs,// 10
            R.string.page_title_news_content,// 11
            R.string.page_title_a_h,// 12
            R.string.page_title_login,// 13
            R.string.page_title_news,// 14
            R.string.page_title_industry_top_ten,// 15
            R.string.page_title_teletext_quote,// 16
            R.string.page_title_about_us,// 17
            R.string.page_title_disclaimer,// 18
            R.string.page_title_trade,// 19
            R.string.page_title_financial_article_special,// 20
            R.string.page_title_financial_article_people,// 21
            R.string.page_title_financial_article_special,// 22
            R.string.page_title_my_portfolio,// 23
            R.string.page_title_teletext_quote,// 24
            R.string.page_title_dividend_history,// 25
            R.string.page_title_dividend_history,// 26
            R.string.page_title_theme_and_up_down_color,// 27
            R.string.page_title_theme,// 28
            R.string.page_title_up_down_color,// 29
            R.string.page_title_stock_chart,// 30
            R.string.page_title_adr,// 31
            R.string.page_title_forex,// 32
            R.string.page_title_commodities,// 33
            R.string.page_title_week_high_low,// 34
            R.string.page_title_current_ipos,// 35
            R.string.page_title_upcoming_ipos,// 36
            R.string.page_title_listed_ipos,// 37
            R.string.page_title_basic_fundamentals,// 38
            R.string.page_title_corporate_events,// 39
            R.string.page_title_investment_advise,// 40
            R.string.page_title_investment_advise,// 41
            R.string.page_title_power_saving_mode,// 42
            R.string.page_title_ipo_calendar,// 43
            R.string.page_title_portfolio_anywhere,// 44
            R.string.portfolio_anywhere_add_portfolio,// 45
            R.string.portfolio_anywhere_add_stock,// 46
            R.string.page_title_portfolio_anywhere_detail,// 47
            R.string.portfolio_anywhere_add_portfolio,// 48
            R.string.page_title_sponsor_performance,// 49
            R.string.page_title_us_quote,// 50
            R.string.page_title_alert_setting,// 51
            R.string.page_title_alert_setting,// 52
            R.string.page_title_tc_agreement,// 53
            R.string.page_title_stock_chart,// 54
            R.string.page_title_us_quote,// 55
            R.string.page_title_a_share_quote,// 56
            R.string.page_title_stock_chart,// 57
            R.string.page_title_sz_a_share_quote,// 58
            R.string.page_title_stock_chart,// 59
            R.string.enterprise_trading_deposit,// 60
            R.string.enterprise_trading_withdraw// 61
    };

    /**
     * Six entries with the quote highlight drawable at both index 1 and index 5;
     * mainMenuHighlightDarkIcons has the same order using _dark drawables.
     */
    public static final int[] mainMenuHighlightIcons = {
            R.drawable.main_menu_btn_ic_home_hl,
            R.drawable.main_menu_btn_ic_quote_hl,
            R.drawable.main_menu_btn_ic_top20_hl,
            R.drawable.main_menu_btn_ic_indices_hl,
            R.drawable.main_menu_btn_ic_news_hl,
            R.drawable.main_menu_btn_ic_quote_hl,
    };

    public static final int[] mainMenuHighlightDarkIcons = {
            R.drawable.main_menu_btn_ic_home_hl_dark,
            R.drawable.main_menu_btn_ic_quote_hl_dark,
            R.drawable.main_menu_btn_ic_top20_hl_dark,
            R.drawable.main_menu_btn_ic_indices_hl_dark,
            R.drawable.main_menu_btn_ic_news_hl_dark,
            R.drawable.main_menu_btn_ic_quote_hl_dark,
    };

    /**
     * Seven tab titles, so any tab index must lie in 0 to 6.
     */
    public static final int[] basicFundamentalsTabTitles = {
            R.string.basic_fundamentals_profile,
            R.string.basic_fundamentals_earnings,
            R.string.basic_fundamentals_statistics,
            R.string.basic_fundamentals_profit_loss,
            R.string.basic_fundamentals_balance_sheet,
            R.string.basic_fundamentals_related_securities,
            R.string.basic_fundamentals_related_warrants_cbbcs
    };

    /**
     * Button view ids in the same name order as teletextPageTitles.
     */
    public static final int[] teletextButtonIds = {
            R.id.button_quote,
            R.id.button_bid_ask,
            R.id.button_dual_quote,
            R.id.button_teletext,
            R.id.button_brokers
    };

    public static final String[] marketCodes = {
            "AAFN",
            "AAMM"
    };

    /**
     * Five array resources, from minute to monthly; intervalGroups and intervalGroupsAlt also have
     * five rows each, matching this table's length.
     */
    public static final int[] periodListArrays = {
            R.array.period_min_list,
            R.array.period_hourly_list,
            R.array.period_daily_list,
            R.array.period_weekly_list,
            R.array.period_monthly_list
    };

    /**
     * Rows have lengths 6, 2, 6, 5 and 3, and intervalGroupsAlt has the same shape.
     */
    public static final int[][] intervalGroups = {
            {5007, 0, 5012, 1, 2, 3},
            {4, 5023},
            {5, 7, 6, 9, 15, 16},
            {8, 10, 11, 13, 17},
            {12, 14, 18}
    };

    /**
     * Each entry lines up with intervalGroups: values above 5000 gain 100, the other values in
     * rows 0 and 1 gain 20, and those in rows 2 to 4 gain 40. For example, 5012 becomes 5112, 4
     * becomes 24 and 15 becomes 55.
     */
    public static final int[][] intervalGroupsAlt = {
            {5107, 20, 5112, 21, 22, 23},
            {24, 5123},
            {45, 47, 46, 49, 55, 56},
            {48, 50, 51, 53, 57},
            {52, 54, 58}
    };

    //charts
    public static final int[] chartTypeIds = {
            0, 1,
            2, 3,
            5, 9
    };

    /**
     * Holds 1 to 14 in order, so indicatorIds[i] is i + 1; indicatorSettings also has 14 entries.
     */
    public static final int[] indicatorIds = {
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14
    };

    /**
     * Only six entries with null at index 0, fewer than indicatorIds; values are
     * semicolon-separated, so "10;20;50;100;150" splits on ';' into five numbers.
     */
    public static final String[] indicatorDefaultParams = {
            null,
            "10;20;50;100;150",
            "10;20;50;100;150",
            "10;20;50;100;150",
            "0.02;0.2",
            "20;2",
    };

    /**
     * Fourteen entries, one per position of indicatorIds; entries such as "12;26;9" hold several
     * semicolon-separated numbers, while the null entries hold none, so calling split on them
     * would throw NullPointerException.
     */
    public static final String[] indicatorSettings = {
            null,
            "14",
            "12;26;9",
            "9",
            "12",
            "20;5",
            "20;5",
            "14",
            null,
            null,
            "14",
            null,
            null,
            null
    };

}
