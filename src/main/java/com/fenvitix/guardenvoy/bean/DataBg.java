/*
 * Carries one blood glucose measurement for a device. It is built either empty or from the current
 * row of a database cursor, and is then read and written through plain accessors. The cursor
 * constructor fills every field except savedate and measuredate, which stay null until their
 * setters are called. It also reads desc from the discrible column rather than a column named
 * desc.
 */
package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

public class DataBg {

	/**
	 * _id holds the row's _id column and id holds a separate id column; the two are read
	 * independently and the class never compares them.
	 */
	public long _id=0 ;
	public long id=0 ;
	public float glu= 0;
	public float gluvalue= 0;
	public int glutype=0;
	public int warning=0;
	public String remark;

	public int type; //测量类型

	public String savedate;
	public String measuredate; //测量时间
	public long datetime;//测量时间
	public long savetime;//保存时间

	public int did;//device id
	public String desc;
	
	/**
	 * Leaves the numeric fields at 0 and every String null.
	 */
	public DataBg() {
	}
	
	/**
	 * Reads the cursor's current row without moving or closing it. The cursor must already be on a
	 * row, and its projection must include each column named here, since a missing name makes
	 * getColumnIndex return -1.
	 */
	public DataBg(Cursor cursor){
		
		this._id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.id = cursor.getLong(cursor.getColumnIndex("id"));
		this.glu = cursor.getFloat(cursor.getColumnIndex("glu"));
		this.gluvalue = cursor.getFloat(cursor.getColumnIndex("gluvalue"));
		this.glutype = cursor.getInt(cursor.getColumnIndex("glutype"));
		this.warning = cursor.getInt(cursor.getColumnIndex("warning"));
		
		this.remark = cursor.getString(cursor.getColumnIndex("remark"));
		this.type = cursor.getInt(cursor.getColumnIndex("type"));
		this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
		this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		// The field is desc but the key is discrible, the same column every bean in this package
		// uses for its description.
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

	public float getGlu() {
		return glu;
	}

	public void setGlu(float glu) {
		this.glu = glu;
	}

	public float getGluvalue() {
		return gluvalue;
	}

	public void setGluvalue(float gluvalue) {
		this.gluvalue = gluvalue;
	}

	public int getGlutype() {
		return glutype;
	}

	public void setGlutype(int glutype) {
		this.glutype = glutype;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSavedate() {
		return savedate;
	}

	public void setSavedate(String savedate) {
		this.savedate = savedate;
	}

	public String getMeasuredate() {
		return measuredate;
	}

	public void setMeasuredate(String measuredate) {
		this.measuredate = measuredate;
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

	
}
