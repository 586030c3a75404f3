/*
 * Builds the request URLs the app sends to its quote, chart, news, portfolio, IPO, alert and
 * account endpoints by joining fixed base addresses with query parameters. Every method is static
 * and keeps no state of its own; the only shared state is the public static base-URL fields, which
 * are not final and are read at call time, so reassigning one changes the output of every builder
 * that uses it. Most builders take a zero-based language index that picks a code from
 * ThemeResources.languageCodes or an entry from the three-entry en/sc/tc arrays. Many also turn
 * zero-based UI choices into the one-based values the endpoints expect. Account-bound builders
 * read the member symbol and label from the QuoteDetail returned by MWinner.getAccount(), while
 * chart, news and list builders take their base address from the MWinner instance. Only some
 * values are URL-encoded: logon and activation fields, news symbols and queries, and the grp
 * parameters of the quote URLs; the rest are joined exactly as given.
 */
package com.valletro.android;

import android.content.Context;
import android.os.Build;

import com.valletro.android.model.CodeLabel;
import com.valletro.android.model.GridData;
import com.valletro.android.model.QuoteDetail;
import com.valletro.dzh.MWinner;
import com.valletro.tanrich.R;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Only static members, so callers use the class directly and no instance is ever needed.
 */
public class UrlBuilder {

    /**
     * The base addresses below are mutable statics. A builder reads the current value each time it
     * runs, so a reassignment affects every URL built afterwards.
     */
    public static String logonUrl = "https://logon.marketdata.example/product/qwmobile/login/logon.ashx";
    public static String prodListUrl = "http://logon.marketdata.example/product/qwmobile/login/getProdlist.ashx"; 
    public static String logonUatUrl = "http://logon-uat.marketdata.example/product/qwmobile/login/logon.ashx";
    public static String sessionIdUatUrl = "http://logon-uat.marketdata.example/product/QWmobile/login/getSessionID.ashx";
    public static String snapshotQuoteUat2Url = "http://uat2.marketdata.example/apps/data/iphone/getsnapshotquote.ashx";
    public static String mobileTradeUat2Url = "http://uat2.marketdata.example/apps/data/iphone/getmobiletrade.ashx";
    public static String snapshotQuoteSzUat2Url = "http://uat2.marketdata.example/apps/data/iphone/GetSnapshotQuoteSZ.ashx";

    /**
     * Each three-entry array is indexed by the language argument, where 0, 1 and 2 line up with
     * the en, sc and tc path segments; an index outside 0..2 throws
     * ArrayIndexOutOfBoundsException. These help URLs end with an empty appid= value, so whatever
     * is appended to them becomes that parameter.
     */
    public static final String[] cashHelpUrls = {
            "http://www.marketdata.example/en/stocks/others/cashelp.aspx?platform=android&appid=",
            "http://www.marketdata.example/sc/stocks/others/cashelp.aspx?platform=android&appid=",
            "http://www.marketdata.example/tc/stocks/others/cashelp.aspx?platform=android&appid=" };
    public static final String[] posHelpUrls = {
        "http://www.marketdata.example/en/stocks/others/poshelp.aspx?platform=android&appid=",
        "http://www.marketdata.example/sc/stocks/others/poshelp.aspx?platform=android&appid=",
        "http://www.marketdata.example/tc/stocks/others/poshelp.aspx?platform=android&appid=" };
    
    public static final String[] vcmHelpUrls = {
        "http://www.marketdata.example/en/stocks/others/vcmhelp.aspx?platform=android&appid=",
        "http://www.marketdata.example/sc/stocks/others/vcmhelp.aspx?platform=android&appid=",
        "http://www.marketdata.example/tc/stocks/others/vcmhelp.aspx?platform=android&appid=" };

    public static final String[] mobileCommentUrls = {
            "http://www.marketdata.example/en/memberinfo/mobilecomment.aspx?platform=Android",
            "http://www.marketdata.example/sc/memberinfo/mobilecomment.aspx?platform=Android",
            "http://www.marketdata.example/tc/memberinfo/mobilecomment.aspx?platform=Android" };

    public static final String[] regPaidUrls = {
            "http://www.marketdata.example/en/MemberInfo/MobileRegPaidAndroid.aspx",
            "http://www.marketdata.example/sc/MemberInfo/MobileRegPaidAndroid.aspx",
            "http://www.marketdata.example/tc/MemberInfo/MobileRegPaidAndroid.aspx" };

	public static final String[] regFreeUrls = {
            "http://www.marketdata.example/en/MemberInfo/MobileRegFree.aspx?pagetype=s",
            "http://www.marketdata.example/sc/MemberInfo/MobileRegFree.aspx?pagetype=s",
            "http://www.marketdata.example/tc/MemberInfo/MobileRegFree.aspx?pagetype=s" };

	public static final String[] rtaiUrls = {
            "http://www.marketdata.example/en/LTP/RTAI.aspx",
            "http://www.marketdata.example/sc/LTP/RTAI.aspx",
            "http://www.marketdata.example/tc/LTP/RTAI.aspx" };

    public static String snapshotQuoteUrl = "http://www.marketdata.example/apps/data/iphone/getsnapshotquote.ashx";

    public static String rtQuoteCdfUrl = "http://www.marketdata.example/apps/data/iphone/GetRTQuoteCDF.ashx";
    public static String rtTop20CdfUrl = "http://www.marketdata.example/apps/data/iphone/GetRTTop20CDF.ashx";
    public static String industryListUrl = "http://www.marketdata.example/apps/data/iphone/GetIndustryList.ashx";
    public static String indConIndustryListUrl = "http://www.marketdata.example/apps/data/iphone/GetIndConIndustryListCDF.ashx";
    public static String indConStockListUrl = "http://www.marketdata.example/apps/data/iphone/GetIndConStockListCDF.ashx";

    public static String topIndustryUrl = "http://www.marketdata.example/apps/data/iphone/GetTopIndustry.ashx";
    public static String etfTypeListUrl = "http://www.marketdata.example/apps/data/iphone/GetETFTypeListCDF.ashx";
    public static String etfListUrl = "http://www.marketdata.example/apps/data/iphone/GetETFListCDF.ashx";
    public static String indexConstituentUrl = "http://www.marketdata.example/apps/data/iphone/GetIndexConstituentCDF.ashx";
    public static String ahUrl = "http://www.marketdata.example/apps/data/iphone/GetAH.ashx";
    public static String adrUrl = "http://www.marketdata.example/apps/data/iphone/GetADR.ashx";

