/*
 * Checks the model helpers against their fixed data: the area-code lookup over the bundled table,
 * the device id and timestamp taken from the platform, and the carrier tables keyed by code and
 * type. Every test starts from TestState.reset() and uses the Robolectric application context, so
 * no state carries over between tests.
 */
package com.samsung.sidi.carriermatch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Job 21: AreaCodeResolver on the shipped area_codes.csv, DeviceUtils and CarrierInfo's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	private Context context;

	@Before
	public void setUp() {
		// Shared test state is reset before the context is taken, so a value left by an earlier
		// test cannot leak into this one.
		TestState.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void areaCodesByCityThenStateWide() {
		AreaCodeResolver resolver = new AreaCodeResolver(context);
		assertEquals("19", resolver.getAreaCode("SP", "Campinas"));
		// The lookup ignores case in both the state and the city: "sp" and a lower-case city name
		// with its accent still match.
		assertEquals("16", resolver.getAreaCode("sp", "ribeirão preto"));
		// A city without its own row takes the state-wide one.
		assertEquals("11", resolver.getAreaCode("SP", "Guarulhos"));
		// An unknown state gives an empty string, not null.
		assertEquals("", resolver.getAreaCode("XX", "Campinas"));

		// getAreaCodeForState takes the state's full name, also without regard to case, and the
		// city then narrows the code.
		assertEquals("13", resolver.getAreaCodeForState("são paulo", "Santos"));
		assertEquals("21", resolver.getAreaCodeForState("Rio de Janeiro", "Niterói"));
		assertEquals("", resolver.getAreaCodeForState("Lisboa", "Santos"));
	}

	@Test
	public void deviceIdAndTimestamp() throws Exception {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// DeviceUtils takes no context, yet it returns the id set on the TelephonyManager shadow,
		// so it reads the platform's telephony service itself.
		shadowOf(telephony).setDeviceId("356938035643809");
		assertEquals("356938035643809", DeviceUtils.getDeviceId());
		shadowOf(telephony).setDeviceId(null);
		// A null device id is reported as "-1".
		assertEquals("-1", DeviceUtils.getDeviceId());

		// The start time is cut to the whole second because the timestamp only has second
		// precision. For example, 12:00:05.700 becomes 12:00:05.000, so a timestamp taken later
		// can never parse to an earlier value.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String timestamp = DeviceUtils.getTimestamp();
		assertTrue(timestamp.matches("\\d{14}"));
		// The parse uses the default locale and time zone, so the range check passes only if
		// getTimestamp formats in that same zone.
		long time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(timestamp).getTime();
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test
	public void carrierTablesByCodeAndType() {
		// Keys compare by type as well as by code: code 15 as a mobile and code 15 as a land line
		// are different keys, as the last assertion checks.
		CarrierInfo vivoMobile = new CarrierInfo(15, CarrierType.MOBILE);
		CarrierInfo vivoLand = new CarrierInfo(15, CarrierType.LAND_LINE);
		assertEquals("Vivo", CarrierInfo.getCarrierName(vivoMobile));
		// The overload that takes a code and a type gives the land-line label, with its leading
		// space and parentheses.
		assertEquals(" (Embratel - Land line)", CarrierInfo.getCarrierName(21, CarrierType.LAND_LINE));
		// Code 85 has no mobile entry, so its name is empty.
		assertEquals("", CarrierInfo.getCarrierName(new CarrierInfo(85, CarrierType.MOBILE)));
		assertEquals("Vivo", CarrierInfo.getDescription(vivoMobile));
		assertEquals("Vivo Land line", CarrierInfo.getDescription(vivoLand));

		assertEquals(R.drawable.chip_vivo_button, CarrierInfo.getButtonIcon(vivoMobile));
		assertEquals(R.drawable.land_vivo_large, CarrierInfo.getLargeIcon(vivoLand));
		assertEquals(R.color.font_color_vivo_land, CarrierInfo.getStatusColor(vivoLand));
		assertEquals(R.drawable.icn_simcard_vivo, CarrierInfo.getSimIcon(vivoMobile));
		// A land line has no SIM icon and gives 0, unlike the not-synchronized key below, which
		// gets the default SIM icon.
		assertEquals(0, CarrierInfo.getSimIcon(vivoLand));
		// A key with subCode and slot finds the same entry.
		assertEquals(R.drawable.chip_tim_button, CarrierInfo.getButtonIcon(new CarrierInfo(41, CarrierType.MOBILE, 7, 1)));

		// Not synchronized (-3), undefined (99) and unknown keys: the neutral icon and colour.
		for (CarrierInfo key : new CarrierInfo[] {new CarrierInfo(-3, CarrierType.UNDEFINED),
				new CarrierInfo(99, CarrierType.UNDEFINED), new CarrierInfo(77, CarrierType.MOBILE)}) {
			assertEquals(R.drawable.carrier_no_icon, CarrierInfo.getButtonIcon(key));
			assertEquals(R.drawable.carrier_no_icon, CarrierInfo.getLargeIcon(key));
			assertEquals(R.color.contact_tile_status_color, CarrierInfo.getStatusColor(key));
		}
		assertEquals(R.drawable.icn_simcard_default, CarrierInfo.getSimIcon(new CarrierInfo(-3, CarrierType.UNDEFINED)));

		// There are nine mobile carriers. The land-line list counts from 0, so entry 8 is the
		// ninth. UNDEFINED has no list and gives null.
		assertEquals(9, CarrierInfo.getCarriersByType(CarrierType.MOBILE).size());
		assertEquals(" (GVT - Land line)", CarrierInfo.getCarriersByType(CarrierType.LAND_LINE).get(8));
		assertNull(CarrierInfo.getCarriersByType(CarrierType.UNDEFINED));
		// Valid codes run from 1 to 98, so 0 and 99 fail.
		assertTrue(CarrierInfo.isValidCarrierCode(1) && CarrierInfo.isValidCarrierCode(98));
		assertFalse(CarrierInfo.isValidCarrierCode(0) || CarrierInfo.isValidCarrierCode(99) || vivoMobile.equals(vivoLand));
	}

	@Test
	public void simPrefixesIndexesAndAlternates() {
		// SIM prefixes map to carrier codes. Unknown, empty, null or malformed prefixes (one has
		// the letter O in place of a zero) all give -1.
		assertEquals(41, CarrierInfo.getCarrierCodeForPrefix("72402"));
		assertEquals(15, CarrierInfo.getCarrierCodeForPrefix("72406"));
		assertEquals(39, CarrierInfo.getCarrierCodeForPrefix("72400"));
		for (String unknown : new String[] {"12345", "", null, "724O6"})
			assertEquals(-1, CarrierInfo.getCarrierCodeForPrefix(unknown));

		Integer[] simCodes = {15, 41};
		// The slot index is returned only when both arrays hold the code at that slot. Slot 1
		// holds 41 in both, so the result is 1. With -1 in the second array, or with a code in
		// neither array, the result is -1.
		assertEquals(1, CarrierInfo.indexOfCode(41, simCodes, new Integer[] {15, 41}));
		assertEquals(-1, CarrierInfo.indexOfCode(41, simCodes, new Integer[] {15, -1}));
		assertEquals(-1, CarrierInfo.indexOfCode(21, simCodes, new Integer[] {15, 41}));

		// Code 81 lists 41 first and then itself. A code with no alternates gives a list that
		// holds only that code.
		assertEquals(Arrays.asList(41, 81), CarrierInfo.getAlternateCodes(81));
		assertEquals(Arrays.asList(15), CarrierInfo.getAlternateCodes(15));
	}
}
