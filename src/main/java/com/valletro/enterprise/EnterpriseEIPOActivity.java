/*
 * Lists the EIPOs returned for the current date and opens the apply screen for a chosen row.
 * onCreate builds the list view and its adapter over the applications list, then sends one request
 * whose reply arrives in callback. The callback turns each returned record into a StockDetail,
 * filling its fields from the record's client-style getters. On the UI thread it then replaces the
 * contents of applications and refreshes the adapter. Tapping a row's apply button passes that
 * row's StockDetail to EnterpriseEIPOApplyActivity, which reads these repurposed fields back.
 * Without a username, the switch menu opens instead and no request is sent.
 */
package com.valletro.enterprise;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.ThemeResources;
import com.valletro.android.adapter.EipoAdapter;
import com.valletro.android.model.StockDetail;
import com.valletro.dzh.MWinner;
import com.valletro.net.ExtendedClientInfoResult;
import com.valletro.net.Request;
import com.valletro.tanrich.R;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class EnterpriseEIPOActivity extends EnterpriseBaseActivity implements View.OnClickListener
{
    /**
     * Created in setupAdapter over applications. The callback needs it when it refreshes, which
     * holds because requestEipoList runs only after setupAdapter.
     */
    private EipoAdapter adapter;

    /**
     * Set in onCreate to the moment the screen is created; requestEipoList formats it as the date
     * sent with the request.
     */
    private Calendar calendar;

    private ListView listView;

    /**
     * Backs the adapter and is changed only inside the UI-thread runnable, by clearing and
     * refilling it, so the adapter keeps the same list object. The row positions that onClick
     * reads index into it.
     */
    private List<StockDetail> applications = new Vector<StockDetail>();

    /**
     * Reset before each request. Both branches of onResult dismiss the progress dialog on the UI
     * thread; a result of any other type is ignored.
     */
    protected ListenerAdapter callback = new ListenerAdapter()
                                       {
                                           /**
                                            * @see com.valletro.android.ListenerAdapter#onResult(com.valletro.net.Request,
                                            *      java.lang.Object)
                                            */
                                           @Override
                                           public void onResult(Request request, Object result)
                                           {
                                               if (result instanceof ExtendedClientInfoResult)
                                               {
                                                   ExtendedClientInfoResult content = (ExtendedClientInfoResult) result;
                                                   // hasError() true is treated as the error branch
                                                   // here; the rows are parsed only when it is false.
                                                   if (content.hasError())
                                                   {
                                                       // The error goes to the base class together with a
                                                       // generic trading error message, not with one taken
                                                       // from the reply.
                                                       EnterpriseEIPOActivity.super.handleError(content.getErrorCode(),
                                                               getString(R.string.enterprise_trading_fund_common_error_message));
                                                       runOnUiThread(new Runnable()
                                                       {
                                                           /**
                                                            * @see java.lang.Runnable#run()
                                                            */
                                                           @Override
                                                           public void run()
                                                           {
                                                               if (progressDialog != null)
                                                               {
                                                                   progressDialog.dismiss();
                                                               }
                                                           }
                                                       });
                                                   }
                                                   else
                                                   {
                                                       // Rows are read into a separate list here and copied
                                                       // into applications on the UI thread.
                                                       final List<StockDetail> rows = new Vector<StockDetail>();
                                                       StockDetail application = null;
                                                       // Any exception while reading ends the loop, but the
                                                       // rows already added are still shown; a failure at
                                                       // record 3 of 5 leaves records 0 to 2 on screen.
                                                       try
                                                       {
                                                           // content.moveToRecord(i) selects row i, and every getter
                                                           // below reads from that row.
                                                           for (int i = 0; i < content.getRecordCount(); i++)
                                                           {
                                                               // A new StockDetail for each record, so every entry
                                                               // in rows is a separate object.
                                                               application = new StockDetail();
                                                               content.moveToRecord(i);
                                                               // Name is filled from getClientId() and code from
                                                               // getClientName(); the apply screen shows getCode() then
                                                               // getName() and sends getCode() as the stock code,
                                                               // so swapping these changes what is displayed and
                                                               // submitted.
                                                               application.setName(content.getClientId());
                                                               application.setCode(content.getClientName());
                                                               // The fields below land in StockDetail slots whose
                                                               // names don't match their content. The apply screen
                                                               // reads Turnover as the share lots, DividendYield
                                                               // and Low as the loan ratio source, Close as
                                                               // interest days, Sector as interest rate, Volume as
                                                               // the charge, High as the loan handling fee and
                                                               // Board as the margin flag. Each mapping here must
                                                               // stay in step with that parsing.
                                                               application.setMarket(content.getClientType());
                                                               application.setLastPrice(content.getClientStatus());
                                                               application.setOpen(content.getBranchCode());
                                                               application.setHigh(content.getRegion());
                                                               application.setLow(content.getAccountType());
                                                               application.setClose(content.getCurrencyCode());
                                                               application.setVolume(content.getSettlementCode());
                                                               application.setTurnover(content.getRiskLevel());
                                                               application.setMarketCap(content.getDealerCode());
                                                               application.setPe(content.getRepCode());
                                                               application.setEps(content.getNote());
                                                               application.setDividendYield(content.getCountry());
                                                               application.setSector(content.getSector());
                                                               application.setIndustry(content.getIdType());
                                                               application.setCurrency(content.getIdNumber());
                                                               application.setBoard(content.getTaxCode());
                                                               application.setStatus(content.getFax());
                                                               application.setRemark(content.getStatementType());
                                                               rows.add(application);
                                                           }
                                                       }
                                                       catch (Exception e)
                                                       {
                                                           // Exception here is possible
                                                       }
                                                       // The list and the adapter are touched only inside
                                                       // this runnable, so list changes happen on the UI
                                                       // thread the adapter reads from.
                                                       runOnUiThread(new Runnable()
                                                       {
                                                           /**
                                                            * @see java.lang.Runnable#run()
                                                            */
                                                           @Override
                                                           public void run()
                                                           {
                                                               if (progressDialog != null)
                                                               {
                                                                   progressDialog.dismiss();
                                                               }
                                                               // Clearing and adding, rather than assigning a new
                                                               // list, keeps the adapter bound to the same object;
                                                               // an empty reply leaves the list empty.
                                                               applications.clear();
                                                               applications.addAll(rows);
                                                               adapter.notifyDataSetChanged();

                                                           }
                                                       });
                                                   }
                                               }
                                           }

                                           /**
                                            * @see com.valletro.android.ListenerAdapter#onFailure(com.valletro.net.Request,
                                            *      java.lang.Exception)
                                            */
                                           @Override
                                           public void onFailure(Request request, Exception exception)
                                           {
                                               // Transport failures are passed unchanged to the
                                               // base class handler.
                                               EnterpriseEIPOActivity.super.onRequestFailed(request, exception);
                                           }
                                       };

    /**
     * Bind views
     */
    private void bindViews()
    {
        this.listView = (ListView) this.findViewById(R.id.list_view_eipo);
    }

    /**
     * Initialize the adapter
     */
    private void setupAdapter()
    {
        // The activity is passed as the click listener; onClick below expects each apply button's
        // tag to be its Integer row position.
        this.adapter = new EipoAdapter(this, this.applications, this);
        this.listView.setAdapter(adapter);
    }

    /**
     * Requests the list of EIPOs for the current date.
     */
    private void requestEipoList()
    {
        // Clears the callback's state from any earlier request before it is reused.
        callback.reset();
        if (progressDialog != null)
        {
            progressDialog.show();
        }
        Request request = super.getRequestFactory().createRequest(callback);
        // Field 608 carries the date formatted with CommonUtils.dateTimeFormat. Field 2 carries
        // the upper-cased language code picked by the settings' language index.
        request.put(608,
                CommonUtils.formatDateWithPattern(calendar, CommonUtils.dateTimeFormat));
        request.put(2,
                ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
        // Sent as message type 606; the reply comes back through callback.
        super.sendRequest((short) 606, request);
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.button_apply_ipo:
            // The tag is cast to Integer, so a missing tag or a tag of another type throws here.
            int position = (Integer) view.getTag();
            Bundle bundle = new Bundle();
            // The whole StockDetail is passed as a Serializable under "message", the key the apply
            // screen reads.
            bundle.putSerializable("message", applications.get(position));
            CommonUtils.startActivityWithExtras(this, EnterpriseEIPOApplyActivity.class, true, bundle);
            break;
        default:
            super.onClick(view);
            break;
        }
    }

    /**
     * @see com.valletro.enterprise.EnterpriseBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MWinner application = (MWinner) getApplication();
        // Created before the username check, so it exists whenever requestEipoList runs.
        calendar = Calendar.getInstance();

        // Without a username the layout is never set, and nothing below runs, including the
        // request.
        if (application.getUsername() == null)
        {
            CommonUtils.openSwitchMenu(this, 101, false);
        }
        else
        {
            setContentView(R.layout.enterprise_eipo);
            super.initViews();
            super.setPageTitle(getString(R.string.enterprise_trading_eipo));
            // Order matters: setupAdapter needs listView from bindViews, and the request goes last
            // so the adapter exists when the callback refreshes it.
            bindViews();
            setupAdapter();
            requestEipoList();
        }
    }
}
