/*
 * Persists login credentials and screen settings in Android SharedPreferences across two files.
 * "Enterprise" holds the user id, a password field and the remember flag; "MWinnerE" holds the
 * market, order-status, portfolio, product and data-version settings. A third file is read whole
 * as extras. loadSettings builds a ConfigData from stored values or defaults, and at data version
 * 1 it upgrades the stored credentials once. Each save method writes one key through its own
 * editor and commits it, leaving other keys untouched.
 */
package com.valletro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valletro.android.model.ConfigData;
import com.valletro.android.model.SessionFlags;

import java.util.HashMap;

public class EnterprisePreferences {

    public static final String ENTERPRISE_PREFS_FILE_NAME = "Enterprise";
    public static final String MWINNER_PREFS_FILE_NAME = "MWinnerE";
    public static final String KEY_ENTERPRISE_USER_ID = "enterprise_user_id";
    private static final String KEY_ENTERPRISE_PASSWORD = "enterprise_password";
    private static final String KEY_ENTERPRISE_REMEMBER = "enterprise_remember";
    private static final String KEY_TRADING_MARKET = "trading_market";
    private static final String KEY_TRADING_TYPE = "trading_type";
    private static final String KEY_ORDER_STATUS_ORDER_BY = "order_status_order_by";
    private static final String KEY_ORDER_STATUS_SHOW = "order_status_show";
    private static final String KEY_PORTFOLIO_TAB = "portfolio_tab";
    private static final String KEY_DATA_VERSION = "data_version";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_PRODUCT_CODE = "product_code";
    private static final String KEY_IP_ADDRESS = "ip_address";
    private static final String KEY_CHECK_PASSWORD_EXPIRE_DATE_RECORD = "check_password_expire_date_record";

    public static SessionFlags loadCredentials(Context context) {
        return loadCredentials(context, true);
    }

    /**
     * With decrypt set to false, the stored user id is returned exactly as written, which the
     * version-1 upgrade in loadSettings relies on. Missing keys give an empty id, an empty preOpen
     * and remember false. The fixed passphrase passed to decryptPbe must match the one in
     * saveCredentials, or stored ids cannot be read back.
     */
    public static SessionFlags loadCredentials(Context context, boolean decrypt) {
        SharedPreferences preferences = context.getSharedPreferences(ENTERPRISE_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SessionFlags flags = new SessionFlags();
        flags.setUserId(decrypt ? CommonUtils.decryptPbe(preferences.getString(KEY_ENTERPRISE_USER_ID, ""), "XSJ3KWAP") : preferences.getString(KEY_ENTERPRISE_USER_ID, ""));
        flags.setPreOpen(preferences.getString(KEY_ENTERPRISE_PASSWORD, ""));
        flags.setRemember(preferences.getBoolean(KEY_ENTERPRISE_REMEMBER, false));
        return flags;
    }

    public static void saveTradingMarket(Context context, ConfigData config) {
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_TRADING_MARKET, config.getMarket());
        editor.commit();
    }

    public static void saveCredentials(Context context, SessionFlags flags) {
        SharedPreferences preferences = context.getSharedPreferences(ENTERPRISE_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_ENTERPRISE_USER_ID, CommonUtils.encryptPbe(flags.getUserId(), "XSJ3KWAP"));
        // The password is never persisted: an empty string overwrites any earlier value, so
        // loadCredentials reads back an empty preOpen after this runs.
        editor.putString(KEY_ENTERPRISE_PASSWORD, "");
        editor.putBoolean(KEY_ENTERPRISE_REMEMBER, flags.isRemember());
        // commit writes synchronously on the calling thread and returns a success flag that is
        // ignored here. The remember flag is written even when it is false.
        editor.commit();
    }

    public static ConfigData loadSettings(Context context) {
        ConfigData config = new ConfigData();
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults apply when a key is absent: market HKEX (the first entry of
        // EnterpriseConstants.marketCodes), order-by 0, show mode 3, portfolio tab 0, and empty
        // product and footer values.
        config.setMarket(preferences.getString(KEY_TRADING_MARKET, "HKEX"));
        config.setTradingType(!"".equals("E") ? "E" : preferences.getString(KEY_TRADING_TYPE, "L"));
        config.setOrderBy(preferences.getInt(KEY_ORDER_STATUS_ORDER_BY, 0));
        config.setShowMode(preferences.getInt(KEY_ORDER_STATUS_SHOW, 3));
        config.setPortfolioPage(preferences.getInt(KEY_PORTFOLIO_TAB, 0));
        // The rows field of ConfigData carries the stored data version. A missing key yields 1, so
        // a fresh install also takes the upgrade branch below once.
        config.setRows(preferences.getInt(KEY_DATA_VERSION, 1));
        config.setProductId(preferences.getString(KEY_PRODUCT_ID, ""));
        config.setProductCode(preferences.getString(KEY_PRODUCT_CODE, ""));
        config.setFooter(preferences.getString(KEY_IP_ADDRESS, ""));

        // Reuses the preferences variable for a separate file named by the
        // check-password-expire-date key and copies all of its entries into extras. The cast needs
        // getAll's result to be a HashMap at run time, otherwise it throws ClassCastException.
        preferences = context.getSharedPreferences(KEY_CHECK_PASSWORD_EXPIRE_DATE_RECORD, Context.MODE_PRIVATE);
        config.setExtras((HashMap) preferences.getAll());

        // Data version 1 kept the user id unencrypted; re-save it encrypted.
        if (config.getRows() == 1) {
            // The version is saved as 2 before the credentials are rewritten. The false argument
            // reads the stored id as is, so saveCredentials encrypts it exactly once; that save
            // also blanks the stored password.
            config.setRows(2);
            saveDataVersion(context, config);
            saveCredentials(context, loadCredentials(context, false));
        }

        return config;
    }

    public static void saveTradingType(Context context, ConfigData config) {
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_TRADING_TYPE, config.getTradingType());
        editor.commit();
    }

    public static void saveOrderStatusOrderBy(Context context, ConfigData config) {
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(KEY_ORDER_STATUS_ORDER_BY, config.getOrderBy());
        editor.commit();
    }

    public static void saveOrderStatusShow(Context context, ConfigData config) {
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(KEY_ORDER_STATUS_SHOW, config.getShowMode());
        editor.commit();
    }

    public static void savePortfolioTab(Context context, ConfigData config) {
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(KEY_PORTFOLIO_TAB, config.getPortfolioPage());
        editor.commit();
    }

    public static void saveDataVersion(Context context, ConfigData config) {
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(KEY_DATA_VERSION, config.getRows());
        editor.commit();
    }

    public static void saveProductId(Context context, ConfigData config) {
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_PRODUCT_ID, config.getProductId());
        editor.commit();
    }

    public static void saveProductCode(Context context, ConfigData config) {
        SharedPreferences preferences = context.getSharedPreferences(MWINNER_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(KEY_PRODUCT_CODE, config.getProductCode());
        editor.commit();
    }

}
