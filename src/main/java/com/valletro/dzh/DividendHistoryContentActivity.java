/*
 * Shows the fields of one DividendItem in separate text views. The item comes from the launch
 * intent's "bundle" extra under "dividend_history", and the page is logged as "divhistorydetail".
 * Without that bundle the activity finishes, and without a logged-in user it opens the switch menu
 * with 101. It requests no data, so onDataReceived does nothing.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.model.DividendItem;
import com.valletro.tanrich.R;

import java.util.List;

public class DividendHistoryContentActivity extends BaseActivity 
{
	@Override
	public void onDataReceived(String id, List<?> list) { }

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean logined = ((MWinner)getApplication()).getUsername() != null;
		if (logined)
		{
			setContentView(R.layout.dividend_history_content);

			// initViews follows setContentView so the base class works on this layout.
			super.initViews();

			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (bundle != null)
			{
				// The cast expects the DividendItem that DividendHistoryActivity puts under this
				// key.
				final DividendItem dividend = (DividendItem) bundle.getSerializable("dividend_history");

				// Each text view receives one getter's string exactly as the item holds it.
				TextView textViewAnnouncedDate = (TextView) findViewById(R.id.text_view_announced_date);
				textViewAnnouncedDate.setText(dividend.getAnnouncedDate());
				TextView textViewYearEnd = (TextView) findViewById(R.id.text_view_year_end);
				textViewYearEnd.setText(dividend.getYearEnd());
				TextView textViewParticular = (TextView) findViewById(R.id.text_view_particular);
				textViewParticular.setText(dividend.getParticular());
				TextView textViewExDate = (TextView) findViewById(R.id.text_view_ex_date);
				textViewExDate.setText(dividend.getExDate());
				TextView textViewBookCloseDate = (TextView) findViewById(R.id.text_view_book_close_date);
				textViewBookCloseDate.setText(dividend.getBookCloseDate());
				TextView textViewPayableDate = (TextView) findViewById(R.id.text_view_payable_date);
				textViewPayableDate.setText(dividend.getPayableDate());

				TextView textViewEvent = (TextView) findViewById(R.id.text_view_event);
				textViewEvent.setText(dividend.getEvent());
				TextView textViewType = (TextView) findViewById(R.id.text_view_type);
				textViewType.setText(dividend.getType());

				// Log page view
				String hook = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "divhistorydetail";
				CommonUtils.clearHook(this, hook);
				super.setPageName(hook);
			}
			else
			{
				// Closing here means a launch without the bundle shows nothing.
				finish();
			}
		}
		else
		{
			CommonUtils.openSwitchMenu(this, 101, false);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
}
