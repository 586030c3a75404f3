/*
 * Stand-in quote server (stubs/server), not part of the app: replaces the app's market-data servers
 * (hosts *.example), which can't be had. It is an HTTP proxy on 127.0.0.1 that the app reaches
 * through the device proxy setting (http.proxyHost/http.proxyPort), so no URL in the app changes:
 *  - "GET http://host/path?query" is answered by the route registered for host+path (else 404);
 *  - "CONNECT host:port" is answered 200, then the socket goes to the tunnel registered for the
 *    host (the raw TCP quote feed), or else TLS starts (key from the keystore run.sh makes) and the
 *    HTTPS requests inside are routed the same way.
 * Each issue adds its routes in a register(StubServer) class called from the constructor.
 * Usage: java stubserver.StubServer <port> <data file> [<keystore.p12> <password> [<port file>]]
 */
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Unlike a real HTTP proxy, this class never forwards anything to the named host: plain requests
 * and the HTTPS requests inside a CONNECT tunnel are answered only by routes registered here, and
 * an unknown host and path gives 404.
 */
public final class StubServer implements Closeable {

	/** One request: host without port, path, and query (or form body) parameters by case-insensitive name. */
	public record Request(String method, String host, String path, Map<String, String> params) {
		public String param(String name, String fallback) {
			return params.getOrDefault(name, fallback);
		}
	}

	/** One reply; headers are extra "Name: value" lines. */
	public record Response(int status, String type, String body, List<String> headers) {
		public static final Response NOT_FOUND = new Response(404, "text/plain", "Not Found", List.of());

		public static Response text(String body) {
			return new Response(200, "text/plain; charset=utf-8", body, List.of());
		}
	}

	public interface Route {
		Response handle(Request request) throws Exception;
	}

	/** Takes over a CONNECT tunnel's socket after the 200 reply. */
	public interface Tunnel {
		void serve(Socket socket, String host, int port) throws IOException;
	}

	public final MarketData data;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final Map<String, Tunnel> tunnels = new ConcurrentHashMap<>();
	private final ServerSocket server;
	private final SSLSocketFactory tls;

	/** Listens on 127.0.0.1:port (0: any free port) until closed; tls null: no HTTPS. */
	public StubServer(int port, MarketData data, SSLSocketFactory tls) throws IOException {
		this.data = data;
		this.tls = tls;
		MarketRoutes.register(this);
		StartRoutes.register(this);
		NewsRoutes.register(this);
		TradeRoutes.register(this);
		QuoteRoutes.register(this);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "stub-server");
		accept.setDaemon(true);
		accept.start();
	}

	/** Registers the route for a host and path, e.g. "www.marketdata.example/apps/data/iphone/getversion.ashx". */
	public void route(String hostAndPath, Route route) {
		routes.put(hostAndPath.toLowerCase(Locale.ROOT), route);
	}

	public void tunnel(String host, Tunnel tunnel) {
		tunnels.put(host.toLowerCase(Locale.ROOT), tunnel);
	}

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread thread = new Thread(() -> serve(socket), "stub-connection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try (socket) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String[] line = requestLine(in);
			Map<String, String> headers = readHeaders(in);
			if (!line[0].equals("CONNECT")) {
				// Only one request is read per connection, and the reply always carries
				// "Connection: close" and then the socket closes, unlike a keep-alive HTTP/1.1
				// proxy that would read further requests on the same socket.
				answer(out, line[0], headers.get("host"), line[1], headers, in);
				return;
			}
			int colon = line[1].lastIndexOf(':');
			String host = line[1].substring(0, colon).toLowerCase(Locale.ROOT);
			Tunnel tunnel = tunnels.get(host);
			log("CONNECT " + line[1] + (tunnel != null ? " (tunnel)" : tls != null ? " (TLS)" : " -> 502"));
			if (tunnel == null && tls == null) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(ISO_8859_1));
				return;
			}
			// HttpProxySocket reads the reply up to the empty line that ends it.
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
			out.flush();
			int port = Integer.parseInt(line[1].substring(colon + 1));
			if (tunnel != null) {
				tunnel.serve(socket, host, port);
				return;
			}
			// Only one HTTPS request is answered inside the TLS tunnel, then both sockets close,
			// so a client that reuses the tunnel for a second request gets no reply.
			try (SSLSocket ssl = (SSLSocket) tls.createSocket(socket, host, port, true)) {
				ssl.setUseClientMode(false);
				InputStream sslIn = ssl.getInputStream();
				String[] inner = requestLine(sslIn);
				answer(ssl.getOutputStream(), inner[0], host, inner[1], readHeaders(sslIn), sslIn);
			}
		} catch (Exception e) {
			log("error: " + e);
		}
	}

	/** Answers one request; target is "http://host/path?query" (proxy form) or "/path?query". */
	private void answer(OutputStream out, String method, String host, String target, Map<String, String> headers,
			InputStream in) throws IOException {
		if (target.startsWith("http://") || target.startsWith("https://")) {
			target = target.substring(target.indexOf("//") + 2);
			int slash = target.indexOf('/');
			host = slash < 0 ? target : target.substring(0, slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		addParams(params, q < 0 ? "" : target.substring(q + 1));
		int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
		addParams(params, new String(in.readNBytes(length), UTF_8));
		params.putIfAbsent("Cookie", headers.getOrDefault("cookie", "")); // the request's cookie, for the routes that set one

		Route route = routes.get((host + path).toLowerCase(Locale.ROOT));
		Response response;
		try {
			response = route == null ? Response.NOT_FOUND : route.handle(new Request(method, host, path, params));
		} catch (Exception e) {
			response = new Response(500, "text/plain", e.toString(), List.of());
		}
		log(method + " " + host + target + " -> " + response.status());
		byte[] body = response.body().getBytes(UTF_8);
		// Only 200, 404 and anything else are told apart: every other status, 500 included, is
		// sent with the reason phrase "Server Error".
		StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status()
				+ (response.status() == 200 ? " OK" : response.status() == 404 ? " Not Found" : " Server Error")
				+ "\r\nContent-Type: " + response.type() + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n");
		for (String header : response.headers()) {
			head.append(header).append("\r\n");
		}
		out.write(head.append("\r\n").toString().getBytes(UTF_8));
		out.write(body);
		out.flush();
	}

	private static void addParams(Map<String, String> params, String query) {
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, UTF_8);
				} catch (IllegalArgumentException e) {
					// not %-encoded: keep as sent
				}
				params.put(pair.substring(0, eq), value);
			}
		}
	}

	/** Method and target; the target is all between the first and the last space (a URL may hold spaces). */
	private static String[] requestLine(InputStream in) throws IOException {
		String line = readLine(in);
		return new String[] { line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')) };
	}

	/** Reads byte by byte, so nothing past the head is consumed (a CONNECT tunnel's TLS starts right after it). */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new EOFException();
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<>();
		for (String line; !(line = readLine(in)).isEmpty();) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		return headers;
	}

	private static void log(String message) {
		System.out.println(message);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
		MarketData data = new MarketData(Path.of(args.length > 1 ? args[1] : "stubs/server/market-data.txt"));
		SSLSocketFactory tls = null;
		if (args.length > 3) {
			char[] password = args[3].toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(Path.of(args[2]))) {
				keys.load(in, password);
			}
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
		}
		StubServer server = new StubServer(port, data, tls);
		log("stub server listening on 127.0.0.1:" + server.port());
		if (args.length > 4) {
			Files.writeString(Path.of(args[4]), server.port() + "\n");
		}
		Thread.currentThread().join();
	}
}
