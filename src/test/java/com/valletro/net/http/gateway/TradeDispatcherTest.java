/*
 * Checks TradeDispatcher's login round trip against a local JDK HttpServer that plays the trade
 * gateway. The handler decrypts the edata form field with KEY and records the path and decoded
 * query for the assertions. It then returns the canned reply, which the test sets in reply,
 * encrypted with the same key. login points the dispatcher at the server's ephemeral port, fills
 * the request's three fields and sends command 500. The callback captures the parsed result that
 * each test then checks.
 */
package com.valletro.net.http.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valletro.net.CallbackAdapter;
import com.valletro.net.LoginResponse;
import com.valletro.net.Message;
import com.valletro.net.Request;
import com.valletro.util.BlockCipher;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The trade protocol end to end: encrypted form request out, encrypted R00/R01 reply back. */
public class TradeDispatcherTest {
	/**
	 * The same key decrypts what the dispatcher sends and encrypts what it reads back, so both
	 * sides must use this value.
	 */
	private static final byte[] KEY = "YOUR_ENCRYPTION_KEY".getBytes(StandardCharsets.UTF_8);

	private HttpServer server;
	private final AtomicReference<String> received = new AtomicReference<String>();
	/**
	 * volatile because it is written on the test thread and read on the server's handler thread;
	 * received is atomic for the same reason.
	 */
	private volatile String reply;

	@Before
	public void startGateway() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/trade/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String form = body.toString("UTF-8");
			// The body must begin with edata=. The rest goes through BlockCipher.toBytes and
			// decrypt, and trim then drops trailing characters up to space, such as zero padding.
			String plain = new String(BlockCipher.decrypt(KEY, BlockCipher.toBytes(form.substring("edata=".length()))), StandardCharsets.UTF_8).trim();
			// The form is URL-decoded after decryption, so the recorded string shows plain values,
			// for example "password=secret pw" with its space.
			received.set(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(plain, "UTF-8"));
			// The reply takes the reverse path: encrypt, then toText, then UTF-8 bytes. The length
			// of those bytes goes in the header.
			byte[] out = BlockCipher.toText(BlockCipher.encrypt(KEY, reply.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	@After
	public void stopGateway() {
		server.stop(0);
	}

	private Object login(String serverReply) throws Exception {
		reply = serverReply;
		TradeDispatcher dispatcher = new TradeDispatcher();
		dispatcher.setText("http://127.0.0.1:" + server.getAddress().getPort());
		dispatcher.setBaseUrl("trade");
		final AtomicReference<Object> result = new AtomicReference<Object>();
		Request request = dispatcher.createRequest(new CallbackAdapter() {
			@Override
			public void onResult(Request r, Object response) {
				result.set(response);
			}
		});
		request.put(0, "C1001");
		request.put(1, "secret pw");
		request.put(2, "EN");
		// result is read as soon as send returns, so the tests rely on the callback having run by
		// then.
		assertEquals(0, dispatcher.send((short) 500, request));
		return result.get();
	}

	@Test
	public void loginIsSentEncryptedAndItsReplyBecomesALoginResponse() throws Exception {
		// The reply's fields are split on "|". R00 marks success, and the account id, MDP user id,
		// session id and name sit at positions 1, 8, 10 and 11.
		Object result = login("R00|C1001|a|01/02/2024 03:04:05|b|c|d|e|MDP7|pw|S99|Chan Tai Man");
		// Request fields 0, 1 and 2 become AccountID, password and lang under the loginAuthen
		// path, added after the base URL.
		assertEquals("/trade/loginAuthen?AccountID=C1001&password=secret pw&lang=EN", received.get());
		assertTrue(result instanceof LoginResponse);
		LoginResponse login = (LoginResponse) result;
		assertEquals(false, login.hasError());
		assertEquals("C1001", login.getAccountId());
		assertEquals("MDP7", login.getMdpUserId());
		assertEquals("S99", login.getSessionId());
		assertEquals("Chan Tai Man", login.getAccountName());
	}

	@Test
	public void gatewayErrorReplyCarriesCodeAndMessage() throws Exception {
		// R01 marks an error, with the code at position 1 and the message at position 2; the
		// trailing field is not checked.
		Message result = (Message) login("R01|E001|Wrong password|try again");
		assertTrue(result.hasError());
		assertEquals("E001", result.getErrorCode());
		assertEquals("Wrong password", result.getErrorMessage());
	}
}
