/*
 * Lists, creates and deletes the member's portfolios on the server, with each request built from
 * the logged-on account. Every action goes through load(), which shows progress and starts a
 * request tagged with its code. parseResponse turns the list reply into Portfolio objects and
 * every other reply into one Integer. onDataReceived then either refreshes the adapter or, after a
 * successful create or delete, requests the list again. The list is also fetched on every resume,
 * so it is current when returning from the detail screen.
 */
package com.valletro.dzh;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.PortfolioNameAdapter;
import com.valletro.android.model.Portfolio;
import com.valletro.tanrich.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The logged-on member's Portfolio Anywhere portfolios (page 44), a Home Quote-tab row: "40" lists
 * them ("pid;name|...", "1" when there are none); a tap opens the detail (page 47) with the list;
 * the name field creates one ("41") and in edit mode a row's delete button removes it ("42"). Both
 * answer an integer, > 0 on success, after which the list is loaded again.
 */
public class PortfolioAnywhereActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ArrayList<Portfolio> portfolios = new ArrayList<Portfolio>();
	private PortfolioNameAdapter adapter;
	/**
	 * Toggled by the edit button and handed to the adapter on each toggle.
	 */
	private boolean editMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContentView(R.layout.portfolio_anywhere);
		setPageId(44);
		adapter = new PortfolioNameAdapter(this, portfolios, this);
		ListView list = (ListView) findViewById(R.id.list_view_portfolio);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.button_add).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null only when onCreate returned early for a fresh process, so then no
		// request goes out.
		if (adapter != null) {
			reload();
		}
	}

	private void reload() {
		load("40", UrlBuilder.buildPortfolioUrl(settings.getLanguage(), ((MWinner) getApplication()).getAccount()));
	}

	private void load(String code, String url) {
		progressDialog.show();
		requestTask = new RequestTask();
		requestTask.execute(code, url);
	}

	@Override
	public void onClick(View v) {
		MWinner app = (MWinner) getApplication();
		if (v.getId() == R.id.button_edit) {
			editMode = !editMode;
			adapter.setEditMode(editMode);
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.button_delete) {
			// The button's tag holds its row index into portfolios.
			Portfolio portfolio = portfolios.get((Integer) v.getTag());
			load("42", UrlBuilder.buildDeletePortfolioUrl(app.getAccount(), portfolio.getCode()));
		} else if (v.getId() == R.id.button_add) {
			EditText nameText = (EditText) findViewById(R.id.edit_text_name);
			String name = nameText.getText().toString().trim();
			if (name.length() == 0) {
				showMessage(getString(R.string.incorrect_input));
				return;
			}
			// The field is cleared as soon as the request is sent, whatever the reply turns out to
			// be.
			nameText.setText("");
			// The name is URL-encoded before it goes into the create URL along with the account.
			load("41", UrlBuilder.buildCreatePortfolioUrl(app.getAccount(), Uri.encode(name)));
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("portfolio_anywhere_id", portfolios.get(position).getCode());
		// The current list is passed as a copy under the key headline_list.
		bundle.putSerializable("headline_list", new ArrayList<Portfolio>(portfolios));
		CommonUtils.startActivityWithExtras(this, PortfolioAnywhereDetailActivity.class, false, bundle);
	}

	@Override
	public List<?> parseResponse(String code, String body) {
		List<Object> list = new Vector<Object>();
		if (code.equals("40")) {
			// A bare "1" means no portfolios and gives an empty list. Otherwise
			// "7;Growth|9;Income" gives two records, each handed whole to the Portfolio
			// constructor, and empty records such as one after a trailing '|' are skipped.
			if (!body.trim().equals("1")) {
				for (String record : body.trim().split("\\|")) {
					if (record.length() > 0) {
						list.add(new Portfolio(record, 0));
					}
				}
			}
			return list;
		}
		try {
			// A non-numeric reply becomes 0, so onDataReceived can always cast to Integer and
			// treat it as a failure.
			list.add(Integer.parseInt(body.trim()));
		} catch (NumberFormatException e) {
			list.add(0);
		}
		return list;
	}

	@Override
	public void onDataReceived(String code, List<?> data) {
		if (code.equals("40")) {
			// The list is replaced, not merged, so a deleted portfolio drops out.
			portfolios.clear();
			portfolios.addAll((List<Portfolio>) data);
			adapter.notifyDataSetChanged();
		} else if ((Integer) data.get(0) > 0) {
			reload();
		} else {
			showErrorDialog(8);
		}
	}
}
