/*
 * Holds one medical-record entry for a member: an id, an image URL, a description and a save time
 * as text. Two helpers turn the save time into epoch milliseconds and take the file name from the
 * URL.
 */
package com.fenvitix.guardenvoy.model;

import com.fenvitix.guardenvoy.Util;

public class EMedicalRecord {

	private String memberUid;
	private String id;
	private String url;
	private String desc;
	private String savedate;

	public EMedicalRecord(String memberUid, String id, String url, String desc, String savedate) {
		this.memberUid = memberUid;
		this.id = id;
		this.url = url;
		this.desc = desc;
		this.savedate = savedate;
	}

	public String getMemberUid() {
		return memberUid;
	}

	public void setMemberUid(String memberUid) {
		this.memberUid = memberUid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSavedate() {
		return savedate;
	}

	public void setSavedate(String savedate) {
		this.savedate = savedate;
	}

	/**
	 * Parses savedate through Util with the pattern yyyy-MM-dd HH:mm:ss, so savedate must follow
	 * that layout.
	 */
	public long getSaveDateTime() {
		return Util.StrToDate(savedate, "yyyy-MM-dd HH:mm:ss").getTime();
	}

	/**
	 * The substring starts at the last slash and keeps it, so ".../a/b.png" gives "/b.png"; a null
	 * or empty url gives null.
	 */
	public String getPicFileName() {
		if (url != null && url.length() > 0) {
			return url.substring(url.lastIndexOf("/"));
		} else {
			return null;
		}
	}
}
