/*
 * Stand-in quote server (stubs/server), not part of the app: the endpoints of the market-list
 * screens (HK Top 20, constituents, industry top ten, indices, A+H, ADR, forex, commodities), the
 * IPO and corporate-data screens (IPO lists and calendar, sponsor performance, corporate events,
 * dividend history), financial articles and investment advice, each in the format its parser
 * reads, computed from the data set and the request's parameters.
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class MarketRoutes {

	private static final String WWW = StartRoutes.WWW;

	static void register(StubServer server) {
		MarketData data = server.data;
		String time = data.get("update", "HK").get("time");
		// HK Top 20 ("16", delayed; StockQuote2 layout 5) by market_id (1 stocks, 3 warrants, 10 CBBCs)
		// and categoryID (T turnover, V volume, A/B %change up/down, G/L change up/down):
		// symbol;name;last;chg;chg%;vol;turnover;time, volume and turnover as display text.
		server.route("www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx", r -> {
			String market = r.param("market_id", "1");
			String category = r.param("categoryID", "T");
			Comparator<Map<String, String>> order = Comparator.comparingDouble(hk -> switch (category) {
				case "V" -> -num(hk, "volume");
				case "A" -> -pct(hk);
				case "B" -> pct(hk);
				case "G" -> -change(hk);
				case "L" -> change(hk);
				default -> -num(hk, "volume") * num(hk, "last");
			});
			return Response.text(data.rows("hk").stream()
					.filter(hk -> market.equals(hk.containsKey("warrant") ? "3" : hk.containsKey("cbbc") ? "10" : "1"))
					.sorted(order).limit(20).map(hk -> String.join(";", hk.get("id"), name(hk, lang(r)), hk.get("last"), chg(hk),
							fmt(pct(hk), 2), units(num(hk, "volume")), units(num(hk, "volume") * num(hk, "last")), time))
					.collect(Collectors.joining("|")));
		});
		// Type lists ("5", "7", CodeLabel code;label): the industry top-ten list (GetIndustryList, codes
		// from "top") and the constituent industry list (by industry id), the ETF types.
		server.route(WWW + "GetIndustryList.ashx", r -> Response.text(labels(data, "industry", "top", lang(r))));
		server.route(WWW + "GetIndConIndustryListCDF.ashx", r -> Response.text(labels(data, "industry", "id", lang(r))));
		server.route(WWW + "GetETFTypeListCDF.ashx", r -> Response.text(labels(data, "etftype", "id", lang(r))));
		// Constituents ("8"): "flag#" (D = delayed: datatype 2 for indices, 0 for the others) and "|"
		// quotes symbol;name;last;chg;chg%;vol;turnover;high;low;bid;ask (layout 8). The industry
		// stock list asked with a code of the top-ten list answers the industry top-ten rows ("15",
		// layout 3: symbol;name;mktCap;last;PE;chg%;chg10%;change), as GetTopIndustry does.
		server.route(WWW + "GetIndexConstituentCDF.ashx", r -> {
			Map<String, String> members = data.get("members", r.param("symbol", ""));
			List<String> symbols = members == null ? List.of() : List.of(members.get("symbols").split(","));
			return constituents(data, r, "2".equals(r.param("datatype", "2")), hk -> symbols.contains(hk.get("id")));
		});
		// Both industry stock lists answer by the code's list, whichever of the two URLs the
		// industry top-ten screen is pointed at.
		StubServer.Route industryStocks = r -> {
			String code = r.param("indcode", "");
			Map<String, String> industry = data.rows("industry").stream().filter(i -> code.equals(i.get("top"))).findFirst().orElse(null);
			boolean delayed = "0".equals(r.param("datatype", "0"));
			return industry != null ? topTen(data, r, delayed, industry.get("id"))
					: constituents(data, r, delayed, hk -> code.equals(hk.get("industry")));
		};
		server.route(WWW + "GetIndConStockListCDF.ashx", industryStocks);
		server.route(WWW + "GetTopIndustry.ashx", industryStocks);
		server.route(WWW + "GetETFListCDF.ashx", r -> constituents(data, r, "0".equals(r.param("datatype", "0")),
				hk -> r.param("typeid", "").equals(hk.get("etf"))));
		// Indices bar ("90", GetIndexCDF?symbol=110000.HK,110010.HK): "|" records
		// code.HK;I;time;last;change;change%;turnover of the asked index rows, turnover as display text.
		server.route(WWW + "GetIndexCDF.ashx", r -> {
			List<String> records = new ArrayList<>();
			for (String symbol : r.param("symbol", "").split(",")) {
				Map<String, String> index = data.get("index", symbol.replace(".HK", ""));
				if (index != null) {
					records.add(String.join(";", index.get("id") + ".HK", "I", time.substring(time.indexOf(' ') + 1),
							index.get("last"), chg(index), fmt(pct(index), 2) + "%", units(Double.parseDouble(index.get("turnover")))));
				}
			}
			return Response.text(String.join("|", records));
		});
		// Indices page (IndicesActivity WebView): type 1 HK indices, 5 China indices (cnindex rows); tab
		// links carry ?type=1 / ?type=5, a row links mwinner://quote?target=chart&symbol=.
		server.route("wdata.marketdata.example/web/indices.aspx", r -> {
			boolean china = "5".equals(r.param("type", "1"));
			String base = "http://wdata.marketdata.example/web/indices.aspx?productcode=ENT&Language=" + lang(r) + "&pn=" + r.param("pn", "2");
			StringBuilder html = new StringBuilder("<p><a href=\"" + base + "&type=1\">HK</a> | <a href=\"" + base + "&type=5\">China</a></p><table>");
			for (Map<String, String> row : data.rows(china ? "cnindex" : "index")) {
				html.append("<tr><td><a href=\"mwinner://quote?target=chart&symbol=").append(row.get("id")).append("\">")
						.append(name(row, lang(r))).append("</a></td><td>").append(row.get("last")).append("</td><td>")
						.append(signed(change(row), 2)).append("</td><td>").append(signed(pct(row), 2)).append("%</td></tr>");
			}
			return html(html + "</table><p>" + time + "</p>");
		});
		// A+H ("12"): "D#hUpdate;aUpdate;RMB/HKD|desc;Hcode;Hprice;Hchg;H%;Acode;Aprice;Achg;A%;premium" (% only
		// on the two %changes: premium and the changes are parsed as numbers).
		server.route(WWW + "GetAH.ashx", r -> {
			double cnyHkd = num(data.get("fx", "USDHKD"), "bid") / num(data.get("fx", "USDCNY"), "bid");
			// the A shares' update is the China quotes' (update CN), in the HK time's form
			List<String> items = new ArrayList<>(List.of(time + ";" + data.get("update", "CN").get("time").replace('-', '/').substring(0, 16) + ";" + fmt(cnyHkd, 4)));
			for (Map<String, String> a : data.rows("a")) {
				Map<String, String> h = data.get("hk", a.get("hshare"));
				if (h != null) {
					items.add(String.join(";", name(a, lang(r)), h.get("id") + ".HK", h.get("last"), chg(h), fmt(pct(h), 2) + "%",
							a.get("id") + ".SH", a.get("last"), chg(a), fmt(pct(a), 2) + "%",
							fmt((num(a, "last") * cnyHkd / num(h, "last") - 1) * 100, 2)));
				}
			}
			return Response.text("D#" + String.join("|", items));
		});
		// ADR ("27"): "D#hUpdate;adrUpdate;USD/HKD|desc;Hcode;Hprice;H%;ADR;USD;HKD per share;ADR%;ratio;premium%".
		server.route(WWW + "GetADR.ashx", r -> {
			double usdHkd = num(data.get("fx", "USDHKD"), "bid");
			// the ADRs' update is the US quotes' (update US), in the HK time's form
			List<String> items = new ArrayList<>(List.of(time + ";" + data.get("update", "US").get("time").replace('-', '/') + ";" + fmt(usdHkd, 4)));
			for (Map<String, String> us : data.rows("us")) {
				Map<String, String> h = us.containsKey("ratio") ? data.get("hk", us.get("hshare")) : null;
				if (h != null) {
					double hkd = num(us, "last") * usdHkd / num(us, "ratio");
					items.add(String.join(";", name(h, lang(r)), h.get("id") + ".HK", h.get("last"), fmt(pct(h), 2), us.get("id"),
							us.get("last"), fmt(hkd, 3), fmt(pct(us), 2), us.get("ratio"), fmt((hkd / num(h, "last") - 1) * 100, 2)));
				}
			}
			return Response.text("D#" + String.join("|", items));
		});
		// Forex ("28"): "|" records code;name;lastUpdate;ask;bid;high;low before "#"; against HKD the
		// pairs are crossed through USD/HKD.
		server.route(WWW + "GetForex.ashx", r -> {
			boolean hkd = "HKD".equalsIgnoreCase(r.param("against", "USD"));
			Map<String, String> usdHkd = data.get("fx", "USDHKD");
			List<String> items = new ArrayList<>();
			for (Map<String, String> fx : data.rows("fx")) {
				String code = fx.get("id");
				double k = 1;
				boolean usdBase = false;
				String name = name(fx, lang(r));
				if (hkd && !code.endsWith("HKD")) {
					usdBase = code.startsWith("USD");
					k = num(usdHkd, "bid");
					code = (usdBase ? code.substring(3) : code.substring(0, 3)) + "HKD";
					name = name.split("/")[usdBase ? 1 : 0].trim() + " / " + name(usdHkd, lang(r)).split("/")[1].trim();
				}
				// a USD-based pair inverts (CNY/HKD = USD/HKD over USD/CNY: its bid over USD/CNY's ask)
				double bid = usdBase ? k / num(fx, "ask") : num(fx, "bid") * k, ask = usdBase ? k / num(fx, "bid") : num(fx, "ask") * k,
						prev = usdBase ? k / num(fx, "prev") : num(fx, "prev") * k;
				items.add(String.join(";", code, name, time, fmt(ask, 4), fmt(bid, 4), fmt(Math.max(ask, prev), 4), fmt(Math.min(bid, prev), 4)));
			}
			return Response.text(String.join("|", items) + "#" + time);
		});
		// Commodities ("29"): "|" records symbol;name;lastUpdate;high;low;bid;ask before "#".
		server.route(WWW + "GetMetal.ashx", r -> Response.text(data.rows("metal").stream()
				.map(m -> String.join(";", m.get("id"), name(m, lang(r)), time, fmt(Math.max(num(m, "ask"), num(m, "prev")), 2),
						fmt(Math.min(num(m, "bid"), num(m, "prev")), 2), m.get("bid"), m.get("ask")))
				.collect(Collectors.joining("|")) + "#" + time));
		// Current/upcoming IPOs ("31"/"32"): "|" records symbol;name;industry;offer period;lot;entry fee;
		// price ($ range, 0 = N/A);listing date;grey-market price, cut at the last "#"; "1" = none.
		for (String state : new String[] { "current", "upcoming" }) {
			server.route(WWW + "get" + state + "ipo.ashx", r -> {
				List<String> items = new ArrayList<>();
				for (Map<String, String> ipo : ipos(data, state)) {
					String[] price = ipo.get("price").split("-");
					items.add(String.join(";", ipo.get("id"), name(ipo, lang(r)), industry(data, ipo, lang(r)),
							date(ipo.get("start")) + " - " + date(ipo.get("end")), ipo.get("lot"),
							fmt(num(price[price.length - 1]) * num(ipo, "lot") * 1.010077, 2), ipo.get("price"), date(ipo.get("listing")),
							ipo.getOrDefault("grey", "N/A")));
				}
				return Response.text(items.isEmpty() ? "1" : String.join("|", items) + "#" + time);
			});
		}
		// Listed IPOs ("33"): "D#lastUpdate|" then symbol;name;last;industry;IPO price;over-subscription;
		// first-day %;accumulated %;one-lot success;up/down;up/down %;listing date, "#" trailer.
		server.route(WWW + "getListedipo.ashx", r -> {
			List<String> items = new ArrayList<>(List.of("D#" + time));
			for (Map<String, String> ipo : ipos(data, "listed")) {
				double price = num(ipo, "price"), first = num(ipo, "first"), last = num(ipo, "last");
				items.add(String.join(";", ipo.get("id"), name(ipo, lang(r)), ipo.get("last"), industry(data, ipo, lang(r)), ipo.get("price"),
						ipo.get("over"), signed((first / price - 1) * 100, 2) + "%", fmt((last / price - 1) * 100, 2) + "%", ipo.get("success"),
						signed(last - first, 3), signed((last / first - 1) * 100, 2) + "%", date(ipo.get("listing"))));
			}
			return Response.text(items.size() == 1 ? "1" : String.join("|", items) + "#" + time);
		});
		// IPO calendar ("39"): "|" records yyyy-MM-dd;status;name of the month's subscription start/end
		// and listing days, "#" trailer.
		server.route(WWW + "GetIPOEvents.ashx", r -> {
			String month = String.format(Locale.ROOT, "%s%02d", r.param("year", ""), Integer.parseInt(r.param("month", "0")));
			List<String> items = new ArrayList<>();
			for (Map<String, String> ipo : data.rows("ipo")) {
				for (String status : new String[] { "start", "end", "listing" }) {
					if (ipo.get(status).startsWith(month)) {
						items.add(date(ipo.get(status)).replace('/', '-') + ";" + status + ";" + ipo.get("id") + " " + name(ipo, lang(r)));
					}
				}
			}
			return Response.text(items.isEmpty() ? "1" : String.join("|", items) + "#" + time);
		});
		// Sponsor performance ("49"): "time#D|" then name;IPOs;first-day rises;drops;avg first-day %;
		// avg accumulated %;best;best %;worst;worst % over the listed IPOs of each sponsor.
		server.route(WWW + "GetSponsorPerformance.ashx", r -> {
			Map<String, List<Map<String, String>>> bySponsor = new LinkedHashMap<>();
			ipos(data, "listed").forEach(ipo -> bySponsor.computeIfAbsent(ipo.get("sponsor"), k -> new ArrayList<>()).add(ipo));
			List<String> items = new ArrayList<>(List.of("D"));
			bySponsor.forEach((sponsor, list) -> {
				Comparator<Map<String, String>> byFirst = Comparator.comparingDouble(ipo -> num(ipo, "first") / num(ipo, "price"));
				Map<String, String> best = list.stream().max(byFirst).get(), worst = list.stream().min(byFirst).get();
				items.add(String.join(";", sponsor, "" + list.size(), "" + list.stream().filter(i -> num(i, "first") > num(i, "price")).count(),
						"" + list.stream().filter(i -> num(i, "first") < num(i, "price")).count(),
						fmt(list.stream().mapToDouble(i -> (num(i, "first") / num(i, "price") - 1) * 100).average().getAsDouble(), 2) + "%",
						fmt(list.stream().mapToDouble(i -> (num(i, "last") / num(i, "price") - 1) * 100).average().getAsDouble(), 2) + "%",
						name(best, lang(r)), fmt((num(best, "first") / num(best, "price") - 1) * 100, 2) + "%",
						name(worst, lang(r)), fmt((num(worst, "first") / num(worst, "price") - 1) * 100, 2) + "%"));
			});
			return Response.text(time + "#" + String.join("|", items));
		});
		// Corporate events. "37" (date=yyyyMM): "notes#" then "|" items type;type name;yyyy-MM-dd;code;
		// company and, by type, RA: text; DA: x;ex-date;particular;book close;payable date. "38"
		// (symbol=, datatype=2): results announcements type;type name;date;code;company;text. "1" = none.
		server.route(WWW + "GetCorpEventsCDF.ashx", r -> {
			boolean results = "2".equals(r.param("datatype", "1"));
			String month = r.param("date", ""), symbol = r.param("symbol", "");
			List<String> items = new ArrayList<>();
			for (Map<String, String> e : data.rows("event")) {
				if (results ? symbol.equals(e.get("symbol")) || "0".equals(symbol) : e.get("date").startsWith(month)) {
					items.add(String.join(";", "RA", text(e, "type", lang(r)), date(e.get("date")).replace('/', '-'), e.get("symbol"),
							name(data.get("hk", e.get("symbol")), lang(r)), text(e, "text", lang(r))));
				}
			}
			for (Map<String, String> d : results ? List.<Map<String, String>>of() : data.rows("dividend")) {
				if (d.get("exdate").startsWith(month)) {
					items.add(String.join(";", "DA", text(d, "type", lang(r)), date(d.get("exdate")).replace('/', '-'), d.get("symbol"),
							name(data.get("hk", d.get("symbol")), lang(r)), "", date(d.get("exdate")), d.get("amount"),
							date(d.get("bookclose")), date(d.get("paydate"))));
				}
			}
			return Response.text(items.isEmpty() ? "1" : text(data.get("note", "events"), "text", lang(r)) + "#" + String.join("|", items));
		});
		// Dividend history ("22"): "0;totalPages;count|" then symbol;name;announced;year end;particular (the row's own, else type and amount);
		// ex-date;book close;payable;event;type records, PageSize a page, "#" trailer.
		server.route(WWW + "GetDividendHistory.ashx", r -> {
			String symbol = r.param("symbol", "");
			List<Map<String, String>> all = data.rows("dividend").stream().filter(d -> symbol.isEmpty() || symbol.equals(d.get("symbol"))).toList();
			int size = Integer.parseInt(r.param("PageSize", "20")), page = Integer.parseInt(r.param("PageNo", "1"));
			List<String> items = new ArrayList<>(List.of("0;" + (all.size() + size - 1) / size + ";" + all.size()));
			all.stream().skip((long) (page - 1) * size).limit(size).forEach(d -> items.add(String.join(";", d.get("symbol"),
					name(data.get("hk", d.get("symbol")), lang(r)), date(d.get("announced")), d.get("yearend"), d.containsKey("particular.en") ? text(d, "particular", lang(r))
							: text(d, "type", lang(r)) + " " + d.get("amount"), date(d.get("exdate")), date(d.get("bookclose")), date(d.get("paydate")), text(d, "type", lang(r)),
					text(d, "kind", lang(r)))));
			return Response.text(String.join("|", items) + "#" + time);
		});
		// Financial articles ("18"/"19", typeId 3 special, 4 people): "count#" then "|" records
		// id;title;summary;time, at most pageSize; the article page (WebView) by artid.
		server.route(WWW + "GetFinArticleCDF.ashx", r -> {
			String lang = lang(r.param("languageId", "en"));
			List<String> items = data.rows("article").stream().filter(a -> r.param("typeId", "").equals(a.get("type")))
					.limit(Integer.parseInt(r.param("pageSize", "5")))
					.map(a -> String.join(";", a.get("id"), text(a, "title", lang), text(a, "summary", lang), a.get("time"))).toList();
			return Response.text(items.size() + "#" + String.join("|", items));
		});
		server.route(WWW + "finarticle/facontent.aspx", r -> {
			Map<String, String> a = data.get("article", r.param("artid", ""));
			return a == null ? Response.NOT_FOUND : html("<h3>" + text(a, "title", lang(r)) + "</h3><p>" + a.get("time") + "</p><p>"
					+ text(a, "body", lang(r)) + "</p>");
		});
		// Investment advice ("36", rating 5 bullish / 1 bearish, model_id 5 head & shoulders / 8
		// golden cross): "signal time#comment;model|" then symbol;short name;run id; "1" = no signal.
		// LivePickChart.aspx (WebView): the pick's quote.
		server.route(WWW + "GetAILivePickCDF.ashx", r -> {
			Map<String, String> pick = data.get("livepick", r.param("rating", "") + "-" + r.param("model_id", ""));
			if (pick == null) {
				return Response.text("1");
			}
			List<String> items = new ArrayList<>(List.of(text(pick, "comment", lang(r)) + ";" + r.param("model_id", "")));
			for (String symbol : pick.get("symbols").split(",")) {
				items.add(symbol + ";" + name(data.get("hk", symbol), lang(r)) + ";" + pick.get("run"));
			}
			return Response.text(time + "#" + String.join("|", items));
		});
		server.route(WWW + "LivePickChart.aspx", r -> {
			Map<String, String> hk = data.get("hk", r.param("symbol", ""));
			return hk == null ? Response.NOT_FOUND : html("<h3>" + name(hk, lang(r)) + " (" + hk.get("id") + ")</h3><p>" + hk.get("last") + " "
					+ (change(hk) > 0 ? "+" : "") + chg(hk) + " (" + signed(pct(hk), 2) + "%)</p><p>" + ("5".equals(r.param("rating", "")) ? "Bullish" : "Bearish")
					+ " signal, model " + r.param("model_id", "") + ", run " + r.param("run_id", "") + "</p>");
		});
	}

	/** flag#quotes in StockQuote2 layout 8 of the HK rows that pass, D when delayed. */
	private static Response constituents(MarketData data, Request r, boolean delayed, Predicate<Map<String, String>> filter) {
		return Response.text((delayed ? "D" : "R") + "#" + data.rows("hk").stream().filter(filter).map(hk -> {
			double last = num(hk, "last");
			Map<String, String> q = data.get("quote", hk.get("id"));
			return String.join(";", hk.get("id"), name(hk, lang(r)), hk.get("last"), chg(hk), fmt(pct(hk), 2), hk.get("volume"),
					fmt(last * num(hk, "volume"), 0), hk.get("high"), hk.get("low"), q.get("bid"), q.get("ask"));
		}).collect(Collectors.joining("|")));
	}

	/** flag#records in StockQuote2 layout 3 of the industry's stocks, by market cap, D when delayed. */
	private static Response topTen(MarketData data, Request r, boolean delayed, String industry) {
		return Response.text((delayed ? "D" : "R") + "#" + data.rows("hk").stream().filter(hk -> industry.equals(hk.get("industry")))
				.sorted(Comparator.comparingDouble(hk -> -marketCap(data.get("profile", hk.get("id"))))).limit(10).map(hk -> {
			Map<String, String> p = data.get("profile", hk.get("id"));
			return String.join(";", hk.get("id"), name(hk, lang(r)), p == null ? "N/A" : p.get("mktcap"), hk.get("last"),
					hk.getOrDefault("pe", "N/A"), fmt(pct(hk), 2) + "%", (p == null ? "0.00" : p.get("chg10")) + "%", chg(hk));
		}).collect(Collectors.joining("|")));
	}

	/** A profile's market cap ("1182.5B", "820M") as a number; 0 without one. */
	private static double marketCap(Map<String, String> profile) {
		String cap = profile == null ? "0" : profile.get("mktcap");
		double unit = cap.endsWith("B") ? 1e9 : cap.endsWith("M") ? 1e6 : 1;
		return num(cap.replaceAll("[BM]$", "")) * unit;
	}

	private static String labels(MarketData data, String type, String key, String lang) {
		return data.rows(type).stream().filter(row -> row.containsKey(key)).map(row -> row.get(key) + ";" + name(row, lang))
				.collect(Collectors.joining("|"));
	}

	private static List<Map<String, String>> ipos(MarketData data, String state) {
		return data.rows("ipo").stream().filter(ipo -> state.equals(ipo.get("state"))).toList();
	}

	private static String industry(MarketData data, Map<String, String> ipo, String lang) {
		Map<String, String> industry = data.get("industry", ipo.getOrDefault("industry", ""));
		return industry == null ? "N/A" : name(industry, lang);
	}

	private static Response html(String body) {
		return new Response(200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>", List.of());
	}

	private static String lang(Request r) {
		return lang(r.param("Language", r.param("language", "en")));
	}

	private static String lang(String l) {
		l = l.toLowerCase(Locale.ROOT);
		return l.equals("sc") || l.equals("tc") ? l : "en";
	}

	private static String name(Map<String, String> row, String lang) {
		return text(row, "name", lang);
	}

	private static String text(Map<String, String> row, String key, String lang) {
		return row.getOrDefault(key + "." + lang, row.get(key + ".en"));
	}

	/** yyyyMMdd as yyyy/MM/dd. */
	private static String date(String yyyyMMdd) {
		return LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
	}

	private static double num(Map<String, String> row, String key) {
		return num(row.get(key));
	}

	private static double num(String text) {
		return Double.parseDouble(text);
	}

	private static double change(Map<String, String> row) {
		return num(row, "last") - num(row, "prev");
	}

	/** The change with 3 decimals below $10, else 2. */
	private static String chg(Map<String, String> row) {
		return fmt(change(row), num(row, "last") < 10 ? 3 : 2);
	}

	private static double pct(Map<String, String> row) {
		return change(row) / num(row, "prev") * 100;
	}

	private static String fmt(double value, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}

	private static String signed(double value, int decimals) {
		return (value > 0 ? "+" : "") + fmt(value, decimals);
	}

	/** 21534000 as 21.53M. */
	static String units(double value) {
		return value >= 1e9 ? fmt(value / 1e9, 2) + "B" : value >= 1e6 ? fmt(value / 1e6, 2) + "M" : value >= 1e3 ? fmt(value / 1e3, 2) + "K" : fmt(value, 0);
	}
}
