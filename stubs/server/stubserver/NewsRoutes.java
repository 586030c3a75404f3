/*
 * Stand-in quote server (stubs/server), not part of the app: the endpoints of the news, watch-list,
 * 52-week high/low and Portfolio Anywhere screens, each in the format its parser reads, computed
 * from the data set and the request's parameters.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import stubserver.StubServer.Response;

final class NewsRoutes {

	static final String QUOTES = "www.quotes.example/apps/data/iphone/";
	static final String IPHONE = "www.marketdata.example/apps/data/iPhone/";

	static void register(StubServer server) {
		MarketData data = server.data;
		// Headlines ("9", parsed by BaseActivity into Suggestions): "id;headline;body;time" records
		// joined by "|", newest first, filtered by source, category and optional symbol; "" when none.
		for (String name : new String[] { "GetDelayNewsHeadline.ashx", "GetRTNewsHeadline.ashx" }) {
			server.route(QUOTES + name, r -> {
				String lang = r.param("Language", "en"), symbol = r.param("Symbol", "");
				List<Map<String, String>> news = data.rows("news").stream()
						.filter(n -> n.get("source").equals(r.param("SourceID", ""))
								&& n.get("category").equals(r.param("CategoryID", ""))
								&& (symbol.isEmpty() || n.get("symbol").equals(symbol)))
						.sorted((a, b) -> b.get("time").compareTo(a.get("time"))).collect(Collectors.toList());
				int size = Integer.parseInt(r.param("PageSize", "10")), from = (Integer.parseInt(r.param("PageNo", "1")) - 1) * size;
				return Response.text(news.subList(Math.min(from, news.size()), Math.min(from + size, news.size())).stream()
						.map(n -> article(n, lang)).collect(Collectors.joining("|")));
			});
		}
		// One article ("11", one Suggestion): "id;headline;body;time".
		for (String name : new String[] { "GetDelayNewsContent.ashx", "GetRTNewsContent.ashx" }) {
			server.route(QUOTES + name, r -> {
				Map<String, String> n = data.get("news", r.param("newsid", ""));
				return n == null ? Response.NOT_FOUND : Response.text(article(n, r.param("Language", "en")));
			});
		}
		// 52-week highs (categoryID=H) or lows (L) of HK stocks ("34", "flag#records", StockQuote2 layout 8):
		// flag R (DataType=1) or D, records "symbol;name;last;change;change%;volume;turnover;52wHigh;52wLow".
		server.route(IPHONE + "get52weekhighlowcdf.ashx", r -> {
			boolean high = "H".equalsIgnoreCase(r.param("categoryID", "H"));
			List<String> records = new ArrayList<>();
			for (Map<String, String> w : data.rows("w52")) {
				Map<String, String> s = data.get("hk", w.get("id"));
				if (high ? d(s, "high") >= d(w, "high") : d(s, "low") <= d(w, "low")) {
					records.add(String.join(";", s.get("id"), s.get("name." + r.param("Language", "en")), s.get("last"),
							num(change(s), 3), num(change(s) / d(s, "prev") * 100, 2), s.get("volume"),
							num(d(s, "volume") * d(s, "last"), 0), w.get("high"), w.get("low")));
				}
			}
			int size = Integer.parseInt(r.param("Pagesize", "20")), from = (Integer.parseInt(r.param("Pageno", "1")) - 1) * size;
			return Response.text(("1".equals(r.param("DataType", "")) ? "R" : "D") + "#"
					+ String.join("|", records.subList(Math.min(from, records.size()), Math.min(from + size, records.size()))));
		});
		// Portfolio Anywhere: {member, name} and holdings ("seq:symbol:shares:entry:side") per portfolio id, kept across requests.
		Map<String, String[]> portfolios = Collections.synchronizedMap(new TreeMap<>());
		Map<String, List<String[]>> holdings = new ConcurrentHashMap<>();
		AtomicInteger seq = new AtomicInteger(100), pids = new AtomicInteger(900);
		for (Map<String, String> p : data.rows("portfolio")) {
			portfolios.put(p.get("id"), new String[] { p.get("member"), p.get("name") });
			List<String[]> list = Collections.synchronizedList(new ArrayList<>());
			for (String h : p.get("holdings").split(",")) {
				list.add(h.split(":"));
			}
			holdings.put(p.get("id"), list);
		}
		// GetPortfolioCDF datatype=2 (holdings, Portfolio type 0) or 4 (news per holding, type 1):
		// "pid;name#marketValue;profit;profit%;principal;lastUpdate#pageLabel;pageCount|item|…"; "1" = unknown pid.
		// Without a pid (datatype=1): the member's portfolios, "pid;name|…", "1" = none.
		server.route(IPHONE + "GetPortfolioCDF.ashx", r -> {
			if (r.param("pid", "").isEmpty()) {
				List<String> mine = new ArrayList<>();
				synchronized (portfolios) {
					portfolios.forEach((id, p) -> {
						if (p[0].equals(r.param("memberid", ""))) {
							mine.add(id + ";" + p[1]);
						}
					});
				}
				return Response.text(mine.isEmpty() ? "1" : String.join("|", mine));
			}
			String[] owner = portfolios.get(r.param("pid", ""));
			if (owner == null) {
				return Response.text("1");
			}
			Map<String, String> p = Map.of("id", r.param("pid", ""), "name", owner[1]);
			String lang = r.param("language", "en");
			List<String[]> list = new ArrayList<>(holdings.get(p.get("id")));
			double value = 0, cost = 0, profit = 0;
			for (String[] h : list) {
				double[] v = values(data, h);
				value += v[1];
				cost += v[0];
				profit += v[2];
			}
			int size = Integer.parseInt(r.param("pagesize", "20")), page = Integer.parseInt(r.param("pageno", "1"));
			int pages = Math.max(1, (list.size() + size - 1) / size);
			List<String[]> shown = list.subList(Math.min((page - 1) * size, list.size()), Math.min(page * size, list.size()));
			StringBuilder body = new StringBuilder(p.get("id") + ";" + p.get("name") + "#" + num(value, 2) + ";" + num(profit, 2)
					+ ";" + num(cost == 0 ? 0 : profit / cost * 100, 2) + ";" + num(cost, 2) + ";" + data.get("update", "HK").get("time").replace('/', '-') + "#" + page + "/" + pages
					+ ";" + pages);
			for (String[] h : shown) {
				Map<String, String> s = data.get("hk", h[1]);
				if ("4".equals(r.param("datatype", ""))) {
					List<Map<String, String>> news = data.rows("news").stream().filter(n -> n.get("symbol").equals(h[1]))
							.collect(Collectors.toList());
					body.append("|").append(h[1]).append(";").append(s.get("name." + lang)).append(";").append(news.size());
					news.forEach(n -> body.append(";").append(n.get("id")).append(";").append(n.get("headline." + lang)));
				} else {
					double[] v = values(data, h);
					body.append("|").append(String.join(";", h[0], h[1], h[1], s.get("name." + lang), h[4], s.get("last"), h[2],
							h[3], num(v[0], 2), num(change(s), 3), num(change(s) / d(s, "prev") * 100, 2) + "%", num(v[1], 2),
							s.get("industry"), v[2] > 0 ? "+" : "", num(v[2], 2), num(v[2] / v[0] * 100, 2)));
				}
			}
			return Response.text(body.toString());
		});
		// ManagePortfolio: action 1 creates a member's portfolio (answers its id), 3 deletes one, 7 adds a holding, 8 changes
		// one (seq_id), 9 deletes one; a holding needs positive shares and entry price; answers 1 or 0.
		server.route(IPHONE + "ManagePortfolio.ashx", r -> {
			List<String[]> list = holdings.get(r.param("pid", ""));
			String action = r.param("action", ""), seqId = r.param("seq_id", ""), member = r.param("memberid", "");
			String side = "1".equals(r.param("pos", "1")) ? "0" : "1";
			if (action.equals("1") && data.get("quotemember", member) != null && !r.param("pname", "").isBlank()) {
				String pid = String.valueOf(pids.incrementAndGet());
				holdings.put(pid, Collections.synchronizedList(new ArrayList<>()));
				portfolios.put(pid, new String[] { member, r.param("pname", "").trim() });
				return Response.text(pid);
			}
			String[] owner = portfolios.get(r.param("pid", ""));
			if (action.equals("3") && owner != null && owner[0].equals(member)) {
				portfolios.remove(r.param("pid", ""));
				holdings.remove(r.param("pid", ""));
				return Response.text("1");
			}
			if (list == null || !action.matches("[789]")
					|| !action.equals("9") && (data.get("hk", r.param("symbol", "")) == null
							|| !positive(r.param("shares", "")) || !positive(r.param("entry", "")))) {
				return Response.text("0");
			}
			if (action.equals("7")) {
				list.add(new String[] { String.valueOf(seq.incrementAndGet()), r.param("symbol", ""), r.param("shares", "0"),
						r.param("entry", "0"), side });
				return Response.text("1");
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i)[0].equals(seqId)) {
					if (action.equals("9")) {
						list.remove(i);
					} else {
						list.set(i, new String[] { seqId, list.get(i)[1], r.param("shares", "0"), r.param("entry", "0"), side });
					}
					return Response.text("1");
				}
			}
			return Response.text("0");
		});
		// Asset allocation page (WebView): market value per industry.
		server.route(IPHONE + "PortfolioDist.aspx", r -> {
			List<String[]> list = holdings.getOrDefault(r.param("pid", ""), List.of());
			Map<String, Double> byIndustry = new TreeMap<>();
			for (String[] h : list) {
				byIndustry.merge(data.get("hk", h[1]).get("industry"), values(data, h)[1], Double::sum);
			}
			return new Response(200, "text/html; charset=utf-8", "<html><body><table>" + byIndustry.entrySet().stream()
					.map(e -> "<tr><td>" + e.getKey() + "</td><td>" + num(e.getValue(), 2) + "</td></tr>")
					.collect(Collectors.joining()) + "</table></body></html>", List.of());
		});
	}

	private static String article(Map<String, String> n, String lang) {
		String t = n.get("time");
		return String.join(";", n.get("id"), n.get("headline." + lang), n.get("body." + lang),
				t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6));
	}

	/** cost, market value and profit of a holding "seq:symbol:shares:entry:side" (a short gains when the price falls). */
	private static double[] values(MarketData data, String[] h) {
		double shares = Double.parseDouble(h[2]), entry = Double.parseDouble(h[3]), last = d(data.get("hk", h[1]), "last");
		return new double[] { shares * entry, shares * last, (last - entry) * shares * (h[4].equals("0") ? 1 : -1) };
	}

	private static boolean positive(String number) {
		try {
			return Double.parseDouble(number) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static double change(Map<String, String> s) {
		return d(s, "last") - d(s, "prev");
	}

	private static double d(Map<String, String> row, String key) {
		return Double.parseDouble(row.get(key));
	}

	private static String num(double v, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", v);
	}
}
