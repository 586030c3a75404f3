/*
 * Base for the enterprise screens: it loads the trading settings on create, reads session values
 * from the application's connection flags, and routes request failures, server errors and messages
 * through one Runnable posted on a Handler. Callers only set the pending fields and repost that
 * Runnable, which picks its dialog from those fields when it runs, so the latest call before the
 * run wins. A receiver given to registerWhileShown is dropped in onPause, so it has to be
 * registered again each time the screen comes back.
 */
package com.valletro.enterprise;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterprisePreferences;
import com.valletro.android.model.ConfigData;
import com.valletro.android.model.SessionFlags;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;
import com.valletro.net.Notice;
import com.valletro.net.Request;
import com.valletro.tanrich.R;

import java.util.List;

public class EnterpriseBaseActivity extends BaseActivity
{
    protected ConfigData tradingSetting;
    boolean dialogPending = false;
    /**
     * Read by errorDisplayTask when it runs, not when it is posted. A non-null pendingMessage wins
     * over pendingErrorCode.
     */
    String pendingTitle, pendingMessage, pendingErrorCode;

    Handler uiHandler = new Handler();
    /** The screen's reply receiver, registered for the actions it handles while the screen is shown. */
    private BroadcastReceiver shownReceiver;

    protected void registerWhileShown(BroadcastReceiver receiver, String... actions)
    {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
        {
            filter.addAction("com.valletro.tanrich.action." + action);
        }
        // Only the latest receiver is kept in shownReceiver, and only that one is unregistered in
        // onPause.
        registerReceiver(shownReceiver = receiver, filter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The null check and reset keep a second onPause, or one with no registration, from
        // unregistering a receiver that is not registered, which throws IllegalArgumentException.
        if (shownReceiver != null)
        {
            unregisterReceiver(shownReceiver);
            shownReceiver = null;
        }
    }

    /**
     * Picks one dialog in order: a pending message, then a pending server code, then
     * showErrorDialog(12) when the network is down, then 13 for an exception whose message
     * contains "timed out", else 8. For example, a connected timeout failure clears both pending
     * fields in onRequestFailed and ends on 13.
     */
    Runnable errorDisplayTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (pendingMessage != null)
            {
                if (dialogPending)
                {
                    showDialog(pendingTitle, pendingMessage);
                    dialogPending = false;
                } else
                {
                    EnterpriseBaseActivity.super.showMessageDialog(pendingTitle, pendingMessage);
                }
            } else if (pendingErrorCode != null)
            {
                EnterpriseBaseActivity.super.showServerErrorDialog();
            } else if (!CommonUtils.isNetworkConnected(EnterpriseBaseActivity.this))
            {
                EnterpriseBaseActivity.super.showErrorDialog(12);
            } else if (lastException != null && lastException.getMessage() != null && lastException.getMessage().contains("timed out"))
            {
                EnterpriseBaseActivity.super.showErrorDialog(13);
            } else
            {
                EnterpriseBaseActivity.super.showErrorDialog(8);
            }
        }
    };
    Exception lastException;

    protected static Notice connection;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tradingSetting = EnterprisePreferences.loadSettings(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops a queued run so no dialog is built for a destroyed activity.
        uiHandler.removeCallbacks(errorDisplayTask);
    }

    @Override
    public void onDataReceived(String sourceId, List<?> msgList)
    {
    }

    /**
     * Both pending fields are cleared so the task reaches the network and exception checks.
     * Removing before posting keeps at most one run queued.
     */
    public void onRequestFailed(Request request, Exception e)
    {
        hideLoading();
        pendingMessage = null;
        pendingErrorCode = null;
        lastException = e;
        uiHandler.removeCallbacks(errorDisplayTask);
        uiHandler.post(errorDisplayTask);
    }

    public void showErrorMessage(String message)
    {
        hideLoading();
        pendingTitle = getString(R.string.error);
        pendingMessage = message;
        uiHandler.removeCallbacks(errorDisplayTask);
        uiHandler.post(errorDisplayTask);
    }

    public void showMessage(String title, String message)
    {
        hideLoading();
        pendingTitle = title;
        pendingMessage = message;
        uiHandler.removeCallbacks(errorDisplayTask);
        uiHandler.post(errorDisplayTask);
    }

    public void showServerError(String errorCode)
    {
        hideLoading();
        // Only the code's being non-null is read by the task; clearing pendingMessage matters
        // because a message would otherwise win.
        pendingMessage = null;
        pendingErrorCode = errorCode;
        uiHandler.removeCallbacks(errorDisplayTask);
        uiHandler.post(errorDisplayTask);
    }

    public void showDialog(String title, String message)
    {
        if (isFinishing())
        {
            return;
        }
        if (currentDialog != null)
        {
            currentDialog.dismiss();
            currentDialog = null;
        }
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                onDialogConfirm();
            }
        };
        // Cancel has no listener and only closes; confirm calls onDialogConfirm, which does
        // nothing unless a subclass overrides it.
        currentDialog = CommonUtils
                .buildIconTwoButtonDialog(this, title, message, android.R.drawable.ic_dialog_alert, getString(R.string.cancel), null, getString(R.string.confirm), confirmListener);
        currentDialog.show();
    }

    public void onDialogConfirm()
    {
    }

    public void handleError(String errCode, String errMsg)
    {
        // Three fixed codes go to the server-error dialog and ignore errMsg; any other or null
        // code shows errMsg when it is non-null, and nothing otherwise.
        if ((errCode != null && errCode.equals("Another user login this account!")) || (errCode != null && errCode.equals("SEE520")) ||
                (errCode != null && errCode.equals("SEE506")))
        {
            showServerError(errCode);
        } else if (errMsg != null)
        {
            showErrorMessage(errMsg);
        }
    }

    protected String getLoginId()
    {
        // Each session getter casts the application to MWinner and returns "" (false for
        // isTradingPasswordRequired) when there are no connection flags.
        SessionFlags flags = ((MWinner) getApplication()).getConnection();
        if (flags == null)
        {
            return "";
        }
        return flags.getUserId();
    }

    protected String getTradingPassword()
    {
        SessionFlags fg = ((MWinner) getApplication()).getConnection();
        if (fg == null)
        {
            return "";
        }
        return fg.getPassword();
    }

    protected String getLoginToken()
    {
        SessionFlags fg = ((MWinner) getApplication()).getConnection();
        if (fg == null)
        {
            return "";
        }
        return fg.getStartDate();
    }

    protected String getAccountNo()
    {
        SessionFlags fg = ((MWinner) getApplication()).getConnection();
        if (fg == null)
        {
            return "";
        }
        return fg.getAccountId();
    }

    public boolean isTradingPasswordRequired()
    {
        SessionFlags fg = ((MWinner) getApplication()).getConnection();
        if (fg == null)
        {
            return false;
        }
        return fg.isDirty();
    }

}
