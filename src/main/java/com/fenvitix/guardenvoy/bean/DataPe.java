/*
 * Carries one step record for a device: a step count, hourly and daily step totals, and a distance
 * and calorie value. It is built empty or from the current row of a database cursor. Unlike the
 * other measurement beans, it has only the row's _id and no separate id field. The cursor
 * constructor fills every field, taking desc from the discrible column, and toString prints them
 * all.
 */
package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

public class DataPe {

	public long _id=0 ;
	/**
	 * The three step fields are longs, although DailyReport keeps its step figure as a String.
	 */
	public long stepcount=0;
	public long hourstep=0;
	public long daystep=0;
	/**
	 * distance and calories have no initializer, but as float fields they still start at 0 in the
	 * empty constructor.
	 */
	public float distance;
	public float calories;

	public long datetime;
	public long savetime;

	public int did;//device id
	public String desc;
	
	public DataPe() {
		
	}
	
	/**
	 * Reads the cursor's current row without moving or closing it, so the caller must position the
	 * cursor first. Each named column must exist in the projection, since a missing one gives
	 * index -1.
	 */
	public DataPe(Cursor cursor){
		this._id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.stepcount = cursor.getLong(cursor.getColumnIndex("stepcount"));
		this.hourstep = cursor.getLong(cursor.getColumnIndex("hourstep"));
		this.daystep = cursor.getLong(cursor.getColumnIndex("daystep"));
		this.distance = cursor.getFloat(cursor.getColumnIndex("distance"));
		this.calories = cursor.getFloat(cursor.getColumnIndex("calories"));
		this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
		this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		// desc comes from the discrible column, like the other beans in this package.
		this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getStepcount() {
		return stepcount;
	}

	public void setStepcount(long stepcount) {
		this.stepcount = stepcount;
	}

	public long getHourstep() {
		return hourstep;
	}

	public void setHourstep(long hourstep) {
		this.hourstep = hourstep;
	}

	public long getDaystep() {
		return daystep;
	}

	public void setDaystep(long daystep) {
		this.daystep = daystep;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getCalories() {
		return calories;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public long getSavetime() {
		return savetime;
	}

	public void setSavetime(long savetime) {
		this.savetime = savetime;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Floats print in Java's default form, so distance 1.5 shows as distance=1.5. A null desc
	 * prints as desc='null'.
	 */
	@Override
	public String toString() {
		return "DataPe{" +
				"_id=" + _id +
				", stepcount=" + stepcount +
				", hourstep=" + hourstep +
				", daystep=" + daystep +
				", distance=" + distance +
				", calories=" + calories +
				", datetime=" + datetime +
				", savetime=" + savetime +
				", did=" + did +
				", desc='" + desc + '\'' +
				'}';
	}
}
