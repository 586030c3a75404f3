/*
 * Wraps a page flipper and three buttons from an inflated layout. Stepping forward uses the open
 * animations and stepping back uses the close animations. The page methods return the index they
 * aimed at, which a caller can compare with getChildTotal to update its buttons.
 */
package com.valletro.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valletro.tanrich.R;

public class TeletextDemoView extends LinearLayout {

    private ValleTroViewFlipper flipper;
    private Button buttonLeft;
    private Button buttonRight;
    private Button buttonRegister;

    /**
     * Loaded once in the constructor and set again before each flip, because the flipper keeps
     * only the last in/out pair it was given.
     */
    private Animation closeEnterAnim, closeExitAnim, openEnterAnim,
            openExitAnim;

    public TeletextDemoView(Context context) {
        super(context);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.teletext_demo, this);

        closeEnterAnim = AnimationUtils.loadAnimation(context, R.anim.activity_close_enter);
        closeExitAnim = AnimationUtils.loadAnimation(context, R.anim.activity_close_exit);
        openEnterAnim = AnimationUtils.loadAnimation(context, R.anim.activity_open_enter);
        openExitAnim = AnimationUtils.loadAnimation(context, R.anim.activity_open_exit);

        flipper = (ValleTroViewFlipper) findViewById(R.id.view_flipper_demo);
        buttonLeft = (Button) findViewById(R.id.button_demo_left);
        buttonRight = (Button) findViewById(R.id.button_demo_right);
        buttonRegister = (Button) findViewById(R.id.button_demo_reg);
    }

    /**
     * Returns the target index even when no flip happens: from page 0 it returns -1 and the
     * flipper stays where it is.
     */
    public int previousPage() {
        int displayedChild = flipper.getDisplayedChild() - 1;
        if (displayedChild >= 0) {
            flipper.setInAnimation(closeEnterAnim);
            flipper.setOutAnimation(closeExitAnim);
            flipper.showPrevious();
        }

        return displayedChild;
    }

    /**
     * Mirrors previousPage: with 3 pages and page 2 shown, it returns 3 and does not flip.
     */
    public int nextPage() {
        int displayedChild = flipper.getDisplayedChild() + 1;
        if (displayedChild < flipper.getChildCount()) {
            flipper.setInAnimation(openEnterAnim);
            flipper.setOutAnimation(openExitAnim);
            flipper.showNext();
        }

        return displayedChild;
    }

    public int getChildTotal() {
        return flipper.getChildCount();
    }

    /**
     * Hands the listener to the three buttons and not to this layout, so clicks on the view's own
     * area are not reported; the listener must tell the buttons apart by id.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        buttonLeft.setOnClickListener(listener);
        buttonRight.setOnClickListener(listener);
        buttonRegister.setOnClickListener(listener);
    }

}
