/*
 * Shows the terms screen for a logged-in user and redirects to switch-menu code 101 when there is
 * no username. Agreement is stored as the settings' compact flag. SwitchActivity opens this screen
 * while that flag is false, so storing it lets routing go past the terms.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * Terms screen: agreeing stores the acceptance and opens the switch menu with the route carried
 * (code 0 when none); disagreeing
 * only shows a notice and stays here.
 */
public class TCAgreementActivity extends BaseActivity implements View.OnClickListener {

    private Button agreeButton;
    private Button disagreeButton;

    @Override
    public void onDataReceived(String queryType, List<?> results) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_tc_agree:
                // The compact flag is the stored acceptance that SwitchActivity checks.
                settings.setCompact(true);
                PreferenceStore.saveTermsAgreement(this, settings);
                // Without a "bundle" extra, an empty bundle is used, so the main menu code falls
                // back to 0.
                Bundle b = getIntent().hasExtra("bundle") ? getIntent().getBundleExtra("bundle") : new Bundle();
                // Example: a push that carried "main_menu" 102 is reopened with 102 and the same
                // bundle, so setup finishes on the page the push pointed to.
                CommonUtils.openSwitchMenuWithBundle(this, b.getInt("main_menu", 0), false, b);
                break;
            case R.id.button_tc_disagree:
                // The notice has only an OK button and is kept in currentDialog.
                currentDialog = CommonUtils.buildMessageDialog(this, getString(R.string.tc_accept_term),
                        getString(R.string.ok), null);
                currentDialog.show();
                break;
            default:
                super.onClick(view);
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
            this.setContentView(R.layout.t_c_agreement);
            super.initViews();

            // The menu is disabled here, and onCreateOptionsMenu returns false, so the terms
            // screen shows no options menu.
            menuEnabled = false;
            agreeButton = (Button) findViewById(R.id.button_tc_agree);
            disagreeButton = (Button) findViewById(R.id.button_tc_disagree);
            agreeButton.setOnClickListener(this);
            disagreeButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
