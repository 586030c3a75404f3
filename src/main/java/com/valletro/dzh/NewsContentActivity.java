/*
 * Loads and renders one news item, either straight from the bundle's news_id or through a spinner
 * over headlines passed in by the list screen. Every load sends request "11" built from the
 * current sourceId and newsId, and onDataReceived writes the reply into the WebView as three HTML
 * blocks. newsId is the shared state: the spinner replaces it before each load and the share
 * button reads it, so sharing always names the article currently shown.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.Suggestion;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * One news article (page 11): request "11" gives a Suggestion (remark = time, display name =
 * headline, short name = body HTML). With a headline_list a spinner over it switches article;
 * the title bar zooms the text and shares the article's redirect link. Opened from a push alert
 * (page_no -1), Back goes to the home screen.
 */
public class NewsContentActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	private String newsId;
	private String sourceId;
	private List<Suggestion> headlines;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		setContentView(R.layout.news_content);
		setPageId(11);
		// The "bundle" extra is required; a launch without it fails here.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		newsId = bundle.getString("news_id");
		sourceId = bundle.getString("source_id");
		// Unchecked cast of the serialized list. Its order matches the spinner rows and the
		// "position" extra.
		headlines = (List<Suggestion>) bundle.getSerializable("headline_list");
		webView = (WebView) findViewById(R.id.web_view);
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		if (headlines == null) {
			spinner.setVisibility(View.GONE);
			load();
		} else {
			ArrayAdapter<Suggestion> spinnerAdapter = new ArrayAdapter<Suggestion>(this,
					android.R.layout.simple_spinner_item, headlines);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			// "position" indexes headline_list and is passed by the headline screen.
			spinner.setSelection(bundle.getInt("position"));
			// the first selection callback loads the article
			spinner.setOnItemSelectedListener(this);
		}
	}

	private void load() {
		progressDialog.show();
		requestTask = new RequestTask();
		requestTask.execute("11", UrlBuilder.buildNewsUrl((MWinner) getApplication(), sourceId, newsId,
				settings.getLanguage(), 0));
	}

	@Override
	public void onDataReceived(String code, List<?> data) {
		// Other codes, and null or empty data, leave the page as it is.
		if (code.equals("11") && data != null && data.size() > 0) {
			Suggestion news = (Suggestion) data.get(0);
			// A null base URL is used because the page is built only from strings. Remark,
			// headline and body get font sizes 2, 4 and 3.
			webView.loadDataWithBaseURL(null, "<font size=\"2\">" + news.getRemark() + "</font><br>"
					+ "<b><font size=\"4\">" + news.getDisplayName() + "</font></b><br/><br/>"
					+ "<font size=\"3\">" + news.getShortName() + "</font>", "text/html", "utf-8", null);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every selection, the first included, replaces newsId before reloading, so both load and
		// share use the chosen article.
		newsId = headlines.get(position).getCode();
		load();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_text_l:
			webView.zoomIn();
			break;
		case R.id.button_text_s:
			webView.zoomOut();
			break;
		case R.id.button_share:
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
					UrlBuilder.buildNewsRedirectUrl((MWinner) getApplication(), sourceId, newsId, settings.getLanguage()));
			startActivity(Intent.createChooser(share, getString(R.string.title_bar_share)));
			break;
		// Routed through onBackPressed, so the title-bar button and the hardware key follow the
		// same page_no rule.
		case R.id.button_title_bar_back:
			onBackPressed();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	public void onBackPressed() {
		// A page_no of -1 marks a launch from a push alert and goes to the home screen. Any other
		// value, such as the page number the headline screen sends, just finishes.
		if (getIntent().getBundleExtra("bundle").getInt("page_no") == -1) {
			CommonUtils.openSwitchMenu(this, 0, true);
		} else {
			finish();
		}
	}
}
