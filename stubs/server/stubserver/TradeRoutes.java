/*
 * Stand-in broker (stubs/server), not part of the app: the trade web server the trading screens call
 * (https://mob01.broker.example:8443/tradeWebServer/<command>, through CONNECT), the quote service's member
 * logon (which the broker login leads to), logout and activation (and the HK spread feed of the trading screen's price ladder). A small in-memory broker (accounts, cash, positions, orders, fund movements,
 * e-IPO applications) seeded from the data set's account, spread and eipo rows; every reply is computed
 * from it and from the request. Bodies come and go as TradeDispatcher codes them: the form field
 * edata = hex of Blowfish-ECB (zero padded, key YOUR_ENCRYPTION_KEY) of "name=value&..."; replies are
 * "R00|fields" (rows: "R00|count|cell;cell|...") or "R01|code|message[|detail]", coded the same way. The cells
 * of each reply stand where the app's result classes read them (after TradeDispatcher's column lists).
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Response;

/**
 * Turns each encrypted trade command into a call on one in-memory broker whose accounts are loaded
 * from the data set the first time they are named and then kept, with their changes, for the life
 * of the server. Every command handler, and the quote logon, logout and activation handlers, runs
 * while holding the broker's lock, so they never run at the same time as one another. The same
 * sequence counter numbers sessions, order ids and fund movements. Commands that need a session
 * fail with SEE520 until a login has set one. A login is either newLoginAuthen, followed by
 * 2FALogin when an OTP is held back, or getSessionID, getSessionKey and then loginAuthen.
 */
final class TradeRoutes {

	static final String BASE = "mob01.broker.example/tradeWebServer/";
	private static final SecretKeySpec KEY = new SecretKeySpec("YOUR_ENCRYPTION_KEY".getBytes(UTF_8), "Blowfish");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static final class Order {
		String id, symbol, side, status, type;
		BigDecimal price;
		long qty, filled;
		BigDecimal fillPrice;
		LocalDateTime time = LocalDateTime.now();
	}

	static final class Account {
		String id, password, name, session = "", quotePassword, status, level, otp, otpCode, positions, secondPassword, expiry;
		BigDecimal cash;
		final Map<String, Long> holdings = new LinkedHashMap<>();
		final List<Order> orders = new ArrayList<>();
		final List<String[]> funds = new ArrayList<>();
		final Map<String, String[]> ipos = new LinkedHashMap<>();
	}

	private final MarketData data;
	private final Map<String, Account> accounts = new HashMap<>();
	/** The trading service's handshakes: gateway session -> account id, code, label of the challenge it was sent. */
	private final Map<String, String[]> challenges = new HashMap<>();
	private int sequence;

	private TradeRoutes(MarketData data) {
		this.data = data;
	}

