/*
 * Unit checks of the bootstrap helpers on a Robolectric application. CarrierUtils turns raw
 * numbers into digits, formats times, reads assets, and finds a number's carrier first in the
 * carrier provider and then in NumberCache. ScreenUtil's sizes are checked against a real list row
 * layout, and SyncSettings against system properties. SyncSettings holds its values in public
 * static fields, so setUp copies them and tearDown writes them back, keeping one test's
 * loadSettings from leaking into another.
 */
package com.samsung.sidi.carriermatch.bootstrap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 21: CarrierUtils' numbers, dates, assets and carrier lookups, ScreenUtil and SyncSettings'
 * system property overrides.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private Context context;
	/**
	 * Each public static field of SyncSettings, with the value it had before the test.
	 */
	private final Map<Field, Object> syncSettings = new HashMap<Field, Object>();

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		context = RuntimeEnvironment.getApplication();
		// SyncSettings keeps what loadSettings read for the next test: kept here, put back after.
		for (Field field : SyncSettings.class.getFields())
			syncSettings.put(field, field.get(null) instanceof int[] ? ((int[]) field.get(null)).clone() : field.get(null));
	}

	@After
	public void tearDown() throws Exception {
		for (Map.Entry<Field, Object> entry : syncSettings.entrySet())
			entry.getKey().set(null, entry.getValue());
	}

	@Test
	public void numbersDatesAndAssets() {
		// Only digits and a leading plus survive; spaces, brackets, dashes and a plus in the
		// middle are dropped.
		assertEquals("+551198765432", CarrierUtils.normalizeNumber("+55 (11) 9876-5432"));
		assertEquals("1198765432", CarrierUtils.normalizeNumber("11 9876+5432"));
		// null and empty both give an empty string, not null.
		assertEquals("", CarrierUtils.normalizeNumber(null));
		assertEquals("", CarrierUtils.normalizeNumber(""));

		Calendar time = Calendar.getInstance();
		time.set(2024, Calendar.JANUARY, 31, 13, 5);
		// Day, month and year with slashes, then 24-hour time, in the default time zone.
		assertEquals("31/01/2024 13:05", CarrierUtils.formatDate(context, time.getTimeInMillis()));

		assertEquals("<rsp stat=\"fail\"><err code=\"%d\" msg=\"%s\"/></rsp>",
				CarrierUtils.readAssetAsString("http_fail_response.xml", context).trim());
		// A missing asset and a null context both give null rather than an exception.
		assertNull(CarrierUtils.readAssetAsString("missing.xml", context));
		assertNull(CarrierUtils.readAssetAsString("http_fail_response.xml", null));
	}

	@Test
	public void carrierOfANumberFromContactsDatabaseAndCache() {
		ContactsProviderStandIn.register();
		// The contact stores the number with formatting, while the carrier row keys on the plain
		// digits.
		long ana = ContactsProviderStandIn.addContact("Ana", "(11) 98765-4321", Phone.TYPE_MOBILE, null);
		ContentValues values = new ContentValues();
		values.put("id_number", 1);
		values.put("number_plain", "11987654321");
		values.put("carrier_code", 15);
		values.put("phone_type", CarrierType.MOBILE.getCode());
		values.put("contact_id", ana);
		values.put("last_carrier_code_used_to_dial", 41);
		// Inserted through the app's provider, so the lookup finds it as it would a synced row.
		context.getContentResolver().insert(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, values);

		// Dialled with the country code: the prefix goes for the contact lookup, the contact's
		// number is normalised and found with its carrier, contact and last carrier dialled.
		CarrierInfo info = CarrierUtils.lookupCarrierInfo(context, "+5511987654321");
		assertEquals(new CarrierInfo(15, CarrierType.MOBILE), info);
		assertEquals(ana, info.getContactId());
		assertEquals(41, info.getLastCarrierCode());

		// Later lookups come from the cache.
		context.getContentResolver().delete(ContentProviderCarrierInfo.AUTHORITY_URI, null, null);
		assertEquals(15, CarrierUtils.lookupCarrierInfoByNumber(context, "11987654321").getCarrierCode());
		// An unknown number, a null number and an empty number all give null.
		assertNull(CarrierUtils.lookupCarrierInfo(context, "21987650000"));
		assertNull(CarrierUtils.lookupCarrierInfoByNumber(context, null));
		assertNull(CarrierUtils.queryCarrierInfoFromDb(context, ""));

		// A reload keeps the cached numbers while it reads the stored ones, then drops those no
		// longer stored.
		Robolectric.setupContentProvider(CacheWatchingProvider.class, ContentProviderCarrierInfo.AUTHORITY_URI.getAuthority());
		((Runnable) ReflectionHelpers.getField(NumberCache.getInstance(), "loader")).run();
		assertEquals(15, CacheWatchingProvider.cachedDuringQuery.getCarrierCode());
		// The row was deleted above, so the reload drops the number from the cache.
		assertNull(NumberCache.getInstance().get("11987654321"));
	}

	/**
	 * The app's provider, noting what the cache holds for Ana's number when it is queried.
	 */
	public static class CacheWatchingProvider extends ContentProviderCarrierInfo {
		/**
		 * Set by each query; static so the test can read it without a reference to the provider
		 * Robolectric created.
		 */
		static CarrierInfo cachedDuringQuery;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Read before the real query runs, while the reload is still under way.
			cachedDuringQuery = NumberCache.getInstance().get("11987654321");
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	@Config(qualifiers = "w400dp-xxhdpi")
	public void listItemWidthIsTheScreenLessTheRowPaddings() {
		ScreenUtil.init(context);
		// xxhdpi is 3 pixels per dp, so 400 dp of width gives 1200 pixels.
		assertEquals(1200, ScreenUtil.getScreenWidth(), 0);

		// A row of the list laid out across the screen: its content is as wide as the helper says.
		FrameLayout screen = new FrameLayout(context);
		View row = View.inflate(context, R.layout.phone_number_item, null);
		screen.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		screen.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// The list item width is the measured row less its left and right paddings.
		assertEquals(row.getMeasuredWidth() - row.getPaddingLeft() - row.getPaddingRight(),
				ScreenUtil.getListItemWidth(), 0);

		String[] range = ScreenUtil.getHistoryRange();
		// The range holds two millisecond times as strings; dividing their gap by 3,600,000 and
		// then 24 gives whole days, and 29 or 30 is accepted.
		long days = (Long.parseLong(range[1]) - Long.parseLong(range[0])) / 3600000 / 24;
		assertTrue(days >= 29 && days <= 30);
	}

	@Test
	public void systemPropertiesOverrideSyncSettings() {
		// Each persist.cm property overrides one SyncSettings value once loadSettings runs.
		ShadowSystemProperties.override("persist.cm.autosync_unit", "60000");
		ShadowSystemProperties.override("persist.cm.autosync_unit_name", "minutes");
		// The list may carry spaces after commas.
		ShadowSystemProperties.override("persist.cm.autosync_intervals", "2, 5");
		ShadowSystemProperties.override("persist.cm.retry_unit", "1000");
		ShadowSystemProperties.override("persist.cm.retry_intervals", "10,20,30,40");
		ShadowSystemProperties.override("persist.cm.cont_sync_unit", "1000");
		ShadowSystemProperties.override("persist.cm.cont_sync_interval", "3");
		SyncSettings.loadSettings();

		assertEquals(60000L, SyncSettings.autoSyncUnit);
		assertEquals("minutes", SyncSettings.autoSyncUnitName);
		// Fewer values keep the rest, more are dropped; the default interval is the first.
		assertArrayEquals(new int[] {2, 5, 30}, SyncSettings.autoSyncIntervals);
		assertEquals("2", SyncSettings.defaultAutoSyncInterval);
		assertEquals(1000L, SyncSettings.retryUnit);
		// No property sets the retry unit's name, so it keeps its earlier value.
		assertEquals("hours", SyncSettings.retryUnitName);
		// Four retry values were given and three kept: the fourth lies past the array's length.
		assertArrayEquals(new int[] {10, 20, 30}, SyncSettings.retryIntervals);
		assertEquals(1000L, SyncSettings.contactSyncUnit);
		assertEquals(3, SyncSettings.contactSyncInterval);
	}
}
