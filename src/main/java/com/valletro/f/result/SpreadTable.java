/*
 * Reads a price-to-spread ladder from the first table row, where each cell is text of the form
 * "price<TAB>spread". The ladder is then looked up by price in ascending threshold order. setTable
 * must run with a non-null first row before askSpread or bidSpread, because both read the parsed
 * arrays directly.
 */
package com.valletro.f.result;

import com.valletro.net.Notice;
import java.io.PrintStream;

final class SpreadTable extends DataResult implements Notice
{
  private float [] prices;
  private float [] spreads;

  /**
   * Returns the spread of the first threshold strictly above price. With prices [1, 5] and spreads
   * [0.01, 0.05], price 1 gives 0.05; a price at or past the last threshold, or a negative one,
   * gives 0.
   */
  public float askSpread(float price)
  {
    if (price < 0) return 0;

    for (int i = 0, len = prices.length; i < len; i ++) if (price < prices[i]) return spreads[i];

    return 0;
  }

  /**
   * Matches the first threshold at or above price. With the same ladder, price 1 gives 0.01, so at
   * an exact threshold the bid and ask spreads differ. Zero or negative prices give 0.
   */
  public float bidSpread(float price)
  {
    if (price <= 0) return 0;

    for (int i = 0, len = prices.length; i < len; i ++) if (price <= prices[i]) return spreads[i];

    return 0;
  }

  public float priceAt(int i)
  {
    if (prices == null) return -1;

    if (i < prices.length) return prices[i];

    return -1;
  }

  public int size()
  {
    return (prices == null) ? 0 : prices.length;
  }

  @Override
  public void dump(PrintStream out)
  {
    if (out == null)
      return;

    int length = size();

    for (int i = 0; i < length; i ++) {
      float price = priceAt(i);

      out.println("Price: " + price +
          " Bid Spread: " + bidSpread(price) +
          " Ask Spread:" + askSpread(price));
    } // for length
  }

  protected void parseRows(Object[] records) {
    int length = records.length;

    prices = new float[length];
    spreads = new float[length];

    for (int i = 0; i < length; i++) {
      String record = records[i].toString();

      // each row is "price<TAB>spread"
      int separator = record.indexOf('\t');

      // A cell without a tab keeps the default 0 for both its price and its spread at that index.
      if (separator == -1) {
        continue;
      }

      String price = record.substring(0, separator);

      String spread = record.substring(separator + 1, record.length());

      prices[i] = Float.parseFloat(price);

      spreads[i] = Float.parseFloat(spread);
    }
  } // parseRows

  @Override
  public void setTable(Object[][] tables) {
    super.setTable(tables);

    if ((tables == null) || (tables[0] == null))
      return;

    parseRows(tables[0]);
  }
} // SpreadTable
