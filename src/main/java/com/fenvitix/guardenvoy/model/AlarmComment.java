/*
 * Plain data holder for one comment attached to a vital-sign warning, with a getter and setter per
 * field and no logic or validation. Identifier types differ: id and orderuid are long, while did
 * and envoyuid are int, so values must fit those types when set. The codes in way, type, category,
 * isscore and score are stored as given, and nothing here checks them against the listed ranges.
 */
package com.fenvitix.guardenvoy.model;

public class AlarmComment {
	private String account;//用户POCUin
	private long id;//评论id
	private String imei;//终端imei码
	private int way;//生命指征 1 心率、2 血压、3 体温、4呼吸、5 血液/血氧、6步数、
	//7里程、8热量、9卡路里、10 行进 11 静止、12 睡眠
	//13日常 14增值服务续费到期 15买服务
	private int type;//服务类型 1黄色、2红色
	private int category;//生命指征评论1文字、2图片
	private int did;//预警ID
	private int envoyuid;//该生命指征的监护人
	private int isscore;//是否已评价：1已评价（0不能）
	/**
	 * isscore and score are set separately, so this class does not keep "not rated" consistent
	 * between the two fields.
	 */
	private int score;//评分（无评分-1）
	private String content;//评论内容
	private String url;//POC图片URL
	/**
	 * The three long time fields have no unit fixed by this class; they are stored and returned
	 * unchanged.
	 */
	private long intervenedate;//当天最新指征时间
	private long savedate;//评论时间
	private long warningdate;//生命指征预警时间
	private long orderuid;//主要监护人
	
	public String getAccount() {
		return account;
	}
	public long getId() {
		return id;
	}
	public String getImei() {
		return imei;
	}
	public int getWay() {
		return way;
	}
	public int getType() {
		return type;
	}
	public int getCategory() {
		return category;
	}
	public int getDid() {
		return did;
	}
	public int getEnvoyuid() {
		return envoyuid;
	}
	public int getIsscore() {
		return isscore;
	}
	public int getScore() {
		return score;
	}
	public String getContent() {
		return content;
	}
	public String getUrl() {
		return url;
	}
	public long getIntervenedate() {
		return intervenedate;
	}
	public long getSavedate() {
		return savedate;
	}
	public long getWarningdate() {
		return warningdate;
	}
	public long getOrderuid() {
		return orderuid;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setWay(int way) {
		this.way = way;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public void setDid(int did) {
		this.did = did;
	}
	public void setEnvoyuid(int envoyuid) {
		this.envoyuid = envoyuid;
	}
	public void setIsscore(int isscore) {
		this.isscore = isscore;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setIntervenedate(long intervenedate) {
		this.intervenedate = intervenedate;
	}
	public void setSavedate(long savedate) {
		this.savedate = savedate;
	}
	public void setWarningdate(long warningdate) {
		this.warningdate = warningdate;
	}
	public void setOrderuid(long orderuid) {
		this.orderuid = orderuid;
	}
	
}
