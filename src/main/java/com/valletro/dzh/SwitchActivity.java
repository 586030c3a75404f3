/*
 * Routes the app at startup and after each setup step. It loads the settings and, while setup is
 * unfinished, opens the first pending step with a copy of the incoming bundle marked "setup". Once
 * setup is done, it starts MWinnerService and opens the screen chosen by the bundle's "main_menu"
 * code, passing the bundle on with any extras the route adds. onActivityResult works as a
 * logged-out reset of the application object, and code 100 calls it directly. Each path ends in a
 * finish call.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valletro.android.CommonUtils;
import com.valletro.android.EnterpriseConstants;
import com.valletro.android.PreferenceStore;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;

public class SwitchActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The service is stopped before the account state it uses is cleared.
        stopService(new Intent(this, MWinnerService.class));
        MWinner mWinner = (MWinner) this.getApplication();
        // Puts the application object in a logged-out state: debug off, auto refresh on, no
        // account or account list, and a last update time of 0.
        mWinner.setDebug(false);
        mWinner.setAutoRefresh(true);
        mWinner.setAccount(null);
        mWinner.setAccountList(null);
        mWinner.setLastUpdateTime(0L);
        try {
            this.finish();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings appSettings = PreferenceStore.loadAppSettings(this);
        // A colour index or text size of -1 means setup is not finished; the theme step comes
        // before the up/down colour step.
        // The setup screens carry the route asked for (e.g. a push's 102) and open it when done.
        Bundle bundle = new Bundle();
        // The incoming extras are copied into a new bundle, so adding the "setup" flag does not
        // change the intent's own bundle. ThemeActivity reads this flag to run in setup mode.
        if (getIntent().getBundleExtra("bundle") != null) {
            bundle.putAll(getIntent().getBundleExtra("bundle"));
        }
        bundle.putBoolean("setup", true);
        // Only the first unfinished step opens. ThemeActivity in setup mode goes on to
        // UpDownColorActivity with the same bundle.
        if (appSettings.getTheme() == -1) {
            CommonUtils.startActivityWithExtras(this, ThemeActivity.class, false, bundle);
        } else if (appSettings.getUpDownColor() == -1) {
            CommonUtils.startActivityWithExtras(this, UpDownColorActivity.class, false, bundle);
        } else if (!appSettings.isCompact()) {
            // the terms, until agreed (a new version asks again)
            CommonUtils.startActivityWithExtras(this, TCAgreementActivity.class, false, bundle);
        } else {
            MWinner mWinner = (MWinner) this.getApplication();
            Intent i = new Intent(this, MWinnerService.class);
            // A dialog_id of 9 adds the "broker_info" extra to the service intent.
            Bundle b = this.getIntent().getBundleExtra("bundle");
            if (b != null) {
                if (b.getInt("dialog_id", -1) == 9) {
                    i.putExtra("broker_info", true);
                }
            }
            startService(i);
            // This is the intent's own bundle, not the "setup" copy. The page extras put into it
            // below travel to the chosen screen.
            b = this.getIntent().getBundleExtra("bundle");
            Class<?> c;
            if (b != null) {
                // A missing "main_menu" reads as -1 and falls to the default, which is Home.
                switch (b.getInt("main_menu", -1)) {
                    case 100:
                        // Code 100 only resets the application through onActivityResult; it opens
                        // no screen.
                        this.onActivityResult(0, 0, null);
                        return;
                    case 101:
                        CommonUtils.startActivityPlain(this, EnterpriseConstants.loginActivity,
                                false);
                        this.finish();
                        return;
                    case 0: {
                        // With code 0, a dialog_id of 6 opens login with "is_logout" true when
                        // there is no message, or with the message otherwise. A dialog_id of 11
                        // opens login with the whole bundle. Any other id goes to Home.
                        int id = b.getInt("dialog_id", -1);
                        String message = b.getString("message");
                        if (id == 6) {
                            Bundle b1;
                            if (message == null) {
                                b1 = new Bundle();
                                b1.putBoolean("is_logout", true);
                            } else {
                                b1 = new Bundle();
                                b1.putString("message", message);
                            }
                            CommonUtils.startActivityWithExtras(this,
                                    EnterpriseConstants.loginActivity, false, b1);
                            this.finish();
                            return;
                        } else if (id == 11) {
                            CommonUtils.startActivityWithExtras(this,
                                    EnterpriseConstants.loginActivity, false, b);
                            this.finish();
                            return;
                        }
                        c = HomeActivity.class;
                        break;
                    }
                    // quote
                    case 1:
                        c = mWinner.isDebug() ? TeletextActivity.class : QuoteActivity.class;
                        break;
                    case 2:
                        c = HKTopActivity.class;
                        break;
                    case 3:
                        c = IndicesActivity.class;
                        break;
                    // news action
                    case 4:
                        c = NewsActivity.class;
                        break;
                    case 5:
                        c = EnterpriseConstants.tradeActivity;
                        break;
                    // The default branch is matched by value like the others, so code 102 still
                    // reaches its own case listed below it.
                    default:
                        c = HomeActivity.class;
                        break;
                    case 102: {
                        String type = b.getString("title");
                        // Code 102 needs a "title" string; a missing one fails here. Titles 1, 2
                        // and 3 pick IPO pages 35, 36 and 37, titles 4 and 5 open dividend
                        // history, 200 opens a news item. Any other title opens Home.
                        if (type.equals("1")) {
                            b.putInt("page_id", 35);
                            b.putInt("page_no", -1);
                            c = IPOListActivity.class;
                        } else if (type.equals("2")) {
                            b.putInt("page_id", 36);
                            b.putInt("page_no", -1);
                            c = IPOListActivity.class;
                        } else if (type.equals("3")) {
                            b.putInt("page_id", 37);
                            b.putInt("page_no", -1);
                            c = IPOListActivity.class;
                        } else if (type.equals("4") || type.equals("5")) {
                            b.putInt("page_no",-1);
                            c = DividendHistoryActivity.class;
                        } else if (type.equals("200")) {
                            // The news screen gets the pushed news_id plus fixed values: the first
                            // market code as source, category 71, page and position -1, not
                            // company news, and no headline list.
                            b.putString("news_id", b.getString("news_id"));
                            b.putString("source_id", ThemeResources.marketCodes[0]);
                            b.putInt("category_id", 71);
                            b.putInt("page_no", -1);
                            b.putBoolean("company_news", false);
                            b.putInt("position", -1);
                            b.putSerializable("headline_list", null);
                            c = NewsContentActivity.class;
                        } else {
                            c = HomeActivity.class;
                        }
                        break;
                    }
                }
            } else {
                c = HomeActivity.class;
            }
            // b is null only on the no-bundle path, where Home opens with no extras.
            CommonUtils.startActivityWithExtras(this, c, false, b);
        }
        // as its other routes do, this screen closes once it has opened the next one
        finish();
    }
}
