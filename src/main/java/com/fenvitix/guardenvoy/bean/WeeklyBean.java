package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

/**
 * One weekly report of a device: a row of the weekly table. uri is the address of the report page.
 */
public class WeeklyBean {

	private int did;
	private long datetime;
	private String uri;
	private String discrible;

	/**
	 * The cursor must be on a row of a projection that holds every weekly column, such as
	 * WEEKLY_QUERY_COLUMNS.
	 */
	public WeeklyBean(Cursor cursor) {
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
		this.uri = cursor.getString(cursor.getColumnIndex("uri"));
		this.discrible = cursor.getString(cursor.getColumnIndex("discrible"));
	}

	public int getDid() {
		return did;
	}

	public long getDatetime() {
		return datetime;
	}

	public String getUri() {
		return uri;
	}

	public String getDiscrible() {
		return discrible;
	}
}
