package com.fenvitix.guardenvoy.wxapi;

// 明细
public class FundDetail{
	public final static String TYPE_RECHARGE = "0";//充值
	public final static String TYPE_TO_CASH = "1";//提现
	public final static String TYPE_ADMIN_MODIFY = "2";//管理员修改
	public final static String TYPE_BUY_GOODS = "21";//购物
	public final static String TYPE_BUY_ENVOY = "31";//购买卫士
	public final static String TYPE_BASEIC_INCOME = "11";//卫士基础收益
	public final static String TYPE_INCENTIVE_INCOME = "12";//卫士管理津贴
	public final static String TYPE_DERIVATIVE_INCOME = "13";//卫士衍生收益
	public final static String TYPE_RECOMMENDED_INCOME = "14";//卫士推荐收益
	public final static String TYPE_OTHER_INCOME = "19";//卫士其他收益
	public final static String TYPE_OTHER = "99";//其他
	
	public String log_id;
	public String user_money;// 可用余额
	public String show_money;// 显示金额
	public String frozen_money;// 冻结金额
	public String rank_points;// 等级积分
	public String pay_points;// 消费积分
	public long change_time;// 时间
	public String change_desc;// 描述
	public String change_type;// 变动类型，见 TYPE_* 常量
	public String is_pay;// 是否已支付0 否， 1是
	public String status;// 提现状态，0正在处理中，1已提现，-1 处理不成功
	public String pic;
}
