/*
 * Shows one stock chart as an image page inside a web view and lets the user change the symbol,
 * period, chart type and indicator settings. Every change writes into the shared chartConfig; the
 * bar buttons also persist one field through PreferenceStore and call loadChart, which builds an
 * image URL from rangeStart/rangeEnd and the config. A tap on the chart without a drag, or the
 * menu key, toggles a bottom popup bar, and that bar's settings button toggles a settings popup
 * whose edits stay in memory until OK saves them or Cancel reloads them from preferences. All
 * choice dialogs share one click listener, so dialogType must be set before a dialog is shown to
 * route the chosen row.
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
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.GridData;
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

public class StockChartActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ChartWebView.ChartWebViewEventListener, NumPadDialog.NumberListener {
    /**
     * Web view that renders the HTML wrapper; its size callbacks and touches are routed back to
     * this activity.
     */
    private ChartWebView chartView;
    /**
     * The single-choice dialog last shown, kept so a new dialog can dismiss an open one first.
     */
    private AlertDialog alertDialog;
    private ChartTypeMenuBar chartTypeBar;
    private Button settingButton;
    /**
     * Created on the first showPopup call for the bar layout, then reused and toggled;
     * bindPopupViews runs only at that creation.
     */
    private PopupWindow mainPopup;
    /**
     * Created on the first request for the settings layout; it is reloaded from chartConfig on
     * every later show.
     */
    private ChartSettingPopup settingPopup;
    /**
     * Chooses where a number from the numeric pad goes: true writes it into paramEdit, false
     * treats it as a stock code.
     */
    private boolean paramMode = true;
    /**
     * Static, so the value survives across instances and is only replaced when an incoming bundle
     * carries a symbol; 50 selects the .US suffix and hides parts of the bar popup.
     */
    private static int pageId;
    private StockChartMenuBar periodBar;
    private EditText codeEdit;
    private ParamDialog listDialog;
    private NumPadDialog numPadDialog;
    /**
     * Working copy of all chart settings, loaded in onCreate; Cancel replaces it with the saved
     * copy, and OK persists it.
     */
    private GridData chartConfig;
    /**
     * Y position at ACTION_DOWN, compared against later moves to tell a drag from a tap.
     */
    private int startY;
    /**
     * Down and lift positions of the first two pointers, used only for the pinch test in onTouch.
     */
    private double downX, downY, pointerDownX, pointerDownY, pointer0X, pointer1X, pointer0Y, pointer1Y;
    /**
     * Set once vertical travel exceeds 10 pixels since the last down event, so that the gesture
     * does not count as a tap.
     */
    private boolean moved;
    /**
     * dialogType holds a route code from 1 to 7 for the dialog handler and param_ok; rangeStart
     * and rangeEnd hold the chart bounds from the last size callback and are 0 until it fires.
     */
    private int dialogType, rangeStart, rangeEnd;
    /**
     * Parameter field last tapped, the target of the numeric pad while paramMode is true.
     */
    private EditText paramEdit;
    private View indicesButton;

    /**
     * Ignored here, because the chart is fetched through a URL rather than from pushed rows.
     */
    @Override
    public void onDataReceived(String content, List<?> rowContent) {
    }

    /**
     * Builds the chart URL and loads it; with orientation 2 it uses the full config (period, type,
     * indicators, tables), and otherwise it uses the portrait fields sortOrder and selectedColumn
     * with a trailing 0.
     */
    private void loadChart() {
        String url = "";
        if (orientation == 2) {
            url = UrlBuilder.buildStockChartUrl((MWinner) super.getApplication(), rangeStart, rangeEnd, settings.getLanguage(), chartConfig.getTitle(), chartConfig);
        } else {
            url = UrlBuilder.buildSubChartUrl((MWinner) super.getApplication(), chartConfig.getTitle(), chartConfig.getSortOrder(), rangeStart, rangeEnd, settings.getLanguage(), chartConfig.getSelectedColumn(), 0);
        }
        // Clears the hook stored under the language layout key with a "chart" suffix before each
        // new load.
        CommonUtils.clearHook(this, CommonUtils.buildLayoutKey(this.getApplication(), settings.getLanguage(), true, false, false) + "chart");
        // A null base URL is passed, so the page depends only on the absolute image URL inside it.
        chartView.loadDataWithBaseURL(null, buildHtml(url), "text/html", "utf-8", null);
    }

    /**
     * Sets dialogType before building the dialog, because onClick(DialogInterface) reads it to
     * decide what the clicked row index means; selectedId preselects a row, and -1 leaves every
     * row unchecked.
     */
    private void showChoiceDialog(int type, int title, int itemsId, int selectedId) {
        dialogType = type;

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // The cancel button has no listener, so it closes the dialog and leaves chartConfig
        // unchanged.
        alertDialog = new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(this.getResources().getStringArray(itemsId), selectedId, this).setNegativeButton(R.string.cancel, null).create();
        alertDialog.show();
    }

    /**
     * Acts as a toggle. A popup that exists and is showing is dismissed, one that exists but is
     * hidden is refreshed and shown, and a null one is inflated and created. Callers pass the
     * current field, so after creation the field is non-null and later calls take the toggle path.
     */
    private void showPopup(int resourceId, int LayoutParam1, int LayoutParam2, int positionCode, PopupWindow popup) {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                // The settings popup is resynced on every show, because Cancel may have replaced
                // chartConfig and the bar buttons may have changed it since the last show.
                if (resourceId == R.layout.setting_popwindows) {
                    settingPopup.setPeriod(chartConfig.getHeaderHeight());
                    settingPopup.setChartType(chartConfig.getChartType());
                    settingPopup.setVolumeChecked(chartConfig.isAutoRefresh());
                    settingPopup.setMainChartType(chartConfig.getTimeout());
                    settingPopup.setSubChartTypes(chartConfig.getColorIndex(), chartConfig.getRowCount2(), chartConfig.getEndIndex());

                    settingPopup.updateMainSettingButton(chartConfig.getTimeout(), chartConfig.getSectorTable());
                    // Slots 3 to 5 pair the three sub-chart indicator ids with their own parameter
                    // tables, matching the routes 4 to 6 in the dialog handler.
                    settingPopup.updateSettingButton(3, chartConfig.getColorIndex(), chartConfig.getBidTable());
                    settingPopup.updateSettingButton(4, chartConfig.getRowCount2(), chartConfig.getTradeTable());
                    settingPopup.updateSettingButton(5, chartConfig.getEndIndex(), chartConfig.getHoldingTable());

                }
                // Anchored to the chart container with the requested gravity and no offset.
                popup.showAtLocation((View) this.findViewById(R.id.chart), positionCode, 0, 0);
                popup.setAnimationStyle(32768);
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(resourceId, null);

            // These visibility rules for page 50 apply only when the layout is first inflated:
            // landscape hides the quote chart menu section, and portrait hides the whole layout.
            if (pageId == 50 && orientation == 2) {
                layout.findViewById(R.id.linear_layout_quote_chart_menu).setVisibility(View.GONE);
            } else if (pageId == 50 && orientation == 1) {
                layout.setVisibility(View.GONE);
            }

            // Only the bar and settings layouts are handled; any other resource id inflates a view
            // and then shows nothing.
            if (resourceId == R.layout.main_popwindows_bar) {
                mainPopup = new PopupWindow(layout, LayoutParam1, LayoutParam2);
                bindPopupViews(mainPopup);
                popup = mainPopup;
                popup.showAtLocation((View) this.findViewById(R.id.chart), positionCode, 0, 0);
                popup.setAnimationStyle(32768);
            } else if (resourceId == R.layout.setting_popwindows) {
                settingPopup = new ChartSettingPopup(this, layout, LayoutParam1, LayoutParam2, chartConfig);
                settingPopup.setItemClickListener(this);
                popup = settingPopup;
                popup.showAtLocation((View) this.findViewById(R.id.chart), positionCode, 0, 0);
                popup.setAnimationStyle(32768);
            }
        }
    }

    /**
     * Wires the bar popup's controls to onClick(View). The settings button and chart type bar are
     * null-checked, but the code field and indices button are not, so the layout must contain
     * both.
     */
    private void bindPopupViews(PopupWindow popup) {
        settingButton = (Button) popup.getContentView().findViewById(R.id.button_setting);

        if (settingButton != null) {
            settingButton.setOnClickListener(this);
        }

        // Read from mainPopup rather than the parameter; the two are the same object because this
        // runs only right after mainPopup is created.
        chartTypeBar = (ChartTypeMenuBar) mainPopup.getContentView().findViewById(R.id.layout_chatType);

        if (chartTypeBar != null) {
            chartTypeBar.setOnClickListener(this);

            // Highlights the saved landscape period, chart type and main indicator so the bar
            // matches chartConfig from its first show.
            chartTypeBar.selectPeriod(chartConfig.getHeaderHeight());
            chartTypeBar.selectChartType(chartConfig.getChartType());
            chartTypeBar.selectIndicator(chartConfig.getTimeout());
        }

        codeEdit = (EditText) popup.getContentView().findViewById(R.id.editText_code);
        codeEdit.setOnClickListener(this);
        // The code field shows a placeholder string, not the current symbol, until a number is
        // entered.
        codeEdit.setText(this.getString(R.string.edittext_text));

        indicesButton = popup.getContentView().findViewById(R.id.button_indices);
        indicesButton.setOnClickListener(this);
    }

    /**
     * Route 2 offers the intervals inside the current period group. findPosition with 0 gives the
     * group index, which picks the string array, and the handler then maps the chosen row through
     * intervalGroups of that same group, so each string array must line up row for row with its
     * interval group.
     */
    private void showPeriodDialog(int selectedId) {
        dialogType = 2;

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        int groupId = CommonUtils.findPosition(chartConfig.getHeaderHeight(), 0);
        int itemsId = ThemeResources.periodListArrays[groupId];
        alertDialog = new AlertDialog.Builder(this).setSingleChoiceItems(this.getResources().getStringArray(itemsId), selectedId, this).setNegativeButton(R.string.cancel, null).setTitle(R.string.period_textView).create();
        alertDialog.show();
    }

    /**
     * Wraps the URL in a bare image page with zero margins on a black background. The URL is
     * inserted unescaped, so a double quote in it would end the src attribute.
     */
    private String buildHtml(String src) {
        String html = "<html><head></head><body topmargin=\"0\" leftmargin=\"0\" bgcolor=\"#000000\"><img src=\"" + src + "\"></body></html>";
        return html;
    }

    /**
     * Called when the chart view is resized. The bounds take right and bottom. The chart is always
     * reloaded so the image matches the new size.
     */
    @Override
    public void onChartSizeChanged(int rightBound, int bottomBound) {
        rangeStart = rightBound;
        rangeEnd = bottomBound;

        loadChart();
    }

    @Override
    public boolean onNumberEntered(int number) {
        // With paramMode on, the number only fills the last tapped parameter field. Otherwise it
        // becomes a Hong Kong code formatted with the six-zero pattern, so 700 gives 000700.HK,
        // and it is saved, shown in the code field and loaded at once.
        if (paramMode) {
            paramEdit.setText(String.valueOf(number));
        } else {
            String symbol = CommonUtils.formatWithPattern(number, "000000") + ".HK";
            chartConfig.setTitle(symbol);
            PreferenceStore.saveChartStockId(this, chartConfig);
            codeEdit.setText(chartConfig.getTitle());
            loadChart();
        }
        // Always returns false, whichever branch ran.
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Route 1 applies at once. Routes 2 to 7 only change chartConfig in memory and the
        // settings popup, and wait for button_ok to save and reload.
        switch (dialogType) {
            case 1:
                // The clicked row indexes a parallel value array, so index_value_list must have
                // the same order and length as the index_list names shown.
                String indices[] = this.getResources().getStringArray(R.array.index_value_list);
                String name = indices[which];
                chartConfig.setTitle(name);
                PreferenceStore.saveChartStockId(this, chartConfig);
                loadChart();
                dialog.dismiss();
                codeEdit.setText(this.getString(R.string.edittext_text));
                // The row is stored as sortField so that the indices dialog preselects it next
                // time.
                chartConfig.setSortField(which);
                PreferenceStore.saveChartSelectIndex(this, chartConfig);
                // Returns early because this route has already dismissed the dialog.
                return;
            case 2:
                int pos = CommonUtils.findPosition(chartConfig.getHeaderHeight(), 0);
                // Keeps the current group and takes the chosen interval inside it.
                chartConfig.setHeaderHeight(ThemeResources.intervalGroups[pos][which]);
                settingPopup.setPeriod(chartConfig.getHeaderHeight());
                break;
            case 3:
                // Maps the row to a main chart type id through the chartTypeIds table.
                chartConfig.setTimeout(ThemeResources.chartTypeIds[which]);
                settingPopup.setMainChartType(chartConfig.getTimeout());
                settingPopup.updateMainSettingButton(chartConfig.getTimeout(), chartConfig.getSectorTable());
                break;
            case 4:
                // Routes 4 to 6 share indicatorIds but each writes a different indicator slot, and
                // each refreshes only its own settings button.
                chartConfig.setColorIndex(ThemeResources.indicatorIds[which]);
                settingPopup.setSubChartTypes(chartConfig.getColorIndex(), chartConfig.getRowCount2(), chartConfig.getEndIndex());
                settingPopup.updateSettingButton(3, chartConfig.getColorIndex(), chartConfig.getBidTable());
                break;
            case 5:
                chartConfig.setRowCount(ThemeResources.indicatorIds[which]);
                settingPopup.setSubChartTypes(chartConfig.getColorIndex(), chartConfig.getRowCount2(), chartConfig.getEndIndex());
                settingPopup.updateSettingButton(4, chartConfig.getRowCount2(), chartConfig.getTradeTable());
                break;
            case 6:
                chartConfig.setEndIndex(ThemeResources.indicatorIds[which]);
                settingPopup.setSubChartTypes(chartConfig.getColorIndex(), chartConfig.getRowCount2(), chartConfig.getEndIndex());
                settingPopup.updateSettingButton(5, chartConfig.getEndIndex(), chartConfig.getHoldingTable());
                break;
            case 7:
                // Switching the group selects its first interval; for example, row 1 sets the
                // period to intervalGroups[1][0].
                chartConfig.setHeaderHeight(ThemeResources.intervalGroups[which][0]);
                settingPopup.setPeriod(chartConfig.getHeaderHeight());
                break;
            default:
                // An unknown route returns without dismissing, so the dialog stays open.
                return;
        }

        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then this switch handles ids owned by the chart
        // screen.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.button_cancel:
                // Discards unsaved settings-popup edits by reloading the saved settings into a new
                // chartConfig.
                chartConfig = PreferenceStore.loadChartSettings(this);
                settingPopup.dismiss();
                break;

            case R.id.button_ok:
                // Persists the whole config, then syncs the bar highlights to it and reloads the
                // chart.
                PreferenceStore.saveChartSettings(this, chartConfig);
                settingPopup.dismiss();
                chartTypeBar.selectPeriod(chartConfig.getHeaderHeight());
                chartTypeBar.selectChartType(chartConfig.getChartType());
                chartTypeBar.selectIndicator(chartConfig.getTimeout());
                loadChart();
                break;

            case R.id.button_period:
                // findPosition with 1 gives the row inside the current group, which
                // showPeriodDialog preselects.
                int selectedId = CommonUtils.findPosition(chartConfig.getHeaderHeight(), 1);
                showPeriodDialog(selectedId);
                break;

            case R.id.button_period_type:
                selectedId = CommonUtils.findPosition(chartConfig.getHeaderHeight(), 0);
                showChoiceDialog(7, R.string.period_textView, R.array.period_type_list, selectedId);
                break;

            case R.id.button_indices:
                showChoiceDialog(1, R.string.index_text, R.array.index_list, chartConfig.getSortField());
                break;

            case R.id.button_type_1D:
                // The landscape period buttons store codes 0, 5, 7, 6 and 9 in the header height
                // field and save only the landscape period before reloading.
                chartConfig.setHeaderHeight(0);
                PreferenceStore.saveChartLandscapePeriod(this, chartConfig);
                chartTypeBar.selectPeriod(chartConfig.getHeaderHeight());
                loadChart();
                break;

            case R.id.button_type_1M:
                chartConfig.setHeaderHeight(5);
                PreferenceStore.saveChartLandscapePeriod(this, chartConfig);
                chartTypeBar.selectPeriod(chartConfig.getHeaderHeight());
                loadChart();
                break;

            case R.id.button_type_3M:
                chartConfig.setHeaderHeight(7);
                PreferenceStore.saveChartLandscapePeriod(this, chartConfig);
                chartTypeBar.selectPeriod(chartConfig.getHeaderHeight());
                loadChart();
                break;

            case R.id.button_type_6M:
                chartConfig.setHeaderHeight(6);
                PreferenceStore.saveChartLandscapePeriod(this, chartConfig);
                chartTypeBar.selectPeriod(chartConfig.getHeaderHeight());
                loadChart();
                break;

            case R.id.button_type_1Y:
                chartConfig.setHeaderHeight(9);
                PreferenceStore.saveChartLandscapePeriod(this, chartConfig);
                chartTypeBar.selectPeriod(chartConfig.getHeaderHeight());
                loadChart();
                break;

            case R.id.button_type_line:
                chartConfig.setChartType(5);
                PreferenceStore.saveChartLandscapeType(this, chartConfig);
                chartTypeBar.selectChartType(chartConfig.getChartType());
                loadChart();
                break;

            case R.id.button_type_ohlc:
                chartConfig.setChartType(1);
                PreferenceStore.saveChartLandscapeType(this, chartConfig);
                chartTypeBar.selectChartType(chartConfig.getChartType());
                loadChart();
                break;

            case R.id.button_type_candle:
                chartConfig.setChartType(2);
                PreferenceStore.saveChartLandscapeType(this, chartConfig);
                chartTypeBar.selectChartType(chartConfig.getChartType());
                loadChart();
                break;

            case R.id.button_type_bb:
                chartConfig.setTimeout(9);
                PreferenceStore.saveChartMainType(this, chartConfig);
                chartTypeBar.selectIndicator(chartConfig.getTimeout());
                loadChart();
                break;

            case R.id.button_type_sma:
                chartConfig.setTimeout(1);
                PreferenceStore.saveChartMainType(this, chartConfig);
                chartTypeBar.selectIndicator(chartConfig.getTimeout());
                loadChart();
                break;

            case R.id.button_type_ema:
                chartConfig.setTimeout(3);
                PreferenceStore.saveChartMainType(this, chartConfig);
                chartTypeBar.selectIndicator(chartConfig.getTimeout());
                loadChart();
                break;

            case R.id.button_1day:
                // The portrait period buttons use sortOrder instead, so portrait and landscape
                // keep separate periods.
                chartConfig.setSortOrder(0);
                PreferenceStore.saveChartPortraitPeriod(this, chartConfig);
                periodBar.highlightPeriod(0);
                loadChart();
                break;

            case R.id.button_1M:
                chartConfig.setSortOrder(5);
                PreferenceStore.saveChartPortraitPeriod(this, chartConfig);
                periodBar.highlightPeriod(5);
                loadChart();
                break;

            case R.id.button_3M:
                chartConfig.setSortOrder(7);
                PreferenceStore.saveChartPortraitPeriod(this, chartConfig);
                periodBar.highlightPeriod(7);
                loadChart();
                break;

            case R.id.button_line:
                // The portrait type buttons store 5, 2 or 1 as the selected column and save only
                // the portrait type.
                chartConfig.setSelectedColumn(5);
                PreferenceStore.saveChartPortraitType(this, chartConfig);
                periodBar.highlightChartType(5);
                loadChart();
                break;

            case R.id.button_double:
                chartConfig.setSelectedColumn(2);
                PreferenceStore.saveChartPortraitType(this, chartConfig);
                periodBar.highlightChartType(2);
                loadChart();
                break;

            case R.id.button_yingyang:
                chartConfig.setSelectedColumn(1);
                PreferenceStore.saveChartPortraitType(this, chartConfig);
                periodBar.highlightChartType(1);
                loadChart();
                break;

            case R.id.checkView_ohlc:
                // These check views change the chart type only in memory; it is saved when
                // button_ok is pressed.
                chartConfig.setChartType(1);
                settingPopup.setChartType(1);
                break;

            case R.id.checkView_candle:
                chartConfig.setChartType(2);
                settingPopup.setChartType(2);
                break;

            case R.id.checkView_line:
                chartConfig.setChartType(5);
                settingPopup.setChartType(5);
                break;

            case R.id.editText_code:
                // Switching to code mode happens in this switch, before the numeric pad opens
                // further down, so the pad's number goes to the symbol path.
                paramMode = false;
                break;

            case R.id.button_setting:
                // Toggles the settings popup at the bottom right, sized to its content width and
                // the full height.
                showPopup(R.layout.setting_popwindows, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.RIGHT, settingPopup);
                break;

            case R.id.button_type1:
                // Each type button preselects the row of the current id and routes the choice
                // through dialogType 3 to 6.
                selectedId = CommonUtils.findMainChartTypeIndex(chartConfig.getTimeout());
                showChoiceDialog(3, R.string.main_chart_textView, R.array.main_chart_type, selectedId);
                break;

            case R.id.button_type2:
                selectedId = CommonUtils.findSubChartTypeIndex(chartConfig.getColorIndex());
                showChoiceDialog(4, R.string.subchart_textView_one, R.array.sub_chart_type, selectedId);
                break;

            case R.id.button_type3:
                selectedId = CommonUtils.findSubChartTypeIndex(chartConfig.getRowCount2());
                showChoiceDialog(5, R.string.subchart_textView_two, R.array.sub_chart_type, selectedId);
                break;

            case R.id.button_type4:
                selectedId = CommonUtils.findSubChartTypeIndex(chartConfig.getEndIndex());
                showChoiceDialog(6, R.string.subchart_textView_three, R.array.sub_chart_type, selectedId);
                break;

            case R.id.button_setting1:
                // dialogType is set here too, so that param_ok later knows which parameter table
                // to write.
                dialogType = 3;
                // The dialog is dismissed before new parameters are set and it is shown again.
                listDialog.dismiss();
                int index = CommonUtils.findMainChartTypeIndex(chartConfig.getTimeout());
                int titleId = R.array.main_chart_type;
                String title = this.getResources().getStringArray(titleId)[index];
                // Shows the parameter row of the current main chart type; the index comes from the
                // same lookup that param_ok repeats.
                listDialog.setParams(title, chartConfig.getSectorTable()[index]);
                listDialog.show();
                break;

            case R.id.button_setting2:
                dialogType = 4;
                listDialog.dismiss();
                index = CommonUtils.findSubChartTypeIndex(chartConfig.getColorIndex());
                titleId = R.array.sub_chart_type;
                title = this.getResources().getStringArray(titleId)[index];
                listDialog.setParams(title, chartConfig.getBidTable()[index]);
                listDialog.show();
                break;

            case R.id.button_setting3:
                dialogType = 5;
                listDialog.dismiss();
                index = CommonUtils.findSubChartTypeIndex(chartConfig.getRowCount2());
                titleId = R.array.sub_chart_type;
                title = this.getResources().getStringArray(titleId)[index];
                listDialog.setParams(title, chartConfig.getTradeTable()[index]);
                listDialog.show();
                break;

            case R.id.button_setting4:
                dialogType = 6;
                listDialog.dismiss();
                index = CommonUtils.findSubChartTypeIndex(chartConfig.getEndIndex());
                titleId = R.array.sub_chart_type;
                title = this.getResources().getStringArray(titleId)[index];
                listDialog.setParams(title, chartConfig.getHoldingTable()[index]);
                listDialog.show();
                break;

            case R.id.param_cancel:
                listDialog.dismiss();
                break;

            case R.id.param_ok:
                // Replaces the parameter row of the currently selected type with the edited
                // values. The index is recomputed from chartConfig, so it matches the row that was
                // opened only while the selected type is unchanged. Nothing is saved until
                // button_ok is pressed.
                switch (dialogType) {
                    case 3:
                        index = CommonUtils.findMainChartTypeIndex(chartConfig.getTimeout());
                        String[][] mainValues = chartConfig.getSectorTable();
                        mainValues[index] = listDialog.getParams();
                        chartConfig.setSectorTable(mainValues);
                        break;
                    case 4:
                        index = CommonUtils.findSubChartTypeIndex(chartConfig.getColorIndex());
                        String[][] values = chartConfig.getBidTable();
                        values[index] = listDialog.getParams();
                        chartConfig.setBidTable(values);
                        break;
                    case 5:
                        index = CommonUtils.findSubChartTypeIndex(chartConfig.getRowCount2());
                        values = chartConfig.getTradeTable();
                        values[index] = listDialog.getParams();
                        chartConfig.setTradeTable(values);
                        break;
                    case 6:
                        index = CommonUtils.findSubChartTypeIndex(chartConfig.getEndIndex());
                        values = chartConfig.getHoldingTable();
                        values[index] = listDialog.getParams();
                        chartConfig.setHoldingTable(values);
                        break;
                }
                listDialog.dismiss();
                break;

            case R.id.toggleButton_volume:
                // Copies the toggle state into the auto refresh flag in memory only.
                chartConfig.setAutoRefresh(settingPopup.isVolumeChecked());
                break;

            default:
                break;
        }

        // The five parameter fields and the code field all open the same numeric pad; it runs
        // after the switch so that paramMode is already updated.
        if (view.getId() == R.id.editText_param1 ||
            view.getId() == R.id.editText_param2 ||
            view.getId() == R.id.editText_param3 ||
            view.getId() == R.id.editText_param4 ||
            view.getId() == R.id.editText_param5 ||
            view.getId() == R.id.editText_code) {
            // The code field is not stored as paramEdit, because a code entry goes through the
            // symbol path.
            if (view.getId() != R.id.editText_code) {
                paramEdit = (EditText) view;
            }
            // The pad is created once and reused, and its title and listener are set only at
            // creation.
            if (numPadDialog == null) {
                numPadDialog = new NumPadDialog(this);
                numPadDialog.setTitle(R.string.input_stock_symbol);
                numPadDialog.setNumberListener(this);
            }
            numPadDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a username the activity only opens the switch menu with 101 and skips all setup,
        // leaving every view and chartConfig null.
        if (((MWinner) getApplication()).getUsername() == null) {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else {
            setContentView(R.layout.stock_chart);
            super.initViews();

            chartConfig = PreferenceStore.loadChartSettings(this);

            // A symbol passed in the bundle overrides the saved one.
            Bundle extra = getIntent().getBundleExtra("bundle");

            if (extra != null && extra.getString("symbol") != null) {
                String symbol = extra.getString("symbol");
                pageId = extra.getInt("page_id");

                // For pages other than 50 a numeric symbol is zero-padded with a .HK suffix, and a
                // non-numeric one is kept as given. Page 50 appends .US, so ABC becomes ABC.US.
                if (pageId != 50) {
                    try {
                        symbol = CommonUtils.formatWithPattern(Integer.parseInt(symbol), "000000") + ".HK";
                    } catch (NumberFormatException e) {
                    }
                } else {
                    symbol = symbol + ".US";
                }

                chartConfig.setTitle(symbol);
                PreferenceStore.saveChartStockId(this, chartConfig);
                // Clears the symbol and writes the bundle back, so a recreated activity with the
                // same intent keeps the user's later choice instead of reapplying it.
                extra.putString("symbol", null);
                getIntent().putExtra("bundle", extra);
            } else if (chartConfig.getTitle() == null) {
                // With no saved and no incoming symbol, the chart starts on HSI.HK and saves that.
                chartConfig.setTitle("HSI.HK");
                PreferenceStore.saveChartStockId(this, chartConfig);
            }

            listDialog = new ParamDialog(this, this);

            // Orientation 2 goes full screen and hides the title and indices bars; otherwise the
            // portrait period bar is shown with its saved period and type highlighted.
            if (orientation == 2) {
                getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
                TitleBar titleBar = (TitleBar) this.findViewById(R.id.layout_title_bar);
                IndicesBar indicesBar = (IndicesBar) this.findViewById(R.id.layout_indices_bar);
                titleBar.setVisibility(View.GONE);
                indicesBar.setVisibility(View.GONE);
            } else {
                periodBar = (StockChartMenuBar) findViewById(R.id.layout_chart_period_button);

                periodBar.setVisibility(View.VISIBLE);
                periodBar.setOnClickListener(this);

                periodBar.highlightPeriod(chartConfig.getSortOrder());
                periodBar.highlightChartType(chartConfig.getSelectedColumn());
            }

            chartView = (ChartWebView) this.findViewById(R.id.webView_chart);
            chartView.setBackgroundColor(this.getResources().getColor(R.color.black_color));
            chartView.setHorizontalScrollBarEnabled(false);
            chartView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // No chart is loaded here; the first onChartSizeChanged call supplies the bounds and
            // triggers loadChart.
            chartView.setChartWebViewEventListener(this);
            chartView.setOnTouchListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses every dialog and popup still open so that no window stays attached to the
        // destroyed activity.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (listDialog != null) {
            listDialog.dismiss();
        }

        if (mainPopup != null) {
            mainPopup.dismiss();
        }

        if (settingPopup != null) {
            settingPopup.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the bottom bar popup and consumes the event; every other key goes
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPopup(R.layout.main_popwindows_bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, mainPopup);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On lift, a gesture that never moved more than 10 pixels vertically counts as a tap on
        // the chart and toggles the bar popup. The flag is reset so the next gesture starts clean.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!moved && view.getId() == R.id.webView_chart) {
                showPopup(R.layout.main_popwindows_bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, mainPopup);
            }
            moved = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = (int) event.getY();
            downX = event.getX();
            downY = event.getY();
            moved = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only vertical travel counts: with startY 100, a move to 115 sets moved, while any
            // horizontal drag does not.
            if (Math.abs(startY - event.getY()) > 10) {
                moved = true;
            }
        }

        // The masked action is needed for pointer events, because the raw action also carries the
        // pointer index.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            pointerDownX = event.getX(event.getActionIndex());
            pointerDownY = event.getY(event.getActionIndex());
        }

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            pointer0X = event.getX(0);
            pointer1X = event.getX(1);
            pointer0Y = event.getY(0);
            pointer1Y = event.getY(1);

            // The spread at the start is measured between the first finger's down point and the
            // second finger's down point, and the spread at lift is measured between the two
            // fingers when one lifts. For example, fingers down at (100,100) and (300,100) give
            // 200; lifting at (150,100) and (250,100) gives 100, which is smaller.
            double downDistance = Math.sqrt((downX - pointerDownX) * (downX - pointerDownX) + (downY - pointerDownY) * (downY - pointerDownY));
            double upDistance = Math.sqrt((pointer0X - pointer1X) * (pointer0X - pointer1X) + (pointer0Y - pointer1Y) * (pointer0Y - pointer1Y));

            // a pinch-in gesture closes the chart
            if (upDistance < downDistance) {
                this.finish();
            }
        }

        // Returns false so the web view still receives every touch event itself.
        return false;
    }
}
