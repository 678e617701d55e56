package com.fenvitix.guardenvoy.model;

import android.database.Cursor;

/**
 * One user of a device's family circle: a row of the userinfo table. type 3 is a guardian.
 */
public class UserInfo {

	private String useraccount;
	private int did;
	private int uid;
	private int type;
	private String name;
	private int sex;
	private String head;
	private String idnumber;
	private String fullname;
	private String desc;

	/**
	 * The cursor must be on a row of a projection that holds every userinfo column, such as
	 * USERINFO_QUERY_COLUMNS.
	 */
	public UserInfo(Cursor cursor) {
		this.useraccount = cursor.getString(cursor.getColumnIndex("username"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		this.uid = cursor.getInt(cursor.getColumnIndex("uid"));
		this.type = cursor.getInt(cursor.getColumnIndex("type"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.sex = cursor.getInt(cursor.getColumnIndex("sex"));
		this.head = cursor.getString(cursor.getColumnIndex("head"));
		this.idnumber = cursor.getString(cursor.getColumnIndex("idnumber"));
		this.fullname = cursor.getString(cursor.getColumnIndex("realname"));
		this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
	}

	public String getUseraccount() {
		return useraccount;
	}

	public int getDid() {
		return did;
	}

	public int getUid() {
		return uid;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public String getHead() {
		return head;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public String getFullname() {
		return fullname;
	}

	public String getDesc() {
		return desc;
	}
}
