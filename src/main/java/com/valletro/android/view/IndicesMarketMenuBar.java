/*
 * Holds four checkable market tabs at fixed positions 0 to 3 and passes click handling on to them.
 * The constructor inflates the layout, binds the tabs in that order and checks position 0.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.tanrich.R;

/**
 * Menu bar selecting the indices market.
 */
public class IndicesMarketMenuBar extends LinearLayout {

    private int selectedIndex = 0;
    /**
     * The order of the array fixes each tab's position for setChecked and selectedIndex.
     */
    private CheckedTextView[] menuItems = new CheckedTextView[4];

    public IndicesMarketMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.indices_menu_bar, this);
        menuItems[0] = (CheckedTextView) findViewById(R.id.textView_hongkong);
        menuItems[1] = (CheckedTextView) findViewById(R.id.textView_china);
        menuItems[2] = (CheckedTextView) findViewById(R.id.textView_world);
        menuItems[3] = (CheckedTextView) findViewById(R.id.textView_csi);

        setDefaultSelectedMenuItem(selectedIndex);
    }

    /**
     * Checks the item at pos and unchecks all the others; a pos outside 0 to 3 leaves every item
     * unchecked.
     */
    private void setChecked(int pos) {
        for (int i = 0; i < menuItems.length; i++) {
            if (i == pos) {
                menuItems[i].setChecked(true);
            } else {
                menuItems[i].setChecked(false);
            }
        }
    }

    /**
     * Checks the item at selectedIndex without unchecking the others.
     */
    private void setDefaultSelectedMenuItem(int actIndex) {
        menuItems[selectedIndex].setChecked(true);
    }

    /**
     * The listener goes to each tab instead of the bar itself, so callers tell tabs apart by view
     * id.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].setOnClickListener(l);
        }
    }
}
