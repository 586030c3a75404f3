/*
 * Feeds pages to a ViewPager. Each page is a list with a header showing one portfolio, and every
 * page shares one sectioned adapter and one item-click listener. There are no pages until
 * setPageCount is called. setPortfolio should be called before pages are created. Pages are
 * rebuilt, not reused, on each data change.
 */
package com.valletro.android.adapter;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valletro.android.model.Portfolio;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.PortfolioAnywhereDetailActivity;
import com.valletro.tanrich.R;

public class PortfolioDetailPagerAdapter extends PagerAdapter {

    private int pageCount;
    private Portfolio portfolio;
    private SectionedAdapter sectionAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private View anchorView;

    public PortfolioDetailPagerAdapter(SectionedAdapter sectionAdapter,
                                       AdapterView.OnItemClickListener itemClickListener,
                                       View anchorView) {
        this.sectionAdapter = sectionAdapter;
        this.itemClickListener = itemClickListener;
        // Starts at zero, so the pager shows nothing until setPageCount is called.
        this.pageCount = 0;
        this.anchorView = anchorView;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Builds a page by inflating a list view, adding a header bound to the current portfolio, and
     * attaching the shared section adapter. The page is placed at child index 0 of the pager.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = (LayoutInflater)
                container.getContext().getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);

        // pageview
        View pageView = inflater.inflate(R.layout.portfolio_anywhere_detail_page, null);
        ListView lvPortfolio = (ListView) pageView.findViewById(R.id.list_view_portfolio_anywhere_detail);
        lvPortfolio.setOnItemClickListener(this.itemClickListener);

        // header for portfolio list view
        View pfInfo = inflater.inflate(R.layout.list_item_portfolio_anywhere_detail_header, null);
        // The header shows whatever portfolio setPortfolio last stored, so that call should come
        // before the pager creates pages.
        PortfolioAnywhereDetailActivity.bindPortfolio(container.getContext(), pfInfo, this.portfolio);
        lvPortfolio.addHeaderView(pfInfo);

        ((MWinner)container.getContext().getApplicationContext()).isDebug();
        // The same adapter instance goes to every page, so all pages list the same sections and
        // rows.
        lvPortfolio.setAdapter(this.sectionAdapter);

        ((ViewPager) container).addView(pageView, 0);

        // The page view itself is the key object, which is why isViewFromObject compares it to the
        // container view by identity.
        return pageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View container, Object pageView) {
        return container == (View) pageView;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every page on notifyDataSetChanged,
        // so a new portfolio or page count reaches existing pages.
        return POSITION_NONE;
    }

    public void setPortfolio(Portfolio pf) {
        this.portfolio = pf;
    }

    /**
     * ViewPager expects notifyDataSetChanged after the count changes; otherwise it reports the
     * mismatch with an IllegalStateException.
     */
    public void setPageCount(int count) {
        pageCount = count;
    }
}
