/*
 * Keeps running sums of two values for one calendar month, with the month fixed by the first
 * sample's timestamp. addValue does not check dates, so callers test isSameMonth first and start a
 * new instance for another month.
 */
package com.fenvitix.guardenvoy.model;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class MonthAver {
	public double value_1;
	public double value_2;
	/**
	 * Starts at 1 because the constructor already counts the first sample.
	 */
	public int count = 1;
	public int curMonth = 0;
	public long startDatetime;
	public long endDatetime;
	
	public MonthAver(double value_1, double value_2, long datetime) {
		this.value_1 = value_1;
		this.value_2 = value_2;
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(datetime);
		// Rolls back to midnight on the 1st in the default time zone. For example, 15 March 10:30
		// gives start 1 March 00:00, curMonth 3 (MONTH is zero-based) and end 1 April 00:00.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		startDatetime = cal.getTimeInMillis();
		curMonth = cal.get(Calendar.MONTH) + 1;
		
		cal.add(Calendar.MONTH, 1); 
		endDatetime = cal.getTimeInMillis();
		
		Log.i("TAG", "=datetime=" + datetime + "=startDatetime=" + new Date(startDatetime) + "=endDatetime=" + new Date(endDatetime));
	}
	
	public void addValue(double newValue_1, double newValue_2) {
		this.value_1 += newValue_1;
		this.value_2 += newValue_2;
		count++;
	}
	
	public double getValue1Aver() {
		return ((int)this.value_1) / this.count;
	}
	
	public double getValue2Aver() {
		return ((int)this.value_2) / this.count;
	}
	
	public boolean isSameMonth(long datetime2) {
		// Half-open range, so midnight on the 1st of the next month falls outside.
		if (datetime2 >= this.startDatetime && datetime2 < this.endDatetime) {
			return true;
		}
		return false;
	}
}