    public static String forexUrl = "http://www.marketdata.example/apps/data/iphone/GetForex.ashx";
    public static String metalUrl = "http://www.marketdata.example/apps/data/iphone/GetMetal.ashx";
    public static String week52Url = "http://www.marketdata.example/apps/data/iPhone/get52weekhighlowcdf.ashx";
    public static String currentIpoUrl = "http://www.marketdata.example/apps/data/iphone/getcurrentipo.ashx";
    public static String upcomingIpoUrl = "http://www.marketdata.example/apps/data/iphone/getupcomingipo.ashx";
    public static String listedIpoUrl = "http://www.marketdata.example/apps/data/iphone/getListedipo.ashx";
    public static String associateStockUrl = "http://www.marketdata.example/apps/data/iphone/GetAssociateStockCDF.ashx";
    public static String relatedQuoteUrl = "http://www.marketdata.example/apps/data/iphone/GetRelatedQuoteCDF.ashx";
    public static String aiLivePickUrl = "http://www.marketdata.example/apps/data/iPhone/GetAILivePickCDF.ashx";
    public static String livePickChartUrl = "http://www.marketdata.example/apps/data/iPhone/LivePickChart.aspx";
    public static String portfolioUrl = "http://www.marketdata.example/apps/data/iPhone/GetPortfolioCDF.ashx";
    public static String portfolioDistUrl = "http://www.marketdata.example/apps/data/iPhone/PortfolioDist.aspx";
    public static String managePortfolioUrl = "http://www.marketdata.example/apps/data/iPhone/ManagePortfolio.ashx";
    public static String sponsorPerformanceUrl = "http://www.marketdata.example/apps/data/iphone/GetSponsorPerformance.ashx";
    public static String usQuoteUrl = "http://www.marketdata.example/apps/data/iphone/GetUSQuote.ashx";
    public static String snapshotQuoteSzUrl = "http://www.marketdata.example/apps/data/iphone/GetSnapshotQuoteSZ.ashx";
    public static String logoutUrl = "http://logon.marketdata.example/product/qwmobile/login/logout.ashx";
    public static String aboutUsUrl = "http://www.marketdata.example/apps/data/iPhone/Aboutus.aspx";
    public static String mobileTradeUrl = "http://www.marketdata.example/apps/data/iphone/getmobiletrade.ashx";
    public static String finArticleListUrl = "http://www.marketdata.example/apps/data/iphone/GetFinArticleCDF.ashx";
    public static String finArticleContentUrl = "http://www.marketdata.example/apps/data/iphone/finarticle/facontent.aspx";
    public static String csiIndicesUrl = "http://www.marketdata.example/apps/data/iphone/indices/csi.aspx";
    public static String indicesUrl = "http://wdata.marketdata.example/web/indices.aspx";
    public static String indicesUatUrl = "http://wdata-uat.marketdata.example/web/indices.aspx";
    public static String indexCdfUrl = "http://www.marketdata.example/apps/data/iphone/GetIndexCDF.ashx";
    public static String spreadInfoUrl = "http://data1.marketdata.example/dataservice/getSpreadInfo.asp";
    public static String spreadTable3StocksUrl = "http://data1.marketdata.example/dataservice/getSpreadTable3Stocks.asp";
    public static String dividendHistoryUrl = "http://www.marketdata.example/apps/data/iphone/GetDividendHistory.ashx";
    public static String newsRedirectUrl = "http://www.marketdata.example/pkages/redirect.asp";
    public static String profileUrl = "http://www.marketdata.example/apps/data/iPhone/Fundamental/profile.aspx";
    public static String earningsUrl = "http://www.marketdata.example/apps/data/iPhone/Fundamental/earnings.aspx";
    public static String profitLossUrl = "http://www.marketdata.example/apps/data/iPhone/Fundamental/profitloss.aspx";
    public static String balanceSheetUrl = "http://www.marketdata.example/apps/data/iPhone/Fundamental/balanceSheet.aspx";
    public static String statisticsUrl = "http://www.marketdata.example/apps/data/iPhone/Fundamental/statistics.aspx";
    /**
     * Ready-made query fragments in the same shape buildChartUrl produces with String.format; for
     * example, indicatorParamsA is exactly what its indicator template gives for type 1 with the
     * row 10, 20, 50, 1, 150.
     */
    public static String indicatorParamsA = "&Indicator=1&indpara1=10&indpara2=20&indpara3=50&indpara4=1&indpara5=150";
    public static String indicatorParamsB = "&Indicator=3&indpara1=10&indpara2=20&indpara3=50&indpara4=1&indpara5=150";
    public static String indicatorParamsC = "&Indicator=9&indpara1=20&indpara2=2&indpara3=&indpara4=&indpara5=";
    /**
     * buildSubChartUrl picks subChartParamsA for index 0 and subChartParamsB for index 1. B adds
     * the second and third sub-chart groups on top of the first one.
     */
    public static String subChartParamsA = "&subChart1=1&ref1para1=0&ref1para2=0&ref1para3=0&Indicator=1&indpara1=10&indpara2=20&indpara3=100&indpara4=&indpara5=";
    public static String subChartParamsB = "&subChart1=1&ref1para1=0&ref1para2=0&ref1para3=0&subChart2=2&ref2para1=14&ref2para2=0&ref2para3=0&subChart3=3&ref3para1=5&ref3para2=26&ref3para3=9&Indicator=1&indpara1=10&indpara2=20&indpara3=50&indpara4=1&indpara5=150";
    public static String corpEventsUrl = "http://www.marketdata.example/apps/data/iphone/GetCorpEventsCDF.ashx";
    public static String ipoEventsUrl = "http://www.marketdata.example/apps/data/iphone/GetIPOEvents.ashx";
    
    private static String dbNewsHeadlineUrl = "http://www.marketdata.example/apps/data/iphone/getdbnewsheadline.ashx";
    private static String requestActivationUrl = "https://logon.marketdata.example/product/qwmobile/login/requestactivation.ashx";
    private static String setDeviceAlertUrl = "http://www.marketdata.example/apps/data/iphone/SetDeviceAlert.ashx";
    private static String getDeviceAlertUrl = "http://www.marketdata.example/apps/data/iphone/GetDeviceAlert.ashx";

    private static String snapshotQuoteShUrl = "http://www.marketdata.example/apps/data/iphone/getsnapshotquoteSH.ashx";
    private static String snapshotQuoteShUat2Url = "http://uat2.marketdata.example/apps/data/iphone/getsnapshotquoteSH.ashx";

    private static String snapshotShUrl = "http://www.marketdata.example/apps/data/iphone/getsnapshotSH.ashx";
    private static String  snapshotShUat2Url= "http://uat2.marketdata.example/apps/data/iphone/getsnapshotSH.ashx";

    // "[language]" is replaced by a one-letter language code
    private static String quoteFcTemplateUrl = "http://fc[language]data.marketdata.example/g2ce/Quote/getQuote";

    private static String serverDateTimeUrl = "http://www.marketdata.example/apps/data/iphone/getserverdatetime.ashx";

    
    /**
     * Indexed by language like the arrays above and returned unchanged by buildBkrUrl.
     */
    public static final String[] bkrIdUrls = {
        "http://data1.marketdata.example/bkrIDEng.htm",
        "http://data1.marketdata.example/bkrIDGb.htm",
        "http://data1.marketdata.example/bkrIDChi.htm"
    };

