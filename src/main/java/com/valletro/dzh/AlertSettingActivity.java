/*
 * Shows the alert categories as a menu, with IPO, dividend and breaking news in that order.
 * Tapping an entry opens AlertActivity with the entry's list position as "alert_type". As in
 * AlertActivity, users without a username are sent to the switch menu and no view is built.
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

public class AlertSettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView menuListView;
	private List<ColumnSpec> menuItems;
	private MenuAdapter menuAdapter;

	@Override
	public void onDataReceived(String reqId, List<?> data) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner winner = (MWinner) getApplication();
		if (winner.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
		} else {
			setContentView(R.layout.alert_setting);
			super.initViews();
			menuListView = (ListView) findViewById(R.id.list_view_home_menu);
			menuListView.setOnItemClickListener(this);

			menuItems = new Vector<ColumnSpec>();
			// Theme 1 uses the dark alert icon; any other theme value uses the standard one. The
			// labels and targets are the same in both branches.
			if (settings.getTheme() == 1) {
				menuItems.add(new ColumnSpec(R.string.alert_ipo, R.drawable.ic_alert_dark, false, AlertActivity.class));
				menuItems.add(new ColumnSpec(R.string.alert_dividend, R.drawable.ic_alert_dark, false, AlertActivity.class));
				menuItems.add(new ColumnSpec(R.string.alert_breaking_news, R.drawable.ic_alert_dark, false, AlertActivity.class));
			} else {
				menuItems.add(new ColumnSpec(R.string.alert_ipo, R.drawable.ic_alert, false, AlertActivity.class));
				menuItems.add(new ColumnSpec(R.string.alert_dividend, R.drawable.ic_alert, false, AlertActivity.class));
				menuItems.add(new ColumnSpec(R.string.alert_breaking_news, R.drawable.ic_alert, false, AlertActivity.class));
			}

			menuAdapter = new MenuAdapter(this, menuItems, R.layout.list_item_home_menu);
			menuListView.setAdapter(menuAdapter);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes menuItems directly and becomes AlertActivity's "alert_type", so
		// reordering these entries would change which section showLayout opens.
		ColumnSpec message = menuItems.get(position);
		Bundle bundle = new Bundle();
		bundle.putInt("alert_type", position);
		// An entry whose target class is null opens nothing.
		if (message.getType() != null) {
			CommonUtils.startActivityWithExtras(this, message.getType(), true,
					bundle);
		}
	}
}
