/*
 * Keeps two running sums for samples that fall in one calendar bucket (an hour, a day or a month)
 * and reports their averages. The constructor derives the bucket bounds from the first sample's
 * time. isSameTime tests whether a later time falls in the bucket, and addValue folds that sample
 * in.
 */
package com.fenvitix.guardenvoy.model;

import java.util.Calendar;

public class AverHelper {
	
	public static final int SAME_HOUR=1;
	public static final int SAME_DAY=2;
	public static final int SAME_MONTH=3;
	
	public double value_1;
	public double value_2;
	/**
	 * Starts at 1 because the constructor already holds the first sample.
	 */
	public int count=1;
	
	/**
	 * Set to the hour 0-23, the day of month 1-31, or the month 1-12, depending on the bucket
	 * type; it stays 0 for an unknown type.
	 */
	public int curIndex=0;
	
	
	public long startDatetime;
	public long endDatetime;
	
	/**
	 * With SAME_HOUR and a time of 14:25, start becomes 14:00, curIndex becomes 14 and end becomes
	 * 15:00 (exclusive). With an unrecognised sameType, start and end both stay 0, so isSameTime
	 * can never be true.
	 */
	public AverHelper(int sameType, double value_1, double value_2, long datetime){		
		this.value_1=value_1;
		this.value_2=value_2;
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(datetime);
		if(AverHelper.SAME_MONTH==sameType){
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			startDatetime=cal.getTimeInMillis();
			curIndex=cal.get(Calendar.MONTH) + 1;
			cal.add(Calendar.MONTH, 1);
			endDatetime=cal.getTimeInMillis();
		}else if(AverHelper.SAME_DAY==sameType){
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			startDatetime=cal.getTimeInMillis();
			curIndex=cal.get(Calendar.DAY_OF_MONTH) ;
			cal.add(Calendar.DAY_OF_MONTH, 1);
			endDatetime=cal.getTimeInMillis();			
		}else if(AverHelper.SAME_HOUR==sameType){
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			startDatetime=cal.getTimeInMillis();
			curIndex=cal.get(Calendar.HOUR_OF_DAY) ;
			cal.add(Calendar.HOUR_OF_DAY, 1);
			endDatetime=cal.getTimeInMillis();			
		}
		
	}
	
	public void addValue(double newValue_1,double newValue_2){
		value_1+=newValue_1;
		value_2+=newValue_2;
		count++;
	}
	
	
	
	/**
	 * value_1 is cut to int and divided by count as integers, so 151.6 over 2 gives 75.0;
	 * getFValue1Aver keeps the fraction and gives 75.8.
	 */
	public double getValue1Aver(){
		return ((int)value_1)/count;
	}
	
	public double getFValue1Aver(){
		return ((float)value_1)/count;
	}
	
	public double getValue2Aver(){
		return ((int)value_2)/count;
	}
	
	
	public long getMidTime(){
		return (startDatetime + endDatetime)/2;
	}

	public boolean isSameTime(long datetime2){
		return ((datetime2>=startDatetime)&&(datetime2<endDatetime));
	}
	
}
