/*
 * Deposit form with three fixed currencies: the user picks one in a single-choice dialog, types an
 * amount and remarks, and confirm sends request type 600 with account number, currency, amount and
 * remarks. The response callback shows a success message on the UI thread or passes the error code
 * to handleError, and transport failures go to onRequestFailed. Without a logged-in username,
 * onCreate opens the switch menu instead and never builds the form. A layout listener hides the
 * footer while the soft keyboard appears open.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ListenerAdapter;
import com.valletro.dzh.MWinner;
import com.valletro.net.Checkable;
import com.valletro.net.Request;
import com.valletro.tanrich.R;

import java.util.List;
import java.util.Vector;

@Deprecated
public class EnterpriseDepositActivity extends EnterpriseBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener
{
    /**
     * Order sets the index used by selectedCurrencyIndex and by the picker rows, so index 1 is
     * enterprise_trading_cny.
     */
    private static final int[] currencyResIds = { //
            R.string.enterprise_trading_hkd, //
            R.string.enterprise_trading_cny, //
            R.string.enterprise_trading_usd //
    };

    private TextView currencyView;
    private RelativeLayout currencyLayout;

    private EditText amountInput;
    private EditText remarksInput;
    private Button confirmButton;

    private ArrayAdapter<String> currencyAdapter;

    /**
     * Labels in currencyResIds order; the picker adapter wraps this same list.
     */
    private List<String> currencyLabels = new Vector<String>();

    /**
     * Starts at 0 to match the first label that setupCurrencySelection shows.
     */
    private int selectedCurrencyIndex = 0;

    protected ListenerAdapter requestCallback = new ListenerAdapter()
    {
        @Override
        public void onResult(Request connection, Object serverObject)
        {
            // Results that are not Checkable are ignored without any message.
            if (serverObject instanceof Checkable)
            {
                Checkable response = (Checkable) serverObject;
                if (!response.hasError())
                {
                    // connection success
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showMessage(getResources().getString(R.string.enterprise_trading_deposit_success_message));
                        }
                    });
                } else
                {
                    // Codes outside handleError's fixed set show this generic message instead of
                    // anything from the response.
                    EnterpriseDepositActivity.super.handleError(response.getErrorCode(), getString(R.string.enterprise_trading_fund_common_error_message));
                }
            }
        }

        @Override
        public void onFailure(Request connection, final Exception ex)
        {
            EnterpriseDepositActivity.super.onRequestFailed(connection, ex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no username the views are never bound, so the click handlers and keyboard listener
        // are not set up either.
        if ((((MWinner) getApplication()).getUsername() == null))
        {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else
        {
            setContentView(R.layout.enterprise_fund_deposit);
            super.initViews();
            super.setPageTitle(getString(R.string.enterprise_trading_deposit));
            bindViews();
            setupCurrencySelection();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void bindViews()
    {
        currencyView = (TextView) findViewById(R.id.text_view_deposit_currency);

        amountInput = (EditText) findViewById(R.id.edit_text_deposit_amount);
        remarksInput = (EditText) findViewById(R.id.edit_text_deposit_remarks);
        currencyLayout = (RelativeLayout) findViewById(R.id.relative_layout_deposit_currency);
        confirmButton = (Button) findViewById(R.id.button_confirm);
    }

    private void setupCurrencySelection()
    {
        // Clearing first keeps a second call from doubling the list.
        currencyLabels.clear();
        for (int i = 0; i < currencyResIds.length; i++)
        {
            currencyLabels.add(getResources().getString(currencyResIds[i]));
        }
        currencyView.setText(currencyLabels.get(0));

        currencyLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Built after the labels are loaded so the picker lists all three.
        currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, currencyLabels);
        registerKeyboardListener();
    }

    private void submitDeposit()
    {
        // The currency comes from the shown text, not selectedCurrencyIndex; a label equal to
        // "CNY" in any case is sent as "RMB", and other labels go out as shown.
        String inputCurrency = currencyView.getText().toString();
        if (inputCurrency.equalsIgnoreCase("CNY"))
        {
            inputCurrency = "RMB";
        }

        Request request = super.getRequestFactory().createRequest(requestCallback);
        // Field 0 gets "" when the session has no connection flags; amount and remarks go out as
        // typed, with no number check here.
        request.put(0, super.getAccountNo());
        request.put(601, inputCurrency);
        request.put(602, amountInput.getText().toString());
        request.put(603, remarksInput.getText().toString());

        super.sendRequest((short) 600, request);
    }

    @Override
    public void onDataReceived(String sourceId, List<?> msgList)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // which is the row position, so it indexes currencyResIds directly and the text matches
        // the label set in setupCurrencySelection.
        selectedCurrencyIndex = which;
        currencyView.setText(getString(currencyResIds[selectedCurrencyIndex]));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.relative_layout_deposit_currency:
                // Cancels any open picker before a new one is created, so that only one is tracked
                // in currentDialog.
                if (currentDialog != null)
                {
                    currentDialog.cancel();
                }
                currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_currency))
                        .setSingleChoiceItems(currencyAdapter, selectedCurrencyIndex, this).create();
                currentDialog.setOnDismissListener(getDismissListener());
                currentDialog.show();
                break;
            case R.id.button_confirm:
                // Only an empty amount is stopped before sending; anything else typed reaches
                // submitDeposit.
                if (!amountInput.getText().toString().equals(""))
                {
                    submitDeposit();
                } else
                {
                    showMessage(getResources().getString(R.string.enterprise_trading_input_amount_empty));
                }
                break;
            default:
                // Clicks on any other view go to BaseActivity.
                super.onClick(v);
        }
    }

    /**
     * Last keyboard state seen, so footer visibility changes only on a transition.
     */
    boolean keyboardVisible = false;

    /**
     * Hides footerView while the soft keyboard seems to be open. It compares the root view height
     * with the visible frame, for example 1920 - 1100 = 820 > 100.
     */
    public void registerKeyboardListener()
    {
        final View content = getWindow().getDecorView().findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that
                // area still visible.
                EnterpriseDepositActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int heightDiff = content.getRootView().getHeight() - r.height();
                if (heightDiff > 100)
                { // if more than 100 pixels, its probably a keyboard...
                    // footerView comes from the base class and may be null; the flag still updates
                    // so the next transition is detected.
                    if (!keyboardVisible && footerView != null)
                    {
                        footerView.setVisibility(View.GONE);
                    }
                    keyboardVisible = true;
                } else
                {
                    if (keyboardVisible)
                    {
                        if (footerView != null)
                        {
                            footerView.setVisibility(View.VISIBLE);
                        }
                        keyboardVisible = false;
                    }

                }
            }
        });
    }
}
