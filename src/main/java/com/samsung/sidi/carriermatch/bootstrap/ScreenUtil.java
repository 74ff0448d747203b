/*
 * Static holder for display metrics that init captures, plus helpers for list item width and a
 * date range. init must run before getListItemWidth, because that method reads the stored context.
 * Until then the screen width is 0.
 */
package com.samsung.sidi.carriermatch.bootstrap;

import android.content.Context;

import com.samsung.sidi.carriermatch.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScreenUtil {
	private static double screenWidth = 0;
	private static double density = 0;
	private static Context context = null;

	public static void init(Context ctx) {
		density = ctx.getResources().getDisplayMetrics().scaledDensity;
		screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		context = ctx;
	}

	public static double getListItemWidth() {
		double leftPadding  = context.getResources().getDimension(R.dimen.list_item_left_padding);
		double rightPadding  = context.getResources().getDimension(R.dimen.list_item_right_padding);
		// getDimension already gives pixels. For example, width 1080 with paddings of 16dp at
		// density 3 (48 pixels each) gives 1080 - 96 = 984.
		return (screenWidth - (leftPadding + rightPadding));
	}

	public static double getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Returns the start and end of the last 30 days as strings of epoch milliseconds. Index 0 is
	 * the start and index 1 is the end.
	 */
	public static String[] getHistoryRange() {
		String [] msec= new String[2];
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DATE, -30);  // last 30 days
		long startTime = calendar.getTimeInMillis();
		long endTime = System.currentTimeMillis();
		msec[0] = String.valueOf(startTime);
		msec[1] = String.valueOf(endTime);
		return msec;
	}
}
