/*
 * Supplies ViewPager pages, each a ListView of portfolio detail rows topped by a header that
 * describes the portfolio. All pages share the one PortfolioDetailAdapter passed in, so they show
 * the same items. The page count starts at zero and each header reads the portfolio last given to
 * setPortfolio, so callers set both and then notify the pager. Every page reports POSITION_NONE,
 * so a notify rebuilds all pages with fresh headers.
 */
package com.valletro.android.adapter;

import android.content.Context;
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

public class PortfolioDetailPagerAdapter2 extends PagerAdapter {


	private PortfolioDetailAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private View headerView;
	private int pageCount;
	private Portfolio portfolio;

	public PortfolioDetailPagerAdapter2(PortfolioDetailAdapter adapter, AdapterView.OnItemClickListener listener, View headerView) {
		this.adapter = adapter;
		itemClickListener = listener;
		pageCount = 0;
		this.headerView = headerView;
	}

  @Override
  public int getCount() {
    return pageCount;
  }

	@Override
	public Object instantiateItem(View collection, int position) {

		// Each page inflates and binds its own header when it is created, so a later setPortfolio
		// shows only after the page is rebuilt.
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.portfolio_anywhere_detail_page, null);
		ListView lv = (ListView)view.findViewById(R.id.list_view_portfolio_anywhere_detail);
		lv.setOnItemClickListener(itemClickListener);
		View header = inflater.inflate(R.layout.list_item_portfolio_anywhere_detail_header, null);
		PortfolioAnywhereDetailActivity.bindPortfolio(collection.getContext(), header, portfolio);
		// The header is added before setAdapter, which older ListView versions require.
		lv.addHeaderView(header);
		((MWinner)collection.getContext().getApplicationContext()).isDebug();
		lv.setAdapter(adapter);		
		((ViewPager) collection).addView(view, 0);
		// The page view itself is returned as the key, so isViewFromObject can compare by identity
		// and destroyItem can remove it directly.
		return view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);

	}

	@Override
	public void finishUpdate(View arg0) {
	}

	public void setPortfolio(Portfolio portfolio) {
		this.portfolio = portfolio;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((View) arg1);
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores what it receives, so pages are always
		// rebuilt from the current portfolio.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	/**
	 * The pager shows no pages until this is given a positive count. The change takes effect after
	 * notifyDataSetChanged.
	 */
	public void setPageCount(int count) {
		pageCount = count;
	}

}
