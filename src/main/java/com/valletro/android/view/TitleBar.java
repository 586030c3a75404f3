/*
 * Inflates a title bar whose visible buttons and title text depend on a page id read from XML
 * attributes. The constructor shows a fixed set of buttons for each page id and then hides the
 * letter button; showView and hideView change visibility later. One click listener serves every
 * button, and the refresh button's tag carries parameters for it. triggerRefresh replays a refresh
 * click. The back toggle stays checked and disabled unless back is enabled.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.ThemeResources;
import com.valletro.dzh.MWinner;
import com.valletro.tanrich.R;

public class TitleBar extends LinearLayout {

    /**
     * Index into ThemeResources.pageTitles, so it must be a valid index of that array whenever a
     * title is set from it.
     */
    private int pageId;
    private ToggleButton buttonBack;
    private Button questionButton;
    private Button letterButton;
    private Button doneButton;
    private Button loginShortcutButton;
    private Button logoutShortcutButton;
    private Button infoButton;
    private Button newsButton;
    private Button refreshButton;
    private Button textLargeButton;
    private Button textSmallButton;
    private Button shareButton;
    private Button editButton;
    
    private boolean backEnabled;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.title_bar, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.titlebar);
		// Attribute index 1 holds the page id and index 0 the back flag; the defaults are -1 and
		// false.
		pageId = a.getInt(1, -1);
		backEnabled = a.getBoolean(0, false);
		a.recycle();


		questionButton = (Button) findViewById(R.id.button_question);
		letterButton = (Button) findViewById(R.id.button_letter);
		doneButton = (Button) findViewById(R.id.button_done);
		loginShortcutButton = (Button) findViewById(R.id.button_login_shortcut);
		logoutShortcutButton = (Button) findViewById(R.id.button_logout_shortcut);
		infoButton = (Button) findViewById(R.id.button_info);
		newsButton = (Button) findViewById(R.id.button_news);
		refreshButton = (Button) findViewById(R.id.button_refresh);
		textLargeButton = (Button) findViewById(R.id.button_text_l);
		textSmallButton = (Button) findViewById(R.id.button_text_s);
		shareButton = (Button) findViewById(R.id.button_share);
		editButton = (Button) findViewById(R.id.button_edit);

		// Ids not listed leave every button with the visibility given by the inflated layout.
		switch (pageId) {
			case 0: {
				questionButton.setVisibility(View.VISIBLE);
				letterButton.setVisibility(View.VISIBLE);
				MWinner application = (MWinner) context.getApplicationContext();
				logoutShortcutButton.setVisibility(View.VISIBLE);
				break;
			}
			case 1: {
				infoButton.setVisibility(View.VISIBLE);
				newsButton.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.VISIBLE);
				break;
			}
			case 2:
			case 5:
			case 8:
			case 9:
			case 10:
			case 12:
			case 14:
			case 15:
			case 31:
			case 34:
			case 37:
			case 49:
			case 50:
			case 55:
			case 56: {
				letterButton.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.VISIBLE);
				break;
			}
			case 4:
			case 19:
			case 25:
			case 27:
			case 28:
			case 29:
			case 35:
			case 36:
			case 38:
			case 39:
			case 42:
			case 43:
			case 60:
			case 61:
			case 62: {
				letterButton.setVisibility(View.VISIBLE);
				break;
			}
			// Through fall-through, page 6 shows the letter, refresh and edit buttons, page 47
			// shows refresh and edit, and page 44 shows edit only.
			case 6:
				letterButton.setVisibility(View.VISIBLE);
				// Intentional fall-through
			case 47:
				refreshButton.setVisibility(View.VISIBLE);
				// Intentional fall-through
			case 44: {
				editButton.setVisibility(View.VISIBLE);
				break;
			}
			case 11:
			case 22: {
				textLargeButton.setVisibility(View.VISIBLE);
				textSmallButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
				break;
			}
			case 16: {
				infoButton.setVisibility(View.VISIBLE);
				newsButton.setVisibility(View.VISIBLE);
				break;
			}
			case 20:
			case 21:
			case 40: {
				refreshButton.setVisibility(View.VISIBLE);
				break;
			}
			case 23:
			case 45: {
				doneButton.setVisibility(View.VISIBLE);
				break;
			}
			case 41: {
				// Page 41 shows the done button relabelled with the main menu quote string, next
				// to refresh.
				doneButton.setText(R.string.main_menu_quote);
				doneButton.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.VISIBLE);
				break;
			}
		}

        // Runs after the switch, so the letter button ends hidden on every page, including the
        // pages that showed it above.
        letterButton.setVisibility(View.GONE);
        TextView textViewTitle = (TextView) findViewById(R.id.text_view_title);
        textViewTitle.setText(ThemeResources.pageTitles[pageId]);
        buttonBack = (ToggleButton) findViewById(R.id.button_title_bar_back);
        // With back disabled the toggle is shown checked and ignores touches; setBackEnabled(true)
        // reverses both.
        if (backEnabled == false) {
			buttonBack.setChecked(true);
			buttonBack.setEnabled(false);
		}
    }

    public void triggerRefresh() {
    	// performClick reaches the listener set by setOnClickListener. A refresh button that is
    	// not visible is never clicked.
    	if (refreshButton != null && refreshButton.getVisibility() == View.VISIBLE) {
    		refreshButton.performClick();
    	}
    }
    
    public void showView(int id) {
        // The letter button id is refused, so that button stays hidden as the constructor left it.
        if (id != R.id.button_letter) {
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    public void hideView(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

	public boolean isBackEnabled() {
		return backEnabled;
	}

	public ToggleButton getButtonBack() {
		return buttonBack;
	}

    public int getPageId() {
        return pageId;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
        // Passing false only stores the flag; the toggle keeps its current checked and enabled
        // state.
        if (this.backEnabled) {
            buttonBack.setChecked(false);
            buttonBack.setEnabled(true);
        }
    }

    /**
     * Swaps only the reference used by getButtonBack, setBackEnabled and setOnClickListener; the
     * inflated toggle stays in the layout.
     */
    public void setButtonBack(ToggleButton buttonBack) {
        this.buttonBack = buttonBack;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        buttonBack.setOnClickListener(listener);
        questionButton.setOnClickListener(listener);
        infoButton.setOnClickListener(listener);
		newsButton.setOnClickListener(listener);
        letterButton.setOnClickListener(listener);
        doneButton.setOnClickListener(listener);
        loginShortcutButton.setOnClickListener(listener);
        logoutShortcutButton.setOnClickListener(listener);
        refreshButton.setOnClickListener(listener);
        textLargeButton.setOnClickListener(listener);
        textSmallButton.setOnClickListener(listener);
        shareButton.setOnClickListener(listener);
        editButton.setOnClickListener(listener);
    }

    public void setRefreshAction(String[] parameters) {
    	if (refreshButton != null) {
    		// The array is stored as the button's tag, for the click listener to read back with
    		// getTag.
    		refreshButton.setTag(parameters);
    	}
    }
    
    public void setTitle(int pageId) {
        this.pageId = pageId;
        TextView textViewTitle = (TextView) findViewById(R.id.text_view_title);
        textViewTitle.setText(ThemeResources.pageTitles[this.pageId]);
    }

    public void setTitle(String text) {
        TextView textViewTitle = (TextView) findViewById(R.id.text_view_title);
        textViewTitle.setText(text);
    }

}
