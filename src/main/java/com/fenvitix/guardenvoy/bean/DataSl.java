package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

/**
 * One night of sleep of a device: a row of the sleep table, or a record of the sync (cmd 65,
 * type 6). start and end are stored as received; deep and quiet are percentages.
 */
public class DataSl {

	public long id;
	public long start;
	public long end;
	public long duration;
	public long datetime;
	public long savetime;
	public int deep;
	public int quiet;
	public int minHr;
	public int maxHr;
	public int aveHr;
	public int did;
	public String sleepData;
	public String desc;

	public DataSl() {
	}

	/**
	 * The cursor must be on a row of a projection that holds every sleep column, such as
	 * SLEEP_QUERY_COLUMNS.
	 */
	public DataSl(Cursor cursor) {
		this.id = cursor.getLong(cursor.getColumnIndex("id"));
		this.start = cursor.getLong(cursor.getColumnIndex("start"));
		this.end = cursor.getLong(cursor.getColumnIndex("end"));
		this.duration = cursor.getLong(cursor.getColumnIndex("duration"));
		this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
		this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
		this.deep = cursor.getInt(cursor.getColumnIndex("deep"));
		this.quiet = cursor.getInt(cursor.getColumnIndex("quiet"));
		this.minHr = cursor.getInt(cursor.getColumnIndex("minhr"));
		this.maxHr = cursor.getInt(cursor.getColumnIndex("maxhr"));
		this.aveHr = cursor.getInt(cursor.getColumnIndex("avehr"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		this.sleepData = cursor.getString(cursor.getColumnIndex("sleepData"));
		this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setDuration(long duration) {
		this.duration = duration;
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

	public void setDeep(int deep) {
		this.deep = deep;
	}

	public void setQuiet(int quiet) {
		this.quiet = quiet;
	}

	public void setMinHr(int minHr) {
		this.minHr = minHr;
	}

	public void setMaxHr(int maxHr) {
		this.maxHr = maxHr;
	}

	public void setAveHr(int aveHr) {
		this.aveHr = aveHr;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getSleepData() {
		return sleepData;
	}

	public void setSleepData(String sleepData) {
		this.sleepData = sleepData;
	}
}
