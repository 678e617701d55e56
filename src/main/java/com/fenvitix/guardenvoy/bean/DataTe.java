/*
 * Holds one temperature reading in public fields. Every field except desc has a getter and a
 * setter; desc is reached only through the field itself.
 */
package com.fenvitix.guardenvoy.bean;

/**
 * One temperature reading of a device, as the sync (cmd 65, type 1) fills it for the thermometer
 * table.
 */
public class DataTe {

	public long id;
	/**
	 * Stored as a float, so values keep their fractional part rather than being rounded to whole
	 * numbers.
	 */
	public float tempvalue;
	public int temptype;
	public int warning;
	public String remark;
	public long datetime;
	public long savetime;
	public int did;
	public String desc;

	/**
	 * Fields start at 0 or null until a setter or direct assignment fills them.
	 */
	public DataTe() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getTempvalue() {
		return tempvalue;
	}

	public void setTempvalue(float tempvalue) {
		this.tempvalue = tempvalue;
	}

	public int getTemptype() {
		return temptype;
	}

	public void setTemptype(int temptype) {
		this.temptype = temptype;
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
}
