/*
 * Holds one row of warning data: heart rate, blood pressure and blood sugar readings, sos and ef
 * location entries, and an overall record state, each with its own status code, save time and
 * handle time. An instance is either built empty and filled through setters, or copied in one step
 * from the current row of an Android Cursor by column name. Every field is public and also has a
 * getter and setter, so direct writes and setter calls change the same state.
 */
package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

public class WarnBean{

	/**
	 * Stays 0 until setId or the Cursor constructor assigns it from the _id column, which is read
	 * with getLong so large keys are kept whole.
	 */
	public long id = 0;
	/**
	 * Like every int field here it defaults to 0, so an unset value and a stored 0 look the same.
	 */
	public   int did;
 	public   int heartrate;
 	public   int hrstatus;
 	
 	/**
 	 * Leaves every field at its Java default, 0 for numbers and null for desc and both address
 	 * strings, so callers must set what they need.
 	 */
 	public WarnBean() {
 		
	}
 	
	/**
	 * Copies the row the cursor is currently on, so the caller must position it first; the cursor
	 * is neither moved nor closed here. Values are found by column name, so query column order
	 * does not matter, but every named column must be present because getColumnIndex returns -1
	 * for a missing one.
	 */
	public WarnBean(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex("_id"));
		did = cursor.getInt(cursor.getColumnIndex("did"));
		heartrate = cursor.getInt(cursor.getColumnIndex("heartrate"));
		hrstatus = cursor.getInt(cursor.getColumnIndex("hrstatus"));
		hrsavedate = cursor.getLong(cursor.getColumnIndex("hrsavedate"));
		hrhandledate = cursor.getLong(cursor.getColumnIndex("hrhandledate"));
		systolic = cursor.getInt(cursor.getColumnIndex("systolic"));
		diastolic = cursor.getInt(cursor.getColumnIndex("diastolic"));
		bpstatus = cursor.getInt(cursor.getColumnIndex("bpstatus"));
		bpsavedate = cursor.getLong(cursor.getColumnIndex("bpsavedate"));
		bphandledate = cursor.getLong(cursor.getColumnIndex("bphandledate"));
		// bloodsugar is the only float column; getFloat returns a float, so a stored value with
		// more precision than float holds is rounded here.
		bloodsugar = cursor.getFloat(cursor.getColumnIndex("bloodsugar"));
		bsstatus = cursor.getInt(cursor.getColumnIndex("bsstatus"));
		bssavedate = cursor.getLong(cursor.getColumnIndex("bssavedate"));
		bshandledate = cursor.getLong(cursor.getColumnIndex("bshandledate"));
		// getString may yield null when the column holds NULL, so address fields can be null after
		// this constructor.
		sosaddress = cursor.getString(cursor.getColumnIndex("sosaddress"));
		soslng = cursor.getDouble(cursor.getColumnIndex("soslng"));
		soslat = cursor.getDouble(cursor.getColumnIndex("soslat"));
		sosstatus = cursor.getInt(cursor.getColumnIndex("sosstatus"));
		sossavedate = cursor.getLong(cursor.getColumnIndex("sossavedate"));
		soshandledate = cursor.getLong(cursor.getColumnIndex("soshandledate"));
		efaddress = cursor.getString(cursor.getColumnIndex("efaddress"));
		eflng = cursor.getDouble(cursor.getColumnIndex("eflng"));
		eflat = cursor.getDouble(cursor.getColumnIndex("eflat"));
		efstatus = cursor.getInt(cursor.getColumnIndex("efstatus"));
		efsavedate = cursor.getLong(cursor.getColumnIndex("efsavedate"));
		efhandledate = cursor.getLong(cursor.getColumnIndex("efhandledate"));
		status = cursor.getInt(cursor.getColumnIndex("status"));
		savedate = cursor.getLong(cursor.getColumnIndex("savedate"));
		handledate = cursor.getLong(cursor.getColumnIndex("handledate"));
		// desc is filled from the column named discrible, not desc, so a query must select that
		// exact name.
		desc = cursor.getString(cursor.getColumnIndex("discrible"));
	}
	/**
	 * Declaring these after the constructor does not affect it: Java runs field initializers
	 * before any constructor body, and none here has one, so they start at 0 or null.
	 */
	public   long hrsavedate;
 	public   long hrhandledate;

 	/**
 	 * Blood pressure group: two int readings with a status code and save and handle times, the
 	 * same pattern as the other groups.
 	 */
 	public   int systolic;
 	public   int diastolic;
 	public   int bpstatus;
 	public   long bpsavedate;
 	public   long bphandledate;

 	public   float bloodsugar;
 	public   int bsstatus;
 	public   long bssavedate;
 	public   long bshandledate;

 	/**
 	 * sos group: an address string, longitude and latitude as doubles, then status and the two
 	 * times.
 	 */
 	public   String sosaddress;
 	public   double soslng;
 	public   double soslat;
 	public   int sosstatus;
 	public   long sossavedate;
 	public   long soshandledate;
  
 	/**
 	 * ef group mirrors the sos group field for field; its getters and setters are at the end of
 	 * the class.
 	 */
 	public   String efaddress;
 	public   double eflng;
 	public   double eflat;
 	public   int efstatus;
 	public   long efsavedate;
 	public   long efhandledate;
 	
 	/**
 	 * Record-wide status and times, kept apart from the per-group status and times above.
 	 */
 	public   int status;
 	public   long savedate;
 	public   long handledate;
 	public   String desc;
 	
 	/**
 	 * The getters and setters below each read or assign one field, with no validation or
 	 * conversion.
 	 */
 	public long getId() {
		return id;
	}
 	public int getDid() {
		return did;
	}
 	public int getHeartrate() {
		return heartrate;
	}
 	public int getHrstatus() {
		return hrstatus;
	}
 	public long getHrsavedate() {
		return hrsavedate;
	}
 	public long getHrhandledate() {
		return hrhandledate;
	}
 	public int getSystolic() {
		return systolic;
	}
 	public int getDiastolic() {
		return diastolic;
	}
 	public int getBpstatus() {
		return bpstatus;
	}
 	public long getBpsavedate() {
		return bpsavedate;
	}
 	public long getBphandledate() {
		return bphandledate;
	}
 	public float getBloodsugar() {
		return bloodsugar;
	}
 	public int getBsstatus() {
		return bsstatus;
	}
 	public long getBssavedate() {
		return bssavedate;
	}
 	public long getBshandledate() {
		return bshandledate;
	}
 	public String getSosaddress() {
		return sosaddress;
	}
 	public double getSoslng() {
		return soslng;
	}
 	public double getSoslat() {
		return soslat;
	}
 	public int getSosstatus() {
		return sosstatus;
	}
 	public long getSossavedate() {
		return sossavedate;
	}
 	public long getSoshandledate() {
		return soshandledate;
	}
 	public int getStatus() {
		return status;
	}
 	public long getSavedate() {
		return savedate;
	}
 	public long getHandledate() {
		return handledate;
	}
 	public String getDesc() {
		return desc;
	}
 	public void setId(long id) {
		this.id = id;
	}
 	public void setDid(int did) {
		this.did = did;
	}
 	public void setHeartrate(int heartrate) {
		this.heartrate = heartrate;
	}
 	public void setHrstatus(int hrstatus) {
		this.hrstatus = hrstatus;
	}
 	public void setHrsavedate(long hrsavedate) {
		this.hrsavedate = hrsavedate;
	}
 	public void setHrhandledate(long hrhandledate) {
		this.hrhandledate = hrhandledate;
	}
 	public void setSystolic(int systolic) {
		this.systolic = systolic;
	}
 	public void setDiastolic(int diastolic) {
		this.diastolic = diastolic;
	}
 	public void setBpstatus(int bpstatus) {
		this.bpstatus = bpstatus;
	}
 	public void setBpsavedate(long bpsavedate) {
		this.bpsavedate = bpsavedate;
	}
 	public void setBphandledate(long bphandledate) {
		this.bphandledate = bphandledate;
	}
 	public void setBloodsugar(float bloodsugar) {
		this.bloodsugar = bloodsugar;
	}
 	public void setBsstatus(int bsstatus) {
		this.bsstatus = bsstatus;
	}
 	public void setBssavedate(long bssavedate) {
		this.bssavedate = bssavedate;
	}
 	public void setBshandledate(long bshandledate) {
		this.bshandledate = bshandledate;
	}
 	public void setSosaddress(String sosaddress) {
		this.sosaddress = sosaddress;
	}
 	public void setSoslng(double soslng) {
		this.soslng = soslng;
	}
 	public void setSoslat(double soslat) {
		this.soslat = soslat;
	}
 	public void setSosstatus(int sosstatus) {
		this.sosstatus = sosstatus;
	}
 	public void setSossavedate(long sossavedate) {
		this.sossavedate = sossavedate;
	}
 	public void setSoshandledate(long soshandledate) {
		this.soshandledate = soshandledate;
	}
 	public void setStatus(int status) {
		this.status = status;
	}
 	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}
 	public void setHandledate(long handledate) {
		this.handledate = handledate;
	}
 	public void setDesc(String desc) {
		this.desc = desc;
	}
 	
 	
 	
 	public String getEfaddress() {
		return efaddress;
	}
	public double getEflng() {
		return eflng;
	}
	public double getEflat() {
		return eflat;
	}
	public int getEfstatus() {
		return efstatus;
	}
	public long getEfsavedate() {
		return efsavedate;
	}
	public long getEfhandledate() {
		return efhandledate;
	}
	public void setEfaddress(String efaddress) {
		this.efaddress = efaddress;
	}
	public void setEflng(double eflng) {
		this.eflng = eflng;
	}
	public void setEflat(double eflat) {
		this.eflat = eflat;
	}
	public void setEfstatus(int efstatus) {
		this.efstatus = efstatus;
	}
	public void setEfsavedate(long efsavedate) {
		this.efsavedate = efsavedate;
	}
	public void setEfhandledate(long efhandledate) {
		this.efhandledate = efhandledate;
	}
	/**
	 * Joins every field into one string; null strings appear as null and floats print in decimal
	 * form, so a bloodsugar set to 6 shows as bloodsugar=6.0.
	 */
	@Override
	public String toString() {
		return "WarnBean [id=" + id + ", did=" + did + ", heartrate="
				+ heartrate + ", hrstatus=" + hrstatus + ", hrsavedate="
				+ hrsavedate + ", hrhandledate=" + hrhandledate + ", systolic="
				+ systolic + ", diastolic=" + diastolic + ", bpstatus="
				+ bpstatus + ", bpsavedate=" + bpsavedate + ", bphandledate="
				+ bphandledate + ", bloodsugar=" + bloodsugar + ", bsstatus="
				+ bsstatus + ", bssavedate=" + bssavedate + ", bshandledate="
				+ bshandledate + ", sosaddress=" + sosaddress + ", soslng="
				+ soslng + ", soslat=" + soslat + ", sosstatus=" + sosstatus
				+ ", sossavedate=" + sossavedate + ", soshandledate="
				+ soshandledate + ", efaddress=" + efaddress + ", eflng="
				+ eflng + ", eflat=" + eflat + ", efstatus=" + efstatus
				+ ", efsavedate=" + efsavedate + ", efhandledate="
				+ efhandledate + ", status=" + status + ", savedate="
				+ savedate + ", handledate=" + handledate + ", desc=" + desc
				+ "]";
	}
	
 	
}
