package com.fenvitix.guardenvoy.chat;

import android.database.Cursor;

import com.fenvitix.guardenvoy.Util;

/**
 * One family-circle chat message: a row of the chatmsg table. Dates are in ms. comMsg (from
 * someone else) and showTime (show the time stamp) are set by the list while drawing.
 */
public class ChatMsgEntity {

	private String msgUid;
	private long serverId;
	private String userUid;
	private int userType;
	private int did;
	private long sendDate;
	private long saveDate;
	private int msgType;
	private String msgContent;
	private int audiolen;
	private String msgUrl;
	private int sendState;
	private int readState;
	private String desc;
	private boolean comMsg;
	private boolean showTime;

	public ChatMsgEntity() {
	}

	/**
	 * A message written here: msgUid is its local id, userUid the sender. sendState 2 sending, 1
	 * sent, 0 failed; msgType 1 text, 2 picture, 3 audio, 5 file; content is the text or remote
	 * URL, url the local file.
	 */
	public ChatMsgEntity(String msgUid, String userUid, int did, long sendDate, long saveDate,
			int msgType, int audiolen, String content, String url, int sendState, int readState) {
		this.msgUid = msgUid;
		this.userUid = userUid;
		this.did = did;
		this.sendDate = sendDate;
		this.saveDate = saveDate;
		this.msgType = msgType;
		this.audiolen = audiolen;
		this.msgContent = content;
		this.msgUrl = url;
		this.sendState = sendState;
		this.readState = readState;
	}

	/**
	 * The cursor must be on a row of a projection that holds every chatmsg column, such as
	 * CHATMSG_QUERY_COLUMNS.
	 */
	public ChatMsgEntity(Cursor cursor) {
		this.msgUid = cursor.getString(cursor.getColumnIndex("msgUid"));
		this.serverId = cursor.getLong(cursor.getColumnIndex("serverId"));
		this.userUid = cursor.getString(cursor.getColumnIndex("userUid"));
		this.userType = cursor.getInt(cursor.getColumnIndex("userType"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		this.sendDate = cursor.getLong(cursor.getColumnIndex("sendDate"));
		this.saveDate = cursor.getLong(cursor.getColumnIndex("saveDate"));
		this.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
		this.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
		this.audiolen = cursor.getInt(cursor.getColumnIndex("audiolen"));
		this.msgUrl = cursor.getString(cursor.getColumnIndex("msgUrl"));
		this.sendState = cursor.getInt(cursor.getColumnIndex("sendState"));
		this.readState = cursor.getInt(cursor.getColumnIndex("readState"));
		this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
	}

	public String getMsgUid() {
		return msgUid;
	}

	public void setMsgUid(String msgUid) {
		this.msgUid = msgUid;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public int getUserType() {
		return userType;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public long getSendDate() {
		return sendDate;
	}

	public void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}

	public long getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(long saveDate) {
		this.saveDate = saveDate;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getAudiolen() {
		return audiolen;
	}

	public void setAudiolen(int audiolen) {
		this.audiolen = audiolen;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isComMsg() {
		return comMsg;
	}

	public void setComMsg(boolean comMsg) {
		this.comMsg = comMsg;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	/** The send time as "yyyy-MM-dd HH:mm:ss". */
	public String getDatetimeStr() {
		return Util.formatDateTime(sendDate, "yyyy-MM-dd HH:mm:ss");
	}
}
