/*
 * Shows the quote screen for one security code. The code comes from the launch bundle, the number
 * pad or the recent list, and is fetched with request id "0"; onDataReceived then fills the header
 * texts, twelve label/value rows, price colours and the chart. For non-debug accounts with sort
 * rank 1, onCreate binds extra views, and updateBubblePopup drives an auction popup with a CAS/POS
 * tab and a VCM tab. Three auto-open flags decide whether that popup opens and closes on its own;
 * resetBubblePopup, a quote for another code and a manual close all clear them. The chart WebView
 * reports its size to onChartSizeChanged, which loads either a bundled placeholder or a remote
 * chart image of that size, and a tap on it opens the full chart screen.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.BubblePopupInfo;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.QuoteItemView;
import com.valletro.tanrich.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator3;

/**
 * Activity for one quote screen that also listens for touches on the chart WebView, for its size
 * changes and for numbers typed into the NumPadDialog. Requests go out through requestTask with a
 * request id and come back in onDataReceived under that same id.
 */
public class QuoteActivity extends BaseActivity implements View.OnTouchListener,
        ChartWebView.ChartWebViewEventListener, NumPadDialog.NumberListener {

    private static final String TAG = "QuoteActivity";

    /**
     * Current code as a decimal string, or "" when no quote is shown. Integer.parseInt is applied
     * to it in several places, so any other non-empty value throws NumberFormatException. Stays
     * "1" when onCreate finds no bundle symbol, no demo mode and no recent ids.
     */
    private String symbol = "1";
    /**
     * Category of the last quote given to updateBubblePopup; onClick reads it to choose the POS or
     * cash help page for the info icon.
     */
    private String auctionType = "";
    /**
     * True only when onCreate bound the popup views (non-debug, sort rank 1) and no symbol came in
     * the launch bundle. In this mode the screen starts empty and a chart tap clears the quote
     * back to empty.
     */
    private boolean isDemoMode = false;
    /**
     * Underlying code for "W" and "C" quotes whose exercise-ratio field parses as an integer; null
     * otherwise, in which case taps on the fifth row do nothing.
     */
    private String underlyingSymbol;

    /**
     * Twelve label/value rows filled per market type in onDataReceived; index 4 doubles as the
     * underlying link and index 11 gets its value colour from updatePriceColors.
     */
    private QuoteItemView[] quoteItems;
    private TextView nameText;
    private TextView disclaimerText;
    private TextView inputText;
    private TextView lastUpdateText;
    private ImageView priceArrowImage;
    private TextView lastPriceText;
    private TextView riseDropText;
    private TextView lowHighText;
    private TextView bidPriceText;
    private TextView askPriceText;
    private ImageView bubbleButton;
    private TextView auctionText;
    private TextView lastLabel;
    private LinearLayout mainLayout2;
    private RelativeLayout mainLayout;
    private View bubbleLineView;
    /**
     * Size and window-position snapshot taken by getBubbleAnchor on each bubble-button click;
     * layoutBubblePopup reads it and expects it to be set.
     */
    private BubblePopupInfo bubbleAnchor;
    private View bubbleAnchorView;
    private LinearLayout bubblePopupLayout;
    private LinearLayout bubblePopupButtonLayout;
    private ImageView casInfoButton;
    private ImageView vcmInfoButton;
    private LinearLayout casPosLayout;
    private LinearLayout vcmLayout;
    private ChartWebView chartWebView;
    /**
     * Last size reported by the chart WebView; both stay 0 until the first onChartSizeChanged, and
     * the chart is reloaded from them only when both are positive.
     */
    private int chartWidth;
    private int chartHeight;
    private Button casButton;
    private Button vcmButton;
    private ViewPager2 vcmViewPager;
    private PopupAdapter vcmAdapter;
    private CircleIndicator3 vcmIndicator;
    private TextView casPopupTitle;
    private TextView casPopupMessage;
    private TextView iepIevText;
    private TextView refPriceText;
    private TextView casPriceLimitText;
    private TextView posSellPriceLimitText;
    private TextView casPriceLimitTitle;
    private LinearLayout posSellPriceLimitLayout;
    private TextView imbalanceText;
    private TextView imbalanceSideText;
    private TextView vcmMessageText;
    private ToggleButton addToggle;
    private View bidButton;
    private View askButton;
    private View underlyingItemView;
    /**
     * Set when updateBubblePopup opens the popup for that state, so repeated updates in the same
     * state open it once. All three are cleared by a quote for another code, by resetBubblePopup
     * and by closing through the bubble button, after which the next update may open it again.
     */
    private boolean casAutoPopped = false;
    private boolean posAutoPopped = false;
    private boolean vcmAutoPopped = false;
    /**
     * Number of VCM pages last built. When the VCM flag is "Y" and a quote brings a different
     * count, the VCM auto-open flag is cleared so the new trigger list can open the popup again.
     */
    private int vcmRowCount = 0;

    private Animation slideInNextAnim;
    private Animation slideOutNextAnim;
    private Animation slideInPreviousAnim;
    private Animation slideOutPreviousAnim;
    private NumPadDialog inputDialog;
    private TextView methodLabel;
    private TextView quoteMeterText;
    private boolean initialPopEnabled = true;

    /**
     * Converts density-independent pixels to pixels with the scale densityDpi / 160; at 480 dpi, 1
     * dp gives 3.0 px. Used for the connector line width and the popup's x offset.
     */
    private float dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float pixel = dp * (metrics.densityDpi / 160f);
        return pixel;
    }

    /**
     * Refreshes the auction marker and the popup from a quote in a fixed order: bubble-button
     * visibility and the last-price label, then at most one auto-open (CAS before POS before VCM)
     * with the matching auto-dismiss, then the VCM pages, and last the CAS/POS title, message and
     * detail fields. Its views are bound only in onCreate's non-debug, sort-rank-1 branch, and
     * onDataReceived calls it only in that case.
     */
    @SuppressWarnings("deprecation")
    private void updateBubblePopup(StockQuote2 stockQuote) {
        // The quote counts as current only when its symbol equals this activity's symbol after
        // formatting with the pattern "00000"; the result gates the two auto-dismiss branches
        // below.
        boolean isEnabled = stockQuote != null && CommonUtils.formatStringNumber(symbol, "00000")
                .equals(stockQuote.getSymbol());
        // A quote for another code clears every auto-open flag so that code's popup may open on
        // its own.
        if (!isEnabled) {
            casAutoPopped = false;
            posAutoPopped = false;
            vcmAutoPopped = false;
        }

        // The bubble button stays visible unless all three flags are "X".
        if ("X".equals(stockQuote.getCasFlag()) && "X".equals(stockQuote.getPosFlag())
                && "X".equals(stockQuote.getVcmFlag())) {
            bubbleButton.setVisibility(View.GONE);
        } else {
            bubbleButton.setVisibility(View.VISIBLE);
        }

        // Unparsable or null values are caught and leave 0, which fails every greater-than-zero
        // test below, so such a quote is treated as having no reference price.
        float tradeDate = 0.00f;
        try {
            tradeDate = Float.parseFloat(stockQuote.getPosRefPrice());
        } catch (Exception e) {
        }
        float tradeTime = 0.00f;
        try {
            tradeTime = Float.parseFloat(stockQuote.getCasRefPrice());
        } catch (Exception e) {
        }
        // Sequence "C" switches to the closing-price label and hides the auction marker. Otherwise
        // the marker shows for an eligible CAS with a positive CAS reference price, or for an
        // eligible POS with a positive POS reference price. The POS case appends the previous
        // close in parentheses, so a prevClose of "12.34" gives the last label followed by
        // "(12.34)".
        if (!"C".equals(stockQuote.getSequence())) {
            if (("Y".equals(stockQuote.getCasFlag()) && stockQuote.isCasEligible()) && Float.compare(tradeTime, 0.00f) > 0) {
                lastLabel.setText(getString(R.string.last));
                auctionText.setVisibility(View.VISIBLE);
            } else if (("Y".equals(stockQuote.getPosFlag()) && stockQuote.isPosEligible()) && Float.compare(tradeDate, 0.00f) > 0) {
                if (stockQuote.getPrevClose() == null) {
                    lastLabel.setText(getString(R.string.last));
                } else {
                    lastLabel.setText(getString(R.string.last) + "(" + stockQuote.getPrevClose() + ")");
                }
                auctionText.setVisibility(View.VISIBLE);
            } else {
                lastLabel.setText(getString(R.string.last));
                auctionText.setVisibility(View.INVISIBLE);
            }
        } else {
            lastLabel.setText(getString(R.string.closing_price));
            auctionText.setVisibility(View.INVISIBLE);
        }

        // Set by whichever section auto-opens the popup first in this call, so POS skips its
        // auto-open once CAS has done it, and VCM skips once either has.
        boolean showBubblePopup = false;
        // Cas
        if ("Y".equals(stockQuote.getCasFlag()) && stockQuote.isCasEligible() && "CAS".equals(stockQuote.getCategory())
                && !"C".equals(stockQuote.getSequence()) && !casAutoPopped) {
            CommonUtils.logNothing(TAG, "[QuoteView] auto popup CAS");
            showBubblePopup = true;
            casAutoPopped = true;
            // Auto-opening for CAS shows the CAS/POS layout and marks its tab button selected with
            // the highlighted text colour.
            casPosLayout.setVisibility(View.VISIBLE);
            vcmLayout.setVisibility(View.GONE);
            casButton.setSelected(true);
            vcmButton.setSelected(false);
            casButton.setTextColor(getResources().getColor(
                    R.color.teletext_bubble_popup_button_selected_text_color));
            vcmButton.setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));
            // onClick toggles the button's selected state, so it is called only while the popup is
            // closed; calling it when open would close it.
            if (!bubbleButton.isSelected()) {
                onClick(bubbleButton);
            }
        }
        // Pos
        boolean dismissPos;
        // dismissPos decides whether the popup is closed after this section. For an eligible POS
        // in category POS the popup is kept only when the POS reference price parses above zero.
        // Outside that case it is closed only when it is open for the current code, shows the
        // CAS/POS tab and was opened by the POS auto-open.
        if (("Y".equals(stockQuote.getPosFlag()) && stockQuote.isPosEligible())
                && "POS".equals(stockQuote.getCategory())) {
            float posTradeDate = 0.00f;
            try {
                posTradeDate = Float.parseFloat(stockQuote.getPosRefPrice());
            } catch (Exception e) {
            }
            // A positive POS reference price is needed before POS may auto-open; if CAS already
            // opened the popup in this call, only the keep decision is made.
            if (Float.compare(posTradeDate, 0.00f) > 0) {
                if (!showBubblePopup && !posAutoPopped) {
                    CommonUtils.logNothing(TAG, "[QuoteView] auto popup POS");
                    showBubblePopup = true;
                    posAutoPopped = true;
                    casPosLayout.setVisibility(View.VISIBLE);
                    vcmLayout.setVisibility(View.GONE);
                    casButton.setSelected(true);
                    vcmButton.setSelected(false);
                    casButton.setTextColor(getResources().getColor(
                            R.color.teletext_bubble_popup_button_selected_text_color));
                    vcmButton.setTextColor(
                            getResources().getColor(R.color.teletext_bubble_popup_button_text_color));
                    if (!bubbleButton.isSelected()) {
                        onClick(bubbleButton);
                    }
                }
                dismissPos = false;
            } else {
                // POS state without a reference price closes the popup
                dismissPos = true;
            }
        } else {
            dismissPos = isEnabled && posAutoPopped && bubblePopupLayout.getVisibility() == View.VISIBLE
                    && casButton.isSelected();
        }
        // Closing also deselects the bubble button so the next onClick on it opens rather than
        // closes.
        if (dismissPos) {
            CommonUtils.logNothing(TAG, "[QuoteView] auto dismiss POS");
            bubblePopupLayout.setVisibility(View.GONE);
            posAutoPopped = false;
            bubbleButton.setSelected(false);
        }
        // Index of the VCM page current at the server time; -1 is read below as no current page,
        // which blocks the VCM auto-open and the page jumps.
        int rowIndex = stockQuote.getVcmIndex(CommonUtils.getServerTimeMillis());
        // VCM
        if ("Y".equals(stockQuote.getVcmFlag()) && vcmRowCount != stockQuote.getVcmRefPrices().length) {
            vcmAutoPopped = false;
        }
        // VCM auto-opens only outside sequence "C", with a current page, and when neither CAS nor
        // POS opened the popup in this call; it selects the VCM tab and turns to that page.
        if ("Y".equals(stockQuote.getVcmFlag()) && !"C".equals(stockQuote.getSequence()) && rowIndex != -1) {
            if (!showBubblePopup && !vcmAutoPopped) {
                vcmAutoPopped = true;
                casPosLayout.setVisibility(View.GONE);
                vcmLayout.setVisibility(View.VISIBLE);
                casButton.setSelected(false);
                vcmButton.setSelected(true);
                casButton.setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));
                vcmButton.setTextColor(
                        getResources().getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                if (!bubbleButton.isSelected()) {
                    onClick(bubbleButton);
                }
                vcmViewPager.setCurrentItem(rowIndex);
            }
        } else {
            // When VCM no longer applies, the popup is closed only if it belongs to the current
            // code, was opened by the VCM auto-open, is visible and shows the VCM tab, so a popup
            // on the CAS/POS tab is left as it is.
            if (isEnabled && vcmAutoPopped && this.bubblePopupLayout.getVisibility() == View.VISIBLE
                    && vcmButton.isSelected()) {
                CommonUtils.logNothing(TAG, "[QuoteView] auto dismiss VCM");
                this.bubblePopupLayout.setVisibility(View.GONE);
                vcmAutoPopped = false;
                bubbleButton.setSelected(false);
            }
        }

        // VCM flag "Y" with no triggers shows a message; with triggers the pager is rebuilt from
        // scratch on every update.
        if ("Y".equals(stockQuote.getVcmFlag())) {
            if (stockQuote.getVcmTriggers().length == 0) {
                vcmMessageText.setVisibility(View.VISIBLE);
                vcmMessageText.setText(R.string.teletext_bubble_popup_no_trigger_text);
            } else {
                vcmMessageText.setVisibility(View.GONE);

                List<Map<String, String>> mapList = new ArrayList<>();
                // A fresh adapter wraps the still-empty list; the loop fills that same list
                // object, and notifyDataSetChanged at the end makes the pager read it. Registering
                // the indicator's observer keeps the page dots in step with the item count.
                vcmAdapter = new PopupAdapter(mapList);
                vcmViewPager.setAdapter(vcmAdapter);
                vcmIndicator.setViewPager(vcmViewPager);
                vcmAdapter.registerAdapterDataObserver(vcmIndicator.getAdapterDataObserver());

                // All row arrays are indexed up to the length of getVcmRefPrices(), so the name, type
                // and date arrays must be at least that long or the loop throws.
                vcmRowCount = stockQuote.getVcmRefPrices().length;
                // One page per VCM reference price. Each page's map holds three labelled entries
                // in insertion order: reference price, price limit and cooling period.
                for (int index = 0; index < vcmRowCount; index++) {
                    Map<String, String> map = newRowMap();
                    float refPrice = 0.00f;
                    try {
                        refPrice = Float.parseFloat(stockQuote.getVcmRefPrices()[index]);
                    } catch (Exception e) {
                    }
                    // A zero or unparsable reference price shows as an empty value rather than 0.
                    if (Float.compare(refPrice, 0.00f) == 0) {
                        map.put(getString(R.string.teletext_bubble_popup_cas_ref_price), "");
                    } else {
                        map.put(getString(R.string.teletext_bubble_popup_cas_ref_price),
                                CommonUtils.formatIfNonZero(stockQuote.getVcmRefPrices()[index]));
                    }

                    float priceLimitA = 0.00f;
                    float priceLimitB = 0.00f;
                    // Both limits are parsed in one try, so a failure on the lower limit leaves
                    // both at 0 and blanks the range, while a failure on the upper one alone keeps
                    // whatever the lower parsed to. The range is blank only when both are 0;
                    // otherwise it reads lower-upper, each passed through formatIfNonZero.
                    try {
                        priceLimitA = Float.parseFloat(stockQuote.getVcmLowerLimits()[index]);
                        priceLimitB = Float.parseFloat(stockQuote.getVcmUpperLimits()[index]);
                    } catch (Exception e) {
                    }
                    if (Float.compare(priceLimitA, 0.00f) == 0 && Float.compare(priceLimitB, 0.00f) == 0) {
                        map.put(getString(R.string.teletext_bubble_popup_cas_price_limit), "");
                    } else {
                        map.put(getString(R.string.teletext_bubble_popup_cas_price_limit),
                                CommonUtils.formatIfNonZero(stockQuote.getVcmLowerLimits()[index]) + "-"
                                        + CommonUtils.formatIfNonZero(stockQuote.getVcmUpperLimits()[index]));
                    }
                    // Start and end times are split on a space and only the second token of each
                    // is kept, so values made of a day part, a space and a time part show as
                    // time-time. If either value has no space, index 1 is out of bounds, the
                    // exception is caught and the full strings are joined instead.
                    try {
                        map.put(getString(R.string.teletext_bubble_popup_vcm_cooling_period),
                                stockQuote.getVcmStartTimes()[index].split(" ")[1] + "-" + stockQuote
                                        .getVcmEndTimes()[index].split(" ")[1]);
                    } catch (Exception e) {
                        map.put(getString(R.string.teletext_bubble_popup_vcm_cooling_period),
                                stockQuote.getVcmStartTimes()[index] + "-"
                                        + stockQuote.getVcmEndTimes()[index]);
                    }
                    mapList.add(map);
                }
                vcmAdapter.notifyDataSetChanged();
                // The page is set after the data change so that page exists; with rowIndex -1 the
                // pager keeps whatever page it is on.
                if (rowIndex != -1) {
                    CommonUtils.logNothing(TAG, "[QuoteView] set VCM current item");
                    vcmViewPager.setCurrentItem(rowIndex);
                }
            }
        } else if ("N".equals(stockQuote.getVcmFlag())) {
            vcmMessageText.setVisibility(View.VISIBLE);
            vcmMessageText.setText(R.string.teletext_bubble_popup_no_suitable_text);
        } else {
            vcmMessageText.setVisibility(View.VISIBLE);
            vcmMessageText.setText(R.string.teletext_bubble_popup_no_suitable_text);
            casButton.setVisibility(View.INVISIBLE);
            vcmButton.setVisibility(View.INVISIBLE);
        }

        // The category is kept in auctionType for the info icon in onClick. CT and unlisted
        // categories get the CAS title and button text, POS and NO get the POS ones, and each
        // shows its start-time message only when its own flag is "Y", ignoring case. A null
        // category skips the switch.
        auctionType = stockQuote.getCategory();
        if (auctionType != null) {
            switch (auctionType) {
                case "CT": {
                    casPopupTitle.setText(R.string.teletext_bubble_popup_cas_title);
                    if ("Y".equalsIgnoreCase(stockQuote.getCasFlag())) {
                        casPopupMessage.setText(R.string.teletext_bubble_popup_start_time_text);
                    } else {
                        casPopupMessage.setText(R.string.teletext_bubble_popup_no_suitable_text);
                    }
                    casButton.setText(R.string.teletext_bubble_popup_cas_button_text);
                }
                    break;
                case "POS":
                case "NO": {
                    casPopupTitle.setText(R.string.teletext_bubble_popup_pos_title);
                    if ("Y".equalsIgnoreCase(stockQuote.getPosFlag())) {
                        casPopupMessage.setText(R.string.teletext_bubble_popup_start_time_pos_text);
                    } else {
                        casPopupMessage.setText(R.string.teletext_bubble_popup_no_suitable_text);
                    }
                    casButton.setText(R.string.teletext_bubble_popup_pos_button_text);
                }
                    break;
                default: {
                    casPopupTitle.setText(R.string.teletext_bubble_popup_cas_title);
                    if ("Y".equalsIgnoreCase(stockQuote.getCasFlag())) {
                        casPopupMessage.setText(R.string.teletext_bubble_popup_start_time_text);
                    } else {
                        casPopupMessage.setText(R.string.teletext_bubble_popup_no_suitable_text);
                    }
                    casButton.setText(R.string.teletext_bubble_popup_cas_button_text);
                }
                    break;
            }
        }
        // A null category matches neither branch below and falls through to the message view.
        if ("Y".equals(stockQuote.getCasFlag())
                && ("CAS".equals(auctionType) || "DC".equals(auctionType))) {
            // CAS details show for CAS flag "Y" with category CAS or DC; these flag tests are
            // case-sensitive, unlike the switch above. The POS sell-limit row is hidden here and
            // shown in the POS branch, and the plain message is hidden whenever details show.
            casPopupMessage.setVisibility(View.GONE);
            casPriceLimitTitle.setText(R.string.teletext_bubble_popup_cas_price_limit);
            posSellPriceLimitLayout.setVisibility(View.GONE);

            // The IEP/IEV text is the reference price, a slash, and the reference rate formatted
            // as a volume for the current language; a zero or unparsable price blanks it.
            float refPrice = 0.00f;
            try {
                refPrice = Float.parseFloat(stockQuote.getReferencePrice());
            } catch (Exception e) {
            }
            if (Float.compare(refPrice, 0.00f) == 0) {
                iepIevText.setText("");
            } else {
                iepIevText.setText(CommonUtils.formatIfNonZero(stockQuote.getReferencePrice()) + "/"
                        + CommonUtils.formatVolumeWithUnit(settings.getLanguage(), stockQuote.getReferenceRate(), this));
            }
            float detail1 = 0.00f;
            try {
                detail1 = Float.parseFloat(stockQuote.getCasRefPrice());
            } catch (Exception e) {
            }
            if (Float.compare(detail1, 0.00f) == 0) {
                refPriceText.setText("");
            } else {
                refPriceText.setText(CommonUtils.formatIfNonZero(stockQuote.getCasRefPrice()));
            }
            float detail2 = 0.00f;
            float detail3 = 0.00f;
            try {
                detail2 = Float.parseFloat(stockQuote.getCasLowerLimit());
                detail3 = Float.parseFloat(stockQuote.getCasUpperLimit());
            } catch (Exception e) {
            }
            // Same rule as the VCM pages: the limit range is blank only when both bounds are 0,
            // and a failure on the lower bound leaves the upper at 0 too.
            if (Float.compare(detail2, 0.00f) == 0 && Float.compare(detail3, 0.00f) == 0) {
                casPriceLimitText.setText("");
            } else {
                casPriceLimitText.setText(
                        CommonUtils.formatIfNonZero(stockQuote.getCasLowerLimit()) + "-" + CommonUtils.formatIfNonZero(stockQuote.getCasUpperLimit()));
            }
            float detail5 = 0.00f;
            try {
                detail5 = Float.parseFloat(stockQuote.getCasImbalance());
            } catch (Exception e) {
            }
            // A zero or unparsable imbalance shows "0" instead of blank, unlike the price fields.
            if (Float.compare(detail5, 0.00f) == 0) {
                imbalanceText.setText("0");
            } else {
                imbalanceText.setText(CommonUtils.formatVolumeWithUnit(settings.getLanguage(), stockQuote.getCasImbalance(), this));
            }
            // Imbalance side codes N, B and S map to their strings; any other value, including
            // null, shows empty.
            if ("N".equals(stockQuote.getCasImbalanceSide())) {
                imbalanceSideText.setText(R.string.teletext_bubble_popup_cas_imbalance_side_n);
            } else if ("B".equals(stockQuote.getCasImbalanceSide())) {
                imbalanceSideText.setText(R.string.teletext_bubble_popup_cas_imbalance_side_b);
            } else if ("S".equals(stockQuote.getCasImbalanceSide())) {
                imbalanceSideText.setText(R.string.teletext_bubble_popup_cas_imbalance_side_s);
            } else {
                imbalanceSideText.setText("");
            }
        } else if ("Y".equals(stockQuote.getPosFlag()) && "POS".equals(auctionType)) {
            casPopupMessage.setVisibility(View.GONE);
            // POS uses a buy-limit title on the shared limit row and adds the separate sell-limit
            // row.
            casPriceLimitTitle.setText(R.string.teletext_bubble_popup_pos_buy_limit);
            posSellPriceLimitLayout.setVisibility(View.VISIBLE);

            float IEPext = 0.00f;
            try {
                IEPext = Float.parseFloat(stockQuote.getReferencePrice());
            } catch (Exception e) {
            }
            if (Float.compare(IEPext, 0.00f) == 0) {
                iepIevText.setText("");
            } else {
                iepIevText.setText(CommonUtils.formatIfNonZero(stockQuote.getReferencePrice()) + "/"
                        + CommonUtils.formatVolumeWithUnit(settings.getLanguage(), stockQuote.getReferenceRate(), this));
            }
            float posRefPrice = 0.00f;
            try {
                posRefPrice = Float.parseFloat(stockQuote.getPosRefPrice());
            } catch (Exception e) {
            }
            if (Float.compare(posRefPrice, 0.00f) == 0) {
                refPriceText.setText("");
            } else {
                refPriceText.setText(CommonUtils.formatIfNonZero(stockQuote.getPosRefPrice()));
            }
            float buyVolume = 0.00f;
            float buyPrice = 0.00f;
            float buyLimit = 0.00f;
            float sellLimit = 0.00f;
            // All four limits share one try, so a failure on an earlier field leaves the later
            // ones at 0. The buy range blanks only when both buy bounds are 0, and the sell range
            // only when both sell bounds are 0.
            try {
                buyVolume = Float.parseFloat(stockQuote.getPosBuyLowerLimit());
                buyPrice = Float.parseFloat(stockQuote.getPosBuyUpperLimit());
                buyLimit = Float.parseFloat(stockQuote.getPosSellLowerLimit());
                sellLimit = Float.parseFloat(stockQuote.getPosSellUpperLimit());
            } catch (Exception e) {
            }
            if (Float.compare(buyVolume, 0.00f) == 0 && Float.compare(buyPrice, 0.00f) == 0) {
                casPriceLimitText.setText("");
            } else {
                casPriceLimitText.setText(
                        CommonUtils.formatIfNonZero(stockQuote.getPosBuyLowerLimit()) + "-" + CommonUtils.formatIfNonZero(stockQuote.getPosBuyUpperLimit()));
            }
            if (Float.compare(buyLimit, 0.00f) == 0 && Float.compare(sellLimit, 0.00f) == 0) {
                posSellPriceLimitText.setText("");
            } else {
                posSellPriceLimitText.setText(CommonUtils.formatIfNonZero(stockQuote.getPosSellLowerLimit()) + "-"
                        + CommonUtils.formatIfNonZero(stockQuote.getPosSellUpperLimit()));
            }
            float detail5 = 0.00f;
            try {
                detail5 = Float.parseFloat(stockQuote.getPosImbalance());
            } catch (Exception e) {
            }
            if (Float.compare(detail5, 0.00f) == 0) {
                imbalanceText.setText("0");
            } else {
                imbalanceText.setText(CommonUtils.formatVolumeWithUnit(settings.getLanguage(), stockQuote.getPosImbalance(), this));
            }
            if ("N".equals(stockQuote.getPosImbalanceSide())) {
                imbalanceSideText.setText(R.string.teletext_bubble_popup_cas_imbalance_side_n);
            } else if ("B".equals(stockQuote.getPosImbalanceSide())) {
                imbalanceSideText.setText(R.string.teletext_bubble_popup_cas_imbalance_side_b);
            } else if ("S".equals(stockQuote.getPosImbalanceSide())) {
                imbalanceSideText.setText(R.string.teletext_bubble_popup_cas_imbalance_side_s);
            } else {
                imbalanceSideText.setText("");
            }
        } else {
            // Neither detail branch applies, for example for a null category, so only the message
            // text is shown.
            casPopupMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only from onCreate, in demo mode with no code.
     */
    private void requestQuoteSubscription() {
        // Request id "58" is handled in onDataReceived as a meter/status update only; symbol "0" is
        // sent instead of the current symbol.
        requestTask = new RequestTask();
        String url = UrlBuilder.buildStockChartUrlForSymbol((MWinner) getApplication(), "0", settings.getLanguage());
        requestTask.execute(new String[]{"58", url});
    }

    /**
     * An empty code, or one already in the portfolio, leaves the toggle checked and disabled with
     * no listener; otherwise it is unchecked and wired to onClick so a tap adds the code. Needs
     * addToggle bound, so it runs after that lookup in onCreate and on each code change.
     */
    private void updateAddButton() {
        if (symbol.equals("") || settings.getPortfolio().contains(Integer.parseInt(symbol))) {
            addToggle.setChecked(true);
            addToggle.setEnabled(false);
            addToggle.setOnClickListener(null);
        } else {
            addToggle.setChecked(false);
            addToggle.setEnabled(true);
            addToggle.setOnClickListener(this);
        }
    }

    /**
     * Returns the popup to its closed state on the CAS/POS tab and clears the auto-open flags. The
     * null checks let it run when the popup views were never bound; casPosLayout and the tab
     * buttons are bound in the same onCreate block as bubblePopupLayout, so that one check covers
     * them.
     */
    private void resetBubblePopup() {
        if (bubbleButton != null) {
            bubbleButton.setSelected(false);
        }
        if (bubblePopupLayout != null) {
            casPosLayout.setVisibility(View.VISIBLE);
            vcmLayout.setVisibility(View.GONE);
            casButton.setSelected(true);
            vcmButton.setSelected(false);
            bubblePopupLayout.setVisibility(View.GONE);
            casAutoPopped = false;
            posAutoPopped = false;
            vcmAutoPopped = false;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, which PopupAdapter.bindRow follows to lay out rows in
     * the order they were put.
     */
    private static Map<String, String> newRowMap() {
        return new LinkedHashMap<>();
    }

    /**
     * Captures the height of layout_main2, the height of the empty anchor view and the anchor's
     * position in the window, for layoutBubblePopup. Heights read before layout are 0, so this is
     * meaningful only once the views are laid out.
     */
    public BubblePopupInfo getBubbleAnchor() {
        int mainLayoutHeight = mainLayout2.getHeight();
        int bubbleAnchorHeight = bubbleAnchorView.getHeight();
        int[] locationOnScreen = new int[2];
        bubbleAnchorView.getLocationInWindow(locationOnScreen);

        return new BubblePopupInfo(true, mainLayoutHeight, bubbleAnchorHeight, locationOnScreen);
    }

    /**
     * Called by the chart WebView with its new size. The size is stored for later reloads, then a
     * small HTML page is loaded: with no code, a bundled default_chart.png sized on the img tag to
     * exactly the stored width and height; otherwise an image from the chart URL built for the
     * code, debug flag, language, theme and size.
     */
    @Override
    public void onChartSizeChanged(int width, int height) {
        chartWidth = width;
        chartHeight = height;
        boolean isDebugMode = ((MWinner) getApplication()).isDebug();
        if (symbol.equals("")) {
            // The page has zero margin and a white background so the image fills the view edge to
            // edge.
            chartWebView.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\""
                            + "#ffffff" + "\"><img height=\""
                            + chartHeight + "\" width=\"" + chartWidth + "\" src=\"file:///android_asset/default_chart.png\"/></body></html>", "text/html",
                    "utf-8", null);
        } else {
            chartWebView.loadDataWithBaseURL(null, "<html>" + "<body style=\"margin:0px 0px 0px 0px;\" bgcolor=\""
                            + "#ffffff" + "\">" + "<img src=\""
                            + UrlBuilder.buildHkChartUrl((MWinner) super.getApplication(), symbol, isDebugMode, settings.getLanguage(), settings.getTheme(), chartWidth, chartHeight)
                            + "\"/></body></html>",
                    "text/html", "utf-8", null);
        }
    }

    /**
     * Colours the last-price and change texts and the arrow by the sign of the price change, using
     * the theme and up/down setting as array indexes. Then colours row 11's value: the plain
     * black/yellow colour for market type "S"; for "W" and "C", by whether the moneyness text ends
     * with the itm, otm or atm string, falling back to black/yellow. Other market types leave row
     * 11's colour unchanged.
     */
    public void updatePriceColors(StockQuote2 stockQuote) {
        // A positive change takes the greenRed pair and the up arrow, a negative one the redGreen
        // pair and the down arrow; zero clears the arrow and uses the plain text colour.
        if (stockQuote.getPriceChange() > 0) {
            priceArrowImage.setImageResource(ThemeResources.stockArrowUpIcons[settings.getUpDownColor()]);
            lastPriceText.setTextColor(
                    getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            riseDropText.setTextColor(
                    getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
        } else if (stockQuote.getPriceChange() < 0) {
            priceArrowImage.setImageResource(ThemeResources.stockArrowDownIcons[settings.getUpDownColor()]);
            lastPriceText.setTextColor(
                    getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            riseDropText.setTextColor(
                    getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
        } else {
            priceArrowImage.setImageDrawable(null);
            lastPriceText.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
            riseDropText.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
        }

        if (stockQuote.getMarketType().equals("S")) {
            quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
        } else if (stockQuote.getMarketType().equals("W")) {
            if (stockQuote.getMoneynessText().endsWith(this.getString(R.string.itm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            } else if (stockQuote.getMoneynessText().endsWith(this.getString(R.string.otm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            } else if (stockQuote.getMoneynessText().endsWith(this.getString(R.string.atm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
            } else {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
            }
        } else if (stockQuote.getMarketType().equals("C")) {
            if (stockQuote.getMoneynessText().endsWith(this.getString(R.string.itm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.greenRedColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            } else if (stockQuote.getMoneynessText().endsWith(this.getString(R.string.otm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.redGreenColorPairs[settings.getTheme()][settings.getUpDownColor()]));
            } else if (stockQuote.getMoneynessText().endsWith(this.getString(R.string.atm))) {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.darkLightTextColors[settings.getTheme()]));
            } else {
                quoteItems[11].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
            }
        }
    }

    /**
     * Handles results by request id. "58" only refreshes the update-method label, delay markers
     * and quote meter. "0" carries the full quote: error symbols stop early, then the chart,
     * recent list, popup, header texts and twelve rows are refreshed. Other ids are ignored.
     */
    @Override
    public void onDataReceived(String requestId, List<?> responses) {

        if (requestId.equals("58")) {

            // A null or empty list leaves the screen unchanged.
            if (responses != null && responses.size() > 0) {
                StockQuote2 stockQuote = (StockQuote2) responses.get(0);

                // Only an account with sort rank 1 gets the method label and meter updates;
                // others, or no account, get nothing from "58".
                QuoteDetail qd = ((MWinner) super.getApplication()).getAccount();
                if (qd != null && qd.getSortRank() == 1) {
                    // An update method ending in "R" selects the by-request real-time label and
                    // hides the bid/ask delay markers; any other value shows them with the
                    // 15-minute label. A null method leaves the label as it was.
                    if (stockQuote.getUpdateMethod() != null) {
                        if (stockQuote.getUpdateMethod().endsWith("R")) {
                            methodLabel.setText(R.string.real_time_by_request);
                            (findViewById(R.id.text_view_bid_delay)).setVisibility(View.INVISIBLE);
                            (findViewById(R.id.text_view_ask_delay)).setVisibility(View.INVISIBLE);
                        } else {
                            methodLabel.setText(R.string.delay_15_mins);
                            (findViewById(R.id.text_view_bid_delay)).setVisibility(View.VISIBLE);
                            (findViewById(R.id.text_view_ask_delay)).setVisibility(View.VISIBLE);
                        }
                    }
                    if (quoteMeterText != null) {
                        quoteMeterText.setText(stockQuote.getQuoteMeter() + "");
                    }
                }
            }
        } else if (requestId.equals("0")) {
            StockQuote2 stockQuote = (StockQuote2) responses.get(0);
            // Symbol "-1" shows an incorrect-code toast and "-202" hands over to the
            // session-expired handling; both return before anything on screen or in settings
            // changes.
            if (stockQuote.getSymbol().equals("-1")) {
                Toast.makeText((MWinner) super.getApplication(), R.string.incorrect_code, Toast.LENGTH_LONG).show();
                return;
            } else if (stockQuote.getSymbol().equals("-202")) {
                super.handleSessionExpired();
                return;
            }

            // Reloads the chart image for the new code once the WebView has reported a size;
            // before that, the first onChartSizeChanged loads it.
            if (chartWidth > 0 && chartHeight > 0) {
                onChartSizeChanged(chartWidth, chartHeight);
            }

            // Update the last quote
            settings.addRecentId(Integer.parseInt(symbol));
            // The code is added to the recent ids, saved and broadcast only after the server has
            // answered with a valid quote.
            PreferenceStore.saveLatestSearch(QuoteActivity.this, settings);
            CommonUtils.broadcastLatestCode(this, this.symbol);

            // Same label and meter refresh as request "58", followed by the popup update.
            QuoteDetail qd = ((MWinner) super.getApplication()).getAccount();
            if (qd != null && qd.getSortRank() == 1) {
                if (stockQuote.getUpdateMethod() != null) {
                    if (stockQuote.getUpdateMethod().endsWith("R")) {
                        methodLabel.setText(R.string.real_time_by_request);
                        (findViewById(R.id.text_view_bid_delay)).setVisibility(View.INVISIBLE);
                        (findViewById(R.id.text_view_ask_delay)).setVisibility(View.INVISIBLE);
                    } else {
                        methodLabel.setText(R.string.delay_15_mins);
                        (findViewById(R.id.text_view_bid_delay)).setVisibility(View.VISIBLE);
                        (findViewById(R.id.text_view_ask_delay)).setVisibility(View.VISIBLE);
                    }
                }
                if (quoteMeterText != null) {
                    quoteMeterText.setText(stockQuote.getQuoteMeter() + "");
                }
                // The popup is only updated for sort-rank-1 accounts outside debug, the only case
                // in which onCreate bound its views.
                if (!((MWinner) super.getApplication()).isDebug()) {
                    updateBubblePopup(stockQuote);
                }
            }
            // Cleared before the rows are filled so a stock quote does not keep the previous
            // warrant's underlying link; only the W and C branches set it again.
            underlyingSymbol = null;
            lastUpdateText.setText(stockQuote.getTradeSession());

            nameText.setText(stockQuote.getInstrumentName());
            inputText.setText(stockQuote.getSymbol() + ".HK");
            lastPriceText.setText(stockQuote.getLastPrice());
            String changePercent = stockQuote.getChangeRate();
            String changePercentLabel = "";
            // An empty change rate shows "N/A". For sign "+", amount "0.20" and rate "1.5" the
            // text is "+0.20(+1.5%)".
            if (changePercent.equals("")) {
                changePercentLabel = "N/A";
            } else {
                changePercentLabel = changePercent + "%";
            }
            riseDropText
                    .setText(stockQuote.getChangeSign() + stockQuote.getChangeAmount()
                            + "(" + stockQuote.getChangeSign() + changePercentLabel + ")");
            lowHighText.setText(stockQuote.getBestAsk() + "-" + stockQuote.getBestBid());
            bidPriceText.setText(stockQuote.getHighLimit());
            askPriceText.setText(stockQuote.getLowLimit());
            updatePriceColors(stockQuote);

            // Each of the market types S, W and C sets all twelve labels and values; any other
            // type leaves the rows from the previous quote.
            if (stockQuote.getMarketType().equals("S")) {
                quoteItems[0].setTextLeft(getString(R.string.open));
                quoteItems[0].setTextRight(stockQuote.getBestBidVolume());
                quoteItems[1].setTextLeft(getString(R.string.prev_close));
                quoteItems[1].setTextRight(stockQuote.getBestAskVolume());
                quoteItems[2].setTextLeft(getString(R.string.volume));
                quoteItems[2].setTextRight(stockQuote.getLotVolume());
                quoteItems[3].setTextLeft(getString(R.string.turnover));
                quoteItems[3].setTextRight(stockQuote.getTradeQty());
                quoteItems[4].setTextLeft(getString(R.string.eps));
                quoteItems[4].setTextRight(stockQuote.getEps());
                quoteItems[4].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
                quoteItems[5].setTextLeft(getString(R.string.pe));
                quoteItems[5].setTextRight(stockQuote.getPriceRatio());
                quoteItems[6].setTextLeft(getString(R.string.yield));
                quoteItems[6].setTextRight(stockQuote.getMarketValue());
                quoteItems[7].setTextLeft(getString(R.string.div_payout));
                quoteItems[7].setTextRight(stockQuote.getTurnoverRatio());
                quoteItems[8].setTextLeft(getString(R.string.market_cap));
                quoteItems[8].setTextRight(stockQuote.getPriceMovement());
                quoteItems[9].setTextLeft(getString(R.string.lot_size));
                quoteItems[9].setTextRight(stockQuote.getLotType());
                quoteItems[10].setTextLeft(getString(R.string._52_week_lo));
                quoteItems[10].setTextRight(stockQuote.getYield());
                quoteItems[11].setTextLeft(getString(R.string._52_week_hi));
                quoteItems[11].setTextRight(stockQuote.getDividend());
            } else if (stockQuote.getMarketType().equals("W")) {
                quoteItems[0].setTextLeft(getString(R.string.open));
                quoteItems[0].setTextRight(stockQuote.getBestBidVolume());
                quoteItems[1].setTextLeft(getString(R.string.prev_close));
                quoteItems[1].setTextRight(stockQuote.getBestAskVolume());
                quoteItems[2].setTextLeft(getString(R.string.volume));
                quoteItems[2].setTextRight(stockQuote.getLotVolume());
                quoteItems[3].setTextLeft(getString(R.string.turnover));
                quoteItems[3].setTextRight(stockQuote.getTradeQty());
                quoteItems[4].setTextLeft(getString(R.string.underlying));
                quoteItems[4].setTextRight(stockQuote.getExerciseRatio());
                // An exercise-ratio value that parses as an integer is used as the underlying code
                // for the row-5 click and coloured blue; the int round trip drops leading zeros,
                // so "0700" becomes "700". Anything else keeps the plain colour and no link.
                try {
                    underlyingSymbol = Integer.parseInt(stockQuote.getExerciseRatio()) + "";
                    quoteItems[4].setTextColorRight(
                            getResources().getColor(R.color.underlying_blue_color));
                } catch (NumberFormatException e) {
                    quoteItems[4].setTextColorRight(
                            getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
                }
                quoteItems[5].setTextLeft(getString(R.string.premium));
                quoteItems[5].setTextRight(stockQuote.getExtraA());
                quoteItems[6].setTextLeft(getString(R.string.eff_gearing));
                quoteItems[6].setTextRight(stockQuote.getExtraB());
                quoteItems[7].setTextLeft(getString(R.string.imp_volatility));
                quoteItems[7].setTextRight(stockQuote.getExtraD());
                quoteItems[8].setTextLeft(getString(R.string.delta));
                quoteItems[8].setTextRight(stockQuote.getExtraC());
                quoteItems[9].setTextLeft(getString(R.string.strike));
                quoteItems[9].setTextRight(stockQuote.getStrikeCode());
                quoteItems[10].setTextLeft(getString(R.string.remaining_days));
                quoteItems[10].setTextRight(stockQuote.getTradingDateText());
                quoteItems[11].setTextLeft(getString(R.string.moneyness));
                quoteItems[11].setTextRight(stockQuote.getMoneynessText());
            } else if (stockQuote.getMarketType().equals("C")) {
                quoteItems[0].setTextLeft(getString(R.string.open));
                quoteItems[0].setTextRight(stockQuote.getBestBidVolume());
                quoteItems[1].setTextLeft(getString(R.string.prev_close));
                quoteItems[1].setTextRight(stockQuote.getBestAskVolume());
                quoteItems[2].setTextLeft(getString(R.string.volume));
                quoteItems[2].setTextRight(stockQuote.getLotVolume());
                quoteItems[3].setTextLeft(getString(R.string.turnover));
                quoteItems[3].setTextRight(stockQuote.getTradeQty());
                quoteItems[4].setTextLeft(getString(R.string.underlying));
                quoteItems[4].setTextRight(stockQuote.getExerciseRatio());
                try {
                    underlyingSymbol = Integer.parseInt(stockQuote.getExerciseRatio()) + "";
                    quoteItems[4].setTextColorRight(
                            getResources().getColor(R.color.underlying_blue_color));
                } catch (NumberFormatException e) {
                    quoteItems[4].setTextColorRight(
                            getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
                }
                quoteItems[5].setTextLeft(getString(R.string.premium));
                quoteItems[5].setTextRight(stockQuote.getExtraA());
                quoteItems[6].setTextLeft(getString(R.string.gearing));
                quoteItems[6].setTextRight(stockQuote.getExtraG());
                quoteItems[7].setTextLeft(getString(R.string.strike));
                quoteItems[7].setTextRight(stockQuote.getStrikeCode());
                quoteItems[8].setTextLeft(getString(R.string.call_price));
                quoteItems[8].setTextRight(stockQuote.getConversionRatio());
                quoteItems[9].setTextLeft(getString(R.string.spot_vs_call));
                quoteItems[9].setTextRight(stockQuote.getExtraF());
                quoteItems[10].setTextLeft(getString(R.string.remaining_days));
                quoteItems[10].setTextRight(stockQuote.getTradingDateText());
                quoteItems[11].setTextLeft(getString(R.string.moneyness));
                quoteItems[11].setTextRight(stockQuote.getMoneynessText());
            }
            // A suspended code still shows its quote, with a suspension message on top.
            if (stockQuote.isSuspended()) {
                super.showMessage(getString(R.string.suspension));
            }
        }
    }

    /**
     * Called by the NumPadDialog with the typed code. Closes any popup from the previous code,
     * switches symbol, refreshes the add toggle, then requests the quote with id "0" under a
     * progress dialog; the screen updates when onDataReceived gets the answer.
     */
    @Override
    public boolean onNumberEntered(int number) {
        resetBubblePopup();
        symbol = number + "";
        updateAddButton();
        progressDialog.show();
        requestTask = new RequestTask();
        String url = UrlBuilder.buildStockChartUrlForSymbol((MWinner) getApplication(), symbol, settings.getLanguage());
        requestTask.execute(new String[]{"0", url});
        // The page key is the layout key for the language followed by "quote". clearHook runs on
        // it before it becomes the page name, the same order used by refresh and onCreate.
        String layoutKey = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, false,
                true) + "quote";
        CommonUtils.clearHook(this, layoutKey);
        super.setPageName(layoutKey);
        return true;
    }

    /**
     * Positions the popup and its connector line from bubbleAnchor. The line is 1 dp wide and as
     * tall as the two stored heights together, aligned with rule 9 or to the parent's right edge
     * depending on the anchor's align-left flag. The popup is half the screen width and sits 1 dp
     * left of the anchor's x.
     */
    public void layoutBubblePopup() {
        boolean isLandscape = bubbleAnchor.isAlignLeft();
        int anchorSize = bubbleAnchor.getUpperHeight();
        int bubbleSize = bubbleAnchor.getLowerHeight();
        int anchorX = bubbleAnchor.getPosition()[0];
        int anchorY = bubbleAnchor.getPosition()[1];

        int rule = isLandscape ? 9 : RelativeLayout.ALIGN_PARENT_RIGHT;

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // The anchor's y is in window coordinates; subtracting the screen height not taken by
        // mainLayout moves it into mainLayout. With a 1920 px screen and mainLayout measured at
        // 1776 px, titleHeight is 144, so an anchor at y 600 puts the popup at 456.
        int titleHeight = metrics.heightPixels - mainLayout.getMeasuredHeight();
        int bubblePopupY = anchorY - titleHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) dpToPx(1),
                anchorSize + bubbleSize);
        layoutParams.addRule(rule);
        bubbleLineView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams popupLayoutParams = new RelativeLayout.LayoutParams(metrics.widthPixels / 2,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bubblePopupLayout.setLayoutParams(popupLayoutParams);

        bubblePopupLayout.setX(anchorX - (int) dpToPx(1));
        bubblePopupLayout.setY(bubblePopupY);
    }

    /**
     * Routes clicks by view id. Most cases finish their own work and return; the ask, bid, info
     * and underlying-row cases set a target class and bundle and break to the shared start call at
     * the end. Unhandled ids go to BaseActivity's onClick.
     */
    @Override
    public void onClick(View view) {
        Class<?> cls = null;
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.button_add:
                // addToPortfolio's result picks the toast; on success the portfolio is saved and
                // updateAddButton disables the toggle.
                if (settings.addToPortfolio(Integer.parseInt(symbol))) {
                    settings.getSortKey();
                    Toast.makeText(this, R.string.add_to_my_portfolio, Toast.LENGTH_LONG).show();
                    PreferenceStore.saveMyPortfolio(QuoteActivity.this, settings);
                    updateAddButton();
                } else {
                    Toast.makeText(this, R.string.add_to_my_portfolio_fail, Toast.LENGTH_LONG).show();
                }
                return;
            // Ask and bid open the trading screen with the code as an int and is_buy false or
            // true; with no code the tap is ignored.
            case R.id.button_ask:
                if (!symbol.equals("")) {
                    cls = EnterpriseConstants.tradingActivity;
                    bundle = new Bundle();
                    bundle.putInt("symbol", Integer.parseInt(symbol));
                    bundle.putBoolean("is_buy", false);
                } else {
                    return;
                }
                break;
            case R.id.button_bid:
                if (!symbol.equals("")) {
                    cls = EnterpriseConstants.tradingActivity;
                    bundle = new Bundle();
                    bundle.putInt("symbol", Integer.parseInt(symbol));
                    bundle.putBoolean("is_buy", true);
                } else {
                    return;
                }
                break;
            case R.id.image_view_bubble_pop_up_cas_info:
                Intent intent;
                Bundle bundle2;
                String message;
                // Categories POS and NO, ignoring case, open the POS help page and all others the
                // cash help page; the URL arrays are indexed by language and suffixed with "TAFH".
                if (auctionType.equalsIgnoreCase("POS") || auctionType.equalsIgnoreCase("NO")) {
                    message = UrlBuilder.posHelpUrls[settings.getLanguage()] + "TAFH";
                } else {
                    message = UrlBuilder.cashHelpUrls[settings.getLanguage()] + "TAFH";
                }
                intent = new Intent(QuoteActivity.this, LandingActivity.class);
                bundle2 = new Bundle();
                bundle2.putString("message", message);
                intent.putExtra("bundle", bundle2);
                startActivity(intent);
                return;
            case R.id.image_view_bubble_pop_up_vcm_info:
                String message2 = UrlBuilder.vcmHelpUrls[settings.getLanguage()] + "TAFH";
                intent = new Intent(QuoteActivity.this, LandingActivity.class);
                bundle2 = new Bundle();
                bundle2.putString("message", message2);
                intent.putExtra("bundle", bundle2);
                startActivity(intent);
                return;
            // Tab buttons swap selected state, text colours and the visible layout; tapping the
            // tab already selected does nothing.
            case R.id.button_bubble_popup_cas:
                if (!casButton.isSelected()) {
                    casButton.setSelected(true);
                    vcmButton.setSelected(false);
                    casButton.setTextColor(getResources().getColor(
                            R.color.teletext_bubble_popup_button_selected_text_color));
                    vcmButton.setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));
                    casPosLayout.setVisibility(View.VISIBLE);
                    vcmLayout.setVisibility(View.GONE);
                }
                return;
            case R.id.button_bubble_popup_vcm:
                if (!vcmButton.isSelected()) {
                    casButton.setSelected(false);
                    vcmButton.setSelected(true);
                    casButton.setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));
                    vcmButton.setTextColor(
                            getResources().getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                    casPosLayout.setVisibility(View.GONE);
                    vcmLayout.setVisibility(View.VISIBLE);
                }
                return;
            // Toggles the popup, remeasuring the anchor and laying the popup out on every click,
            // opening or closing. Closing also resets to the CAS/POS tab and clears the auto-open
            // flags, so the next quote update may open it on its own.
            case R.id.image_view_bubble_popup_button:
                view.setSelected(!view.isSelected());
                bubbleAnchor = getBubbleAnchor();
                layoutBubblePopup();
                (bubblePopupLayout).setVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
                if ((bubblePopupLayout).getVisibility() == View.GONE) {
                    casButton.setSelected(true);
                    vcmButton.setSelected(false);
                    casButton.setTextColor(getResources().getColor(
                            R.color.teletext_bubble_popup_button_selected_text_color));
                    vcmButton.setTextColor(getResources().getColor(R.color.teletext_bubble_popup_button_text_color));
                    casPosLayout.setVisibility(View.VISIBLE);
                    vcmLayout.setVisibility(View.GONE);
                    casAutoPopped = false;
                    posAutoPopped = false;
                    vcmAutoPopped = false;
                }
                return;
            case R.id.text_view_disclaimer:
                CommonUtils.startActivityPlain(QuoteActivity.this, DisclaimerActivity.class, true);
                return;
            case R.id.button_info:
                if (!symbol.equals("")) {
                    cls = BasicFundamentalsActivity.class;
                    bundle = new Bundle();
                } else {
                    return;
                }
                break;
            // News needs a non-zero language setting; language 0 gets a Chinese-only message. With
            // a language set but no code, nothing happens.
            case R.id.button_news:
                if (settings.getLanguage() == 0) {
                    super.showMessage(getString(R.string.support_chinese_only));
                    return;
                } else {
                    if (!symbol.equals("")) {
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("symbol", symbol);
                        CommonUtils.startActivityWithExtras(QuoteActivity.this,
                                CompanyNewsListActivity.class, false, bundle3);
                    }
                    return;
                }
            // Refresh repeats the id "0" request for the current code; with no code it does
            // nothing.
            case R.id.button_refresh:
                if (!symbol.equals("")) {
                    progressDialog.show();

                    requestTask = new RequestTask();
                    String url = UrlBuilder.buildStockChartUrlForSymbol((MWinner) getApplication(), symbol,
                            settings.getLanguage());
                    requestTask.execute(new String[]{"0", url});
                    String layoutKey = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false,
                            false, true) + "quote";
                    CommonUtils.clearHook(this, layoutKey);
                    super.setPageName(layoutKey);
                }
                return;
            // The number pad is created once and reused; its listener is this activity's
            // onNumberEntered.
            case R.id.text_view_input:
                if (inputDialog == null) {
                    inputDialog = new NumPadDialog(QuoteActivity.this);
                    inputDialog.setTitle(R.string.input_stock_symbol);
                    inputDialog.setNumberListener(this);
                }
                inputDialog.show();
                return;
            // The fifth row opens another quote screen for the underlying code when the last W or
            // C quote had one.
            case R.id.quote_item_5:
                if (underlyingSymbol != null) {
                    cls = QuoteActivity.class;
                    bundle = new Bundle();
                    bundle.putString("symbol", underlyingSymbol);
                } else {
                    return;
                }
                break;
            default:
                super.onClick(view);
                return;
        }

        // Reached only from cases that break, each of which has set cls and bundle.
        CommonUtils.startActivityWithExtras(this, cls, true, bundle);
    }

    /**
     * Builds the screen. Without a username it opens the switch menu and returns before any view
     * is bound. Popup views and isDemoMode are set only for non-debug, sort-rank-1 accounts. The
     * code then comes from the launch bundle, else is empty in demo mode, else is the most recent
     * id, else stays "1"; a non-empty code is recorded and requested with id "0", while demo mode
     * with no code sends the "58" request.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote);

        MWinner app = (MWinner) super.getApplication();
        if (app.getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
            return;
        }
        super.initViews();
        super.setFreshness(3, true);
        if (app.isDebug() == false) {
            QuoteDetail qd = app.getAccount();
            if (qd != null) {
                if (qd.getSortRank() == 1) {
                    isDemoMode = true;
                    slideInNextAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_next);
                    slideOutNextAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_next);
                    slideInPreviousAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_previous);
                    slideOutPreviousAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_previous);

                    mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
                    mainLayout2 = (LinearLayout) findViewById(R.id.layout_main2);
                    bubbleAnchorView = findViewById(R.id.view_empty_bubble_popup_button);
                    bubbleButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
                    auctionText = (TextView) findViewById(R.id.text_view_auction);

                    View view1 = findViewById(R.id.bubble_popup_1);
                    casPopupTitle = (TextView) view1.findViewById(R.id.text_view_bubble_popup_cas_title);
                    casPopupMessage = (TextView) view1.findViewById(R.id.text_view_bubble_popup_cas_message);
                    iepIevText = (TextView) view1.findViewById(R.id.text_view_bubble_pop_up_iep_iev);
                    refPriceText = (TextView) view1.findViewById(R.id.text_view_bubble_popup_cas_ref_price);
                    casPriceLimitTitle = (TextView) view1.findViewById(R.id.text_view_cas_pos_price_limit_title);
                    posSellPriceLimitLayout = (LinearLayout) view1.findViewById(R.id.linear_layout_pos_sell_price_limit);
                    casPriceLimitText = (TextView) view1.findViewById(R.id.text_view_bubble_popup_cas_price_limit);
                    posSellPriceLimitText = (TextView) view1.findViewById(R.id.text_view_bubble_popup_pos_sell_price_limit);
                    imbalanceText = (TextView) view1.findViewById(R.id.text_view_bubble_popup_cas_imbalance);
                    imbalanceSideText = (TextView) view1
                            .findViewById(R.id.text_view_bubble_popup_cas_imbalance_side);
                    vcmMessageText = (TextView) view1.findViewById(R.id.text_view_bubble_popup_vcm_message);
                    casInfoButton = (ImageView) view1
                            .findViewById(R.id.image_view_bubble_pop_up_cas_info);
                    vcmInfoButton = (ImageView) view1
                            .findViewById(R.id.image_view_bubble_pop_up_vcm_info);
                    casPosLayout = (LinearLayout) view1
                            .findViewById(R.id.layout_bubble_popup_cas_pos);
                    vcmLayout = (LinearLayout) view1
                            .findViewById(R.id.layout_bubble_popup_vcm);
                    bubblePopupButtonLayout = (LinearLayout) view1
                            .findViewById(R.id.layout_bubble_popup_button);
                    casButton = (Button) view1
                            .findViewById(R.id.button_bubble_popup_cas);
                    vcmButton = (Button) view1
                            .findViewById(R.id.button_bubble_popup_vcm);
                    vcmViewPager = (ViewPager2) view1.findViewById(R.id.view_pager);
                    vcmIndicator = (CircleIndicator3) view1.findViewById(R.id.indicator_view);
                    bubbleLineView = (View) view1.findViewById(R.id.view_bubble_popup_line);
                    this.bubblePopupLayout = (LinearLayout) view1.findViewById(R.id.bubble_popup_1);
                    // The popup starts on the CAS/POS tab, and the tab buttons, the bubble button
                    // and both info icons all route to onClick.
                    casButton.setSelected(true);
                    casButton.setOnClickListener(this);
                    casButton.setTag(0);
                    vcmButton.setSelected(false);
                    vcmButton.setOnClickListener(this);
                    vcmButton.setTag(0);

                    bubbleButton.setOnClickListener(this);
                    casInfoButton.setOnClickListener(this);
                    vcmInfoButton.setOnClickListener(this);
                }
            }
        }
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A symbol in the bundle wins over everything and turns demo mode off, so an account with
        // sort rank 1 opened on a given code behaves like any other.
        if (bundle != null && bundle.getString("symbol") != null) {
            symbol = bundle.getString("symbol");
            isDemoMode = false;
        } else if (isDemoMode) {
            symbol = "";
        } else if (settings.getRecentIds().size() > 0) {
            symbol = settings.getRecentIds().get(0) + "";
        }

        // Update the last quote
        if (!symbol.equals("")) {
            // Recorded and broadcast here before the fetch; onDataReceived records the same code
            // again once the quote arrives.
            settings.addRecentId(Integer.parseInt(this.symbol));
            CommonUtils.broadcastLatestCode(this, this.symbol);
            // Store last search
            PreferenceStore.saveLatestSearch(QuoteActivity.this, settings);
        }

        addToggle = (ToggleButton) findViewById(R.id.button_add);

        // The plain bid/ask labels and backgrounds are hidden in favour of the enterprise labels,
        // and the bid/ask buttons are shown and wired to onClick.
        updateAddButton();
        (findViewById(R.id.view_bid_bg)).setVisibility(View.INVISIBLE);
        (findViewById(R.id.text_view_bid_label)).setVisibility(View.INVISIBLE);
        (findViewById(R.id.text_view_enterprise_bid_label)).setVisibility(View.VISIBLE);
        (findViewById(R.id.view_ask_bg)).setVisibility(View.INVISIBLE);
        (findViewById(R.id.text_view_ask_label)).setVisibility(View.INVISIBLE);
        (findViewById(R.id.text_view_enterprise_ask_label)).setVisibility(View.VISIBLE);
        bidButton = findViewById(R.id.button_bid);
        bidButton.setVisibility(View.VISIBLE);
        bidButton.setOnClickListener(this);
        askButton = findViewById(R.id.button_ask);
        askButton.setVisibility(View.VISIBLE);
        askButton.setOnClickListener(this);

        lastLabel = (TextView) findViewById(R.id.text_view_last_label);
        methodLabel = (TextView) findViewById(R.id.text_view_method);
        lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);
        boolean isDebug = app.isDebug();
        // The method label starts as real time for debug and sort-rank-1 accounts and as the
        // 15-minute delay otherwise. Only sort-rank-1 accounts show the snapshot layout and get
        // quoteMeterText, which stays null otherwise and is null-checked in onDataReceived.
        if (isDebug == false) {
            QuoteDetail qd = app.getAccount();
            if (qd != null) {
                if (qd.getSortRank() == 1) {
                    (findViewById(R.id.layout_enterprise_snapshot)).setVisibility(View.VISIBLE);
                    quoteMeterText = (TextView) findViewById(R.id.text_view_quote_meter);
                    methodLabel.setText(R.string.real_time_by_request);
                } else {
                    methodLabel.setText(R.string.delay_15_mins);
                }
            } else {
                methodLabel.setText(R.string.delay_15_mins);
            }
        } else {
            methodLabel.setText(R.string.real_time_by_request);
        }

        // With no code both header texts are blanked, overriding the label chosen above.
        if (symbol.equals("")) {
            methodLabel.setText("");
            lastUpdateText.setText("");
        }

        nameText = (TextView) findViewById(R.id.text_view_name);
        // The disclaimer link is bound only when orientation is 1; otherwise disclaimerText stays
        // null.
        if (orientation == 1) {
            disclaimerText = (TextView) findViewById(R.id.text_view_disclaimer);
            disclaimerText.setOnClickListener(this);
        }
        inputText = (TextView) findViewById(R.id.text_view_input);
        inputText.setOnClickListener(this);
        lastPriceText = (TextView) findViewById(R.id.text_view_last_price);
        riseDropText = (TextView) findViewById(R.id.text_view_rise_drop);
        lowHighText = (TextView) findViewById(R.id.text_view_low_high);
        bidPriceText = (TextView) findViewById(R.id.text_view_bid_price);
        askPriceText = (TextView) findViewById(R.id.text_view_ask_price);
        priceArrowImage = (ImageView) findViewById(R.id.image_view_price_arrow);
        // The chart view reports size changes through onChartSizeChanged and touches through
        // onTouch, both handled by this activity.
        chartWebView = (ChartWebView) findViewById(R.id.web_view_chart);
        chartWebView.setBackgroundColor(getResources().getColor(ThemeResources.lightDarkTextColors[settings.getTheme()]));
        chartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        chartWebView.setChartWebViewEventListener(this);
        chartWebView.setOnTouchListener(this);

        // All twelve rows start in the plain colour for the theme. The id order fixes the row
        // indexes, so index 4 is quote_item_5, which also gets the click listener for the
        // underlying link.
        quoteItems = new QuoteItemView[12];
        int[] ids = {R.id.quote_item_1, R.id.quote_item_2, R.id.quote_item_3, R.id.quote_item_4,
                R.id.quote_item_5, R.id.quote_item_6, R.id.quote_item_7, R.id.quote_item_8,
                R.id.quote_item_9, R.id.quote_item_10, R.id.quote_item_11, R.id.quote_item_12};
        for (int i = 0; i < ids.length; i++) {
            quoteItems[i] = (QuoteItemView) findViewById(ids[i]);
            quoteItems[i].setTextColorLeft(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
            quoteItems[i].setTextColorRight(getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
        }

        underlyingItemView = findViewById(ids[4]);
        underlyingItemView.setOnClickListener(this);

        // The first quote request; its result arrives in onDataReceived under id "0".
        if (!symbol.equals("")) {
            progressDialog.show();
            requestTask = new RequestTask();
            String url = UrlBuilder.buildStockChartUrlForSymbol(app, symbol, settings.getLanguage());
            requestTask.execute(new String[]{"0", url});
            String layoutKey = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, false,
                    true) + "quote";
            CommonUtils.clearHook(this, layoutKey);
            super.setPageName(layoutKey);
        } else if (isDemoMode) {
            // Demo mode with no code still asks for the "58" status so the method label and meter
            // can fill in.
            requestQuoteSubscription();
        }

    }

    /**
     * Dismisses the number pad if it is still showing so its window is not left attached to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    /**
     * On finger lift over the chart with a code shown, opens StockChartActivity for that code. In
     * demo mode the screen is first cleared back to its empty state, including the popup and the
     * chart placeholder. Returns false so the WebView still receives the event.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.web_view_chart:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!symbol.equals("")) {
                        // The code is captured before demo mode blanks symbol, so the chart screen
                        // still gets the code that was on screen.
                        final String currentCode = symbol;
                        if (isDemoMode) {
                            symbol = "";
                            methodLabel.setText("");
                            lastUpdateText.setText("");
                            updateAddButton();
                            resetBubblePopup();

                            // isDemoMode is only ever set true in the block that binds
                            // bubbleButton and auctionText, so they are set whenever this branch
                            // runs.
                            bubbleButton.setVisibility(View.GONE);
                            auctionText.setVisibility(View.INVISIBLE);
                            (findViewById(R.id.text_view_bid_delay)).setVisibility(View.INVISIBLE);
                            (findViewById(R.id.text_view_ask_delay)).setVisibility(View.INVISIBLE);

                            priceArrowImage.setImageDrawable(null);

                            nameText.setText("");
                            inputText.setText("");
                            lastPriceText.setText("");
                            riseDropText.setText("");
                            lowHighText.setText("");
                            bidPriceText.setText("");
                            askPriceText.setText("");

                            quoteItems[0].setTextLeft("");
                            quoteItems[0].setTextRight("");
                            quoteItems[1].setTextLeft("");
                            quoteItems[1].setTextRight("");
                            quoteItems[2].setTextLeft("");
                            quoteItems[2].setTextRight("");
                            quoteItems[3].setTextLeft("");
                            quoteItems[3].setTextRight("");
                            quoteItems[4].setTextLeft("");
                            quoteItems[4].setTextRight("");
                            quoteItems[4].setTextColorRight(
                                    getResources().getColor(ThemeResources.blackYellowColors[settings.getTheme()]));
                            quoteItems[5].setTextLeft("");
                            quoteItems[5].setTextRight("");
                            quoteItems[6].setTextLeft("");
                            quoteItems[6].setTextRight("");
                            quoteItems[7].setTextLeft("");
                            quoteItems[7].setTextRight("");
                            quoteItems[8].setTextLeft("");
                            quoteItems[8].setTextRight("");
                            quoteItems[9].setTextLeft("");
                            quoteItems[9].setTextRight("");
                            quoteItems[10].setTextLeft("");
                            quoteItems[10].setTextRight("");
                            quoteItems[11].setTextLeft("");
                            quoteItems[11].setTextRight("");

                            // With symbol now empty, this reload shows the default chart image.
                            if (chartWidth > 0 && chartHeight > 0) {
                                onChartSizeChanged(chartWidth, chartHeight);
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("symbol", currentCode);
                        CommonUtils.startActivityWithExtras(QuoteActivity.this,
                                StockChartActivity.class, false, bundle);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Plain holder; the rows are built into its itemView at bind time.
     */
    private static class PopupViewHolder extends RecyclerView.ViewHolder {

        public PopupViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Pager adapter for the VCM pages. It keeps the list it is given rather than a copy, so the
     * caller can fill it after construction and then notify. Each page is a map whose entries
     * become label/value rows.
     */
    private static class PopupAdapter extends RecyclerView.Adapter<PopupViewHolder> {

        List<Map<String, String>> list;

        PopupAdapter(List<Map<String, String>> l) {
            list = l;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Inflates one page from bubble_popup_content_pos_vcm_cas without attaching it to the
         * parent, as RecyclerView expects for item views.
         */
        public PopupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.bubble_popup_content_pos_vcm_cas, parent, false);
            PopupViewHolder holder = new PopupViewHolder(view);
            return holder;
        }

        /**
         * Rebuilds the page's rows from the map at position. Existing children are removed first
         * because holders are reused across pages, then one row is inflated per entry with the key
         * on the left and the value on the right, in the map's iteration order. A page whose root
         * is not a LinearLayout is left untouched.
         */
        public void bindRow(PopupViewHolder holder, int position) {
            Map<String, String> map = list.get(position);
            if (holder.itemView instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) holder.itemView;
                layout.removeAllViews();

                Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    LayoutInflater inflater = LayoutInflater.from(layout.getContext());
                    View view = inflater.inflate(R.layout.bubble_popup_content_pos_vcm_cas_row, layout, false);
                    TextView leftTextView = (TextView) view.findViewById(R.id.text_view_left);
                    TextView rightTextView = (TextView) view.findViewById(R.id.text_view_right);
                    leftTextView.setText(key);
                    rightTextView.setText(map.get(key));
                    layout.addView(view);
                }
            }
        }

        @Override
        public void onBindViewHolder(PopupViewHolder holder, int position) {
            bindRow(holder, position);
        }

        @Override
        public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

    }
}
