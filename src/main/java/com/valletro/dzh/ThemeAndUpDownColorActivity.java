/*
 * Shows a style menu to a logged-in user; without a username it redirects with switch-menu code
 * 101. The menu has two ColumnSpec entries, theme and up/down colour, listed through MenuAdapter.
 * Tapping an entry opens its activity class with no bundle, so ThemeActivity opened from here runs
 * outside setup mode.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.adapter.MenuAdapter;
import com.valletro.android.model.ColumnSpec;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

public class ThemeAndUpDownColorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView menuList;
    /**
     * The same list backs the adapter and onItemClick, so list positions map straight to entries.
     */
    private List<ColumnSpec> menuItems;
    private MenuAdapter menuAdapter;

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
            this.setContentView(R.layout.theme_and_up_down_color);
            super.initViews();

            menuList = (ListView) findViewById(R.id.list_view_home_menu);
            menuList.setOnItemClickListener(this);
            menuItems = new Vector<ColumnSpec>();
            // Theme 1 (dark) uses the dark icon for both entries. Any other value, including -1,
            // uses the normal icon.
            if (settings.getTheme() == 1) {
                menuItems.add(new ColumnSpec(R.string.page_title_theme,
                    R.drawable.ic_style_change_dark,
                    false,
                    ThemeActivity.class));
                menuItems.add(new ColumnSpec(R.string.page_title_up_down_color,
                        R.drawable.ic_style_change_dark,
                        false,
                        UpDownColorActivity.class));
            } else {
                menuItems.add(new ColumnSpec(R.string.page_title_theme,
                        R.drawable.ic_style_change,
                        false,
                        ThemeActivity.class));
                menuItems.add(new ColumnSpec(R.string.page_title_up_down_color,
                        R.drawable.ic_style_change,
                        false,
                        UpDownColorActivity.class));
            }
            // Each entry is drawn with the home menu row layout.
            menuAdapter = new MenuAdapter(this, menuItems, R.layout.list_item_home_menu);
            menuList.setAdapter(menuAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows, so the tapped row and the entry
        // always match.
        ColumnSpec col = menuItems.get(position);
        // Entries without a class are skipped; both entries built here carry one.
        if (col.getType() != null) {
            CommonUtils.startActivityPlain(this, col.getType(), true);
        }
    }
}
