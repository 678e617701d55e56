/*
 * Holds one payout account record, with type constants for Alipay and WeChat that the add-account
 * screen uses.
 */
package com.fenvitix.guardenvoy.wxapi;

public class PayAccount  {
	public final static String TYPE_ALIPAY="1";
	public final static String TYPE_WXPAY="2";
	
	public String pay_account;
	public String pay_account_type;//1=支付宝，2=微信
	public String pay_account_fullname;
	public String pay_account_phone;
	public String remark;//2时代表openid,1时为空。
	public String status;//状态，1=常用，0或其他=不常用
}
