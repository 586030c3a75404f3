/*
 * Renders each PortfolioItem as one detail row of a list. Rows are recycled, and each view that
 * getView touches is rewritten on every bind, so nothing carries over from the previous item. The
 * colors and icons come from ThemeResources tables, indexed by the theme and up/down color
 * settings.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.PortfolioItem;
import com.valletro.tanrich.R;

import java.util.List;

public class PortfolioDetailAdapter extends ArrayAdapter< PortfolioItem > {

	private LayoutInflater inflater;
	private int displayMode;
	private int colorMode, themeIndex;

	/**
	 * The settings are copied into int fields once, so later changes to appSettings do not reach
	 * this adapter. colorMode picks the row of greenRedColorPairs, redGreenColorPairs and
	 * darkLightTextColors.
	 */
	public PortfolioDetailAdapter(Context context, List< PortfolioItem > items, AppSettings appSettings) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
		displayMode = appSettings.getLanguage();
		colorMode = appSettings.getTheme();
		// The value returned by getUpDownColor is used below as the theme row index into the
		// ThemeResources icon and color tables, so it must stay within their bounds.
		themeIndex = appSettings.getUpDownColor();
	}

	/**
	 * Replaces the contents in place through ArrayAdapter's clear and add, so the list view bound
	 * to this adapter sees the new items. An empty list leaves the adapter empty.
	 */
	public void setItems(List< PortfolioItem > items) {
		super.clear();
		for (PortfolioItem item : items) {
			super.add(item);
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A view is inflated only when none is given. Any recycled view is assumed to use this row
		// layout.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_portfolio_anywhere_detail, parent, false);
		}
		
		// The code gets the exchange suffix, so code 700 shows as 700.HK. Side "0" selects the
		// first icon of the theme's pair, and any other side value selects the second.
		PortfolioItem si = super.getItem(position);
		((TextView)view.findViewById(R.id.text_view_name)).setText(si.getName());
		((TextView)view.findViewById(R.id.text_view_symbol)).setText(si.getCode() + ".HK");
		((ImageView) view.findViewById(R.id.image_view_pos)).
				setImageResource(si.getSide().equals("0") ?
						ThemeResources.portfolioAnywhereIconPairs[themeIndex][0] :
						ThemeResources.portfolioAnywhereIconPairs[themeIndex][1]);
		((TextView)view.findViewById(R.id.text_view_last)).setText(si.getPrice());
		((TextView)view.findViewById(R.id.text_view_share)).setText(si.getQuantity());
		((TextView)view.findViewById(R.id.text_view_entry)).setText(si.getEntryPrice());
		((TextView)view.findViewById(R.id.text_view_cost)).setText(si.getCost());
		((TextView)view.findViewById(R.id.text_view_change)).setText(si.getChange());
		((TextView)view.findViewById(R.id.text_view_pct_change)).setText(si.getChangePercent());
		((TextView)view.findViewById(R.id.text_view_market_cap)).setText(si.getMarketCap());
		((TextView)view.findViewById(R.id.text_view_industry)).setText(si.getIndustry());
		TextView textViewProfit = (TextView)view.findViewById(R.id.text_view_profit);
		// With currency "$", profit "120" and percent "4.5", the text reads $120/$4.5%. An empty
		// currency gives 120/4.5%.
		textViewProfit.setText(si.getCurrency() + si.getProfit() + "/" + si.getCurrency() + si.getProfitPercent() + "%");
		// Any non-empty currency uses the green/red pair. Otherwise a leading '-' on the profit
		// selects the red/green pair, and anything else selects the dark/light text color. With an
		// empty currency the profit must be non-empty, because its first character is read.
		textViewProfit.setTextColor(si.getCurrency().length() > 0 ?
				view.getResources().getColor(ThemeResources.greenRedColorPairs[colorMode][themeIndex]) :
				si.getProfit().charAt(0) == '-' ?
						view.getResources().getColor(ThemeResources.redGreenColorPairs[colorMode][themeIndex]) :
						view.getResources().getColor(ThemeResources.darkLightTextColors[colorMode]));
		
		// A positive change value shows the up-arrow background, a negative one the down arrow,
		// and exactly zero the gray arrow.
		view.findViewById(R.id.layout_change).setBackgroundResource(
					si.getChangeValue() > 0 ? ThemeResources.watchListArrowUpIcons[themeIndex] :
						si.getChangeValue() < 0 ? ThemeResources.watchListArrowDownIcons[themeIndex] :
						R.drawable.watch_list_arrow_gray);
		return view;
	}

}