	static void register(StubServer server) {
		TradeRoutes broker = new TradeRoutes(server.data);
		Map<String, Function<Map<String, String>, String>> commands = Map.ofEntries(
				Map.entry("newLoginAuthen", broker::login), Map.entry("getSpreadTable", broker::spreads),
				Map.entry("2FALogin", broker::secondFactor),
				Map.entry("getSessionID", broker::gatewaySession), Map.entry("getSessionKey", broker::sessionKey),
				Map.entry("loginAuthen", broker::counterLogin),
				Map.entry("getSecondPwdKey", q -> broker.withSession(q, a -> broker.challenge(a, a.session))),
				Map.entry("secondPwdLogin", q -> broker.withSession(q, a -> broker.secondPasswordLogin(a, q))),
				Map.entry("preCheckOrder", q -> broker.withSession(q, a -> broker.check(a, q))),
				Map.entry("PlaceOrder", q -> broker.withSession(q, a -> broker.place(a, q))),
				Map.entry("UpdateOrder", q -> broker.withSession(q, a -> broker.modify(a, q))),
				Map.entry("CancelOrder", q -> broker.withSession(q, a -> broker.cancel(a, q))),
				Map.entry("getTodayOrder", q -> broker.withSession(q, broker::orders)),
				Map.entry("getOrderDetail", q -> broker.withSession(q, a -> broker.orderDetail(a, q))),
				Map.entry("getPosition", q -> broker.withSession(q, broker::positions)),
				Map.entry("getCashInfo", q -> broker.withSession(q, broker::cash)),
				Map.entry("changeLoginPwd", q -> broker.withSession(q, a -> broker.changePassword(a, q))),
				Map.entry("depositNotice", q -> broker.withAccount(q, a -> broker.fund(a, q, "deposit"))),
				Map.entry("withdrawRequest", q -> broker.withAccount(q, a -> broker.fund(a, q, "withdraw"))),
				Map.entry("getFundHistory", q -> broker.withAccount(q, a -> broker.fundHistory(a, q))),
				Map.entry("getEIPOList", broker::ipoList),
				Map.entry("applyEIPO", q -> broker.withAccount(q, a -> broker.applyIpo(a, q))),
				Map.entry("getEIPOHistory", q -> broker.withAccount(q, broker::ipoHistory)),
				Map.entry("cancelEIPO", q -> broker.withAccount(q, a -> broker.cancelIpo(a, q))));
		commands.forEach((command, handler) -> server.route(BASE + command, r -> {
			String reply;
			Map<String, String> q = query(new String(cipher(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(r.param("edata", ""))), UTF_8));
			// the trading service's gateway holds its session in the cookie its handshake (500) was given
			q.putIfAbsent("sessionId", r.param("Cookie", "").replaceFirst("^session=", ""));
			synchronized (broker) {
				reply = handler.apply(q);
			}
			return new Response(200, "text/plain; charset=utf-8", HexFormat.of().withUpperCase().formatHex(cipher(Cipher.ENCRYPT_MODE, reply.getBytes(UTF_8))),
					command.equals("loginAuthen") && reply.startsWith("R00") ? List.of("Set-Cookie: session=" + q.get("sessionId")) : List.of());
		}));
		// The quote service's members (LoginActivity, LogonTask): the data set's quotemember rows (md5 of the password), or
		// the quote credentials the broker login handed out, logging on as the member the account row names. Logon answers
		// "0#id;token;product group;level;rank;sh;sz;us;realtime;refresh;ten depth" or "code#message"; logout and activation "0[#message]".
		String login = "logon.marketdata.example/product/qwmobile/login/";
		Map<String, String> tokens = new HashMap<>();
		java.util.Set<String> activated = new java.util.HashSet<>();
		server.route(login + "logon.ashx", r -> {
			synchronized (broker) {
				String user = r.param("username", ""), password = r.param("password", "");
				Map<String, String> m = server.data.get("quotemember", user);
				Account a = broker.accounts.get(user);
				if (m == null && a != null && a.quotePassword != null && md5(a.quotePassword).equals(password)) {
					m = server.data.get("quotemember", server.data.get("account", user).get("member"));
				} else if (m == null || !md5(m.get("password")).equals(password)) {
					return Response.text("1#" + server.data.get("quotemessage", "wrong").get("text"));
				} else if (!"1".equals(m.get("activated")) && !activated.contains(user)) {
					return Response.text("2#" + server.data.get("quotemessage", "inactive").get("text"));
				}
				String token = Long.toHexString(System.nanoTime());
				tokens.put(m.get("id"), token);
				return Response.text("0#" + String.join(";", m.get("id"), token, m.get("pg"), m.get("level"), m.get("rank"),
						m.get("sh"), m.get("sz"), m.get("us"), m.get("realtime"), m.get("refresh"), m.get("tendepth")));
			}
		});
		server.route(login + "logout.ashx", r -> {
			synchronized (broker) {
				return Response.text(tokens.remove(r.param("MemberID", "")) != null ? "0"
						: "1#" + server.data.get("quotemessage", "loggedout").get("text"));
			}
		});
		server.route(login + "requestactivation.ashx", r -> {
			synchronized (broker) {
				Map<String, String> m = server.data.get("quotemember", r.param("username", ""));
				if (m == null || !md5(m.get("password")).equals(r.param("password", "")) || r.param("email", "").isEmpty()) {
					return Response.text("1#" + server.data.get("quotemessage", "wrong").get("text"));
				}
				activated.add(m.get("id"));
				return Response.text("0#" + String.format(server.data.get("quotemessage", "activation").get("text"), r.param("email", "")));
			}
		});
		// A logged-on member's real-time quotes (u member, t its logon token, d = sha1(u + "SIGNING_SALT" + t), 8 digits;
		// others 403): type 21, the trading screen's quote of one code; types 24 and 27, the codes of a list; type 23,
		// HK Top 20 of market stockid (1 stocks, 3 warrants, 10 CBBCs) by category (T turnover,
		// V volume, A/B %change up/down, G/L change up/down), "|" records symbol;name;last;chg;chg%;time;vol;turnover;low;high, volume and turnover as display text, the time
		// (HH:mm:ss, the server clock's) to the second, as the lists are polled seconds apart.
		server.route("mpdata.quotes.example/servlet/getMobileQuote", r -> {
			String user = r.param("u", ""), token;
			synchronized (broker) {
				token = tokens.get(user);
			}
			if (token == null || !token.equals(r.param("t", "")) || !HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1")
					.digest((user + "SIGNING_SALT" + token).getBytes(UTF_8))).substring(0, 8).equals(r.param("d", ""))) {
				return new Response(403, "text/plain", "Forbidden", List.of());
			}
			String market = r.param("stockid", "1"), category = r.param("category", "T"), lang = r.param("lang", "en");
			List<String> rows = new ArrayList<>();
			if (r.param("type", "").equals("21")) { // the trading screen's quote of the code stockid: the HK snapshot record, "1" unknown
				return Response.text(QuoteRoutes.records(server.data, market, lang, false));
			}
			if (r.param("type", "").equals("24") || r.param("type", "").equals("27")) { // quotes of the codes in stockidList (the trade portfolio)
				return Response.text(QuoteRoutes.records(server.data, r.param("stockidList", ""), lang, true));
			}
			server.data.rows("hk").stream()
					.filter(hk -> market.equals(hk.containsKey("warrant") ? "3" : hk.containsKey("cbbc") ? "10" : "1"))
					.sorted(java.util.Comparator.comparingDouble(hk -> {
						double last = Double.parseDouble(hk.get("last")), prev = Double.parseDouble(hk.get("prev"));
						double volume = Double.parseDouble(hk.get("volume"));
						return switch (category) {
							case "V" -> -volume;
							case "A" -> -(last - prev) / prev;
							case "B" -> (last - prev) / prev;
							case "G" -> prev - last;
							case "L" -> last - prev;
							default -> -volume * last;
						};
					})).limit(Integer.parseInt(r.param("top", "20"))).forEach(hk -> {
						double last = Double.parseDouble(hk.get("last")), prev = Double.parseDouble(hk.get("prev"));
						rows.add(String.join(";", hk.get("id"), hk.get("name." + lang), hk.get("last"), String.format(java.util.Locale.ROOT, "%.3f", last - prev),
								String.format(java.util.Locale.ROOT, "%.2f", (last - prev) / prev * 100), LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")),
								MarketRoutes.units(Double.parseDouble(hk.get("volume"))),
								MarketRoutes.units(Double.parseDouble(hk.get("volume")) * last), hk.get("low"), hk.get("high")));
					});
			return Response.text(String.join("|", rows));
		});
		// SpreadCache's feed (the trading screen's price ladder): the HK bands as JSON, group "01" (no special groups),
		// highest band first ({"P": upper price, "V": spread}; getSpread scans them from the end).
		server.route("data.spreadfeed.example/datafeed/getstockspreadinfo.ashx", r -> {
			List<String> bands = new ArrayList<>();
			for (String band : server.data.get("spread", "HK").get("bands").split(",")) {
				bands.add(0, "{\"P\":" + band.replace(":", ",\"V\":") + "}");
			}
			return new Response(200, "application/json", "{\"HKSpecialGroup\":{},\"HK\":{\"01\":[" + String.join(",", bands) + "]}}", List.of());
		});
	}

	static byte[] cipher(int mode, byte[] in) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
			cipher.init(mode, KEY);
			return cipher.doFinal(java.util.Arrays.copyOf(in, (in.length + 7) / 8 * 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String plain) {
		Map<String, String> q = new HashMap<>();
		for (String pair : plain.replace("\0", "").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return q;
	}

	private static String md5(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
	}

	private static String error(String code, String message) {
		return "R01|" + code + "|" + message;
	}

	private static String rows(List<String> rows) {
		return "R00|" + rows.size() + (rows.isEmpty() ? "" : "|" + String.join("|", rows));
	}

	private Account account(String id) {
		return accounts.computeIfAbsent(id, k -> {
			Map<String, String> row = data.get("account", k);
			if (row == null) {
				return null;
			}
			Account a = new Account();
			a.id = k;
			a.password = row.get("password");
			a.name = row.get("name");
			a.cash = new BigDecimal(row.get("cash"));
			a.status = row.getOrDefault("status", "Y");
			a.level = row.getOrDefault("level", "0");
			a.otp = row.getOrDefault("otp", "");
			a.otpCode = row.getOrDefault("otpCode", "");
			a.positions = row.getOrDefault("positions", "");
			a.secondPassword = row.getOrDefault("secondPassword", "");
			a.expiry = row.getOrDefault("expiry", "");
			for (String h : row.get("holdings").split(",")) {
				a.holdings.put(h.split(":")[0], Long.parseLong(h.split(":")[1]));
			}
			return a;
		});
	}

	private String withAccount(Map<String, String> q, Function<Account, String> then) {
		Account a = account(q.getOrDefault("AccountID", ""));
		for (Account open : accounts.values()) { // the trading service's requests name only their session
			a = a == null && !open.session.isEmpty() && open.session.equals(q.get("sessionId")) ? open : a;
		}
		return a == null ? error("ACC001", "Unknown account") : then.apply(a);
	}

	private String withSession(Map<String, String> q, Function<Account, String> then) {
		return withAccount(q, a -> a.session.isEmpty() || !a.session.equals(q.get("sessionId"))
				? error("SEE520", "Another user login this account!") : then.apply(a));
	}

	/**
	 * 525: cells where LoginInfo reads them after the column list {0,1,6,-,4,5,18,15,-,16,-,2,21,22}, from the
	 * account's row: status (Y, or 1 for a forced password change), reminder level, OTP method (E/S/T, asked
	 * when the status is neither), second-password positions and password expiry. An account waiting for
	 * its one-time password gets its session from 526.
	 */
	private String login(Map<String, String> q) {
		Account a = account(q.getOrDefault("AccountID", ""));
		if (!"1.3.3".equals(q.get("aa_compatible_version"))) {
			return error("VER001", "This version of the app is no longer supported. Please update it.");
		}
		if (a == null || !a.password.equals(q.get("password"))) {
			return error("LOGIN001", "Invalid user ID or password");
		}
		a.quotePassword = Long.toHexString(System.nanoTime());
		String[] f = loginCells(a);
		f[6] = a.expiry.isEmpty() ? "" : DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss").format(LocalDate.parse(a.expiry).atStartOfDay()); // password expiry
		f[15] = a.otp; // OTP method
		f[18] = a.status.equals("Y") || a.status.equals("1") ? newSession(a) : "";
		f[21] = a.status; // login status
		return "R00|" + String.join("|", f);
	}

	private String newSession(Account a) {
		return a.session = "S" + (++sequence) + Long.toHexString(System.nanoTime());
	}

	private static String[] loginCells(Account a) {
		String[] f = new String[23];
		java.util.Arrays.fill(f, "");
		f[0] = a.id; // account id
		f[1] = "1"; // reference ("0": trading password asked on each order)
		f[2] = a.level; // password reminder level
		f[4] = a.id; // quote service user
		f[5] = a.quotePassword;
		f[16] = a.name;
		f[22] = a.positions; // second-password positions
		return f;
	}

	/** 526: the one-time password (the account's seeded code) opens the session the login held back. */
	private String secondFactor(Map<String, String> q) {
		Account a = account(q.getOrDefault("AccountID", ""));
		if (a == null || a.otp.isEmpty() || !a.otpCode.equals(q.get("password"))) {
			return error("OTP001", "Invalid one-time password");
		}
		String[] f = loginCells(a);
		f[18] = newSession(a);
		return "R00|" + String.join("|", f);
	}

	/** 515: a new gateway session for the trading service's handshake. */
	private String gatewaySession(Map<String, String> q) {
		String session = "G" + (++sequence) + Long.toHexString(System.nanoTime());
		challenges.put(session, null);
		return "R00|" + session;
	}

	/** 516, 523: a challenge for the session's account: code and label, 8 random bytes each in hex (SessionStatus). */
	private String challenge(Account a, String session) {
		java.security.SecureRandom random = new java.security.SecureRandom();
		byte[] code = new byte[8], label = new byte[8];
		random.nextBytes(code);
		random.nextBytes(label);
		String[] c = { a.id, HexFormat.of().formatHex(code), HexFormat.of().formatHex(label) };
		challenges.put(session, c);
		return "R00|" + c[1] + "|" + c[2];
	}

	private String sessionKey(Map<String, String> q) {
		Account a = account(q.getOrDefault("AccountID", ""));
		String session = q.getOrDefault("sessionId", "");
		return a == null || !challenges.containsKey(session) ? error("SEE520", "Another user login this account!") : challenge(a, session);
	}

	/**
	 * HashUtil.cipherWithDigest as the app computes its answer: the key's SHA-256 (as Blowfish key) opens the
	 * label and the code; the opened code is closed again under the SHA-256 of the opened label.
	 */
	private static String answer(String key, String label, String code) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			Cipher open = Cipher.getInstance("Blowfish/ECB/NoPadding"), close = Cipher.getInstance("Blowfish/ECB/NoPadding");
			open.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha.digest(key.getBytes(UTF_8)), "Blowfish"));
			byte[] text = open.doFinal(HexFormat.of().parseHex(code)), iv = open.doFinal(HexFormat.of().parseHex(label));
			close.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha.digest(iv), "Blowfish"));
			return HexFormat.of().formatHex(close.doFinal(text));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 500: the counter answers the challenge with the login password; the gateway session becomes the account's. */
	private String counterLogin(Map<String, String> q) {
		String session = q.getOrDefault("sessionId", "");
		String[] c = challenges.remove(session);
		Account a = c == null ? null : account(c[0]);
		if (a == null || !answer(a.password, c[2], c[1]).equalsIgnoreCase(q.getOrDefault("counter", ""))) {
			return error("SEE510", "Invalid counter");
		}
		a.session = session;
		String[] f = new String[11];
		java.util.Arrays.fill(f, "");
		f[0] = a.id;
		f[2] = a.expiry.isEmpty() ? "" : DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss").format(LocalDate.parse(a.expiry).atStartOfDay());
		f[7] = a.id;
		f[8] = a.quotePassword == null ? "" : a.quotePassword;
		f[9] = session;
		f[10] = a.name;
		return "R00|" + String.join("|", f);
	}

	/** 524: the second password's asked characters answer the 523 challenge; a login reply as 525's. */
	private String secondPasswordLogin(Account a, Map<String, String> q) {
		String[] c = challenges.remove(a.session);
		StringBuilder asked = new StringBuilder();
		for (char position : a.positions.toCharArray()) {
			asked.append(a.secondPassword.charAt(position - '1'));
		}
		if (c == null || !answer(asked.toString(), c[2], c[1]).equalsIgnoreCase(q.getOrDefault("secondPwd", ""))) {
			return error("SEE511", "Invalid second password");
		}
		String[] f = loginCells(a);
		f[18] = a.session;
		f[21] = a.status;
		f[22] = ""; // nothing more asked
		return "R00|" + String.join("|", f);
	}

	/** 506: "upper bound<TAB>spread" per band (SpreadTable). */
	private String spreads(Map<String, String> q) {
		List<String> bands = new ArrayList<>();
		for (String band : data.get("spread", "HK").get("bands").split(",")) {
			bands.add(band.replace(':', '\t'));
		}
		return "R00|" + String.join("|", bands);
	}

	private Map<String, String> stock(String symbol) {
		return symbol == null ? null : data.get("hk", symbol);
	}

	private static long pending(Order o) {
		return o.status.equals("In Market") || o.status.equals("Partially Filled") ? o.qty - o.filled : 0;
	}

	private BigDecimal pendingBuy(Account a) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Order o : a.orders) {
			if (o.side.equals("Buy")) {
				sum = sum.add(o.price.multiply(BigDecimal.valueOf(pending(o))));
			}
		}
		return sum;
	}

	private long pendingSell(Account a, String symbol, Order except) {
		long sum = 0;
		for (Order o : a.orders) {
			if (o != except && o.side.equals("Sell") && o.symbol.equals(symbol)) {
				sum += pending(o);
			}
		}
		return sum;
	}

	/** The checks an order (new or changed) must pass; null when it may go. */
	private String validate(Account a, String symbol, String side, String type, BigDecimal price, long qty, Order changed) {
		Map<String, String> stock = stock(symbol);
		if (stock == null) {
			return error("ORD1", "Unknown stock code");
		}
		if (price.signum() <= 0 && !"O".equals(type)) { // only an at-auction order goes without a price
			return error("ORD8", "Please enter a price above zero");
		}
		long lot = Long.parseLong(stock.get("lot"));
		if (qty <= 0 || qty % lot != 0) {
			return error("ORD2", "Quantity must be a multiple of the board lot (" + lot + ")");
		}
		BigDecimal at = price.signum() > 0 ? price : new BigDecimal(stock.get("last"));
		if (side.equals("Buy")) {
			BigDecimal held = changed == null ? BigDecimal.ZERO : changed.price.multiply(BigDecimal.valueOf(pending(changed)));
			if (at.multiply(BigDecimal.valueOf(qty)).compareTo(a.cash.subtract(pendingBuy(a)).add(held)) > 0) {
				return error("ORD3", "Insufficient buying power");
			}
		} else if (qty > a.holdings.getOrDefault(symbol, 0L) - pendingSell(a, symbol, changed)) {
			return error("ORD4", "Insufficient sellable quantity");
		}
		return null;
	}

	private Order order(Account a, String id) {
		for (Order o : a.orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	private String trader(Account a, Map<String, String> q) {
		return a.password.equals(q.get("traderPW")) ? null : error("TRD1", "Invalid trading password");
	}

	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s);
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static long count(String s) {
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** 519: the order as it would go, or the reason it cannot; cancels and changes name an order that is still open. */
	private String check(Account a, Map<String, String> q) {
		String type = q.getOrDefault("OrderType", "New"), failure = trader(a, q);
		Order o = order(a, q.getOrDefault("OrderID", ""));
		if (failure == null && !type.equals("New") && (o == null || pending(o) == 0)) {
			failure = error("ORD5", "The order can no longer be changed");
		}
		if (failure == null && !type.equals("Cancel")) {
			failure = validate(a, q.get("StockCode"), q.getOrDefault("OrderSide", ""), q.get("HKEXOrderType"), decimal(q.get("OrderPrice")),
					count(q.get("OrderQty")), o);
		}
		return failure != null ? failure : "R00|" + type + "|" + q.get("StockCode") + "|" + q.get("OrderSide") + "|" + q.get("OrderPrice")
				+ "|" + q.get("OrderQty") + "|" + decimal(q.get("OrderPrice")).multiply(BigDecimal.valueOf(Math.max(0, count(q.get("OrderQty"))))) + "|HKD";
	}

	/** A limit that reaches the last price (or a market order) trades at once in full, otherwise it queues. */
	private void match(Account a, Order o) {
		BigDecimal last = new BigDecimal(stock(o.symbol).get("last"));
		boolean crosses = o.price.signum() == 0 || (o.side.equals("Buy") ? o.price.compareTo(last) >= 0 : o.price.compareTo(last) <= 0);
		if (!crosses) {
			o.status = o.filled > 0 ? "Partially Filled" : "In Market";
			return;
		}
		long qty = o.qty - o.filled;
		BigDecimal amount = last.multiply(BigDecimal.valueOf(qty));
		a.cash = o.side.equals("Buy") ? a.cash.subtract(amount) : a.cash.add(amount);
		a.holdings.merge(o.symbol, o.side.equals("Buy") ? qty : -qty, Long::sum);
		o.filled = o.qty;
		o.fillPrice = last;
		o.status = "Filled";
	}

	/** 501: the new order's id. */
	private String place(Account a, Map<String, String> q) {
		String failure = trader(a, q);
		String side = q.getOrDefault("OrderSide", "");
		failure = failure != null ? failure
				: validate(a, q.get("StockCode"), side, q.get("HKEXOrderType"), decimal(q.get("OrderPrice")), count(q.get("OrderQty")), null);
		if (failure != null) {
			return failure;
		}
		Order o = new Order();
		o.id = String.valueOf(100000 + ++sequence);
		o.symbol = q.get("StockCode");
		o.side = side;
		o.type = q.getOrDefault("HKEXOrderType", "L");
		o.price = decimal(q.get("OrderPrice"));
		o.qty = count(q.get("OrderQty"));
		a.orders.add(o);
		match(a, o);
		return "R00|" + o.id;
	}

	/** 502: a new price and quantity for an open order. */
	private String modify(Account a, Map<String, String> q) {
		Order o = order(a, q.getOrDefault("order_no", ""));
		if (o == null || pending(o) == 0) {
			return error("ORD5", "The order can no longer be changed");
		}
		BigDecimal price = decimal(q.get("OrderPrice"));
		long qty = count(q.get("OrderQty"));
		String failure = qty < o.filled ? error("ORD6", "Quantity is below the executed quantity")
				: validate(a, o.symbol, o.side, o.type, price, qty, o);
		if (failure != null) {
			return failure;
		}
		o.price = price;
		o.qty = qty;
		match(a, o);
		return "R00|Success";
	}

	/** 503. */
	private String cancel(Account a, Map<String, String> q) {
		Order o = order(a, q.getOrDefault("orderID", ""));
		if (o == null || pending(o) == 0) {
			return error("ORD5", "The order can no longer be changed");
		}
		o.status = "Cancelled";
		return "R00|Success";
	}

	private String name(String symbol) {
		return stock(symbol).get("name.en");
	}

	/** 504: today's orders, cells where OrderDetailRecord reads them after {-,0,1,14,2,3,5,7,10,9,11,-,8}. */
	private String orders(Account a) {
		List<String> rows = new ArrayList<>();
		for (Order o : a.orders) {
			rows.add(String.join(";", o.symbol, o.side.substring(0, 1), o.price.toPlainString(), String.valueOf(o.qty), "",
					String.valueOf(o.filled), "", o.status, o.type, STAMP.format(o.time), o.id, name(o.symbol), "", "", "HKEX"));
		}
		return rows(rows);
	}

	/** 505: one row per execution (one with no execution while none), after {2,3,4,5,7,6,-,8,-,0,-,9,12,10,11}; cell 12 is the reject reason. */
	private String orderDetail(Account a, Map<String, String> q) {
		Order o = order(a, q.getOrDefault("orderId", ""));
		if (o == null) {
			return error("ORD7", "Order not found");
		}
		String price = (o.filled > 0 ? o.fillPrice : o.price).toPlainString();
		return rows(List.of(String.join(";", o.id, "", o.symbol, o.side.substring(0, 1), price, String.valueOf(o.qty),
				String.valueOf(o.filled), String.valueOf(pending(o)), o.status, STAMP.format(o.time), name(o.symbol),
				stock(o.symbol).get("lot"), "")));
	}

	/** 509: holdings, after {-,0,10,2,-,3,-,-,-,13,11,-,6,7}; cell 3 is what open sell orders hold. */
	private String positions(Account a) {
		List<String> rows = new ArrayList<>();
		a.holdings.forEach((symbol, qty) -> {
			if (qty > 0) {
				rows.add(String.join(";", symbol, "", String.valueOf(qty), String.valueOf(pendingSell(a, symbol, null)), "", "", "0", "0", "",
						"", name(symbol), stock(symbol).get("lot"), "", "HKEX"));
			}
		});
		return rows(rows);
	}

	private BigDecimal traded(Account a, String side) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Order o : a.orders) {
			if (o.side.equals(side) && o.filled > 0) {
				sum = sum.add(o.fillPrice.multiply(BigDecimal.valueOf(o.filled)));
			}
		}
		return sum;
	}

	/** 507: after {13,0,1,14,7,-,-,-,-,9,2,3,5,6,-,-,8,-,12} (CashSummary's columns and the cash page's order). */
	private String cash(Account a) {
		BigDecimal market = BigDecimal.ZERO, held = pendingBuy(a), out = BigDecimal.ZERO;
		for (Map.Entry<String, Long> h : a.holdings.entrySet()) {
			market = market.add(new BigDecimal(stock(h.getKey()).get("last")).multiply(BigDecimal.valueOf(h.getValue())));
		}
		for (String[] f : a.funds) {
			out = f[2].equals("withdraw") && f[5].equals("N") ? out.add(new BigDecimal(f[3])) : out;
		}
		String[] f = new String[15];
		java.util.Arrays.fill(f, "0");
		BigDecimal available = a.cash.subtract(held);
		f[0] = available.toPlainString();
		f[1] = held.toPlainString();
		f[2] = traded(a, "Buy").toPlainString();
		f[3] = traded(a, "Sell").toPlainString();
		f[5] = held.toPlainString();
		f[6] = a.cash.toPlainString();
		f[7] = market.divide(BigDecimal.valueOf(2)).toPlainString();
		f[8] = market.toPlainString();
		f[9] = available.subtract(out).toPlainString();
		f[12] = a.cash.add(market).toPlainString();
		f[13] = a.cash.toPlainString();
		f[14] = market.toPlainString();
		return "R00|" + String.join("|", f);
	}

	/** 513. */
	private String changePassword(Account a, Map<String, String> q) {
		if (!a.password.equals(q.get("oldLoginPwd"))) {
			return error("PWD001", "The old password is not correct");
		}
		a.password = q.getOrDefault("newLoginPwd", a.password);
		a.status = "Y";
		a.level = "0";
		return "R00|Success";
	}

	/** 600, 601: a notice waiting for approval ("N"); a withdrawal must fit what can be withdrawn. */
	private String fund(Account a, Map<String, String> q, String type) {
		BigDecimal amount = decimal(q.get("Amount"));
		if (amount.signum() <= 0) {
			return error("FUND001", "Please enter an amount");
		}
		if (type.equals("withdraw") && amount.compareTo(new BigDecimal(cash(a).split("\\|")[10])) > 0) {
			return error("FUND002", "The amount is more than can be withdrawn");
		}
		String currency = q.getOrDefault("Currency", "HKD");
		a.funds.add(new String[] { "F" + (++sequence), currency, type, amount.toPlainString(), SHOWN.format(LocalDateTime.now()), "N",
				"REF" + sequence, "", q.getOrDefault("Remark", ""), currency, q.getOrDefault("Remark", "").isEmpty() ? "-" : q.get("Remark") });
		return "R00|Success";
	}

	/** 602: movements created from FromDate to ToDate (yyyy-MM-dd, a time after it left out), in ContactRecord's cells. */
	private String fundHistory(Account a, Map<String, String> q) {
		LocalDate from = LocalDate.parse(q.get("FromDate").substring(0, 10)), to = LocalDate.parse(q.get("ToDate").substring(0, 10));
		List<String> rows = new ArrayList<>();
		for (String[] f : a.funds) {
			LocalDate day = LocalDate.parse(f[4].substring(0, 10));
			if (!day.isBefore(from) && !day.isAfter(to)) {
				rows.add(String.join(";", f));
			}
		}
		// the fund history screens read "NoRecord" in the error's third field
		return rows.isEmpty() ? error("NoRecord", "NoRecord") + "|NoRecord" : rows(rows);
	}

	/**
	 * 606: the offers still open on Date, in ExtendedClientInfo's cells 1..20 as the e-IPO screens read them
	 * (cell 6 is the margin close date in the list and the loan handling fee in the apply screen: the fee;
	 * cell 18 is "Y" when the offer takes no margin loan).
	 */
	private String ipoList(Map<String, String> q) {
		String day = q.getOrDefault("Date", "").split(" ")[0];
		List<String> rows = new ArrayList<>();
		for (String code : data.get("eipo", "list").get("codes").split(",")) {
			Map<String, String> e = data.get("eipo", code);
			if (e.get("endCash").compareTo(day) >= 0) {
				rows.add(String.join(";", "", e.get("name"), code, "HK", e.get("start"), e.get("endCash"), e.get("loanFee"), e.get("rate"),
						e.get("maxLoan"), e.get("days"), e.get("fee"), e.get("options"), "", e.get("issued"), e.get("price"), "",
						e.get("allot"), "", "Y".equals(e.get("margin")) ? "N" : "Y", "", "Y"));
			}
		}
		return rows(rows);
	}

	/** 607: the subscription for one of the offer's share options, paid in cash less the loan. */
	private String applyIpo(Account a, Map<String, String> q) {
		String code = q.getOrDefault("StockCode", "");
		Map<String, String> e = data.get("eipo", code);
		if (e == null) {
			return error("IPO001", "Unknown offer");
		}
		if (a.ipos.containsKey(code)) {
			return error("IPO002", "You have applied for this offer already");
		}
		for (String option : e.get("options").split("#")) {
			if (option.split("~")[0].equals(q.get("OrderQty"))) {
				BigDecimal amount = new BigDecimal(option.split("~")[1]);
				BigDecimal loan = amount.multiply(decimal(q.get("LoanRatio"))).divide(BigDecimal.valueOf(100));
				BigDecimal pay = amount.subtract(loan).add(new BigDecimal(e.get("fee")))
						.add(loan.signum() > 0 ? new BigDecimal(e.get("loanFee")) : BigDecimal.ZERO);
				if (pay.compareTo(a.cash.subtract(pendingBuy(a))) > 0) {
					return error("IPO003", "Insufficient cash");
				}
				a.cash = a.cash.subtract(pay);
				a.ipos.put(code, new String[] { "", code, q.get("OrderQty"), amount.toPlainString(), loan.toPlainString(),
						loan.multiply(new BigDecimal(e.get("rate"))).multiply(new BigDecimal(e.get("days")))
								.divide(BigDecimal.valueOf(36500), 2, java.math.RoundingMode.HALF_UP).toPlainString(),
						pay.toPlainString(), "HKD", "", "" });
				return "R00|Success";
			}
		}
		return error("IPO004", "Not one of the offer's share options");
	}

	/** 608: applications in ClientInfo's cells 1..9 (code, shares, amount, loan, interest, total, currency, allotted, refund). */
	private String ipoHistory(Account a) {
		List<String> rows = new ArrayList<>();
		a.ipos.values().forEach(f -> rows.add(String.join(";", f)));
		return rows.isEmpty() ? error("NoRecord", "NoRecord") : rows(rows);
	}

	/** 609: withdraws an application and refunds what was paid. */
	private String cancelIpo(Account a, Map<String, String> q) {
		String[] f = a.ipos.remove(q.getOrDefault("StockCode", ""));
		if (f == null) {
			return error("IPO005", "No application for this offer");
		}
		a.cash = a.cash.add(new BigDecimal(f[6]));
		return "R00|Success";
	}
}
