package com.fenvitix.guardenvoy.watch;

import java.util.Calendar;

/**
 * Trigger-time arithmetic for timed alarms.
 */
public class Alarms {

	/**
	 * The next time, in ms, that hour:minute falls on one of the given days, counting from now
	 * (a time already past today moves on to a later day). With no day set it is the next
	 * hour:minute.
	 */
	public static long getNextUserDefined(int hour, int minute, Alarm.DaysOfWeek days) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		int addDays = days.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_YEAR, addDays);
		}
		return c.getTimeInMillis();
	}
}
