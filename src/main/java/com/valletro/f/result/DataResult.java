/*
 * Holds one reply: failure status, error code and message, plain text, an attached value and a
 * table of rows read by row and column. Every cell getter first calls hasValue, which returns 1
 * only when the table, the row, the column and a non-null cell all exist. The numeric getters
 * parse the cell as a String and return Integer.MIN_VALUE, widened to their type, when the cell is
 * absent. setTable installs the rows and sets the record count that moveToRecord and toString rely
 * on, and logError marks the result as failed.
 */
package com.valletro.f.result;

import com.valletro.net.Message;
import com.valletro.util.Strings;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class DataResult implements Message
{
  /**
   * Set to true only by logError; hasError reports it and toString prints it.
   */
  private boolean failed      = false;
  private String errorMessage = "";
  private String text         = "";
  private String longMessage  = "";
  private String errorCode    = "";
  private String freeText     = "";

  private int recordCount = 0;
  private int currentRecord = 0;

  private Object userData = null;

  private final int columnCount;

  private Object[][] spare   = records = null;
  private Object[][] records = null;

  private Exception exception = null;

  public DataResult() { this(0); }

  public DataResult(int columnCount) { this.columnCount = columnCount; }

  /**
   * Returns 1 when the cell holds a value and Integer.MIN_VALUE otherwise; only upper bounds are
   * checked, so callers pass non-negative row and column indices.
   */
  private int hasValue(int row, int column) {
    if (records == null)                return Integer.MIN_VALUE;
    if (row >= this.records.length)     return Integer.MIN_VALUE;
    if (column >= this.records[row].length) return Integer.MIN_VALUE;
    if (this.records[row][column] == null)   return Integer.MIN_VALUE;

    return 1;
  }
  public final Object getResponse() {
    return userData;
  }
  public final String getMessage(){
    return text;
  }
  public final int getCurrentRecord() {
    return currentRecord;
  }
  public final double scale(int row, int column) {
    int result = hasValue(row, column);
    // Missing cells, and the empty ones a skipped reply column leaves, yield -2147483648 rather
    // than throwing; callers must treat that value as absent.
    if (result != 1 || "".equals(this.records[row][column])) return -2147483648;

    // The cell must hold a String, or the cast throws ClassCastException; non-numeric text throws
    // NumberFormatException.
    return Double.parseDouble((String)this.records[row][column]);
  }

  /**
   * With a Calendar filter the cell text is parsed using args as the date pattern, so args must be
   * non-null. With a Character filter the character at index args is returned, or index 0 when
   * args is not a Number; for "AB" and args 5 the result is null. Any other filter, or none,
   * returns the raw cell.
   */
  public final <T> T getAs(int row, int column, Class<?> filter, Object args) {
    int result = hasValue(row, column);
    if (result != 1) return null;

    Object entry = this.records[row][column];

    if (entry == null) return null;

    if (filter != null) {
      String value = entry.toString();

      if (filter == Calendar.class) {
        return (T)parseCalendar(value, args.toString());
      }
      else if (filter == Character.class) {
        int charAt = 0;

        if (args instanceof Number) {
          charAt = ((Number)args).intValue();
        }

        return (charAt < value.length()) ? (T)((Character)value.charAt(charAt)) : null;
      }
    }

    return (T)this.records[row][column];
  }

  /**
   * The text is parsed in the formatter's default time zone, and the resulting instant is then put
   * in a calendar fixed at GMT+08:00. A parse failure prints the stack trace and returns null.
   */
  protected final Calendar parseCalendar(String subject, String pattern)
  {
    SimpleDateFormat formatter = new SimpleDateFormat(pattern);
    try
    {
      Date date = formatter.parse(subject);
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
      calendar.setTimeInMillis(date.getTime());

      return calendar;
    }
    catch (ParseException e)
    {
      e.printStackTrace();
      return null;
    }
  }
  public void dump(PrintStream output) {
    if (output == null) return;
    output.print(toString());
  }
  public final void setValue(Object obj) { this.userData = obj; }
  public final void setText(String str) { this.text = str; }
  public final void logError(String code, String error, Exception exception) {
    this.errorCode = code;
    this.errorMessage = error;
    this.exception = exception;
    this.failed = true;
  }
  public void setTable(Object[][] table) {
    this.records = table;
    this.recordCount = (table == null) ? 0 : table.length;
  }

  public final float getFloat(int row, int column) {
    int result = hasValue(row, column);
    // Same absent-value rule as scale: a missing or empty cell yields -2147483648 rather than a
    // parse error.
    if (result != 1 || "".equals(this.records[row][column])) return -2147483648;

    return Float.parseFloat((String)this.records[row][column]);
  }

  /**
   * Indices at or above recordCount are ignored and the current record is kept; with 3 rows,
   * moveToRecord(3) changes nothing.
   */
  public final void moveToRecord(int record) {
    if (record < this.recordCount) this.currentRecord = record;
  }

  public final long getLong(int row, int column) {
    int result = hasValue(row, column);
    // Unlike scale and getFloat, an empty string is not treated as absent here: Long.parseLong("")
    // throws NumberFormatException.
    if (result != 1) return -2147483648;

    return Long.parseLong((String)this.records[row][column]);
  }

  public final int getInt(int row, int column) {
    int result = hasValue(row, column);
    // Same rule as getLong: an empty cell reaches Integer.parseInt and throws.
    if (result != 1) return -2147483648;

    return Integer.parseInt((String)this.records[row][column]);
  }

  public final <T> T getObject(int row, int column) {
    int result = hasValue(row, column);
    if (result != 1) return null;

    return (T)this.records[row][column];
  }

  /**
   * Produces one line such as "DataResult [Error: false ErrCode:  ... RecordSize: 2 Record 0 {[a,
   * b]} Record 1 {[c, d]}]".
   */
  public String toString()
  {
    StringBuilder str = new StringBuilder();
    str.append(getClass().getSimpleName());
    str.append(' ');
    str.append('[');
    str.append("Error: ");
    str.append(this.failed);
    str.append(' ');
    str.append("ErrCode: ");
    str.append(this.errorCode);
    str.append(' ');
    str.append("ErrMsg:  ");
    str.append(this.errorMessage);
    str.append(' ');
    str.append("LMsg: ");
    str.append(this.longMessage);
    str.append(' ');
    str.append("FreeText: ");
    str.append(this.freeText);
    str.append(' ');
    str.append("RecordSize: ");
    str.append(this.recordCount);

    // getRecordCount returns recordCount, so every stored row is printed.
    int length = getRecordCount();

    for (int i = 0; i < length; i++)
    {
      str.append(" Record ");

      str.append(i);
      str.append(' ');
      str.append('{');
      // Arrays.toString prints each cell's toString and writes null cells as "null".
      str.append(Arrays.toString(this.records[i]));
      str.append('}');
    }

    str.append(']');

    return str.toString();
  }

  public final boolean hasError() { return this.failed; }

  public final String getErrorCode() { return this.errorCode; }

  public final String getErrorMessage() {
    return this.errorMessage;
  }

  public final String getResponseMessage() {
    // Falls back to errorMessage whenever longMessage is null or empty.
    return Strings.isBlank(this.longMessage) ? this.errorMessage : this.longMessage;
  }

  public final String getToken() { return this.freeText; }

  public final int getRecordCount() {
    return this.recordCount;
  }
}
