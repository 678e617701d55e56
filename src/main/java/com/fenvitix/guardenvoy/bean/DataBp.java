/*
 * Carries one blood pressure measurement for a device. The systolic, diastolic, pulse pressure,
 * heart rate and mean artery pressure values are ints, alongside a level, a warning value and a
 * remark. Objects are built either empty or from the current row of a database cursor and then
 * accessed through plain getters and setters. The cursor constructor fills every field except
 * savedate and measuredate, which stay null until set, and it reads desc from the discrible
 * column.
 */
package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

public class DataBp {

	public long _id = 0; //数据表中的主键ID
	public long id = 0; //测量ID

	/**
	 * Starts at 0 in the empty constructor and is overwritten from the subuser column when built
	 * from a cursor.
	 */
	public int subuser = 0; 
	public int sbp;  //high pressure
	public int dbp;  //low pressure
	/**
	 * dp is read from its own column rather than computed from sbp and dbp, and the class keeps no
	 * link between them. Calling setSbp or setDbp leaves dp and map unchanged.
	 */
	public int dp;  //pulse pressure difference
	public int hr;  //Heart Rate
	public int map;  //mean artery pressure
	public int blood_type; //血压等级
	public int warning; //警告
	public String remark;  //描述

	public String savedate;
	public String measuredate;
	public long datetime;
	public long savetime;
	public int did;//device id
	public String desc;
	
	/**
	 * Leaves every int and long at 0 and every String null.
	 */
	public DataBp() {
	}
	
	/**
	 * Copies the cursor's current row without advancing or closing it; the cursor must be
	 * positioned on a row first. Each column key below must appear in the query's projection,
	 * since getColumnIndex returns -1 for an absent one.
	 */
	public DataBp(Cursor cursor){
		this._id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.id = cursor.getLong(cursor.getColumnIndex("id"));
		this.subuser = cursor.getInt(cursor.getColumnIndex("subuser"));
		this.sbp = cursor.getInt(cursor.getColumnIndex("sbp"));
		this.dbp = cursor.getInt(cursor.getColumnIndex("dbp"));
		this.dp = cursor.getInt(cursor.getColumnIndex("dp"));
		this.hr = cursor.getInt(cursor.getColumnIndex("hr"));
		this.map = cursor.getInt(cursor.getColumnIndex("map"));
		
		this.blood_type = cursor.getInt(cursor.getColumnIndex("blood_type"));
		this.warning = cursor.getInt(cursor.getColumnIndex("warning"));
		this.remark = cursor.getString(cursor.getColumnIndex("remark"));
		
		this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
		this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		// The desc field is filled from the discrible column, matching the other beans in this
		// package.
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

	public int getSubuser() {
		return subuser;
	}

	public void setSubuser(int subuser) {
		this.subuser = subuser;
	}

	public int getSbp() {
		return sbp;
	}

	public void setSbp(int sbp) {
		this.sbp = sbp;
	}

	public int getDbp() {
		return dbp;
	}

	public void setDbp(int dbp) {
		this.dbp = dbp;
	}

	public int getDp() {
		return dp;
	}

	public void setDp(int dp) {
		this.dp = dp;
	}

	public int getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public int getMap() {
		return map;
	}

	public void setMap(int map) {
		this.map = map;
	}

	public int getBlood_type() {
		return blood_type;
	}

	public void setBlood_type(int blood_type) {
		this.blood_type = blood_type;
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
