/*
 * Stand-in quote server (stubs/server), not part of the app: the endpoints of the HK/US quote
 * screens (QuoteActivity, StocksFinder, BasicFundamentals, the chart screens, USQuote/USQuote2) and
 * the streaming TCP feed of TeletextActivity (PushClient), each in the format its parser reads,
 * computed from the data set and the request's parameters.
 */
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class QuoteRoutes {

	private static final String WWW = StartRoutes.WWW;
	private static final String QUOTES = "www.quotes.example/apps/data/iphone/";

	static void register(StubServer server) {
		MarketData data = server.data;
		// HK snapshot ("0"; "58" asks for Symbol=0, the meter only): one ";" record in the
		// StockQuote2 default layout keyed by field 1 (S stock, W warrant); "1" = unknown code.
		// DataType=2 (watch list, Symbol=1,5,700) answers "|" records symbol;name;last;chg;chg%;time;vol;turnover;low;high (layout 1).
		StubServer.Route snapshot = r -> Response.text(records(data, r.param("Symbol", ""), lang(r), "2".equals(r.param("DataType", "1"))));
		// The real-time-by-request snapshot (only a sort-rank-1 member is sent here): "R#quotes left#" before the reply,
		// each known code using one of the HK meter (data set row "meter"); with none left "D" (delayed).
		server.route(WWW + "getsnapshotquote.ashx", r -> {
			Response reply = snapshot.handle(r);
			if ("2".equals(r.param("DataType", "1"))) {
				return reply;
			}
			Map<String, String> meter = data.get("meter", "HK");
			synchronized (meter) {
				int left = Integer.parseInt(meter.get("count"));
				boolean real = left > 0;
				if (real && !"1".equals(reply.body())) {
					meter.put("count", "" + --left);
				}
				return Response.text((real ? "R#" : "D#") + left + "#" + reply.body());
			}
		});
		server.route(QUOTES + "GetDelayQuoteCDF.ashx", snapshot);
		// StocksFinder ("4"): "|" records code;name of the HK rows whose code or name holds the
		// keyword, a page of PageSize from PageNo.
		server.route(QUOTES + "GetStockSearch.ashx", r -> {
			String keyword = r.param("Keyword", "").trim().toLowerCase(Locale.ROOT);
			int size = Integer.parseInt(r.param("PageSize", "10"));
			int skip = (Integer.parseInt(r.param("PageNo", "1")) - 1) * size;
			List<String> hits = new ArrayList<>();
			for (Map<String, String> hk : data.rows("hk")) {
				String name = name(hk, lang(r));
				if (!keyword.isEmpty() && (hk.get("id").contains(keyword) || name.toLowerCase(Locale.ROOT).contains(keyword))
						&& skip-- <= 0 && hits.size() < size) {
					hits.add(hk.get("id") + ";" + name);
				}
			}
			return Response.text(String.join("|", hits));
		});
		// BasicFundamentals tab 5 ("34"): "flag#" then "|" quotes symbol;name;last;chg;chg%;vol;
		// turnover;high;low;bid;ask of the warrants on the symbol (D = delayed).
		server.route(WWW + "GetAssociateStockCDF.ashx", r -> {
			List<String> records = new ArrayList<>();
			for (Map<String, String> hk : data.rows("hk")) {
				if (pad(r.param("symbol", ""), 5).equals(hk.get("underlying"))) {
					double last = num(hk, "last");
					records.add(String.join(";", hk.get("id"), name(hk, lang(r)), hk.get("last"), change(hk), changePct(hk),
							hk.get("volume"), fmt(last * Double.parseDouble(hk.get("volume")), 0), hk.get("high"), hk.get("low"),
							data.get("quote", hk.get("id")).get("bid"), data.get("quote", hk.get("id")).get("ask")));
				}
			}
			return Response.text("D#" + String.join("|", records));
		});
		// BasicFundamentals tab 6 ("35"): "|" lists title;cell;cell;cell..., cells in threes (code,
		// strike or call level, last) under call/put/bull/bear.
		server.route(WWW + "GetRelatedQuoteCDF.ashx", r -> {
			Map<String, StringBuilder> lists = new java.util.LinkedHashMap<>();
			for (String title : new String[] { "call", "put", "bull", "bear" }) {
				lists.put(title, new StringBuilder(title));
			}
			for (Map<String, String> hk : data.rows("hk")) {
				if (pad(r.param("symbol", ""), 5).equals(hk.get("underlying"))) {
					String list = hk.containsKey("cbbc") ? hk.get("cbbc") : "C".equals(hk.get("warrant")) ? "call" : "put";
					lists.get(list).append(';').append(hk.get("id")).append(';')
							.append(hk.getOrDefault("strike", hk.get("call"))).append(';').append(hk.get("last"));
				}
			}
			return Response.text(String.join("|", lists.values()));
		});
		// BasicFundamentals tabs 0-4 (WebView pages): the code's profile and statistics, and its earnings, profit and loss
		// and balance sheet of the year type asked (yeartype 2 annual, else interim; "fin" rows); the CAS/POS/VCM help
		// (LandingActivity).
		for (String page : new String[] { "profile", "earnings", "statistics", "profitloss", "balanceSheet" }) {
			server.route(WWW + "Fundamental/" + page + ".aspx", r -> {
				Map<String, String> hk = data.get("hk", pad(r.param("symbol", ""), 5));
				if (hk == null) {
					return html("No data");
				}
				Map<String, String> fin = data.get("fin", hk.get("id") + ("2".equals(r.param("yeartype", "")) ? "-A" : "-I"));
				Map<String, String> q = data.get("quote", hk.get("id")), p = data.get("profile", hk.get("id"));
				Map<String, String> w52 = data.get("w52", hk.get("id")), industry = data.get("industry", hk.getOrDefault("industry", ""));
				String head = name(hk, lang(r)) + " (" + hk.get("id") + ") ";
				return html(head + switch (page) {
					case "profile" -> "industry " + (industry == null ? "N/A" : name(industry, lang(r))) + ", lot " + hk.get("lot")
							+ ", market cap " + (p == null ? "N/A" : p.get("mktcap"));
					case "statistics" -> "P/E " + hk.getOrDefault("pe", "N/A") + ", yield " + hk.getOrDefault("yield", "N/A") + "%, payout "
							+ (q == null ? "N/A" : q.getOrDefault("payout", "N/A")) + "%, 52-week " + (w52 == null ? "N/A" : w52.get("low")
							+ "-" + w52.get("high"));
					default -> fin == null ? "no " + page + " data" : fin.get("period") + " " + switch (page) {
						case "earnings" -> "EPS " + fin.get("eps") + ", DPS " + fin.get("dps");
						case "profitloss" -> "revenue " + fin.get("revenue") + "m, net profit " + fin.get("profit") + "m";
						default -> "total assets " + fin.get("assets") + "m, liabilities " + fin.get("liabilities") + "m, equity "
								+ fmt(num(fin, "assets") - num(fin, "liabilities"), 0) + "m";
					};
				});
			});
		}
		for (String lang : new String[] { "en", "sc", "tc" }) {
			for (String help : new String[] { "cashelp", "poshelp", "vcmhelp" }) {
				server.route("www.marketdata.example/" + lang + "/stocks/others/" + help + ".aspx",
						r -> html(help.substring(0, 3).toUpperCase(Locale.ROOT) + " help"));
			}
		}
		// Every chart image (<img> in the chart screens' HTML): an SVG naming the stock, period, type and indicators.
		server.route("charts.quotes.example/servlet/Charts", r -> new Response(200, "image/svg+xml",
				"<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + r.param("width", r.param("chartwidth", "300"))
						+ "\" height=\"" + r.param("height", r.param("chartheight", "200")) + "\"><text x=\"10\" y=\"20\">"
						+ String.join(" ", r.param("stockid", ""), "period " + r.param("period", ""), "type " + r.param("type", ""),
								"indicator " + r.param("Indicator", ""), "sub " + r.param("subChart1", "") + "," + r.param("subChart2", "")
										+ "," + r.param("subChart3", "")) + "</text></svg>", List.of()));
		// USQuote/USQuote2 ("50"): "1" = unknown, else "mkt#" and a ";" record of 33 fields.
		// EPS, dividend per share (the yield), exchange and the update time come from the data set.
		server.route(WWW + "GetUSQuote.ashx", r -> {
			Map<String, String> us = data.get("us", r.param("Symbol", "").toUpperCase(Locale.ROOT).replace(".US", ""));
			if (us == null) {
				return Response.text("1");
			}
			double last = num(us, "last");
			return Response.text("D#" + String.join(";", data.get("update", "US").get("time"), "", us.get("id") + ".US",
					name(us, lang(r)), us.get("last"), change(us), changePct(us) + "%", us.get("low"), us.get("high"), "100",
					fmt(last - 0.01, 2), fmt(last + 0.01, 2), us.get("open"), us.get("prev"), fmt(last * 0.8, 2),
					fmt(last * 1.2, 2), us.get("volume"), "", "", us.get("eps"), fmt(last / num(us, "eps"), 2),
					fmt(num(us, "dps") / last * 100, 2), "", us.get("exchange"), "", "", "", "", "", fmt(last * 0.95, 2),
					fmt(last * 1.05, 2), fmt(last * 0.9, 2), fmt(last * 1.1, 2)));
		});
		// USQuote2's real-time quote ("56", fc[a|s|t]data.../getQuote?grp0=IBM.US|32,16,-1): the
		// FS/GS/RS/US text, one record of 23 unit-separated fields as USQuote2Activity reads them
		// (see usRealTimeRecord); an unknown symbol gets an empty record.
		for (String host : new String[] { "fcadata", "fcsdata", "fctdata" }) {
			server.route(host + ".marketdata.example/g2ce/Quote/getQuote", r -> {
				String symbol = r.param("grp0", "").split("\\|")[0].toUpperCase(Locale.ROOT).replace(".US", "");
				Map<String, String> us = data.get("us", symbol);
				return Response.text(us == null ? "" : usRealTimeRecord(us, host.charAt(2) == 'a' ? "en" : host.charAt(2) == 's' ? "sc" : "tc",
						data.get("update", "US").get("time")) + "\u001e\u001d\u001c");
			});
		}
		// AQuote ("57"): "100#meter#header|" + base64 of the UTF-8 record, cut by the FS/GS/RS/US
		// separators: 62 fields as AQuoteActivity reads them (see aShareRecord); "1#meter# " = unknown
		// code (the parser reads a third, blank, part); symbol=0 ("60", the meter only) gets the
		// envelope with a blank part. The symbol is looked up as sent; each real-time quote (real=1)
		// uses up one of the market's meter (data set row "meter").
		for (String path : new String[] { "getsnapshotquoteSH.ashx", "GetSnapshotQuoteSZ.ashx" }) {
			server.route(WWW + path, r -> {
				Map<String, String> meter = data.get("meter", path.contains("SZ") ? "SZ" : "SH");
				Map<String, String> a = data.get("a", r.param("symbol", ""));
				if ("0".equals(r.param("symbol", ""))) {
					return Response.text("100#" + meter.get("count") + "# ");
				}
				if (a == null || path.contains("SZ") != a.get("id").compareTo("600000") < 0) {
					return Response.text("1#" + meter.get("count") + "# ");
				}
				String count;
				synchronized (meter) {
					if ("1".equals(r.param("real", "0"))) {
						meter.put("count", "" + Math.max(0, Integer.parseInt(meter.get("count")) - 1));
					}
					count = meter.get("count");
				}
				return Response.text("100#" + count + "#" + a.get("id") + "|" + java.util.Base64.getEncoder().encodeToString(
						(aShareRecord(a, lang(r), r.param("real", "0"), data.get("update", "CN").get("time")) + "\u001e\u001d\u001c").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
			});
		}
		// Broker-name pages (MWinnerService): "|" records code;name of the broker rows, bkrIDEng/Gb/Chi in en/sc/tc.
		for (String page : new String[] { "Eng:en", "Gb:sc", "Chi:tc" }) {
			server.route("data1.marketdata.example/bkrID" + page.split(":")[0] + ".htm", r -> {
				List<String> records = new ArrayList<>();
				for (Map<String, String> broker : data.rows("broker")) {
					records.add(broker.get("id") + ";" + name(broker, page.split(":")[1]));
				}
				return Response.text(String.join("|", records));
			});
		}
		// PushClient's feed (CONNECT quote-feed-a|b.example:443, plain text lines, ISO-8859-1):
		// "L#P#code6" subscribes a quote (answered by a full "Q#X#..." snapshot), "T#P#code6" trades
		// ("Q#Z#" + the last trades), "B#P#code6" the broker queue ("Q#Y#code#bid#ask", ids with +n/-n
		// level markers), "D#x#code6" drops one, "A#I#1" turns the index lines on ("A#I#F#rec#rec");
		// every 3 s the subscribed codes get "Q#L#" snapshot and "Q#Q#"/"Q#P#" depth updates (and
		// trades, brokers and indices when asked), which also keeps the client's 10 s read timeout
		// from firing.
		for (String host : new String[] { "quote-feed-a.example", "quote-feed-b.example" }) {
			server.tunnel(host, (socket, h, p) -> {
				socket.setSoTimeout(3000);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
				OutputStream out = socket.getOutputStream();
				Set<String> subscribed = ConcurrentHashMap.newKeySet();
				Set<String> trades = ConcurrentHashMap.newKeySet();
				Set<String> brokers = ConcurrentHashMap.newKeySet();
				boolean indices = false;
				int tick = 0;
				while (true) {
					String line;
					try {
						line = in.readLine();
					} catch (SocketTimeoutException e) {
						tick++;
						StringBuilder batch = new StringBuilder();
						for (String code : subscribed) {
							Map<String, String> hk = data.get("hk", code.substring(1));
							batch.append("Q#L#").append(code).append('#').append(feedSnapshot(data, hk, tick)).append("\r\n");
							batch.append("Q#Q#").append(code).append('#').append(depth(data, hk, -1)).append("\r\n");
							batch.append("Q#P#").append(code).append('#').append(depth(data, hk, 1)).append("\r\n");
							if (brokers.contains(code)) {
								batch.append("Q#Y#").append(code).append('#').append(brokerQueue(data, code, tick)).append("\r\n");
							}
							if (trades.contains(code)) {
								batch.append("Q#T#").append(code).append('#').append(feedTrade(data, hk, tick)).append("\r\n");
							}
						}
						if (indices) {
							batch.append(feedIndices(data, tick)).append("\r\n");
						}
						out.write(batch.toString().getBytes(ISO_8859_1));
						out.flush();
						continue;
					}
					if (line == null) {
						return;
					}
					String[] f = line.split("#");
					String reply = null;
					if (f.length == 3 && f[0].equals("A") && f[1].equals("I")) {
						indices = f[2].equals("1");
						reply = indices ? feedIndices(data, tick) : null;
					} else if (f.length == 3 && f[0].equals("D")) {
						(f[1].equals("T") ? trades : f[1].equals("B") ? brokers : subscribed).remove(f[2]);
					} else if (f.length == 3) {
						Map<String, String> hk = data.get("hk", f[2].length() == 6 ? f[2].substring(1) : "");
						if (hk == null) {
							// an unknown code: a snapshot with a blank name, which the screen refuses
							reply = f[0].equals("L") ? "Q#X#" + f[2] + "#;0;;0;0;0;0;0;0;;0;0;0;;1;0" + ";".repeat(20)
									+ "#0;0;0;0;0;0;0;0;0#0#0# " : null;
						} else if (f[0].equals("L")) {
							subscribed.add(f[2]);
							reply = "Q#X#" + f[2] + "#" + nameRecord(data, hk, f[1]) + "#" + feedSnapshot(data, hk, tick) + "#" + depth(data, hk, -1)
									+ "#" + depth(data, hk, 1) + "# #" + feedAuction(data.get("auction", hk.get("id")));
						} else if (f[0].equals("T")) {
							trades.add(f[2]);
							reply = "Q#Z#" + f[2] + "#" + feedTrade(data, hk, 0) + "|" + feedTrade(data, hk, 1) + "|" + feedTrade(data, hk, 2);
						} else if (f[0].equals("B")) {
							brokers.add(f[2]);
							reply = "Q#Y#" + f[2] + "#" + brokerQueue(data, f[2], tick);
						}
					}
					if (reply != null) {
						out.write((reply + "\r\n").getBytes(ISO_8859_1));
						out.flush();
					}
				}
			});
		}
	}

	/**
	 * Field 1 S: symbol;S;name;last;bid;ask;open;prev;chg;chg%;high;low;volume;turnover;eps;yield;pe;lot;mktcap;52wH;52wL;
	 * time;payout;suspended;auction and VCM fields. W (warrant): ...;turnover;moneyness;strike;time;premium;eff. gearing;delta;IV;underlying;;days;
	 * lot;N. C (CBBC): ...;turnover;moneyness;strike;time;call price;spot vs call;premium;gearing;underlying;;days;lot;N.
	 * Bid/ask, payout and the warrant figures come from the code's "quote" row, market cap from "profile", the 52-week
	 * range from "w52", the time from the HK update row.
	 */
	static String snapshotRecord(MarketData data, Map<String, String> hk, String lang) {
		double last = num(hk, "last");
		String turnover = fmt(last * num(hk, "volume"), 0);
		Map<String, String> q = data.get("quote", hk.get("id"));
		String time = data.get("update", "HK").get("time").replace('/', '-');
		if (hk.containsKey("warrant") || hk.containsKey("cbbc")) {
			boolean call = "C".equals(hk.get("warrant")) || "bull".equals(hk.get("cbbc"));
			double spot = num(data.get("hk", hk.get("underlying")), "last"), strike = num(hk.containsKey("cbbc") ? q : hk, "strike");
			double cost = last * num(q, "ratio"), gearing = spot / cost;
			String premium = fmt(((call ? strike + cost - spot : spot - strike + cost) / spot) * 100, 1) + "%";
			String moneyness = Math.abs(spot - strike) < 0.005 * spot ? "ATM" : spot > strike == call ? "ITM" : "OTM";
			String days = "" + java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(time.substring(0, 10)),
					java.time.LocalDate.parse(hk.get("expiry"), java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
			String head = String.join(";", hk.get("id"), hk.containsKey("cbbc") ? "C" : "W", name(hk, lang), hk.get("last"));
			String tail = String.join(";", hk.get("underlying"), "", days, hk.get("lot"), "N");
			if (hk.containsKey("cbbc")) {
				return String.join(";", head, hk.get("prev"), change(hk), changePct(hk), q.get("bid"), q.get("ask"), hk.get("open"),
						hk.get("high"), hk.get("low"), hk.get("volume"), turnover, moneyness, fmt(strike, 2), time,
						hk.get("call"), fmt((spot / num(hk, "call") - 1) * 100, 1) + "%", premium, fmt(gearing, 1), tail);
			}
			return String.join(";", head, hk.get("prev"), change(hk), changePct(hk), q.get("bid"), q.get("ask"), hk.get("open"),
					hk.get("high"), hk.get("low"), hk.get("volume"), turnover, moneyness, hk.get("strike"), time, premium,
					fmt(gearing * Math.abs(num(q, "delta")), 1), q.get("delta"), q.get("iv") + "%", tail);
		}
		Map<String, String> profile = data.get("profile", hk.get("id")), w52 = data.get("w52", hk.get("id"));
		return String.join(";", hk.get("id"), "S", name(hk, lang), hk.get("last"), q.get("bid"), q.get("ask"),
				hk.get("open"), hk.get("prev"), change(hk), changePct(hk), hk.get("high"), hk.get("low"), hk.get("volume"),
				turnover, hk.containsKey("pe") ? fmt(last / num(hk, "pe"), 3) : "0",
				hk.getOrDefault("yield", "N/A"), hk.getOrDefault("pe", "N/A"), hk.get("lot"), profile == null ? "N/A" : profile.get("mktcap"),
				w52 == null ? "N/A" : w52.get("high"), w52 == null ? "N/A" : w52.get("low"), time, q.getOrDefault("payout", "N/A"), "N",
				auctionFields(data.get("auction", hk.get("id"))));
	}

	/** An "auction" row's CAS and POS figures in the order both the snapshot and the feed send them. */
	private static final String[] CAS_FIELDS = { "ref", "lower", "upper", "side", "imbalance" },
			POS_FIELDS = { "ref", "buylow", "buyhigh", "selllow", "sellhigh", "imbalance", "side" };

	/**
	 * Fields 24 on of a stock: sequence;IEP;IEV;CAS status;CAS ref;lower;upper;side;imbalance;VCM status;VCM rows
	 * (ref^lower^upper^start^end);POS status;POS ref;buy low;buy high;sell low;sell high;imbalance;side;category
	 * (CAS, POS or NO); statuses Y in the session, N outside it, X for a code with no "auction" row.
	 */
	private static String auctionFields(Map<String, String> a) {
		if (a == null) {
			return String.join(";", "", "0", "0", "X", "", "", "", "", "", "X", "X", "", "", "", "", "", "", "", "NO");
		}
		boolean cas = "CAS".equals(a.get("session")), pos = "POS".equals(a.get("session"));
		List<String> f = new ArrayList<>(List.of("", a.get("iep"), a.get("iev"), cas ? "Y" : "N"));
		for (String key : CAS_FIELDS) {
			f.add(cas ? a.get(key) : "");
		}
		f.add(a.containsKey("vcm") ? "Y" : "N");
		if (a.containsKey("vcm")) {
			f.addAll(List.of(a.get("vcm").split(";")));
		}
		f.add(pos ? "Y" : "N");
		for (String key : POS_FIELDS) {
			f.add(pos ? a.get(key) : "");
		}
		f.add(a.get("session"));
		return String.join(";", f);
	}

	/** The "|" records of the known HK codes in the ","-separated list, watch-list (layout 1) or snapshot records; "1" none. */
	static String records(MarketData data, String codes, String lang, boolean watch) {
		List<String> records = new ArrayList<>();
		for (String symbol : codes.split(",")) {
			Map<String, String> hk = data.get("hk", pad(symbol, 5));
			if (hk != null) {
				records.add(watch ? watchRecord(data, hk, lang) : snapshotRecord(data, hk, lang));
			}
		}
		return records.isEmpty() ? "1" : String.join("|", records);
	}

	private static String watchRecord(MarketData data, Map<String, String> hk, String lang) {
		return String.join(";", hk.get("id"), name(hk, lang), hk.get("last"), change(hk), changePct(hk),
				data.get("update", "HK").get("time").substring(11),
				hk.get("volume"), fmt(num(hk, "volume") * num(hk, "last"), 0), hk.get("low"), hk.get("high"));
	}

	/**
	 * The A-share record, 62 unit-separated fields: 0 code, 1 name, 2 currency, 3 last, 4 previous
	 * close, 5 suspended (Y/N), 6 high, 7 low, 8 open, 9 volume, 10 turnover, 11 EPS, 12 book value,
	 * 13 dividend, 14 TTM dividend per price squared (the screen shows it times last x 100 as the TTM yield) (eps, bv, div of the data set), 17 shares issued, 18 circulating shares, 19 lot size, 21 trading
	 * sessions (start|end;start|end in epoch ms), 22 average volume a minute (the data set's daily one over 240 minutes), 23 best bid and 24 best ask volume,
	 * 25 upper and 26 lower limit, 27 bid and 28 ask volume (the data set's, spread 1:2:3:4:5 over the five levels), 29 52-week low, 30 52-week high, 31 feed
	 * (R real time, D delayed), 32 last update, 42-51 bid price/volume x5, 52-61 ask price/volume x5.
	 */
	static String aShareRecord(Map<String, String> a, String lang, String real, String time) {
		String[] f = new String[62];
		java.util.Arrays.fill(f, "");
		double last = num(a, "last"), prev = num(a, "prev");
		long day = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).atStartOfDay(java.time.ZoneId.of("Asia/Shanghai"))
				.toInstant().toEpochMilli();
		String[] values = { a.get("id"), name(a, lang), "CNY", a.get("last"), a.get("prev"), "N", a.get("high"), a.get("low"),
				a.get("open"), a.get("volume"), fmt(last * num(a, "volume"), 0), a.get("eps"), a.get("bv"), a.get("div"), fmt(num(a, "div") / last / last, 10) };
		System.arraycopy(values, 0, f, 0, values.length);
		f[17] = a.get("shares");
		f[18] = a.get("float");
		f[19] = a.get("lot");
		f[21] = (day + 5400000L) + "|" + (day + 12600000L) + ";" + (day + 18000000L) + "|" + (day + 25200000L);
		f[22] = fmt(num(a, "avgvol") / 240, 0);
		f[25] = fmt(prev * 1.1, 2);
		f[26] = fmt(prev * 0.9, 2);
		f[27] = a.get("bidvol");
		f[28] = a.get("askvol");
		f[29] = fmt(num(a, "low") * 0.8, 2);
		f[30] = fmt(num(a, "high") * 1.2, 2);
		f[31] = "1".equals(real) ? "R" : "D";
		f[32] = time;
		for (int i = 0; i < 5; i++) {
			f[42 + 2 * i] = fmt(last - 0.01 * (i + 1), 2);
			f[43 + 2 * i] = fmt(num(a, "bidvol") * (i + 1) / 15, 0);
			f[52 + 2 * i] = fmt(last + 0.01 * (i + 1), 2);
			f[53 + 2 * i] = fmt(num(a, "askvol") * (i + 1) / 15, 0);
		}
		f[23] = f[43];
		f[24] = f[53];
		return String.join("\u001f", f);
	}

	/**
	 * USQuote2's real-time record, 23 unit-separated fields: 0 English name, 1 symbol, 2 name, 3
	 * previous close, 4 exchange, 5 dividend per share, 6 EPS, 7 1-month high, 8 1-month low, 9
	 * 3-month high, 10 3-month low, 11 52-week high, 12 52-week low, 13 volume, 14 update time, 15
	 * previous close, 16 last, 17 open, 18 bid, 19 ask, 20 volume, 21 high, 22 low.
	 */
	static String usRealTimeRecord(Map<String, String> us, String lang, String time) {
		double last = num(us, "last");
		return String.join("\u001f", us.get("name.en"), us.get("id") + ".US", name(us, lang), us.get("prev"), us.get("exchange"),
				us.get("dps"), us.get("eps"), fmt(last * 1.05, 2), fmt(last * 0.95, 2), fmt(last * 1.1, 2), fmt(last * 0.9, 2),
				fmt(last * 1.2, 2), fmt(last * 0.8, 2), us.get("volume"), time, us.get("prev"), us.get("last"), us.get("open"),
				fmt(last - 0.01, 2), fmt(last + 0.01, 2), us.get("volume"), us.get("high"), us.get("low"));
	}

	/**
	 * The StockQuote2(s, 4) name record: 36 fields, CAS/VCM/POS flags (Y in the code's "auction" row's session or with
	 * its VCM rows, else N) and category (the session, NO without a row). The 52-week range comes
	 * from the code's "w52" row, the dividend per share and shares issued from "profile" (0 and N/A without one).
	 */
	static String nameRecord(MarketData data, Map<String, String> hk, String period) {
		Map<String, String> profile = data.get("profile", hk.get("id")), w52 = data.get("w52", hk.get("id"));
		String[] f = new String[36];
		java.util.Arrays.fill(f, "");
		f[0] = hk.get("name." + (period.equals("G") ? "sc" : period.equals("C") ? "tc" : "en"));
		f[1] = hk.get("prev");
		f[2] = "";
		f[3] = w52 == null ? "0" : w52.get("high");
		f[4] = w52 == null ? "0" : w52.get("low");
		f[5] = hk.get("lot");
		f[6] = hk.get("prev");
		f[7] = profile == null ? "0" : profile.get("dps");
		f[8] = hk.containsKey("pe") ? fmt(num(hk, "last") / num(hk, "pe"), 3) : "0";
		f[9] = profile == null ? "N/A" : profile.get("shares");
		f[10] = hk.getOrDefault("strike", "0");
		f[11] = hk.getOrDefault("strike", "0");
		f[12] = "0";
		f[13] = "";
		f[14] = hk.containsKey("warrant") ? "21" : "1";
		f[15] = "0";
		f[16] = hk.getOrDefault("underlying", "");
		String expiry = hk.getOrDefault("expiry", "");
		f[17] = expiry.isEmpty() ? "" : expiry.substring(6) + "/" + expiry.substring(4, 6) + "/" + expiry.substring(0, 4);
		Map<String, String> a = java.util.Objects.requireNonNullElse(data.get("auction", hk.get("id")), Map.of("session", "NO"));
		f[32] = "CAS".equals(a.get("session")) ? "Y" : "N";
		f[33] = a.containsKey("vcm") ? "Y" : "N";
		f[34] = "POS".equals(a.get("session")) ? "Y" : "N";
		f[35] = a.get("session");
		// Names go out in the client's charset (G: GB2312, C: Big5) as ISO-8859-1 chars.
		if (!period.equals("E")) {
			f[0] = new String(f[0].getBytes(java.nio.charset.Charset.forName(period.equals("G") ? "GB2312" : "Big5")), ISO_8859_1);
		}
		return String.join(";", f);
	}

	/** parseSnapshot: seq;high;low;open;last;volume;turnover;IEP;IEV (the "auction" row's, else 0), the last price moving a spread (step) with the tick. */
	static String feedSnapshot(MarketData data, Map<String, String> hk, int tick) {
		double last = num(hk, "last") + (tick % 3 - 1) * step(data, hk);
		Map<String, String> a = data.get("auction", hk.get("id"));
		return String.join(";", "" + tick, hk.get("high"), hk.get("low"), hk.get("open"), fmt(last, 3),
				"" + (long) (num(hk, "volume") + tick * 1000), fmt(last * (num(hk, "volume") + tick * 1000), 0),
				a == null ? "0" : a.get("iep"), a == null ? "0" : a.get("iev"));
	}

	/**
	 * The snapshot's auction fields after its status: option (none)#CAS ref;lower;upper;side;imbalance#VCM rows
	 * (ref;lower;upper;start;end, "|"-separated)#POS ref;buy low;buy high;sell low;sell high;imbalance;side, each
	 * blank outside its session (no "auction" row: all blank).
	 */
	private static String feedAuction(Map<String, String> a) {
		String session = a == null ? "NO" : a.get("session");
		return "#" + (session.equals("CAS") ? join(a, CAS_FIELDS) : "")
				+ "#" + (a == null ? "" : String.join("|", a.getOrDefault("vcm", "").split(";")).replace('^', ';'))
				+ "#" + (session.equals("POS") ? join(a, POS_FIELDS) : "");
	}

	private static String join(Map<String, String> row, String... keys) {
		return String.join(";", java.util.Arrays.stream(keys).map(row::get).toList());
	}

	/**
	 * MarketDepth: best price (the code's quote row bid or ask, else a spread off the last) then ten volume;price levels a
	 * spread apart (the queue rows show price, volume), level n queueing n thousandths of the day's volume in whole lots;
	 * side -1 bid, 1 ask.
	 */
	private static String depth(MarketData data, Map<String, String> hk, int side) {
		Map<String, String> q = data.get("quote", hk.get("id"));
		double step = step(data, hk), best = q == null ? num(hk, "last") + side * step : num(q, side < 0 ? "bid" : "ask");
		long lot = (long) num(hk, "lot"), unit = Math.max(1, Math.round(num(hk, "volume") / 1000 / lot)) * lot;
		StringBuilder sb = new StringBuilder(fmt(best, 3));
		for (int i = 0; i < 10; i++) {
			sb.append(';').append((i + 1) * unit).append(';').append(fmt(best + side * step * i, 3));
		}
		return sb.toString();
	}

	/** A trade a;b;price;change (time HHmmss; volume; price; change against the previous close). */
	private static String feedTrade(MarketData data, Map<String, String> hk, int tick) {
		double price = num(hk, "last") + (tick % 3 - 1) * step(data, hk);
		return String.format(Locale.ROOT, "160%d%02d;%d;%s;%s", tick % 10, tick * 7 % 60, 2000 + tick % 5 * 400, fmt(price, 3),
				fmt(price - num(hk, "prev"), 3));
	}

	/**
	 * The broker queue "bid#ask" of a code: the broker rows taken in turn from a place set by the
	 * code and the tick, two brokers at each of the first spreads on the bid side and one or two on
	 * the ask side, levels marked +n (bid) and -n (ask).
	 */
	private static String brokerQueue(MarketData data, String code, int tick) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> broker : data.rows("broker")) {
			ids.add(broker.get("id"));
		}
		int start = (int) ((Long.parseLong(code.replaceAll("\\D", "0")) + tick) % ids.size());
		String[] b = new String[8];
		for (int i = 0; i < b.length; i++) {
			b[i] = ids.get((start + i) % ids.size());
		}
		return String.join(";", b[0], b[1], "+1", b[2], b[3]) + "#" + String.join(";", b[4], "-1", b[5], b[6], "-2", b[7]);
	}

	/** "A#I#F#" then MarketQuote legacy records code;x;time;price;volume;prevClose;x of the indices. */
	private static String feedIndices(MarketData data, int tick) {
		StringBuilder sb = new StringBuilder("A#I#F");
		for (Map<String, String> index : data.rows("index")) {
			sb.append('#').append(String.join(";", index.get("id"), "I", "16:08", fmt(num(index, "last") + tick % 3, 2),
					index.get("turnover"), index.get("prev"), "0"));
		}
		return sb.toString();
	}

	/** The HK spread at the code's last price (the data set's spread bands upper:spread; above them, the last band's). */
	private static double step(MarketData data, Map<String, String> hk) {
		double spread = 0;
		for (String band : data.get("spread", "HK").get("bands").split(",")) {
			spread = Double.parseDouble(band.split(":")[1]);
			if (num(hk, "last") <= Double.parseDouble(band.split(":")[0])) {
				break;
			}
		}
		return spread;
	}

	private static Response html(String text) {
		return new Response(200, "text/html; charset=utf-8", "<html><body>" + text + "</body></html>", List.of());
	}

	private static String lang(Request r) {
		String l = r.param("Language", r.param("language", "en")).toLowerCase(Locale.ROOT);
		return l.equals("sc") || l.equals("tc") ? l : "en";
	}

	static String name(Map<String, String> row, String lang) {
		return row.getOrDefault("name." + lang, row.get("name.en"));
	}

	static String pad(String code, int width) {
		String digits = code.replaceAll("\\D", "");
		return digits.isEmpty() ? "" : String.format("%0" + width + "d", Long.parseLong(digits) % (long) Math.pow(10, width));
	}

	private static double num(Map<String, String> row, String key) {
		return Double.parseDouble(row.get(key));
	}

	private static String change(Map<String, String> row) {
		return fmt(num(row, "last") - num(row, "prev"), 3);
	}

	private static String changePct(Map<String, String> row) {
		return fmt((num(row, "last") - num(row, "prev")) / num(row, "prev") * 100, 2);
	}

	private static String fmt(double value, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}
}
