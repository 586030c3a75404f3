package stubserver;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in quote server answers the start endpoints, reached as the app reaches them: through the proxy. */
public class StubServerTest {

	private static StubServer server;

	@BeforeClass
	public static void start() throws IOException {
		server = new StubServer(0, new MarketData(Path.of("stubs/server/market-data.txt")), null);
	}

	@AfterClass
	public static void stop() throws IOException {
		server.close();
	}

	private static String get(String url) throws IOException {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
		return connection.getResponseCode() + " "
				+ new String((connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes());
	}

	@Test
	public void versionIsNameBarCode() throws IOException {
		assertEquals("200 1.0|1", get("http://www.marketdata.example/apps/data/iphone/getversion.ashx?platform=android"));
		assertEquals("404 Not Found", get("http://www.marketdata.example/apps/data/iphone/getversion.ashx?platform=ios"));
	}

	@Test
	public void deviceAlertsAreKeptPerTokenInTheOrderAlertActivityReads() throws IOException {
		String www = "http://www.marketdata.example/apps/data/iphone/";
		assertEquals("200 1", get(www + "GetDeviceAlert.ashx?alertChannel=3&devicetoken=T1&AppVersion=v&DeviceVersion=15"));
		get(www + "SetDeviceAlert.ashx?alertChannel=3&devicetoken=T1&deviceID=T1&AppVersion=v&DeviceVersion=15"
				+ "&IPOAnnounceAlert=1&IPOAppStartAlert=0&IPOListingAlert=1&hkexevent=1&breakingnewsalert=0&dividendAlert=1&language=en");
		assertEquals("200 0#3;1;0;1;1;1;0", get(www + "GetDeviceAlert.ashx?alertChannel=3&devicetoken=T1&AppVersion=v&DeviceVersion=15"));
		assertEquals("200 1", get(www + "GetDeviceAlert.ashx?alertChannel=3&devicetoken=T2&AppVersion=v&DeviceVersion=15"));
	}
}
