package com.fenvitix.guardenvoy.model;

import com.fenvitix.guardenvoy.Util;

/**
 * The caregiver's account profile, kept in the app's prefs under keys that end in the account
 * name. Building one reads what was saved for that account; saveAccountInfo writes it back.
 */
public class AccountInfo {

	private String account;
	private String name;
	private String fullname;
	private String head;
	private String idnumber;
	private String birthdate;
	private String envoyid;
	private int sex;

	/** The logged-in account (prefs userid and providerType). */
	public AccountInfo() {
		this(Util.getPrefKeyValue("userid", null), Util.getPrefKeyValue("providerType", null));
	}

	/** type is the kind of login ("phone"); the profile is kept per account. */
	public AccountInfo(String account, String type) {
		this.account = account;
		name = Util.getPrefKeyValue(key("NAME"), null);
		fullname = Util.getPrefKeyValue(key("FULLNAME"), null);
		head = Util.getPrefKeyValue(key("HEAD"), null);
		idnumber = Util.getPrefKeyValue(key("IDNUMBER"), null);
		birthdate = Util.getPrefKeyValue(key("BIRTHDATE"), null);
		envoyid = Util.getPrefKeyValue(key("ENVOYID"), null);
		sex = Util.getPrefKeyValue(key("SEX"), 0);
	}

	private String key(String field) {
		return "ACCOUNT_" + field + "_" + account;
	}

	/**
	 * Stores the profile for this account, and its real name (fullname) as "ACCOUNT_REALNAME",
	 * which the withdrawal-account screen shows.
	 */
	public void saveAccountInfo() {
		Util.setPrefKeyValue(key("NAME"), name);
		Util.setPrefKeyValue(key("FULLNAME"), fullname);
		Util.setPrefKeyValue(key("HEAD"), head);
		Util.setPrefKeyValue(key("IDNUMBER"), idnumber);
		Util.setPrefKeyValue(key("BIRTHDATE"), birthdate);
		Util.setPrefKeyValue(key("ENVOYID"), envoyid);
		Util.setPrefKeyValue(key("SEX"), sex);
		Util.setPrefKeyValue("ACCOUNT_REALNAME", fullname);
	}

	/**
	 * The local file name of the head image under <external storage>/Watch: the last segment of the head
	 * URL. null when there is no head.
	 */
	public String getAccountHeadName() {
		if (head == null || head.length() == 0) {
			return null;
		}
		return head.substring(head.lastIndexOf('/') + 1);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getEnvoyid() {
		return envoyid;
	}

	public void setEnvoyid(String envoyid) {
		this.envoyid = envoyid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
