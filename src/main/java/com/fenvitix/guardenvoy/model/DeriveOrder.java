/*
 * Serializable record of one derived-service order, with public string fields filled directly and
 * no methods; the fields cover the order itself, device data and the person's profile. Status is
 * kept as a string, so it must be compared with the STATUS_ constants using string equality.
 */
package com.fenvitix.guardenvoy.model;

import java.io.Serializable;

public class DeriveOrder implements Serializable{

	public static final String STATUS_UNSTART = "0";//未开始
	public static final String STATUS_STARTED = "1";//服务中
	public static final String STATUS_FINISH = "2";//已结束
	public static final String STATUS_CANCELED = "-1";//已取消

	public String username;
	public String order_sn;
	public String status;
	public String startdate;
	public String enddate;

	public String step;
	public String account;
	public String one;
	public String two;
	public String imei;
	public String ds_name;

	public String fullname;
	public String birthdate;
	public String age;
	public String height;
	public String weight;
	public String bloodgroup;
	public String profession;
	public String address;
	public String head;
	public String idnumber;
	public String phone;
	public String sex;

	public String savedate;
}
