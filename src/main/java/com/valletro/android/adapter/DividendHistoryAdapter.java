/*
 * Renders dividend-history rows. Each recycled row is switched between a placeholder that shows
 * only a more button and a full record whose particular text becomes tappable when it would
 * overflow a precomputed content width. The single click listener passed in is attached to the
 * more button when a row is inflated, and to overflowing particular text on each bind, so the
 * caller tells the sources apart by the clicked view and its tag. setShowTitle only affects rows
 * bound after the call, because getView reads the flag each time it runs.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.model.DividendItem;
import com.valletro.tanrich.R;

import java.util.List;

public class DividendHistoryAdapter extends ArrayAdapter<DividendItem> {

	private LayoutInflater inflater;
	private OnClickListener clickListener;
	private int contentWidth;
	private boolean showTitle;
	private int colorTheme;

	/**
	 * The content width is worked out once here from the default display, and nothing else updates
	 * it. Example: a 1080-pixel-wide display at density 1.5 gives 1080 - 172.5 = 907.5, which is
	 * stored as 907 because the compound assignment narrows the result to int.
	 */
	public DividendHistoryAdapter(Context context, List<DividendItem> items, OnClickListener clickListener, int colorTheme) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		
		this.colorTheme = colorTheme;
		
		// Calculate the content width
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.density;
		contentWidth = display.getWidth();
		contentWidth -= 115 * density;
	}
	
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// The id check replaces a convertView from any other layout with a fresh inflation. The
		// more-button listener is wired only on inflation, because a reused row of this layout
		// already has it.
		if (view == null || view.getId() != R.id.layout_list_item_dividend_history) {
			view = inflater.inflate(R.layout.list_item_dividend_history, parent, false);
			
			Button moreButton = (Button)view.findViewById(R.id.button_more);
			moreButton.setOnClickListener(clickListener);
		}
		
		DividendItem item = getItem(position);
		Button moreButton = (Button)view.findViewById(R.id.button_more);
		// Placeholder rows hide both the title and content blocks and show only the more button.
		// Each branch sets all three visibilities because a recycled row may still carry the other
		// state.
		if (item.isPlaceholder()) {
			view.findViewById(R.id.layout_dividend_history_title).setVisibility(View.GONE);
			view.findViewById(R.id.layout_dividend_history_content).setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.layout_dividend_history_title).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_dividend_history_content).setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
			
			// Set the values
			((TextView)view.findViewById(R.id.text_view_name)).setText(item.getName());
			((TextView)view.findViewById(R.id.text_view_symbol)).setText(item.getSymbol());
			((TextView)view.findViewById(R.id.text_view_announced_date)).setText(": " + item.getAnnouncedDate());
			((TextView)view.findViewById(R.id.text_view_year_end)).setText(": " + item.getYearEnd());
			TextView particularView = (TextView)view.findViewById(R.id.text_view_particular);
			// The position tag lets the shared click listener find which item's particular text
			// was tapped.
			particularView.setTag(position);
			particularView.setText(item.getParticular());
			// When the particular text is wider than contentWidth, the row shows the more
			// indicator, becomes clickable and takes an accent colour. Theme value 1 picks
			// dark_theme_bid_color and any other value picks the blue resource. The else branch
			// resets the indicator, listener and colour so a recycled row does not keep them.
			if (CommonUtils.isTextWiderThan(particularView, item.getParticular(), contentWidth)) {
				view.findViewById(R.id.image_view_particular_more).setVisibility(View.VISIBLE);
				particularView.setOnClickListener(clickListener);
				int color;
				if (colorTheme == 1) {
					color = R.color.dark_theme_bid_color;
				} else {
					color = R.color.dividend_history_particular_blue_color;
				}
				particularView.setTextColor(getContext().getResources().getColor(color));
			} else {
				view.findViewById(R.id.image_view_particular_more).setVisibility(View.GONE);
				particularView.setOnClickListener(null);
				int color;
				if (colorTheme == 1) {
					color = R.color.white_color;
				} else {
					color = R.color.black_color;
				}
				particularView.setTextColor(getContext().getResources().getColor(color));
			}
			((TextView)view.findViewById(R.id.text_view_ex_date)).setText(": " + item.getExDate());
			((TextView)view.findViewById(R.id.text_view_book_close_date)).setText(": " + item.getBookCloseDate());
			((TextView)view.findViewById(R.id.text_view_payable_date)).setText(": " + item.getPayableDate());
			((TextView)view.findViewById(R.id.text_view_event)).setText(": " + item.getEvent());
			((TextView)view.findViewById(R.id.text_view_type)).setText(": " + item.getType());
		}
		
		// This runs after the placeholder branch, so it overrides that branch's title visibility
		// whenever showTitle is set. Row 0 gets the title even if it is a placeholder, and every
		// other row loses it. With showTitle off, the title follows the placeholder choice alone.
		if (showTitle && position != 0) {
			view.findViewById(R.id.layout_dividend_history_title).setVisibility(View.GONE);
		} else if (showTitle) {
			view.findViewById(R.id.layout_dividend_history_title).setVisibility(View.VISIBLE);
		}
		
		return view;
	}

}
