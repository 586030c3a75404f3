/*
 * Checks which string resource CommonUtils.validatePassword returns for an empty new password, an
 * empty confirmation, input with CJK characters, and a mismatch, and that it returns -1 when both
 * entries match.
 */
package com.valletro.android;

import static org.junit.Assert.assertEquals;

import com.valletro.tanrich.R;

import org.junit.Test;

public class CommonUtilsTest {

	@Test
	public void passwordRule() {
		assertEquals(R.string.enterprise_enter_new_password, CommonUtils.validatePassword("", "a"));
		assertEquals(R.string.enterprise_enter_confirm_new_password, CommonUtils.validatePassword("a", ""));
		assertEquals(R.string.enterprise_invalid_input, CommonUtils.validatePassword("密碼1", "密碼1"));
		assertEquals(R.string.enterprise_password_not_match, CommonUtils.validatePassword("ab1", "ab2"));
		assertEquals(-1, CommonUtils.validatePassword("ab1", "ab1"));
	}
}
