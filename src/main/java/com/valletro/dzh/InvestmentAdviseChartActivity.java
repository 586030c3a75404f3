/*
 * Shows a web chart for one live-pick entry, handed over in the intent bundle under "message", and
 * titles the page by the current signal side. The chart URL is built from the language, the
 * up/down colour, the entry's symbol, index and market code, and the signal type. The done button
 * opens the quote screen for the stored symbol, and refresh reloads the page and reports the view
 * again.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.SymbolEntry;
import com.valletro.tanrich.R;

import java.util.List;

public class InvestmentAdviseChartActivity extends BaseActivity implements
		OnClickListener {

	private WebView webView;
	/**
	 * symbol opened by the done button in onClick
	 */
	private String symbol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// require a logged-in user
		if (((MWinner) super.getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.investment_advise_chart);

		super.initViews();

		// The title stays empty for any signal type other than 5 or 1.
		String pageTitle = "";
		// signal type 5 is bullish, 1 is bearish
		if (settings.getSignalType() == 5) {
			pageTitle = getString(R.string.investment_advise_bullish_signal);
		} else if (settings.getSignalType() == 1) {
			pageTitle = getString(R.string.investment_advise_bearish_signal);
		}
		super.setPageTitle(pageTitle);

		webView = (WebView) findViewById(R.id.web_view);

		Bundle bundle = super.getIntent().getBundleExtra("bundle");
		// Without the bundle, nothing loads and no page view is reported.
		if (bundle != null) {
			SymbolEntry se = (SymbolEntry) bundle.getSerializable("message");
			symbol = se.getSymbol();

			String url = UrlBuilder.buildAiLiveChartUrl(settings.getLanguage(),
					settings.getUpDownColor(), se.getSymbol(),
					settings.getSignalType(),
					se.getIndex(), se.getMarketCode());
			// A null URL from the builder leaves the WebView blank and skips the page report.
			if (url == null) {
				return;
			}
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setBackgroundColor(super.getResources().getColor(
					R.color.black_color));
			webView.setHorizontalScrollBarEnabled(false);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebViewClient(webViewClient);
			webView.loadUrl(url);

			// report page view
			String layoutKey = CommonUtils.buildLayoutKey(
					super.getApplication(), settings.getLanguage(), false,
					true, true)
					+ "ia_specificanalysis";
			CommonUtils.clearHook(this, layoutKey);
			super.setPageName(layoutKey);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		Bundle bundle;
		String layoutKey;
		switch (view.getId()) {
		// symbol is still null here if onCreate found no bundle.
		case R.id.button_done:
			bundle = new Bundle();
			bundle.putString("symbol", symbol);
			CommonUtils.startActivityWithExtras(this,
					((MWinner) getApplication()).isDebug() ? TeletextActivity.class
							: QuoteActivity.class, false, bundle);
			return;
		case R.id.button_refresh:
			webView.reload();
			layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
					settings.getLanguage(), false, true, true)
					+ "ia_specificanalysis";
			CommonUtils.clearHook(this, layoutKey);
			super.setPageName(layoutKey);
			return;
		default:
			super.onClick(view);
			break;
		}
	}

	/**
	 * Assigned at construction, before onCreate hands it to the WebView; links keep loading inside
	 * this view.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}
	};

	/**
	 * This screen starts no request task, so there is nothing to handle.
	 */
	@Override
	public void onDataReceived(String requestCode, List<?> data) {

	}
}
