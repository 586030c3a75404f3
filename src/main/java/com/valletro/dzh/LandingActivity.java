/*
 * Loads the page named by the bundle's "message" into a full-screen WebView; without it the page
 * stays blank.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the help or info page whose URL comes as "message" in the "bundle" extra (the CAS, POS and
 * VCM help of the quote screens, the login screen's "more" links) in a WebView.
 */
public class LandingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// With a WebViewClient set, followed links load in this WebView instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		Bundle extras = getIntent().getBundleExtra("bundle");
		if (extras != null && extras.getString("message") != null) {
			webView.loadUrl(extras.getString("message"));
		}
	}
}
