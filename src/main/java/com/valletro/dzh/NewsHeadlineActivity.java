/*
 * Pages through headlines with one request "9" per page and gathers the results in a single list
 * that backs the adapter. pageNo records the page last requested: onDataReceived uses it to choose
 * between replacing and appending, and More asks for pageNo + 1. A tapped row passes a copy of
 * everything loaded so far, plus its index, so the article screen can step through the same
 * headlines.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.NewsHeadlineAdapter;
import com.valletro.android.model.Suggestion;
import com.valletro.tanrich.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Headlines of one news source and category (page 14), optionally of one symbol, PAGE_SIZE a page;
 * "More" appends the next page while the last one came back full, Refresh reloads page 1. A headline opens
 * NewsContentActivity with the list loaded so far.
 */
public class NewsHeadlineActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int PAGE_SIZE = 20;

	private String sourceId;
	private String symbol;
	private int categoryId;
	private boolean companyNews;
	/**
	 * The page of the last request sent. It is set before sending, so the reply handler knows
	 * whether to clear the list.
	 */
	private int pageNo;
	private ArrayList<Suggestion> headlines = new ArrayList<Suggestion>();
	private NewsHeadlineAdapter adapter;
	private Button moreButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContentView(R.layout.news_headline);
		setPageId(14);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		sourceId = bundle.getString("source_id");
		categoryId = bundle.getInt("category_id");
		companyNews = bundle.getBoolean("company_news");
		symbol = bundle.getString("symbol");
		// Without a "title" extra the page keeps its default title.
		if (bundle.getString("title") != null) {
			setPageTitle(bundle.getString("title"));
		}
		ListView listView = (ListView) findViewById(R.id.list_view_news_list);
		moreButton = (Button) findViewById(R.id.button_more_news);
		moreButton.setOnClickListener(this);
		adapter = new NewsHeadlineAdapter(this, headlines);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadPage(1);
	}

	private void loadPage(int page) {
		pageNo = page;
		String url = UrlBuilder.buildNewsListUrl((MWinner) getApplication(), sourceId, categoryId, page, PAGE_SIZE,
				settings.getLanguage(), symbol, 0);
		progressDialog.show();
		requestTask = new RequestTask();
		requestTask.execute("9", url);
	}

	@Override
	public void onDataReceived(String code, List<?> data) {
		if (!code.equals("9") || data == null) {
			return;
		}
		// Page 1 (the first load or Refresh) replaces the list, and later pages append. Two full
		// pages of 20 give 40 rows.
		if (pageNo == 1) {
			headlines.clear();
		}
		headlines.addAll((Collection<Suggestion>) data);
		adapter.notifyDataSetChanged();
		// A full page of 20 may have more behind it, so More shows; a page of 7 hides it. If the
		// last page holds exactly 20, the next request comes back short and hides More then.
		moreButton.setVisibility(data.size() >= PAGE_SIZE ? View.VISIBLE : View.GONE);
		// The dialog appears only when the whole list is empty; an empty later page just hides
		// More.
		if (headlines.isEmpty()) {
			showErrorDialog(10);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_more_news) {
			loadPage(pageNo + 1);
		} else if (v.getId() == R.id.button_refresh) {
			loadPage(1);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("news_id", headlines.get(position).getCode());
		bundle.putString("source_id", sourceId);
		bundle.putInt("category_id", categoryId);
		// page_no here is always at least 1, so Back on the article screen finishes rather than
		// going home.
		bundle.putInt("page_no", pageNo);
		bundle.putBoolean("company_news", companyNews);
		bundle.putInt("position", position);
		// Passed as a copy, so later loads on this screen leave the article screen's list
		// unchanged.
		bundle.putSerializable("headline_list", new ArrayList<Suggestion>(headlines));
		CommonUtils.startActivityWithExtras(this, NewsContentActivity.class, false, bundle);
	}
}
