/*
 * Serializable order record for a monitoring service, holding ids, status and type codes, times,
 * price and display fields, mostly public with matching getters and setters. The three helper
 * methods read startdate and enddate as epoch seconds and multiply them by 1000 before using
 * Calendar. The STATUS_ constants cover codes 0 to 7 for status, and the ORDER_TYPE_ constants
 * cover the two values of ordertype; neither field is checked against them.
 */
package com.fenvitix.guardenvoy.model;

import com.fenvitix.guardenvoy.Util;

import java.io.Serializable;
import java.util.Calendar;

public class EnvoyOrder implements Serializable{

	/**
	 * A fixed serial version keeps serialized forms readable after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0 为待确认
	 */
	public static final int STATUS_UN_CONFIRM = 0;
	/**
	 * 1 服务中 
	 */
	public static final int STATUS_IN_SERVICE = 1;
	/**
	 * 2 已拒绝
	 */
	public static final int STATUS_EV_REJECT = 2;
	/**
	 * 3 为默认结束
	 */
	public static final int STATUS_COMPLETED = 3;
	/**
	 * 4 已取消
	 */
	public static final int STATUS_CANCLED = 4;
	/**
	 * 5 待服务 
	 */
	public static final int STATUS_WILL_SERVICE = 5;
	/**
	 * 6 已终止
	 */
	public static final int STATUS_TERMINATE = 6;
	
	/**
	 * 7 未付款
	 */
	public static final int STATUS_UN_PAY = 7;
	
	public static final int ORDER_TYPE_BASIC = 0;
	public static final int ORDER_TYPE_DERIVE = 1;
	
	
	public String orderid;
	public int did;//设备ID
	public String imei;
	public int iscomment;//是否已点评
	public long startdate;//服务开始时间
	public long enddate;//服务结束时间
	/**
	 * No helper here reads savedate, so this class does not fix its unit.
	 */
	public long savedate;//下单时间
	public int status;//状态：0 待确认、1 服务中、2 已拒绝、3 默认结束、4 已取消、5 待服务、6 已终止、7 未付款
	public int isread;//是否已读：0 未读
	public int score;//评分
	public double price;// 价格
	
	public int ordertype;// 订单类型 0:基本服务，1:衍生服务
	
	public String fullname;
	public String photo;
	public String ordername;
	public String orderhead;
	public String orderphone;//监护人电话
	
	public String subject;//衍生服务主题
	
	public String getOrderid() {
		return orderid;
	}
	public int getDid() {
		return did;
	}
	public String getImei() {
		return imei;
	}
	public int getIscomment() {
		return iscomment;
	}
	public long getStartdate() {
		return startdate;
	}
	public long getEnddate() {
		return enddate;
	}
	public long getSavedate() {
		return savedate;
	}
	public int getStatus() {
		return status;
	}
	public int getIsread() {
		return isread;
	}
	public int getScore() {
		return score;
	}
	public double getPrice() {
		return price;
	}
	public String getFullname() {
		return fullname;
	}
	public String getPhoto() {
		return photo;
	}
	public String getOrdername() {
		return ordername;
	}
	public String getOrderhead() {
		return orderhead;
	}
	
	public String getOrderphone() {
		return orderphone;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public void setDid(int did) {
		this.did = did;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setIscomment(int iscomment) {
		this.iscomment = iscomment;
	}
	public void setStartdate(long startdate) {
		this.startdate = startdate;
	}
	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}
	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}
	public void setOrderhead(String orderhead) {
		this.orderhead = orderhead;
	}
	public void setOrderphone(String orderphone) {
		this.orderphone = orderphone;
	}
	
	
	public String getSubject() {
		return subject;
	}
	
	
	public int getOrdertype() {
		return ordertype;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}
	@Override
	public String toString() {
		return "EnvoyOrder [orderid=" + orderid + ", did=" + did + ", imei="
				+ imei + ", iscomment=" + iscomment + ", startdate="
				+ startdate + ", enddate=" + enddate + ", savedate=" + savedate
				+ ", status=" + status + ", isread=" + isread + ", score="
				+ score + ", price=" + price + ", fullname=" + fullname
				+ ", photo=" + photo + ", ordername=" + ordername
				+ ", orderhead=" + orderhead + ", orderphone=" + orderphone
				+ ", subject=" + subject + ", ordertype=" + ordertype + "]";
	}
	/**
	 * Counts whole days from start to end; the long division by 86,400,000 ms truncates toward
	 * zero, so an end 3 days and 1 hour after the start gives 3. The Calendar round trip returns
	 * the same millisecond values it was given.
	 */
	public int getTotalDays(){
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(startdate*1000);
		long startTime=cal.getTimeInMillis();
		cal.setTimeInMillis(enddate*1000);
		long endTime=cal.getTimeInMillis();
		return (int) ((endTime - startTime)/(24*60*60*1000));
	}
	/**
	 * Moves enddate back one calendar day before formatting it through Util; an end at midnight
	 * opening day 10 gives midnight opening day 9.
	 */
	public String getUseEndDate(){
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(enddate*1000);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return Util.format24HourTime(cal, "yyyy-MM-dd HH:mm:ss");		
	}
	/**
	 * Days from the current clock to enddate, truncated toward zero: 1.9 days left gives 1, and
	 * half a day past the end gives 0. The result turns negative only once a full day has passed
	 * since the end.
	 */
	public int reminderDay(){
		Calendar cal=Calendar.getInstance();
		long currentTime=cal.getTimeInMillis();
		cal.setTimeInMillis(enddate*1000);
		long endTime=cal.getTimeInMillis();
		return (int) ((endTime - currentTime)/(24*60*60*1000));
	}
	
}
