/*
 * Base class for the market screen tests under Robolectric. StandIn starts one StubServer before
 * the first test of each subclass and stops it after the last, and configure calls StandIn.device
 * before every test. The static helpers tap a view and call settle, collect a ListView's adapter
 * items, and read a TextView's text.
 */
package com.valletro.dzh;

import static com.valletro.host.StandIn.settle;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.valletro.host.StandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** The market screens' test set-up: the stand-in server in process, the app as after start-up. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketScreens {

	private static StubServer server;

	@BeforeClass
	public static void start() throws Exception {
		// false is passed to StandIn.start; the returned server is kept only so that stop can shut
		// it down.
		server = StandIn.start(false);
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIn.stop(server);
	}

	@Before
	public void configure() {
		StandIn.device();
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Called after every tap, so the next read sees whatever the click started.
		settle();
	}

	/** The adapter items of a list, headers and footers left out. */
	@SuppressWarnings("unchecked")
	static <T> List<T> items(Activity activity, int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		ListView list = (ListView) activity.findViewById(listId);
		List<T> items = new ArrayList<>();
		// The bounds skip the header and footer positions that a ListView places around its data.
		// For example, one header, 5 items and no footer give a count of 6, so i runs from 1 to 5.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// The cast is unchecked; a wrong T fails only where an element is used as that type.
			items.add((T) adapter.getItem(i));
		}
		return items;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
