/*
 * Serializable bean for one journal entry: its counters, content, timestamps, uploader details and
 * the JournalComment list attached to it. Every member is a plain getter or setter with no
 * validation or copying, so the list passed to setList is the same object getList hands back.
 * toString prints every field, including the list through each element's toString.
 */
package com.fenvitix.guardenvoy.model;

import java.io.Serializable;
import java.util.List;

public class Journal implements Serializable{
	/**
	 * Fixed stream id, so Java serialization does not derive one from the class shape; keep it
	 * unless a field change must reject instances serialized before.
	 */
	private static final long serialVersionUID = 1L;
	
	private long journalid;//journalID
	private int commentnum;//评论次数
	private int commentstatus;//评论状态
	private int viewnum;//查看次数
	private int status;//状态值
	private int did;//设备id
	private String content;//心情内容
	private int fabulous;//赞次数
	private int isfabulous;//是否赞或踩
	private long publicdate;//发表时间
	private long savedate;//服务器保存时间
	/**
	 * Held as one string; nothing in this class splits or checks it.
	 */
	private String quoteid;//引用id串
	private String url;	//下载路径
	private int uid;//上传人id
	private String name;//上传人昵称
	private String headurl;//上传人头像url
	private int type;//心情类型
	
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach it directly;
	 * it stays null until setList is called.
	 */
	List<JournalComment> list;//心情评论
	
	public long getJournalid() {
		return journalid;
	}
	public int getCommentnum() {
		return commentnum;
	}
	public int getViewnum() {
		return viewnum;
	}
	public int getStatus() {
		return status;
	}
	public String getContent() {
		return content;
	}
	public int getFabulous() {
		return fabulous;
	}
	public long getPublicdate() {
		return publicdate;
	}
	public long getSavedate() {
		return savedate;
	}
	public String getQuoteid() {
		return quoteid;
	}
	public String getUrl() {
		return url;
	}
	public int getUid() {
		return uid;
	}
	public String getName() {
		return name;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setJournalid(long journalid) {
		this.journalid = journalid;
	}
	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}
	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFabulous(int fabulous) {
		this.fabulous = fabulous;
	}
	public void setPublicdate(long publicdate) {
		this.publicdate = publicdate;
	}
	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}
	public void setQuoteid(String quoteid) {
		this.quoteid = quoteid;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public int getCommentstatus() {
		return commentstatus;
	}
	public int getIsfabulous() {
		return isfabulous;
	}
	public int getType() {
		return type;
	}
	public void setCommentstatus(int commentstatus) {
		this.commentstatus = commentstatus;
	}
	public void setIsfabulous(int isfabulous) {
		this.isfabulous = isfabulous;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List<JournalComment> getList() {
		return list;
	}
	public void setList(List<JournalComment> list) {
		this.list = list;
	}
	public int getDid() {
		return did;
	}
	public void setDid(int did) {
		this.did = did;
	}
	@Override
	public String toString() {
		// JournalComment defines no toString, so each comment in the list prints in the default
		// class-name-and-hash form, and a null list prints as null.
		return "Journal [journalid=" + journalid + ", commentnum="
				+ commentnum + ", commentstatus=" + commentstatus
				+ ", viewnum=" + viewnum + ", status=" + status + ", did=" + did
				+ ", content=" + content + ", fabulous=" + fabulous
				+ ", isfabulous=" + isfabulous + ", publicdate=" + publicdate
				+ ", savedate=" + savedate + ", quoteid=" + quoteid + ", url="
				+ url + ", uid=" + uid + ", name=" + name + ", headurl="
				+ headurl + ", type=" + type + ", list=" + list + "]";
	}
}
