/*
 * Shows one member portfolio in three tabs picked from the menu bar: details (request code "46"),
 * news ("47") and allocation ("48"). Picking a portfolio in the header spinner, switching tab,
 * turning a pager page or coming back to the screen all go through loadTab, which shows the
 * progress dialog and runs a RequestTask with the code and a URL built from userId,
 * portfolioAnywhereId, the language and pageNo. parseResponse turns the text reply into at most
 * one Portfolio. onDataReceived then spreads it to the header row, the page dots and both pager
 * adapters. The menu bar's selected index and pageNo are the shared state that decides which tab
 * and page are requested.
 */
package com.valletro.dzh;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.NewsHeadlineAdapter;
import com.valletro.android.adapter.PortfolioDetailAdapter;
import com.valletro.android.adapter.PortfolioDetailPagerAdapter;
import com.valletro.android.adapter.PortfolioDetailPagerAdapter2;
import com.valletro.android.adapter.SectionedAdapter;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.ItemGroup;
import com.valletro.android.model.Portfolio;
import com.valletro.android.model.PortfolioItem;
import com.valletro.android.model.Suggestion;
import com.valletro.android.view.PortfolioAnywhereDetailMenuBar;
import com.valletro.tanrich.R;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * This class is presenting the detail information of a portfolio anywhere
 */
public class PortfolioAnywhereDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {
    /**
     * List area; loadTab hides it for the allocation tab and onDataReceived hides it when the
     * reply reports zero pages.
     */
    private LinearLayout detailLayout;

    /**
     * Emptied and rebuilt on every data arrival, with one dot per page.
     */
    private LinearLayout pagerDotLayout;

    private View pageHeaderView;

    private Spinner summarySpinner;

    private TextView methodText;

    private TextView lastUpdateText;

    /**
     * News tab list, rebuilt with one section per ItemGroup each time a "47" reply arrives.
     */
    private SectionedAdapter newsAdapter;

    /**
     * Starts with an empty Vector and is given the portfolio's stocks on each "46" reply.
     */
    private PortfolioDetailAdapter detailAdapter;

    /**
     * Pager adapter for the details tab; onClick swaps the view pager between this and
     * newsPagerAdapter, and both always get the same page count and portfolio.
     */
    private PortfolioDetailPagerAdapter2 detailPagerAdapter;

    private PortfolioDetailPagerAdapter newsPagerAdapter;

    private View chartHeader;

    private WebView webView;

    /**
     * Portfolios passed in by the caller under "headline_list"; they back the header spinner.
     */
    private List<Portfolio> headlineList;

    private ArrayAdapter<Portfolio> headerAdapter;

    private ViewPager viewPager;

    private String userId;

    /**
     * Code of the shown portfolio; it goes into every request URL and is replaced when another
     * spinner entry is picked.
     */
    private String portfolioAnywhereId;

    /**
     * One-based page of the current tab; it is reset to 1 on each tab or portfolio change and set
     * to the pager position plus one on a page turn.
     */
    private int pageNo;

    /**
     * Page count read from the last reply's subtitle; it sizes both pager adapters and the dot
     * row.
     */
    private int pageCount;

    /**
     * Last parsed reply; the edit button passes it on, and the news tab reads its groups when an
     * article is opened.
     */
    private Portfolio portfolio;

    /**
     * Stays false until the first onResume, so only later returns to the screen reload the current
     * tab.
     */
    private boolean resumed = false;

    private PortfolioAnywhereDetailMenuBar menuBar;