    /**
     * Applies form-encoding rules, so a space becomes + and reserved characters become %XX; for
     * example, "a b&c" becomes "a+b%26c". Every Java platform must support UTF-8, so in practice
     * the raw-value fallback in the catch block is never reached.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String getAdUrl(int position) {
    	// The zoneid value is the ThemeResources.pressedShades entry at position, so position must
    	// be a valid index into that array.
    	return "http://" + "hkg1.marketdata.example" + "/ad/delivery/ajs_html.php?zoneid=" + ThemeResources.pressedShades[position];
    }
    
    public static String buildRtaiUrl(int lang, int src) {
    	// A source value of exactly 5 gives type=1 and any other value gives type=2. The page is
    	// chosen from rtaiUrls by language.
    	return rtaiUrls[lang] + "?type=" + (src == 5 ? "1" : "2");
    }
    
    public static String buildAiLivePickUrl(int lang, int type, int modelNo) {
        // The type and modelNo arguments are passed through unchanged as the rating and model_id
        // parameters.
        return aiLivePickUrl + "?language=" + ThemeResources.languageCodes[lang] + "&rating=" + type + "&model_id=" + modelNo;
    }
    
    public static String buildAiLiveChartUrl(int lang, int type, String symbol, int mediumPick, int shortPick, String recommendId) {
        // Turns the zero-based type into the one-based chgstyle value (0 to 1, 1 to 2); any other
        // value passes through unchanged.
        switch (type) {
        case 0:
            type = 1;
            break;
        case 1:
            type = 2;
            break;
        }
        // mediumPick is sent as rating, shortPick as model_id and recommendId as run_id. None of
        // these, nor the symbol, is encoded.
        return livePickChartUrl + "?language=" + ThemeResources.languageCodes[lang] + "&chgstyle=" + type + "&rating=" + mediumPick + "&model_id=" + shortPick
                + "&run_id=" + recommendId + "&symbol=" + symbol;
    }
    
    public static String buildPortfolioUrl(int lang, QuoteDetail u) {
    	// A null account gives memberid=0, so the request still forms with a placeholder member
    	// instead of throwing.
    	String symbol = "0";
        if (u != null) {
            symbol = u.getSymbol();
        }
        return portfolioUrl + "?language=" + ThemeResources.languageCodes[lang] + "&memberid=" + symbol + "&datatype=1";
    }
    
    public static String buildFaUrl(int lang, String code) {
        return finArticleContentUrl + "?language=" + ThemeResources.languageCodes[lang] + "&artid=" +code;
    }
    
    public static String buildCorpEventUrl(int lang, String date, int dataType, String symbol) {
    	String url = "";
        // An empty date selects events by symbol; otherwise events are selected by date and the
        // symbol is dropped. The date must not be null, because equals is called on it.
        if (date.equals("")) {
            url = corpEventsUrl + "?language=" + ThemeResources.languageCodes[lang] + "&symbol=" + symbol + "&datatype="+ dataType;
        } else {
            // Removes every dash from the date, so a value such as "aaaa-bb-cc" is sent as
            // "aaaabbcc".
            String schedule = date.replace("-", "");
            url = corpEventsUrl + "?language=" + ThemeResources.languageCodes[lang] + "&date=" + schedule + "&datatype="+ dataType;
        }
        // Writes the finished URL to standard output on every call.
        System.out.println("url = "+url);
        return url;

    }
    
    public static String buildWeek52Url(int lang, String market, String category, int pageSize, int pagNo, String dataType) {
        // All six values are joined exactly as given. pageSize and pagNo are ints, so they cannot
        // carry stray characters.
        return week52Url + "?Language=" + ThemeResources.languageCodes[lang] + "&market_id=" + market + "&categoryID=" + category +
                  "&Pagesize=" + pageSize + "&Pageno="+ pagNo + "&DataType=" + dataType;
    }
    
    public static String buildVersionUrl() {
    	return "http://www.marketdata.example/apps/data/iphone/getversion.ashx" + "?platform=android";
    }
    
    public static String buildSnapUrl(QuoteDetail u, int lang, String symbol) {
        StringBuilder tempUrl = new StringBuilder();
        String language = "";
        // Maps language index 0, 1 and 2 to en, sc and tc. Any other index leaves the language
        // parameter empty.
        switch (lang) {
            case 0:
                language = "en";
                break;
            case 1:
                language = "sc";
                break;
            case 2:
                language = "tc";
                break;
        }
        // The SH snapshot address is always used here, whatever the symbol; buildSnapSzUrl is the
        // counterpart for the SZ address.
        tempUrl.append(snapshotQuoteShUrl);
        // When the symbol contains a dot, it is replaced by the first token the cursor returns
        // when splitting on ".". Symbols without a dot are sent unchanged.
        if (symbol.contains(".")) {
            CountableCursor sbs = CursorFactory.create(symbol, ".");
            symbol = sbs.next();
        }
        // real=1 when the account's quote level is 1 or higher, otherwise 0. The account must not
        // be null, because its level is read unconditionally.
        int snapId = 0;
        if (u.getQuoteLevel() >= 1)
            snapId = 1;
        tempUrl.append("?symbol=" + symbol);
        tempUrl.append("&language=" + language);
        tempUrl.append("&real=" + snapId);
        return tempUrl.toString();
    }
    
    public static String buildQuoteFcUrl(QuoteDetail u, int lang, ArrayList<String> symbols) {
        StringBuilder tempUrl = new StringBuilder(); 
        String symb = "";
       
        // Builds a comma-separated list, adding ".US" to each symbol that does not already contain
        // it. The check is case-sensitive and runs on the original text before upper-casing; for
        // example, "aapl" becomes "AAPL.US".
        for (int i = 0; i < symbols.size(); i++) {
            if (symbols.get(i).contains(".US")) {
                symb = symb + symbols.get(i).toUpperCase();
            } else {
                symb = symb + symbols.get(i).toUpperCase() + ".US";
            }

            // A separator is added after every entry except the last, so a single symbol produces
            // no comma and an empty list produces an empty string.
            if (i != symbols.size() - 1) {
                symb = symb + ",";
            }
        }
        
        // Language letters here are a, s and t for indices 0, 1 and anything else. This letter is
        // inserted into the host name of the template.
        String language = "t";
        switch (lang) {
            case 0:
                language = "a";
                break;
            case 1:
                language = "s";
                break;
            default:
                language = "t";
                break;
        }
        tempUrl.append(quoteFcTemplateUrl.replace("[language]", language));

        try {
            // The pipe and comma are encoded together with the symbols; for example,
            // "AAPL.US|32,16,-1" becomes "AAPL.US%7C32%2C16%2C-1".
            tempUrl.append("?grp0=" + URLEncoder.encode(symb + "|" + "32,16,-1", "UTF-8") + "&format=text");
            // The signed query is derived from the account symbol, so u must not be null. If
            // encoding or signing throws, the exception is swallowed and the URL built so far is
            // returned.
            tempUrl.append(CommonUtils.buildSignedQuery(u.getSymbol()));
        } catch (Exception ex) {
        }
        return tempUrl.toString();
    }

    public static String buildQuoteGroupUrl(QuoteDetail u, int mode, ArrayList<Integer> shlist, boolean isSH) {
        StringBuilder tempUrl = new StringBuilder(); 
        String param0 = "";
        String param1 = "";
        int dqCode = 34;
        // Chooses the field code from mode: 1 gives 35, 0 gives 36, and anything else gives 34.
        // The grp1 parameter later uses this code minus 21, which is 14, 15 or 13.
        switch(mode) {
           case 1:
              dqCode = 35;
              break;
           case 0:
              dqCode = 36;
              break;
        }

        String symb = "";
        // Shanghai codes are sent without padding; for example, the list [600000, 600001] becomes
        // "600000.SH,600001.SH".
        if (isSH) {
            for (int i = 0; i < shlist.size(); i++) {
                symb += String.valueOf(shlist.get(i)) + ".SH";
                if (i != shlist.size() - 1) {
                    symb = symb + ",";
                }
            }
        } else {
            // Shenzhen codes are left-padded to six digits before ".SZ" is added, so 1 becomes
            // "000001.SZ". A code that already has six or more digits gives a zero or negative pad
            // count, so the loop adds nothing.
            for ( int i = 0; i < shlist.size(); i++) {
               String s = shlist.get(i).toString();
               // pad the code with leading zeros to six digits
               int o = 6 - s.length();
               if (o != 0) {
                  for (int j=0; j<o; j++) {
                     s = "0" + s;
                  }
               }
               symb += s + ".SZ";
               
               if ( i != shlist.size()-1 ) {
                  symb = symb + ",";
               }
            }
         }
        
        try {    
            // Grp 0
            param0 = "?grp0=" + URLEncoder.encode(symb + "|" + dqCode + ",-1,3,0", "UTF-8");
                    
            // Grp 1
            param1 = "&grp1=" + URLEncoder.encode(symb + "|" + "3," + (dqCode - 21) + ",-1", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
          
        String language = "t";
        // The language letter comes from mode, not from a language index: mode 0 gives a, mode 1
        // gives s, and anything else gives t. The same mode value also chose dqCode above.
        switch (mode) {
            case 0:
                language = "a";
                break;
            case 1:
                language = "s";
                break;
            default:
                language = "t";
                break;
        }
        // The order is template host and path, grp0 with its "?", grp1, format, and then the
        // signed query. The signed query is appended last, after every data parameter.
        tempUrl.append(quoteFcTemplateUrl.replace("[language]", language))
        .append(param0)   
        .append(param1) 
        .append("&format=text")
        .append(CommonUtils.buildSignedQuery(u.getSymbol()));
        
 	   return tempUrl.toString();
    }
    
    public static String buildCreatePortfolioUrl(QuoteDetail u, String name) {
    	String symbol = "0";
        if (u != null) {
            symbol = u.getSymbol();
        }
        // action=1 creates a portfolio. The name is joined unencoded, so spaces or ampersands in
        // it change the query. A null account gives memberid=0.
        return managePortfolioUrl + "?pname=" + name + "&memberid=" + symbol + "&combine=0&action=1";
    }
    
    public static String buildDeletePortfolioStockUrl(QuoteDetail u, String pId, String symbol, String seqId) {
    	String symb = "0";
        if (u != null) {
            symb = u.getSymbol();
        }
        // action=9 removes one holding, identified by portfolio id, symbol and seq_id.
        return managePortfolioUrl + "?pid=" + pId + "&memberid=" + symb + "&symbol=" + symbol + "&seq_id=" + seqId + "&action=9";
    }
    
    public static String buildAddPortfolioStockUrl(QuoteDetail u, String pId, String symbol, String cost, String quantityString, boolean isPossitive) {
    	String symb = "0";
        if (u != null) {
        	symb = u.getSymbol();
        }
        // action=7 adds a holding. The pos parameter is 1 when isPossitive is true and 0
        // otherwise; cost and quantity are passed as the caller formatted them.
        return managePortfolioUrl + "?pid=" + pId + "&memberid=" + symb + "&symbol=" + symbol + "&entry=" + cost + "&shares=" + quantityString + "&pos="
                + (isPossitive ? 1 : 0) + "&action=7";
    }
    
    public static String buildModifyPortfolioStockUrl(QuoteDetail u, String pId, String symbol, String cost, String quantityString, boolean isPossitive, String seqId) {
    	String symb = "0";
        if (u != null) {
        	symb = u.getSymbol();
        }
        // action=8 changes an existing holding. It matches the add request except that seq_id
        // selects which entry is changed.
        return managePortfolioUrl + "?pid=" + pId + "&memberid=" + symb + "&symbol=" + symbol + "&entry=" + cost + "&shares=" + quantityString + "&pos="
                + (isPossitive ? 1 : 0) + "&seq_id=" + seqId + "&action=8";
    }
    
    public static String buildMemberInfoUrl(MWinner winner) {
      QuoteDetail u = winner.getAccount();
      // The base address comes from the MWinner session-id URL. MemberID is the account symbol and
      // PG is the account currency, so the account must not be null.
      return winner.getSessionIdUrl() + "?MemberID=" + u.getSymbol() + "&PG=" + u.getCurrency();
    }
    
    public static String buildIndexQuoteUrl(MWinner winner, int lang) { 	
       // The two index symbols are fixed, and datatype is always 0. Only the language varies.
       return indexCdfUrl + "?symbol=110000.HK,110010.HK&language=" + ThemeResources.languageCodes[lang] + "&datatype=" + 0;
    }
    
    public static String buildStockChartUrl(MWinner winner, int width, int higth, int lang, String symbol, GridData grid) {    
       // Portrait, non-alternate chart: passes isLandscape=false, and the next overload passes
       // alt=false.
       return buildStockChartUrl( winner,  width,  higth,  lang, symbol, grid, false);
    }

    public static String buildStockChartUrl(MWinner winner, int width, int higth, int lang, String symbol, GridData grid, boolean isLandscape) {
    	return buildChartUrl( winner, width,  higth,  lang, symbol, grid, isLandscape, false);
    }

    /**
     * Builds the main chart URL from three sets of GridData fields: one for alt, one for landscape
     * and one for portrait. For each of the four parameter groups, the chosen type value is turned
     * into a table index, that row's strings fill a fixed-size slot array, and String.format
     * writes them into a query fragment. Then the period, vol and type values are chosen from the
     * same set and everything is appended to the MWinner chart address.
     */
    public static String buildChartUrl(MWinner winner, int width, int higth, int lang, String symbol, GridData grid, boolean isLandscape, boolean alt) {
     
     String indStr = "&Indicator=%s&indpara1=%s&indpara2=%s&indpara3=%s&indpara4=%s&indpara5=%s";
     String indParameters = "";
     // The five slots start empty. If a table row is null, or shorter than five, the unfilled
     // parameters are sent with no value, such as "&indpara4=".
     String[] TargetString = { "", "", "", "", "" };
     
     // 1st Sub-Chart 
     String subStr = "&subChart1=%s&ref1para1=%s&ref1para2=%s&ref1para3=%s";
     String subParameters = "";
     String[] subString = { "", "", "" };
     
     // 2nd Sub-Chart 
     String subStr1 = "&subChart2=%s&ref2para1=%s&ref2para2=%s&ref2para3=%s";
     String subParameters1 = ""; 
     String[] subString1 = { "", "", "" };

     // 3rd Sub-Chart
     String subStr2 = "&subChart3=%s&ref3para1=%s&ref3para2=%s&ref3para3=%s";
     String subParameters2 = "";
     String[] subString2 = { "", "", "" };
     
     Object[] indObjects;
     Object[] subObjects;
     Object[] subObjects1;
     Object[] subObjects2;
     
     int period;
    
     //indicator
     if (alt) {
        int oneIndex = CommonUtils.findMainChartTypeIndex(grid.getFontSize());

        // Indexes the table with whatever findMainChartTypeIndex returns, so that index must fall
        // inside the table. A null row leaves the default empty strings in place.
        if (grid.getGainerTable()[oneIndex] != null) {
           // Copies row entries into a five-slot array, so a row longer than five entries throws
           // ArrayIndexOutOfBoundsException.
           for (int i = 0; i < grid.getGainerTable()[oneIndex].length; i++) {
              TargetString[i] = grid.getGainerTable()[oneIndex][i];
           }
        }
        
        indObjects = new Object[] { grid.getFontSize(), TargetString[0], TargetString[1], TargetString[2], TargetString[3], TargetString[4] };
      } else {
         // Landscape reads the index table keyed by getRetryCount; portrait reads the sector table
         // keyed by getTimeout. The same orientation split is repeated for every group below.
         if (isLandscape) {
            int oneIndex = CommonUtils.findMainChartTypeIndex(grid.getRetryCount());
            if (grid.getIndexTable()[oneIndex] != null) {
               for (int i = 0; i < grid.getIndexTable()[oneIndex].length; i++) {
                  TargetString[i] = grid.getIndexTable()[oneIndex][i];
               }
            }

            indObjects = new Object[] { grid.getRetryCount(), TargetString[0], TargetString[1], TargetString[2], TargetString[3], TargetString[4] };
         } else {
            int oneIndex = CommonUtils.findMainChartTypeIndex(grid.getTimeout());
            if (grid.getSectorTable()[oneIndex] != null) {
               for (int i = 0; i < grid.getSectorTable()[oneIndex].length; i++) {
                  TargetString[i] = grid.getSectorTable()[oneIndex][i];
               }
            }

            indObjects = new Object[] { grid.getTimeout(), TargetString[0], TargetString[1], TargetString[2], TargetString[3], TargetString[4] };
         }
      }
     
     // For example, type 1 with the row 10, 20, 50, 1, 150 gives
     // "&Indicator=1&indpara1=10&indpara2=20&indpara3=50&indpara4=1&indpara5=150".
     indParameters = String.format(indStr, indObjects);

     // 1st Sub-Chart
     if ( alt) {
        // Sub-charts use findSubChartTypeIndex and three-slot arrays, so a row longer than three
        // entries throws. The alternate set reads the deal table keyed by getMarginTop.
        int sub = CommonUtils.findSubChartTypeIndex(grid.getMarginTop());

        if (grid.getDealTable()[sub] != null) {
           for (int i = 0; i < grid.getDealTable()[sub].length; i++) {
              subString[i] = grid.getDealTable()[sub][i];
           }
        }

        subObjects = new Object[] { grid.getMarginTop(), subString[0], subString[1], subString[2] };
      } else {
         if (isLandscape) {
            int sub = CommonUtils.findSubChartTypeIndex(grid.getMarginLeft());

            if (grid.getRowCount()[sub] != null) {
               for (int i = 0; i < grid.getRowCount()[sub].length; i++) {
                  subString[i] = grid.getRowCount()[sub][i];
               }
            }

            subObjects = new Object[] { grid.getMarginLeft(), subString[0], subString[1], subString[2] };
         } else {
            int sub = CommonUtils.findSubChartTypeIndex(grid.getColorIndex());

            if (grid.getBidTable()[sub] != null) {
               for (int i = 0; i < grid.getBidTable()[sub].length; i++) {
                  subString[i] = grid.getBidTable()[sub][i];
               }
            }

            subObjects = new Object[] { grid.getColorIndex(), subString[0], subString[1], subString[2] };
         }
      }
     
     // For example, type 1 with the row 0, 0, 0 gives
     // "&subChart1=1&ref1para1=0&ref1para2=0&ref1para3=0".
     subParameters = String.format(subStr, subObjects);

     // 2nd Sub-Chart
     if ( alt) {
        // Second sub-chart: the alternate set uses the ratio table, landscape uses getColumnCount,
        // and portrait uses the trade table. The slot and format rules are the same as for the
        // first sub-chart.
        int sub1 = CommonUtils.findSubChartTypeIndex(grid.getStartIndex());

        if (grid.getRatioTable()[sub1] != null) {
           for (int i = 0; i < grid.getRatioTable()[sub1].length; i++) {
              subString1[i] = grid.getRatioTable()[sub1][i];
           }
        }

        subObjects1 = new Object[] { grid.getStartIndex(), subString1[0], subString1[1], subString1[2] };
      } else {
         if (isLandscape) {
            int sub1 = CommonUtils.findSubChartTypeIndex(grid.getColumnCount2());

            if (grid.getColumnCount()[sub1] != null) {
               for (int i = 0; i < grid.getColumnCount()[sub1].length; i++) {
                  subString1[i] = grid.getColumnCount()[sub1][i];
               }
            }

            subObjects1 = new Object[] { grid.getColumnCount2(), subString1[0], subString1[1], subString1[2] };
         } else {
            int sub1 = CommonUtils.findSubChartTypeIndex(grid.getRowCount2());

            if (grid.getTradeTable()[sub1] != null) {
               for (int i = 0; i < grid.getTradeTable()[sub1].length; i++) {
                  subString1[i] = grid.getTradeTable()[sub1][i];
               }
            }

            subObjects1 = new Object[] { grid.getRowCount2(), subString1[0], subString1[1], subString1[2] };
         }
      }

      subParameters1 = String.format(subStr1, subObjects1);

      // 3rd Sub-Chart
      if ( alt) {
        // Third sub-chart: the alternate set uses the detail table, landscape uses the summary
        // table, and portrait uses the holding table. Each is keyed by its own grid integer.
        int sub2 = CommonUtils.findSubChartTypeIndex(grid.getTotalPages());

        if (grid.getDetailTable()[sub2] != null) {
           for (int i = 0; i < grid.getDetailTable()[sub2].length; i++) {
              subString2[i] = grid.getDetailTable()[sub2][i];
           }
        }

        subObjects2 = new Object[] { grid.getTotalPages(), subString2[0], subString2[1], subString2[2] };
      } else {
         if (isLandscape) {
            int sub2 = CommonUtils.findSubChartTypeIndex(grid.getPageIndex());

            if (grid.getSummaryTable()[sub2] != null) {
               for (int i = 0; i < grid.getSummaryTable()[sub2].length; i++) {
                  subString2[i] = grid.getSummaryTable()[sub2][i];
               }
            }

            subObjects2 = new Object[] { grid.getPageIndex(), subString2[0], subString2[1], subString2[2] };
         } else {
            int sub2 = CommonUtils.findSubChartTypeIndex(grid.getEndIndex());

            if (grid.getHoldingTable()[sub2] != null) {
               for (int i = 0; i < grid.getHoldingTable()[sub2].length; i++) {
                  subString2[i] = grid.getHoldingTable()[sub2][i];
               }
            }

            subObjects2 = new Object[] { grid.getEndIndex(), subString2[0], subString2[1], subString2[2] };
         }
      }

      subParameters2 = String.format(subStr2, subObjects2);

      // The period comes from the same alt/landscape/portrait set as the indicators, so a grid
      // configured for one orientation does not change another orientation's period.
      if (alt) {
         period = grid.getCellWidth();
      } else {
         if (isLandscape) {
            period = grid.getFooterHeight();
         } else {
            period = grid.getHeaderHeight();
         }
      }
      
      // For delayed accounts, a period found in intervalGroups[i][j] is replaced by
      // intervalGroupsAlt[i][j]. The break only leaves the inner loop, so the replaced value is
      // still compared against the remaining groups.
      if (!winner.isRealTime()) {
         for (int i = 0; i < ThemeResources.intervalGroups.length; i++) {
            for (int j = 0; j < ThemeResources.intervalGroups[i].length; j++) {
               if (period == ThemeResources.intervalGroups[i][j]) {
                  period = ThemeResources.intervalGroupsAlt[i][j];
                  break;
               }
            }
         }
      }
            
      String advanceFunc1 = "";
      String vol2 = "";
      // vol is "1" or "0" from the set's boolean flag, and type is the set's integer. The same
      // three-way split applies here too.
      if (alt) {
         advanceFunc1 = grid.isEnabled() ? "1" : "0";
         vol2 = "" + grid.getVisibleRows();
      } else {
         if (isLandscape) {
            advanceFunc1 = grid.isVisible() ? "1" : "0";
            vol2 = "" + grid.getScrollOffset();
         } else {
            advanceFunc1 = grid.isAutoRefresh() ? "1" : "0";
            vol2 = "" + grid.getChartType();
         }

      }
      // Font size, delay flag, title style and scheme are fixed. lang goes through
      // languageIndexOrder rather than languageCodes, and the four formatted fragments are
      // appended in order: indicator, then sub-charts one to three.
      String url = winner.getChartUrl() + "?com=100" 
            + "&fontsize=12" 
            + "&15MinDelay=T" 
            + "&titlestyle=7" 
            + "&vol=" + advanceFunc1 
            + "&stockid=" + symbol
            + "&period=" + period 
            + "&lang=" + ThemeResources.languageIndexOrder[lang] 
            + "&scheme=3" 
            + "&chartwidth=" + width 
            + "&chartheight=" + higth 
            + "&type=" + vol2 
            + indParameters      
            + subParameters
            + subParameters1 
            + subParameters2;

      return  url;     
    }
    
