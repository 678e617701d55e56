/*
 * Holds one device position in public fields. Callers can write the fields directly or through
 * setters, but only datetime and savetime have getters; every other field is read directly.
 */
package com.fenvitix.guardenvoy.bean;

/**
 * One position of a device, as the sync (cmd 65, type 5) fills it for the locations table. address
 * is stored in the location column.
 */
public class DataPos {

	public long id;
	public long datetime;
	public long savetime;
	public int type;
	public int coordtype;
	public int satellites;
	public int warning;
	public int did;
	public double direct;
	public double speed;
	public double latitude;
	public double longitude;
	/**
	 * multilbs and desc have no setters and are set only by writing the field.
	 */
	public String multilbs;
	public String address;
	public String desc;

	/**
	 * Numbers start at 0 and strings at null until set.
	 */
	public DataPos() {
	}

	public void setId(long id) {
		this.id = id;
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

	public void setType(int type) {
		this.type = type;
	}

	public void setCoordtype(int coordtype) {
		this.coordtype = coordtype;
	}

	public void setSatellites(int satellites) {
		this.satellites = satellites;
	}

	public void setWarning(int warning) {
		this.warning = warning;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public void setDirect(double direct) {
		this.direct = direct;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
