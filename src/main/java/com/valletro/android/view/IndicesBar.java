/*
 * Shows the hsi and cei index quotes, plus hsif when futures are enabled, as pages of a
 * ValleTroViewFlipper that slides from one page to the next. A play/pause toggle freezes or
 * resumes the flipping. The constructor builds each page once, tags it with a view id (3, 5 or 4)
 * and keeps references to its text and arrow views. updateIndices later writes quote values into
 * those references, chosen by quote code. onClick and setIndices both drive the flipper and the
 * toggle; the listener gets the frozen page's id or -1, and setIndices accepts the same values
 * back.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.MarketQuote;
import com.valletro.dzh.MWinner;
import com.valletro.tanrich.R;

import java.util.ConcurrentModificationException;
import java.util.EventListener;
import java.util.Map;

/**
 * Indices bar flipping between the indices quotes.
 */
public class IndicesBar extends LinearLayout implements View.OnClickListener {

    /**
     * Gets the pause and resume events raised from onClick; setIndices changes the same state
     * without calling it.
     */
    public interface IndicesBarListener extends EventListener {

        /**
         * Called when flipping is paused or resumed
         *
         * @param resourceId id of the displayed view when paused, -1 when flipping resumes
         */
        void onIndicesSelected(int resourceId);
    }

    private ValleTroViewFlipper viewFlipper;
    /**
     * Kept as fields because setIndices removes the animations from the flipper to jump pages
     * instantly, and resuming must attach them again.
     */
    private Animation slideInAnimation, slideOutAnimation;
    /**
     * Decided once in the constructor; it controls both which pages exist and whether
     * updateIndices touches the hsif fields.
     */
    private boolean futureEnabled = false;
    /**
     * hsifArrow and the other hsif fields are assigned only when futureEnabled is true and stay
     * null otherwise.
     */
    private ImageView hsiArrow, ceiArrow, hsifArrow;
    private TextView hsiLast, ceiLast, hsifLast;
    private TextView hsiChange, ceiChange, hsifChange;
    private TextView hsiTurnover, hsifPreDisLabel, hsifPreDis;
    private ToggleButton pPBT/*play_pause_button_toggle*/;
    /**
     * May be null; onClick checks for null before each callback.
     */
    private IndicesBarListener indicesBarEventListener;

