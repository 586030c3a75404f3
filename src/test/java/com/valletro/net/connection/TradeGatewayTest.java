package com.valletro.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valletro.f.subscription.Subscription;
import com.valletro.net.CashInfo;
import com.valletro.net.ClientInfoResult;
import com.valletro.net.ContactResult;
import com.valletro.net.DepthTick;
import com.valletro.net.Described;
import com.valletro.net.ExtendedClientInfoResult;
import com.valletro.net.LoginResponse;
import com.valletro.net.Message;
import com.valletro.net.QuoteSnapshot;
import com.valletro.net.Request;
import com.valletro.net.StockSnapshot;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.MarketData;
import stubserver.StubServer;

/**
 * The trade jobs through the app's gateway (TradeDispatcher's HTTPS protocol, the result classes the
 * screens read) against the stand-in broker, reached as the app reaches it: CONNECT through the proxy.
 */
public class TradeGatewayTest {

	private static StubServer server;
	private static Subscription gateway;

	@BeforeClass
	public static void start() throws Exception {
		File keys = new File("target/trade-test.p12");
		if (!keys.exists()) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
					"-storetype", "PKCS12", "-storepass", "changeit", "-alias", "stub", "-keyalg", "RSA", "-validity", "30",
					"-dname", "CN=stand-in", "-ext", "SAN=dns:mob01.broker.example").inheritIO().start().waitFor();
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), "changeit".toCharArray());
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		server = new StubServer(0, new MarketData(Path.of("stubs/server/market-data.txt")), context.getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		gateway = new ConnectionFactory().createConnection(null);
		// the device would trust the broker's certificate; here the stand-in's is trusted
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, trust.getTrustManagers(), null);
		((ConnectionFactory.Gateway) gateway).dispatcher.setSslContext(client);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.close();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** Sends code with the keys and values given in pairs, as a screen does, and returns the parsed reply. */
	private static Message send(int code, Object... pairs) {
		final Message[] reply = new Message[1];
		Request request = gateway.createRequest(new Request.RequestCallback() {
			public void onStart() {}
			public void onSuccess(Request r) {}
			public void onError(Request r, Exception e) { throw new AssertionError(e); }
			public void onResult(Request r, Object result) { reply[0] = (Message) result; }
			public void onComplete(Request r) {}
			public void onData(Request r, Object result) { throw new AssertionError("HTTP error"); }
		});
		request.put(2, "EN");
		for (int i = 0; i < pairs.length; i += 2) {
			request.put((Integer) pairs[i], pairs[i + 1]);
		}
		gateway.send((short) code, request);
		return reply[0];
	}

	private static String login(String password) {
		LoginResponse login = (LoginResponse) send(525, 0, "C10001", 1, password, 61, "1.3.3");
		assertFalse(login.getErrorMessage(), login.hasError());
		return login.getSessionId();
	}

	@Test
	public void loginKeepsTheVersionCheckAndOpensASession() {
		LoginResponse old = (LoginResponse) send(525, 0, "C10001", 1, "pass1234", 61, "1.3.2");
		assertTrue(old.hasError());
		assertEquals("VER001", old.getErrorCode());
		assertEquals("LOGIN001", send(525, 0, "C10001", 1, "wrong", 61, "1.3.3").getErrorCode());
		LoginResponse login = (LoginResponse) send(525, 0, "C10001", 1, "pass1234", 61, "1.3.3");
		assertEquals("C10001", login.getAccountId());
		assertEquals("Y", login.getLoginStatus());
		assertEquals("0", login.getReminderLevel());
		assertEquals("SEE520", send(504, 0, "C10001", 54, "stale").getErrorCode());
	}

	@Test
	public void orderIsCheckedPlacedModifiedAndCancelled() {
		String session = login("pass1234");
		Object[] order = { 0, "C10001", 155, "pass1234", 54, session, 150, "B", 151, "00941", 101, "70.00", 102, "1000" };
		assertFalse(send(519, order).hasError());
		assertEquals("ORD002", send(519, 0, "C10001", 155, "pass1234", 54, session, 150, "B", 151, "00941", 101, "70", 102, "250").getErrorCode());
		String id = ((Described) send(501, order)).getDescription();
		QuoteSnapshot today = (QuoteSnapshot) send(504, 0, "C10001", 54, session);
		today.moveToRecord(today.getRecordCount() - 1);
		assertEquals(id, today.getSource());
		assertEquals("In Market", today.getUnit());
		assertEquals(1000, today.getRank());
		assertFalse(send(502, 0, "C10001", 54, session, 100, id, 101, "70.50", 102, "2000").hasError());
		StockSnapshot detail = (StockSnapshot) send(505, 0, "C10001", 54, session, 100, id);
		assertEquals(70.5f, detail.getChange(), 0.001f);
		assertEquals(2000, detail.getTurnover());
		assertFalse(send(503, 0, "C10001", 54, session, 100, id).hasError());
		assertEquals("Cancelled", ((StockSnapshot) send(505, 0, "C10001", 54, session, 100, id)).getStatusCode());
		assertEquals("ORD005", send(503, 0, "C10001", 54, session, 100, id).getErrorCode());
	}

	@Test
	public void aFilledOrderMovesCashAndPositions() {
		String session = login("pass1234");
		double cash = ((CashInfo) send(507, 0, "C10001", 54, session)).getTotalCash();
		send(501, 0, "C10001", 155, "pass1234", 54, session, 150, "B", 151, "02800", 101, "19.00", 102, "500");
		assertEquals(cash - 18.52 * 500, ((CashInfo) send(507, 0, "C10001", 54, session)).getTotalCash(), 0.001);
		DepthTick positions = (DepthTick) send(509, 0, "C10001", 54, session);
		positions.moveToRecord(positions.getRecordCount() - 1);
		assertEquals("02800", positions.getSymbol());
		assertEquals(500, positions.getTotalVolume());
		assertEquals("ORD004", send(519, 0, "C10001", 155, "pass1234", 54, session, 150, "S", 151, "02800", 101, "19", 102, "1000").getErrorCode());
	}

	@Test
	public void depositAndWithdrawalAreNoticedAndListed() {
		assertFalse(send(600, 0, "C10001", 601, "HKD", 602, "20000", 603, "cheque").hasError());
		assertEquals("FUND002", send(601, 0, "C10001", 601, "HKD", 602, "99999999").getErrorCode());
		assertFalse(send(601, 0, "C10001", 601, "HKD", 602, "1000", 603, "").hasError());
		String today = java.time.LocalDate.now().toString();
		ContactResult history = (ContactResult) send(602, 0, "C10001", 606, today, 607, today);
		assertEquals(2, history.getRecordCount());
		history.moveToRecord(1);
		assertEquals("withdraw", history.getStatus());
		assertEquals(1000f, history.getPrice(), 0f);
		assertEquals("N", history.getMarket());
	}

	@Test
	public void eipoIsListedAppliedForAndWithdrawn() {
		ExtendedClientInfoResult offers = (ExtendedClientInfoResult) send(606, 608, java.time.LocalDate.now() + " 10:00:00");
		assertEquals(1, offers.getRecordCount());
		assertEquals("09999", offers.getClientName());
		assertEquals("IPO004", send(607, 0, "C10001", 151, "09999", 102, 150, 609, 0).getErrorCode());
		assertFalse(send(607, 0, "C10001", 151, "09999", 102, 200, 609, 50.0).hasError());
		ClientInfoResult history = (ClientInfoResult) send(608, 0, "C10001");
		assertEquals("09999", history.getCode());
		assertEquals("25253.90", history.getMarket());
		assertFalse(send(609, 0, "C10001", 151, "09999").hasError());
		assertEquals("NoRecord", send(608, 0, "C10001").getErrorCode());
	}

	@Test
	public void passwordChangeNeedsTheOldOne() {
		String session = login("pass1234");
		assertEquals("PWD001", send(513, 0, "C10001", 26, "nope", 27, "newpass1", 54, session).getErrorCode());
		assertFalse(send(513, 0, "C10001", 26, "pass1234", 27, "newpass1", 54, session).hasError());
		session = login("newpass1");
		assertFalse(send(513, 0, "C10001", 26, "newpass1", 27, "pass1234", 54, session).hasError());
	}
}