    public static String buildDividendHistoryPageUrl(MWinner winner, int page, int lang, String symbol) {
        // The page size is fixed at 20. A symbol is added only when it is non-null and non-empty;
        // otherwise the list is not filtered by symbol.
        String tmp = dividendHistoryUrl + "?PageNo=" + page + "&PageSize=20&Language=" + ThemeResources.languageCodes[lang];
        if (symbol != null && !symbol.equals(""))
            tmp += "&symbol=" + symbol;
        return tmp;
    }
    
    public static String buildIndexConstituentUrl(MWinner winner, int lang, String code) {
        // Real-time accounts request datatype 1 and delayed accounts request datatype 2.
        String dataType = winner.isRealTime() ? "1" : "2";
        return indexConstituentUrl + "?language=" + ThemeResources.languageCodes[lang] + "&symbol=" + code + "&datatype=" + dataType;
    }
    
    public static String buildNewsSearchUrl(MWinner winner, String query, int lang) {
        try {
            // If encoding throws, the exception is swallowed and the raw query is sent. Results
            // always start at page 1 with ten per page.
            query = CommonUtils.urlEncode(query, "UTF-8");
        } catch (Exception e) {
        }
        return winner.getStockSearchUrl() + "?Keyword=" + query + "&Language=" + ThemeResources.languageCodes[lang] + "&PageNo=1&PageSize=10";
    }
    
