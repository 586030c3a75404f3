/*
 * Shows live stock picks for either a bullish or a bearish signal, and lets the user switch side
 * or pattern. The chosen side (signal type 5 or 1) and each side's pattern (5 or 8) are kept in
 * settings. Every change is persisted, animates the spacer views toward the chosen side, requests
 * the picks again under code "36" and reports a page view. parseResponse turns the response into
 * SymbolEntry items, and onDataReceived lays them out in rows of pickColumnCount cells. Tapping a
 * cell opens the chart screen for that entry, while two buttons open a web page for each side
 * instead.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.LivePickAdapter;
import com.valletro.android.model.SymbolEntry;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.util.List;
import java.util.Vector;

public class InvestmentAdviseActivity extends BaseActivity implements
		OnClickListener {

	private View bullishArrowView;
	private View bearishArrowView;
	private LinearLayout bullishLayout;
	private LinearLayout bearishLayout;

	private Button bullishUrlButton;
	private Button bearishUrlButton;

	private Button headShouldersBottomButton;
	private Button goldenCrossButton;
	private Button headShouldersTopButton;
	private Button deathCrossButton;

	/**
	 * Each row holds pickColumnCount cells; the last row ends in nulls when the picks do not fill
	 * it.
	 */
	private List<SymbolEntry[]> livePickRows;
	private int pickColumnCount;
	private ListView livePickListView;
	private LivePickAdapter livePickAdapter;

	/**
	 * Pixel height of 35 dp, the full height of each bullish spacer.
	 */
	private int spaceUnitHeight;
	View bullishSpaceTopView;
	View bullishSpaceBottomView;
	View bearishSpaceTopView;
	View bearishSpaceBottomView;

	/**
	 * Created with the activity, so layoutAnimator runs on the thread that built it; onDestroy
	 * removes any pending run.
	 */
	private Handler handler = new Handler();
	// slides the space views in steps of 20 until the selected side is reached
	private Runnable layoutAnimator = new Runnable() {
		@Override
		public void run() {
			LinearLayout.LayoutParams l;

			// signal type 5 is bullish, 1 is bearish
			if (settings.getSignalType() == 5) {
				// Bullish side: on each run the bearish top weight grows by 20 and the bottom
				// weight shrinks by 20, each kept within 0 to 100.
				l = (LinearLayout.LayoutParams) bearishSpaceTopView
						.getLayoutParams();

				if (l.weight < 100) {
					l.weight += 20;
				}

				bearishSpaceTopView.setLayoutParams(l);
				// Each bullish spacer's height mirrors a bearish weight: a weight of 40 gives a
				// ratio of 0.6, so the height is 60% of spaceUnitHeight.
				float ratio = (100 - l.weight) / (float) 100;

				l = (LinearLayout.LayoutParams) bullishSpaceTopView
						.getLayoutParams();
				l.height = (int) (spaceUnitHeight * ratio);
				bullishSpaceTopView.setLayoutParams(l);

				l = (LinearLayout.LayoutParams) bearishSpaceBottomView
						.getLayoutParams();
				if (l.weight > 0) {
					l.weight -= 20;
				}

				bearishSpaceBottomView.setLayoutParams(l);
				ratio = (100 - l.weight) / (float) 100;

				l = (LinearLayout.LayoutParams) bullishSpaceBottomView
						.getLayoutParams();
				l.height = (int) (spaceUnitHeight * ratio);
				bullishSpaceBottomView.setLayoutParams(l);

				// The top and bottom weights start at opposite ends and move in lockstep, so they
				// always add up to 100. This side therefore stops once the bottom weight reaches
				// 0, which takes five runs from the other end.
				if (ratio == 1) {
					return;
				}
			} else {
				l = (LinearLayout.LayoutParams) bearishSpaceTopView
						.getLayoutParams();

				if (l.weight > 0) {
					l.weight -= 20;
				}

				bearishSpaceTopView.setLayoutParams(l);
				float ratio = (100 - l.weight) / (float) 100;

				l = (LinearLayout.LayoutParams) bullishSpaceTopView
						.getLayoutParams();
				l.height = (int) (spaceUnitHeight * ratio);
				bullishSpaceTopView.setLayoutParams(l);

				l = (LinearLayout.LayoutParams) bearishSpaceBottomView
						.getLayoutParams();
				if (l.weight < 100) {
					l.weight += 20;
				}

				bearishSpaceBottomView.setLayoutParams(l);
				ratio = (100 - l.weight) / (float) 100;

				l = (LinearLayout.LayoutParams) bullishSpaceBottomView
						.getLayoutParams();
				l.height = (int) (spaceUnitHeight * ratio);
				bullishSpaceBottomView.setLayoutParams(l);

				// The bearish side stops when the bottom weight reaches 100, which brings the
				// bullish bottom spacer to zero height.
				if (ratio == 0) {
					return;
				}
			}

			// Each step of 20 is posted as a separate message, so the views can redraw between
			// steps.
			handler.post(layoutAnimator);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// require a logged-in user
		if (((MWinner) super.getApplication()).getUsername() == null) {
			CommonUtils.openSwitchMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.investment_advise);

		super.initViews();

		// Up/down colour 1 swaps the direction arrows to the red-up and green-down drawables.
		if (settings.getUpDownColor() == 1) {
			View v = findViewById(R.id.view_bullish_direction);
			v.setBackgroundResource(R.drawable.ia_red_up);
			v = findViewById(R.id.view_bearish_direction);
			v.setBackgroundResource(R.drawable.ia_green_down);
		}

		// An orientation of 2 gets 4 pick columns; every other value gets 3.
		pickColumnCount = orientation == 2 ? 4
				: 3;

		bullishArrowView = findViewById(R.id.view_bullish_arrow);
		bearishArrowView = findViewById(R.id.view_bearish_arrow);

		bullishSpaceTopView = findViewById(R.id.view_bullish_space_top);
		bullishSpaceBottomView = findViewById(R.id.view_bullish_space_bottom);
		bearishSpaceTopView = findViewById(R.id.view_bearish_space_top);
		bearishSpaceBottomView = findViewById(R.id.view_bearish_space_bottom);

		bullishLayout = (LinearLayout) findViewById(R.id.layout_bullish);
		bearishLayout = (LinearLayout) findViewById(R.id.layout_bearish);

		bullishLayout.setOnClickListener(this);
		bearishLayout.setOnClickListener(this);

		bullishUrlButton = (Button) findViewById(R.id.button_bullish_url);
		bearishUrlButton = (Button) findViewById(R.id.button_bearish_url);

		bullishUrlButton.setOnClickListener(this);
		bearishUrlButton.setOnClickListener(this);

		headShouldersBottomButton = (Button) findViewById(R.id.button_head_shoulders_bottom);
		goldenCrossButton = (Button) findViewById(R.id.button_golden_cross);
		headShouldersTopButton = (Button) findViewById(R.id.button_head_shoulders_top);
		deathCrossButton = (Button) findViewById(R.id.button_death_cross);

		headShouldersBottomButton.setOnClickListener(this);
		goldenCrossButton.setOnClickListener(this);
		headShouldersTopButton.setOnClickListener(this);
		deathCrossButton.setOnClickListener(this);

		livePickRows = new Vector<SymbolEntry[]>();

		livePickAdapter = new LivePickAdapter(this, livePickRows, settings,
				this);
		livePickListView = (ListView) findViewById(R.id.list_view_live_pick);
		((MWinner) super.getApplication()).isDebug();
		livePickListView.setAdapter(livePickAdapter);

		spaceUnitHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 35, super.getResources()
						.getDisplayMetrics());
		LinearLayout.LayoutParams l;
		// Sets the spacers straight to the end state for the current side, with no animation. Both
		// branches leave l holding the bearish bottom spacer's params, which the shared lines
		// after the branch apply.
		if (settings.getSignalType() == 5) {
			l = (LinearLayout.LayoutParams) bearishSpaceTopView
					.getLayoutParams();
			l.weight = 100;
			bearishSpaceTopView.setLayoutParams(l);

			float ratio = (100 - l.weight) / (float) 100;
			l = (LinearLayout.LayoutParams) bullishSpaceTopView
					.getLayoutParams();
			l.height = (int) (spaceUnitHeight * ratio);
			bullishSpaceTopView.setLayoutParams(l);

			l = (LinearLayout.LayoutParams) bearishSpaceBottomView
					.getLayoutParams();
			l.weight = 0;
		} else {
			l = (LinearLayout.LayoutParams) bearishSpaceTopView
					.getLayoutParams();
			l.weight = 0;
			bearishSpaceTopView.setLayoutParams(l);

			float ratio = (100 - l.weight) / (float) 100;
			l = (LinearLayout.LayoutParams) bullishSpaceTopView
					.getLayoutParams();
			l.height = (int) (spaceUnitHeight * ratio);
			bullishSpaceTopView.setLayoutParams(l);

			l = (LinearLayout.LayoutParams) bearishSpaceBottomView
					.getLayoutParams();
			l.weight = 100;
		}
		bearishSpaceBottomView.setLayoutParams(l);

		float ratio = (100 - l.weight) / (float) 100;
		l = (LinearLayout.LayoutParams) bullishSpaceBottomView
				.getLayoutParams();
		l.height = (int) (spaceUnitHeight * ratio);
		bullishSpaceBottomView.setLayoutParams(l);

		// fetch live pick
		refreshLivePicks();

		// report page view
		reportPageView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops any pending animation step so the runnable does not touch views after destroy.
		handler.removeCallbacks(layoutAnimator);
	}

	@Override
	public List<?> parseResponse(String requestCode, String respnose) {
		// Only code "36" is parsed; any other code returns null.
		if (requestCode.equals("36")) {
			List<SymbolEntry> symbolList = new Vector<SymbolEntry>();
			CountableCursor cc = CursorFactory.create(respnose, "#");
			String signal = cc.next();
			// A missing or empty signal, or "1" or "2", yields an empty list rather than null.
			if (signal == null || signal.equals("") || signal.equals("1")
					|| signal.equals("2")) {

			} else {
				cc = CursorFactory.create(cc.next(), "|");
				String comment = "";
				// Stays 5 when the body has no entries.
				int direction = 5;
				// the first entry holds the comment and the direction
				if (cc.hasMore()) {
					CountableCursor header = CursorFactory.create(cc.next(),
							";");
					comment = header.next();
					// parseInt throws NumberFormatException if the second header field is not an
					// integer.
					direction = Integer.parseInt(header.next());
				}
				// Every remaining entry shares the header's comment and direction and carries the
				// signal as its label.
				while (cc.hasMore()) {
					SymbolEntry se = new SymbolEntry(cc.next());
					se.setComment(comment);
					se.setLabel(signal);
					se.setIndex(direction);
					symbolList.add(se);
				}
			}
			return symbolList;
		}
		return null;
	}

	@Override
	public void onDataReceived(String requestCode, List<?> data) {
		if (requestCode.equals("36")) {
			// handle live pick data
			livePickRows.clear();
			if (data != null) {
				// Packs entries row by row, adding a new row whenever cellcount wraps to 0. With 3
				// columns, 7 entries give rows [0,1,2], [3,4,5] and [6,null,null]; null data just
				// leaves the grid empty.
				int cellcount = 0;
				for (int i = 0; i < data.size(); i++) {
					if (cellcount == 0) {
						SymbolEntry[] row = new SymbolEntry[pickColumnCount];
						livePickRows.add(row);
					}
					livePickRows.get(livePickRows.size() - 1)[cellcount] = (SymbolEntry) data
							.get(i);
					cellcount++;
					if (cellcount == pickColumnCount) {
						cellcount = 0;
					}
				}
			}
			livePickAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		String layoutKey;
		switch (view.getId()) {
		case R.id.layout_bullish:
			// Re-selecting the current side returns early, so no reload, save or animation
			// happens.
			if (settings.getSignalType() == 5) {
				return;
			}
			settings.setSignalType(5);
			break;
		case R.id.layout_bearish:
			if (settings.getSignalType() == 1) {
				return;
			}
			settings.setSignalType(1);
			break;
		case R.id.button_bearish_url:
			// The URL buttons only open an external viewer and report the web page. Settings stay
			// unchanged, so these cases return instead of breaking.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder
					.buildRtaiUrl(settings.getLanguage(),
							1))));
			layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
					settings.getLanguage(), false, true, true)
					+ "ia_web";
			CommonUtils.clearHook(this, layoutKey);
			super.setPageName(layoutKey);
			return;
		case R.id.button_bullish_url:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder
					.buildRtaiUrl(settings.getLanguage(),
							5))));
			layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
					settings.getLanguage(), false, true, true)
					+ "ia_web";
			CommonUtils.clearHook(this, layoutKey);
			super.setPageName(layoutKey);
			return;
		case R.id.button_head_shoulders_bottom:
			// Each pattern button sets both its side's pattern and the side itself, and does
			// nothing if that pair is already selected.
			if (settings.getSignalType() == 5
					&& settings.getBullishSignal() == 5) {
				return;
			}
			settings.setBullishSignal(5);
			settings.setSignalType(5);
			break;
		case R.id.button_golden_cross:
			if (settings.getSignalType() == 5
					&& settings.getBullishSignal() == 8) {
				return;
			}
			settings.setBullishSignal(8);
			settings.setSignalType(5);
			break;
		case R.id.button_head_shoulders_top:
			if (settings.getSignalType() == 1
					&& settings.getBearishSignal() == 5) {
				return;
			}
			settings.setBearishSignal(5);
			settings.setSignalType(1);
			break;
		case R.id.button_death_cross:
			if (settings.getSignalType() == 1
					&& settings.getBearishSignal() == 8) {
				return;
			}
			settings.setBearishSignal(8);
			settings.setSignalType(1);
			break;
		case R.id.layout_live_pick_1:
		case R.id.layout_live_pick_2:
		case R.id.layout_live_pick_3:
		case R.id.layout_live_pick_4:
			// Each live pick cell carries its SymbolEntry as its view tag, passed on under
			// "message", the key the chart screen reads back.
			SymbolEntry aiHistory = (SymbolEntry) view.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("message", aiHistory);
			CommonUtils.startActivityWithExtras(this,
					InvestmentAdviseChartActivity.class, true, bundle);
			return;
		default:
			// Any other id goes to the base class's handler.
			super.onClick(view);
			return;
		}

		// Reached only by the cases that break, so the new selection is persisted before
		// reloading.
		PreferenceStore.saveLivePickRating(this, settings);

		// Removing the pending run first keeps a single animation chain running when the user
		// switches mid-animation.
		handler.removeCallbacks(layoutAnimator);
		handler.post(layoutAnimator);

		refreshLivePicks();

		super.setFreshness(2, false);

		// report page view
		reportPageView();
	}

	private void refreshLivePicks() {
		// Clears the old picks before the request so they are not shown while the new ones load.
		livePickRows.clear();
		livePickAdapter.notifyDataSetChanged();

		int style = 0;
		// The open arrow marks the selected side, and style takes that side's stored pattern.
		if (settings.getSignalType() == 5) {
			bullishArrowView
					.setBackgroundResource(R.drawable.ia_arrow_open);
			bearishArrowView
					.setBackgroundResource(R.drawable.ia_arrow_close);
			style = settings.getBullishSignal();
		} else {
			bullishArrowView
					.setBackgroundResource(R.drawable.ia_arrow_close);
			bearishArrowView
					.setBackgroundResource(R.drawable.ia_arrow_open);
			style = settings.getBearishSignal();
		}

		setRefreshParams(new String[] { "36", UrlBuilder.buildAiLivePickUrl(settings.getLanguage(), settings.getSignalType(), style) });
		loadingDialog.show();
		requestTask = new RequestTask();
		requestTask.execute("36", UrlBuilder
				.buildAiLivePickUrl(settings.getLanguage(),
						settings.getSignalType(), style));
	}

	private void reportPageView() {
		String layoutKey;
		// signal 8 is the cross pattern, anything else the head and shoulders
		if (settings.getSignalType() == 5) {
			if (settings.getBullishSignal() == 8) {
				layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
						settings.getLanguage(), false, true, true)
						+ "ia_goldencross";
			} else {
				layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
						settings.getLanguage(), false, true, true)
						+ "ia_headshouldersbottom";
			}
		} else {
			if (settings.getBearishSignal() == 8) {
				layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
						settings.getLanguage(), false, true, true)
						+ "ia_deathcross";
			} else {
				layoutKey = CommonUtils.buildLayoutKey(super.getApplication(),
						settings.getLanguage(), false, true, true)
						+ "ia_headshoulderstop";
			}
		}
		CommonUtils.clearHook(this, layoutKey);
		super.setPageName(layoutKey);
	}
}
