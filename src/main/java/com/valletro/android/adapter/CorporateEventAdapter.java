/*
 * Renders CorporateAction rows in one of two layouts, chosen by the eventType string set at
 * construction. For "37", getView stores the four section views of the row in fields and in the
 * layouts array, and showLayout then shows the one section that matches the action code. For "38",
 * a plain title-and-date row is used. For any other type, getView returns the recycled view as
 * given, without inflating or binding anything. showLayout reads the array that getView filled for
 * the current row, so it may only be called after those assignments.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.model.CorporateAction;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * Adapter used to format corporate event in list view.
 */
public class CorporateEventAdapter extends ArrayAdapter<CorporateAction> {

	private LayoutInflater inflater;
	/** Sections of the corporate event item. */
	private View crLayout, raLayout, sssmLayout, daLayout;
	/** All sections, only one of which is visible. */
	private View[] layouts = null;
	/** Event type. */
	private String eventType;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param list List.
	 * @param eventType Event type.
	 */
	public CorporateEventAdapter(Context context, List<CorporateAction> list, String eventType) {
		// ArrayAdapter keeps the list, and getItem reads each action from it.
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
		// Fixed for the adapter's lifetime and compared on every getView call, so it must be
		// non-null.
		this.eventType = eventType;
	}

	/**
	 * Shows the given layout and hides the others.
	 * @param theLayout Layout.
	 */
	private void showLayout(View theLayout) {
		// Every section other than theLayout is set to GONE. Without that, a recycled row would
		// still show the section of the action it showed before.
		for (int i = 0; i < layouts.length; i++) {
			if (theLayout.equals(layouts[i])) {
				layouts[i].setVisibility(View.VISIBLE);
			} else {
				layouts[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Bind common fields.
	 * @param view View.
	 * @param action Corporate action.
	 */
	private void bindCommonFields(View view, CorporateAction action) {
		((TextView) view.findViewById(R.id.text_view_type)).setText(action.getTypeName());
		((TextView) view.findViewById(R.id.text_view_desp)).setText(action.getDescription());
		((TextView) view.findViewById(R.id.text_view_symbol)).setText(action.getStockCode());
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The event type decides both the layout to inflate and how each row is bound.
		if (eventType.equals("37")) {
			// A recycled view is reused only when its root id belongs to the four-section layout.
			// Otherwise a new row is inflated.
			if (convertView == null || convertView.getId() != R.id.layout_list_item_corporate_event) {
				convertView = inflater.inflate(R.layout.list_item_corporate_event, parent, false);
			}
			view = convertView;
			// The section lookups are repeated on every call because the view may be a different
			// recycled row from the one last bound.
			crLayout = view.findViewById(R.id.layout_cr);
			raLayout = view.findViewById(R.id.layout_ra);
			sssmLayout = view.findViewById(R.id.layout_sssm);
			daLayout = view.findViewById(R.id.layout_da);
			// Rebuilt for every row so that showLayout works on this row's sections and not on
			// those of an earlier row.
			layouts = new View[] { crLayout, raLayout, sssmLayout, daLayout };

			// The action code picks the section. getActionCode must be non-null for these equals
			// calls.
			CorporateAction action = getItem(position);
			if (action.getActionCode().equals("CR")) {
				showLayout(crLayout);
				// Fields are looked up inside the chosen section, so each section has its own
				// type, description and symbol views that share the same ids.
				bindCommonFields(crLayout, action);
				((TextView) crLayout.findViewById(R.id.text_view_method)).setText(action.getMethod());
				((TextView) crLayout.findViewById(R.id.text_view_offer_price)).setText(action.getOfferPrice());
				((TextView) crLayout.findViewById(R.id.text_view_right_issue)).setText(action.getRightIssue());
			} else if (action.getActionCode().equals("RA")) {
				showLayout(raLayout);
				bindCommonFields(raLayout, action);
				((TextView) raLayout.findViewById(R.id.text_view_content)).setText(action.getContent());
			} else if (action.getActionCode().equals("SSSM")) {
				showLayout(sssmLayout);
				bindCommonFields(sssmLayout, action);
				((TextView) sssmLayout.findViewById(R.id.text_view_split_cons)).setText(action.getSplitConsolidation());
			} else if (action.getActionCode().equals("DA")) {
				showLayout(daLayout);
				bindCommonFields(daLayout, action);
				((TextView) daLayout.findViewById(R.id.text_view_exdate)).setText(action.getDate());
				((TextView) daLayout.findViewById(R.id.text_view_particular)).setText(action.getParticular());
				((TextView) daLayout.findViewById(R.id.text_view_book_close)).setText(action.getBookClose());
				((TextView) daLayout.findViewById(R.id.text_view_payable_date)).setText(action.getPayableDate());
			}
		} else if (eventType.equals("38")) {
			// The "38" rows use their own layout, which is checked by its root id in the same way.
			if (convertView == null || convertView.getId() != R.id.layout_list_item_corporate_ra) {
				convertView = inflater.inflate(R.layout.list_item_corporate_ra, parent, false);
			}
			view = convertView;
			CorporateAction action = getItem(position);
			((TextView) view.findViewById(R.id.text_view_title)).setText(action.getContent());
			((TextView) view.findViewById(R.id.text_view_event_date)).setText(action.getDate());
		} else {
			// Returned unchanged, so no row is built or bound for this event type.
			return convertView;
		}
		// For "37" and "38" this is the row that was just bound.
		return view;
	}
}