    public static String buildUsChartUrl(MWinner winner, String code, int lang, int scheme, int width, int height) {
        // Chart languages run in reverse order: index 0 becomes 3, 1 becomes 2, and 2 becomes 1.
        // Any other value is sent unchanged.
        switch (lang) {
            case 0:
                lang = 3;
                break;
            case 1:
                lang = 2;
                break;
            case 2:
                lang = 1;
                break;

        }
        // Turns the zero-based scheme into a one-based value (0 to 1, 1 to 2). Any other value
        // passes through unchanged.
        switch (scheme) {
            case 0:
                scheme = 1;
                break;
            case 1:
                scheme = 2;
                break;
        }
        // ".US" is always appended, so passing a code that already ends in ".US" doubles the
        // suffix. The period is fixed at 0 and the type at 5.
        return winner.getChartUrl() + "?com=100"
                 + "&stockid=" + code + ".US"
                 + "&period=0"
                 + "&lang=" + lang
                 + "&scheme=" + scheme
                 + "&chartwidth=" + width
                 + "&chartheight=" + height
                 + "&type=5"
                 + "&fontsize=12"
                 + "&15MinDelay=T"
                 + "&isGifType=T"
                 + "&vol=0"
                 + "&titlestyle=3";
     }

    public static String buildSubChartUrl(MWinner winner, String symbol, int period, int w, int h, int lang, int type, int indInt) { 
    	// indInt picks fragment A with 0 or fragment B with 1; any other value throws
    	// ArrayIndexOutOfBoundsException.
    	String[] indStr = { subChartParamsA, subChartParamsB };
    	
        // Remaps the period for delayed accounts in the same way as buildChartUrl, including the
        // behaviour where break only leaves the inner loop.
        if (!winner.isRealTime()) {
            for (int i = 0; i < ThemeResources.intervalGroups.length; i++) {
                for (int j = 0; j < ThemeResources.intervalGroups[i].length; j++) {
                    if (period == ThemeResources.intervalGroups[i][j]) {
                        period = ThemeResources.intervalGroupsAlt[i][j];
                        break;
                    }
                }
            }
        }

        return winner.getChartUrl() + "?com=100"
                 + "&fontsize=12"
                 + "&15MinDelay=T"
                 + "&titlestyle=7"
                 + "&vol=0"
                 + "&stockid=" + symbol
                 + "&period=" + period
                 + "&lang=" + ThemeResources.languageIndexOrder[lang]
                 + "&scheme=3"
                 + "&chartwidth=" + w
                 + "&chartheight=" + h
                 + "&type=" + type
                 + indStr[indInt];
    }
    
