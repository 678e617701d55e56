package com.fenvitix.guardenvoy.wxapi;

//收益
public class IncomeEntity {
	public String other_income;// 其他收益
	public String basic_income;// 基础收益
	public String derivative_income;// 衍生收益
	public String recommended_income;// 推荐收益
	public String incentive_income;// 激励收益
	public String gross_income;// 总收益
	public String day;
}
