package com.valletro.dzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valletro.android.PreferenceStore;
import com.valletro.android.model.AppSettings;
import com.valletro.tanrich.R;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MarketData;
import stubserver.StubServer;

/** The quote screens' jobs, end to end against the stand-in server (reached through the proxy as the app reaches it). */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new StubServer(0, new MarketData(Path.of("stubs/server/market-data.txt")), null);
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	/** A set-up device (theme and up/down colour chosen) and the URL slots and proxy StartActivity puts on the application. */
	@Before
	public void configure() {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		AppSettings settings = PreferenceStore.loadAppSettings(app);
		settings.setColorIndex(0);
		settings.setTextSize(0);
		PreferenceStore.saveTheme(app, settings);
		PreferenceStore.saveUpDownColor(app, settings);
		app.setUsername("http://logon.quotes.example/product/QWMobile/login/login.ashx");
		app.setWatchListUrl("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
		app.setSnapshotQuoteUrl("http://www.quotes.example/apps/data/iphone/GetDelayQuoteCDF.ashx");
		app.setStockSearchUrl("http://www.quotes.example/apps/data/iphone/GetStockSearch.ashx");
		app.setChartUrl("http://charts.quotes.example/servlet/Charts");
		app.setProxyHost("127.0.0.1");
		app.setProxyPort(server.port());
	}

	private static <T extends Activity> T start(Class<T> screen, String... extras) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < extras.length; i += 2) {
			bundle.putString(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, new Intent().putExtra("bundle", bundle)).setup().get();
	}

	/** Runs the main looper until the condition holds (requests run on background threads). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void hkQuoteBySnapshotNumpadEntryAndAddToPortfolio() throws Exception {
		QuoteActivity quote = start(QuoteActivity.class, "symbol", "5");
		await(() -> text(quote, R.id.text_view_name).equals("HSBC Holdings"));
		assertEquals("00005.HK", text(quote, R.id.text_view_input));
		assertEquals("62.35", text(quote, R.id.text_view_last_price));

		quote.findViewById(R.id.text_view_input).performClick();
		Dialog numPad = ShadowDialog.getLatestDialog();
		for (int button : new int[] { R.id.button_7, R.id.button_0, R.id.button_0, R.id.button_search }) {
			numPad.findViewById(button).performClick();
		}
		await(() -> text(quote, R.id.text_view_name).equals("Tencent"));
		assertEquals("00700.HK", text(quote, R.id.text_view_input));

		View add = quote.findViewById(R.id.button_add);
		add.performClick();
		assertTrue(((android.widget.Checkable) add).isChecked());
	}
}
