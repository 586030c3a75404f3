package com.valletro.dzh;

import static com.valletro.host.StandIn.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.valletro.android.model.ColumnSpec;
import com.valletro.host.StandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** The market screens' test set-up: the stand-in server in process, the app as after start-up. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketScreens {

	private static StubServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = StandIn.start(false);
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIn.stop(server);
	}

	@Before
	public void configure() {
		StandIn.device(server).setMarketCategoryUrl("http://www.quotes.example/apps/data/iphone/GetDelayTop20CDF.ashx");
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