    public static String buildNewsListUrl(MWinner winner, String id, int cat, int page, int pageSize, int lang, String symbol, int source) {
        String url = "";
        // Real-time accounts use the real-time news-list address; otherwise the delayed one is
        // used. The query parameters are the same in both branches.
        if (winner.isRealTime()) {
            url = winner.getRealTimeNewsListUrl() + "?SourceID=" + id + "&CategoryID=" + cat + "&PageNo=" + page + "&PageSize=" + pageSize + "&Language=" + ThemeResources.languageCodes[lang];
        } else {
            url = winner.getNewsListUrl() + "?SourceID=" + id + "&CategoryID=" + cat + "&PageNo=" + page+ "&PageSize=" + pageSize + "&Language=" + ThemeResources.languageCodes[lang];
        }
        // The symbol is added only when it is present and non-empty, and it is encoded first. If
        // encoding throws, the raw symbol is sent instead.
        if (symbol != null && !symbol.equals(""))
        {
            String symbolEnc;

            try {
                symbolEnc = CommonUtils.urlEncode(symbol, "UTF-8");
            }
            catch (Exception ex) {
                symbolEnc = symbol;
            }

            url += "&Symbol=" + symbolEnc;
        }

        return url;
    }
    
    public static String buildLogonUrl(MWinner winner, String userName, String userPassword) {
        // The user name and password go through encodeParam; the device and app parameters are
        // fixed strings.
        return logonUrl + "?username=" + encodeParam(userName) + "&password=" + encodeParam(userPassword)
                + "&device=AndroidPhone"
                + "&app=YOUR_APP_ID"
                + "&companymodule=YOUR_APP_ID";
    }
    
    public static String buildNewsRedirectUrl(MWinner winner, String source, String newsId, int lang) {
    	// Only a source equal to "AAFN" maps to HK6; every other source, including an empty one,
    	// maps to AA. A null source throws on equals.
    	String newsSource = source.equals("AAFN") ? "HK6" : "AA";
    	String langStr = "Eng";
    	// A language index outside 0..2 keeps the default "Eng".
    	if (lang==0)
    		langStr = "Eng";
    	else if (lang==1)
    		langStr = "Chn";
    	else if (lang==2)
    		langStr = "Chi";
    	return newsRedirectUrl + "?item=newsheadline&newssource=" + newsSource + "&newsid=" + newsId + "&lang=" + langStr;
    }
    
    public static String buildNewsUrl(MWinner winner, String id, String newsId, int lang, int ericString) {
        String url = "";
        // The delayed content address is used only when the account is not real-time and
        // ericString is not 888. Either a real-time account or the value 888 selects the real-time
        // address.
        if (ericString != 888 && !winner.isRealTime()) {
            url = winner.getNewsContentUrl() + "?SourceID=" + id + "&newsid=" + newsId + "&Language=" + ThemeResources.languageCodes[lang];
        } else {
            url = winner.getRealTimeNewsContentUrl() + "?SourceID=" + id + "&newsid=" + newsId + "&Language=" + ThemeResources.languageCodes[lang];
        }
        return url;
    }
    
    /**
     * symbol
     * t: time interval, 0 or 20
     * lang
     * s: 1 or 2
     * w: width
     * h: height
     */
    public static String buildHkChartUrl(MWinner winner, String symbol, boolean isGreenDelay, int lang, int s, int w, int h) {
        // For example, isGreenDelay=false gives period=20. The language and scheme values are
        // remapped in the same way as in buildUsChartUrl.
        int t = isGreenDelay ? 0 : 20;
        switch (lang) {
            case 0:
                lang = 3;
                break;
            case 1:
                lang = 2;
                break;
            case 2:
                lang = 1;
                break;
        }
        switch (s) {
            case 0:
                s = 1;
                break;
            case 1:
                s = 2;
                break;
        }

        // This com=50001 request uses width and height parameter names, whereas the com=100
        // builders use chartwidth and chartheight. ".HK" is always appended to the symbol.
        return winner.getChartUrl() + "?com=50001"
                 + "&stockid=" + symbol + ".HK"
                 + "&period=" + t
                 + "&lang=" + lang
                 + "&scheme=" + s
                 + "&width=" + w
                 + "&height=" + h;
    }

    public static String buildWatchListQ(MWinner winner, List<Integer> l, int lang) {
        // DataType is fixed at 2. The list is comma-joined, so an empty list sends an empty Symbol
        // value.
        int dataType = 2;
        
        StringBuffer symbolSb = new StringBuffer();
        for (int i = 0; i < l.size(); i++) {
            symbolSb.append(l.get(i));
            if (i + 1 != l.size())
                symbolSb.append(",");
        }

        return winner.getWatchListUrl() + "?Symbol=" + symbolSb.toString() + "&DataType=" + dataType + "&Language=" + ThemeResources.languageCodes[lang] + "&ls=1";
    }

    public static String buildStockListUrl(MWinner winner, List<Integer> l, int lang, boolean isCustomize) {
        // A null list returns null instead of a URL, so callers must handle that result. An empty
        // list still builds a URL.
        if (l == null)
            return null;

        int type = isCustomize ? 27 : 24;
        QuoteDetail u = winner.getAccount();
        
        StringBuffer symbolSb = new StringBuffer();
        for (int i = 0; i < l.size(); i++) {
            symbolSb.append(l.get(i));
            if (i + 1 != l.size())
                symbolSb.append(",");
        }

        // The d parameter is the first eight characters of the SHA-1 hex digest of the account
        // symbol, a fixed string and the label joined in that order. The server can check it
        // against u and t, so all three must come from the same account.
        return winner.getStockListUrl() + "?type=" + type + "&stockidList=" + symbolSb.toString() + "&lang=" + ThemeResources.languageCodes[lang]
                 + "&ls=1&a=1&u=" + u.getSymbol() + "&t=" + u.getLabel() 
                 + "&d=" + CommonUtils.sha1Hex(u.getSymbol() + "SIGNING_SALT" + u.getLabel()).substring(0, 8);
    }

    public static String buildLogoutUrlForMember(String accountId) {
        return logoutUrl + "?MemberID=" + accountId;
    }
    
    public static String buildShowDeviceAlertUrl(String deviceToken , String version) {
        // DeviceVersion is the Android release string of the running device. The token and version
        // are joined unencoded.
        return getDeviceAlertUrl + "?alertChannel=3&devicetoken=" + deviceToken + "&AppVersion=" + version + "&DeviceVersion=" + Build.VERSION.RELEASE;
    }
    
    public static String buildRequestActivationUrlForMember(String userName , String userPassword, String email, int lang) {
    	// Lower-case codes eng, chn and chi are used for indices 0..2; any other index keeps
    	// "eng". The user name, password and email are encoded.
    	String langStr = "eng";
    	if (lang==0)
    		langStr = "eng";
    	else if (lang==1)
    		langStr = "chn";
    	else if (lang==2)
    		langStr = "chi";
    	return requestActivationUrl + "?username=" + encodeParam(userName) + "&password=" + encodeParam(userPassword) + "&email=" + encodeParam(email) + "&lang=" + langStr;
    }
    
    public static String buildPortfolioDistUrlForMember(String accountId , String productId, int lang, int chartType) {
    	// Turns the zero-based chart type into the one-based style (0 to 1, 1 to 2). Other values
    	// pass through unchanged.
    	if (chartType == 0) {
    		chartType = 1;
    	} else if (chartType == 1) {
    		chartType = 2;
    	}
    	
        return portfolioDistUrl + "?language=" + ThemeResources.languageCodes[lang] + "&style=" + chartType + "&memberid=" + accountId + "&pid=" + productId;
    }
    
