/*
 * Registers one LocalizedRequest per trading command code with the HTTP dispatcher. Each entry
 * fixes the command string posted to the gateway, whether the reply is one row or count-prefixed
 * rows, which source columns are kept, which column holds a date and which columns lose their
 * decimals. LocalizedRequest supplies what the base handler leaves open: form names for numeric
 * request keys, Buy and Sell wording for side codes, Blowfish settings for the body, and error
 * texts from a resource bundle picked by the language of the outgoing request. parseResponse
 * relies on encodeRequest having run first on the same instance, because encoding loads the bundle
 * and cipher settings that the reply path reads.
 */
package com.valletro.net.http.gateway;

import com.valletro.net.Message;
import com.valletro.trade.http.AbstractRequest;
import com.valletro.trade.http.ConnectionConfig;
import com.valletro.trade.http.HttpDispatcher;
import com.valletro.trade.http.TextValue;
import com.valletro.f.result.ResponseFactory;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class TradeDispatcher extends HttpDispatcher {

    /**
     * Each command gets its own LocalizedRequest instance, so the bundle and cipher settings
     * stored by one handler never reach another command's handler.
     */
    public TradeDispatcher() {
        registerHandler((short) 506, new LocalizedRequest("getSpreadTable", 0, null, null, null, false));
        // The reply is one "|"-separated row, and output column k takes source column mapping[k].
        // Outputs 0, 2 and 4 hold source columns 0, 2 and 7, and each -1 slot is blank. Output
        // column 2 is then reparsed from MM/dd/yyyy HH:mm:ss into yyyy-MM-dd HH:mm:ss.
        registerHandler((short) 500, new LocalizedRequest("loginAuthen", 0, new int[]{0, -1, 2, -1, 7, 8, 9, 5, -1, 10}, new String[]{"2", "MM/dd/yyyy HH:mm:ss"}, null, false));
        // Fourteen output columns, with the same date handling on column 2; secondPwdLogin (524)
        // uses this same mapping.
        registerHandler((short) 525, new LocalizedRequest("newLoginAuthen", 0, new int[]{0, 1, 6, -1, 4, 5, 18, 15, -1, 16, -1, 2, 21, 22}, new String[]{"2", "MM/dd/yyyy HH:mm:ss"}, null, false));
        // Same leading layout as 525, but the three slots after column 1 are blank and no column
        // is reformatted as a date.
        registerHandler((short) 526, new LocalizedRequest("2FALogin", 0, new int[]{0, 1, -1, -1, -1, -1, 18, 15, -1, 16, -1, 2}, null, null, false));
        registerHandler((short) 501, new LocalizedRequest("PlaceOrder", 0, null, null, null, false));
        registerHandler((short) 502, new LocalizedRequest("UpdateOrder", 0, null, null, null, false));
        registerHandler((short) 503, new LocalizedRequest("CancelOrder", 0, null, null, null, false));
        // Count-prefixed rows. Output column 7 comes from source column 8, and because
        // mapStatusCodes is true for 505 its status label is turned into a code. Column 11 is
        // reformatted from yyyyMMddHHmmss, and columns 3, 4 and 5 are cut at their decimal point.
        registerHandler((short) 505, new LocalizedRequest("getOrderDetail", 1, new int[]{2, 3, 4, 5, 7, 6, -1, 8, -1, 0, -1, 9, 12, 10, 11}, new String[]{"11", "yyyyMMddHHmmss"}, new int[]{3, 4, 5}, true));
        registerHandler((short) 512, new LocalizedRequest("logout", 0, null, null, null, false));
        // One row reduced to 19 columns, several of them blank; no date or decimal handling.
        registerHandler((short) 507, new LocalizedRequest("getCashInfo", 0, new int[]{13, 0, 1, 14, 7, -1, -1, -1, -1, 9, 2, 3, 5, 6, -1, -1, 8, -1, 12}, null, null, false));
        // Count-prefixed rows with 15 output columns, most of them blank slots.
        registerHandler((short) 508, new LocalizedRequest("getMultipleCashInfo", 1, new int[]{-1, 10, -1, -1, 13, -1, -1, 12, -1, -1, -1, -1, 1, -1, -1}, null, null, false));
        registerHandler((short) 513, new LocalizedRequest("changePassword", 0, null, null, null, false));
        // Status mapping works on output column 7, which here is source column 7. Decimal column
        // 11 maps to -1, so it is always blank and stripping leaves it as it is.
        registerHandler((short) 504, new LocalizedRequest("getTodayOrder", 1, new int[]{-1, 0, 1, 14, 2, 3, 5, 7, 10, 9, 11, -1, 8}, new String[]{"9", "yyyyMMddHHmmss"}, new int[]{5, 6, 11}, true));
        // Decimals are cut in output columns 3, 5, 12 and 13; the false flag keeps any status text
        // as the gateway sent it.
        registerHandler((short) 509, new LocalizedRequest("getPosition", 1, new int[]{-1, 0, 10, 2, -1, 3, -1, -1, -1, 13, 11, -1, 6, 7}, null, new int[]{3, 5, 12, 13}, false));
        registerHandler((short) 519, new LocalizedRequest("preCheckOrder", 0, new int[]{0, 1, 2, 3, 4, 5, 6}, null, null, false));
        registerHandler((short) 513, new LocalizedRequest("changeLoginPwd", 0, null, null, null, false));
        // fund transfers and e-IPO: rows are read in the result's own column order
        registerHandler((short) 600, new LocalizedRequest("depositNotice", 0, null, null, null, false));
        registerHandler((short) 601, new LocalizedRequest("withdrawRequest", 0, null, null, null, false));
        registerHandler((short) 602, new LocalizedRequest("getFundHistory", 1, null, null, null, false));
        registerHandler((short) 606, new LocalizedRequest("getEIPOList", 1, null, null, null, false));
        registerHandler((short) 607, new LocalizedRequest("applyEIPO", 0, null, null, null, false));
        registerHandler((short) 608, new LocalizedRequest("getEIPOHistory", 1, null, null, null, false));
        registerHandler((short) 609, new LocalizedRequest("cancelEIPO", 0, null, null, null, false));
        // the trading service's session handshake, second password, BCAN list and heartbeat
        registerHandler((short) 515, new LocalizedRequest("getSessionID", 0, null, null, null, false));
        registerHandler((short) 516, new LocalizedRequest("getSessionKey", 0, null, null, null, false));
        registerHandler((short) 523, new LocalizedRequest("getSecondPwdKey", 0, null, null, null, false));
        // Uses the newLoginAuthen mapping and date rule, so both login replies share one layout.
        registerHandler((short) 524, new LocalizedRequest("secondPwdLogin", 0, new int[]{0, 1, 6, -1, 4, 5, 18, 15, -1, 16, -1, 2, 21, 22}, new String[]{"2", "MM/dd/yyyy HH:mm:ss"}, null, false));
        registerHandler((short) 603, new LocalizedRequest("getAccountBCAN", 0, null, null, null, false));
        registerHandler((short) 1000, new LocalizedRequest("heartbeat", 0, null, null, null, false));
    }

    /** Cookies on: the trading service's gateway keeps the session its handshake (500) was given. */
    @Override
    public boolean getHigh() {
        return true;
    }

    /**
     * The class <code>LocalizedRequest</code> localizes error messages from a resource bundle
     *
     */
    private static final class LocalizedRequest extends AbstractRequest {

        /**
         * Reloaded on every encodeRequest and read by parseResponse, so a reply's error texts
         * follow the language of the last request this instance encoded; null until the first
         * encode.
         */
        private ResourceBundle messages;

        protected LocalizedRequest(String command, int responseType, int[] columnIndexes, String[] dateFormats, int[] decimals, boolean mapStatusCodes) {
            this(command, "POST", responseType, columnIndexes, dateFormats, decimals, mapStatusCodes);
        }

        protected LocalizedRequest(String command, String httpMethod, int responseType, int[] columnIndexes, String[] dateFormats, int[] decimals, boolean mapStatusCodes) {
            super(command, httpMethod, responseType, columnIndexes, dateFormats, decimals, mapStatusCodes);
        }

        @Override
        public byte encodeRequest(ConnectionConfig config, short command, ByteBuffer buffer, TextValue request) {
            // Request key 2 is the one getParamName sends as "lang". "TC" picks Locale.TAIWAN,
            // "SC" picks Locale.CHINESE, and anything else, including a missing value, falls back
            // to Locale.ENGLISH. ResourceBundle.getBundle throws MissingResourceException when no
            // bundle of that base name exists, and nothing here catches it.
            messages = ResourceBundle.getBundle("resource.text/iasiaResource", "TC".equals(request.get(2)) ? Locale.TAIWAN : ("SC".equals(request.get(2)) ? Locale.CHINESE : Locale.ENGLISH));
            // The bundle is loaded before the base encode, so it is in place even when encoding
            // then fails.
            return super.encodeRequest(config, command, buffer, request);
        }

        @Override
        public Message createResponse(short command) {
            return ResponseFactory.getInstance().create(command);
        }

        @Override
        public String formatParam(int command, int code, Object value) {
            // Code 30 (AuthenticationType) is sent verbatim, so a "B" there is not turned into
            // "Buy".
            if (code == 30) {
                return super.formatValue(value);
            }
            // "B" becomes "Buy" under any other code, but "S" becomes "Sell" only under code 150
            // (OrderSide); a StockCode (151) value of "S" goes out unchanged.
            if ("B".equals(value)) {
                return "Buy";
            }
            if ("S".equals(value) && code == 150) {
                return "Sell";
            }

            return super.formatValue(value);
        }

        @Override
        public String encrypt(String text) {
            // Both settings are written on every call, before super.encrypt reads them. decrypt
            // reads the same fields, so a reply is decrypted only after this instance has
            // encrypted something, through encodeRequest or getContentLength.
            setCipherName("BlowFishECB");
            setAttribute("encryptionKey", "YOUR_ENCRYPTION_KEY");

            return super.encrypt(text);
        }

        @Override
        public String getParamName(short command, int code) {
            // A null return drops the key from the query, and several codes have a name only under
            // particular commands.
            switch (code) {
                case 0:
                    return "AccountID";
                case 1:
                    return "password";
                case 2:
                    return "lang";
                case 3:
                    return "ExchangeCode";
                case 21:
                    // RequestTime is sent only with getSessionKey (516).
                    return command == 516 ? "RequestTime" : null;
                case 26:
                    return "oldLoginPwd";
                case 27:
                    return "newLoginPwd";
                case 28:
                    return "CountryCode";
                case 30:
                    return "AuthenticationType";
                case 33:
                    return command == 603 ? "Action" : null;
                case 54:
                    return "sessionId";
                case 55:
                    // Key 55 is "counter" for loginAuthen (500), "secondPwd" for secondPwdLogin
                    // (524), and is dropped for every other command.
                    return command == 500 ? "counter" : (command == 524 ? "secondPwd" : null);
                case 61:
                    return "aa_compatible_version";
                case 100:
                    // The order id field is spelled per command: order_no for 502, orderID for 503
                    // and orderId for 505; for any other command key 100 is dropped.
                    switch (command) {
                        case 502:
                            return "order_no";
                        case 503:
                            return "orderID";
                        case 505:
                            return "orderId";
                        default:
                            return null;
                    }
                case 101:
                    return "OrderPrice";
                case 102:
                    return "OrderQty";
                case 150:
                    return "OrderSide";
                case 151:
                    return "StockCode";
                case 152:
                    return "HKEXOrderType";
                case 155:
                    return "traderPW";
                case 156:
                    return "newTraderPwd";
                case 157:
                    return "oldTraderPwd";
                case 300:
                    return "oldLoginPwd";
                case 301:
                    return "newLoginPwd";
                case 500:
                    return "OrderType";
                case 501:
                    return "OrderID";
                case 601:
                    return "Currency";
                case 602:
                    return "Amount";
                case 603:
                    return "Remark";
                case 604:
                    return "BankCode";
                case 605:
                    return "BankAccount";
                case 606:
                    return "FromDate";
                case 607:
                    return "ToDate";
                case 608:
                    return "Date";
                case 609:
                    return "LoanRatio";
                default:
                    return null; // fields without a name are excluded from the request
            }
        }

        @Override
        public byte parseResponse(ConnectionConfig config, short command, ByteBuffer buffer, TextValue reply) {
            // The base class decrypts and parses the reply and logs any gateway error first. The
            // branches below only log that error again with a localized text, under the same error
            // code.
            byte result = super.parseResponse(config, command, buffer, reply);
            if (reply.getMessage().hasError()) {
                Message response = reply.getMessage();
                // Logins use the error code as the bundle key; when it is absent, the gateway's
                // own error message is kept.
                if (command == 500 || command == 525) {
                    String trimText = response.getErrorMessage();
                    try {
                        // messages must already have been loaded by encodeRequest, and only
                        // MissingResourceException is caught around this lookup.
                        if (messages.containsKey(response.getErrorCode())) {
                            trimText = messages.getString(response.getErrorCode());
                        }
                    } catch (MissingResourceException e) {
                    }
                    response.logError(response.getErrorCode(), trimText, null);
                } else if (command == 526) {
                    String trimText = response.getErrorMessage();
                    try {
                        if (messages.containsKey(response.getMessage())) {
                            trimText = messages.getString(response.getMessage());
                        }
                    } catch (MissingResourceException e) {
                    }
                    response.logError(response.getErrorCode(), trimText, null);
                } else if (command == 501 || command == 502 || command == 503 || command == 519) {
                    // Three bundle keys are tried in order: the getMessage value, then the error
                    // message, then the full error code. The first two are first cut to four
                    // characters. The first key found wins, and its text replaces the error
                    // message.
                    String errorCode = response.getMessage();
                    String errorHost = response.getErrorMessage();
                    String errorKey = response.getErrorCode();
                    // Any exception during the lookups is swallowed, and errorHost keeps whatever
                    // value it held at that point.
                    try {
                        // Only the first four characters form the key, so "ABCD-12" is looked up
                        // as "ABCD"; shorter values are used whole.
                        if (errorCode.length() > 4) {
                            errorCode = errorCode.substring(0, 4);
                        }
                        if (errorHost.length() > 4) {
                            errorHost = errorHost.substring(0, 4);
                        }
                        // the looked-up text replaces the shortened host value
                        if (messages.containsKey(errorCode)) {
                            errorHost = messages.getString(errorCode);
                        } else if (messages.containsKey(errorHost)) {
                            errorHost = messages.getString(errorHost);
                        } else if (messages.containsKey(errorKey)) {
                            errorHost = messages.getString(errorKey);
                        }
                    } catch (Exception e) {
                    }
                    // When the getMessage value is empty, the full error message becomes the
                    // response text.
                    if (errorCode.equals("")) {
                        response.setText(response.getErrorMessage());
                    }
                    // Logs under the original error code with the localized text, or with the
                    // four-character host value when no key matched.
                    response.logError(response.getErrorCode(), errorHost, null);
                }
            }
            // The base result is returned unchanged, so localization never turns a failed reply
            // into a successful one.
            return result;
        }
    }
}
