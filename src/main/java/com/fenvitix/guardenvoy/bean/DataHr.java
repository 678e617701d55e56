/*
 * Carries one heart rate reading for a device: the value, a type, a warning value, a remark, and
 * stored hour, day and month averages. An object is built empty or from the current row of a
 * database cursor, and the cursor constructor fills every field, taking desc from the discrible
 * column. The accessors only pass fields through. toString renders all thirteen fields in
 * declaration order.
 */
package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

public class DataHr {

	/**
	 * _id comes from the row's _id column and id from a separate id column; nothing here ties the
	 * two together.
	 */
	public long _id=0 ;
	public long id=0 ;
	public int hrvalue=0;
	public int hrtype=0;
	public int warning=0;
	public String remark;
	/**
	 * The three avr fields are plain stored ints read from their own columns; nothing in this
	 * class derives them from hrvalue.
	 */
	public int avrhour=0;
	public int avrday=0;
	public int avrmonth=0;

	public long datetime;
	public long savetime;

	public int did;//device id
	public String desc;
	
	/**
	 * Leaves the numeric fields at 0 and remark and desc null.
	 */
	public DataHr() {
	}
	
	/**
	 * Copies the cursor's current row and leaves the cursor where it is, so it must already be
	 * positioned on a row. Every key below must be in the projection, because getColumnIndex
	 * returns -1 for a missing name.
	 */
	public DataHr(Cursor cursor){
		this._id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.id = cursor.getLong(cursor.getColumnIndex("id"));
		this.hrvalue = cursor.getInt(cursor.getColumnIndex("hrvalue"));
		this.hrtype = cursor.getInt(cursor.getColumnIndex("hrtype"));
		this.warning = cursor.getInt(cursor.getColumnIndex("warning"));
		this.remark = cursor.getString(cursor.getColumnIndex("remark"));
		this.avrhour = cursor.getInt(cursor.getColumnIndex("avrhour"));
		this.avrday = cursor.getInt(cursor.getColumnIndex("avrday"));
		this.avrmonth = cursor.getInt(cursor.getColumnIndex("avrmonth"));
		this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

		this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		// desc is read from the discrible column, as in the other beans in this package.
		this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
	}


	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getHrvalue() {
		return hrvalue;
	}

	public void setHrvalue(int hrvalue) {
		this.hrvalue = hrvalue;
	}

	public int getHrtype() {
		return hrtype;
	}

	public void setHrtype(int hrtype) {
		this.hrtype = hrtype;
	}

	public int getWarning() {
		return warning;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getAvrhour() {
		return avrhour;
	}

	public void setAvrhour(int avrhour) {
		this.avrhour = avrhour;
	}

	public int getAvrday() {
		return avrday;
	}

	public void setAvrday(int avrday) {
		this.avrday = avrday;
	}

	public int getAvrmonth() {
		return avrmonth;
	}

	public void setAvrmonth(int avrmonth) {
		this.avrmonth = avrmonth;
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
	 * Wraps remark and desc in single quotes and leaves the numbers bare. String concatenation
	 * turns a null into the text null, so a reading with hrvalue 72 and no remark prints
	 * hrvalue=72 and remark='null'.
	 */
	@Override
	public String toString() {
		return "DataHr{" +
				"_id=" + _id +
				", id=" + id +
				", hrvalue=" + hrvalue +
				", hrtype=" + hrtype +
				", warning=" + warning +
				", remark='" + remark + '\'' +
				", avrhour=" + avrhour +
				", avrday=" + avrday +
				", avrmonth=" + avrmonth +
				", datetime=" + datetime +
				", savetime=" + savetime +
				", did=" + did +
				", desc='" + desc + '\'' +
				'}';
	}
}
