/*
 * Lets the user apply for one EIPO passed in from the list screen, choosing a share lot and, if
 * they want, a margin loan ratio, and then sends the application. onCreate unpacks the StockDetail
 * into parallel lists. Share counts, their labels and their application amounts come from the
 * "#"/"~" encoded turnover string. Loan ratios and their labels come either from a comma list or
 * from a maximum taken in steps of ten. setupViews wires the controls and picks the highest loan
 * ratio, and the update methods redraw the figures whenever an index changes through the steppers
 * or the choice dialogs. submitApplication sends the chosen lot, and sends the chosen ratio only
 * when margin is ticked.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.ListenerAdapter;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.StockDetail;
import com.valletro.dzh.MWinner;
import com.valletro.net.Checkable;
import com.valletro.net.Request;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class EnterpriseEIPOApplyActivity extends EnterpriseBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, 
        CompoundButton.OnCheckedChangeListener
{
    private Button                applyButton;

    private TextView              applicationAmount;

    private TextView              charge;

    private TextView              interestDays;

    private TextView              interestRate;

    private TextView              loanAmount;

    private TextView              loanCharge;

    private TextView              loanRatio;

    private TextView              loanHandlingFee;

    private TextView              name;

    private TextView              share;

    private ArrayAdapter<String>  shareAdapter;

    private ArrayAdapter<String>  loanRatioAdapter;

    private CheckBox              marginCheckBox;

    private LinearLayout          marginLayout;

    private RelativeLayout        marginTitleLayout;

    private ImageView             shareDecreaseButton;

    private ImageView             shareIncreaseButton;

    private ImageView             loanRatioDecreaseButton;

    private ImageView             loanRatioIncreaseButton;

    /**
     * Read from the launching intent's bundle; when the bundle is missing it stays null, and so
     * does every list below.
     */
    private StockDetail            eipoItem;

    /**
     * shareOptions, shareLabels and prices are filled together, one entry per lot, so a single
     * selectedShareIndex picks a lot's count, label and amount.
     */
    private List<Integer>         shareOptions;

    private List<String>          shareLabels;

    private List<Double>          prices;

    /**
     * loanRatios and loanRatioLabels are index-aligned in the same way and are addressed by
     * selectedLoanRatioIndex.
     */
    private List<Double>          loanRatios;

    private List<String>          loanRatioLabels;

    /**
     * Records which choice dialog is open: 1 for shares, 2 for loan ratio. The dialog click
     * handler uses it to decide which index the chosen row sets.
     */
    private int                   dialogMode;

    private int                   selectedShareIndex       = 0;

    /**
     * setupViews replaces it with the last index, which is the highest ratio because each way of
     * filling loanRatios leaves the list ascending.
     */
    private int                   selectedLoanRatioIndex   = 0;

    /**
     * Two decimals with at least one integer digit; 5.178 becomes 5.18.
     */
    private DecimalFormat         formatter                = new DecimalFormat("#0.00");

    /**
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Reads the check box itself rather than isChecked; the two agree because this listener is
        // registered only on marginCheckBox. Unticking dims the margin block and locks the ratio
        // steppers but keeps selectedLoanRatioIndex, so ticking again brings back the earlier
        // choice.
        if (marginCheckBox.isChecked())
        {
            marginLayout.setAlpha(1.0f);
            loanRatioDecreaseButton.setEnabled(true);
            loanRatioIncreaseButton.setEnabled(true);
        }
        else
        {
            marginLayout.setAlpha(0.2f);
            loanRatioDecreaseButton.setEnabled(false);
            loanRatioIncreaseButton.setEnabled(false);
        }
        // Only the charge and the handling fee are redrawn here; the loan amount and loan charge
        // keep their current text.
        updateCharges();
    }

    /**
     * Bind views
     */
    private void findViews()
    {
        this.name = (TextView) this.findViewById(R.id.text_view_eipo_name);
        this.share = (TextView) this.findViewById(R.id.text_view_eipo_share);
        this.applicationAmount = (TextView) this.findViewById(R.id.text_view_eipo_application_amount);
        this.charge = (TextView) this.findViewById(R.id.text_view_eipo_charge);
        this.loanRatio = (TextView) this.findViewById(R.id.text_view_eipo_loan_ratio);
        this.loanAmount = (TextView) this.findViewById(R.id.text_view_eipo_loan_amount);
        this.interestRate = (TextView) this.findViewById(R.id.text_view_eipo_interest_rate);
        this.interestDays = (TextView) this.findViewById(R.id.text_view_eipo_interest_day);
        this.loanCharge = (TextView) this.findViewById(R.id.text_view_eipo_loan_charge);
        this.loanHandlingFee = (TextView) this.findViewById(R.id.text_view_eipo_loan_handling_fee);
        this.shareDecreaseButton = (ImageView) this.findViewById(R.id.image_button_share_decrease);
        this.shareIncreaseButton = (ImageView) this.findViewById(R.id.image_button_share_increase);
        this.loanRatioDecreaseButton = (ImageView) this.findViewById(R.id.image_button_eipo_loan_ratio_decrease);
        this.loanRatioIncreaseButton = (ImageView) this.findViewById(R.id.image_button_eipo_loan_ratio_increase);
        this.marginLayout = (LinearLayout) this.findViewById(R.id.linear_layout_margin);
        this.marginTitleLayout = (RelativeLayout) this.findViewById(R.id.relative_layout_margin_title);
        this.marginCheckBox = (CheckBox) this.findViewById(R.id.check_box_margin);
        this.applyButton = (Button) this.findViewById(R.id.button_apply_ipo);
    }

    /**
     * Handles the result of the application request.
     */
    protected ListenerAdapter callback = new ListenerAdapter()
    {
        @Override
        public void onResult(Request request, Object result)
        {
            // Only Checkable results are handled; any other result type is dropped.
            if (result instanceof Checkable)
            {
                Checkable content = (Checkable) result;
                if (content.hasError())
                {
                    // hasError() true is the error path; getErrorMessage() is passed as the error
                    // message.
                    EnterpriseEIPOApplyActivity.super.handleError(content.getErrorCode(), content.getErrorMessage());
                }
                else
                {
                    // Success only shows a message; the screen stays open and no selection is
                    // reset.
                    EnterpriseEIPOApplyActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EnterpriseEIPOApplyActivity.this.showMessage(getResources().getString(R.string.enterprise_trading_eipo_apply_success));
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Request request, Exception exception)
        {
            EnterpriseEIPOApplyActivity.super.onRequestFailed(request, exception);
        }
    };

    private void setupViews()
    {
        this.share.setOnClickListener(this);
        this.loanRatio.setOnClickListener(this);
        this.shareDecreaseButton.setOnClickListener(this);
        this.shareIncreaseButton.setOnClickListener(this);
        this.loanRatioDecreaseButton.setOnClickListener(this);
        this.loanRatioIncreaseButton.setOnClickListener(this);
        this.marginCheckBox.setOnCheckedChangeListener(this);
        this.applyButton.setOnClickListener(this);

        // setChecked notifies listeners only when the state changes, so the dimmed, disabled state
        // is also applied directly below.
        marginCheckBox.setChecked(false);
        marginLayout.setAlpha(0.2f);
        loanRatioDecreaseButton.setEnabled(false);
        loanRatioIncreaseButton.setEnabled(false);

        if (this.eipoItem != null)
        {
            if (loanRatios.size() > 0)
            {
                selectedLoanRatioIndex = loanRatios.size() - 1;
            }

            // Shows the code, then the name, as the list screen filled them.
            name.setText(String.valueOf(eipoItem.getCode() + " " + eipoItem.getName()));
            updateShareText();
            updateCharges();
            // A Board value of "Y" disables the margin check box. Since the box was unchecked
            // above, margin stays off and submitApplication sends a loan ratio of 0.
            if (eipoItem.getBoard().equalsIgnoreCase("Y"))
            {
                this.marginCheckBox.setEnabled(false);
                this.marginTitleLayout.setAlpha(0.2f);
            }
            // Runs after the ratio index is set above, so the first loan figures use the highest
            // ratio even though margin starts unticked.
            updateAmounts();
            // Close holds the interest days and Sector the annual interest rate in percent;
            // updateAmounts parses these same values.
            interestDays.setText(eipoItem.getClose());
            interestRate.setText(eipoItem.getSector() + "%");
        }
    }

    /**
     * Sends the EIPO application with the selected shares and loan ratio.
     */
    private void submitApplication()
    {
        Request request = super.getRequestFactory().createRequest(callback);
        request.put(0, super.getAccountNo());
        request.put(1, super.getTradingPassword());
        request.put(151, eipoItem.getCode());
        // Sends the numeric share count, not the formatted label.
        request.put(102, shareOptions.get(selectedShareIndex));
        // The cast to Object stops this conditional from unboxing both sides to double. Without
        // it, the unticked case would send Double 0.0 instead of Integer 0.
        request.put(609, marginCheckBox.isChecked() ? (Object) loanRatios.get(selectedLoanRatioIndex) : Integer.valueOf(0));
        // Field 2 carries the upper-cased language code, as on the list screen; the request goes
        // out as message type 607.
        request.put(2, ThemeResources.languageCodes[settings.getLanguage()].toUpperCase());
        super.sendRequest((short) 607, request);
    }

    /**
     * Shows the loan ratio, loan amount and loan interest charge.
     */
    private void updateAmounts()
    {
        // The loan amount is the ratio, as a percent, of the selected lot's amount. The loan
        // charge is simple interest over the interest days on a 365-day year. Example: ratio 90 on
        // 10000.00 gives 9000.00; at rate "3" for "7" days the charge is 9000 × 0.03 × 7 / 365 ≈
        // 5.18.
        double ratio = loanRatios.get(selectedLoanRatioIndex).doubleValue();
        double lam = ratio * prices.get(selectedShareIndex).doubleValue() / 100;
        loanRatio.setText(loanRatioLabels.get(selectedLoanRatioIndex));
        loanAmount.setText("$" + CommonUtils.formatWithPrimaryPattern(String.valueOf(formatter.format(lam))));
        // Sector and Close are parsed on every call, so a value that isn't numeric throws
        // NumberFormatException here.
        double lc = (lam * (Double.parseDouble(eipoItem.getSector()) / 100) * Double.parseDouble(eipoItem.getClose()) / 365);
        loanCharge.setText("$" + CommonUtils.formatWithPrimaryPattern(String.valueOf(formatter.format(lc))));
    }

    /**
     * Shows the selected number of shares and the application amount.
     */
    private void updateShareText()
    {
        share.setText(String.valueOf(shareLabels.get(selectedShareIndex)));
        applicationAmount.setText("$"
                + CommonUtils.formatWithPrimaryPattern(String.valueOf(formatter.format(prices.get(selectedShareIndex).doubleValue()))));
    }

    /**
     * Shows the charge and the loan handling fee.
     */
    private void updateCharges()
    {
        if (eipoItem != null)
        {
            // Volume and High are shown as strings passed through the primary number pattern;
            // unlike the loan figures, they don't depend on the selected lot or ratio.
            charge.setText("$" + CommonUtils.formatWithPrimaryPattern(eipoItem.getVolume()));
            loanHandlingFee.setText("$" + CommonUtils.formatWithPrimaryPattern(eipoItem.getHigh()));
        }
    }

    /**
     * Applies the choice made in the share or loan ratio dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is the chosen row of the single-choice list, so it maps straight onto an index in
        // the matching list.
        dialog.dismiss();
        if (dialogMode == 1)
        {
            selectedShareIndex = which;
            updateShareText();
        }
        else if (dialogMode == 2)
        {
            // A new ratio changes only the loan figures, which updateAmounts below redraws.
            selectedLoanRatioIndex = which;

        }
        else
        {
            return;
        }
        updateAmounts();
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.text_view_eipo_share:
            // Any open dialog is cancelled first, so only one choice dialog shows at a time.
            if (currentDialog != null)
            {
                currentDialog.cancel();
            }
            dialogMode = 1;
            currentDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.enterprise_trading_eipo_no_of_applied_shares))
                    .setSingleChoiceItems(shareAdapter, this.selectedShareIndex, this).create();
            currentDialog.setOnDismissListener(super.getDismissListener());
            currentDialog.show();
            break;
        case R.id.text_view_eipo_loan_ratio:
            if (currentDialog != null)
            {
                currentDialog.cancel();
            }
            // With margin unticked the tap does nothing beyond cancelling the old dialog.
            if (marginCheckBox.isChecked())
            {
                dialogMode = 2;
                currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_eipo_loan_ratio))
                    .setSingleChoiceItems(loanRatioAdapter, this.selectedLoanRatioIndex, this).create();
                currentDialog.setOnDismissListener(super.getDismissListener());
                currentDialog.show();
            }
            break;
        case R.id.image_button_share_decrease:
            // At the first or last lot the steppers do nothing and skip the recompute. Otherwise
            // both the share text and the loan figures change, because the loan amount depends on
            // the lot's amount.
            if (selectedShareIndex > 0)
            {
                selectedShareIndex--;
                updateShareText();
            }
            else
            {
                break;
            }
            updateAmounts();
            break;
        case R.id.image_button_share_increase:
            if (selectedShareIndex < shareOptions.size() - 1)
            {
                selectedShareIndex++;
                updateShareText();
            }
            else
            {
                break;
            }
            updateAmounts();
            break;
        case R.id.image_button_eipo_loan_ratio_decrease:
            // The ratio steppers are clamped to the list bounds in the same way, and they are
            // enabled only while margin is ticked.
            if (selectedLoanRatioIndex > 0)
            {
                selectedLoanRatioIndex--;
            }
            else
            {
                break;
            }
            updateAmounts();
            break;
        case R.id.image_button_eipo_loan_ratio_increase:
            if (selectedLoanRatioIndex < loanRatios.size() - 1)
            {
                selectedLoanRatioIndex++;
            }
            else
            {
                break;
            }
            updateAmounts();
            break;
        case R.id.button_apply_ipo:
            submitApplication();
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

        // Read from the extra "bundle"; without it no lists are built.
        Bundle bundle = getIntent().getBundleExtra("bundle");

        if (bundle != null)
        {
            this.eipoItem = (StockDetail) bundle.getSerializable("message");

            shareOptions = new Vector<Integer>();
            shareLabels = new Vector<String>();
            prices = new Vector<Double>();
            loanRatios = new Vector<Double>();
            loanRatioLabels = new Vector<String>();
            // The adapters wrap the label lists themselves, so entries added below, and the labels
            // rebuilt after sorting, show up in the choice dialogs.
            shareAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, shareLabels);
            loanRatioAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, loanRatioLabels);

            // Turnover holds lots separated by "#", each written as shares "~" amount. Example:
            // "1000~5050.50#2000~10101.01" gives counts 1000 and 2000 and amounts 5050.50 and
            // 10101.01. The do-while reads the first lot before it checks hasMore, and a count or
            // amount that isn't numeric throws here.
            CountableCursor cursor = CursorFactory.create(eipoItem.getTurnover(), "#");

            do
            {
                CountableCursor cursorSetOfThree = CursorFactory.create(cursor.next(), "~");
                String numberOfShares = cursorSetOfThree.next();
                String amount = cursorSetOfThree.next();

                shareOptions.add(Integer.parseInt(numberOfShares));
                shareLabels.add(CommonUtils.formatStringNumber(EnterpriseConstants.integerFormat, numberOfShares));
                prices.add(Double.parseDouble(amount));

            }
            while (cursor.hasMore());

            // An empty DividendYield means the ratios are generated from Low; otherwise it holds a
            // comma list of whole-number ratios.
            String optionDividendYield = eipoItem.getDividendYield();

            if (optionDividendYield.equals(""))
            {
                // Low is the highest ratio, and ratios run up to it in steps of 10. Example: 50
                // gives 10.0% to 50.0%, and 55 gives the same list because the division truncates.
                int clo = Integer.parseInt(eipoItem.getLow());

                if (clo != 0)
                {
                    for (int i = 1; i < clo / 10 + 1; i++)
                    {
                        loanRatios.add(Double.valueOf(i * 10));
                        loanRatioLabels.add(String.valueOf(loanRatios.get(i - 1)) + "%");
                    }
                }
                else
                {
                    // A maximum of 0 still adds a single 0.0% entry.
                    double lr = 0.0;
                    loanRatios.add(lr);
                    loanRatioLabels.add(String.valueOf(lr) + "%");
                }
            } else {
                CountableCursor cc = CursorFactory.create(optionDividendYield, ",");

                do
                {
                    String loanRatio = cc.next();
                    loanRatios.add(Double.parseDouble(loanRatio));
                    // Each label parses its entry as an int, so every entry must be a whole
                    // number; a value such as "12.5" throws.
                    loanRatioLabels.add(Integer.parseInt(loanRatio) + "%");

                }
                while (cc.hasMore());
                // Sorting makes the list ascending whatever order it came in; "50,30,10" becomes
                // 10, 30, 50.
                Collections.sort(loanRatios);
                // labels follow the sorted ratios so that each label stays at its ratio's index
                loanRatioLabels.clear();
                for (Double ratio : loanRatios)
                {
                    loanRatioLabels.add(ratio.intValue() + "%");
                }
            }
        }

        // The bundle is unpacked before this check, so the lists are built even when the switch
        // menu opens instead of the layout.
        if (application.getUsername() == null)
        {
            CommonUtils.openSwitchMenu(this, 101, false);
        }
        else
        {
            setContentView(R.layout.enterprise_eipo_apply);
            super.initViews();
            super.setPageTitle(getString(R.string.enterprise_trading_eipo_apply_eipo));
            // findViews must run before setupViews, which uses every view it binds.
            this.findViews();
            this.setupViews();
        }
    }
}
