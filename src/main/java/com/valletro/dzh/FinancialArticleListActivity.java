/*
 * Shows financial articles in two tabs, special and people, each with its own list and adapter
 * sharing one ListView. onCreate picks the starting tab from the page_id extra and requests its
 * articles. parseResponse and onDataReceived dispatch on the same keys, "18" and "19". Tab buttons
 * swap the adapter through selectTab and fetch a tab's articles only while its list is still
 * empty. Tapping an article opens the content activity with a snapshot of the active tab's list.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.FinancialArticleAdapter;
import com.valletro.android.model.Suggestion;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

public class FinancialArticleListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private ToggleButton peopleButton;
	private ToggleButton specialButton;

	private FinancialArticleAdapter peopleAdapter;
	private FinancialArticleAdapter specialAdapter;

	private List<Suggestion> peopleItems;
	private List<Suggestion> specialItems;

	// 3: special articles ("18"), 4: people articles ("19")
	private int typeId;
	
	private int pageId;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a data store the menu is opened and setup stops here, so views, lists and
		// adapters stay null.
		if (((MWinner) getApplication()).getDataStore() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		this.setContentView(R.layout.financial_article_list);

		Bundle bundle = getIntent().getBundleExtra("bundle");

		if (bundle != null) {
			// page_id defaults to 20, so a bundle without it opens the special tab (typeId 3); any
			// other value, such as 21, opens the people tab (typeId 4).
			pageId = bundle.getInt("page_id", 20);
			if (pageId == 20) {
				typeId = 3;
			} else {
				typeId = 4;
			}
		}

		super.setPageId(pageId);

		peopleButton = (ToggleButton) findViewById(R.id.button_people);
		peopleButton.setOnClickListener(this);

		specialButton = (ToggleButton) findViewById(R.id.button_special);
		specialButton.setOnClickListener(this);

		// onDataReceived refills these same list objects in place, so each adapter keeps wrapping
		// its list and never needs replacing.
		specialItems = new Vector<Suggestion>();
		specialAdapter = new FinancialArticleAdapter(this, specialItems);

		peopleItems = new Vector<Suggestion>();
		peopleAdapter = new FinancialArticleAdapter(this, peopleItems);

		listView = (ListView) findViewById(R.id.list_view);
		((MWinner) getApplication()).isDebug();
		listView.setOnItemClickListener(this);

		selectTab(typeId);
		progressDialog.show();
		requestTask = new RequestTask();
		// The request key follows typeId: "18" fetches special articles and "19" fetches people
		// articles. parseResponse and onDataReceived dispatch on the same keys.
		requestTask.execute(new String[] {
				typeId == 3 ? "18" : "19",
				UrlBuilder.buildFaUrl(settings.getLanguage(), typeId) });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((MWinner) getApplication()).isDebug();
		if (position < 0) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("type_id", typeId);
		bundle.putInt("position", position);
		// The active tab's Vector is shallow-cloned and passed as a Serializable together with the
		// tapped position. The content activity gets a snapshot, so later refreshes of the live
		// list don't change it.
		bundle.putSerializable("headline_list",
				typeId == 3 ?
						(Vector<Suggestion>) ((Vector<Suggestion>) specialItems).clone() :
							(Vector<Suggestion>) ((Vector<Suggestion>) peopleItems).clone());
		CommonUtils.startActivityWithExtras(this,
				FinancialArticleContentActivity.class, true, bundle);
	}

	@Override
	public List<?> parseResponse(String uri, String data) {
		if (uri.equals("18") || uri.equals("19")) {
			// The reply is split on "#" and only its second section is read. That section is split
			// on "|" and each piece becomes one Suggestion, so "x#a|b" yields two articles built
			// from "a" and "b".
			CountableCursor cTemp = CursorFactory.create(data, "#");
			// skip the first section
			cTemp.next();
			CountableCursor cArticle = CursorFactory.create(cTemp.next(), "|");
			List<Suggestion> articles = new Vector<Suggestion>();
			while (cArticle.hasMore()) {
				Suggestion article = new Suggestion(cArticle.next());
				articles.add(article);
			}
			return articles;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String uri, List<?> list) {
		// The list is replaced, not appended, so reloading a tab never duplicates articles; only
		// the matching tab's adapter is notified.
		if (uri.equals("18")) {
			specialItems.clear();
			specialItems.addAll((List<Suggestion>) list);
			specialAdapter.notifyDataSetChanged();
		} else if (uri.equals("19")) {
			peopleItems.clear();
			peopleItems.addAll((List<Suggestion>) list);
			peopleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_people:
			typeId = 4;
			// Articles are fetched only while this tab's list is empty; once they are loaded,
			// switching back just shows the existing list.
			if (peopleItems.size() == 0) {
				progressDialog.show();
				requestTask = new RequestTask();
				requestTask.execute(new String[] { "19",
						UrlBuilder.buildFaUrl(settings.getLanguage(), typeId) });
			}
			super.setFreshness(2, false);
			break;
		case R.id.button_special:
			typeId = 3;
			if (specialItems.size() == 0) {
				progressDialog.show();
				requestTask = new RequestTask();
				requestTask.execute(new String[] { "18",
						UrlBuilder.buildFaUrl(settings.getLanguage(), typeId) });
			}
			super.setFreshness(2, false);
			break;
		}
		selectTab(typeId);
	}

	/**
	 * Checks and disables the chosen tab's button so it can't be tapped again, and enables the
	 * other. It points the list, page title and refresh parameters at that tab; values other than
	 * 3 and 4 change nothing.
	 */
	private void selectTab(int typeId) {
		switch (typeId) {
		case 3:
			specialButton.setChecked(true);
			specialButton.setEnabled(false);
			peopleButton.setChecked(false);
			peopleButton.setEnabled(true);
			listView.setAdapter(specialAdapter);
			super.setPageTitle(getString(R.string.page_title_financial_article_special));
			super.setRefreshParams(new String[] { "18",
					UrlBuilder.buildFaUrl(settings.getLanguage(), typeId) });
			break;
		case 4:
			specialButton.setChecked(false);
			specialButton.setEnabled(true);
			peopleButton.setChecked(true);
			peopleButton.setEnabled(false);
			listView.setAdapter(peopleAdapter);
			super.setPageTitle(getString(R.string.page_title_financial_article_people));
			super.setRefreshParams(new String[] { "19",
					UrlBuilder.buildFaUrl(settings.getLanguage(), typeId) });
			break;
		}
	}
}
