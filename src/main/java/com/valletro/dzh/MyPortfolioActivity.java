/*
 * Plugs the favourite codes from settings, their save routine, and this page's layout and id (6)
 * into the parent list screen.
 */
package com.valletro.dzh;

import com.valletro.android.PreferenceStore;
import com.valletro.tanrich.R;

import java.util.List;

/** The local watch list (page 6): LatestSearchActivity over the favourite codes. */
public class MyPortfolioActivity extends LatestSearchActivity {

	@Override
	protected List<Integer> getIds() {
		return settings.getPortfolio();
	}

	@Override
	protected void saveIds() {
		PreferenceStore.saveMyPortfolio(this, settings);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.my_portfolio);
		setPageId(6);
	}
}
