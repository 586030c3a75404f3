/*
 * Deposit form that pairs each currency with a fixed bank account, lets the user choose a deposit
 * method and a date then time, and sends request type 600 whose remarks field packs bank code,
 * method, time and cheque number ahead of the user's text. The currency and method pickers share
 * one DialogInterface click handler, and pickerMode, set before each picker opens, tells it which
 * selection to update. The date listener opens the time picker, and both write into the shared
 * calendar and selectedDate. A successful response dismisses the loading dialog, shows a message
 * and resets the form to its first options.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.model.BankAccount;
import com.valletro.dzh.MWinner;
import com.valletro.net.Checkable;
import com.valletro.net.Request;
import com.valletro.tanrich.R;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class EnterpriseDepositNewActivity extends EnterpriseBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, TimePickerDialog.OnTimeSetListener
{
    /**
     * Parallel to currencyCodes: the same index gives the label resource and the code sent, for
     * example index 1 pairs enterprise_trading_cny with "CNY".
     */
    private static final int[] currencyResIds = { //
            R.string.enterprise_trading_hkd, //
            R.string.enterprise_trading_cny, //
            R.string.enterprise_trading_usd, //
            R.string.enterprise_trading_gbp, //
            R.string.enterprise_trading_sgd, //
            R.string.enterprise_trading_aud, //
            R.string.enterprise_trading_jpy //
    };
    private static final String[] currencyCodes = //
            {"HKD", "CNY", "USD", "GBP", "SGD", "AUD", "JPY"};

    /**
     * One bank only; every entry in bankAccounts uses index 0 of both arrays.
     */
    private static final int[] bankResIds = {R.string.enterprise_trading_bank_boc_2};
    private static final String[] bankCodes = {"BOCHK"};
    /**
     * The first two currencies each use their own number, and the other five all use the third.
     */
    private static final String[] accountNumbers = {"000-000-00000001", "000-000-00000002", "000-000-00-000003"};

    private static final int[] methodResIds = { //
            R.string.enterprise_trading_deposit_method_cheque, //
            R.string.enterprise_trading_deposit_method_chats, //
            R.string.enterprise_trading_deposit_method_cash, //
            R.string.enterprise_trading_deposit_method_telegraphic_transfer, //
            R.string.enterprise_trading_deposit_method_transfer, //
    };
    /**
     * Parallel to methodResIds: the label is shown in the picker, while this name goes into the
     * request, so index 3 sends "Telegraphic Transfer".
     */
    private static final String[] methodNames = { //
            "Cheque", //
            "Chats", //
            "Cash", //
            "Telegraphic Transfer", //
            "Transfer" //
    };

    /**
     * Deposit time sent in the request; null until resetForm runs, then set by resetForm,
     * onDateSet and onTimeSet.
     */
    private Date selectedDate;

    private TextView currencyView, methodView, timeView;
    private RelativeLayout currencyLayout, methodLayout, timeLayout;

    private EditText amountInput, chequeInput, remarksInput;
    private Button confirmButton;

    private ArrayAdapter<String> currencyAdapter, methodAdapter;

    /**
     * Shared by the date and time listeners and by resetForm; it is not set back to the current
     * time after loadBankAccounts, so it keeps the last picked value.
     */
    private Calendar calendar;
    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;
    /**
     * 0: currency, 1: deposit method
     */
    private int pickerMode = 0;

    /**
     * currencyOptions follows bankAccounts order, so selectedCurrencyIndex indexes both.
     */
    private List<String> currencyOptions = new Vector<String>();
    private List<String> methodOptions = new Vector<String>();

    private List<BankAccount> bankAccounts = new Vector<BankAccount>();

    /**
     * Rows chosen in the pickers, used directly as indexes into bankAccounts and methodNames when
     * submitting.
     */
    private int selectedCurrencyIndex = 0;
    private int selectedMethodIndex = 0;

    private String formatDate(Date date)
    {
        return formatDateWithStyle(date, 0);
    }

    /**
     * Style 1 uses CommonUtils.compactDateTimeFormat, used for the request; any other value,
     * including 0, uses CommonUtils.dateTimeFormat, used on screen. A new formatter is built on
     * each call.
     */
    private String formatDateWithStyle(Date date, int method)
    {
        SimpleDateFormat formatter;
        switch (method)
        {
            case 1:
                formatter = new SimpleDateFormat(CommonUtils.compactDateTimeFormat);
                break;
            default:
                formatter = new SimpleDateFormat(CommonUtils.dateTimeFormat);
        }
        return formatter.format(date);
    }

    private void loadBankAccounts()
    {
        // calendar has to exist before resetForm, which reads calendar.getTime(), so this method
        // runs before setupViews.
        calendar = Calendar.getInstance();

        bankAccounts.add(new BankAccount(bankCodes[0], //
                bankResIds[0], //
                currencyResIds[0], //
                currencyCodes[0], //
                accountNumbers[0]));

        bankAccounts.add(new BankAccount(bankCodes[0], //
                bankResIds[0], //
                currencyResIds[1], //
                currencyCodes[1], //
                accountNumbers[1]));

        bankAccounts.add(new BankAccount(bankCodes[0], //
                bankResIds[0], //
                currencyResIds[2], //
                currencyCodes[2], //
                accountNumbers[2]));

        bankAccounts.add(new BankAccount(bankCodes[0], //
                bankResIds[0], //
                currencyResIds[3], //
                currencyCodes[3], //
                accountNumbers[2]));

        bankAccounts.add(new BankAccount(bankCodes[0], //
                bankResIds[0], //
                currencyResIds[4], //
                currencyCodes[4], //
                accountNumbers[2]));

        bankAccounts.add(new BankAccount(bankCodes[0], //
                bankResIds[0], //
                currencyResIds[5], //
                currencyCodes[5], //
                accountNumbers[2]));

        bankAccounts.add(new BankAccount(bankCodes[0], //
                bankResIds[0], //
                currencyResIds[6], //
                currencyCodes[6], //
                accountNumbers[2]));

        // Each row reads "<currency label>:<bank code>:<account number>:<bank label>"; the first
        // joins the enterprise_trading_hkd text, "BOCHK", "000-000-00000001" and the
        // enterprise_trading_bank_boc_2 text.
        currencyOptions.clear();
        for (int i = 0; i < bankAccounts.size(); i++)
        {
            currencyOptions.add(getString(bankAccounts.get(i).getCurrencyResId()) + ":" + bankAccounts.get(i).getBankCode() + ":" + bankAccounts.get(i).getAccountNo() + ":" + getString(bankAccounts.get(i).getBankResId()));
        }

        methodOptions.clear();
        for (int i = 0; i < methodResIds.length; i++)
        {
            methodOptions.add(getString(methodResIds[i]));
        }

        // Built once, seeded with the date at load time.
        datePicker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if ((((MWinner) getApplication()).getUsername() == null))
        {
            CommonUtils.openSwitchMenu(this, 101, false);
        } else
        {
            setContentView(R.layout.enterprise_fund_deposit_new);
            super.initViews();
            super.setPageTitle(getString(R.string.enterprise_trading_deposit));
            // Order matters: loadBankAccounts fills the lists and calendar, and bindViews must
            // finish before setupViews, whose resetForm writes into the views.
            loadBankAccounts();
            bindViews();
            setupViews();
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
        methodView = (TextView) findViewById(R.id.text_view_deposit_method);
        timeView = (TextView) findViewById(R.id.text_view_deposit_time);

        amountInput = (EditText) findViewById(R.id.edit_text_deposit_amount);
        chequeInput = (EditText) findViewById(R.id.edit_text_deposit_cheque_no);
        remarksInput = (EditText) findViewById(R.id.edit_text_deposit_remarks);

        currencyLayout = (RelativeLayout) findViewById(R.id.relative_layout_deposit_currency);
        methodLayout = (RelativeLayout) findViewById(R.id.relative_layout_deposit_method);
        timeLayout = (RelativeLayout) findViewById(R.id.relative_layout_deposit_time);
        confirmButton = (Button) findViewById(R.id.button_confirm);
    }

    private void setupViews()
    {
        // The first options and current time are shown before any listener is attached.
        resetForm();

        currencyLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        methodLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Both adapters wrap the lists filled in loadBankAccounts.
        currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, currencyOptions);
        methodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, methodOptions);
        registerKeyboardListener();
    }

    private void submitDeposit()
    {
        // The loading dialog shown here is dismissed in onResult on both its error and success
        // paths.
        requestCallback.reset();
        if (loadingDialog != null)
        {
            loadingDialog.show();
        }

        // The currency picker row selects a whole BankAccount, which supplies the currency code
        // for field 601 and the bank code inside field 603.
        BankAccount selectedBankAccount = bankAccounts.get(selectedCurrencyIndex);

        Request request = super.getRequestFactory().createRequest(requestCallback);
        request.put(0, super.getAccountNo());
        request.put(601, selectedBankAccount.getCurrencyCode());
        request.put(602, amountInput.getText().toString());
        // bank, method, deposit time and cheque number go between "^^^" markers ahead of the user's remarks
        request.put(603, "^^^" + //
                selectedBankAccount.getBankCode() + "," + //
                methodNames[selectedMethodIndex] + "," + //
                formatDateWithStyle(selectedDate, 1) + ",CN " + //
                chequeInput.getText().toString() + //
                "^^^" + //
                remarksInput.getText().toString());

        super.sendRequest((short) 600, request);
    }

    private void resetForm()
    {
        // Back to the first currency and method: the indexes submitDeposit sends, with their labels.
        selectedCurrencyIndex = selectedMethodIndex = 0;
        // The size checks skip a label when its list is empty; both indexes are reset either way.
        if (currencyOptions.size() != 0)
        {
            currencyView.setText(currencyOptions.get(0));
        }
        if (methodOptions.size() != 0)
        {
            methodView.setText(methodOptions.get(0));
        }
        // Takes the calendar's value, which after a pick is the last chosen time rather than now,
        // then clears all three inputs.
        selectedDate = calendar.getTime();
        timeView.setText(formatDate(selectedDate));
        amountInput.setText("");
        chequeInput.setText("");
        remarksInput.setText("");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second)
    {
        // Loading selectedDate first keeps the day chosen in onDateSet; seconds become 0 whatever
        // the picker passes.
        calendar.setTime(selectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        selectedDate = calendar.getTime();
        timeView.setText(formatDate(selectedDate));
        // The picker closes only after the new time is shown.
        timePicker.dismiss();
    }

    @Override
    public void onDataReceived(String sourceId, List<?> msgList)
    {
    }

    protected ListenerAdapter requestCallback = new ListenerAdapter()
    {
        @Override
        public void onResult(Request connection, Object serverObject)
        {
            if (serverObject instanceof Checkable)
            {
                // Only Checkable results are handled.
                final Checkable response = (Checkable) serverObject;
                if (response.hasError())
                {
                    // handleError posts its dialog through the base handler, while the loading
                    // dialog is dismissed separately on the UI thread.
                    EnterpriseDepositNewActivity.super.handleError(response.getErrorCode(),
                            getString(R.string.enterprise_trading_fund_common_error_message));
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (loadingDialog != null)
                            {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else
                {
                    // connection success
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (loadingDialog != null)
                            {
                                loadingDialog.dismiss();
                            }
                            showMessage(getResources().getString(R.string.enterprise_trading_deposit_success_message_2));
                            // Resetting after the message returns the form to the first currency
                            // and method with empty inputs, ready for another deposit.
                            resetForm();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Request connection, final Exception ex)
        {
            // Transport failures go to the base onRequestFailed, which picks the network, timeout
            // or generic error dialog.
            EnterpriseDepositNewActivity.super.onRequestFailed(connection, ex);
        }
    };

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // pickerMode was set by onClick(View) just before the picker opened, and which is the row
        // in that picker's list.
        switch (pickerMode)
        {
            case 0:
                dialog.dismiss();
                selectedCurrencyIndex = which;
                currencyView.setText(currencyOptions.get(selectedCurrencyIndex));
                break;

            case 1:
                dialog.dismiss();
                selectedMethodIndex = which;
                methodView.setText(methodOptions.get(selectedMethodIndex));
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.relative_layout_deposit_currency:
                if (currentDialog != null)
                {
                    currentDialog.cancel();
                }
                // Set before the dialog is built so the shared click handler updates the currency,
                // not the method.
                pickerMode = 0;
                currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_currency_and_bank)).setSingleChoiceItems(currencyAdapter, selectedCurrencyIndex, this).create();
                currentDialog.setOnDismissListener(getDismissListener());
                currentDialog.show();
                break;
            case R.id.relative_layout_deposit_method:
                if (currentDialog != null)
                {
                    currentDialog.cancel();
                }
                // Same dialog path as the currency picker, but mode 1 routes the chosen row to
                // selectedMethodIndex.
                pickerMode = 1;
                currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_deposit_method))
                        .setSingleChoiceItems(methodAdapter, selectedMethodIndex, this).create();
                currentDialog.setOnDismissListener(getDismissListener());
                currentDialog.show();
                break;
            case R.id.relative_layout_deposit_time:
                if (currentDialog != null)
                {
                    currentDialog.cancel();
                }
                // Only the date picker opens here; its listener then opens the time picker, so
                // picking a date leads straight to choosing a time.
                datePicker.show();
                break;
            case R.id.button_confirm:
                // Only an empty amount is stopped; cheque number and remarks may be left blank.
                if (!amountInput.getText().toString().equals(""))
                {
                    submitDeposit();
                } else
                {
                    showMessage(getResources().getString(R.string.enterprise_trading_input_amount_empty));
                }
                break;
            default:
                super.onClick(v);
        }
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // Only the date fields change, so the hour and minute from the last pick stay until
            // onTimeSet.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            selectedDate = calendar.getTime();

            // A new time picker is built on each date pick, seeded from the calendar and set to
            // 24-hour mode; onTimeSet receives the result.
            timePicker = TimePickerDialog.newInstance(EnterpriseDepositNewActivity.this, //
                    calendar.get(Calendar.HOUR_OF_DAY), //
                    calendar.get(Calendar.MINUTE), //
                    calendar.get(Calendar.SECOND), //
                    true);
            timePicker.show(getFragmentManager(), "DepositNewActivity");
        }
    };

    /**
     * Last keyboard state seen, so the footer is toggled only when it changes.
     */
    boolean keyboardVisible = false;

    /**
     * Hides footerView while the root view is more than 100 pixels taller than the visible frame,
     * taken as the soft keyboard being open, and shows it again once the gap closes.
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
                EnterpriseDepositNewActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // For example 1920 - 1800 = 120 counts as open, and 1920 - 1880 = 40 as closed.
                int heightDiff = content.getRootView().getHeight() - r.height();
                if (heightDiff > 100)
                { // if more than 100 pixels, its probably a keyboard...
                    if (!keyboardVisible && footerView != null)
                    {
                        footerView.setVisibility(View.GONE);
                    }
                    keyboardVisible = true;
                } else
                {
                    // Showing the footer only on the open-to-closed transition avoids setting
                    // visibility on every layout pass.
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
