package com.valletro.dzh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.valletro.android.model.ColumnSpec;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.MarketData;
import stubserver.StubServer;

/** The market screens' test set-up: the stand-in server in process, the app as after start-up. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketScreens {

	private static StubServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new StubServer(0, new MarketData(Path.of("stubs/server/market-data.txt")), null);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.close();
	}

	@Before
	public void configure() {
		MWinner app = (MWinner) RuntimeEnvironment.getApplication();
		app.setUsername("http://logon.quotes.example/product/QWMobile/login/login.ashx");
		app.setMarketCategoryUrl("http://www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx");
		app.setProxyHost("127.0.0.1");
		app.setProxyPort(server.port());
		// the light theme and the up/down colours chosen on the first run
		app.getSharedPreferences("MWinner", 0).edit().putInt("theme", 0).putInt("up_down_color", 0).commit();
	}

	static <T extends Activity> T open(Class<T> type, String key, Object value) {
		Bundle bundle = null;
		if (key != null) {
			bundle = new Bundle();
			if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else {
				bundle.putSerializable(key, (java.io.Serializable) value);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens Home, picks the tab and taps the row labelled label; returns the screen the row starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T fromHome(int tab, int label) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tap(home, tab);
		ListView menu = home.findViewById(com.valletro.tanrich.R.id.list_view_home_menu);
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItemAtPosition(i) instanceof ColumnSpec && ((ColumnSpec) menu.getItemAtPosition(i)).getKey() == label) {
				menu.performItemClick(null, i, i);
			}
		}
		Intent next = shadowOf(home).getNextStartedActivity();
		try {
			T screen = (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			settle();
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the background requests are done. */
	static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, i = 0; quiet < 5 && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			quiet = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** The adapter items of a list, headers and footers left out. */
	@SuppressWarnings("unchecked")
	static <T> List<T> items(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		ListView list = (ListView) activity.findViewById(listId);
		List<T> items = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			items.add((T) adapter.getItem(i));
		}
		return items;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
