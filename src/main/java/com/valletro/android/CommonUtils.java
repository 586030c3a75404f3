/*
 * Collects stateless static helpers; apart from constant formats and tables, nothing is kept
 * between calls. Every navigation call ends in the private start, which attaches the optional
 * "bundle" extra, launches, then may finish the caller. Number labels funnel into formatDecimal or
 * the two withUnit overloads. The parsing helpers return NaN, 0 or the input instead of throwing,
 * so comparisons and labels degrade quietly on bad text. The fetches block on the network, so
 * callers must run them off the main thread.
 */
package com.valletro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valletro.android.model.StockQuote2;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.SwitchActivity;
import com.valletro.f.result.ResponseFactory;
import com.valletro.net.Notice;
import com.valletro.tanrich.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Static helpers shared by the screens: navigation through SwitchActivity, dialogs, number and
 * date formatting, the chart tables and their look-ups, text requests through the proxy kept on
 * MWinner, network and device details, hashing and text encodings.
 */
public class CommonUtils {

	/** Trade-server date and time, the form AbstractRequest rewrites reply dates into. */
	public static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";

	public static final String dateFormat = "yyyy-MM-dd";

	/**
	 * The day/month/year form that parseDmyDate parses strictly.
	 */
	public static final String slashDateFormat = "dd/MM/yyyy";

	/**
	 * Fourteen digits, year to second, with no separators.
	 */
	public static final String compactDateTimeFormat = "yyyyMMddHHmmss";

	/** Locales of the language indexes 0 (English), 1 (simplified) and 2 (traditional Chinese). */
	public static final Locale[] supportedLocales = new Locale[] {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};

	/** Action of the broadcast that carries the latest stock code in the extra "code". */
	private static final String ACTION_LATEST_CODE = "com.valletro.tanrich.action.LATEST_CODE";

	/**
	 * Milliseconds used for both the connect and the read timeout in fetch; a stall then surfaces
	 * as an IOException.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Group 1 is a number with an optional sign, thousands commas and decimal point; group 2 is an
	 * optional K, M or B in either case, after optional spaces.
	 */
	private static final Pattern SUFFIXED = Pattern.compile("([-+]?[\\d,]*\\.?\\d+)\\s*([KMB]?)", Pattern.CASE_INSENSITIVE);

	/**
	 * Fixed salt for pbe; changing it leaves earlier encrypted text undecryptable, and decryptPbe
	 * then returns "".
	 */
	private static final byte[] PBE_SALT = {(byte) 0xA9, (byte) 0x9B, (byte) 0xC8, 0x32, 0x56, 0x35, (byte) 0xE3, 0x03};

	// ---- navigation

	/** Opens SwitchActivity with the menu code in the "main_menu" key of the "bundle" extra. */
	public static void openSwitchMenu(Activity a, int mainMenu, boolean finish) {
		openSwitchMenuWithBundle(a, mainMenu, finish, new Bundle());
	}

	public static void openSwitchMenuWithBundle(Activity a, int mainMenu, boolean finish, Bundle extras) {
		// Writes into the caller's bundle, so an existing "main_menu" is replaced and the caller
		// sees the change.
		extras.putInt("main_menu", mainMenu);
		start(a, new Intent(a, SwitchActivity.class), finish, extras);
	}

	/** Opens SwitchActivity's home route (menu code 0) with a "dialog_id". */
	public static void openSwitchDialogId(Activity a, int dialogId, boolean finish) {
		Bundle b = new Bundle();
		b.putInt("dialog_id", dialogId);
		openSwitchMenuWithBundle(a, 0, finish, b);
	}

	/** Starts target with extras as the "bundle" extra; finish also closes a. */
	public static void startActivityWithExtras(Activity a, Class<?> target, boolean finish, Bundle extras) {
		start(a, new Intent(a, target), finish, extras);
	}

	public static void startActivityPlain(Activity a, Class<?> target, boolean finish) {
		start(a, new Intent(a, target), finish, null);
	}

