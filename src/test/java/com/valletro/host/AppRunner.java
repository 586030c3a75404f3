/*
 * Runs the app under Robolectric and drives it the way a device and its user would. run() restores
 * the saved app data, sends HTTP and HTTPS through the proxy named by run.proxy, and launches the
 * first activity. It then applies each step of run.steps, calling settle() after each one.
 * settle() advances the main looper in 50 ms slices. On each slice, follow() turns what the app
 * asked for (new activities, finished activities, services, toasts, notifications, window changes)
 * into changes to the back stack and printed lines. stack, last, requestCodes and seen are shared
 * by launch(), follow() and apply(). HostWebView makes real fetches for WebView loads.
 */
package com.valletro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host: runs the app as the OS would (stubs/start.sh starts it; README "Start"). It restores the
 * app's data from the last run, points the device proxy at the stand-in server, launches the manifest's
 * launcher activity (or run.activity with run.extras in the "bundle" extra), runs the main looper,
 * follows each activity the app starts or finishes, creates the services it starts, loads WebView pages through the proxy, applies the
 * user steps of run.steps, and prints each screen's text with a PNG of it in target/screens/.
 * Its name keeps it out of the normal test run: surefire runs it only with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRunner.HostWebView.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppRunner {
	/**
	 * Cleared and recreated at the start of each run, so the numbering from shots starts again at
	 * 01.
	 */
	private static final File SCREENS = new File("target/screens");
	/**
	 * The back stack, bottom first. The last entry is the top activity that top(), windows(),
	 * find() and show() work on. launch() pushes onto it and follow() removes finished entries.
	 */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Tests drive the app through this runner without printing or drawing its screens. */
	boolean quiet;
	/**
	 * Holds the request code for each activity instance, or -1 if it was launched without one.
	 * follow() reads it when the activity finishes to decide whether the activity below gets
	 * onActivityResult. Because it is keyed by instance, rotate moves the entry to the recreated
	 * activity.
	 */
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	/**
	 * The most recently launched or recreated activity. follow() checks only this activity's
	 * shadow for activities it has started.
	 */
	private Activity last;
	/**
	 * The windows() list from the previous follow(). When the current list differs, that counts as
	 * a change and resets settle()'s quiet time.
	 */
	private List<View> windows = new ArrayList<>();
	/**
	 * Toasts and notifications already reported. The shadows return all of them on every poll, so
	 * this keeps each one from printing more than once.
	 */
	private final Set<Object> seen = new HashSet<>();
	/**
	 * The last printed screen (class name plus text). show() skips a screen identical to it.
	 */
	private String shown = "";
	/**
	 * The counter used as the PNG prefix, so the third shot is named 03-<activity simple name>.
	 */
	private int shots;

	@Test
	public void run() throws Exception {
		String[] proxy = System.getProperty("run.proxy", "127.0.0.1:8899").split(":");
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", proxy[0]);
			System.setProperty(scheme + ".proxyPort", proxy[1]);
		}
		// The trust store is set only when the file exists, so HTTPS through the proxy can be
		// verified against it. Otherwise the JVM default is used.
		String trustStore = System.getProperty("run.trustStore", "target/stub-server/stub.jks");
		if (new File(trustStore).exists()) {
			System.setProperty("javax.net.ssl.trustStore", trustStore);
			System.setProperty("javax.net.ssl.trustStorePassword", System.getProperty("run.trustStorePassword", "changeit"));
		}
		// the device keeps the app's data between runs: put it back before the application starts
		File saved = new File(System.getProperty("run.data", "target/app-data"));
		// The package name is read from the manifest so the data directory can be located before
		// the application exists. The directory is the temp dir plus "<package>-dataDir". Copying
		// into it before getApplication() (the application loads lazily) lets the app start with
		// the restored files.
		Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(Path.of("src/main/AndroidManifest.xml")));
		Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists((pkg.find() ? pkg.group(1) : "") + "-dataDir");
		copy(saved.toPath(), dataDir);
		Application app = RuntimeEnvironment.getApplication();
		// Checks that the computed directory is the one the application really uses. If it were
		// not, the restored files would be invisible to the app.
		if (!dataDir.equals(app.getDataDir().toPath())) throw new IllegalStateException("data dir: " + app.getDataDir());
		// Robolectric's device is on a mobile network (on wifi the app takes no proxy); name it as a device does
		ReflectionHelpers.setField(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "MOBILE");

		delete(SCREENS.toPath());
		SCREENS.mkdirs();
		// run.activity may be a full class name or a suffix. For example, "Settings" matches
		// "a.b.Settings". If several manifest activities match, the last one wins.
		String name = System.getProperty("run.activity", "");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (!name.isEmpty()) {
			for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
				if (a.name.equals(name) || a.name.endsWith("." + name)) name = a.name;
			// All extras go into one Bundle stored under the "bundle" key, not at the top level of
			// the intent.
			intent = new Intent().setClassName(app, name).putExtra("bundle", extras(System.getProperty("run.extras", "")));
		}
		try {
			// A request code of -1 means no result is delivered when this activity finishes.
			launch(intent, -1);
			settle();
			// Steps are separated by ';' and trimmed, and empty ones are skipped, so a trailing
			// ';' is harmless. An IllegalArgumentException or IllegalStateException (unknown step,
			// missing view, unusable view, failed server call) stops the remaining steps. Other
			// exceptions end the run, but the finally block still saves the data.
			for (String step : System.getProperty("run.steps", "").split(";")) {
				if (step.isEmpty()) continue;
				System.out.println("> " + step);
				try {
					apply(step.trim());
				} catch (IllegalArgumentException | IllegalStateException e) {
					System.out.println("! " + e.getMessage() + " (steps stopped)");
					break;
				}
				settle();
				if (stack.isEmpty()) System.out.println("(the app has closed)");
			}
		} finally {
			// Pending SharedPreferences apply() writes are flushed first, so the saved copy
			// includes them.
			QueuedWork.waitToFinish();
			// The old saved copy is deleted first, so files the app removed during this run do not
			// come back next run.
			delete(saved.toPath());
			copy(app.getDataDir().toPath(), saved.toPath());
		}
	}

	/** Runs the main looper along with real time until the app has been quiet for run.wait ms. */
	void settle() throws Exception {
		// The AsyncTask pool's active count is treated as activity, so a running background task
		// keeps settle() waiting.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// With the defaults, settle() needs 30 consecutive quiet 50 ms slices. Any change resets
		// the count to zero. maxWait caps the total wall time even if the app never goes quiet.
		long quiet = 0, wait = Long.getLong("run.wait", 1500), end = System.currentTimeMillis() + Long.getLong("run.maxWait", 30000);
		while (quiet < wait && System.currentTimeMillis() < end) {
			// idleFor moves the looper's clock forward 50 ms and runs what is due. The real sleep
			// below lets work on real threads, such as network calls, progress at the same pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (follow() || tasks.getActiveCount() > 0) {
				quiet = 0;
			} else {
				quiet += 50;
			}
			Thread.sleep(50);
		}
		// The screen is shown whether the loop ended by going quiet or by hitting maxWait.
		show();
	}

	/** Starts the activities the app has asked for and ends those it has finished. */
	private boolean follow() throws Exception {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		// Drains every activity start that the last activity requested. Each launch() updates
		// last, so starts made by the new activity during its setup are picked up in the same
		// loop.
		while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
			launch(next.intent, next.requestCode);
			changed = true;
		}
		// Scanned from the top down, so removing index i leaves the lower indices valid.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) continue;
			stack.remove(i).close();
			changed = true;
			// After the removal, i == stack.size() means the finished activity was the top. The
			// activity below is then restarted, given the result if it asked for one (code >= 0),
			// and resumed, as the OS orders it.
			if (i == stack.size() && i > 0) {
				ActivityController<? extends Activity> top = stack.get(i - 1);
				top.restart();
				int code = requestCodes.remove(a);
				if (code >= 0) shadowOf(top.get()).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				top.resume();
				show();
				// Any other finished activities are handled on the next follow(), after the looper
				// has run what the result triggered.
				return true; // what the result started comes first
			}
		}
		Intent service;
		// Each started service gets a fresh instance built, created and started with flags 0 and
		// start id 1. No instance is reused between starts.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// the OS creates the service and hands it the intent (an IntentService works it off on its own thread)
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
			changed = true;
		}
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (!seen.add(t)) continue;
			// The toast's text comes from the shadow's private "text" field. The text of a custom
			// view, if present, is appended after a newline.
			StringBuilder text = new StringBuilder().append((String) ReflectionHelpers.getField(shadowOf(t), "text"));
			if (t.getView() != null) text(t.getView(), text.append('\n'));
			if (!quiet) System.out.println("(toast: " + text.toString().trim() + ")");
			changed = true;
		}
		for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (!seen.add(n)) continue;
			if (!quiet) System.out.println("(notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
			changed = true;
		}
		// Only a difference from the previous snapshot counts, so an unchanged dialog does not
		// keep settle() busy.
		if (!windows().equals(windows)) {
			windows = windows();
			changed = true;
		}
		return changed;
	}

	void launch(Intent intent, int requestCode) throws Exception {
		// An intent without a component is resolved through the package manager. One that resolves
		// nowhere or to another package is printed and dropped, as when the app opens a browser.
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (r != null) component = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
		}
		if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("(outside the app: " + intent + ")");
			return;
		}
		int flags = intent.getFlags();
		// CLEAR_TASK matches at i = 0 and pops the whole stack. Because && binds tighter than ||,
		// the class check applies only to CLEAR_TOP. That flag pops from the first activity of the
		// same class upward, including it, so the new instance takes its place.
		for (int i = 0; i < stack.size(); i++) {
			if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
					&& stack.get(i).get().getClass().getName().equals(component.getClassName())) {
				while (stack.size() > i) stack.remove(stack.size() - 1).close();
			}
		}
		// The old top is paused before the new activity is set up and stopped after it, matching
		// the OS's lifecycle order.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
		// setup() takes the new activity through create, start, resume and making it visible.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
		if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
		stack.add(c);
		last = c.get();
		requestCodes.put(last, requestCode);
		shadowOf(Looper.getMainLooper()).idle();
		show();
	}

	Activity top() {
		// The IllegalStateException makes run() stop the steps once the last activity has
		// finished.
		if (stack.isEmpty()) throw new IllegalStateException("the app has closed");
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Unwraps context wrappers, such as the theme wrappers that dialogs and popups use, until
	 * reaching an Activity or a non-wrapper, so a window can be matched to its activity.
	 */
	private static Context activity(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
		return c;
	}

	/** The latest dialog showing on the top activity. */
	Dialog shownDialog() {
		Dialog found = null;
		// Shown dialogs are walked in order and the last match wins, which gives the most recent
		// dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && activity(d.getContext()) == top()) found = d;
		return found;
	}

	/** The windows shown over the top screen (its dialogs and popups), the latest first. */
	List<View> windows() {
		List<View> found = new ArrayList<>();
		if (stack.isEmpty()) return found;
		// Collects the views the window manager holds, excluding the activity's own decor view.
		// Inserting at 0 reverses the order, so the latest window comes first.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(top().getWindowManager())).getViews())
			if (v.getVisibility() == View.VISIBLE && v != top().getWindow().getDecorView() && activity(v.getContext()) == top()) found.add(0, v);
		return found;
	}

	/** Prints the top screen's visible text (and its dialog's) and writes its PNG, if it changed. */
	private void show() throws IOException {
		if (quiet || stack.isEmpty()) return;
		Activity a = top();
		List<View> windows = windows();
		// An empty content view with no windows means there is nothing to see yet, for example
		// before setContentView.
		if (windows.isEmpty() && ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0) return; // nothing to see
		StringBuilder text = new StringBuilder();
		text(a.getWindow().getDecorView(), text);
		// Windows are printed oldest first, so the text reads in stacking order below the screen's
		// own text.
		for (int i = windows.size() - 1; i >= 0; i--) {
			text.append(windows.get(i).getClass().getSimpleName().startsWith("Popup") ? "  -- popup --\n" : "  -- dialog --\n");
			text(windows.get(i), text);
		}
		String screen = a.getClass().getSimpleName() + "\n" + text;
		// Identical text means no new PNG, even if only the pixels have changed.
		if (screen.equals(shown)) return;
		shown = screen;
		String name = String.format("%02d-%s", ++shots, a.getClass().getSimpleName());
		View v = a.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a 0 dimension, and a decor that has not been laid out yet
		// has width and height 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		for (int i = windows.size() - 1; i >= 0; i--) {
			View w = windows.get(i);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
			// Filling the whole canvas dims the screen and every window drawn before this one.
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(0x99000000);
			Rect at = new Rect();
			// Places the window at its own size inside the bitmap, using its gravity and offsets.
			// A gravity of 0 is taken as centred. For example, a 300x200 window on a 720x1280
			// bitmap lands at left 210, top 540.
			Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			w.draw(canvas);
			canvas.restore();
		}
		try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== " + name + " (target/screens/" + name + ".png)\n" + text);
	}

	/** One line per shown text, field (in brackets), list, or clickable view; "#name" gives its id for the steps. */
	private static void text(View v, StringBuilder out) {
		// A view that is not visible is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) return;
		String id = name(v);
		// A WebView that has loaded data prints that page text. Its children are then not walked.
		String page = v instanceof WebView && Shadow.extract(v) instanceof HostWebView ? ((HostWebView) Shadow.extract(v)).text : null;
		if (page != null && !page.isEmpty()) {
			out.append("  ").append(page).append(id).append('\n');
			return;
		} else if (v instanceof CheckBox || v instanceof RadioButton) {
			out.append(((CompoundButton) v).isChecked() ? "  [x] " : "  [ ] ").append(((TextView) v).getText()).append(id).append('\n');
		} else if (v instanceof EditText) {
			TextView t = (TextView) v;
			// A field prints its text, or its hint when it is empty. For example, an empty field
			// with hint "Email" prints "  [Email]".
			out.append("  [").append(t.getText().length() > 0 || t.getHint() == null ? t.getText() : t.getHint()).append("]").append(id).append('\n');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  ").append(((TextView) v).getText()).append(id).append('\n');
		} else if (v instanceof AdapterView || v.isClickable() && !id.isEmpty() && !(v instanceof TextView)) {
			out.append("  <").append(v.getClass().getSimpleName()).append(id).append(">\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/**
	 * A user step (README "Start"): tap:VIEW, type:VIEW=TEXT, key:VIEW=NAME (key:=NAME to the screen), row:VIEW=N, back.
	 * VIEW is an id name, ID#N (its Nth shown view), text=TEXT (tap only) or empty (the first of its kind).
	 */
	void apply(String step) throws Exception {
		// For "type:email=Hi", s is ["type", "email=Hi"] and arg is ["email", "Hi"]. For "back",
		// arg is [""].
		String[] s = step.split(":", 2);
		String[] arg = (s.length > 1 ? s[1] : "").split("=", 2);
		Application app = RuntimeEnvironment.getApplication();
		switch (s[0]) {
		case "back":
			// Back goes to a dialog shown over the top activity if there is one, otherwise to the
			// activity.
			Dialog d = shownDialog();
			if (d != null) d.onBackPressed();
			else top().onBackPressed();
			break;
		case "tap":
			// For "tap:text=OK", arg[0] is "text", so find() gets the whole "text=OK" and matches
			// by text.
			View v = usable(find(arg[0].equals("text") ? s[1] : arg[0], View.class));
			while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent(); // the touch lands on what takes it
			// The clickable ancestor found is checked again, since it may be disabled even when
			// the inner view is not.
			usable(v).performClick();
			break;
		case "touch":
			View touched = usable(find(arg[0].equals("text") ? s[1] : arg[0], View.class));
			long t = SystemClock.uptimeMillis();
			// Sends a down event and an up event 100 ms apart at the view's centre. This reaches
			// views that react to touch events rather than to performClick().
			touched.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, touched.getWidth() / 2f, touched.getHeight() / 2f, 0));
			touched.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, touched.getWidth() / 2f, touched.getHeight() / 2f, 0));
			break;
		case "rotate":
			// the device turns: new qualifiers, and the top activity is recreated as the OS does
			RuntimeEnvironment.setQualifiers(top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
			Activity old = top();
			// The controller recreates the activity. If its window is not attached afterwards,
			// visible() attaches it so it can be drawn and searched.
			ActivityController<? extends Activity> turned = stack.get(stack.size() - 1).configurationChange();
			if (!turned.get().getWindow().getDecorView().isAttachedToWindow()) turned.visible();
			last = turned.get();
			// The request code moves to the new instance, so a result is still delivered when it
			// finishes.
			requestCodes.put(last, requestCodes.remove(old));
			break;
		case "type":
			// Replaces the whole text at once, without sending key events.
			usable(find(arg[0], EditText.class)).setText(arg[1]);
			break;
		case "key":
			// With "key:=ENTER", arg[0] is empty, so the key goes to the latest window, or to the
			// screen's decor view if there is none. NAME is the part after KEYCODE_.
			View target = arg[0].isEmpty() ? windows().isEmpty() ? top().getWindow().getDecorView() : windows().get(0) : usable(find(arg[0], View.class));
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg[1]);
			if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no key " + arg[1]);
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "row":
			// N is the adapter position. For an AbsListView, the row's child is at N minus the
			// first visible position. If that row is scrolled off, the adapter builds a view for
			// it. Other AdapterViews just select N.
			AdapterView<?> list = usable(find(arg[0], AdapterView.class));
			int n = Integer.parseInt(arg[1]);
			if (list instanceof AbsListView) {
				View row = list.getChildAt(n - list.getFirstVisiblePosition());
				list.performItemClick(row != null ? row : list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
			} else {
				list.setSelection(n);
			}
			break;
		case "date": // sets the shown date picker; OK is then tapped as usual
			String[] ymd = s[1].split("-");
			// Months are given as 1 to 12, and DatePicker takes 0 to 11.
			usable(find("", DatePicker.class)).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			break;
		case "time":
			// The step was split only at its first ':', so "time:14:30" leaves "14:30" here to
			// split into hour and minute.
			String[] hm = s[1].split(":");
			RadialPickerLayout clock = usable(find("", RadialPickerLayout.class));
			clock.setTime(new Timepoint(Integer.parseInt(hm[0]), Integer.parseInt(hm[1])));
			((RadialPickerLayout.OnValueSelectedListener) ReflectionHelpers.getField(clock, "mListener")).onValueSelected(clock.getTime()); // its header, as a drag does
			break;
		case "server": // the feed drops or comes back: stubs/server/run.sh stop|start PORT
			// Runs the script with the step's argument and the proxy port, printing its combined
			// output. A non-zero exit throws and stops the steps.
			Process p = new ProcessBuilder("bash", "stubs/server/run.sh", arg[0], System.getProperty("run.proxy", "127.0.0.1:8899").split(":")[1])
					.redirectErrorStream(true).start();
			System.out.print(new String(p.getInputStream().readAllBytes()));
			if (p.waitFor() != 0) throw new IllegalStateException("server " + arg[0] + " failed");
			break;
		case "push": // as GCM's receiver does: the message's fields (key=value&...) go to the app's GCMIntentService
			// '&' is turned into ';' so extras() can parse the fields, so typed keys such as
			// n:int=3 also work. If no matching service is declared, the intent keeps no
			// component.
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras(s[1].replace('&', ';')));
			for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services)
				if (service.name.endsWith(".GCMIntentService")) push.setClassName(app, service.name);
			app.startService(push);
			break;
		case "notification": // the user opens the latest notification
			StatusBarNotification latest = null;
			// Picks the notification with the largest when. Using >= means a later entry in the
			// list wins a tie.
			for (StatusBarNotification posted : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications())
				if (latest == null || posted.getNotification().when >= latest.getNotification().when) latest = posted;
			if (latest == null) throw new IllegalStateException("no notification");
			// A notification with auto-cancel is removed as the OS does on a tap, before its
			// PendingIntent is sent.
			if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) app.getSystemService(NotificationManager.class).cancel(latest.getTag(), latest.getId());
			latest.getNotification().contentIntent.send();
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/** The view, if a user can reach it: shown, enabled and not 0x0. */
	private static <T extends View> T usable(T v) {
		// isShown() requires the view and all its ancestors to be visible and attached. A 0x0 size
		// catches views that are collapsed or not yet laid out. The IllegalStateException ends the
		// steps with the reason.
		String why = !v.isShown() ? "not shown" : !v.isEnabled() ? "disabled" : v.getWidth() == 0 || v.getHeight() == 0 ? "0x0" : null;
		if (why != null) throw new IllegalStateException(v.getClass().getSimpleName() + name(v) + " is " + why + ": a user can't use it");
		return v;
	}

	private static String name(View v) {
		try {
			// Ids that have no resource entry, such as generated ones, make getResourceEntryName
			// throw, and those views get no name.
			return v.getId() == View.NO_ID ? "" : "  #" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The view named as in apply(), searched in the windows over the screen first; the Nth shown one counts. */
	private <T extends View> T find(String name, Class<T> type) {
		// "list#2" gives name "list" and nth 2, counting from 1. A "text=" name is kept whole, so
		// a '#' in the text does not split it.
		String[] n = name.startsWith("text=") ? new String[] {name} : name.split("#", 2);
		int nth = n.length > 1 ? Integer.parseInt(n[1]) : 1;
		List<View> roots = windows(), all = new ArrayList<>(), shown = new ArrayList<>();
		// The decor view is added last, so matches in dialogs and popups come before the screen's
		// own views.
		roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			// Ids are looked up both in the app's package and in "android", so a name like "list"
			// also matches the platform's list id.
			int id = root.getResources().getIdentifier(n[0], "id", root.getContext().getPackageName());
			int androidId = root.getResources().getIdentifier(n[0], "id", "android");
			collect(root, v -> type.isInstance(v) && (n[0].isEmpty() || v.getId() != View.NO_ID && (v.getId() == id || v.getId() == androidId)
					|| n[0].startsWith("text=") && v instanceof TextView && ((TextView) v).getText().toString().equals(n[0].substring(5))), all);
		}
		// Shown views are preferred. If fewer than nth are shown, the nth of all matches is
		// returned, and usable() then reports why it cannot be used.
		for (View v : all) if (v.isShown()) shown.add(v);
		if (nth <= shown.size()) return type.cast(shown.get(nth - 1));
		if (nth <= all.size()) return type.cast(all.get(nth - 1));
		throw new IllegalArgumentException("no " + type.getSimpleName() + " " + name + " on this screen");
	}

	private static void collect(View v, Predicate<View> match, List<View> out) {
		if (match.test(v)) out.add(v);
		// Depth-first, parent before children, so matches come in layout order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), match, out);
	}

	/** "name=text;code:int=3;flag:boolean=true;t:long=5" as a Bundle. */
	private static Bundle extras(String spec) {
		// Each entry is key[:type]=value. The types int, long and boolean are parsed, and anything
		// else is stored as a String. For example, "code:int=3" gives putInt("code", 3). A boolean
		// is true only for "true", ignoring case.
		Bundle b = new Bundle();
		for (String e : spec.split(";")) {
			if (e.isEmpty()) continue;
			String[] kv = e.split("=", 2), key = kv[0].split(":");
			String type = key.length > 1 ? key[1] : "";
			if (type.equals("int")) b.putInt(key[0], Integer.parseInt(kv[1]));
			else if (type.equals("long")) b.putLong(key[0], Long.parseLong(kv[1]));
			else if (type.equals("boolean")) b.putBoolean(key[0], Boolean.parseBoolean(kv[1]));
			else b.putString(key[0], kv[1]);
		}
		return b;
	}

	private static void copy(Path from, Path to) throws IOException {
		// A missing source is a no-op. Files.walk yields a directory before its contents, so
		// directories exist before their files are copied. Existing files are overwritten, and
		// files only in the target stay.
		if (!Files.exists(from)) return;
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(q);
				else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void delete(Path dir) throws IOException {
		if (!Files.exists(dir)) return;
		try (Stream<Path> files = Files.walk(dir)) {
			// Reverse order deletes children before the directories that hold them.
			for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
		}
	}

	/**
	 * The WebView's part: takes the size the layout gives it, loads the page (or the images of loaded data) through the
	 * proxy, keeps its cookies, then tells the client it finished; the text of loaded data is shown as the screen's.
	 */
	@Implements(WebView.class)
	public static class HostWebView extends ShadowWebView {
		/**
		 * The real WebView this shadow belongs to.
		 */
		@RealObject private WebView view;
		/**
		 * The text of the last loadData content. loadUrl sets it to null, so text() then walks the
		 * view's children as usual.
		 */
		String text;

		@Implementation
		protected void onMeasure(int width, int height) {
			// Measures like a plain View: getDefaultSize(0, spec) is the spec's size for AT_MOST
			// and EXACTLY, and 0 for UNSPECIFIED. This gives the WebView the room the layout
			// offers.
			ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
					ClassParameter.from(int.class, View.getDefaultSize(0, width)), ClassParameter.from(int.class, View.getDefaultSize(0, height)));
		}

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) throws Throwable {
			// Calls View's own setFrame on the WebView through a special method handle, bypassing
			// any override in WebView.
			return (boolean) MethodHandles.privateLookupIn(WebView.class, MethodHandles.lookup()).findSpecial(View.class, "setFrame",
					MethodType.methodType(boolean.class, int.class, int.class, int.class, int.class), WebView.class).invoke(view, left, top, right, bottom);
		}

		@Implementation
		protected void loadUrl(String url) {
			super.loadUrl(url);
			text = null;
			// The fetch runs synchronously on the caller's thread. The client callbacks are then
			// posted for the looper.
			fetch(url);
			finished(url);
		}

		@Implementation
		protected void loadData(String data, String mimeType, String encoding) {
			loadDataWithBaseURL(null, data, mimeType, encoding, null);
		}

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			// Script and style blocks are removed across lines before HTML is turned into text.
			// Object replacement characters left by images are dropped. Line breaks are
			// re-indented with two spaces to match text()'s output.
			text = Html.fromHtml(data.replaceAll("(?is)<(script|style)\\b.*?</\\1>", ""), Html.FROM_HTML_MODE_COMPACT).toString().replace("\uFFFC", "").trim().replaceAll("\\s*\n\\s*", "\n  ");
			// Captures each img src up to its closing quote. A relative src is resolved against
			// baseUrl when there is one. Without a base, the raw value is fetched, and fetch()
			// skips anything not starting with http.
			Matcher img = Pattern.compile("(?i)<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)").matcher(data);
			while (img.find()) {
				try {
					fetch(baseUrl == null ? img.group(1) : new URL(new URL(baseUrl), img.group(1)).toString());
				} catch (IOException e) {
					System.out.println("(image " + img.group(1) + ": " + e + ")");
				}
			}
			finished(baseUrl == null ? "about:blank" : baseUrl);
		}

		private static void fetch(String url) {
			try {
				String page = url;
				// Follows at most 5 redirects by hand so the cookies from each hop are stored
				// under that hop's URL. The loop stops when there is no Location header or it is
				// not http.
				for (int hops = 0; hops < 5 && page != null && page.startsWith("http"); hops++) {
					HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
					c.setInstanceFollowRedirects(false);
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					// getResponseCode() sends the request. For an error status, getInputStream()
					// below throws an IOException, which is printed.
					c.getResponseCode();
					List<String> cookies = c.getHeaderFields().get("Set-Cookie");
					if (cookies != null) for (String cookie : cookies) CookieManager.getInstance().setCookie(page, cookie);
					String location = c.getHeaderField("Location");
					c.getInputStream().readAllBytes();
					page = location == null ? null : new URL(new URL(page), location).toString();
				}
			} catch (IOException e) {
				System.out.println("(page " + url + ": " + e + ")");
			}
		}

		private void finished(String url) {
			// Posting makes the client see the page start and finish after the load call has
			// returned, when settle() runs the looper.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (getWebViewClient() != null) {
					getWebViewClient().onPageStarted(view, url, null);
					getWebViewClient().onPageFinished(view, url);
				}
			});
		}
	}
}
