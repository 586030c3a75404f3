/*
 * Lets the user pick which colour scheme marks rises and drops, previews it with a demo image, and
 * saves it through PreferenceStore when the change button is pressed. Tapping a row layout
 * forwards to its radio with performClick, so every choice ends in check, which keeps exactly one
 * radio checked and the image in step. With "setup" true in the intent bundle, the title bar is
 * hidden, the menu is disabled, and the saved choice passes that same bundle on to the switch
 * menu. Otherwise an empty bundle is passed, so main_menu reads as 0.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * Up/down colour choice: scheme 0 shows a rise in green and a drop in red, scheme 1 the reverse.
 * Either way it then goes back to the switch menu, which in setup mode carries on to Home.
 */
public class UpDownColorActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton greenUpRadio;
    private RadioButton redUpRadio;
    private ImageView demoImage;
    /**
     * Read once in onCreate; it decides both the stripped-down look and which bundle the change
     * button forwards.
     */
    private boolean isSetup = false;

    @Override
    public void onDataReceived(String queryType, List<?> results) {
    }

    @Override
    public void onClick(View view) {
        // The base handler sees every click first; the switch only adds this screen's own ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_green_up:
                // performClick fires the radio's own listener, which lands in the
                // radio_button_green_up case below.
                greenUpRadio.performClick();
                break;
            case R.id.layout_red_up:
                redUpRadio.performClick();
                break;
            case R.id.button_change:
                // Only a checked red-up radio saves 1; every other state saves 0 (green up).
                settings.setUpDownColor(redUpRadio.isChecked() ? 1 : 0);
                PreferenceStore.saveUpDownColor(this, settings);
                // after the first-run setup, the route it carries (Home, or a push's screen) opens
                Bundle b = isSetup ? getIntent().getBundleExtra("bundle") : new Bundle();
                // When the bundle has no main_menu key, getInt gives 0.
                CommonUtils.openSwitchMenuWithBundle(this, b.getInt("main_menu", 0), false, b);
                break;
            case R.id.radio_button_green_up:
                check(0);
                break;
            case R.id.radio_button_red_up:
                check(1);
                break;
        }
    }

    /**
     * Sets both radios from one value instead of relying on a radio group; for example, scheme 1
     * unchecks green, checks red and shows the red-up demo.
     */
    private void check(int scheme) {
        greenUpRadio.setChecked(scheme == 0);
        redUpRadio.setChecked(scheme == 1);
        demoImage.setImageResource(scheme == 0 ? R.drawable.demo_up_down_color_green_up : R.drawable.demo_up_down_color_red_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no username, the switch menu opens with 101 and no views are set up.
        if (((MWinner) getApplication()).getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            this.setContentView(R.layout.up_down_color);
            super.initViews();

            Bundle b = this.getIntent().getBundleExtra("bundle");
            if (b != null) {
                // A bundle without a "setup" entry gives false.
                isSetup = b.getBoolean("setup");
            }
            if (isSetup) {
                // The setup flow clears the menu flag and removes the title bar from the layout.
                menuEnabled = false;
                titleBar.setVisibility(View.GONE);
            }
            findViewById(R.id.layout_green_up).setOnClickListener(this);
            findViewById(R.id.layout_red_up).setOnClickListener(this);
            greenUpRadio = (RadioButton) findViewById(R.id.radio_button_green_up);
            greenUpRadio.setOnClickListener(this);
            redUpRadio = (RadioButton) findViewById(R.id.radio_button_red_up);
            redUpRadio.setOnClickListener(this);
            ((Button) findViewById(R.id.button_change)).setOnClickListener(this);
            demoImage = (ImageView) findViewById(R.id.image_view_demo);
            // -1, no scheme chosen yet, preselects green up.
            check(settings.getUpDownColor() == 1 ? 1 : 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }
}
