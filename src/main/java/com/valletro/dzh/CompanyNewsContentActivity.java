/*
 * Shows one company news article. onCreate reads the article id from the launching intent, shows
 * the loading dialog and sends request "11" for that id. onDataReceived takes the first returned
 * Suggestion and renders it through showContent into the WebView. If the application has no data
 * store, the screen opens the switch menu with code 101 instead and loads nothing.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.Suggestion;
import com.valletro.tanrich.R;

import java.util.List;

public class CompanyNewsContentActivity extends BaseActivity implements OnClickListener{

    private String newsId;
    private WebView webView;
    private Suggestion newsContent;
    private Button closeButton;

    public CompanyNewsContentActivity(){
        super();
        // Fallback article id, used when the intent carries no "bundle" extra.
        newsId = "1";
    }

    public void showContent(){
        // Builds a small HTML page: the remark in small type, then the display name in large bold
        // type, then the short name. With a null base URL, relative links in the text have nothing
        // to resolve against.
        webView.loadDataWithBaseURL(null, "<font size=\"2\">" + newsContent.getRemark() +"</font><br>" +
                "<b><font size=\"4\">" + newsContent.getDisplayName() + "</font></b><br/><br/>" +
                "<font size=\"3\">" + newsContent.getShortName() + "</font>", "text/html", "utf-8", null);
    }

    @Override
    public void onDataReceived(String requestCode, List<?> data) {
        if (requestCode.equals("11")){
            // Only the first item is shown; a null or empty result leaves the WebView as it was.
            if (data != null && data.size() > 0){
                newsContent = (Suggestion) data.get(0);
                showContent();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_close){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate so the base class already sees false during its own
        // creation.
        enableDefaultSetup = false;
        super.onCreate(savedInstanceState);
        if (((MWinner) getApplication()).getDataStore() == null){
            CommonUtils.openSwitchMenu(this, 101, false);
        }else{
            setContentView(R.layout.company_news_content);
            // Get the news id
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null){
                newsId = bundle.getString("news_id");
            }
            webView = (WebView) findViewById(R.id.web_view);
            closeButton = (Button) findViewById(R.id.button_close);
            closeButton.setOnClickListener(this);

            // Show progress bar
            loadingDialog.show();
            // Send the news content request
            requestTask = new RequestTask();
            requestTask.execute(new String[]{"11",
                    UrlBuilder.buildNewsUrl((MWinner)getApplication(), ThemeResources.marketCodes[0],
                            newsId, settings.getLanguage(), settings.getUserId())});
        }
    }
}
