package com.samsung.sidi.carriermatch.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.sidi.carriermatch.CarrierMatch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for device-related info extraction 
 * 
 *
 */

public class DeviceUtils {
	/**
	 * Return the device ID, or "-1" if it is not available
	 */
	public static String getDeviceId() {
		// getDeviceId needs the phone-state permission. A null or empty ID is reported as "-1".
		TelephonyManager tManager = (TelephonyManager) CarrierMatch.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Gets the phone device ID (the IMEI for GSM and the
		// MEID or ESN for CDMA phones).
		String deviceId = tManager.getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
		    deviceId = "-1";
		}
		return deviceId;

	}
	
	public static String getTimestamp(){
		// Gives 14 digits in local time. A new formatter is built on each call, so none is shared
		// between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		String timeStamp = sdf.format(new Date());
		return timeStamp;
	}
}
