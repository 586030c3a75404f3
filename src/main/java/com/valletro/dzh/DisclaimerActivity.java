/*
 * Shows a disclaimer page to a logged-in user. It builds an HTML document from string resources
 * and the installed app's version name, then loads it into a WebView. When the application object
 * holds no username, it calls CommonUtils.openSwitchMenu with 101 and sets no layout. This screen
 * makes no request, so onDataReceived ignores anything passed to it.
 */
package com.valletro.dzh;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.valletro.android.CommonUtils;
import com.valletro.tanrich.R;

import java.util.List;

public class DisclaimerActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void onDataReceived(String requestId, List<?> list) {}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Login is judged only by a non-null username on the application object, so an empty
		// username still counts as logged in.
		boolean logined = ((MWinner)getApplication()).getUsername() != null;
		if (logined)
		{
			setContentView(R.layout.disclaimer);
			// initViews runs after setContentView so the base class can find its views in the
			// disclaimer layout.
			super.initViews();

			// Starts empty so that if the package lookup fails, the version line shows only the
			// label and a trailing space.
			String version = "";
			try {
				// Flag 0 requests the basic PackageInfo for this app's own package; versionName is
				// read from it.
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			String titleString = getString(R.string.enterprise_disclaimer_title_main);
			String disclaimerString = getString(R.string.enterprise_disclaimer_disclaimer);

			// Each section is a blue bold heading, an optional bold subheading and body text,
			// separated by br tags. Resource strings are inserted without escaping, so any markup
			// inside them is rendered.
			String htmlString =
				"<html>" +
				"<body>" +
				"<b><font size=\"3\" color=\"#00578E\">" + titleString + "</font></b>" +
				"<br/>" +
				"<b><font size=\"3\">" + getString(R.string.disclaimer_version) + " " + version + "</font></b>" +
				"<br/>" +
				"<br/>" +
				"<b><font size=\"3\" color=\"#00578E\">" + getString(R.string.disclaimer_title_disclaimer) + "</font></b>" +
				"<br/>" +
				"<font size=\"3\">" + disclaimerString + "</font>" +
				"<br/>" +
				"<br/>" +
				"<b><font size=\"3\" color=\"#00578E\">" + getString(R.string.disclaimer_title_device) + "</font></b>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_device) + "</font>" +
				"<br/>" +
				"<br/>" +
				"<b><font size=\"3\" color=\"#00578E\">" + getString(R.string.disclaimer_title_information_illustration) + "</font></b>" +
				"<br/>" +
				"<b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_hk_quote) + "</font></b>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_hk_quote) + "</font>" +
				"<br/>" +
				"<br/>" +
				"<b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_portfolio_anywhere) + "</font></b>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_portfolio_anywhere) + "</font>" +
				"<br/>" +
				"<br/>" +
				"<b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_hk_top_20) + "</font></b>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_hk_top_20) + "</font>" +
				"<br/>" +
				"<br/>" +
				"<b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_listed_ipos) + "</font></b>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_listed_ipos) + "</font>" +
				"<br/>" +
				"<br/>" +
				"<b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_dividend_history) + "</font></b>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_dividend_history_1) + "</font>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_dividend_history_2) + "</font>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_dividend_history_3) + "</font>" +
				"<br/>" +
				"<br/>" +
				"<b><font size=\"3\">" + getString(R.string.disclaimer_sub_title_a_h) + "</font></b>" +
				"<br/>" +
				"<font size=\"3\">" + getString(R.string.disclaimer_a_h) + "</font>" +
				"<br/>" +
				"<br/>" +
				"</body>" +
				"</html>";

			webView = (WebView) findViewById(R.id.web_view);
			// The base URL and history URL are null. The content is declared as text/html in utf-8
			// so that non-ASCII resource text renders correctly.
			webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		}
		else
		{
			CommonUtils.openSwitchMenu(this, 101, false);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
