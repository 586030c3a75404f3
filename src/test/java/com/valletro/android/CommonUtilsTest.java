package com.valletro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valletro.tanrich.R;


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
	public void passwordRule() {
		assertEquals(R.string.enterprise_enter_new_password, CommonUtils.validatePassword("", "a"));
		assertEquals(R.string.enterprise_enter_confirm_new_password, CommonUtils.validatePassword("a", ""));
		assertEquals(R.string.enterprise_invalid_input, CommonUtils.validatePassword("密碼1", "密碼1"));
		assertEquals(R.string.enterprise_password_not_match, CommonUtils.validatePassword("ab1", "ab2"));
		assertEquals(-1, CommonUtils.validatePassword("ab1", "ab1"));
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
}
