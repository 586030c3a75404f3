/*
 * Shows a one-screen demo of the indices bar with its tip already visible, and closes itself after
 * fifteen minutes without user interaction. The timer runs only while the activity is resumed:
 * onResume and every interaction restart it, and onPause cancels it and records the last update
 * time on the application. On timeout the activity finishes with result code 5000; the close
 * button finishes it without setting a result.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.model.AppSettings;
import com.valletro.tanrich.R;

public class IndicesBarDemoActivity extends Activity implements View.OnClickListener{
	private Handler handler = new Handler();
	private Runnable dismissRunnable = new Runnable() {
		
		@Override
		public void run() {
			setResult(5000);
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}
		
		setContentView(R.layout.indices_bar_demo);
		
		Button button = (Button) findViewById(R.id.button_close);
		button.setOnClickListener(this);
		
		findViewById(R.id.view_question).setBackgroundResource(R.drawable.demo_pointer);
		findViewById(R.id.text_view_tip).setVisibility(View.VISIBLE);

		// Extends Activity rather than BaseActivity, so settings are loaded here just to build the
		// hook name.
		AppSettings settings = PreferenceStore.loadAppSettings(this);
		String widgetName = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "indexbardemo";
		CommonUtils.clearHook(this, widgetName);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		((MWinner) getApplication()).setLastUpdateTime(System.currentTimeMillis());
		handler.removeCallbacks(dismissRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		resetTimeout();
	}

	@Override
	public void onUserInteraction() {
		resetTimeout();
	}

	private void resetTimeout() {
		handler.removeCallbacks(dismissRunnable);
		// Removing first keeps at most one pending dismissal; 900000 ms is 15 minutes.
		handler.postDelayed(dismissRunnable, 900000L);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_close:
			finish();
			break;
		case R.id.view_question:
			view.setBackgroundResource(R.drawable.demo_pointer);
			// Dropping the listener makes the question view react to one click only.
			view.setOnClickListener(null);
			findViewById(R.id.text_view_tip).setVisibility(View.VISIBLE);
			break;
		}
	}
}
