package com.fenvitix.guardenvoy.watch;

import java.util.Calendar;

/**
 * Holder of the repeat days of a timed alarm.
 */
public class Alarm {

	/**
	 * The days of the week an alarm repeats on, one bit per day: bit 0 Monday ... bit 6 Sunday,
	 * so 127 is every day and 0 is no repeat.
	 */
	public static final class DaysOfWeek {

		private final int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * Days from the day of c to the next day that is set: 0 when c's own day is set, -1 when
		 * no day is.
		 */
		int getNextAlarm(Calendar c) {
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday = 0
			for (int i = 0; i < 7; i++) {
				if ((mDays & (1 << ((today + i) % 7))) != 0) {
					return i;
				}
			}
			return -1;
		}
	}
}