	private static void start(Activity a, Intent i, boolean finish, Bundle extras) {
		// With null extras no "bundle" extra is put at all, so the target must cope with its
		// absence.
		if (extras != null) {
			i.putExtra("bundle", extras);
		}
		a.startActivity(i);
		// a is finished only after the new screen has been requested; with finish set the user
		// cannot go back to a.
		if (finish) {
			a.finish();
		}
	}

	public static void hideKeyboard(Context c, View v) {
		((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void broadcastLatestCode(Context c, String code) {
		// Implicit broadcast: any receiver registered for the action reads the code from the
		// "code" extra.
		c.sendBroadcast(new Intent(ACTION_LATEST_CODE).putExtra("code", code));
	}

	// ---- dialogs: built, not shown

	public static AlertDialog buildTitledAlertDialog(Context c, String title, String message, String button, OnClickListener l) {
		// Returned unshown, so the caller must call show(); with a null listener the button only
		// dismisses the dialog.
		return new AlertDialog.Builder(c).setTitle(title).setMessage(message).setPositiveButton(button, l).create();
	}

	public static AlertDialog buildMessageDialog(Context c, String message, String button, OnClickListener l) {
		return buildTitledAlertDialog(c, null, message, button, l);
	}

	/** The first button is the positive one, the second the negative one. */
	public static AlertDialog buildTwoButtonDialog(Context c, String message, String button1, OnClickListener l1, String button2, OnClickListener l2) {
		return new AlertDialog.Builder(c).setMessage(message).setPositiveButton(button1, l1).setNegativeButton(button2, l2).create();
	}

	public static AlertDialog buildIconAlertDialog(Context c, String title, String message, int icon, String button, OnClickListener l) {
		AlertDialog d = buildTitledAlertDialog(c, title, message, button, l);
		d.setIcon(icon);
		return d;
	}

	public static AlertDialog buildIconTwoButtonDialog(Context c, String title, String message, int icon, String negative, OnClickListener ln, String positive, OnClickListener lp) {
		// Unlike buildTwoButtonDialog, the negative label and listener come first in the
		// arguments.
		return new AlertDialog.Builder(c).setTitle(title).setMessage(message).setIcon(icon)
				.setNegativeButton(negative, ln).setPositiveButton(positive, lp).create();
	}

	// ---- page views

	/** Page-name prefix for a language and three layout flags; callers append the page name. */
	public static String buildLayoutKey(Context app, int language, boolean flag1, boolean flag2, boolean flag3) {
		// E.g. language 1 with flags true, false, true gives "<package>.1.101.": the flags are
		// packed as three digits with no separator.
		return app.getPackageName() + "." + language + "." + (flag1 ? 1 : 0) + (flag2 ? 1 : 0) + (flag3 ? 1 : 0) + ".";
	}

	/** Logs a fresh view of the page; the screen then keeps key as its current page. */
	public static void clearHook(Context c, String key) {
		Log.i("PageView", key);
	}

	/** Debug trace that release builds leave out. */
	public static void logNothing(String tag, String message) {
	}

	// ---- numbers

	/** Formats the number in value with the pattern ("00000" pads codes); a non-number throws. */
	public static String formatStringNumber(String value, String pattern) {
		// Builds a new DecimalFormat each call; e.g. "123" with "00000" gives "00123".
		return formatStringNumber(new DecimalFormat(pattern), value);
	}

	public static String formatStringNumber(DecimalFormat format, String value) {
		// Goes through double, so digit strings longer than about 15 significant digits lose
		// precision.
		return format.format(Double.parseDouble(value));
	}

	/** NaN gives "". */
	public static String formatWithPattern(float value, String pattern) {
		return Float.isNaN(value) ? "" : new DecimalFormat(pattern).format(value);
	}

	/** Money amounts: grouped, two decimals. */
	public static String formatWithPrimaryPattern(String amount) {
		// E.g. "1234.5" gives "1,234.50"; the grouping and decimal marks follow the default
		// locale.
		return formatStringNumber(amount, "#,##0.00");
	}

	/** Fixed decimals, no grouping (the text may be parsed again); digits -1 picks them by size. */
	public static String formatNumberWithDigits(float value, int digits) {
		// E.g. digits 2 turns 1234.5f into "1234.50", and -1 turns 0.5f into "0.500".
		return formatDecimal(value, digits, false, digits);
	}

	/**
	 * Between minDigits and maxDigits decimals (maxDigits -1: by size, minDigits -1: as many as
	 * maxDigits), grouped or not. NaN gives "".
	 */
	public static String formatDecimal(float value, int minDigits, boolean grouping, int maxDigits) {
		if (Float.isNaN(value)) {
			return "";
		}
		int max = maxDigits < 0 ? getDigitsForNumber(value) : maxDigits;
		DecimalFormat f = new DecimalFormat();
		f.setGroupingUsed(grouping);
		// E.g. with max 3, minDigits 0 prints 1.5f as "1.5", while -1 pads it to "1.500"; a
		// minimum above max is cut down to max.
		f.setMinimumFractionDigits(minDigits < 0 ? max : Math.min(minDigits, max));
		f.setMaximumFractionDigits(max);
		// Rounds half-even, DecimalFormat's default.
		return f.format(value);
	}

	/** withSign puts "+" before a positive value. */
	public static String formatSignedNumber(float value, boolean withSign, int digits) {
		String s = formatNumberWithDigits(value, digits);
		// Zero and negative values get no "+"; a negative keeps the "-" that formatting gives it.
		return withSign && value > 0 ? "+" + s : s;
	}

	/** Decimals shown for a value: 3 below 1, otherwise 2. */
	public static int getDigitsForNumber(float value) {
		// The sign is ignored: 0.85f gives 3 and -1.2f gives 2.
		return Math.abs(value) < 1 ? 3 : 2;
	}

	/** With units, K/M/B steps, or 萬/億 when the resources are Chinese. */
	public static String formatLargeNumber(float value, boolean withUnit, int digits, Context c) {
		if (!withUnit) {
			// Without units, digits is both the minimum and the maximum, with grouping; -1 picks
			// the count by size.
			return formatDecimal(value, digits, true, digits);
		}
		DecimalFormat f = new DecimalFormat();
		f.setMinimumFractionDigits(digits);
		f.setMaximumFractionDigits(digits);
		// Picks the Chinese units from the language of c's current resources, so it follows
		// setAppLocale rather than a language index.
		return withUnit(value, "zh".equals(c.getResources().getConfiguration().locale.getLanguage()), f, c);
	}

	/** Language 0 uses K/M/B (thousands), the Chinese languages 萬/億 (ten thousands). */
	public static String formatAmountWithUnit(int language, double value, String pattern, Context c) {
		// Any non-zero index counts as Chinese, so index 2 uses the same units as index 1.
		return withUnit(value, language != 0, new DecimalFormat(pattern), c);
	}

	/** formatAmountWithUnit for volume text; text that is not a number is returned as it is. */
	public static String formatVolumeWithUnit(int language, String value, Context c) {
		try {
			// E.g. "1234567" in language 0 gives "1.23" followed by the million unit.
			return formatAmountWithUnit(language, Double.parseDouble(value), "0.##", c);
		} catch (RuntimeException e) {
			// Catches NumberFormatException and also the NullPointerException of a null value,
			// which then comes back as null.
			return value;
		}
	}

	/** Shortens a volume with K/M/B; text that is not a number is returned as it is. */
	public static String abbreviateVolume(String volume) {
		try {
			// The letters are fixed rather than taken from resources, so the result ignores the
			// app language; "1500" gives "1.5K".
			return withUnit(Double.parseDouble(volume), new DecimalFormat("0.##"), "K", "M", "B");
		} catch (RuntimeException e) {
			return volume;
		}
	}

	private static String withUnit(double v, boolean chinese, DecimalFormat f, Context c) {
		if (!chinese) {
			return withUnit(v, f, c.getString(R.string.unit_thousand), c.getString(R.string.unit_million), c.getString(R.string.unit_billion));
		}
		double a = Math.abs(v);
		// Ten-thousand steps with "0.##": 123456789 gives "1.23" plus the hundred-million unit,
		// and 56789 gives "5.68" plus the ten-thousand unit.
		return a >= 1e8 ? f.format(v / 1e8) + c.getString(R.string.unit_hundred_million)
				: a >= 1e4 ? f.format(v / 1e4) + c.getString(R.string.unit_ten_thousand) : f.format(v);
	}

	private static String withUnit(double v, DecimalFormat f, String thousand, String million, String billion) {
		// The unit is chosen by magnitude while v keeps its sign, so -2500000 gives "-2.5" plus
		// the million unit.
		double a = Math.abs(v);
		return a >= 1e9 ? f.format(v / 1e9) + billion : a >= 1e6 ? f.format(v / 1e6) + million
				: a >= 1e3 ? f.format(v / 1e3) + thousand : f.format(v);
	}

	/** "" for zero or text that is not a number, else the price with decimals by size. */
	public static String formatIfNonZero(String value) {
		float v = parseFloatOrNaN(value);
		// E.g. "0.00" gives "", "0.5" gives "0.500" and "12" gives "12.00".
		return Float.isNaN(v) || v == 0 ? "" : formatNumberWithDigits(v, -1);
	}

	/** The next multiple of spread above (roundUp) or below price, one tick away; a spread of 0 (no tick size known) leaves the price. */
	public static double roundToMultiple(double price, double spread, boolean roundUp) {
		if (spread == 0) {
			return price;
		}
		BigDecimal s = BigDecimal.valueOf(spread);
		// BigDecimal.valueOf uses each double's shortest decimal text, so 1.23 / 0.01 is exactly
		// 123. The tick count is floored when going up and ceiled when going down, so ±1 always
		// moves past the price: 1.23 with 0.01 gives 1.24 up and 1.22 down, and 1.235 gives 1.24
		// up and 1.23 down.
		BigDecimal n = BigDecimal.valueOf(price).divide(s, 0, roundUp ? RoundingMode.FLOOR : RoundingMode.CEILING);
		return n.add(BigDecimal.valueOf(roundUp ? 1 : -1)).multiply(s).doubleValue();
	}

	// ---- parsing and comparing

	/** NaN for null or text that is not a number. */
	public static float parseFloatOrNaN(String value) {
		try {
			// Float.parseFloat throws NullPointerException for null, and the RuntimeException
			// catch turns that into NaN too.
			return Float.parseFloat(value);
		} catch (RuntimeException e) {
			return Float.NaN;
		}
	}

	/** The leading number of the text, times the K/M/B suffix after it; 0 without a number. */
	public static float parseSuffixedFloat(String value) {
		// Null becomes "" and the ends are trimmed; lookingAt needs a match only at the start, so
		// trailing text is ignored: "1,234.5k shares" gives 1234500.
		Matcher m = SUFFIXED.matcher(value == null ? "" : value.trim());
		if (!m.lookingAt()) {
			return 0;
		}
		float v = Float.parseFloat(m.group(1).replace(",", ""));
		// Locale.US keeps the upper-casing independent of the device locale; without a suffix the
		// group is "" and the default branch returns v.
		switch (m.group(2).toUpperCase(Locale.US)) {
		case "K":
			return v * 1e3f;
		case "M":
			return v * 1e6f;
		case "B":
			return v * 1e9f;
		default:
			return v;
		}
	}

	/** Sign of a - b as numbers; 0 when either is not a number. */
	public static int compareFloats(String a, String b) {
		float x = parseFloatOrNaN(a);
		float y = parseFloatOrNaN(b);
		// E.g. "1.5" against "2" gives -1; "1,234" is not a number to parseFloat, so any
		// comparison with it gives 0.
		return Float.isNaN(x) || Float.isNaN(y) ? 0 : Float.compare(x, y);
	}

	/** The number still shown by view against newValue: negative when newValue is higher. */
	public static int compareTextTo(TextView view, String newValue) {
		// Reads what the view shows now, so call it before the view is given newValue.
		return compareFloats(view.getText().toString(), newValue);
	}

	public static boolean isEqualString(String a, String b) {
		// Two nulls count as equal.
		return Objects.equals(a, b);
	}

	public static boolean isTextWiderThan(TextView view, String text, int width) {
		// Pixel width of text drawn with the view's paint, size and typeface; the view's own text
		// plays no part.
		return view.getPaint().measureText(text) > width;
	}

	/** The latest trade session text among the quotes, "" for none. */
	public static String findMaxValue(List<StockQuote2> quotes) {
		String max = "";
		for (StockQuote2 q : quotes) {
			// Sessions are compared as strings, so the latest is the greatest in text order; null
			// sessions are skipped.
			if (q.getTradeSession() != null && q.getTradeSession().compareTo(max) > 0) {
				max = q.getTradeSession();
			}
		}
		return max;
	}

	public static String unescapeHtml(String text) {
		// Html.fromHtml also drops tags, so markup is removed as well as entities decoded.
		return text == null ? null : Html.fromHtml(text).toString();
	}

	// ---- chart tables: a value not in the table gives 0

	public static int findMainChartTypeIndex(int chartType) {
		// indexOf gives -1 for an unknown type, and max lifts that to 0, the first entry.
		return Math.max(0, indexOf(ThemeResources.chartTypeIds, chartType));
	}

	public static int findSubChartTypeIndex(int indicator) {
		return Math.max(0, indexOf(ThemeResources.indicatorIds, indicator));
	}

	/** The row (which 0) or the column (which 1) of the interval in ThemeResources.intervalGroups. */
	public static int findPosition(int interval, int which) {
		// Rows are scanned in order and the first row holding the interval wins, so a copy of it
		// in a later row is never found.
		for (int i = 0; i < ThemeResources.intervalGroups.length; i++) {
			int j = indexOf(ThemeResources.intervalGroups[i], interval);
			if (j >= 0) {
				return which == 0 ? i : j;
			}
		}
		return 0;
	}

	private static int indexOf(int[] table, int value) {
		for (int i = 0; i < table.length; i++) {
			if (table[i] == value) {
				return i;
			}
		}
		return -1;
	}

	// ---- dates

	public static String formatDate(Calendar c) {
		return formatDateWithPattern(c, dateTimeFormat);
	}

	public static String formatDateWithPattern(Calendar c, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		// Formats in the calendar's own zone, so the text shows the fields the calendar holds
		// rather than device-zone time.
		f.setTimeZone(c.getTimeZone());
		return f.format(c.getTime());
	}

	/** Date text rewritten from one pattern into another; text that does not parse is kept. */
	public static String convertDateFormat(String date, String fromPattern, String toPattern) {
		try {
			// Both formats use the device zone, so the instant passes through unchanged; e.g.
			// compactDateTimeFormat text becomes dateTimeFormat text. Parsing is lenient here, so
			// out-of-range fields roll over instead of failing.
			return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	/** A day/month/year date, or null. */
	public static Calendar parseDmyDate(String date) {
		SimpleDateFormat f = new SimpleDateFormat(slashDateFormat, Locale.US);
		// Strict parsing rejects a day 31 in month 02 instead of rolling it into the next month.
		f.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			// The result is midnight of that day in the device's default zone.
			c.setTime(f.parse(date));
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	/** Calendar days from the date of to until the date of from (each in its own time zone). */
	public static int daysBetween(Calendar from, Calendar to) {
		return (int) (dayNumber(from) - dayNumber(to));
	}

	private static long dayNumber(Calendar c) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		// Only year, month and day are copied into a cleared UTC calendar, so the hour and
		// daylight-saving shifts cannot change the count; the 3rd as from and the 1st of the same
		// month as to give 2.
		utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis() / 86400000L;
	}

	/**
	 * Now, shifted so that the device's time zone shows Hong Kong's wall clock: the servers' times
	 * (VCM slots, order times) are Hong Kong times read in the device's zone.
	 */
	public static long getServerTimeMillis() {
		long now = System.currentTimeMillis();
		// E.g. on a device set to UTC, with offset 0, this is now plus 8 hours, so formatting it
		// in the device zone prints Hong Kong's clock; getOffset includes the device zone's
		// daylight saving.
		return now + TimeZone.getTimeZone("GMT+08:00").getOffset(now) - TimeZone.getDefault().getOffset(now);
	}

	// ---- network and device

	/** GET through the proxy kept on the application (none when its host is null or empty). */
	public static String requestText(MWinner app, String url) throws IOException {
		return fetch(url, app.getProxyHost(), app.getProxyPort());
	}

	/** GET through the device's proxy setting. */
	public static String requestHttpsText(String url) throws IOException {
		return fetch(url, android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
	}

	/** The body in the charset its Content-Type names, else ISO-8859-1 (HTTP's default). */
	private static String fetch(String url, String proxyHost, int proxyPort) throws IOException {
		Proxy proxy = proxyHost == null || proxyHost.length() == 0 ? Proxy.NO_PROXY
				: new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		try {
			// Any status other than 200, such as 204 or 404, ends in an IOException before the
			// body is read.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[8192];
			// Reads to the end of the stream into memory, so the whole body is held at once.
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			String type = c.getContentType();
			// E.g. "text/html; charset=UTF-8" yields "UTF-8", the text after "charset=" up to the
			// next ';'; an unknown charset name throws UnsupportedEncodingException.
			int at = type == null ? -1 : type.toLowerCase(Locale.US).indexOf("charset=");
			return body.toString(at < 0 ? "ISO-8859-1" : type.substring(at + 8).split(";")[0].trim());
		} finally {
			// Runs on every path, including the non-200 throw.
			c.disconnect();
		}
	}

	/** "wifi", "mobile"…, "" without a network. */
	public static String getNetworkName(Context c) {
		NetworkInfo n = activeNetwork(c);
		return n == null ? "" : n.getTypeName().toLowerCase(Locale.US);
	}

	public static boolean isNetworkConnected(Context c) {
		NetworkInfo n = activeNetwork(c);
		return n != null && n.isConnected();
	}

	private static NetworkInfo activeNetwork(Context c) {
		return ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** The first IPv4 address that is not loopback, "" for none. */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					// Interfaces and addresses are taken in the order the system lists them, so
					// with several networks the first match wins; IPv6 addresses are skipped.
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "";
	}

	public static String urlEncode(String text, String encoding) throws UnsupportedEncodingException {
		// Form encoding: a space becomes "+", not "%20".
		return URLEncoder.encode(text, encoding);
	}

	public static String urlDecode(String text, String encoding) throws UnsupportedEncodingException {
		return URLDecoder.decode(text, encoding);
	}

	// ---- hashing and encodings

	public static String md5Hex(String text) {
		return digestHex("MD5", text);
	}

	public static String sha1Hex(String text) {
		return digestHex("SHA-1", text);
	}

	private static String digestHex(String algorithm, String text) {
		try {
			byte[] h = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number non-negative, and a width of two hex digits per byte
			// restores leading zeros: 16 MD5 bytes give "%032x", 20 SHA-1 bytes "%040x".
			return String.format("%0" + h.length * 2 + "x", new BigInteger(1, h));
		} catch (GeneralSecurityException e) {
			// Every Java platform must provide MD5 and SHA-1, so this path is not expected.
			throw new IllegalStateException(e);
		}
	}

	/** "&u=<user>&t=<unix seconds>&d=<first 8 hex of SHA-1(user + salt + t)>". */
	public static String buildSignedQuery(String userId) {
		// Whole seconds since the epoch, also fed into the hash, so the digest changes every
		// second.
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		// Only the first 8 hex digits of the digest are kept, 32 of its 160 bits.
		return "&u=" + userId + "&t=" + t + "&d=" + sha1Hex(userId + "SIGNING_SALT" + t).substring(0, 8);
	}

	/** PBEWithMD5AndDES under password, as Base64. */
	public static String encryptPbe(String text, String password) {
		try {
			// NO_WRAP keeps the Base64 on one line with no trailing newline, the form decryptPbe
			// decodes.
			return Base64.encodeToString(pbe(Cipher.ENCRYPT_MODE, password).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of encryptPbe, or "" for anything it did not make (such as ""). */
	public static String decryptPbe(String text, String password) {
		try {
			return new String(pbe(Cipher.DECRYPT_MODE, password).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return "";
		}
	}

	private static Cipher pbe(int mode, String password) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
		// The key comes from the password's chars, with PBE_SALT and 20 iterations; encryption and
		// decryption must use the same three.
		c.init(mode, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(password.toCharArray())),
				new PBEParameterSpec(PBE_SALT, 20));
		return c;
	}

	/** Text read as ISO-8859-1 bytes, decoded again as UTF-8. */
	public static String decodeUtf8(String text) {
		return recode(text, StandardCharsets.UTF_8);
	}

	public static String decodeGb2312(String text) {
		return recode(text, Charset.forName("GB2312"));
	}

	public static String decodeBig5(String text) {
		return recode(text, Charset.forName("Big5"));
	}

	private static String recode(String text, Charset charset) {
		// ISO-8859-1 maps each char up to U+00FF back to its single byte, undoing text that was
		// read as Latin-1; chars above that become '?' before decoding.
		return text == null ? null : new String(text.getBytes(StandardCharsets.ISO_8859_1), charset);
	}

	// ---- settings

	/** Language index (see supportedLocales) of the device's locale. */
	public static int getLanguageCode() {
		Locale l = Locale.getDefault();
		if (!"zh".equals(l.getLanguage())) {
			return 0;
		}
		// E.g. zh-Hans, zh-CN and zh-SG give 1, while zh-TW or zh-HK give 2.
		return "Hans".equals(l.getScript()) || "CN".equals(l.getCountry()) || "SG".equals(l.getCountry()) ? 1 : 2;
	}

	public static int getDeviceVendorCode() {
		// String.hashCode is fixed by the language, so the code is the same across runs for one
		// maker's devices, though it may be negative.
		return Build.MANUFACTURER.hashCode();
	}

	/** Switches the resources of c to the language index, so its strings follow it. */
	public static void setAppLocale(Context c, int language) {
		Resources r = c.getResources();
		Configuration conf = r.getConfiguration();
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException; the configuration is
		// changed in place, then applied by updateConfiguration.
		conf.setLocale(supportedLocales[language]);
		r.updateConfiguration(conf, r.getDisplayMetrics());
	}

	/** -1 when the new password passes, else the id of the message saying why not. */
	public static int validatePassword(String newPassword, String confirmNewPassword) {
		// Checks run in this order and only the first failure is reported; a null argument throws
		// NullPointerException.
		if (newPassword.equals("")) {
			return R.string.enterprise_enter_new_password;
		}
		if (confirmNewPassword.equals("")) {
			return R.string.enterprise_enter_confirm_new_password;
		}
		// Only the new password is checked for non-ASCII; a differing confirmation is caught by
		// the match check, e.g. "abc" and "abd" give the not-match message.
		if (!newPassword.matches("\\A\\p{ASCII}*\\z")) {
			return R.string.enterprise_invalid_input;
		}
		if (!newPassword.equals(confirmNewPassword)) {
			return R.string.enterprise_password_not_match;
		}
		return -1;
	}

	/**
	 * The spread table kept in the app, for when the broker's (request 506) cannot be had: the
	 * exchange's price bands, each "upper bound<TAB>spread".
	 */
	public static Notice loadWinnerData(MWinner winner) {
		// The factory gives a Notice for request 506, whose table then becomes one row of eleven
		// bands; e.g. a price of 15 is above 10 and not above 20, so its spread is 0.02.
		Notice table = (Notice) ResponseFactory.getInstance().create((short) 506);
		table.setTable(new Object[][] { { "0.25\t0.001", "0.5\t0.005", "10\t0.01", "20\t0.02", "100\t0.05", "200\t0.1",
				"500\t0.2", "1000\t0.5", "2000\t1", "5000\t2", "9995\t5" } });
		return table;
	}
}
