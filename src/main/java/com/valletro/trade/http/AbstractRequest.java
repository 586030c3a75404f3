/*
 * Turns a Request into a URL-encoded form query and turns the gateway's text reply into a Message
 * table. encodeRequest and getContentLength both build the query through buildQuery, which asks
 * getParamName and formatParam about each numeric key, and then pass it through encrypt.
 * parseResponse runs decrypt and checks the "R" header. On success it picks a parser by
 * responseType, then applies column selection, order-status mapping, date formatting and decimal
 * stripping, in that order. The cipher name and the attributes written by subclasses are the only
 * state shared between the request path and the reply path.
 */
package com.valletro.trade.http;

import com.valletro.net.Message;
import com.valletro.net.Request;
import com.valletro.util.BlockCipher;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;
import com.valletro.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractRequest implements ProtocolHandler {

    /**
     * Appended directly to the configured base URL to form the request address.
     */
    private final String command;
    private final String httpMethod;
    /**
     * 0 parses the body as one row, 1 as count-prefixed rows, 2 as one row with nested tables, and
     * 3 through parseCustom; any other value sets no table.
     */
    private final int responseType;
    // column index that is filled with an empty value
    private final int skipColumn = -1;
    /**
     * Output column j takes source column columnIndexes[j]; null keeps rows exactly as parsed.
     */
    private int[] columnIndexes = null;
    /**
     * Holds the target column index as a decimal string, then the source date pattern.
     */
    private String[] dateFormats = null;
    /**
     * Column indexes, counted after selection, whose values are cut at the first ".".
     */
    private int[] decimalColumns = null;
    private boolean mapStatusCodes = false;
    private String cipherName = null;
    /**
     * Holds the "encryptionKey" that both encrypt and decrypt read.
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    protected AbstractRequest(String command, String httpMethod, int responseType, int[] columnIndexes, String[] dateFormats, int[] decimalColumns, boolean mapStatusCodes) {
        this.command = command;
        this.httpMethod = httpMethod;
        this.responseType = responseType;
        this.columnIndexes = columnIndexes;
        this.dateFormats = dateFormats;
        this.decimalColumns = decimalColumns;
        this.mapStatusCodes = mapStatusCodes;
    }

    /**
     * Folds the whole body into a single row with one cell per "|"-separated field; the row is
     * sized by the cursor's count.
     */
    private Object[][] splitRows(String s, String delimiter) {
        // s is folded into a single row
        CountableCursor c = CursorFactory.create(s, "|");
        Object[][] table = new Object[][]{new Object[c.count()]};
        int i = 0;
        while (c.hasMore()) {
            table[0][i++] = c.next();
        }
        return table;
    }

    /**
     * Replaces the status label in column 7 of each row with a short code, e.g. "Partially Filled"
     * becomes "PEX". This runs only when mapStatusCodes is set and the command is 504 or 505.
     */
    private Object[][] mapOrderStatus(Object[][] table, short command) {
        // check if status-mapping is requested
        if (mapStatusCodes && (command == (short) 504 || command == (short) 505)) {
            for (int i = 0; i < table.length; i++) {
                // check if status field exists
                if (table[i].length > 7) {
                    if ("In Market".equals(table[i][7])) {
                        table[i][7] = "Q";
                    } else if ("Waiting".equals(table[i][7])) {
                        table[i][7] = "WA";
                    } else if ("Approving".equals(table[i][7])) {
                        table[i][7] = "IAT";
                    } else if ("Approval Rejected".equals(table[i][7])) {
                        table[i][7] = "REJ";
                    } else if ("Filled".equals(table[i][7])) {
                        table[i][7] = "FEX";
                    } else if ("Partially Filled".equals(table[i][7])) {
                        table[i][7] = "PEX";
                    } else if ("Cancelled".equals(table[i][7])) {
                        table[i][7] = "CAN";
                    } else {
                        // Any other label, including a null cell, becomes "UNK".
                        table[i][7] = "UNK";
                    }
                }
            }
        }
        return table;
    }

    /**
     * Hook for responseType 3; the base returns null, and parseResponse stores that as the table.
     */
    protected Object[][] parseCustom(String s) {
        return null;
    }

    /**
     * The first token is the row count that sizes the table; each later token is one row split on
     * ";". For example, "2|a;b|c;d" gives {{a,b},{c,d}}.
     */
    private Object[][] parseRows(String s, String delimiter) {
        CountableCursor c = CursorFactory.create(s, delimiter);
        // get the number of rows
        Object[][] table = new Object[c.hasMore() ? Integer.parseInt(c.next()) : 0][];
        int i = 0;
        while (c.hasMore()) {
            // s is a row from the response
            s = c.next();
            // Only one token without ";" is skipped, and the token taken in its place is split
            // without a further check.
            if (s.indexOf(";") == -1) {
                // an element without fields is skipped
                s = c.next();
            }
            // parse the row by semi-colon
            CountableCursor u = CursorFactory.create(s, ";");
            // Rows beyond the declared count overflow the table and raise an exception that
            // parseResponse catches; fewer rows leave trailing null entries.
            table[i] = new Object[u.count()];
            int j = 0;
            while (u.hasMore()) {
                // copy each field
                table[i][j++] = u.next();
            }
            i++;
        }
        return table;
    }

    /**
     * Builds new rows of exactly columnIndexes.length cells. For example, mapping {0, -1, 2} on
     * row {a, b} gives {a, "", ""}: slot 1 is a skip and source column 2 is out of range.
     */
    private Object[][] selectColumns(Object[][] table) {
        if (columnIndexes == null) {
            return table;
        } else {
            final int columnCount = columnIndexes.length;
            final Object[][] filtered = new Object[table.length][];
            for (int i = 0; i < table.length; i++) {
                // create a filtered row
                filtered[i] = new Object[columnCount];
                for (int j = 0; j < columnCount; j++) {
                    if (columnIndexes[j] == skipColumn) {
                        filtered[i][j] = "";
                    } else if (table[i].length > columnIndexes[j]) {
                        // copy the corresponding values
                        filtered[i][j] = table[i][columnIndexes[j]];
                    } else {
                        filtered[i][j] = "";
                    }
                }
            }
            return filtered;
        }
    }

    private static final String GET = "GET", POST = "POST";

    /**
     * Exact, case-sensitive comparison with the method string passed to the constructor; a method
     * that is neither GET nor POST sends neither a query string nor a body.
     */
    private final boolean isGet() {
        return GET.equals(getHttpMethod());
    }

    private final boolean isPost() {
        return POST.equals(getHttpMethod());
    }

    /**
     * Splits the body on "|" into one row. A field of two or more characters with a "!" within its
     * first ten characters becomes a table, parsed by parseRows with "!" as the row delimiter:
     * "2!a;b!c;d" becomes {{a,b},{c,d}}. All other fields stay strings.
     */
    private Object[][] parseNested(String s) {
        // nested, cannot be multiple rows
        CountableCursor c = CursorFactory.create(s, "|");
        Object[][] table = new Object[][]{new Object[c.count()]};
        int i = 0;
        while (c.hasMore()) {
            // s is a field
            s = c.next();
            if ("".equals(s) || s.length() < 2 || s.indexOf('!') == -1 || s.indexOf('!') >= 10) {
                table[0][i++] = s;
            } else {
                // s is a nested table
                table[0][i++] = parseRows(s, "!");
            }
        }
        return table;
    }

    @Override
    public byte encodeRequest(ConnectionConfig config, short command, ByteBuffer buffer, TextValue request) {

        // The command name follows the base URL with no separator added, and the resulting address
        // is stored as the request's text.
        String url = config.getBaseUrl() + getCommand();
        request.setText(url);

        try {
            String s = buildQuery(command, request);
            // GET appends the query to the URL and writes nothing to the buffer; POST writes the
            // encrypted query as the body.
            if (isGet()) {
                url += "?" + s;
                request.setText(url);
            } else if (isPost() && s != null) {
                // getBytes() uses the platform default charset, and the buffer must have room for
                // the whole body.
                buffer.put(encrypt(s).getBytes());
            }
            // 1 signals success; -1 is returned only when URL encoding throws
            // UnsupportedEncodingException.
            return 1;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getContentLength(short command, Request request) {
        // For POST the query is built and encrypted again, so the length depends on producing the
        // same text that encodeRequest writes; GET and any other method report 0.
        if (isGet()) {
            return 0;
        } else if (isPost()) {
            String s = null;
            try {
                s = buildQuery(command, request);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

            if (s != null) {
                // Length in characters of the encrypted text.
                return encrypt(s).length();
            }
        }
        return 0;
    }

    public String getCommand() {
        return command;
    }

    public String formatParam(int command, int code, Object value) {
        return formatValue(value);
    }

    public String formatValue(Object value) {
        // Null becomes an empty string, so a missing value is still sent as "name=".
        return value == null ? "" : value.toString();
    }

    public String encrypt(String text) {
        String cipherName = getCipherName();
        String encryptionKey = (String) getAttribute("encryptionKey");

        try {
            // Only "BlowFishECB" encrypts, and the result is "edata=" followed by BlockCipher's
            // text form of the ciphertext; a null or different cipher name returns the text
            // unchanged.
            if ("BlowFishECB".equals(cipherName)) {

                return "edata=" + BlockCipher.toText(BlockCipher.encrypt(encryptionKey.getBytes("UTF-8"), text.getBytes("UTF-8")));
            }
        } catch (Exception ex) {
            // Unlike decrypt, any encryption failure, including a missing key, stops the request
            // with an unchecked exception.
            throw new IllegalStateException("Encryption failed", ex);
        }

        return text;
    }

    public void setAttribute(String name, Object attribute) {
        attributes.put(name, attribute);
    }

    protected Object[][] formatDates(Object[][] table) {
        if (dateFormats == null) {
            return table;
        } else {
            // The column index counts selected columns, because formatting runs after
            // selectColumns; every parsed value is rewritten as yyyy-MM-dd HH:mm:ss.
            int column = Integer.parseInt(dateFormats[0]);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormats[1]);
            for (int i = 0; i < table.length; i++) {
                try {
                    final Date date = sdf.parse(table[i][column].toString());
                    table[i][column] = format.format(date);
                } catch (java.text.ParseException ex) {
                    // A value that does not match the pattern keeps its original text; the error
                    // is only printed.
                    ex.printStackTrace();
                }
            }
        }
        return table;
    }

    @Override
    public byte parseResponse(ConnectionConfig config, short command, ByteBuffer buffer, TextValue reply) {

        // The whole backing array is decoded, regardless of the buffer's position and limit.
        byte[] content = buffer.array();

        if (content == null) {

            content = new byte[buffer.remaining()];
            buffer.get(content);
        }

        // The response is attached to the reply before any check, so every error below is logged
        // on a Message the caller can reach.
        Message response = createResponse(command);
        reply.setMessage(response);

        String s = null;
        try {
            s = new String(content, "UTF-8");
            // decrypt returns the text unchanged when no cipher is set or when decryption fails.
            s = decrypt(s);
        } catch (UnsupportedEncodingException ex) {
            // should never happen
            response.logError("Err.EncodingError", ex.getMessage(), ex);
        }

        // no contents
        if (s.length() == 0) {
            response.logError("Err.EmptyResponse", "Empty Response", null);
            return -1;
        }

        // A reply must start with "R", followed by two digits and one separator character; the
        // body begins at index 4.
        if (s.charAt(0) != 'R') {
            response.logError("Err.InvalidHeader", "Response Header invalid", null);
            return -1;
        }

        // "R01" marks a gateway error with body "code|message|extra"; e.g. "R01|E1|Bad" logs code
        // E1 with message Bad and returns -1.
        if (s.charAt(1) == '0' && s.charAt(2) == '1') {
            // gateway error
            CountableCursor c = CursorFactory.create(s.substring(4), "|");
            String errorCode = c.hasMore() ? c.next() : null;
            String errorMessage = c.hasMore() ? c.next() : null;
            if (c.hasMore()) {
                response.setText(c.next()); // third field contains additional information
            }
            response.setValue(s);
            response.logError(errorCode, errorMessage, null);
            return -1;
        } else if (s.charAt(1) == '0' && s.charAt(2) == '0') {

            String body = s.substring(4);

            // success
            response.setValue(s);
            try {
                // All parsing runs inside one try, so a malformed body is logged rather than
                // thrown to the caller.
                if (responseType == 0) {
                    // parse selected columns & decimals stripping & date formatting
                    Object[][] table = stripDecimals(formatDates(selectColumns(splitRows(body, "|"))));
                    response.setTable(table);
                } else if (responseType == 1) {
                    // parse selected columns & decimals stripping & date formatting & status mapping
                    Object[][] table = stripDecimals(formatDates(mapOrderStatus(selectColumns(parseRows(body, "|")), command)));
                    response.setTable(table);
                } else if (responseType == 2) {
                    // nested tables
                    Object[][] table = parseNested(body);
                    response.setTable(table);
                }

                if (responseType == 3) {
                    Object[][] table = parseCustom(body);
                    response.setTable(table);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Parsing failures are logged with a null code and the text "NoRecord" when the
                // raw reply contains that word, otherwise "Unknown Error"; the method still
                // returns 0.
                response.logError(null, s.contains("NoRecord") ? "NoRecord" : "Unknown Error", ex);
            }
        }

        // 0 covers success and also parse failures after an R00 header; -1 is used only for empty,
        // bad-header and R01 replies.
        return 0;
    }

    @Override
    public String getHttpMethod() {
        return httpMethod;
    }

    public String decrypt(String text) {
        String cipherName = getCipherName();
        String encryptionKey = (String) getAttribute("encryptionKey");

        try {
            if ("BlowFishECB".equals(cipherName)) {
                byte[] encrypted = BlockCipher.toBytes(text);
                byte[] decrypted = BlockCipher.decrypt(encryptionKey.getBytes("UTF-8"), encrypted);
                // trim drops leading and trailing characters up to U+0020, such as NUL bytes.
                return new String(decrypted, "UTF-8").trim();
            }
        } catch (Exception ex) {
            // On failure the still-encrypted text is returned, so parseResponse then reports an
            // invalid header unless that text happens to begin with "R".
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Joins "name=value" pairs in the order request.keys() yields them and leaves out keys whose
     * name is blank; key 0 named AccountID with value "a b" gives "AccountID=a+b". A null request
     * or a null key iterator gives "".
     */
    protected String buildQuery(short command, Request request) throws UnsupportedEncodingException {
        if (request == null) {
            return "";
        } else {

            Iterator<Integer> i = request.keys();
            if (i == null) {

                return "";
            } else {

                StringBuilder b = new StringBuilder();
                while (i.hasNext()) {

                    int code = i.next();
                    String paramName = getParamName(command, code);
                    if (!Strings.isBlank(paramName)) { // null for fields to exclude

                        String paramValue = formatParam(command, code, request.get(code));
                        b.append(paramName);
                        b.append('=');
                        // URLEncoder in UTF-8 turns spaces into "+" and escapes "&" and "=", so a
                        // value cannot break the pair structure.
                        b.append(URLEncoder.encode(paramValue, "UTF-8"));
                        if (i.hasNext()) {

                            b.append('&');
                        }
                    }
                }
                return b.toString();
            }
        }
    }

    /**
     * Runs last, on the selected and date-formatted columns. Each listed value is cut at its first
     * ".", so "12.50" becomes "12", and values without "." are kept. A column index beyond a row's
     * length throws an exception, which parseResponse catches.
     */
    protected Object[][] stripDecimals(Object[][] table) {
// stripping will be conducted on selected columns only
        if (decimalColumns == null) {
            return table;
        } else {
            for (int i = 0; i < decimalColumns.length; i++) {
                int n = decimalColumns[i];
// iterate through rows
                for (int j = 0; j < table.length; j++) {
                    String value = table[j][n].toString();
                    if (value.indexOf(".") != -1) {
                        value = value.substring(0, value.indexOf("."));
                        table[j][n] = value;
                    }
                }
            }
        }
        return table;
    }

    public String getCipherName() {
        return cipherName;
    }

    public void setCipherName(String cipherName) {
        this.cipherName = cipherName;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }
}
