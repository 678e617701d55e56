package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

/**
 * One watch reminder: a row of the todolist table. date is the day in ms, hour and minutes the
 * time; daysofweek is 0 for once and 1 for daily.
 */
public class DataTodo {

	private long date;
	private int hour;
	private int minutes;
	private int daysofweek;
	private String message;
	private int enabled;
	private int vibrate;
	private String alert;
	private String amrPath;
	private long serverId;

	/**
	 * The cursor must be on a row of a projection that holds every todolist column, such as
	 * TODO_QUERY_COLUMNS.
	 */
	public DataTodo(Cursor cursor) {
		this.date = cursor.getLong(cursor.getColumnIndex("date"));
		this.hour = cursor.getInt(cursor.getColumnIndex("hour"));
		this.minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
		this.daysofweek = cursor.getInt(cursor.getColumnIndex("daysofweek"));
		this.message = cursor.getString(cursor.getColumnIndex("message"));
		this.enabled = cursor.getInt(cursor.getColumnIndex("enabled"));
		this.vibrate = cursor.getInt(cursor.getColumnIndex("vibrate"));
		this.alert = cursor.getString(cursor.getColumnIndex("alert"));
		this.amrPath = cursor.getString(cursor.getColumnIndex("amr_path"));
		this.serverId = cursor.getLong(cursor.getColumnIndex("server_id"));
	}

	public long getDate() {
		return date;
	}

	public int getHour() {
		return hour;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getDaysofweek() {
		return daysofweek;
	}

	public String getMessage() {
		return message;
	}

	public int getEnabled() {
		return enabled;
	}

	public int getVibrate() {
		return vibrate;
	}

	public String getAlert() {
		return alert;
	}

	public String getAmrPath() {
		return amrPath;
	}

	public long getServerId() {
		return serverId;
	}
}
