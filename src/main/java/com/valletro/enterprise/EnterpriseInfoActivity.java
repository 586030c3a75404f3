/*
 * Shows a titled web page inside the app for a logged-in user, taking the title and URL from the
 * "bundle" extra of the starting intent. The WebViewClient field checks each navigation: mail,
 * SMS, phone, Play Store and PDF links are handed to external activities through intents, and any
 * other link is loaded in the same WebView.
 */
package com.valletro.enterprise;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valletro.android.CommonUtils;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;
import com.valletro.tanrich.R;

import java.util.List;

public class EnterpriseInfoActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MWinner application = (MWinner) getApplication();

        // Without a username the switch menu is opened with code 101 and no layout is set, so
        // nothing else on this screen is set up.
        if (application.getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            final Bundle extras = getIntent().getBundleExtra("bundle");
            // A missing bundle leaves the screen without content, while a bundle whose url is null
            // still shows the layout and title but loads no page.
            if (extras != null) {
                String title = extras.getString("title");
                String url = extras.getString("url");

                setContentView(R.layout.enterprise_info);

                super.initViews();

                super.setPageTitle(title);

                webView = (WebView) findViewById(R.id.web_view);

                if (url != null) {
                    webView.getSettings().setJavaScriptEnabled(true);
                    // webViewClient is set by a field initialiser, so it already exists by the
                    // time onCreate reaches this line.
                    webView.setWebViewClient(webViewClient);
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Rewriting a link such as telprompt:555 to tel:555 lets the tel branch below handle
            // it.
            if (url.startsWith("telprompt:")) {
                url = url.replace("telprompt:", "tel:");
            }

            Uri uri = Uri.parse(url);
            // If no app can take the intent, returning false hands the URL back to the WebView.
            if ((uri.getScheme() != null && uri.getScheme().equals("mailto"))
                    || (uri.getScheme() != null && uri.getScheme().equals("sms"))) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            } else if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            } else if (uri.getHost() != null && uri.getHost().equals("play.google.com")) {
                String pId = uri.getQueryParameter("id");
                if (pId != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + pId));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else if (url.toUpperCase().endsWith(".PDF")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            } else {
                // Any other URL is loaded into the same view before the method returns false.
                view.loadUrl(url);
            }

            return false;
        }
    };

    @Override
    public void onDataReceived(String method, List<?> objects) {}
}
