package com.fenvitix.guardenvoy.util;

import android.os.SystemClock;

public class NoDoubleClickUtils {

	private static final long INTERVAL_MS = 1000;
	private static long sLastClickTime = -INTERVAL_MS;

	/** True when the previous call was less than a second ago. */
	public static synchronized boolean isDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		boolean doubleClick = now - sLastClickTime < INTERVAL_MS;
		sLastClickTime = now;
		return doubleClick;
	}
}