    public static String buildPortfolioListUrlForMember(String accountId , String productId, int lang, int currentPage, boolean forceRealtime) {
    	// real=1 is requested for page 1, or for any page when forceRealtime is set. Every later
    	// page gets real=0.
    	boolean isReal = ((currentPage == 1) || forceRealtime)? true:false;
        return portfolioUrl + "?language=" + ThemeResources.languageCodes[lang] + "&datatype=2&memberid=" + accountId + "&pid=" + productId
            + "&pagesize=20&real=" + (isReal?"1":"0") + "&pageno=" + currentPage;
    }
    
    public static String buildShowDeviceAlertUrlForToken(String deviceToken , String version,
            int lang, int ipoStartAlert, int ipoDeclare, int ipoListed, int bufferNewAlert, int dividendAlert) {
        // The same token is sent as both devicetoken and deviceID. hkexevent is always 1, while
        // the other alert flags are passed as given.
        return setDeviceAlertUrl + "?alertChannel=3&devicetoken=" + deviceToken + "&deviceID=" + deviceToken + "&AppVersion=" + version + "&DeviceVersion=" + Build.VERSION.RELEASE
                + "&IPOAnnounceAlert=" + ipoDeclare
                + "&IPOAppStartAlert=" + ipoStartAlert
                + "&IPOListingAlert=" + ipoListed
                + "&hkexevent=1"
                + "&breakingnewsalert=" + bufferNewAlert
                + "&dividendAlert="+ dividendAlert
                + "&language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildProfileUrlForSymbol(String code, int lang, int style, int type) {
    	// Both style and chgstyle are turned from zero-based to one-based values (0 to 1, 1 to 2).
    	// Other values pass through.
    	if (style==0) {
    		style = 1;
    	} else if (style==1) {
    		style = 2;
    	}
    	if (type==0) {
    		type = 1;
    	} else if (type==1) {
    		type = 2;
    	}
    	
    	return profileUrl + "?symbol=" + code + "&language=" + ThemeResources.languageCodes[lang] + "&style=" + style + "&chgstyle=" + type;
    }
    
    public static String buildEarningsUrlForSymbol(String code, int year, int lang, int style, int type) {    	
    	if (style==0) {
    		style = 1;
    	} else if (style==1) {
    		style = 2;
    	}
    	
    	// The year choice is not a simple shift: 0 becomes yeartype 4, 1 becomes 2, and any other
    	// value is sent unchanged.
    	if (year==0) {
    		year = 4;
    	}
    	else if (year==1) {
    		year = 2;
    	}
    	
    	if (type==0) {
    		type = 1;
    	} else if (type==1) {
    		type = 2;
    	}
    	return earningsUrl + "?symbol=" + code + "&yeartype=" + year + "&language=" + ThemeResources.languageCodes[lang] + "&style=" + style + "&chgstyle=" + type;
    }
    
    public static List<CodeLabel> loadIndicesConstituent(Context context) {
        // Reads two parallel string arrays from resources: symbols and display names.
        String[] S = context.getResources().getStringArray(R.array.type_index_constituent_symbol);
        String[] L = context.getResources().getStringArray(R.array.type_index_constituent_name);

        List<CodeLabel> indList = new Vector<CodeLabel>();
        // Pairs entries by position, so the name array must be at least as long as the symbol
        // array or the loop throws. The result is a Vector, which is synchronized.
        for (int i=0; i < S.length; i++) {
        	indList.add(new CodeLabel(S[i], L[i]));
        }
        return indList;
    }
    
    public static String buildAppSettingUrlForPlatform() {
        // The Platform value is fixed, so the request is the same on every call.
        return "http://www.marketdata.example/apps/data/iphone/GetAppSetting.ashx?request=GetUrlVersion&Platform=" + "PROD";
    }
    
    public static String buildBkrUrl(int lang) {
		return bkrIdUrls[lang];
	}
    
    public static String buildComment(int lang) {
        return mobileCommentUrls[lang];
    }
    
    public static String buildForexQuoteUrl(int lang, String against) {
        return forexUrl + "?Language=" + ThemeResources.languageCodes[lang] + "&against=" + against;
    }

    public static String buildFaUrl(int lang, int source) {
        // This overload builds the article list URL, not article content: source becomes typeId,
        // and the page size is fixed at 5.
        return finArticleListUrl + "?languageId=" + ThemeResources.languageCodes[lang] + "&datatype=2&typeId=" + source + "&pageSize=5";
    }
    
    public static String buildServerDateTimeUrl() {
        return serverDateTimeUrl;
    }
    
    public static String buildTopIndustryUrl(MWinner winner, int lang, String blockCode) {
        return topIndustryUrl + "?language=" + ThemeResources.languageCodes[lang] + "&indcode=" + blockCode;
    }
    
	public static String buildRegPaidUrl(int lang) {
        return regPaidUrls[lang];
    }
    
	public static String buildRegFreeUrl(int lang) {
        return regFreeUrls[lang];
    }
    
    public static String buildAboutUsUrl(int lang) {
    	return aboutUsUrl + "?language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildAhQuoteUrl(int lang) {
        return ahUrl + "?platform=android" + "&Language=" + ThemeResources.languageCodes[lang] + "&productcode=ENT&companymodule=YOUR_APP_ID";
    }
    
    public static String buildAdrQuoteUrl(int lang) {
        return adrUrl + "?Language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildGoldQuoteUrl(int lang) {
        return metalUrl + "?Language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildCurrentIpoUrl(int lang) {
        return currentIpoUrl + "?Language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildUpcomingIpoUrl(int lang) {
        return upcomingIpoUrl + "?Language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildListedIpoUrl(int lang) {
        return listedIpoUrl + "?Language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildSponsorPerformanceUrl(int lang) {
        return sponsorPerformanceUrl + "?Language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildEtfTypeListUrl(int lang) {
        return etfTypeListUrl + "?language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildIndustryListUrl(int lang) {
        return industryListUrl + "?language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildIndStockListUrl(int lang) {
        return indConIndustryListUrl + "?language=" + ThemeResources.languageCodes[lang];
    }
    
    public static String buildIndustryListUrl(MWinner winner, int lang, String industryCode) {
        // Real-time accounts request datatype 1 and delayed accounts request datatype 0, unlike
        // buildIndexConstituentUrl, which uses 1 and 2.
        int dataType = winner.isRealTime() ? 1 : 0;
        return indConStockListUrl + "?language=" + ThemeResources.languageCodes[lang] + "&indcode=" + industryCode + "&datatype="
                + dataType;
    }
    
    public static String buildEtfListUrl(MWinner winner, int lang, String etfType) {
        int dataType = winner.isRealTime() ? 1 : 0;
        return etfListUrl + "?language=" + ThemeResources.languageCodes[lang] + "&typeid=" + etfType + "&datatype=" + dataType;
    }
    
    public static String buildIndicesUrlForProduct(int indices, int lang, int dataType) {
        // The mapping here is 0 to 2 and 1 to 1; other values are sent unchanged as pn.
        switch (dataType) {
            case 0:
                dataType = 2;
                break;
            case 1:
                dataType = 1;
                break;
        }
        

        return indicesUrl + "?productcode=ENT&type=" + indices + "&Language=" + ThemeResources.languageCodes[lang] + "&pn=" + dataType + "&companymodule=YOUR_APP_ID";
    }
    
    /**
     * Wraps a single symbol in a list. mode is passed as the language argument of buildQuoteFcUrl,
     * where 0, 1 and anything else choose a, s and t.
     */
    public static String buildQuoteUrl(QuoteDetail u, int mode, String symbol) {
    	ArrayList<String> s = new ArrayList<String>();
        s.add(symbol);
    	return buildQuoteFcUrl(u, mode, s);	
    }
    
    public static String buildDeletePortfolioUrl(QuoteDetail u, String pId) {

    	String symb = "0";
    	   
        if (u != null) {
        	symb = u.getSymbol();
        }
   
        // action=3 deletes the whole portfolio identified by pid. A null account gives memberid=0.
        return managePortfolioUrl + "?pid=" + pId + "&memberid=" + symb + "&action=3";
    }

