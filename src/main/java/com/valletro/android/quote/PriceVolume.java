/*
 * Gson model holding one price and its volume, read from JSON keys P and V.
 */
package com.valletro.android.quote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceVolume {

    @Expose
    @SerializedName("P")
    public double price;

    @Expose
    @SerializedName("V")
    public double volume;
}
