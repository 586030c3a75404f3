/*
 * Checks UrlBuilder's output against an MWinner whose real-time flag is fixed per test and whose
 * base URLs are single letters or short codes, so each expected string shows which base was
 * chosen. The tests cover language codes, Shanghai and Shenzhen suffixes, real-time and delayed
 * choices, and the signed stock list.
 */
package com.valletro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valletro.android.model.QuoteDetail;
import com.valletro.dzh.MWinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

	private static final String WWW = "http://www.marketdata.example/apps/data/iphone/";

	/**
	 * Overrides isRealTime instead of setting state, and gives the account symbol U1 and label T1,
	 * which appear as u= and t= in the signed list URL.
	 */
	private static MWinner winner(final boolean realTime) {
		MWinner w = new MWinner() {
			@Override
			public boolean isRealTime() {
				return realTime;
			}
		};
		w.setChartUrl("C");
		w.setNewsListUrl("D");
		w.setRealTimeNewsListUrl("R");
		w.setNewsContentUrl("DC");
		w.setRealTimeNewsContentUrl("RC");
		w.setSnapshotQuoteUrl("S");
		w.setStockListUrl("M");
		QuoteDetail u = new QuoteDetail();
		u.setSymbol("U1");
		u.setLabel("T1");
		w.setAccount(u);
		return w;
	}

	@Test
	public void languageCodesAndShSzSuffixes() {
		QuoteDetail u = new QuoteDetail();
		// Language 2 gives tc and 1 gives sc, and the exchange suffix is stripped from the symbol.
		assertEquals(WWW + "getsnapshotquoteSH.ashx?symbol=600000&language=tc&real=0", UrlBuilder.buildSnapUrl(u, 2, "600000.SH"));
		assertEquals(WWW + "GetSnapshotQuoteSZ.ashx?symbol=000001&language=sc&real=0", UrlBuilder.buildSnapSzUrl(u, 1, "000001.SZ"));
		MWinner w = winner(false);
		// The fourth argument maps 0, 1, 2 to lang 3, 2, 1, and the fifth maps 1 to scheme 2 and 0
		// to scheme 1. A false third argument gives period 20 and a true one gives period 0.
		assertEquals("C?com=50001&stockid=600000.SH&period=20&lang=3&scheme=2&width=300&height=200",
				UrlBuilder.buildCnChartUrl(w, "600000", false, 0, 1, 300, 200));
		// A code such as 000001 gets .SZ, while 600000 and the non-numeric ABC get .SH.
		assertTrue(UrlBuilder.buildCnChartUrl(w, "000001", true, 2, 0, 1, 1).contains("stockid=000001.SZ&period=0&lang=1&scheme=1"));
		assertTrue(UrlBuilder.buildCnChartUrl(w, "ABC", true, 1, 0, 1, 1).contains("stockid=ABC.SH&period=0&lang=2"));
		// A lower-case symbol is upper-cased and given a .US suffix, and the rest of the query is
		// URL-encoded.
		assertTrue(UrlBuilder.buildQuoteUrl(u, 1, "ibm").startsWith("http://fcsdata.marketdata.example/g2ce/Quote/getQuote?grp0=IBM.US%7C32%2C16%2C-1&format=text&u="));
	}

	@Test
	public void realTimeAccountsGetRealTimeUrls() {
		MWinner d = winner(false);
		MWinner r = winner(true);
		// A delayed account uses base D; language 0 gives en, and the symbol is appended when it
		// is not null.
		assertEquals("D?SourceID=AAFN&CategoryID=61&PageNo=1&PageSize=10&Language=en&Symbol=00005",
				UrlBuilder.buildNewsListUrl(d, "AAFN", 61, 1, 10, 0, "00005", 0));
		assertTrue(UrlBuilder.buildNewsListUrl(r, "AAFN", 61, 1, 10, 0, null, 0).startsWith("R?"));
		assertTrue(UrlBuilder.buildNewsUrl(d, "AAFN", "9", 0, 0).startsWith("DC?"));
		// A last argument of 888 switches to base RC even for a delayed account, while 0 keeps DC.
		assertTrue(UrlBuilder.buildNewsUrl(d, "AAFN", "9", 0, 888).startsWith("RC?"));
		// The datatype is 2 for a delayed account and 1 for a real-time one.
		assertTrue(UrlBuilder.buildIndexConstituentUrl(d, 0, "HSI").endsWith("&datatype=2"));
		assertTrue(UrlBuilder.buildIndexConstituentUrl(r, 0, "HSI").endsWith("&datatype=1"));
		// a delayed account has its chart period remapped (0 -> 20)
		assertTrue(UrlBuilder.buildSubChartUrl(d, "00005.HK", 0, 3, 4, 1, 2, 0).contains("&period=20&lang=2&"));
		assertTrue(UrlBuilder.buildSubChartUrl(r, "00005.HK", 0, 3, 4, 1, 2, 0).contains("&period=0&lang=2&"));
		assertTrue(UrlBuilder.buildStockChartUrlForSymbol(d, "5", 2).startsWith("S?ls=1&Symbol=5&DataType=1&Language=tc"));
		// Setting the account's sort rank to 1 moves the same call from base S to the fixed
		// snapshot address.
		d.getAccount().setSortRank(1);
		assertTrue(UrlBuilder.buildStockChartUrlForSymbol(d, "5", 2).startsWith(WWW + "getsnapshotquote.ashx?"));
	}

	@Test
	public void realTimeListUrlIsSigned() {
		MWinner w = winner(true);
		// The d value is expected verbatim, so any change to the fields that go into it or to
		// their order breaks this assertion.
		assertEquals("M?type=27&stockidList=1,5,700&lang=en&ls=1&a=1&u=U1&t=T1&d=701e0a1e",
				UrlBuilder.buildStockListUrl(w, Arrays.asList(1, 5, 700), 0, true));
		// The boolean picks type 27 or 24, and a null list gives null instead of a URL.
		assertTrue(UrlBuilder.buildStockListUrl(w, Arrays.asList(5), 0, false).startsWith("M?type=24&"));
		assertNull(UrlBuilder.buildStockListUrl(w, null, 0, false));
	}
}
