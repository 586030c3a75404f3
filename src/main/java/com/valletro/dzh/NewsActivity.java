/*
 * Builds a two-row menu from parallel arrays of category ids and title strings, and each row
 * carries the themed news icon and the headline screen as its target. A tap turns the row into a
 * Bundle for that screen: the first market code as source, the row title, the category id, and
 * company_news set to false.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.adapter.MenuAdapter;
import com.valletro.android.model.ColumnSpec;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

/**
 * The news hub (page 4): one row per news category; a row opens its headline list
 * (NewsHeadlineActivity) with the row's source, title and category.
 */
public class NewsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** Category ids of the rows, in row order: market news, company news. */
	private static final int[] CATEGORIES = { 71, 61 };
	/**
	 * Must stay index-aligned with CATEGORIES, because the loop reads both arrays with the same
	 * index. A shorter TITLES would throw.
	 */
	private static final int[] TITLES = { R.string.news_menu_market_news, R.string.news_menu_company_news };

	private List<ColumnSpec> menuItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In a process without server settings, the screen hands off to the switch menu before any
		// list is built.
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContentView(R.layout.news);
		setPageId(4);
		menuItems = new Vector<ColumnSpec>();
		for (int i = 0; i < CATEGORIES.length; i++) {
			menuItems.add(new ColumnSpec(TITLES[i], ThemeResources.newsIcons[settings.getTheme()], false,
					NewsHeadlineActivity.class, CATEGORIES[i]));
		}
		ListView listView = (ListView) findViewById(R.id.list_view_news_menu);
		listView.setAdapter(new MenuAdapter(this, menuItems, R.layout.list_item_news_menu));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ColumnSpec item = menuItems.get(position);
		Bundle bundle = new Bundle();
		// Every row uses the first market code, so only the category tells the rows apart.
		bundle.putString("source_id", ThemeResources.marketCodes[0]);
		bundle.putString("title", getString(item.getKey()));
		// getOrder returns the category id passed as the constructor's fifth argument, for example
		// 61 for the company news row.
		bundle.putInt("category_id", item.getOrder());
		bundle.putBoolean("company_news", false);
		CommonUtils.startActivityWithExtras(this, item.getType(), false, bundle);
	}
}
