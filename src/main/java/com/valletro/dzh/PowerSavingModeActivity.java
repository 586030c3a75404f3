/*
 * Shows one check box for power saving mode, stored in the showHeader flag of the saved
 * AppSettings. A tap on the row or the box saves the flag and also sets the data update mode from
 * it.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.model.AppSettings;
import com.valletro.tanrich.R;

import java.util.List;

public class PowerSavingModeActivity extends BaseActivity {
	/**
	 * Whole row forwards its tap to the check box.
	 */
	private View powerSavingView;

	private CheckBox powerSavingCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner mWinner = ((MWinner) getApplication());
		if (mWinner.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101,
					false);
		} else {
			this.setContentView(R.layout.power_saving_mode);
			super.initViews();

			AppSettings appSettings = PreferenceStore
					.loadAppSettings(PowerSavingModeActivity.this);

			powerSavingView = findViewById(R.id.layout_power_saving_mode);
			powerSavingView.setOnClickListener(this);

			powerSavingCheckBox = (CheckBox) findViewById(R.id.check_box_power_saving_mode);
			powerSavingCheckBox.setOnClickListener(this);
			// Check box starts from the stored flag.
			powerSavingCheckBox.setChecked(appSettings.isShowHeader());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valletro.dzh.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Base handling runs first for every view, then settings are reloaded from storage on each
		// click.
		super.onClick(v);

		AppSettings appSettings = PreferenceStore
				.loadAppSettings(PowerSavingModeActivity.this);
		switch (v.getId()) {
		case R.id.layout_power_saving_mode:
			// performClick toggles the box and calls this listener again with the check box id, so
			// saving happens once, in the case below.
			powerSavingCheckBox.performClick();
			break;
		case R.id.check_box_power_saving_mode:
			// At click time isChecked already holds the new, toggled state.
			appSettings.setShowHeader(powerSavingCheckBox.isChecked());
			PreferenceStore.savePowerSavingMode(this, appSettings);
			// Power saving also switches the data update mode: mode 0 when on and 1 when off.
			// Both settings are saved.
			appSettings.setDataFlashMode(appSettings.isShowHeader() ? 0 : 1);
			PreferenceStore.saveDataUpdateMode(this, appSettings);
			break;
		default:

		}
	}

	/**
	 * Makes no requests, so there is nothing to receive.
	 */
	@Override
	public void onDataReceived(String requestCode, List<?> list) {
	}
}
