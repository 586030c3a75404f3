/*
 * Lets a logged-in user choose between the default and dark themes; without a username it
 * redirects with switch-menu code 101. Each option is a row layout plus a radio button. The two
 * radios are kept exclusive by hand, and the preview image follows the choice. The change button
 * saves theme index 0 or 1. In setup mode it then opens UpDownColorActivity with the intent's
 * bundle; otherwise it reopens the switch menu with code 0. Setup mode comes from the "setup" flag
 * that SwitchActivity sets, and it hides the title bar and the menu.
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

public class ThemeActivity extends BaseActivity implements View.OnClickListener {

    private View defaultLayout;
    private RadioButton defaultRadio;
    private View darkLayout;
    private RadioButton darkRadio;
    private ImageView demoImage;
    private Button changeButton;
    /**
     * True only when the intent bundle carries "setup" true, as SwitchActivity sets during
     * first-run setup.
     */
    private boolean isSetup = false;

    @Override
    public void onDataReceived(String queryType, List<?> results) {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_default:
                // A tap on a row is forwarded as a radio click, which calls onClick again with the
                // radio's id, so the checking and preview logic runs from one place.
                defaultRadio.performClick();
                break;
            case R.id.layout_dark:
                darkRadio.performClick();
                break;
            case R.id.button_change:
                // When neither radio is checked, this falls back to 0, the default theme.
                int colorIndex = defaultRadio.isChecked() ? 0
                        : (darkRadio.isChecked() ? 1 : 0);
                settings.setTheme(colorIndex);
                PreferenceStore.saveTheme(this, settings);
                if (isSetup) {
                    // The intent's bundle, holding the "setup" flag and any route, is passed on so
                    // the colour step can continue the chain.
                    CommonUtils.startActivityWithExtras(this, UpDownColorActivity.class, false,
                            getIntent().getBundleExtra("bundle"));
                } else {
                    // Code 0 with no dialog_id is sent to HomeActivity by SwitchActivity's switch.
                    CommonUtils.openSwitchMenu(this, 0,
                            false);
                }
                break;
            case R.id.radio_button_default:
                // Both radios are set explicitly, so exactly one stays checked and the preview
                // matches it.
                defaultRadio.setChecked(true);
                darkRadio.setChecked(false);
                demoImage.setImageResource(R.drawable.demo_theme_default);
                break;
            case R.id.radio_button_dark:
                defaultRadio.setChecked(false);
                darkRadio.setChecked(true);
                demoImage.setImageResource(R.drawable.demo_theme_dark);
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
            this.setContentView(R.layout.theme);
            super.initViews();

            Bundle b = this.getIntent().getBundleExtra("bundle");
            if (b != null) {
                isSetup = b.getBoolean("setup");
            }
            if (isSetup) {
                menuEnabled = false;
                titleBar.setVisibility(View.GONE);
            }
            defaultLayout = findViewById(R.id.layout_default);
            defaultLayout.setOnClickListener(this);
            darkLayout = findViewById(R.id.layout_dark);
            darkLayout.setOnClickListener(this);

            defaultRadio = (RadioButton) findViewById(R.id.radio_button_default);
            defaultRadio.setOnClickListener(this);
            darkRadio = (RadioButton) findViewById(R.id.radio_button_dark);
            darkRadio.setOnClickListener(this);

            changeButton = (Button) findViewById(R.id.button_change);
            changeButton.setOnClickListener(this);

            demoImage = (ImageView) findViewById(R.id.image_view_demo);

            // -1, no theme chosen yet, is shown as the default. Any value other than -1, 0 or 1
            // leaves the radios and preview as the layout defines them.
            switch (settings.getTheme()) {
                case 0:
                case -1:
                    defaultRadio.setChecked(true);
                    darkRadio.setChecked(false);
                    demoImage.setImageResource(R.drawable.demo_theme_default);
                    break;
                case 1:
                    defaultRadio.setChecked(false);
                    darkRadio.setChecked(true);
                    demoImage.setImageResource(R.drawable.demo_theme_dark);
                    break;
            }
        }
    }

    /**
     * Returning false keeps the options menu from showing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
