/*
 * Passes each log call on to android.util.Log; String.valueOf turns a null message into the text
 * "null", so a call with a null message still logs.
 */
package com.fenvitix.guardenvoy;

import android.util.Log;

/**
 * The app's log calls, passed on to android.util.Log.
 */
public class HealthDayLog {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
