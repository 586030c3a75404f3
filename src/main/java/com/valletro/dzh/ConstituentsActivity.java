/*
 * Shows the member stocks of a chosen index, industry or ETF type in two request steps. onCreate
 * picks a type-list request from pageId (8, 9 or 10). onDataReceived fills the spinner with the
 * returned types and selects the position saved in settings. That selection drives onItemSelected,
 * which saves the choice and requests the members under code "8". The second reply fills
 * constituents, sets the delay and last-update labels, and refreshes the list; tapping a row opens
 * a quote screen for that symbol. types and constituents are created once in onCreate and refilled
 * in place afterwards.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.UrlBuilder;
import com.valletro.android.adapter.StockQuoteAdapter;
import com.valletro.android.model.CodeLabel;
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class ConstituentsActivity extends BaseActivity implements OnItemClickListener,
OnItemSelectedListener {

    /**
     * Selects which of the three catalogues this screen serves: 8, 9 or 10. Any other value sends
     * no request.
     */
    private int pageId;
    private ListView listView;
    private View typeLayout;
    private List<StockQuote2> constituents;
    private List<CodeLabel> types;
    private Spinner typeSpinner;
    private ArrayAdapter<CodeLabel> spinnerAdapter;
    private StockQuoteAdapter constituentAdapter;
    private TextView typeText;
    private TextView lastUpdateText;
    private TextView methodText;

    @Override
    public void onDataReceived(String requestCode, List<?> data) {
        int listPosition = 0;
        // Codes 5, 6 and 7 carry the type lists for pages 9, 8 and 10 respectively, and each one
        // restores its own saved position.
        if (requestCode.equals("5") || requestCode.equals("6") || requestCode.equals("7")){
            types.clear();
            types.addAll((Collection<? extends CodeLabel>) data);
            if (types.size() > 0){
                if (requestCode.equals("5")){
                    // The saved position comes from a different settings field for each code:
                    // header height for 5, row height for 6 and icon size for 7. These are the
                    // same fields onItemSelected writes. A value past the end of the fresh list
                    // falls back to 0; for example, 4 when only 3 types came back.
                    listPosition = settings.getHeaderHeight();
                    if (listPosition > types.size() - 1){
                        listPosition = 0;
                    }
                }
                else if (requestCode.equals("6")){
                    listPosition = settings.getRowHeight();
                    if (listPosition > types.size() - 1){
                        listPosition = 0;
                    }
                }
                else if (requestCode.equals("7")){
                    listPosition = settings.getIconSize();
                    if (listPosition > types.size() - 1){
                        listPosition = 0;
                    }
                }
                typeText.setText(types.get(listPosition).getLabel());
                spinnerAdapter.notifyDataSetChanged();
                // Selecting the restored position makes the spinner report it to onItemSelected,
                // which then requests the members of that type.
                typeSpinner.setSelection(listPosition);
            }

        }else if (requestCode.equals("8")){
            // Show the index constituents
            constituents.clear();;
            if (data != null && data.size() > 0){
                constituents.addAll((Collection<? extends StockQuote2>) data);
            }
            if (constituents.size() > 0){
                // The label is read from the first row only: "D" shows the 15-minute-delay text,
                // and any other value shows the real-time text.
                if (constituents.get(0).getUpdateMethod().equals("D")){
                    methodText.setText(R.string.delay_15_mins);
                }else{
                    methodText.setText(R.string.real_time_by_request);
                }
                // The last-update label shows whatever CommonUtils.findMaxValue returns for the
                // whole list.
                lastUpdateText.setText(CommonUtils.findMaxValue(constituents));
            }
            // Notified even when the reply is empty, so the on-screen list is emptied too.
            constituentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the surrounding type layout opens the spinner's dropdown.
        if (v.getId() == R.id.layout_type){
            typeSpinner.performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((MWinner) getApplication()).getDataStore() == null){
            CommonUtils.openSwitchMenu(this, 101, false);
        }else{
            setContentView(R.layout.constituent);
            // Get the page id
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null){
                // A missing key gives 9. A missing bundle leaves pageId at 0, which reaches the
                // default branch below, so no request is sent.
                pageId = bundle.getInt("page_id", 9);
            }
            super.setPageId(pageId);

            // Prepare the data source
            types = new Vector<CodeLabel>();
            constituents = new Vector<StockQuote2>();
            // The lists are created before the adapters that are given them; onDataReceived
            // refills these same instances.
            constituentAdapter = new StockQuoteAdapter(this, constituents, settings);

            listView = (ListView) findViewById(R.id.list_view_stock);
            ((MWinner) getApplication()).isDebug();
            listView.setAdapter(constituentAdapter);
            listView.setOnItemClickListener(this);

            // Spinner
            typeSpinner = (Spinner) findViewById(R.id.spinner_type);
            // pageId also indexes the prompt title array, so it must be a valid index there.
            typeSpinner.setPromptId(ThemeResources.pageTitles[pageId]);
            spinnerAdapter = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_spinner_item, types);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(spinnerAdapter);
            typeSpinner.setOnItemSelectedListener(this);
            typeLayout = findViewById(R.id.layout_type);
            typeLayout.setOnClickListener(this);
            typeText = (TextView) findViewById(R.id.text_view_type);
            methodText = (TextView) findViewById(R.id.text_view_method);
            lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);

            // Show progress bar
            loadingDialog.show();
            // Send the request
            requestTask = new RequestTask();
            String requestCode = null;
            String source = null;
            // Each page sends its own type-list request and builds its page-name key from the
            // layout key plus a page-specific suffix.
            switch (pageId){
                case 8:
                    requestCode = "6";
                    requestTask.execute(new String[]{requestCode, null});
                    source = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "indexconstituents";
                    break;
                case 9:
                    requestCode = "5";
                    requestTask.execute(new String[]{requestCode, UrlBuilder.buildIndStockListUrl(settings.getLanguage())});
                    source = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "industryconstituents";
                    break;
                case 10:
                    requestCode = "7";
                    requestTask.execute(new String[]{requestCode, UrlBuilder.buildEtfTypeListUrl(settings.getLanguage())});
                    source = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "etfs";
                    break;
                default:
                    return;
            }
            // The hook is cleared and the page name is recorded with the same key, so both refer
            // to the chosen catalogue.
            CommonUtils.clearHook(this, source);
            super.setPageName(source);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ((MWinner) getApplication()).isDebug();
        // Negative positions are ignored before the adapter is asked for an item.
        if (position < 0){
            return;
        }
        StockQuote2 stockQuote = constituentAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("symbol", stockQuote.getSymbol());
        Class<?> classActivity;
        // In debug mode a row opens TeletextActivity, otherwise QuoteActivity; either way the
        // bundle carries only the symbol.
        if (((MWinner)getApplication()).isDebug()){
            classActivity = TeletextActivity.class;
        }else{
            classActivity = QuoteActivity.class;
        }
        CommonUtils.startActivityWithExtras(this, classActivity, false, bundle);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        typeText.setText(types.get(position).getLabel());
        String source;
        super.setFreshness(2, false);
        // Show progress bar
        loadingDialog.show();
        // Send the request
        requestTask = new RequestTask();
        // For each page, the chosen position is stored in that page's settings field and persisted
        // before the request, so onDataReceived can restore it on the next visit. All three pages
        // use request code 8 and differ only in the URL built from the selected type's code.
        switch (pageId){
            case 8:
                settings.setRowHeight(position);
                // Save the layout to store
                PreferenceStore.saveIndexConstituentsPosition(this, settings);
                requestTask.execute(new String[]{"8", UrlBuilder.buildIndexConstituentUrl((MWinner)getApplication(),
                        settings.getLanguage(), types.get(position).getCode())});
                source = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "indexconstituents";
                break;
            case 9:
                settings.setHeaderHeight(position);
                // Save the layout to store
                PreferenceStore.saveIndustryConstituentsPosition(this, settings);
                requestTask.execute(new String[]{"8", UrlBuilder.buildIndustryListUrl((MWinner)getApplication(),
                        settings.getLanguage(), types.get(position).getCode())});
                source = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "industryconstituents";
                break;
            case 10:
                settings.setIconSize(position);
                // Save the layout to store
                PreferenceStore.saveEtfPosition(this, settings);
                requestTask.execute(new String[]{"8", UrlBuilder.buildEtfListUrl((MWinner)getApplication(),
                        settings.getLanguage(), types.get(position).getCode())});
                source = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), false, true, true) + "etfs";
                break;
            default:
                return;
        }
        // Clear the hook
        CommonUtils.clearHook(this, source);
        super.setPageName(source);
    }

    /**
     * With nothing selected, the previous type label and member list stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