    /**
     * Fills a portfolio summary row inside convertView, and does nothing for a null portfolio. The
     * profit text joins the change sign, change and volume, so sign "+", change "1.2" and volume
     * "3.4" give "+1.2/+3.4%". The colour is chosen in order. A non-empty sign takes the green/red
     * pair. Otherwise a change starting with '-' takes the red/green pair. Any other change takes
     * the theme's plain text colour. Both pairs are indexed by the user's up/down colour setting.
     */
    public static void bindPortfolio(Context context, View convertView, Portfolio portfolio) {
        if (portfolio == null) {
            return;
        }
        AppSettings appSetting = PreferenceStore.loadAppSettings(context);

        TextView nameText = (TextView) convertView.findViewById(R.id.text_view_name);
        TextView pageNoText = (TextView) convertView.findViewById(R.id.text_view_page_no);
        TextView profitText = (TextView) convertView.findViewById(R.id.text_view_profit);
        TextView principalText = (TextView) convertView.findViewById(R.id.text_view_principal);
        TextView marketCapText = (TextView) convertView.findViewById(R.id.text_view_market_cap);
        nameText.setText(portfolio.getName());
        // The page-number view shows the category here; onCreate hides this view in the chart
        // header.
        pageNoText.setText(portfolio.getCategory());
        principalText.setText(portfolio.getTurnover());
        marketCapText.setText(portfolio.getPrice());
        profitText.setText(portfolio.getChangeSign() + portfolio.getChange() + "/"
                + portfolio.getChangeSign() + portfolio.getVolume() + "%");

        if (portfolio.getChangeSign().length() > 0) {
            profitText.setTextColor(context.getResources().getColor(
                    ThemeResources.greenRedColorPairs[1][appSetting.getUpDownColor()]));
        } else if (portfolio.getChange().charAt(0) == '-') {
            profitText.setTextColor(context.getResources().getColor(
                    ThemeResources.redGreenColorPairs[1][appSetting.getUpDownColor()]));
        } else {
            profitText.setTextColor(context.getResources().getColor(
                    ThemeResources.darkLightTextColors[appSetting.getTheme()]));
        }
    }

