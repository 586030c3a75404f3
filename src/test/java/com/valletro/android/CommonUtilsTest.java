package com.valletro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valletro.tanrich.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void decimalsFollowTheDigitRules() {
		assertEquals("0.500", CommonUtils.formatNumberWithDigits(0.5f, -1));
		assertEquals("12.50", CommonUtils.formatNumberWithDigits(12.5f, -1));
		assertEquals("1234.5", CommonUtils.formatNumberWithDigits(1234.5f, 1));
		assertEquals("1,234.5", CommonUtils.formatDecimal(1234.5f, 1, true, -1));
		assertEquals("1,234", CommonUtils.formatDecimal(1234f, 0, true, 0));
		assertEquals("", CommonUtils.formatDecimal(Float.NaN, 1, true, -1));
		assertEquals("", CommonUtils.formatWithPattern(Float.NaN, "0.00"));
		assertEquals("00005", CommonUtils.formatStringNumber("5", "00000"));
		assertEquals("1,234.50", CommonUtils.formatWithPrimaryPattern("1234.5"));
		assertEquals("", CommonUtils.formatIfNonZero("0"));
		assertEquals("+1.50", CommonUtils.formatSignedNumber(1.5f, true, 2));
		assertEquals("-1.50", CommonUtils.formatSignedNumber(-1.5f, true, 2));
		assertEquals("1.50", CommonUtils.formatSignedNumber(1.5f, false, 2));
		try {
			CommonUtils.formatStringNumber("AB", "00000");
			fail("a code that is not a number must throw");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void unitsFollowTheLanguage() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("1.23M", CommonUtils.formatAmountWithUnit(0, 1234567, "0.00", c));
		assertEquals("999.00", CommonUtils.formatAmountWithUnit(0, 999, "0.00", c));
		assertEquals("2.5K", CommonUtils.abbreviateVolume("2500"));
		assertEquals("n/a", CommonUtils.abbreviateVolume("n/a"));
		assertEquals("12.35萬", CommonUtils.formatAmountWithUnit(2, 123456, "0.00", c));
		CommonUtils.setAppLocale(c, 1);
		assertEquals("1.23亿", CommonUtils.formatAmountWithUnit(1, 123456789, "0.00", c));
		assertEquals("1.20亿", CommonUtils.formatLargeNumber(1.2e8f, true, 2, c));
		assertEquals("", CommonUtils.formatVolumeWithUnit(1, "", c));
	}

	@Test
	public void parsingToleratesBadTextAndSuffixes() {
		assertTrue(Float.isNaN(CommonUtils.parseFloatOrNaN("x")));
		assertTrue(Float.isNaN(CommonUtils.parseFloatOrNaN(null)));
		assertEquals(1500f, CommonUtils.parseSuffixedFloat("1.5K"), 0);
		assertEquals(2e6f, CommonUtils.parseSuffixedFloat("2 m"), 0);
		assertEquals(1234.5f, CommonUtils.parseSuffixedFloat("1,234.5"), 0);
		assertEquals(0f, CommonUtils.parseSuffixedFloat("N/A"), 0);
		assertEquals(-1, CommonUtils.compareFloats("1.2", "1.30"));
		assertEquals(0, CommonUtils.compareFloats("--", "1.30"));
		assertEquals(1.11, CommonUtils.roundToMultiple(1.1, 0.01, true), 0);
		assertEquals(1.09, CommonUtils.roundToMultiple(1.1, 0.01, false), 0);
		assertEquals(1.10, CommonUtils.roundToMultiple(1.105, 0.01, false), 0);
	}

	@Test
	public void datesConvert() {
		assertEquals("05/03/2024", CommonUtils.convertDateFormat("2024-03-05 09:30:00", CommonUtils.dateTimeFormat,
				CommonUtils.slashDateFormat));
		assertEquals("soon", CommonUtils.convertDateFormat("soon", CommonUtils.dateTimeFormat, CommonUtils.slashDateFormat));
		assertNull(CommonUtils.parseDmyDate("31/02/2024"));
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8"));
		today.set(2024, Calendar.FEBRUARY, 28, 23, 0);
		assertEquals(11, CommonUtils.daysBetween(CommonUtils.parseDmyDate("10/03/2024"), today));
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			long shift = CommonUtils.getServerTimeMillis() - System.currentTimeMillis();
			assertEquals(8 * 3600000L, shift, 1000);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void chartTablesAreLookedUp() {
		assertEquals(4, CommonUtils.findMainChartTypeIndex(5));
		assertEquals(13, CommonUtils.findSubChartTypeIndex(14));
		assertEquals(0, CommonUtils.findMainChartTypeIndex(4));
		assertEquals(2, CommonUtils.findPosition(9, 0));
		assertEquals(3, CommonUtils.findPosition(9, 1));
		assertEquals(1, CommonUtils.findPosition(5023, 1));
	}

	@Test
	public void passwordRule() {
		assertEquals(R.string.enterprise_enter_new_password, CommonUtils.validatePassword("", "a"));
		assertEquals(R.string.enterprise_enter_confirm_new_password, CommonUtils.validatePassword("a", ""));
		assertEquals(R.string.enterprise_invalid_input, CommonUtils.validatePassword("密碼1", "密碼1"));
		assertEquals(R.string.enterprise_password_not_match, CommonUtils.validatePassword("ab1", "ab2"));
		assertEquals(-1, CommonUtils.validatePassword("ab1", "ab1"));
	}

	@Test
	public void pbeRoundTripAndUnreadableText() {
		String stored = CommonUtils.encryptPbe("C12345", "XSJ3KWAP");
		assertEquals("C12345", CommonUtils.decryptPbe(stored, "XSJ3KWAP"));
		assertEquals("", CommonUtils.decryptPbe("", "XSJ3KWAP"));
	}

	@Test
	public void switchMenuCarriesItsCodes() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CommonUtils.openSwitchDialogId(a, 9, true);
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("com.valletro.dzh.SwitchActivity", i.getComponent().getClassName());
		Bundle b = i.getBundleExtra("bundle");
		assertEquals(0, b.getInt("main_menu", -1));
		assertEquals(9, b.getInt("dialog_id"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void textRequestGoesThroughTheProxy() throws Exception {
		try (ServerSocket proxy = new ServerSocket(0)) {
			Thread server = new Thread(() -> {
				try (Socket s = proxy.accept()) {
					InputStream in = s.getInputStream();
					StringBuilder head = new StringBuilder();
					while (!head.toString().endsWith("\r\n\r\n")) {
						head.append((char) in.read());
					}
					byte[] body = (head.toString().startsWith("GET http://quotes.example/v HTTP/1.1") ? "caf\u00e9" : "direct")
							.getBytes(StandardCharsets.ISO_8859_1);
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(body);
				} catch (IOException ignored) {
				}
			});
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			try {
				assertEquals("café", CommonUtils.requestHttpsText("http://quotes.example/v"));
			} finally {
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
			server.join(5000);
		}
	}
}
