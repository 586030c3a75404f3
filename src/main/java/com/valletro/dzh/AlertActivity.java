/*
 * Shows a signed-in user's push-alert settings as checkboxes and keeps them in step with the
 * server. onCreate loads the saved settings with request "52". parseResponse stores them in the
 * five flag fields, and onDataReceived copies those fields onto the checkboxes. Each checkbox tap
 * updates one flag and sends all five back with request "53". The incoming "alert_type" extra
 * picks which section is made visible, and users without a username are sent to the switch menu.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.Vector;

public class AlertActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layoutIpo;
	private LinearLayout layoutDividend;
	private LinearLayout layoutHkexSuspension;
	private LinearLayout layoutBreakingNews;
	private LinearLayout layoutApplicationStart;
	private LinearLayout layoutAnnouncementDate;
	private LinearLayout layoutListingDate;
	private LinearLayout layoutDividendItem;
	private LinearLayout layoutHkexSuspensionItem;
	private LinearLayout layoutBreakingNewsItem;
	private CheckBox checkApplicationStart;
	private CheckBox checkAnnouncementDate;
	private CheckBox checkListingDate;
	private CheckBox checkDividend;
	private CheckBox checkBreakingNews;
	private Button freeAccountButton;
	/**
	 * Each flag uses 1 for on and 0 for off, and starts at 1, so every box reads as on until a
	 * "52" response says otherwise.
	 */
	private int applicationStartFlag = 1;
	private int announcementDateFlag = 1;
	private int listingDateFlag = 1;
	private int breakingNewsFlag = 1;
	private int dividendFlag = 1;

	/**
	 * Maps the position sent by AlertSettingActivity to a section: 0 is IPO, 1 is dividend and 2
	 * is breaking news, the same order as that menu's items. Any other value leaves every section
	 * as the layout declares it.
	 */
	private void showLayout(int target) {
		switch (target) {
		case 0:
			layoutIpo.setVisibility(View.VISIBLE);
			break;
		case 1:
			layoutDividend.setVisibility(View.VISIBLE);
			break;
		case 2:
			layoutBreakingNews.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner winner = (MWinner) getApplication();
		// Without a username the content view is never set and none of the view fields are
		// assigned, so everything below depends on this branch having run.
		if (winner.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
		} else {
			setContentView(R.layout.alert);
			super.initViews();
			layoutIpo = (LinearLayout) findViewById(R.id.linear_layout_alert_ipo);
			layoutDividend = (LinearLayout) findViewById(R.id.linear_layout_alert_dividend);
			layoutHkexSuspension = (LinearLayout) findViewById(R.id.linear_layout_alert_hkex_suspension);
			layoutBreakingNews = (LinearLayout) findViewById(R.id.linear_layout_alert_breaking_news);
			layoutApplicationStart = (LinearLayout) findViewById(R.id.linear_layout_application_start);
			layoutAnnouncementDate = (LinearLayout) findViewById(R.id.linear_layout_announcement_date);
			layoutListingDate = (LinearLayout) findViewById(R.id.linear_layout_listing_date);
			layoutDividendItem = (LinearLayout) findViewById(R.id.layout_layout_dividend);
			layoutHkexSuspensionItem = (LinearLayout) findViewById(R.id.linear_layout_hkex_suspension);
			layoutBreakingNewsItem = (LinearLayout) findViewById(R.id.layout_layout_breaking_news);
			layoutApplicationStart.setOnClickListener(this);
			layoutAnnouncementDate.setOnClickListener(this);
			layoutListingDate.setOnClickListener(this);
			layoutDividendItem.setOnClickListener(this);
			layoutHkexSuspensionItem.setOnClickListener(this);
			layoutBreakingNewsItem.setOnClickListener(this);
			checkApplicationStart = (CheckBox) findViewById(R.id.check_box_alert_application_start);
			checkAnnouncementDate = (CheckBox) findViewById(R.id.check_box_alert_announcement_date);
			checkListingDate = (CheckBox) findViewById(R.id.check_box_alert_listing_date);
			checkDividend = (CheckBox) findViewById(R.id.check_box_alert_dividend);
			checkBreakingNews = (CheckBox) findViewById(R.id.check_box_alert_breaking_bews);
			checkApplicationStart.setOnClickListener(this);
			checkAnnouncementDate.setOnClickListener(this);
			checkListingDate.setOnClickListener(this);
			checkDividend.setOnClickListener(this);
			checkBreakingNews.setOnClickListener(this);
			freeAccountButton = (Button) findViewById(R.id.button_alert_free_account);
			freeAccountButton.setOnClickListener(this);

			Bundle bundle = getIntent().getBundleExtra("bundle");
			// Bundle.getInt returns 0 for a missing key, so a bundle without "alert_type" opens
			// the IPO section. Only an explicit -1 skips this step.
			if (bundle != null && bundle.getInt("alert_type") != -1) {
				showLayout(bundle.getInt("alert_type"));
			}

			// The device's push registration id and the user's token together identify whose
			// settings are being read. The progress dialog is shown before the request starts.
			String deviceToken = GCMRegistrar.getRegistrationId(this);
			progressDialog.show();
			requestTask = new RequestTask();
			// request "52" loads the current alert settings
			requestTask.execute(new String[] {
					"52",
					UrlBuilder.buildShowDeviceAlertUrl(deviceToken,
							winner.getToken()) });
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public List<?> parseResponse(String reqId, String data) {
		if (reqId.equals("52")) {
			// When the response is exactly "1", no fields are read, so the flags keep their
			// current values, which are all 1 on first load.
			if (!"1".equals(data)) {
				// The first '#'-separated field is skipped, the next one is split on ';', and that
				// split's first element is skipped as well. For example, "a#b;0;1;1;0;9;1" gives
				// dividend 0, application start 1, announcement 1, listing 0, skips 9, and gives
				// breaking news 1.
				CountableCursor cursor = CursorFactory.create(data, "#");
				cursor.next();
				cursor = CursorFactory.create(cursor.next(), ";");
				cursor.next();
				// This read order differs from the argument order of buildShowDeviceAlertUrlForToken, so
				// keep the two in step by name, not by position.
				dividendFlag = cursor.nextInt();
				applicationStartFlag = cursor.nextInt();
				announcementDateFlag = cursor.nextInt();
				listingDateFlag = cursor.nextInt();
				// this value is skipped
				cursor.nextInt();
				breakingNewsFlag = cursor.nextInt();
			}
		} else if (reqId.equals("53")) {

		}
		// The list is always empty. The parsed state is passed on through the flag fields, not
		// through this return value.
		return new Vector<Object>();
	}

	@Override
	public void onDataReceived(String reqId, List<?> data) {
		// This reads the flags that parseResponse set for the same request. Any flag value other
		// than 1 shows as unchecked.
		if (reqId.equals("52")) {
			checkApplicationStart.setChecked(applicationStartFlag == 1);
			checkAnnouncementDate.setChecked(announcementDateFlag == 1);
			checkListingDate.setChecked(listingDateFlag == 1);
			checkDividend.setChecked(dividendFlag == 1);
			checkBreakingNews.setChecked(breakingNewsFlag == 1);
		}
	}

	@Override
	public void onClick(View view) {
		MWinner winner = (MWinner) getApplication();
		String deviceToken = GCMRegistrar.getRegistrationId(this);
		String[] str;
		switch (view.getId()) {
		case R.id.check_box_alert_application_start:
			// A CheckBox has already toggled itself when its click listener runs, so isChecked
			// gives the new state. Only this flag changes, but the save request carries all five
			// current flags, so the server always gets the full set.
			applicationStartFlag = checkApplicationStart.isChecked() ? 1 : 0;
			progressDialog.show();
			requestTask = new RequestTask();
			// request "53" saves the alert settings
			str = new String[] {
					"53",
					UrlBuilder.buildShowDeviceAlertUrlForToken(deviceToken,
							winner.getToken(), settings.getLanguage(),
							applicationStartFlag, announcementDateFlag,
							listingDateFlag, breakingNewsFlag, dividendFlag) };
			requestTask.execute(str);
			break;
		case R.id.check_box_alert_announcement_date:
			announcementDateFlag = checkAnnouncementDate.isChecked() ? 1 : 0;
			progressDialog.show();
			requestTask = new RequestTask();
			str = new String[] {
					"53",
					UrlBuilder.buildShowDeviceAlertUrlForToken(deviceToken,
							winner.getToken(), settings.getLanguage(),
							applicationStartFlag, announcementDateFlag,
							listingDateFlag, breakingNewsFlag, dividendFlag) };
			requestTask.execute(str);
			break;
		case R.id.check_box_alert_listing_date:
			listingDateFlag = checkListingDate.isChecked() ? 1 : 0;
			progressDialog.show();
			requestTask = new RequestTask();
			str = new String[] {
					"53",
					UrlBuilder.buildShowDeviceAlertUrlForToken(deviceToken,
							winner.getToken(), settings.getLanguage(),
							applicationStartFlag, announcementDateFlag,
							listingDateFlag, breakingNewsFlag, dividendFlag) };
			requestTask.execute(str);
			break;
		case R.id.check_box_alert_dividend:
			dividendFlag = checkDividend.isChecked() ? 1 : 0;
			progressDialog.show();
			requestTask = new RequestTask();
			str = new String[] {
					"53",
					UrlBuilder.buildShowDeviceAlertUrlForToken(deviceToken,
							winner.getToken(), settings.getLanguage(),
							applicationStartFlag, announcementDateFlag,
							listingDateFlag, breakingNewsFlag, dividendFlag) };
			requestTask.execute(str);
			break;
		case R.id.check_box_alert_breaking_bews:
			breakingNewsFlag = checkBreakingNews.isChecked() ? 1 : 0;
			progressDialog.show();
			requestTask = new RequestTask();
			str = new String[] {
					"53",
					UrlBuilder.buildShowDeviceAlertUrlForToken(deviceToken,
							winner.getToken(), settings.getLanguage(),
							applicationStartFlag, announcementDateFlag,
							listingDateFlag, breakingNewsFlag, dividendFlag) };
			requestTask.execute(str);
			break;
		case R.id.button_alert_free_account:
			// Opens the free registration page for the current language in whatever app handles
			// ACTION_VIEW for that URL.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(UrlBuilder.buildRegFreeUrl(settings.getLanguage()))));
			break;
		// A tap on a row is forwarded to its checkbox. performClick toggles the box and calls
		// onClick again with the checkbox id, so a row tap saves through the same path as a direct
		// tap.
		case R.id.linear_layout_application_start:
			checkApplicationStart.performClick();
			break;
		case R.id.linear_layout_announcement_date:
			checkAnnouncementDate.performClick();
			break;
		case R.id.linear_layout_listing_date:
			checkListingDate.performClick();
			break;
		case R.id.layout_layout_dividend:
			checkDividend.performClick();
			break;
		case R.id.layout_layout_breaking_news:
			checkBreakingNews.performClick();
			break;
		default:
			// Any view not handled here, such as those set up by initViews, is passed to
			// BaseActivity.
			super.onClick(view);
			break;
		}
	}
}