    /**
     * Without a logged-in username it only opens the switch menu with code 101 and builds no
     * views, so none of the fields are set. Otherwise it wires the views and adapters and starts
     * on the details tab with page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWinner mWinner = ((MWinner) getApplication());
        if (mWinner.getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            this.setContentView(R.layout.portfolio_anywhere_detail);
            super.initViews();
            // Page key is the layout key plus a tab suffix; onClick repeats this clear-hook and
            // set-page-name pattern with each tab's own suffix.
            StringBuilder pageKey = new StringBuilder(128);
            pageKey.append(CommonUtils
                    .buildLayoutKey(this.getApplication(), settings.getLanguage(), false, true, true));
            pageKey.append("portfoliodetails");
            CommonUtils.clearHook(this, pageKey.toString());
            super.setPageName(pageKey.toString());

            // userId stays null when the application holds no account.
            if (mWinner.getAccount() != null) {
                userId = mWinner.getAccount().getSymbol();
            }

            pageNo = 1;
            Bundle bundle = this.getIntent().getBundleExtra("bundle");

            // The portfolio id and the headline list are read together, and only when the bundle
            // carries the id.
            if (bundle != null && bundle.getString("portfolio_anywhere_id") != null) {
                portfolioAnywhereId = bundle.getString("portfolio_anywhere_id");
                headlineList = (List<Portfolio>) bundle.getSerializable("headline_list");
            }

            menuBar = (PortfolioAnywhereDetailMenuBar) findViewById(R.id.layout_menu_bar);
            // Clicks from the menu bar's tab entries arrive in onClick below.
            menuBar.setOnClickListener(this);

            methodText = (TextView) findViewById(R.id.text_view_method);

            lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);

            summarySpinner = (Spinner) findViewById(R.id.spinner_portfolio_anywhere_summary_header);
            headerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, headlineList);
            headerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            summarySpinner.setPromptId(ThemeResources.pageTitles[47]);
            summarySpinner.setAdapter(headerAdapter);
            summarySpinner.setOnItemSelectedListener(this);

            boolean hasServer = ((MWinner) this.getApplication())
                    .isDebug();

            chartHeader = findViewById(R.id.layout_chart_header);
            chartHeader.setOnClickListener(this);
            // In the header row the hyphen and page-number fields are hidden.
            chartHeader.findViewById(R.id.text_view_hyphen).setVisibility(View.GONE);
            chartHeader.findViewById(R.id.text_view_page_no).setVisibility(View.GONE);
            webView = (WebView) findViewById(R.id.web_view);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setBackgroundColor(this.getResources().getColor(
                    ThemeResources.lightDarkTextColors[settings.getTheme()]));

            // Both pager adapters are built up front, so switching tabs only swaps the pager's
            // adapter and keeps their state.
            newsAdapter = new SectionedAdapter(this, R.layout.list_item_header);
            detailAdapter = new PortfolioDetailAdapter(this, new Vector<PortfolioItem>(), settings);

            detailLayout = (LinearLayout) findViewById(R.id.layout_portfolio_anywhere_detail);

            viewPager = (ViewPager) this.findViewById(R.id.view_pager);
            viewPager.setOnPageChangeListener(this);
            detailPagerAdapter =
                    new PortfolioDetailPagerAdapter2(detailAdapter, PortfolioAnywhereDetailActivity.this, pageHeaderView);
            newsPagerAdapter = new PortfolioDetailPagerAdapter(newsAdapter,
                    PortfolioAnywhereDetailActivity.this, pageHeaderView);
            // Details pager comes first, matching menu index 0.
            viewPager.setAdapter(detailPagerAdapter);

            pagerDotLayout = (LinearLayout) findViewById(R.id.layout_pager_dot);
            // Selects the spinner entry whose code matches the requested id; the loop stops at the
            // first match, and if nothing matches the spinner keeps its default position.
            for (int i = 0; i < headlineList.size(); i++) {
                Portfolio item = headlineList.get(i);
                if (portfolioAnywhereId.equals(item.getCode())) {
                    summarySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valletro.dzh.BaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        StringBuilder pageKey;
        switch (v.getId()) {
            // Opens the edit screen with the loaded portfolio under "message"; before any reply
            // arrives, the bundle goes out without it.
            case R.id.button_edit:
                Bundle bundle = new Bundle();
                if (portfolio != null) {
                    bundle.putSerializable("message", portfolio);
                }
                CommonUtils
                        .startActivityWithExtras(this, PortfolioAnywhereDetailsEditActivity.class, true, bundle);
                break;
            case R.id.layout_chart_header:
                // Tapping the chart header opens the spinner's portfolio list.
                summarySpinner.performClick();
                break;
            // The allocation tab leaves the pager adapter unchanged, because loadTab("48") hides
            // the list area and shows the chart in the web view.
            case R.id.checked_text_view_asset_allocation:
                menuBar.setSelectedIndex(2);
                titleBar.hideView(R.id.button_edit);
                pageNo = 1;
                loadTab("48");
                pageKey = new StringBuilder(128);
                pageKey.append(CommonUtils.buildLayoutKey(this.getApplication(), settings.getLanguage(), false, true, true));
                pageKey.append("portfolioallocation");
                CommonUtils.clearHook(PortfolioAnywhereDetailActivity.this, pageKey.toString());
                PortfolioAnywhereDetailActivity.super.setPageName(pageKey.toString());
                break;
            case R.id.checked_text_view_portfolio_news:
                menuBar.setSelectedIndex(1);
                // The edit button is shown only on the details tab and hidden on the other two.
                titleBar.hideView(R.id.button_edit);
                pageNo = 1;
                // Adapter is swapped before loadTab, so the reply's notifyDataSetChanged reaches
                // the adapter that is on screen.
                viewPager.setAdapter(newsPagerAdapter);
                loadTab("47");
                pageKey = new StringBuilder(128);
                pageKey.append(CommonUtils.buildLayoutKey(this.getApplication(), settings.getLanguage(), false, true, true));
                pageKey.append("portfolionews");
                CommonUtils.clearHook(PortfolioAnywhereDetailActivity.this, pageKey.toString());
                PortfolioAnywhereDetailActivity.super.setPageName(pageKey.toString());
                break;
            case R.id.checked_text_view_portfolio_details:
                menuBar.setSelectedIndex(0);
                titleBar.showView(R.id.button_edit);
                pageNo = 1;
                viewPager.setAdapter(detailPagerAdapter);
                loadTab("46");
                pageKey = new StringBuilder(128);
                pageKey.append(CommonUtils.buildLayoutKey(this.getApplication(), settings.getLanguage(), false, true, true));
                pageKey.append("portfoliodetails");
                CommonUtils.clearHook(PortfolioAnywhereDetailActivity.this, pageKey.toString());
                PortfolioAnywhereDetailActivity.super.setPageName(pageKey.toString());
                break;
            default:
                super.onClick(v);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row and opens the portfolio spinner. Other positions move down
        // by one to index the adapter, so tapping position 3 uses item 2.
        if (position == 0) {
            summarySpinner.performClick();
            return;
        }
        position--;
        boolean hasServer = ((MWinner) this.getApplication())
                .isDebug();
        if (position < 0) {
            return;
        }
        Bundle bundle;
        // Action depends on the open tab; the allocation tab (index 2) has no list action.
        switch (menuBar.getSelectedIndex()) {
            case 0:
                PortfolioItem pi = detailAdapter.getItem(position);
                bundle = new Bundle();
                bundle.putString("symbol", pi.getSymbol());
                // A stock row opens TeletextActivity in debug mode and QuoteActivity otherwise,
                // passing only the symbol.
                CommonUtils.startActivityWithExtras(this, hasServer ? TeletextActivity.class : QuoteActivity.class, false, bundle);
                break;
            case 1:
                Object obj = newsAdapter.getItem(position);
                // Only Suggestion items open an article; any other item, such as a section header,
                // does nothing.
                if (obj instanceof Suggestion) {
                    Suggestion suggestion = (Suggestion) obj;
                    bundle = new Bundle();
                    // Section and in-section position let the news screen page within the tapped
                    // group; it gets a clone of that group's item Vector.
                    int section = newsAdapter.getSectionForPosition(position);
                    int p = newsAdapter.getPositionInSection(position);
                    bundle.putString("news_id", suggestion.getCode());
                    bundle.putString(
                            "source_id",
                            settings.getLanguage() == 0 ? ThemeResources.marketCodes[1]
                                    : ThemeResources.marketCodes[0]);
                    bundle.putInt("category_id", 61);
                    bundle.putInt("page_no", pageNo);
                    bundle.putInt("position", p);
                    bundle.putSerializable(
                            "headline_list",
                            (Serializable) (List) ((Vector) portfolio.getGroups().get(section).getItems()).clone());
                    CommonUtils.startActivityWithExtras(this, NewsContentActivity.class, true, bundle);
                }
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Switching portfolio resets to page 1 and reloads whichever tab is open, keeping the tab.
        Portfolio portfolio = headerAdapter.getItem(position);
        pageNo = 1;
        portfolioAnywhereId = portfolio.getCode();
        switch (menuBar.getSelectedIndex()) {
            case 0:
                this.loadTab("46");
                break;
            case 1:
                this.loadTab("47");
                break;
            case 2:
                this.loadTab("48");
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView
     * )
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Loads different portfolio tabs according to the request code.
     *
     * @param requestCode
     */
    private void loadTab(String requestCode) {
        // Each known code shows the progress dialog and runs a new RequestTask with the code and
        // its URL; the reply comes back through parseResponse and onDataReceived under the same
        // code.
        if (requestCode.equals("46")) {
            detailLayout.setVisibility(View.VISIBLE);
            // Details show the real-time label on page 1 or in debug mode, and the delayed-quote
            // label on later pages otherwise.
            methodText.setText((pageNo == 1 || ((MWinner) this.getApplication())
                    .isDebug()) ?
                    R.string.real_time_by_request
                    : R.string.portfolio_anywhere_delay_quote);
            progressDialog.show();
            requestTask = new RequestTask();
            requestTask.execute(requestCode, UrlBuilder.buildPortfolioListUrlForMember(userId, portfolioAnywhereId,
                    settings.getLanguage(), pageNo, ((MWinner) this.getApplication()).isDebug()));
        } else if (requestCode.equals("47")) {
            detailLayout.setVisibility(View.VISIBLE);
            methodText.setText(R.string.real_time_by_request);
            progressDialog.show();
            requestTask = new RequestTask();
            requestTask.execute(requestCode, UrlBuilder.buildPortfolionHisUrl(userId, portfolioAnywhereId,
                    settings.getLanguage(), pageNo));
        } else if (requestCode.equals("48")) {
            // Allocation hides the list area and loads its chart straight into the web view, but
            // still requests the same history URL as the news tab, so the header and dots are
            // refreshed too.
            detailLayout.setVisibility(View.INVISIBLE);
            methodText.setText(R.string.real_time_by_request);
            webView.loadUrl(UrlBuilder.buildPortfolioDistUrlForMember(userId, portfolioAnywhereId,
                    settings.getLanguage(), settings.getTheme()));
            progressDialog.show();
            requestTask = new RequestTask();
            requestTask.execute(requestCode, UrlBuilder.buildPortfolionHisUrl(userId, portfolioAnywhereId,
                    settings.getLanguage(), pageNo));
        } else {
            // Any other code returns before setFreshness, so nothing is requested or changed.
            return;
        }

        super.setFreshness(2, false);
    }