    public IndicesBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this makes the layout's views children of the bar, so the findViewById
        // calls below can find the flipper and the toggle.
        inflater.inflate(R.layout.indices_bar, this);

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out);

        // view flipper
        viewFlipper = (ValleTroViewFlipper) findViewById(R.id.view_flipper_indices);

        // check for future capabilities
        MWinner application = (MWinner) context.getApplicationContext();
        // Futures count as enabled only when the application supports them and the futures mode
        // setting is non-zero.
        if (application.isFuturesEnabled() &&
                application.getSetting().getFuturesMode() != 0) {
            futureEnabled = true;
        }

        // hsi view
        view = inflater.inflate(R.layout.indices_bar_general_with_turnover, null);
        ((TextView) view.findViewById(R.id.text_view_indices_name)).setText(R.string.indices_bar_hsi);
        hsiArrow = (ImageView) view.findViewById(R.id.image_view_indices_price_arrow);
        hsiLast = (TextView) view.findViewById(R.id.text_view_indices_last);
        hsiChange = (TextView) view.findViewById(R.id.text_view_indices_change);
        hsiTurnover = (TextView) view.findViewById(R.id.text_view_indices_turnover);
        // Id 3 marks the hsi page at flipper position 0; this id is what onIndicesSelected reports
        // and what setIndices maps back.
        view.setId(3);
        viewFlipper.addView(view);

        // cei view
        view = inflater.inflate(R.layout.indices_bar_general, null);
        ((TextView) view.findViewById(R.id.text_view_indices_name)).setText(R.string.indices_bar_cei);
        ceiArrow = (ImageView) view.findViewById(R.id.image_view_indices_price_arrow);
        ceiLast = (TextView) view.findViewById(R.id.text_view_indices_last);
        ceiChange = (TextView) view.findViewById(R.id.text_view_indices_change);
        // Id 5 marks the cei page at position 1.
        view.setId(5);
        viewFlipper.addView(view);

        // hsif view
        if (futureEnabled) {
            view = inflater.inflate(R.layout.indices_bar_hsif, null);
            ((TextView) view.findViewById(R.id.text_view_indices_name)).setText(R.string.indices_bar_hsif);
            hsifArrow = (ImageView) view.findViewById(R.id.image_view_indices_price_arrow);
            hsifLast = (TextView) view.findViewById(R.id.text_view_indices_last);
            hsifChange = (TextView) view.findViewById(R.id.text_view_indices_change);
            hsifPreDisLabel = (TextView) view.findViewById(R.id.text_view_indices_pre_dis_label);
            hsifPreDis = (TextView) view.findViewById(R.id.text_view_indices_pre_dis);
            // Id 4 marks the hsif page at position 2, which exists only with futures enabled.
            view.setId(4);
            viewFlipper.addView(view);
        }

        pPBT = (ToggleButton) findViewById(R.id.button_indices_bar_play_pause);
        // The toggle and the bar share one onClick, which tells them apart by view id.
        pPBT.setOnClickListener(this);

        setOnClickListener(this);
    }

    /**
     * Copies the quotes in the map into the page views, choosing the target fields by key; keys
     * that match no branch and null quotes are skipped. colourTheme indexes the ThemeResources
     * arrays, and turnoverUnit is used only for legacy hsi quotes.
     */
    public void updateIndices(Map<String, MarketQuote> indices, int turnoverUnit, int colourTheme) {

        if (indices == null) {
            return;
        }

        // If the map changes during the loop, the exception is swallowed and the keys not yet
        // visited keep their previous values until the next call.
        try {
            for (String ric : indices.keySet()) {

                MarketQuote indicesQuote = indices.get(ric);

                if (indicesQuote == null) {
                    continue;
                }

                if (ric.equals("110000")) {
                    // A base price of 0 blanks the last and change texts, but the turnover and
                    // colours below are still updated.
                    if (indicesQuote.getBasePrice() == 0) {
                        hsiLast.setText("");
                        hsiChange.setText("");
                    } else {
                        hsiLast.setText(indicesQuote.getPrice());
                        // With trend "+", change "120" and percent "0.52%", this shows
                        // "+120(+0.52%)".
                        hsiChange.setText(indicesQuote.getTrend() + indicesQuote.getChange() + "(" + indicesQuote.getTrend() + indicesQuote.getChangePercent() + ")");
                    }

                    // For legacy quotes the volume string is parsed as a float and formatted with
                    // turnoverUnit and the "0.00" pattern; otherwise the volume string is shown as
                    // is.
                    if(indicesQuote.isLegacy()){
                        hsiTurnover.setText(CommonUtils.formatAmountWithUnit(turnoverUnit, Float.parseFloat(indicesQuote.getVolume()), "0.00", getContext()));
                    } else {
                        hsiTurnover.setText(indicesQuote.getVolume());
                    }

                    // A positive diff gives the up arrow with the GreenRed colour, a negative diff
                    // the down arrow with RedGreen, and zero clears the arrow and uses white.
                    if (indicesQuote.getDiff() > 0) {
                        hsiArrow.setImageResource(ThemeResources.stockArrowUpIcons[colourTheme]);
                        hsiLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                        hsiChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                    } else if (indicesQuote.getDiff() < 0) {
                        hsiArrow.setImageResource(ThemeResources.stockArrowDownIcons[colourTheme]);
                        hsiLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                        hsiChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                    } else {
                        hsiArrow.setImageDrawable(null);
                        hsiLast.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        hsiChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    }
                } else if (ric.equals("221000") &&
                        futureEnabled) {
                    // Reached only when futureEnabled is true, so the hsif fields are non-null
                    // here.
                    if (indicesQuote.getBasePrice() == 0) {
                        hsifLast.setText("");
                        hsifChange.setText("");
                    } else {
                        hsifLast.setText(indicesQuote.getPrice());
                        // Unlike hsi and cei, the hsif change text has no percentage part, e.g.
                        // "+35".
                        hsifChange.setText(indicesQuote.getTrend() + indicesQuote.getChange());
                    }

                    if (indicesQuote.getDiff() > 0) {
                        hsifArrow.setImageResource(ThemeResources.stockArrowUpIcons[colourTheme]);
                        hsifLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                        hsifChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                    } else if (indicesQuote.getDiff() < 0) {
                        hsifArrow.setImageResource(ThemeResources.stockArrowDownIcons[colourTheme]);
                        hsifLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                        hsifChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                    } else {
                        hsifArrow.setImageDrawable(null);
                        hsifLast.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        hsifChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    }

                    // A null or empty diff text clears the label and value; any other diff text is
                    // read as an integer.
                    if (indicesQuote.getDiffText() == null || indicesQuote.getDiffText().equals("")) {
                        hsifPreDisLabel.setText("");
                        hsifPreDis.setText("");
                        hsifPreDisLabel.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        hsifPreDis.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    } else if (Integer.parseInt(indicesQuote.getDiffText()) < 0) {
                        hsifPreDisLabel.setText(R.string.indices_bar_pre);
                        hsifPreDis.setText(Math.abs(Integer.parseInt(indicesQuote.getDiffText())) + "");
                        hsifPreDisLabel.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                        hsifPreDis.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                    } else {
                        hsifPreDisLabel.setText(R.string.indices_bar_dis);
                        hsifPreDis.setText(Math.abs(Integer.parseInt(indicesQuote.getDiffText())) + "");
                        hsifPreDisLabel.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                        hsifPreDis.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                    }
                } else if (ric.equals("110010")) {
                    // The cei page follows the hsi rules but has no turnover view.
                    if (indicesQuote.getBasePrice() == 0) {
                        ceiLast.setText("");
                        ceiChange.setText("");
                    } else {
                        ceiLast.setText(indicesQuote.getPrice());
                        ceiChange.setText(indicesQuote.getTrend() + indicesQuote.getChange() + "(" + indicesQuote.getTrend() + indicesQuote.getChangePercent() + ")");
                    }

                    if (indicesQuote.getDiff() > 0) {
                        ceiArrow.setImageResource(ThemeResources.stockArrowUpIcons[colourTheme]);
                        ceiLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                        ceiChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarGreenRed[colourTheme]));
                    } else if (indicesQuote.getDiff() < 0) {
                        ceiArrow.setImageResource(ThemeResources.stockArrowDownIcons[colourTheme]);
                        ceiLast.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                        ceiChange.setTextColor(getContext().getResources().getColor(ThemeResources.indicesBarRedGreen[colourTheme]));
                    } else {
                        ceiArrow.setImageDrawable(null);
                        ceiLast.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        ceiChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    }
                }
            }
        } catch (ConcurrentModificationException ignored) {

        }
    }

    public IndicesBarListener getIndicesBarEventListener() {
        return indicesBarEventListener;
    }

    @Override
    public void onClick(View v) {
        // Handles both the play/pause toggle and taps on the bar itself.
        switch (v.getId()) {
            case R.id.button_indices_bar_play_pause:
                // The toggle changes its checked state before the click listener runs, so checked
                // here means the user has just paused.
                if (pPBT.isChecked()) {
                    viewFlipper.stopFlipping();
                    if (indicesBarEventListener == null) {
                        return;
                    }

                    // Reports the displayed page's id (3, 5 or 4), not its position.
                    indicesBarEventListener.onIndicesSelected(viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getId());
                } else {
                    // Resuming first advances one page: with three pages showing position 2, 2 + 1
                    // equals the child count, so it wraps to 0.
                    int displayedChildId = viewFlipper.getDisplayedChild() + 1;
                    if (displayedChildId == viewFlipper.getChildCount()) {
                        displayedChildId = 0;
                    }

                    viewFlipper.setDisplayedChild(displayedChildId);
                    // The animations are attached again because setIndices may have set them to
                    // null.
                    viewFlipper.setInAnimation(slideInAnimation);
                    viewFlipper.setOutAnimation(slideOutAnimation);
                    viewFlipper.startFlipping();
                    if (indicesBarEventListener == null) {
                        return;
                    }

                    indicesBarEventListener.onIndicesSelected(-1);
                }

                break;
            case R.id.layout_indices_bar:
                // Clicking the toggle programmatically flips its state and comes back into onClick
                // through the toggle's case.
                pPBT.performClick();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Restores a state reported by onIndicesSelected: -1 resumes flipping, and any other value
     * freezes on the page with that view id. setChecked does not call the click listener, so no
     * event is sent back.
     */
    public void setIndices(int indices) {
        if (indices == -1) {
            viewFlipper.setInAnimation(slideInAnimation);
            viewFlipper.setOutAnimation(slideOutAnimation);
            viewFlipper.startFlipping();
            pPBT.setChecked(false);
        } else {
            // Removing the animations makes setDisplayedChild switch pages at once, without a
            // slide.
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.stopFlipping();
            // map the view id (3 hsi, 5 cei, 4 hsif) to its flipper position
            int index = 0;
            // Ids not listed fall back to position 0; without futures the id 4 also ends up at 0,
            // because there is no hsif page.
            if (futureEnabled) {
                switch (indices) {
                    case 3:
                        index = 0;
                        break;
                    case 5:
                        index = 1;
                        break;
                    case 4:
                        index = 2;
                        break;
                    default:
                        break;
                }
            } else {
                switch (indices) {
                    case 3:
                        index = 0;
                        break;
                    case 5:
                        index = 1;
                        break;
                    default:
                        break;
                }
            }

            viewFlipper.setDisplayedChild(index);
            pPBT.setChecked(true);
        }
    }

    public void setIndicesBarEventListener(IndicesBarListener indicesBarEventListener) {
        this.indicesBarEventListener = indicesBarEventListener;
    }
}
