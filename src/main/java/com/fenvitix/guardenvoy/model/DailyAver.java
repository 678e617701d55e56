/*
 * Averages float values for one hour of the day. The constructor snaps the first sample's time to
 * minute 30 of its hour, and count starts at 1 to include that sample.
 */
package com.fenvitix.guardenvoy.model;

import java.util.Calendar;

public class DailyAver {
	
	public float value;
	public int count=1;
	public long datetime;
	
	public DailyAver(float value, long datetime){		
		this.value=value;
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(datetime);
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		this.datetime=cal.getTimeInMillis();
	}
	
	public void addValue(float newValue){
		value+=newValue;
		count++;
	}
	
	public float getAver(){
		return value/count;
	}
	
	/**
	 * Because datetime sits at minute 30, every time in the same clock hour is within 30 minutes
	 * and passes the distance check. The hour comparison then rejects a neighbouring hour; for
	 * example, 15:10 against 14:30 is only 40 minutes apart but fails.
	 */
	public boolean isSameHour(long datetime2){
		boolean b=false;
		//only times at most one hour apart can fall in the same hour of day
		if(Math.abs(datetime - datetime2) <= 3600*1000){
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(datetime);
			Calendar cal2=Calendar.getInstance();
			cal2.setTimeInMillis(datetime2);
			
			int mHourA=cal.get(Calendar.HOUR_OF_DAY);
			int mHourB=cal2.get(Calendar.HOUR_OF_DAY);
			if(mHourA==mHourB){
				b=true;
			}
		}
		return b;
	}

}
