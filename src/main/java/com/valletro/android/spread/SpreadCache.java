/*
 * Keeps one process-wide copy of spread tables downloaded as JSON and answers spread lookups for a
 * symbol and price. ensureLoaded starts an asynchronous HTTP request while nothing is loaded. The
 * OkHttp callback parses the body into MarketQuotes, stores it and notifies listeners on OkHttp's
 * callback thread. getSpread returns 0 until that data exists, then picks a table by the market
 * that marketOf derives from the symbol. The debug flag only switches logging.
 */
package com.valletro.android.spread;

import android.text.TextUtils;
import android.util.Log;

import com.valletro.android.quote.MarketQuotes;
import com.valletro.android.quote.PriceVolume;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class SpreadCache  {
    private static SpreadCache instance;
    /**
     * Null until a response has been parsed; both isLoaded and getSpread depend on it.
     */
    private MarketQuotes spreadData;
    private static final String TAG = "a";

    /**
     * Listeners are called once per successful load, from the HTTP callback thread; the HashSet
     * ignores a second registration of the same listener.
     */
    private HashSet<SpreadListener> listeners = new HashSet<SpreadListener>();

    public interface SpreadListener {
        void onSpreadLoaded();
    }

    private boolean debug;

    /**
     *
     * @param debug true to debug or false to disable debug
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private SpreadCache() {
        debug = false;
    }

    public static SpreadCache getInstance() {
        synchronized (SpreadCache.class) {
            if(instance == null) {
                instance = new SpreadCache();
            }
            return instance;
        }
    }

    /**
     *
     * @return true if spread data is loaded, false while loading
     */
    public boolean isLoaded() {
        return spreadData != null;
    }

    /**
     * No request is tracked as in flight, so each call made before the first response is parsed
     * starts another download. After a failure spreadData stays null and the next call tries
     * again.
     */
    public void ensureLoaded() {
        if(!isLoaded()) {
            loadSpread();
        }
    }

    /**
     * load spread data from the internet
     */
    private void loadSpread() {
        if(debug) {
            Log.i(TAG, "loading Spread...");
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // A new client is built for each load with a 10-second connect timeout; the interceptor
        // logs full bodies only when debug is on.
        OkHttpClient clt = new OkHttpClient.Builder().addInterceptor(interceptor).connectTimeout(10, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().get().url("http://data.spreadfeed.example/datafeed/getstockspreadinfo.ashx?format=json").build();
        clt.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                if(debug)
                    Log.e(TAG, "", ex);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    // Only the MarketQuotes fields marked with Gson's @Expose are filled. A body
                    // that fails to parse leaves spreadData unchanged and notifies no listener.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    spreadData = gson.fromJson(body, MarketQuotes.class);
                    for (SpreadListener listener : listeners) {
                        listener.onSpreadLoaded();
                    }
                    if(debug) {
                        Log.i(TAG, "loaded Spread");
                    }
                } catch (Exception ex) {
                    if(debug)
                        Log.e(TAG, "", ex);
                }
            }
        });

    }

    /**
     *
     * @param isBid    true if is a bid price, false if is a ask price
     * @param symbol   symbol code
     * @param last     last price
     * @return         spread of this price
     */
    public double getSpread(boolean isBid, String symbol, double last) {
        // Returns 0 while nothing is loaded, for unknown markets, when an HK group list is missing
        // and whenever a lookup throws.
        if (!isLoaded()) return 0;
        try {
            if(debug) {
                Log.d(TAG, "[getSpread] " + "symbol:" + symbol);
            }

            switch (marketOf(symbol)) {
                // For SH, SZ and US the value stored under group 01 is returned as it is; isBid
                // and last have no effect.
                case SH:
                    Double sp = spreadData.shanghai.get("01");
                    if(debug) {
                        Log.d(TAG, "[getSpread] " + "SH" + " isBid: " + isBid + " ,symbol: " + symbol +
                                " ,last: " + last + " ===> spread: " + sp);
                    }
                    return sp != null ? sp : 0;
                case SZ:
                    sp = spreadData.shenzhen.get("01");
                    if(debug) {
                        Log.d(TAG, "[getSpread] " + "SZ" + " isBid: " + isBid + " ,symbol: " + symbol +
                                " ,last: " + last + " ===> spread: " + sp);
                    }
                    return sp != null ? sp : 0;
                case US:
                    sp = spreadData.us.get("01");
                    if(debug) {
                        Log.d(TAG, "[getSpread] " + "US" + " isBid: " + isBid + " ,symbol: " + symbol +
                                " ,last: " + last + " ===> spread: " + sp);
                    }
                    return sp != null ? sp : 0;
                case HK:
                    // HK codes lose the .HK suffix and their leading zeros but keep at least one
                    // digit, so 00700.HK becomes 700 and 0000 becomes 0. That key selects a
                    // special group, or group 01 when it has none.
                    symbol = symbol.replace(".HK", "");
                    symbol = symbol.replaceFirst("^0+(?!$)", "");
                    String spreadGp = "01";
                    if(spreadData.hkSpecialGroup.containsKey(symbol)) {
                        spreadGp = spreadData.hkSpecialGroup.get(symbol);
                    }
                    List<PriceVolume> list = spreadData.hk.get(spreadGp);
                    if(list != null) {
                        // Walks the list from the last entry back and returns the volume of the
                        // first entry whose price is at least last for a bid, or strictly above it
                        // for an ask. When last equals an entry's price, a bid stops there but an
                        // ask keeps walking. If no entry matches, the first entry's volume is
                        // returned; an empty list throws and yields 0.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            PriceVolume priceVolume = list.get(i);
                            if ((isBid && Double.compare(last, priceVolume.price) <= 0) || (!isBid && Double.compare(last, priceVolume.price) < 0)) {
                                if(debug) {
                                    Log.d(TAG, "[getSpread] " + "spreadGp: " + spreadGp + " isBid: "
                                            + isBid + " ,symbol: " + symbol + " ,last: " + last + " ===> spread: " + priceVolume.volume);
                                }
                                return priceVolume.volume;
                            }
                        }
                        return list.get(0).volume;
                    }
                    break;
                case NA:
                default:
            }
        } catch (Exception ex) {
            if(debug)
                Log.e(TAG, "", ex);
        }
        return 0;
    }

    /**
     * Checks suffixes first, in the order US, SH, SZ, HK, so a symbol ending in .HK is HK whatever
     * its digits. All-digit symbols of up to five digits are HK and six-digit ones go by prefix;
     * other lengths give NA. A non-digit symbol without a known suffix, e.g. AAPL, is US.
     */
    public static Market marketOf(String symbol) {
        if(TextUtils.isEmpty(symbol)) {
            return Market.NA;
        }
        if(symbol.endsWith(".US") || symbol.endsWith(".NYSE") || symbol.endsWith(".AMEX") || symbol.endsWith(".NASDAQ")) {
            return Market.US;
        }
        if(symbol.endsWith(".SH")) {
            return Market.SH;
        }
        if(symbol.endsWith(".SZ")) {
            return Market.SZ;
        }
        if(symbol.endsWith(".HK")) {
            return Market.HK;
        }
        if(TextUtils.isDigitsOnly(symbol)) {
            int length = symbol.length();
            if(length <= 5) {
                return Market.HK;
            } else if(length == 6) {
                // The three-digit list is checked before the two-digit one, so 001234 is SH
                // through 001, while 000001 falls through to 00 and is SZ. Six digits that match
                // neither list give NA.
                String start3 = symbol.substring(0, 3);
                switch (start3) {
                    case "110":
                    case "120":
                    case "129":
                    case "100":
                    case "201":
                    case "310":
                    case "500":
                    case "550":
                    case "600":
                    case "601":
                    case "603":
                    case "900":
                    case "700":
                    case "710":
                    case "701":
                    case "711":
                    case "720":
                    case "730":
                    case "735":
                    case "737":
                    case "001":
                        return Market.SH;
                    default: {
                        String start2 = symbol.substring(0, 2);
                        switch (start2) {
                            case "00":
                            case "30":
                            case "20":
                            case "09":
                            case "38":
                            case "39":
                            case "28":
                            case "17":
                            case "18":
                            case "37":
                            case "27":
                            case "13":
                            case "12":
                            case "11":
                            case "10":
                            case "08":
                            case "07":
                            case "03":
                                return Market.SZ;
                        }
                        break;
                    }
                }
            }
            return Market.NA;
        }
        // any other non-numeric symbol is treated as a US one
        return Market.US;
    }

    /**
     * NA marks an empty symbol or a numeric one that matches no rule, and getSpread returns 0 for
     * it.
     */
    public enum Market {
        HK, SH, SZ, US, NA
    }
}
