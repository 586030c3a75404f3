/*
 * Shows market index pages in a WebView, loading a URL built from the current index type, the
 * language and the up/down colour setting. indexType selects the tab (1 for "hkindices", 5 for
 * "cnindices") and is kept across recreation through the saved-state bundle. Links inside the page
 * either open a stock chart or switch tab and reload. requestIndices registers the matching page
 * name, but only while autoRefresh is still set.
 */
package com.valletro.dzh;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.tanrich.R;

import java.util.List;

public class IndicesActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private String defaultType = "1";
	private int indexType = 1;
	String pageSuffix = "hkindices";
	boolean autoRefresh = true;
	boolean csiFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indices);

		// The layout is set before this check; without a logged-in user, onCreate returns before
		// the WebView is configured or loaded.
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}

		super.setPageId(3);

		if (savedInstanceState != null)
			indexType = savedInstanceState.getInt("index",1);
		
		((MWinner) getApplication()).isDebug();
		
		webView = (WebView) findViewById(R.id.web_view);
		
		webView.setBackgroundColor(getResources().getColor(ThemeResources.lightDarkTextColors[settings.getTheme()]));
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Links with the "mwinner" scheme are app commands: target=chart opens
				// StockChartActivity for the link's symbol, and any other target returns false and
				// is left to the WebView.
				if (uri.getScheme() != null && uri.getScheme().equals("mwinner")) {
					if ("chart".equals(uri.getQueryParameter("target"))) {
						Bundle bundle = new Bundle();
						bundle.putString("symbol", uri.getQueryParameter("symbol"));
						CommonUtils.startActivityWithExtras(IndicesActivity.this, StockChartActivity.class, true,
								bundle);
						return true;
					} else
						return false;
				}
				// Other links may carry a numeric "type" query parameter; without one the current
				// tab is kept. Types other than 1 or 5 keep the current tab but still reload.
				String type = uri.getQueryParameter("type");
				switch (type == null ? indexType : Integer.parseInt(type)) {
				case 1:
					indexType = 1;
					pageSuffix = "hkindices";
					break;
				case 5:
					indexType = 5;
					pageSuffix = "cnindices";
					break;
				}
				// The page name is updated for the new tab before the link is loaded in this same
				// view.
				requestIndices();
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		loadIndexPage();
		
		String widgetName = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, false, true) + pageSuffix;
		CommonUtils.clearHook(this, widgetName);
		super.setPageName(widgetName);
	}

	private void loadIndexPage() {
		if (webView != null)
			webView.loadUrl(UrlBuilder.buildIndicesUrlForProduct(indexType, settings.getLanguage(), settings.getUpDownColor()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", indexType);
	}

	@Override
	public void onDataReceived(String type, List<?> list) {

	}

	@Override
	public void onClick(View v) {
		// Any click other than refresh clears autoRefresh before requestIndices runs, so this call
		// and later ones leave the page name unchanged. Refresh reloads the current index URL;
		// with indexType 3 it first sets the suffix and csiFlag that later requestIndices calls
		// use.
		if (v.getId() != R.id.button_refresh) {
			this.autoRefresh = false;
			super.onClick(v);
			requestIndices();
		} else {
			if (indexType == 3) {
				pageSuffix = "csiindices";
				csiFlag = true;
			}
			loadIndexPage();
		}
	}

	/**
	 * Runs only while autoRefresh is true. It rebuilds the page name from csiFlag and pageSuffix,
	 * registers it, and calls setFreshness(2, false).
	 */
	private void requestIndices(){
		if (autoRefresh) {
			String widgetName = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, csiFlag, true) + pageSuffix;
			CommonUtils.clearHook(this, widgetName);
			super.setPageName(widgetName);
			super.setFreshness(2, false);
		}
	}
}