	public static String buildStockChartUrlForSymbol(MWinner winner, String symbol, int lang) {

        QuoteDetail u = winner.getAccount();
		// Accounts whose sort rank is 1 use the fixed snapshot address; all others, including a
		// null account, use the address supplied by MWinner.
		String url = ((u != null) && u.getSortRank() == 1 ) ? snapshotQuoteUrl : winner.getSnapshotQuoteUrl();
		
		String stem = url + "?ls=1" + "&Symbol=" + symbol + "&DataType=1" + "&Language=" + ThemeResources.languageCodes[lang];
		// The showcasvcm parameter is always appended after the common stem.
		return stem + "&showcasvcm=2";
	}

	public static String buildRelatedStockUrl(MWinner winner, String stockId, String category, int lang) {
       
       QuoteDetail u = winner.getAccount();
       // Signed in the same way as buildStockListUrl. type=23 and top=20 are fixed, and the
       // account must not be null.
       return winner.getRelatedStockUrl() + "?type=23" + "&stockid=" + stockId +  "&category=" +  category + "&lang=" 
             + ThemeResources.languageCodes[lang] + "&top=20" + "&ls=1&a=1&u=" + u.getSymbol() 
             + "&t=" + u.getLabel() + "&d=" + CommonUtils.sha1Hex(u.getSymbol() + "SIGNING_SALT" 
             + u.getLabel()).substring(0, 8);
    }

    public static String buildCnChartUrl(MWinner winner, String symbol, boolean isGreenDelay, int lang, int s, int w, int h) {
       
       int t = isGreenDelay ? 0 : 20; 
       switch (lang) {
           case 0:
               lang = 3;
               break;
           case 1:
               lang = 2;
               break;
           case 2:
               lang = 1;
               break;
       }
       switch (s) {
           case 0:
               s = 1;
               break;
           case 1:
               s = 2;
               break;
       }

       // A symbol that already contains a dot is sent as given; otherwise an exchange suffix is
       // chosen from its numeric value.
       if (!symbol.contains("."))
       {
           try {
               // Values of 600000 and above get ".SH", and lower values get ".SZ"; for example,
               // "000001" parses to 1 and becomes "000001.SZ". Text that does not parse as an int
               // gets ".SH".
               if (Integer.parseInt(symbol) >= 600000) {
                   symbol += ".SH";
               } else {
                   symbol += ".SZ";
               }
           }
           catch (Exception e) {
               // Default SH
               symbol += ".SH";
           }
       }

       return winner.getChartUrl() + "?com=50001"
                + "&stockid=" + symbol
                + "&period=" + t
                + "&lang=" + lang
                + "&scheme=" + s
                + "&width=" + w
                + "&height=" + h;
    }

    public static String buildRelatedQuoteUrlForSymbol(String symbol) {
        return relatedQuoteUrl + "?symbol=" + symbol;
    }

	public static String buildPortfolionHisUrl(String accountId, String productId, int lang, int pageNo) {
			    
		// datatype 4 selects the history listing. The page size is fixed at 20, and the page
		// number is passed as given.
		return portfolioUrl + "?language=" + ThemeResources.languageCodes[lang]
		                + "&datatype=4"
		                + "&memberid=" + accountId
		                + "&pid=" + productId
		                + "&pagesize=20"
		                + "&pageno=" + pageNo;
	}

	public static String buildStatisticsUrlForSymbol(String code, int lang, int style, int type) {    	
    	if (style==0) {
    		style = 1;
    	} else if (style==1) {
    		style = 2;
    	}
    	
    	
    	if (type==0) {
    		type = 1;
    	} else if (type==1) {
    		type = 2;
    	}
    	return statisticsUrl + "?symbol=" + code + "&language=" + ThemeResources.languageCodes[lang] + "&style=" + style + "&chgstyle=" + type;
    }

	public static String buildProfitLossUrlForSymbol(String code, int period, int lang, int style, int dataType) {
    	
    	// style, period and dataType each go from zero-based to one-based values (0 to 1, 1 to 2),
    	// and other values pass through. Here, unlike the earnings builder, period 0 becomes
    	// yeartype 1.
    	if (style==0) {
    		style = 1;
    	} else if (style==1) {
    		style = 2;
    	}
    	
    	if (period==0) {
    		period = 1;
    	} else if (period==1) {
    		period = 2;
    	}
    	
    	if (dataType==0) {
    		dataType = 1;
    	} else if (dataType==1) {
    		dataType = 2;
    	}
    	
		return profitLossUrl + "?symbol=" + code + "&yeartype=" + period + "&language=" + ThemeResources.languageCodes[lang] + "&style=" + style + "&chgstyle=" + dataType;
	}

	public static String buildAssociateStockUrlForLang(MWinner winner, int lang, String symbol) {
        // Real-time accounts send datatype 1 and delayed accounts send 0. The symbol is joined
        // unencoded.
        String dataType = winner.isRealTime() ? "1" : "0";
		return associateStockUrl + "?language=" + ThemeResources.languageCodes[lang] + "&symbol=" + symbol + "&datatype="
        + dataType;
	}

	public static String buildMarketCategoryUrl(MWinner winner, String marketId, String categoryId, int lang) {
	    return winner.getMarketCategoryUrl() + "?market_id=" + marketId+ "&categoryID=" + categoryId+ "&Language=" + ThemeResources.languageCodes[lang];
	}

	public static String buildStockRankUrl(MWinner winner, String stockId, int lang) {

	       QuoteDetail u = winner.getAccount();
	       // type=21 is fixed, and the request is signed with the same digest scheme as the
	       // related-stock and stock-list URLs.
	       return winner.getStockRankUrl() + "?type=21" + "&stockid=" + stockId  + "&lang=" 
               + ThemeResources.languageCodes[lang] + "&ls=1&a=1&u=" + u.getSymbol() 
                + "&t=" + u.getLabel() + "&d=" + CommonUtils.sha1Hex(u.getSymbol() + "SIGNING_SALT" 
                + u.getLabel()).substring(0, 8);
	}

	/**
	 * The same steps as buildSnapUrl, but against the SZ snapshot address: language mapping, dot
	 * stripping and a real flag.
	 */
	public static String buildSnapSzUrl(QuoteDetail u, int lang, String symbol) {
        StringBuilder tempUrl = new StringBuilder();
        
        String language = "";
        switch (lang) {
            case 0:
                language = "en";
                break;
            case 1:
                language = "sc";
                break;
            case 2:
                language = "tc";
                break;
        }
        
        tempUrl.append(snapshotQuoteSzUrl);

        if (symbol.contains(".")) {
           CountableCursor sbs = CursorFactory.create(symbol, ".");
           symbol = sbs.next();
        }

        int snapId = 0;
        // Here the real flag depends on getMaxLength being 1 or more, rather than on the quote
        // level used in buildSnapUrl.
        if (u.getMaxLength() >= 1) {
           snapId = 1;
        }

        tempUrl.append("?symbol=" + symbol);
        tempUrl.append("&language=" + language);
        tempUrl.append("&real=" + snapId);
        return tempUrl.toString();
     }

	public static String buildBalanceSheetUrlForSymbol(String code, int period, int lang, int style, int dataType) {
    	
    	// Uses the same zero-to-one-based mapping for style, period and dataType as the
    	// profit-and-loss builder.
    	if (style==0) {
    		style = 1;
    	} else if (style==1) {
    		style = 2;
    	}
    	
    	if (period==0) {
    		period = 1;
    	} else if (period==1) {
    		period = 2;
    	}
    	
    	if (dataType==0) {
    		dataType = 1;
    	} else if (dataType==1) {
    		dataType = 2;
    	}
    	
		return balanceSheetUrl + "?symbol=" + code + "&yeartype=" + period + "&language=" + ThemeResources.languageCodes[lang] + "&style=" + style + "&chgstyle=" + dataType;
	}
	
	public static String buildUsQuoteUrlForSymbol(int lang, String symbol) {

	        return usQuoteUrl + "?Language=" + ThemeResources.languageCodes[lang] + "&Symbol=" + symbol;
	}

	public static String buildIpoEventsUrlForMonth(int lang, int year, int month) {
		// year and month are sent exactly as given, with no range check or zero padding.
		return ipoEventsUrl + "?language=" + ThemeResources.languageCodes[lang] + "&year=" + year + "&month=" + month;
	}

	public static String buildSpreadInfoUrl() {
		// Returns the base address with no parameters; any query is left to the caller.
		return spreadInfoUrl;
	}

	public static String buildSpreadTable3StocksUrlForSymbol() {
		return spreadTable3StocksUrl;
	}
}
