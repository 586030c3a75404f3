/*
 * Loads the sponsor performance list with request "49" when created and shows it under a list
 * header with the quote method and the last update time. parseResponse splits the reply on '#' and
 * then on '|'. For example, "t#D|a|b" gives two SponsorPerformance rows, built from "a" and "b",
 * each with time "t" and method "D". onDataReceived refills the list in place and sets the header
 * from the first row.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.SponsorPerformanceAdapter;
import com.valletro.android.model.SponsorPerformance;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

public class SponsorPerformanceActivity extends BaseActivity {

	/**
	 * Shared with performanceAdapter; it is refilled in place, never replaced.
	 */
	private List<SponsorPerformance> items;

	private ListView listView;

	private TextView methodText;

	private TextView lastUpdateText;

	private SponsorPerformanceAdapter performanceAdapter;

	@Override
	public List<?> parseResponse(String requestCode, String content) {
		if (requestCode.equals("49")) {
			CountableCursor indexCursor = CursorFactory
					.create(content, "#");
			// First '#' field is the update time and the second holds the method and the rows.
			String time = indexCursor.next();
			String indexData = indexCursor.next();
			List<SponsorPerformance> list =
					new Vector<SponsorPerformance>();
			CountableCursor methodCursor =
					CursorFactory.create(
							indexData, "|");
			// First '|' field is the method code shared by all rows; each later field builds one
			// row, and with no later fields the list is empty.
			String method = methodCursor.next();
			while (methodCursor.hasMore()) {
				SponsorPerformance sp = new SponsorPerformance(
						methodCursor.next());
				sp.setLastUpdate(time);
				sp.setMethod(method);
				list.add(sp);
			}
			return list;
		}
		return null;
	}

	@Override
	public void onDataReceived(String requestCode, List<?> list) {
		if (requestCode.equals("49")) {
			// Clear and addAll keep the adapter's list object, so notifyDataSetChanged is enough
			// to redraw.
			items.clear();
			items.addAll((List<SponsorPerformance>) list);
			// Header is updated only when at least one row arrived. Method "D" shows the delayed
			// label, and any other value shows the real-time label.
			if (items.size() > 0) {
				SponsorPerformance sp = items.get(0);
				methodText
						.setText(sp.getMethod().equals("D") ? R.string.sponsor_performance_method_delay
								: R.string.real_time_by_request);
				lastUpdateText.setText(sp.getLastUpdate());

			}
			performanceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner mWinner = ((MWinner) getApplication());
		if (mWinner.getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101,
					false);
		} else {
			this.setContentView(R.layout.sponsor_performance);
			super.setPageId(49);

			listView =
					(ListView) findViewById(R.id.list_view_sponsor_performance);
			LayoutInflater inflater = LayoutInflater.from(this);

			boolean hasServer =
					((MWinner) SponsorPerformanceActivity.this.getApplication())
							.isDebug();

			View headerView = inflater.inflate(
					R.layout.list_item_sponsor_performance_header, null);
			methodText =
					(TextView) headerView
							.findViewById(R.id.text_view_method_sponsor_performance);
			lastUpdateText =
					(TextView) headerView
							.findViewById(R.id.text_view_last_update_sponsor_performance);
			// Passing false makes the header row not selectable.
			listView.addHeaderView(headerView, null, false);

			items = new Vector<SponsorPerformance>();
			performanceAdapter =
					new SponsorPerformanceAdapter(this, items, settings);
			listView.setAdapter(performanceAdapter);

			// Refresh parameters carry the same code and URL as the first request made just below.
			setRefreshParams(new String[] { "49", UrlBuilder.buildSponsorPerformanceUrl(settings.getLanguage()) });
			progressDialog.show();
			requestTask = new RequestTask();
			requestTask
					.execute(
							"49",
							UrlBuilder.buildSponsorPerformanceUrl(settings
									.getLanguage()));
		}
	}
}
