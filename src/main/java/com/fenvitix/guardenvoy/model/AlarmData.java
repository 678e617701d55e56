/*
 * Data holder for one alert record, with getters and setters and no logic. The STATUS_ constants
 * define four handling stages numbered 1 to 4, in order from not yet processed, through pushed to
 * the user and confirmed by the user, to processing finished. Nothing in this class ties those
 * constants to staus or checks its range, so any int can be stored there.
 */
package com.fenvitix.guardenvoy.model;

public class AlarmData {
	
	public static final int STATUS_NOT_PROCESS=1;
	public static final int STATUS_PUSH_USER=2;
	public static final int STATUS_USER_CONFIRM=3;
	public static final int STATUS_PROCESS_OVER=4;
	
	private long alertid;
	private int did;
	private long alerttime;
	private int alerttype;
	private int contenttype;
	private String alertuin;
	private String title;
	private String content;
	private int staus;
	/**
	 * servertime is kept beside alerttime as a separate value; neither is converted or compared
	 * here.
	 */
	private long servertime;
	
	public long getServertime() {
		return servertime;
	}
	public void setServertime(long servertime) {
		this.servertime = servertime;
	}
	public long getAlertid() {
		return alertid;
	}
	public long getAlerttime() {
		return alerttime;
	}
	public int getAlerttype() {
		return alerttype;
	}
	public String getAlertuin() {
		return alertuin;
	}
	public String getContent() {
		return content;
	}
	public int getContenttype() {
		return contenttype;
	}
	public int getDid() {
		return did;
	}
	public int getStaus() {
		return staus;
	}
	public String getTitle() {
		return title;
	}
	public void setAlertid(long alertid) {
		this.alertid = alertid;
	}
	public void setAlerttime(long alerttime) {
		this.alerttime = alerttime;
	}
	public void setAlerttype(int alerttype) {
		this.alerttype = alerttype;
	}
	public void setAlertuin(String alertuin) {
		this.alertuin = alertuin;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}
	public void setDid(int did) {
		this.did = did;
	}
	public void setStaus(int staus) {
		this.staus = staus;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
