/*
 * Sets up the tests' network and timing. start runs the in-process StubServer on a free port and
 * points the JVM's http and https proxy properties at it. With TLS, it also generates a
 * self-signed key pair and installs it both as the server's key and as the JVM-wide default trust.
 * stop closes the server and puts those settings back. The remaining helpers build the app's
 * activities under Robolectric, and await and settle pump the main looper while background
 * AsyncTask work finishes. start must come before any request and stop after, because the proxy
 * and TLS settings are process-wide System properties and static defaults shared by every test in
 * the JVM.
 */
package com.valletro.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import com.valletro.android.model.ColumnSpec;
import com.valletro.dzh.HomeActivity;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.StartActivity;
import com.valletro.tanrich.R;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubserver.MarketData;
import stubserver.StubServer;

/** The tests' set-up: the stand-in server in process as the device's proxy (with TLS: its certificate trusted), and the main looper's waits. */
public final class StandIn {
	/**
	 * stop clears each of these properties, whether or not start set it or it held a value before.
	 */
	private static final String[] PROPERTIES = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
			"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" };
	/**
	 * These are the JVM defaults replaced by start(true), kept so stop can restore them. A
	 * non-null previousFactory is also the only sign that a TLS start happened.
	 */
	private static SSLContext previousContext;
	private static SSLSocketFactory previousFactory;

	/** Starts the stand-in server; with tls its HTTPS hosts answer with a certificate the JVM-wide defaults and the trust store settings trust. */
	public static StubServer start(boolean tls) throws Exception {
		SSLContext context = null;
		if (tls) {
			// The key store is generated once and then reused while the file exists under target.
			// Its SAN lists the two HTTPS host names, so a client that checks host names accepts
			// the certificate for those hosts.
			File keys = new File("target/stand-in.p12");
			if (!keys.exists()) {
				// waitFor blocks until keytool exits, so the file is in place before it is loaded
				// below.
				new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
						"-storetype", "PKCS12", "-storepass", "changeit", "-alias", "stub", "-keyalg", "RSA", "-validity", "30",
						"-dname", "CN=stand-in", "-ext", "SAN=dns:mob01.broker.example,dns:logon.marketdata.example").inheritIO().start().waitFor();
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(new FileInputStream(keys), "changeit".toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(store, "changeit".toCharArray());
			context = SSLContext.getInstance("TLS");
			// The server context sets only the key side; the null arguments leave trust managers
			// and randomness to the provider's defaults.
			context.init(factory.getKeyManagers(), null, null);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The same store, holding the self-signed certificate, becomes the client's trust
			// anchors. Connections that use the JVM default context then accept the server's
			// certificate.
			trust.init(store);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, trust.getTrustManagers(), null);
			// The defaults are saved before they are overwritten so that stop can put them back.
			previousContext = SSLContext.getDefault();
			previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			SSLContext.setDefault(client);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
			// The trust store properties are set as well, for code that reads them instead of the
			// default context; stop clears them again.
			System.setProperty("javax.net.ssl.trustStore", keys.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		// Port 0 takes any free port, which is read back through server.port() below. Without tls
		// the socket factory passed is null.
		StubServer server = new StubServer(0, new MarketData(Path.of("stubs/server/market-data.txt")), context == null ? null : context.getSocketFactory());
		// Both schemes use the server as their proxy, so a request to any host name reaches it.
		// For example, on port 54321 both http.proxyPort and https.proxyPort become "54321".
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	public static void stop(StubServer server) throws Exception {
		server.close();
		// Only a start(true) left defaults to restore. Resetting the field to null makes a second
		// stop skip the restore.
		if (previousFactory != null) {
			SSLContext.setDefault(previousContext);
			HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
			previousFactory = null;
		}
		for (String key : PROPERTIES) {
			System.clearProperty(key);
		}
	}

	/** The app after its start (StartActivity puts the URLs and the proxy on it) on a mobile network (on wifi it takes no proxy); theme, up/down colours and terms as a user chose them. */
	public static MWinner device() {
		// The network type is set before StartActivity's setup runs, so the start sees a mobile
		// network.
		MWinner app = mobile();
		Robolectric.buildActivity(StartActivity.class).setup();
		settle();
		// These are written after the start so they persist as a returning user's choices. commit
		// is synchronous, so the values are stored before the next screen reads them.
		app.getSharedPreferences("MWinner", 0).edit().putInt("theme", 0).putInt("up_down_color", 0).putBoolean("t_and_c_agreement", true).commit();
		return app;
	}

	/** The screen the activity started last, as the OS creates it (its requests done). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The activity class comes from the intent's component, not from T. If T does not
			// match it, the mismatch surfaces as a ClassCastException at the caller.
			T screen = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// settle waits for the new screen's requests, so the returned activity already shows
			// its loaded data.
			settle();
			return screen;
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded fails the test instead of becoming a checked
			// exception for callers.
			throw new AssertionError(e);
		}
	}

	/** Home with the tab picked. */
	public static HomeActivity home(int tab) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// tab is the id of a view, clicked as a user tap would click it; settle then waits for the
		// requests the click triggers.
		home.findViewById(tab).performClick();
		settle();
		return home;
	}

	/** Opens Home, picks the tab and taps the row labelled label; returns the screen the row starts. */
	public static <T extends Activity> T fromHome(int tab, int label) {
		HomeActivity home = home(tab);
		ListView menu = home.findViewById(R.id.list_view_home_menu);
		// Every row whose ColumnSpec key equals label is clicked, not only the first, and rows
		// that are not ColumnSpec are skipped. next then builds the screen that was started last.
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItemAtPosition(i) instanceof ColumnSpec && ((ColumnSpec) menu.getItemAtPosition(i)).getKey() == label) {
				menu.performItemClick(null, i, i);
			}
		}
		return next(home);
	}

	/** The app on a mobile network, before its start. */
	public static MWinner mobile() {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		// Only the type name string is changed, by reflection on mTypeName; the network info's
		// other fields stay as they were.
		ReflectionHelpers.setField(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "MOBILE");
		return app;
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	public static void await(BooleanSupplier condition) {
		// This makes at most 500 rounds, each with 20 ms of looper time and 20 ms of real sleep,
		// so about 10 s of wall time before giving up. The sleep gives background threads time to
		// post replies, and the next idleFor runs what they posted.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A final idle runs anything posted after the last round, and then the condition decides:
		// if it is still false, the test fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the main looper until the background requests are done. */
	public static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The counter is held in an array so the lambda can update it.
		int[] quiet = { 0 };
		// quiet counts consecutive checks with no active task and an empty queue, and any busy
		// check resets it to 0. Five quiet checks in a row are required, so a task queued by a
		// reply just after a quiet moment is still waited for. For example, busy, quiet, quiet,
		// busy resets to 0, and five more quiet checks are then needed.
		await(() -> (quiet[0] = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() ? 0 : quiet[0] + 1) >= 5);
	}
}
