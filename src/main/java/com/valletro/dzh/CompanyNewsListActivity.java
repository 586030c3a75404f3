/*
 * Lists news for one company and lets the user open an article or a wider news list. onCreate
 * normalises the symbol from the intent, wires the close, space and more-news views, binds a list
 * adapter to newsItems and sends request "9". onDataReceived replaces the contents of newsItems
 * with the reply and refreshes the list. Tapping a row starts CompanyNewsContentActivity with the
 * row's code as the news id. The more-news button starts NewsHeadlineActivity with the same symbol
 * and category 61. Without a data store, the switch menu opens instead and no views are set up.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.CompanyNewsAdapter;
import com.valletro.android.model.Suggestion;
import com.valletro.tanrich.R;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class CompanyNewsListActivity extends BaseActivity implements OnClickListener, OnItemClickListener{

    private String symbol;
    private Button closeButton;
    private View spaceView;
    private Button moreNewsButton;
    private CompanyNewsAdapter newsAdapter;
    private ListView listView;
    private List<Suggestion> newsItems;

    public CompanyNewsListActivity() {
        super();
        // Default symbol for when the intent has no bundle; it is padded only in onCreate, and
        // only when a bundle is present.
        symbol = "1";
    }

    @Override
    public void onDataReceived(String requestCode, List<?> data) {
        if (requestCode.equals("9")){
            // Cleared and refilled in place because newsItems is the same list instance passed to
            // the adapter in onCreate, so notifying the adapter is enough to redraw the rows.
            newsItems.clear();
            newsItems.addAll((Collection<? extends Suggestion>) data);
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the space view closes the screen, just as the close button does.
            case R.id.view_space:
            case R.id.button_close:
                finish();
                break;
            case R.id.button_more_news:
                Bundle bundle = new Bundle();
                bundle.putString("source_id", ThemeResources.marketCodes[0]);
                bundle.putString("title", getString(R.string.news_menu_company_news));
                // Category 61 is the same one used for the list request in onCreate, so the
                // headline screen asks for the same category for this symbol.
                bundle.putInt("category_id", 61);
                bundle.putBoolean("company_news", true);
                bundle.putString("symbol", symbol);
                CommonUtils.startActivityWithExtras(this, NewsHeadlineActivity.class, true, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableDefaultSetup = false;
        super.onCreate(savedInstanceState);
        if (((MWinner) getApplication()).getDataStore() == null){
            CommonUtils.openSwitchMenu(this, 101, false);
        }else{
            setContentView(R.layout.company_news_list);
            // Get the symbol
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null){
                symbol = bundle.getString("symbol");
                // A bundle without a symbol falls back to "1" before formatting, so
                // formatStringNumber is never handed null here.
                if (symbol == null){
                    symbol = "1";
                }
                symbol = CommonUtils.formatStringNumber(symbol, "00000");
            }
            // Space view
            spaceView = findViewById(R.id.view_space);
            spaceView.setOnClickListener(this);
            // Close button
            closeButton = (Button) findViewById(R.id.button_close);
            closeButton.setOnClickListener(this);
            // More news button
            moreNewsButton = (Button) findViewById(R.id.button_more_news);
            moreNewsButton.setOnClickListener(this);
            // News list items
            newsItems = new Vector<Suggestion>();
            newsAdapter = new CompanyNewsAdapter(this, newsItems);
            listView = (ListView) findViewById(R.id.list_view_news_list);
            listView.setAdapter(newsAdapter);
            listView.setOnItemClickListener(this);
            // Show progress bar
            loadingDialog.show();
            // Send the request
            requestTask = new RequestTask();
            requestTask.execute(new String[]{"9",
                    UrlBuilder.buildNewsListUrl((MWinner) getApplication(), ThemeResources.marketCodes[0], 61,
                            1, 10, settings.getLanguage(), symbol, settings.getUserId())});
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position indexes newsItems directly; this list has no header row that would shift the
        // indexes.
        Suggestion newsUrl = newsItems.get(position);
        // Launch company news content
        Bundle bundle = new Bundle();
        bundle.putString("news_id", newsUrl.getCode());
        CommonUtils.startActivityWithExtras(this, CompanyNewsContentActivity.class, true, bundle);
    }
}
