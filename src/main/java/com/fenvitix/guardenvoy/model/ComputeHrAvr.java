/*
 * Walks heart-rate samples one at a time and writes hourly, daily and monthly averages back
 * through HealthControl. Each sample passed to compute is compared with the previous sample's
 * time. A change of hour, day or month closes the finished buckets, stores their averages on the
 * id of the last sample that belonged to them, and restarts those buckets from the incoming
 * sample. Buckets still open after the last sample are written only by updateLast.
 */
package com.fenvitix.guardenvoy.model;

import android.util.Log;

import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.DataHr;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.util.Calendar;

public class ComputeHrAvr {
	public long id;
	public int totalHour=0;
	public int totalDay=0;
	public int totalMonth=0;
	
	public int countHour=0;
	public int countDay=0;
	public int countMonth=0;
	
	public long dateTime;
	public DataHr mDataHr;
	
	public ComputeHrAvr(DataHr newItem){
		init(newItem);
	}
	
	/**
	 * A sample that already carries a nonzero saved average seeds the total with that average
	 * instead of its raw hrvalue, counted as one sample.
	 */
	public void init(DataHr newItem){
		mDataHr=newItem;
		id = newItem.id;
		countHour=1;
		countDay=1;
		countMonth=1;
		
		if(newItem.avrhour==0){
			totalHour=newItem.hrvalue;
		}else{
			totalHour=newItem.avrhour;
		}
		
		if(newItem.avrday==0){
			totalDay=newItem.hrvalue;
		}else{
			totalDay=newItem.avrday;
		}
		
		if(newItem.avrmonth==0){
			totalMonth=newItem.hrvalue;
		}else{
			totalMonth=newItem.avrmonth;
		}
		dateTime = newItem.getDatetime();
		Log.i("avhr", "init id="+id+", heartbeat="+newItem.hrvalue+", dateTime="+Util.getSyncDateTime(dateTime));
	}
	
	public void updateLast(){
		HealthControl.getInstance().updateHrByDataHr(id,totalHour/countHour, totalDay/countDay, totalMonth/countMonth);	
	}
	
	/**
	 * Only calendar fields are compared: month first, then day of month, then hour. An hour change
	 * writes the finished hour with day and month set to 0, a day change writes hour and day, and
	 * a month change writes all three before init restarts every bucket.
	 */
	public void compute(DataHr newItem){
		Log.i("avhr", "compute id="+id+", nextId="+newItem.id+", heartbeat="+newItem.hrvalue+", dateTime="+Util.getSyncDateTime(newItem.datetime));
		Calendar calA=Calendar.getInstance();
		calA.setTimeInMillis(dateTime);
		Calendar calB=Calendar.getInstance();
		calB.setTimeInMillis(newItem.getDatetime());
		
		int mMonthA=calA.get(Calendar.MONTH);
		int mMonthB=calB.get(Calendar.MONTH);
		if(mMonthA!=mMonthB){
			HealthControl.getInstance().updateHrByDataHr(id,totalHour/countHour, totalDay/countDay, totalMonth/countMonth);
			Log.i("avhr", "MA<>MB id="+id+", avrHour="+(totalHour/countHour)+", avrDay="+(totalDay/countDay)+", avrMonth="+(totalMonth/countMonth)+", dateTime="+Util.getSyncDateTime(newItem.datetime));
			init(newItem);
		}else{
			// The new sample is added to the month bucket before the day check, so the month keeps
			// growing across day and hour changes.
			totalMonth+=newItem.hrvalue;
			countMonth++;
			int mDayA=calA.get(Calendar.DAY_OF_MONTH);
			int mDayB=calB.get(Calendar.DAY_OF_MONTH);
			if(mDayA!=mDayB){
				HealthControl.getInstance().updateHrByDataHr(id,totalHour/countHour, totalDay/countDay, 0);
				Log.i("avhr", "DA<>DB id="+id+", avrHour="+(totalHour/countHour)+", avrDay="+(totalDay/countDay)+", avrMonth=0" +", dateTime="+Util.getSyncDateTime(newItem.datetime));
				id = newItem.id;
				countHour=1;
				countDay=1;
				
				if(newItem.avrhour==0){
					totalHour=newItem.hrvalue;
				}else{
					totalHour=newItem.avrhour;
				}
				
				if(newItem.avrday==0){
					totalDay=newItem.hrvalue;
				}else{
					totalDay=newItem.avrday;
				}
				dateTime = newItem.getDatetime();
				
			}else{
				totalDay+=newItem.hrvalue;
				countDay++;
				
				int mHourA=calA.get(Calendar.HOUR_OF_DAY);
				int mHourB=calB.get(Calendar.HOUR_OF_DAY);
				if(mHourA!=mHourB){	
					HealthControl.getInstance().updateHrByDataHr(id,totalHour/countHour, 0, 0);
					Log.i("avhr", "HA<>HB id="+id+", avrHour="+(totalHour/countHour)+", avrDay=0, avrMonth=0" +", dateTime="+Util.getSyncDateTime(newItem.datetime));
					id = newItem.id;
					countHour=1;
					if(newItem.avrhour==0){
						totalHour=newItem.hrvalue;
					}else{
						totalHour=newItem.avrhour;
					}
					dateTime = newItem.getDatetime();
				}else{
					// Within the same hour, id moves to the newest sample, so the eventual write
					// lands on the last sample of that hour. For example, 70 and 80 in one hour
					// followed by 90 in the next writes 75 to the id of the 80 sample and restarts
					// the hour at 90.
					id = newItem.id;
					totalHour+=newItem.hrvalue;
					countHour++;
					dateTime = newItem.getDatetime();
				}
			}
		}
	}
	
	

}
