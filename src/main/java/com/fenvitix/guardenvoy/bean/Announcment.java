package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

import java.util.List;

/**
 * The body of the admin-announcement reply (cmd 69), parsed by fastjson: a list of announcements.
 */
public class Announcment {

	private List<ListBean> list;

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	/**
	 * One announcement: an entry of the reply list, or a row of the announcement table. The dates
	 * are in seconds; msgType 0 is an announcement.
	 */
	public static class ListBean {

		private int did;
		private String admin;
		private String content;
		private String mnid;
		private int type;
		private int msgType;
		private long noticedate;
		private long senddate;
		private long savedate;
		private int readState;
		private int sendState;

		public ListBean() {
		}

		/**
		 * The cursor must be on a row of a projection that holds every announcement column, such
		 * as ANNOUNCEMENT_QUERY_COLUMNS.
		 */
		public ListBean(Cursor cursor) {
			this.did = cursor.getInt(cursor.getColumnIndex("did"));
			this.admin = cursor.getString(cursor.getColumnIndex("adminName"));
			this.content = cursor.getString(cursor.getColumnIndex("content"));
			this.mnid = cursor.getString(cursor.getColumnIndex("mnid"));
			this.type = cursor.getInt(cursor.getColumnIndex("type"));
			this.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
			this.noticedate = cursor.getLong(cursor.getColumnIndex("noticeDate"));
			this.senddate = cursor.getLong(cursor.getColumnIndex("sendDate"));
			this.savedate = cursor.getLong(cursor.getColumnIndex("saveDate"));
			this.readState = cursor.getInt(cursor.getColumnIndex("readState"));
			this.sendState = cursor.getInt(cursor.getColumnIndex("sendState"));
		}

		public int getDid() {
			return did;
		}

		public void setDid(int did) {
			this.did = did;
		}

		public String getAdmin() {
			return admin;
		}

		public void setAdmin(String admin) {
			this.admin = admin;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getMnid() {
			return mnid;
		}

		public void setMnid(String mnid) {
			this.mnid = mnid;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getMsgType() {
			return msgType;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}

		public long getNoticedate() {
			return noticedate;
		}

		public void setNoticedate(long noticedate) {
			this.noticedate = noticedate;
		}

		public long getSenddate() {
			return senddate;
		}

		public void setSenddate(long senddate) {
			this.senddate = senddate;
		}

		public long getSavedate() {
			return savedate;
		}

		public void setSavedate(long savedate) {
			this.savedate = savedate;
		}

		public int getReadState() {
			return readState;
		}

		public int getSendState() {
			return sendState;
		}
	}
}
