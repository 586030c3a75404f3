/*
 * Builds the trading menu for a logged-in user and starts the screen the user taps. loadMenu puts
 * three fixed entries first, then one info entry per account in the application's account list,
 * then five fund and IPO entries. onItemClick maps a tapped position back to its entry. For info
 * entries it also maps the position to the matching account by the fixed offset of three, then
 * passes that account's label and detail as extras.
 */
package com.valletro.enterprise;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.adapter.MenuAdapter;
import com.valletro.android.model.ColumnSpec;
import com.valletro.android.model.RowData;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

public class EnterpriseTradeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /** Menu List **/
    private ListView menuList;

    /** Menu Adapter **/
    private MenuAdapter adapter;

    /** List of Menu Items **/
    private List<ColumnSpec> menuItems;

    /**
     * Load Menu
     */
    private void loadMenu() {
        // The three fixed entries must stay first, because onItemClick finds an account at
        // position minus 3.
        menuItems = new Vector<ColumnSpec>();

        menuItems.add(new ColumnSpec(R.string.home_menu_enterprise_trading, R.drawable.ic_trade, false, EnterpriseConstants.tradingActivity));
        menuItems.add(new ColumnSpec(R.string.home_menu_enterprise_order_status, R.drawable.ic_order_status, false, EnterpriseConstants.orderStatusActivity));
        menuItems.add(new ColumnSpec(R.string.home_menu_enterprise_portfolio, R.drawable.ic_portfolio, false, EnterpriseConstants.portfolioActivity));

        final MWinner application = (MWinner) getApplication();
        List<RowData> accountList = application.getAccountList();

        // The account entries, the five fund and IPO entries and the adapter are created only when
        // an account list exists. Otherwise adapter stays null and menuItems holds only the three
        // fixed entries.
        if (accountList != null) {
            for (RowData rowData : accountList) {
                menuItems.add(new ColumnSpec(rowData.getLabel(), R.drawable.ic_information, false, EnterpriseConstants.infoActivity));
            }
            menuItems.add(new ColumnSpec(R.string.enterprise_trading_deposit, R.drawable.ic_trade, false, EnterpriseConstants.depositNewActivity));
            menuItems.add(new ColumnSpec(R.string.enterprise_trading_withdraw, R.drawable.ic_trade, false, EnterpriseConstants.withdrawNewActivity));
            menuItems.add(new ColumnSpec(R.string.enterprise_trading_history, R.drawable.ic_order_status, false, EnterpriseConstants.fundHistoryNewActivity));
            menuItems.add(new ColumnSpec(R.string.enterprise_trading_eipo, R.drawable.ic_current_ipos, false, EnterpriseConstants.eipoActivity));
            menuItems.add(new ColumnSpec(R.string.enterprise_trading_eipo_application_history, R.drawable.ic_listed_ipos, false, EnterpriseConstants.eipoHistoryActivity));

            adapter = new MenuAdapter(this, menuItems, R.layout.list_item_news_menu);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MWinner application = (MWinner) getApplication();

        if (application.getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            setContentView(R.layout.enterprise_trade);

            super.initViews();

            super.setTitle(R.string.main_menu_trading);

            // Load Menu
            loadMenu();

            // Bind Menu Adapter
            menuList = (ListView) findViewById(R.id.list_view_home_menu);
            // loadMenu must run before this line, since it creates the adapter that is set here.
            menuList.setAdapter(adapter);
            menuList.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ColumnSpec menuItem = null;
        // A position outside menuItems ends the click without doing anything.
        try {
            menuItem = menuItems.get(position);
        } catch (Exception e) {
            return;
        }

        // An entry without a type does nothing when tapped.
        if (menuItem.getType() != null) {
            final MWinner application = (MWinner) getApplication();
            Bundle extras = new Bundle();

            // Types are compared by reference with the constant. For example, with two accounts,
            // positions 3 and 4 open the info screen for accounts 0 and 1, and position 5 is
            // deposit.
            if (menuItem.getType() == EnterpriseConstants.infoActivity) {
                // info entries follow the three fixed menu items
                RowData account = application.getAccountList().get(position - 3);
                // The title and url keys match those that EnterpriseInfoActivity reads from its
                // "bundle" extra.
                extras.putString("title", account.getLabel());
                extras.putString("url", account.getDetail());
            }

            // Entries other than info are started with an empty extras bundle.
            CommonUtils.startActivityWithExtras(this, menuItem.getType(), true, extras);
        }
    }

    @Override
    public void onDataReceived(String method, List<?> objects) {}
}
