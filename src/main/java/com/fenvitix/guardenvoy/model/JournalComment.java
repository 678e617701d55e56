/*
 * Serializable bean for one comment on a journal entry. It points to its entry through journalid
 * and to another comment through replyid, and carries the commenter's uid, imei, name and head
 * image url. It has only getters and setters and no toString.
 */
package com.fenvitix.guardenvoy.model;

import java.io.Serializable;

public class JournalComment implements Serializable{
	/**
	 * Fixed so that serialized comments, which travel inside a Journal's list, stay readable as
	 * long as the fields match.
	 */
	private static final long serialVersionUID = 1L;
	
	private long jcid;//id
	private int type;//心情类型
	/**
	 * Nothing here ties this to a Journal's journalid, so callers must keep a comment and its
	 * entry in step.
	 */
	private long journalid;//journalID
	private String imei;//imei号
	private String content;//评论内容
	private String url;	//url
	/**
	 * A plain long, so it is zero when no reply target is set.
	 */
	private long replyid;//回复id
	private int replystatus;//回复状态
	private int status;//状态值
	private long savedate;//存到服务器时间
	private String head;//头像url
	private String name;//姓名
	private int uid;//用户id
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public long getJcid() {
		return jcid;
	}
	public int getType() {
		return type;
	}
	public long getJournalid() {
		return journalid;
	}
	public String getImei() {
		return imei;
	}
	public String getContent() {
		return content;
	}
	public String getUrl() {
		return url;
	}
	public long getReplyid() {
		return replyid;
	}
	public int getReplystatus() {
		return replystatus;
	}
	public int getStatus() {
		return status;
	}
	public long getSavedate() {
		return savedate;
	}
	public String getHead() {
		return head;
	}
	public String getName() {
		return name;
	}
	public void setJcid(long jcid) {
		this.jcid = jcid;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setJournalid(long journalid) {
		this.journalid = journalid;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setReplyid(long replyid) {
		this.replyid = replyid;
	}
	public void setReplystatus(int replystatus) {
		this.replystatus = replystatus;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public void setName(String name) {
		this.name = name;
	}
}
