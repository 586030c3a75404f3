/*
 * Inflates a three-tab bar of CheckedTextViews and keeps exactly one tab checked, the one matching
 * selectedIndex. Clicks do not move the check mark here. The caller attaches one listener to all
 * tabs through setOnClickListener and then calls setSelectedIndex.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.tanrich.R;

public class PortfolioAnywhereDetailMenuBar extends LinearLayout {

    private CheckedTextView[] tabs;
    private int styleIndex;
    /**
     * Only 0, 1 or 2 are ever stored. Starting at 0 means the first tab is checked once
     * construction ends.
     */
    private int selectedIndex;

    public PortfolioAnywhereDetailMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        tabs = new CheckedTextView[3];
        styleIndex = 0;
        selectedIndex = 0;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.portfolio_anywhere_detail_menu_bar, this);
        
		tabs[0] = (CheckedTextView) findViewById(R.id.checked_text_view_portfolio_details);
		tabs[1] = (CheckedTextView) findViewById(R.id.checked_text_view_portfolio_news);
		tabs[2] = (CheckedTextView) findViewById(R.id.checked_text_view_asset_allocation);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mainmenubar);
		// Read from attribute index 2 of the mainmenubar styleable, defaulting to 0 when absent;
		// the TypedArray must be recycled after the reads.
		styleIndex = a.getInt(2, 0);
		a.recycle();
		
		updateCheckedState(selectedIndex);
    }
    
    private void updateCheckedState(int selectedIndex) {
        for (int i = 0; i < 3; i++) {
            tabs[i].setChecked(i == selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
		// Each tab gets the listener and the bar itself does not, so the view passed to onClick is
		// the tab that was pressed.
		for(int i = 0; i < 3; i++) {
			tabs[i].setOnClickListener(listener);
		}
	}

    public void setSelectedIndex(int selectIndex) {
        // Any other value is ignored, leaving the stored index and the check marks unchanged.
        if (selectIndex == 0 || selectIndex == 1 || selectIndex == 2) {
            this.selectedIndex = selectIndex;
            updateCheckedState(selectedIndex);
        }
    }

}
