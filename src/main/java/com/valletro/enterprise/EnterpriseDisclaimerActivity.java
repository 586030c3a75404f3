/*
 * Shows a disclaimer and reports the user's answer to the screen that started it, as an activity
 * result with code 100 and a boolean "flag" extra. Agreeing returns flag true and pressing back
 * returns flag false; either one finishes the screen. Disagreeing only shows a message and keeps
 * the screen open. Without a username, onCreate opens the switch menu with request code 101
 * instead of building the layout.
 */
package com.valletro.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.valletro.android.CommonUtils;
import com.valletro.dzh.MWinner;
import com.valletro.tanrich.R;

import java.util.List;

public class EnterpriseDisclaimerActivity extends EnterpriseBaseActivity
{
    /**
     * Both buttons are assigned only in the logged-in branch of onCreate; when the switch menu
     * opens instead, they stay null.
     */
    private Button                agreeButton;
    private Button                disagreeButton;

    /**
     * @see com.valletro.enterprise.EnterpriseBaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.button_i_agree:

            // Agree and back both use result code 100, so whoever receives the result tells them
            // apart only by the "flag" extra.
            Intent intent = new Intent();
            intent.putExtra("flag", true);
            setResult(100, intent);
            finish();
            break;
        case R.id.button_i_disagree:
            // Disagreeing neither sets a result nor finishes, so the user stays here until they
            // agree or press back.
            super.showMessage(getString(R.string.enterprise_disclaimer_disagree_message));
            break;
        default:
            super.onClick(view);
            break;
        }
    }

    /**
     * @see com.valletro.enterprise.EnterpriseBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.initialized = true;
        MWinner application = (MWinner) getApplication();

        if (application.getUsername() == null)
        {
            CommonUtils.openSwitchMenu(this, 101, false);
        }
        else
        {
            setContentView(R.layout.enterprise_disclaimer);
            super.initViews();
            // find views
            this.agreeButton = (Button) this.findViewById(R.id.button_i_agree);
            this.agreeButton.setOnClickListener(this);
            this.disagreeButton = (Button) this.findViewById(R.id.button_i_disagree);
            this.disagreeButton.setOnClickListener(this);
        }
    }

    /**
     * @see com.valletro.enterprise.EnterpriseBaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * @see com.valletro.enterprise.EnterpriseBaseActivity#onDataReceived(java.lang.String, java.util.List)
     */
    @Override
    public void onDataReceived(String url, List<?> data)
    {
        // Do nothing
    }

    /**
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back is handled on key up and consumed, so it ends the screen with flag false instead of
        // the default back behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.putExtra("flag", false);
            setResult(100, intent);
            finish();
            return true;
        }
        else
        {
            return super.onKeyUp(keyCode, event);
        }
    }
}
