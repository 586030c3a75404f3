/*
 * Shows a US stock chart as an image inside a web view and lets the user change the symbol,
 * period, chart type, indicators and their parameters. Every choice is written into the
 * chartConfig object, which onCreate loads from PreferenceStore. reloadChart turns chartConfig and
 * the current chart size into a URL and loads an HTML page that wraps that image. onCreate does
 * not load the chart itself; onChartSizeChanged supplies the size and calls reloadChart. Quick
 * buttons save their setting and reload at once, while edits made in the settings popup and its
 * dialogs stay in memory until OK saves them or Cancel reloads them from preferences. A tap on the
 * chart toggles a popup bar, and a two-finger pinch closes the screen.
 */
package com.valletro.dzh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.GridData;
import com.valletro.android.PreferenceStore;
import com.valletro.android.view.ChartSettingPopup;
import com.valletro.android.view.ChartTypeMenuBar;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.IndicesBar;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.ParamDialog;
import com.valletro.android.view.StockChartMenuBar;
import com.valletro.android.view.TitleBar;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * The activity is its own listener for dialog rows, view clicks, keys, touches, chart size changes
 * and number pad input. dialogMode is shared between the choice dialog handler and the param_ok
 * branch, so it must be set before either dialog is shown.
 */
public class USStockChartActivity extends BaseActivity
        implements DialogInterface.OnClickListener,
        android.view.View.OnClickListener,
        View.OnKeyListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        ChartWebView.ChartWebViewEventListener,

        NumPadDialog.NumberListener {

    /**
     * Stock chart menu bar
     */
    private StockChartMenuBar periodMenuBar;

    /**
     * Chart graphic view
     */
    private ChartWebView chartWebView;

    /**
     * Chart type menu bar
     */
    private ChartTypeMenuBar chartTypeMenuBar;

    /**
     * Setting button
     */
    private View settingsButton;

    /**
     * Popup setting bar
     */
    private View popupBar;

    /**
     * Choice dialog
     */
    private AlertDialog choiceDialog;

    /**
     * Parameter dialog
     */
    private ParamDialog paramDialog;

    /**
     * Number input dialog
     */
    private NumPadDialog symbolInputDialog;

    /**
     * Dialog mode: 1 indices, 2 period, 3-6 chart settings, 7 period type
     */
    private int dialogMode;

    /**
     * Chart width passed to the chart URL
     */
    private int rangeStart;

    /**
     * Chart height passed to the chart URL
     */
    private int rangeEnd;

    /**
     * User setting
     */
    private GridData chartConfig;

    /**
     * Is Scrolling
     */
    private boolean scrolling;

    /**
     * Finger move 1 down x.
     **/
    private double touchDownX;

    /**
     * Finger move 2 down x.
     **/
    private double pointerDownX;

    /**
     * Finger move 1 down y.
     **/
    private double touchDownY;

    /**
     * Finger move 2 down y.
     **/
    private double pointerDownY;

    /**
     * Finger move 1 up x.
     **/
    private double pointer0X;

    /**
     * Finger move 2 up x.
     **/
    private double pointer1X;

    /**
     * Finger move 1 up y.
     **/
    private double pointer0Y;

    /**
     * Finger move 2 up y.
     **/
    private double pointer1Y;

    /**
     * Stock code EditText
     */
    private EditText codeEditText;

    /**
     * Main setting popup
     */
    private ChartSettingPopup settingsPopup;

    /**
     * Param EditText that receives the entered number
     */
    private EditText paramEditText;

    /**
     * Drag start Y
     */
    private int dragStartY;

    /**
     * Shows or hides the popup bar
     */
    private void togglePopupBar() {
        // popupBar is null when the layout has no layout_popwindows_bar view; in that case the
        // menu key and chart taps do nothing.
        if (popupBar == null) {
            return;
        }
        // Flips between VISIBLE and GONE; any state other than VISIBLE, INVISIBLE included,
        // becomes VISIBLE.
        popupBar.setVisibility((popupBar.getVisibility() == View.VISIBLE) ? View.GONE
                : View.VISIBLE);
    }

    /**
     * This function shows choice list dialog
     *
     * @param dialogMode  dialog mode
     * @param titleId     title string ID
     * @param arrayId     choice array ID
     * @param checkedItem checked item position
     */
    private void showChoiceDialog(int dialogMode, int titleId, int arrayId, int checkedItem) {
        // The mode is stored before the dialog is built so that onClick(DialogInterface, int)
        // knows which setting the chosen row belongs to. Modes 1 and 3 to 7 arrive through this
        // method, and mode 2 through showPeriodDialog.
        this.dialogMode = dialogMode;
        // Only one choice dialog is kept in the field, so a still-open one is dismissed before it
        // is replaced; onDestroy dismisses whichever dialog the field holds.
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }
        // The activity is the item listener, so picking a row calls onClick with the row index as
        // which. Cancel has no listener and only closes the dialog, leaving chartConfig unchanged.
        choiceDialog = new AlertDialog.Builder(USStockChartActivity.this)
                .setTitle(titleId)
                .setSingleChoiceItems(getResources().getStringArray(arrayId), checkedItem, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
        choiceDialog.show();
    }

    /**
     * This function shows setting popup window
     *
     * @param layoutId popup layout ID
     * @param width    width
     * @param height   height
     * @param gravity  gravity
     * @param window   popup window instance
     */
    private void showSettingPopup(int layoutId, int width, int height, int gravity, PopupWindow window) {
        // A null window means the popup has not been built yet. Otherwise each call toggles it: a
        // showing popup is dismissed, and a hidden one is refreshed and shown again.
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
            } else {
                // Only the main settings layout is refreshed. Each control is reset from
                // chartConfig, so values restored by button_cancel or changed by dialogs appear
                // the next time the popup opens. Setting buttons 3, 4 and 5 pair the first, second
                // and third sub-chart type with its own parameter table.
                if (layoutId == R.layout.setting_popwindows) {
                    settingsPopup.setPeriod(chartConfig.getFooterHeight());
                    settingsPopup.setChartType(chartConfig.getScrollOffset());
                    settingsPopup.setVolumeChecked(chartConfig.isVisible());
                    settingsPopup.setMainChartType(chartConfig.getRetryCount());
                    settingsPopup.setSubChartTypes(chartConfig.getMarginLeft(),
                            chartConfig.getColumnCount2(), chartConfig.getPageIndex());
                    settingsPopup.updateMainSettingButton(chartConfig.getRetryCount(), chartConfig.getIndexTable());
                    settingsPopup.updateSettingButton(3, chartConfig.getMarginLeft(), chartConfig.getRowCount());
                    settingsPopup.updateSettingButton(4, chartConfig.getColumnCount2(), chartConfig.getColumnCount());
                    settingsPopup.updateSettingButton(5, chartConfig.getPageIndex(), chartConfig.getSummaryTable());
                }
                // Anchored to the chart view with zero offsets, so gravity alone decides where the
                // popup appears.
                window.showAtLocation((View) findViewById(R.id.chart), gravity, 0, 0);
                window.setAnimationStyle(32768);
            }
        } else {
            // On the first opening the layout is inflated and, for the settings layout only,
            // wrapped in a ChartSettingPopup that receives chartConfig and this activity as item
            // listener. Keeping it in settingsPopup sends the next call into the toggle branch
            // above. Any other layout is inflated but not shown.
            View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
            if (layoutId == R.layout.setting_popwindows) {
                settingsPopup = new ChartSettingPopup(this, contentView, width, height, chartConfig, true);
                settingsPopup.setItemClickListener(this);
                settingsPopup.showAtLocation((View) findViewById(R.id.chart), gravity, 0, 0);
                settingsPopup.setAnimationStyle(32768);
            }
        }
    }

    /**
     * This function reloads chart.
     */
    private void reloadChart() {
        String url;
        // There are two URL forms. In orientation 2 the URL is built from the size, language,
        // symbol and the whole chartConfig. Otherwise the sub-chart URL takes the symbol,
        // refreshInterval (set by the 1M, 3M and 1day buttons), the size, language and maxRows
        // (set by the double, yingyang and line buttons).
        if (orientation == 2) {
            url = UrlBuilder.buildStockChartUrl((MWinner) super.getApplication(), rangeStart,
                    rangeEnd, settings.getLanguage(), chartConfig.getSubtitle(), chartConfig, true);
        } else {
            url = UrlBuilder.buildSubChartUrl((MWinner) super.getApplication(), chartConfig.getSubtitle(),
                    chartConfig.getRefreshInterval(), rangeStart, rangeEnd, settings.getLanguage(),
                    chartConfig.getMaxRows(), 0);
        }
        // The cleared key is the layout key for the current language with "chart" appended. It is
        // cleared on every reload, just before the new page is loaded.
        CommonUtils.clearHook(USStockChartActivity.this, CommonUtils.buildLayoutKey(getApplication(),
                settings.getLanguage(), true, false, false) + "chart");
        // Loads generated HTML rather than navigating to the URL, so the chart is shown as an
        // image in a black page.
        chartWebView.loadDataWithBaseURL(null, buildChartHtml(url), "text/html", "utf-8", null);
    }

    /**
     * This function shows period choice dialog.
     *
     * @param checkedItem checked item position
     */
    private void showPeriodDialog(int checkedItem) {
        // In mode 2 a chosen row sets a period inside the current group. Mode 7, by contrast,
        // chooses the group.
        dialogMode = 2;
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }
        // findPosition with 0 gives the group of the current period (footerHeight), which selects
        // that group's string array. The caller passes findPosition with 1 as the checked row.
        // onClick case 2 recomputes the same group index to map the chosen row back through
        // intervalGroups.
        int index = CommonUtils.findPosition(chartConfig.getFooterHeight(), 0);
        choiceDialog = new AlertDialog.Builder(USStockChartActivity.this)
                .setSingleChoiceItems(getResources().getStringArray(ThemeResources.periodListArrays[index]),
                        checkedItem, this)
                .setNegativeButton(R.string.cancel, null)
                .setTitle(R.string.period_textView)
                .create();
        choiceDialog.show();
    }

    /**
     * This function returns HTML string
     *
     * @param url chart URL
     * @return HTML string
     */
    private String buildChartHtml(String url) {
        // The url is inserted into src as given. The black background and zero top and left
        // margins put the image at the page corner against the black view background.
        return "<html>" +
                "<head></head>" +
                "<body topmargin=\"0\" leftmargin=\"0\" bgcolor=\"#000000\">" +
                "<img src=\"" + url + "\">" +
                "</body>" +
                "</html>";
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valletro.android.view.ChartWebView.ChartWebViewEventListener#onChartSizeChanged
     * (int, int)
     */
    public void onChartSizeChanged(int width, int height) {
        // In orientation 2 both values get the width; otherwise width and height are passed as
        // reported. Example: a size of 800 by 480 gives 800, 800 in orientation 2 and 800, 480
        // otherwise. Reloading here redraws the chart at every new size.
        if (orientation == 2) {
            rangeStart = width;
            rangeEnd = width;
        } else {
            rangeStart = width;
            rangeEnd = height;
        }
        reloadChart();
    }

    /**
     * Required by the chart web view listener interface; any data received here is ignored.
     */
    public void onDataReceived(String action, List<?> data) {
    }

    /**
     * Called by the number pad; it writes the number into whichever parameter field opened the
     * pad. onClick(View) sets that field before showing the pad.
     */
    public boolean onNumberEntered(int number) {
        paramEditText.setText(String.valueOf(number));
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the chosen row. Mode 1 saves and reloads at once. Modes 2 to 7
        // only change chartConfig in memory and refresh settingsPopup, leaving saving to button_ok
        // and discarding to button_cancel. These modes call settingsPopup, which showSettingPopup
        // creates.
        switch (dialogMode) {

            case 1:
                // index_value_list is read at the row chosen from index_list, so the two arrays
                // must stay aligned row for row. Choosing row 2 sets the subtitle to entry 2 of
                // the value list.
                String[] strings = getResources().getStringArray(R.array.index_value_list);
                chartConfig.setSubtitle(strings[which]);
                PreferenceStore.saveChartStockIdUs(this, chartConfig);
                reloadChart();
                dialog.dismiss();
                // The symbol field gets the edittext_text string as its text, not as a hint,
                // replacing the old symbol.
                codeEditText.setText(getString(R.string.edittext_text));
                // sortField keeps the chosen row, so button_indices opens the dialog with that row
                // checked next time.
                chartConfig.setSortField(which);
                PreferenceStore.saveChartSelectIndex(this, chartConfig);
                // Returns instead of breaking because the dialog was already dismissed above.
                return;

            case 2:
                // Uses the same group lookup as showPeriodDialog, so which indexes the same row
                // list. Example: if the current period lies in group 1, picking row 3 stores
                // intervalGroups[1][3].
                int periodType = CommonUtils
                        .findPosition(chartConfig.getFooterHeight(), 0);
                chartConfig.setFooterHeight(ThemeResources.intervalGroups[periodType][which]);
                settingsPopup.setPeriod(chartConfig.getFooterHeight());
                break;

            case 3:
                // chartTypeIds maps a main_chart_type row to the id stored in retryCount.
                // findMainChartTypeIndex maps the id back to a row when the dialog reopens.
                chartConfig.setRetryCount(
                        ThemeResources.chartTypeIds[which]);
                settingsPopup.setMainChartType(chartConfig.getRetryCount());
                settingsPopup.updateMainSettingButton(chartConfig.getRetryCount(), chartConfig.getIndexTable());
                break;

            case 4:
                // Cases 4 to 6 map the row through indicatorIds for the first, second and third
                // sub-chart. Each case refreshes all three sub-chart selections and then that
                // slot's parameter button.
                chartConfig.setMarginLeft(ThemeResources.indicatorIds[which]);
                settingsPopup.setSubChartTypes(chartConfig.getMarginLeft(),
                        chartConfig.getColumnCount2(), chartConfig.getPageIndex());
                settingsPopup.updateSettingButton(3, chartConfig.getMarginLeft(), chartConfig.getRowCount());
                break;

            case 5:
                chartConfig.setColumnCount(ThemeResources.indicatorIds[which]);
                settingsPopup.setSubChartTypes(chartConfig.getMarginLeft(),
                        chartConfig.getColumnCount2(), chartConfig.getPageIndex());
                settingsPopup.updateSettingButton(4, chartConfig.getColumnCount2(), chartConfig.getColumnCount());
                break;

            case 6:
                chartConfig.setPageIndex(ThemeResources.indicatorIds[which]);
                settingsPopup.setSubChartTypes(chartConfig.getMarginLeft(),
                        chartConfig.getColumnCount2(), chartConfig
                                .getPageIndex());
                settingsPopup.updateSettingButton(5, chartConfig.getPageIndex(), chartConfig.getSummaryTable());
                break;
            case 7:
                // Mode 7 switches group and takes the group's first interval as the period.
                // Example: choosing row 2 stores intervalGroups[2][0].
                chartConfig.setFooterHeight(ThemeResources.intervalGroups[which][0]);
                settingsPopup.setPeriod(chartConfig.getFooterHeight());
                break;
            default:
                // An unknown mode returns without dismissing, so the dialog stays open.
                return;
        }
        // Shared dismiss for cases 2 to 7.
        dialog.dismiss();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // BaseActivity handles the click first. Ids that match no case below still reach the
        // parameter field check after the switch.
        super.onClick(v);
        int index;
        switch (v.getId()) {
            case R.id.button_period:
                // The checked row is the period's position inside its group; showPeriodDialog
                // finds the group itself.
                showPeriodDialog(CommonUtils.findPosition(chartConfig.getFooterHeight(), 1));
                break;

            case R.id.button_period_type:
                // Mode 7 lists the period groups, with the current group checked.
                showChoiceDialog(7, R.string.period_textView, R.array.period_type_list,
                        CommonUtils.findPosition(chartConfig.getFooterHeight(), 0));
                break;

            case R.id.button_setting:
                // -2 and -1 equal the ViewGroup.LayoutParams values WRAP_CONTENT and MATCH_PARENT.
                // Successive presses open and close the same popup.
                showSettingPopup(R.layout.setting_popwindows, -2, -1, Gravity.RIGHT | Gravity.BOTTOM,
                        settingsPopup);
                break;

            case R.id.button_indices:
                showChoiceDialog(1, R.string.index_text, R.array.index_list,
                        chartConfig.getSortField());
                break;

            // Deliberate fall-through. Line sets 5 and runs on, while ohlc and candle set 1 and 2
            // only when their own button was pressed, so every button ends at the shared save,
            // highlight and reload. Example: candle skips the first two assignments, stores 2 and
            // reloads.
            case R.id.button_type_line:
                chartConfig.setScrollOffset(5);
            case R.id.button_type_ohlc:
                if (v.getId() == R.id.button_type_ohlc) {
                    chartConfig.setScrollOffset(1);
                }
            case R.id.button_type_candle:
                if (v.getId() == R.id.button_type_candle) {
                    chartConfig.setScrollOffset(2);
                }
                PreferenceStore.saveChartLandscapeTypeUs(this, chartConfig);
                chartTypeMenuBar.selectChartType(chartConfig.getScrollOffset());
                reloadChart();
                break;

            // The 1M, 3M and 1day buttons store 5, 7 and 0 as refreshInterval, which reloadChart
            // passes to the sub-chart URL. Each saves and reloads at once.
            case R.id.button_1M:
                chartConfig.setRefreshInterval(5);
                PreferenceStore.saveChartPortraitPeriodUs(USStockChartActivity.this, chartConfig);
                periodMenuBar.highlightPeriod(5);
                reloadChart();
                break;

            case R.id.button_3M:
                chartConfig.setRefreshInterval(7);
                PreferenceStore.saveChartPortraitPeriodUs(USStockChartActivity.this, chartConfig);
                periodMenuBar.highlightPeriod(7);
                reloadChart();
                break;

            case R.id.button_1day:
                chartConfig.setRefreshInterval(0);
                PreferenceStore.saveChartPortraitPeriodUs(USStockChartActivity.this, chartConfig);
                periodMenuBar.highlightPeriod(0);
                reloadChart();
                break;

            case R.id.button_type1:
                // button_type1 to button_type4 open modes 3 to 6, checking the row that matches
                // the id currently stored.
                showChoiceDialog(3, R.string.main_chart_textView,
                        R.array.main_chart_type, CommonUtils.findMainChartTypeIndex(chartConfig.getRetryCount()));
                break;

            case R.id.button_type2:
                showChoiceDialog(4, R.string.subchart_textView_one,
                        R.array.sub_chart_type, CommonUtils.findSubChartTypeIndex(chartConfig.getMarginLeft()));
                break;

            case R.id.button_type3:
                showChoiceDialog(5, R.string.subchart_textView_two,
                        R.array.sub_chart_type, CommonUtils.findSubChartTypeIndex(chartConfig.getColumnCount2()));
                break;

            case R.id.button_type4:
                showChoiceDialog(6, R.string.subchart_textView_three,
                        R.array.sub_chart_type, CommonUtils.findSubChartTypeIndex(chartConfig.getPageIndex()));
                break;

            // The check views change only chartConfig and the popup; nothing is saved or reloaded
            // until button_ok.
            case R.id.checkView_ohlc:
                chartConfig.setScrollOffset(1);
                settingsPopup.setChartType(1);
                break;

            case R.id.checkView_candle:
                chartConfig.setScrollOffset(2);
                settingsPopup.setChartType(2);
                break;

            case R.id.checkView_line:
                chartConfig.setScrollOffset(5);
                settingsPopup.setChartType(5);
                break;

            case R.id.toggleButton_volume:
                // Copies the popup's volume toggle state into chartConfig.
                chartConfig.setVisible(settingsPopup
                        .isVolumeChecked());

                break;

            case R.id.button_setting1:
                // Setting buttons 1 to 4 set modes 3 to 6, which param_ok reads later. The dialog
                // is dismissed, refilled with the current type's title and parameter row, and
                // shown again. Example: main type index 2 shows row 2 of the index table.
                dialogMode = 3;
                paramDialog.dismiss();
                index = CommonUtils.findMainChartTypeIndex(chartConfig.getRetryCount());
                String title = getResources().getStringArray(R.array.main_chart_type)[index];
                paramDialog.setParams(title, chartConfig.getIndexTable()[index]);
                paramDialog.show();
                break;

            case R.id.button_setting2:
                dialogMode = 4;
                paramDialog.dismiss();
                index = CommonUtils.findSubChartTypeIndex(chartConfig.getMarginLeft());
                title = getResources().getStringArray(R.array.sub_chart_type)[index];
                paramDialog.setParams(title, chartConfig.getRowCount()[index]);
                paramDialog.show();
                break;
            case R.id.button_setting3:
                dialogMode = 5;
                paramDialog.dismiss();
                index = CommonUtils.findSubChartTypeIndex(chartConfig.getColumnCount2());
                title = getResources().getStringArray(R.array.sub_chart_type)[index];
                paramDialog.setParams(title, chartConfig.getColumnCount()[index]);
                paramDialog.show();
                break;
            case R.id.button_setting4:
                dialogMode = 6;
                paramDialog.dismiss();
                index = CommonUtils.findSubChartTypeIndex(chartConfig.getPageIndex());
                title = getResources().getStringArray(R.array.sub_chart_type)[index];
                paramDialog.setParams(title, chartConfig.getSummaryTable()[index]);
                paramDialog.show();
                break;

            case R.id.param_ok:
                // Replaces the current type's row in the table taken from chartConfig with the
                // dialog's params, then passes the table to a setter. Modes other than 3 to 6
                // store nothing.
                switch (dialogMode) {
                    case 3:
                        index = CommonUtils.findMainChartTypeIndex(chartConfig.getRetryCount());
                        String[][] params = chartConfig.getIndexTable();
                        params[index] = paramDialog.getParams();
                        chartConfig.setIndexTable(params);
                        break;

                    case 4:
                        index = CommonUtils.findSubChartTypeIndex(chartConfig.getMarginLeft());
                        String[][] params1 = chartConfig.getRowCount();
                        params1[index] = paramDialog.getParams();
                        chartConfig.setAskTable(params1);
                        break;
                    case 5:
                        index = CommonUtils.findSubChartTypeIndex(chartConfig.getColumnCount2());
                        params1 = chartConfig.getColumnCount();
                        params1[index] = paramDialog.getParams();
                        chartConfig.setRankTable(params1);
                        break;
                    case 6:
                        index = CommonUtils.findSubChartTypeIndex(chartConfig.getPageIndex());
                        params1 = chartConfig.getSummaryTable();
                        params1[index] = paramDialog.getParams();
                        chartConfig.setSummaryTable(params1);
                        break;
                    default:
                        break;
                }
            // param_ok falls through to here, so both OK and cancel close the dialog.
            case R.id.param_cancel:
                paramDialog.dismiss();
                break;

            case R.id.button_ok:
                // Persists every in-memory change from the popup and its dialogs, then syncs the
                // chart type bar's period, chart type and main indicator before reloading.
                PreferenceStore.saveChartSettings(this, chartConfig);
                settingsPopup.dismiss();
                chartTypeMenuBar.selectPeriod(chartConfig.getFooterHeight());
                chartTypeMenuBar.selectChartType(chartConfig.getScrollOffset());
                chartTypeMenuBar.selectIndicator(chartConfig.getRetryCount());
                reloadChart();
                break;

            case R.id.button_cancel:
                // Discards unsaved changes by replacing chartConfig with a fresh copy from
                // preferences. showSettingPopup resets the popup controls from it the next time
                // the popup opens.
                chartConfig = PreferenceStore.loadChartSettings(this);
                settingsPopup.dismiss();
                break;

            // Same fall-through scheme: ema, sma and bb store 3, 1 and 9 in retryCount, then the
            // main type is saved and the chart reloaded.
            case R.id.button_type_ema:
                chartConfig.setRetryCount(3);
            case R.id.button_type_sma:
                if (v.getId() == R.id.button_type_sma) {
                    chartConfig.setRetryCount(1);
                }
            case R.id.button_type_bb:
                if (v.getId() == R.id.button_type_bb) {
                    chartConfig.setRetryCount(9);
                }
                PreferenceStore.saveChartMainTypeUs(this, chartConfig);
                chartTypeMenuBar.selectIndicator(chartConfig.getRetryCount());
                reloadChart();
                break;

            // Fall-through again: 1D, 1M, 3M, 6M and 1Y store 0, 5, 7, 6 and 9 in footerHeight,
            // the field the period dialogs also edit. Example: 6M skips the first three
            // assignments, stores 6, saves it and highlights it.
            case R.id.button_type_1D:
                chartConfig.setFooterHeight(0);
            case R.id.button_type_1M:
                if (v.getId() == R.id.button_type_1M) {
                    chartConfig.setFooterHeight(5);
                }
            case R.id.button_type_3M:
                if (v.getId() == R.id.button_type_3M) {
                    chartConfig.setFooterHeight(7);
                }
            case R.id.button_type_6M:
                if (v.getId() == R.id.button_type_6M) {
                    chartConfig.setFooterHeight(6);
                }
            case R.id.button_type_1Y:
                if (v.getId() == R.id.button_type_1Y) {
                    chartConfig.setFooterHeight(9);
                }
                PreferenceStore.saveChartLandscapePeriodUs(this, chartConfig);
                chartTypeMenuBar.selectPeriod(chartConfig.getFooterHeight());
                reloadChart();
                break;

            // The double, yingyang and line buttons store 2, 1 and 5 in maxRows, the type the
            // sub-chart URL uses, then save and reload.
            case R.id.button_double:
                chartConfig.setMaxRows(2);
                PreferenceStore.saveChartPortraitTypeUs(this, chartConfig);
                periodMenuBar.highlightChartType(2);
                reloadChart();
                break;

            case R.id.button_yingyang:
                chartConfig.setMaxRows(1);
                PreferenceStore.saveChartPortraitTypeUs(this, chartConfig);
                periodMenuBar.highlightChartType(1);
                reloadChart();
                break;

            case R.id.button_line:
                chartConfig.setMaxRows(5);
                PreferenceStore.saveChartPortraitTypeUs(this, chartConfig);
                periodMenuBar.highlightChartType(5);
                reloadChart();
                break;
        }
        // Runs after the switch for every click. The five parameter fields match no case above, so
        // they are handled only here.
        if (v.getId() ==  R.id.editText_param1 || v.getId() ==  R.id.editText_param2
                || v.getId() ==  R.id.editText_param3 || v.getId() ==  R.id.editText_param4
                || v.getId() ==  R.id.editText_param5) {
            // The field is remembered so onNumberEntered knows which one to fill. The pad is built
            // once, on first use, and reused for all five fields.
            paramEditText = (EditText) v;
            if (symbolInputDialog == null) {
                symbolInputDialog = new NumPadDialog(this);
                symbolInputDialog.setTitle(R.string.input_stock_symbol);

                symbolInputDialog.setNumberListener(this);
            }

            symbolInputDialog.show();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valletro.dzh.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWinner application = (MWinner) super.getApplication();
        // Without a user name, the switch menu opens with code 101 and no layout is set, so none
        // of this screen's views or chartConfig are created.
        if (application.getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            setContentView(R.layout.us_stock_chart);
            super.initViews();
            chartConfig = PreferenceStore.loadChartSettings(this);

            // A symbol passed in the bundle overrides the saved one. ".US" is appended when it is
            // missing, so "AAPL" becomes "AAPL.US".
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null && bundle.getString("symbol") != null) {
                String symbol = bundle.getString("symbol");
                if (symbol.contains(".US") == false) {
                    symbol += ".US";
                }
                chartConfig.setSubtitle(symbol);
                PreferenceStore.saveChartStockIdUs(this, chartConfig);
                // The symbol is cleared in the bundle and the bundle is put back on the intent. A
                // later onCreate with the same intent therefore keeps the saved symbol instead of
                // applying the passed one again.
                bundle.putString("symbol", null);
                getIntent().putExtra("bundle", bundle);
            } else if (chartConfig.getSubtitle() == null) {
                // Default symbol used when none has been saved yet.
                chartConfig.setSubtitle("IBM.US");
                PreferenceStore.saveChartStockIdUs(this, chartConfig);
            }

            paramDialog = new ParamDialog(this, this);

            // Hide title bar and indices bar in full screen mode
            if (orientation == 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                        .FLAG_FULLSCREEN);
                TitleBar titleBar = ((TitleBar) findViewById(R.id.layout_title_bar));
                IndicesBar indicesBar = ((IndicesBar) findViewById(R.id.layout_indices_bar));
                titleBar.setVisibility(View.GONE);
                indicesBar.setVisibility(View.GONE);
            } else {
                // Outside orientation 2, the period menu bar is shown and highlighted from
                // refreshInterval and maxRows, the two values the sub-chart URL uses.
                periodMenuBar = ((StockChartMenuBar) findViewById(R.id.layout_chart_period_button));
                periodMenuBar.setVisibility(View.VISIBLE);
                periodMenuBar.setOnClickListener(this);
                periodMenuBar.highlightPeriod(chartConfig.getRefreshInterval());
                periodMenuBar.highlightChartType(chartConfig.getMaxRows());
            }

            // The activity receives size changes, which set the chart size and call reloadChart,
            // and touches, which handle taps and pinches.
            chartWebView = ((ChartWebView) findViewById(R.id.webView_chart));
            chartWebView.setBackgroundColor(getResources().getColor(R.color.black_color));
            chartWebView.setHorizontalScrollBarEnabled(false);
            chartWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            chartWebView.setChartWebViewEventListener(this);
            chartWebView.setOnTouchListener(this);

            chartTypeMenuBar = ((ChartTypeMenuBar) findViewById(R.id.layout_chatType));
            // The chart type bar, settings button and popup bar may be missing from the layout, so
            // each is checked for null; the popup bar starts hidden.
            if (chartTypeMenuBar != null) {
                chartTypeMenuBar.setOnClickListener(this);
                chartTypeMenuBar.selectPeriod(chartConfig.getFooterHeight());
                chartTypeMenuBar.selectChartType(chartConfig.getScrollOffset());
                chartTypeMenuBar.selectIndicator(chartConfig.getRetryCount());
            }
            settingsButton = findViewById(R.id.button_setting);
            if (settingsButton != null) {
                settingsButton.setOnClickListener(this);
            }
            popupBar = findViewById(R.id.layout_popwindows_bar);
            if (popupBar != null) {
                popupBar.setVisibility(View.GONE);
            }

            View indicesButton = findViewById(R.id.button_indices);
            if (indicesButton != null) {
                // INVISIBLE hides the indices button but keeps its layout space.
                indicesButton.setVisibility(View.INVISIBLE);
            }

            // onKey handles Enter in the code field; the field starts with the current symbol.
            codeEditText = (EditText) findViewById(R.id.editText_code);
            codeEditText.setOnKeyListener(this);
            codeEditText.setHint(getString(R.string.edittext_text));
            codeEditText.setText(chartConfig.getSubtitle());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Open dialogs and the popup are dismissed along with the activity; Android reports a
        // window still showing after its activity is destroyed as leaked.
        super.onDestroy();
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
        if (paramDialog != null) {
            paramDialog.dismiss();
        }
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     * android.view.KeyEvent)
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter on key-up in the symbol field is handled and consumed; other keys return
        // false and are processed normally.
        if (v.getId() == R.id.editText_code) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Text that contains ".US" is stored as typed and shown in upper case; otherwise
                // ".US" is appended. Example: "aapl" is stored as "aapl.US" and shown as
                // "AAPL.US". The symbol is not saved to preferences here.
                if (codeEditText.getText().toString().contains(".US") == true) {
                    chartConfig.setSubtitle(codeEditText.getText().toString());
                    codeEditText.setText(codeEditText.getText().toString().toUpperCase());
                } else {
                    chartConfig.setSubtitle(codeEditText.getText().toString() + ".US");
                    codeEditText.setText(codeEditText.getText().toString().toUpperCase() + ".US");
                }
                CommonUtils.hideKeyboard(USStockChartActivity.this, codeEditText);
                reloadChart();
                return true;
            }
        }

        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the popup bar and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            togglePopupBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false so the web view still receives every event for its own scrolling. A tap is an
     * up event with no vertical move of more than 10 pixels from the down point; a tap on the
     * chart toggles the popup bar.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (scrolling == false) {
                if (v.getId() == R.id.webView_chart) {
                    togglePopupBar();
                }
            }
            // Reset on every up event so the next gesture starts as a tap.
            scrolling = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragStartY = (int) event.getY();
            touchDownX = event.getX();
            touchDownY = event.getY();
            scrolling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only vertical distance counts, so a horizontal drag still ends as a tap.
            if (Math.abs(dragStartY - event.getY()) > 10) {
                scrolling = true;
            }
        }

        // ACTION_POINTER_DOWN records where the second finger lands, using the coordinates of
        // the pointer that went down. Together with the ACTION_DOWN point, this
        // gives the starting span of a two-finger gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            pointerDownX = event.getX(event.getActionIndex());
            pointerDownY = event.getY(event.getActionIndex());
        }
        // When one of several fingers lifts, the distance between pointers 0 and 1 is compared
        // with the starting span between the down and pointer-down points. A smaller distance
        // means a pinch, and the screen finishes. Example: a start at (0,0) and (300,400) spans
        // 500; an end at (100,0) and (250,200) spans 250, so finish() runs.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            pointer0X = event.getX(0);
            pointer1X = event.getX(1);
            pointer0Y = event.getY(0);
            pointer1Y = event.getY(1);
            double touchDownD = Math.sqrt(((touchDownX - pointerDownX) * (touchDownX - pointerDownX))
                    + ((touchDownY - pointerDownY) * (touchDownY - pointerDownY)));
            double pointerD = Math.sqrt(((pointer0X - pointer1X) * (pointer0X - pointer1X))
                    + ((pointer0Y - pointer1Y) * (pointer0Y - pointer1Y)));
            if (pointerD < touchDownD) {
                finish();
            }
        }
        return false;
    }

}
