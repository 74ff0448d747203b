/*
 * Sync timing settings. Each unit is the number of milliseconds in one step: 3600000 is an hour,
 * 86400000 is a day and 60000 is a minute. Intervals are counted in those units. loadSettings
 * replaces each value from a persist.cm system property and passes the current value as the
 * default, so unset properties keep the built-in values. The interval lists are written in place
 * into the existing arrays.
 */
package com.samsung.sidi.carriermatch.bootstrap;

import android.os.SystemProperties;

import java.util.Arrays;
import java.util.StringTokenizer;

public class SyncSettings {
	//Sync settings for determining the automatic sync intervals...
	public static long retryUnit = 3600000L;
	public static String  retryUnitName = "hours";
	public static int []retryIntervals = {1,2,24};	//Hours

	public static long autoSyncUnit = 86400000L;
	public static String autoSyncUnitName = "days";
	public static int [] autoSyncIntervals = {7, 15, 30};	//Days
	public static long contactSyncUnit = 60000L;
	public static String contactSyncUnitName = "minutes";
	public static int contactSyncInterval = 5;	//Minutes

	/**
	 * Taken from the first auto-sync interval. loadSettings recomputes it after parsing, because
	 * parsing may change autoSyncIntervals[0].
	 */
	public  static String defaultAutoSyncInterval = String.valueOf(autoSyncIntervals[0]);

	public static void loadSettings(){
		// Long.valueOf throws NumberFormatException if the property holds text that is not a
		// number.
		autoSyncUnit = Long.valueOf(getProperty("persist.cm.autosync_unit", Long.toString(autoSyncUnit)));
		CarrierUtils.logDebug("Auto sync interval unit: " + autoSyncUnit);

		autoSyncUnitName = getProperty("persist.cm.autosync_unit_name", autoSyncUnitName);
		CarrierUtils.logDebug("Auto sync interval unit name: " + autoSyncUnitName);

		String autoSyncIntervalsArray = getProperty("persist.cm.autosync_intervals", "");
		parseIntervals(autoSyncIntervalsArray, autoSyncIntervals);
		CarrierUtils.logDebug("Auto Sync intervals: " + Arrays.toString(autoSyncIntervals));
		defaultAutoSyncInterval = String.valueOf(autoSyncIntervals[0]);

		retryUnit = Long.valueOf(getProperty("persist.cm.retry_unit", Long.toString(retryUnit)));
		CarrierUtils.logDebug("Retry interval unit: " + retryUnit);

		retryUnitName = getProperty("persist.cm.retry_unit_name", retryUnitName);
		CarrierUtils.logDebug("Retry unit name: " + retryUnitName);

		String retryIntervalsArray = getProperty("persist.cm.retry_intervals", "");
		parseIntervals(retryIntervalsArray, retryIntervals);
		CarrierUtils.logDebug("Retry intervals: " + Arrays.toString(retryIntervals));

		contactSyncUnit = Long.valueOf(getProperty("persist.cm.cont_sync_unit", Long.toString(contactSyncUnit)));
		CarrierUtils.logDebug("Contact sync interval unit: " + contactSyncUnit);

		contactSyncUnitName = getProperty("persist.cm.cont_sync_unit_name", contactSyncUnitName);
		CarrierUtils.logDebug("Contact sync unit name: " + contactSyncUnitName);
		
		contactSyncInterval = Integer.valueOf(getProperty("persist.cm.cont_sync_interval", String.valueOf(contactSyncInterval)));
		CarrierUtils.logDebug("Contact sync interval: " + contactSyncInterval);
	}

	public static String getProperty(String key, String defaultValue) {
		return SystemProperties.get(key, defaultValue);
	}

	/**
	 * Overwrites defaultIntervals position by position from a comma-separated list. Extra tokens
	 * are ignored and missing ones leave the old values. For example, "3, 6" applied to {1,2,24}
	 * gives {3,6,24}. An empty string changes nothing.
	 */
	public static void parseIntervals(String intervals, int[] defaultIntervals) {
		if (!intervals.isEmpty()) {
			StringTokenizer st = new StringTokenizer(intervals, ",");
			int i = 0;
			while (st.hasMoreTokens() && i < defaultIntervals.length) {
				// The trim is needed because Integer.valueOf rejects surrounding spaces.
				// StringTokenizer skips empty tokens, so "1,,2" fills only two slots.
				String currentInterval = st.nextToken().trim();
				defaultIntervals[i ++] = Integer.valueOf(currentInterval);
			}
		}
	}
}
