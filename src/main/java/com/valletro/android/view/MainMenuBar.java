/*
 * Builds a row of six menu buttons at fixed positions 0 to 5 and highlights the one chosen by an
 * XML attribute, in a light or dark style also chosen by attribute. Click handling is passed on to
 * the buttons, and setQuoteButtonText changes the label of the button at position 1.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.ThemeResources;
import com.valletro.tanrich.R;

/**
 * Main menu bar highlighting the current page.
 */
public class MainMenuBar extends LinearLayout {

    private int selectedIndex = 0;
    // 1 selects the dark highlight style
    private int darkTheme = 0;
    private RelativeLayout[] menuButtons;

    public MainMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.main_menu_bar_enterprise, this);
        menuButtons = new RelativeLayout[6];
        menuButtons[0] = (RelativeLayout) findViewById(R.id.main_menu_button_home);
        menuButtons[1] = (RelativeLayout) findViewById(R.id.main_menu_button_quote);
        menuButtons[2] = (RelativeLayout) findViewById(R.id.main_menu_button_top20);
        menuButtons[3] = (RelativeLayout) findViewById(R.id.main_menu_button_indices);
        menuButtons[4] = (RelativeLayout) findViewById(R.id.main_menu_button_news);
        menuButtons[5] = (RelativeLayout) findViewById(R.id.main_menu_button_trade);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mainmenubar);
        // Attribute index 1 of the styleable gives the highlighted position and index 2 the theme;
        // both default to 0 when not set.
        selectedIndex = typedArray.getInt(1, 0);
        darkTheme = typedArray.getInt(2, 0);
        // The TypedArray must be recycled after its values are read.
        typedArray.recycle();

        applyButtonStyle(selectedIndex);
    }

    /**
     * Styles only the button at actIndex, giving it the highlight background, its icon from the
     * array for the theme at the same position, and opaque white text. The other buttons keep
     * their layout defaults. actIndex must lie in 0 to 5.
     */
    private void applyButtonStyle(int actIndex) {
        if (darkTheme == 1) {
            menuButtons[actIndex].setBackgroundResource(R.drawable.main_menu_bg_hl_dark);
            ((ImageView) menuButtons[actIndex].findViewById(R.id.image)).setImageResource(ThemeResources.mainMenuHighlightDarkIcons[actIndex]);
        } else {
            menuButtons[actIndex].setBackgroundResource(R.drawable.main_menu_bg_hl);
            ((ImageView) menuButtons[actIndex].findViewById(R.id.image)).setImageResource(ThemeResources.mainMenuHighlightIcons[actIndex]);
        }

        ((TextView) menuButtons[actIndex].findViewById(R.id.text)).setTextColor(0xffffffff);
    }

    /**
     * The listener goes to each of the six buttons instead of the bar, so callers tell them apart
     * by view id.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i].setOnClickListener(l);
        }
    }

    /**
     * Changes only the label of the button at position 1: the teletext string when textOnly is
     * true, otherwise the quote string.
     */
    public void setQuoteButtonText(boolean textOnly) {
        if (textOnly) {
            ((TextView) menuButtons[1].findViewById(R.id.text)).setText(R.string.main_menu_teletext);
        } else {
            ((TextView) menuButtons[1].findViewById(R.id.text)).setText(R.string.main_menu_quote);
        }
    }
}