    @Override
    public List<?> parseResponse(String requestCode, String content) {
        if (requestCode.equals("46")) {
            List<Portfolio> list = new Vector<Portfolio>();
            // A reply of "1" or "2" counts as no data and gives an empty list, which
            // onDataReceived ignores. The second Portfolio argument (0, 1, 2) tells the parser
            // which of the three tabs the text came from.
            if (!content.equals("1")
                    && !content.equals("2")) {
                list.add(new Portfolio(content, 0));
            }
            return list;
        }
        if (requestCode.equals("47")) {
            List<Portfolio> list = new Vector<Portfolio>();
            if (!content.equals("1")
                    && !content.equals("2")) {
                list.add(new Portfolio(content, 1));
            }
            return list;
        }
        if (requestCode.equals("48")) {
            List<Portfolio> list =
                    new Vector<Portfolio>();
            if (!content.equals("1")
                    && !content.equals("2")) {
                list.add(new Portfolio(content, 2));
            }
            return list;
        }
        // Codes other than the three tab codes produce null.
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions start at 0 and pageNo starts at 1, so position 2 requests page 3.
        pageNo = position + 1;
        switch (menuBar.getSelectedIndex()) {
            case 0:
                loadTab("46");
                break;
            case 1:
                loadTab("47");
                break;
            // The allocation tab is not paged, so page turns there load nothing.
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDataReceived(String requestCode, List<?> list) {
        // A reply with no data leaves everything from the previous reply on screen.
        if (list.size() == 0) {
            return;
        }
        portfolio = (Portfolio) list.get(0);
        // Subtitle carries the page count as a decimal integer.
        pageCount = Integer.parseInt(portfolio.getSubtitle());
        if (pageCount == 0) {
            detailLayout.setVisibility(View.INVISIBLE);
        }
        detailPagerAdapter.setPageCount(pageCount);
        newsPagerAdapter.setPageCount(pageCount);
        LayoutInflater inflater = LayoutInflater.from(this);
        pagerDotLayout.removeAllViews();
        // One dot per page; the dot for the current page swaps its plain image for the highlighted
        // one. With pageCount 3 and pageNo 2, only the second dot is highlighted.
        for (int i = 0; i < pageCount; i++) {
            View viewDot = inflater.inflate(R.layout.pager_dot, null);
            if (pageNo == (i + 1)) {
                View viewBlackDot = viewDot.findViewById(R.id.image_view_dot);
                viewBlackDot.setVisibility(View.GONE);
                View viewWhiteDot = viewDot.findViewById(R.id.image_view_dot_highlight);
                viewWhiteDot.setVisibility(View.VISIBLE);
            }
            pagerDotLayout.addView(viewDot);
        }
        // The last-update line shows the market-value field of the reply.
        lastUpdateText.setText(portfolio.getMarketValue());
        detailPagerAdapter.setPortfolio(portfolio);
        newsPagerAdapter.setPortfolio(portfolio);

        //Set header
        bindPortfolio(this, chartHeader, portfolio);

        // Only the adapter of the tab that made the request is refreshed; a "48" reply updates
        // just the header, the dots and the page counts.
        if (requestCode.equals("46")) {
            detailAdapter.setItems(portfolio.getStocks());
            detailAdapter.notifyDataSetChanged();
            detailPagerAdapter.notifyDataSetChanged();
        } else if (requestCode.equals("47")) {
            newsAdapter.clearSections();
            List<ItemGroup> articleGroups = portfolio.getGroups();
            // Each group becomes a section titled "<code> <title>" that lists its own items.
            for (ItemGroup group : articleGroups) {
                newsAdapter.addSection(group.getCode() + " " + group.getTitle(),
                        new NewsHeadlineAdapter(this, group.getItems()));
            }
            newsPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen reloads the open tab with the current pageNo and portfolio, so
        // changes made on the edit screen are shown.
        if (resumed) {
            switch (menuBar.getSelectedIndex()) {
                case 0:
                    loadTab("46");
                    break;
                case 1:
                    loadTab("47");
                    break;
                case 2:
                    loadTab("48");
                    break;
            }
        }
        resumed = true;
    }
}
