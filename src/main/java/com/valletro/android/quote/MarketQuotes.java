/*
 * Gson model for a quote payload grouped by exchange key: each exposed field maps one JSON key to
 * a string-keyed map of prices, price-volume lists or strings.
 */
package com.valletro.android.quote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketQuotes {

    @Expose
    @SerializedName("HK")
    public HashMap<String, ArrayList<PriceVolume>> hk;

    @Expose
    @SerializedName("SH")
    public HashMap<String, Double> shanghai;

    @Expose
    @SerializedName("SZ")
    public HashMap<String, Double> shenzhen;

    @Expose
    @SerializedName("us")
    public HashMap<String, Double> us;

    @Expose
    @SerializedName("HKSpecialGroup")
    public HashMap<String, String> hkSpecialGroup;
}
