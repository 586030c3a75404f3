/*
 * Shows a trade web page to a logged-in user; without a username it redirects with switch-menu
 * code 101. When the intent bundle has a "url", it is loaded in the WebView with JavaScript
 * enabled. The hook keyed by the layout key plus "trade_" and the "source_id" is then cleared.
 * Without a bundle or a url, the WebView stays empty and no hook is cleared.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.android.CommonUtils;
import com.valletro.tanrich.R;

import java.util.List;

public class TradeActivity extends BaseActivity {

    private WebView webView;

    /**
     * Each navigation inside the page is loaded into the same WebView rather than handed to
     * another app.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    };

    @Override
    public void onDataReceived(String queryType, List<?> results) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((MWinner) getApplication()).getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101,
                    false);
        } else {
            setContentView(R.layout.trade);
            super.initViews();

            webView = (WebView) findViewById(R.id.web_view);
            Bundle bundle = this.getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                String s = bundle.getString("url");
                // A missing "source_id" is concatenated as the text "null" in the hook key below.
                String id = bundle.getString("source_id");
                if (s != null) {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(webViewClient);
                    webView.loadUrl(s);
                    // The hook is cleared only when a url was loaded.
                    CommonUtils.clearHook(this,
                            CommonUtils.buildLayoutKey(this.getApplication(),
                                    settings.getLanguage(), false, true, true) +
                                    "trade_" + id);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
