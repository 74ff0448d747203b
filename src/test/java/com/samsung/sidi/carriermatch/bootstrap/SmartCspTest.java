/*
 * Checks CarrierUtils.applySmartCsp with carrier code 21. Numbers with an area code, whether
 * national, trunk-prefixed, CSP-prefixed, +55 or punctuated, come back as 0, the code and the
 * digits, with anything after a comma or semicolon kept. Other forms, codes 0 and -1, and the
 * smartCSP setting off leave the number as given.
 */
package com.samsung.sidi.carriermatch.bootstrap;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.samsung.sidi.carriermatch.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CarrierUtils.applySmartCsp: the number forms it gives the SIM's carrier code (here Claro's, 21)
 * and the ones it leaves alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCspTest {

	private Context context;

	@Before
	public void setUp() {
		TestState.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void domesticAndBrazilianNumbersGetTheCarrierCode() {
		// 0 + 21 + 11987654321 gives 02111987654321; an existing 015 prefix is replaced, not
		// stacked.
		assertEquals("02111987654321", CarrierUtils.applySmartCsp(context, 21, "11987654321"));
		assertEquals("0211133334444", CarrierUtils.applySmartCsp(context, 21, "1133334444"));
		assertEquals("02111987654321", CarrierUtils.applySmartCsp(context, 21, "011987654321"));
		assertEquals("02111987654321", CarrierUtils.applySmartCsp(context, 21, "01511987654321"));
		assertEquals("02111987654321", CarrierUtils.applySmartCsp(context, 21, "+5511987654321"));
		assertEquals("02111987654321", CarrierUtils.applySmartCsp(context, 21, "(11) 98765-4321"));
		// The part after a comma or semicolon is kept after the rewritten number.
		assertEquals("02111987654321,123", CarrierUtils.applySmartCsp(context, 21, "011987654321,123"));
		assertEquals("02111987654321;9", CarrierUtils.applySmartCsp(context, 21, "11987654321;9"));
	}

	@Test
	public void otherNumbersInvalidCodesAndTheSettingOffLeaveTheNumber() {
		// A foreign number, a service code, a number without an area code, and numbers starting
		// 0800 or 0300 stay as dialled.
		String[] untouched = {"+14155550100", "*144#", "33334444", "0800123456", "0300 123 4567"};
		for (String number : untouched)
			assertEquals(number, CarrierUtils.applySmartCsp(context, 21, number));

		assertEquals("11987654321", CarrierUtils.applySmartCsp(context, 0, "11987654321"));
		assertEquals("11987654321", CarrierUtils.applySmartCsp(context, -1, "11987654321"));
		// With smartCSP off, even a valid code changes nothing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("smartCSP", false).commit();
		assertEquals("11987654321", CarrierUtils.applySmartCsp(context, 21, "11987654321"));
	}
}
