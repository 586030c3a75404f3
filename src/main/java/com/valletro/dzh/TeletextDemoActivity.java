/*
 * Shows a teletext demo for a logged-in user; without a username it redirects with switch-menu
 * code 101. A TeletextDemoView is added to the container. The left and right buttons page through
 * it and toast the title in ThemeResources.teletextPageTitles at the page index it returns. The
 * register button opens the paid registration URL for the current language through an ACTION_VIEW
 * intent.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.view.TeletextDemoView;
import com.valletro.tanrich.R;

import java.util.List;

public class TeletextDemoActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout containerLayout;
    private TeletextDemoView teletextView;

    @Override
    public void onDataReceived(String queryType, List<?> results) {
    }

    @Override
    public void onClick(View view) {
        // Every click goes to BaseActivity first, then to the demo buttons here.
        super.onClick(view);
        int pos;
        switch (view.getId()) {
            case R.id.button_demo_left:
                // A negative returned index gets no toast, which also keeps the title lookup from
                // using a negative index.
                pos = teletextView.previousPage();
                if (pos >= 0) {
                    showToast(getString(ThemeResources.teletextPageTitles[pos]));
                }
                break;
            case R.id.button_demo_right:
                // A toast only shows when the returned index is below getChildTotal; at or beyond
                // that count nothing shows.
                pos = teletextView.nextPage();
                if (pos < teletextView.getChildTotal()) {
                    showToast(getString(ThemeResources.teletextPageTitles[pos]));
                }
                break;
            case R.id.button_demo_reg:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(UrlBuilder.buildRegPaidUrl(settings.getLanguage()))));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((MWinner) getApplication()).getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101,
                    false);
        } else {
            this.setContentView(R.layout.teletext);
            super.initViews();

            // The title bar, its info and news buttons, and the drawer button are all hidden,
            // leaving the demo view and its buttons.
            titleBar.setVisibility(View.GONE);
            titleBar.hideView(R.id.button_info);
            titleBar.hideView(R.id.button_news);
            findViewById(R.id.button_teletext_drawer).setVisibility(View.GONE);
            containerLayout = (FrameLayout) findViewById(R.id.layout_teletext_container);

            teletextView = new TeletextDemoView(this);
            // Clicks on the demo view also go through onClick, where any id not listed only
            // reaches the base class.
            teletextView.setOnClickListener(this);
            containerLayout.addView(teletextView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
