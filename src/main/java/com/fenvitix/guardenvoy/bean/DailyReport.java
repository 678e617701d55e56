/*
 * Holds one stored daily health report for a device. It covers seven sections: heart rate, steps,
 * temperature, blood glucose, blood pressure, location and sleep, each kept as a value string, an
 * info string and a content string, alongside an overall status and a description. An object is
 * either built empty and filled through setters, or filled in one step from the current row of a
 * database cursor. Every section value is a String, so readings such as the step count arrive as
 * text and any parsing is left to the caller. The accessors only read and write the public fields,
 * so direct field access and getter or setter calls see the same state.
 */
package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

public class DailyReport {
	public long id = 0;  //ID
	/**
	 * Read from the did column by the cursor constructor; the measurement beans in this package
	 * read the same column into their own did fields.
	 */
	public int did;  
	public String status; //亚健康状态
	public long datetime; //产生时间
	public String discrible; //报告描述
	
	public String hrHeart;        //平均心率
	public String hrInfo;         //心率信息
	public String hrContent;      //心率描述
	
	public String peStep;        //步数
	public String peInfo;         //步数信息
	public String peContent;      //步数描述
	
	public String teDetails;        //体温
	public String teInfo;         //体温信息
	public String teContent;      //体温描述
	
	public String bgDetails;        //血糖
	public String bgInfo;         //血糖信息
	public String bgContent;      //血糖描述
	
	public String bpBlood;        //血压
	public String bpInfo;         //血压信息
	public String bpContent;      //血压描述
	
	public String posLocation;       //位置
	public String posInfo;        //位置信息
	public String posContent;     //位置描述
	
	public String slSleep;      //睡眠
	public String slInfo;       //睡眠信息
	public String slContent;    //睡眠描述
	
	
	/**
	 * Leaves id, did and datetime at 0 and every String null, so a caller that fills the object
	 * through setters must set each field it later reads.
	 */
	public DailyReport(){}
	
	/**
	 * Copies the row the cursor currently points at. The caller must already have moved the cursor
	 * onto a row, and this constructor neither advances nor closes it. Every column named below
	 * must be in the query's projection, because getColumnIndex returns -1 for a name it cannot
	 * find, and that -1 is then passed straight to the getter.
	 */
	public DailyReport(Cursor cursor){
		this.id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

		// Field names and column keys differ, so hrHeart comes from hraverage and hrContent from
		// hrcontet. Renaming either the field or the table column means updating the key string
		// here too.
		this.hrHeart = cursor.getString(cursor.getColumnIndex("hraverage"));
		this.hrInfo = cursor.getString(cursor.getColumnIndex("hrinfo"));
		this.hrContent = cursor.getString(cursor.getColumnIndex("hrcontet"));
		
		// peStep is read with getString, so the step count stays text here, while DataPe reads a
		// column of the same name into a long.
		this.peStep = cursor.getString(cursor.getColumnIndex("stepcount"));
		this.peInfo = cursor.getString(cursor.getColumnIndex("scinfo"));
		this.peContent = cursor.getString(cursor.getColumnIndex("sccontet"));
		
		// The temperature and blood glucose values come from the temperture and blood_glucose
		// columns, each followed by its own info and content columns.
		this.teDetails = cursor.getString(cursor.getColumnIndex("temperture"));
		this.teInfo = cursor.getString(cursor.getColumnIndex("teinfo"));
		this.teContent = cursor.getString(cursor.getColumnIndex("tecontet"));
		
		this.bgDetails = cursor.getString(cursor.getColumnIndex("blood_glucose"));
		this.bgInfo = cursor.getString(cursor.getColumnIndex("bginfo"));
		this.bgContent = cursor.getString(cursor.getColumnIndex("bgcontet"));
		
		// The blood pressure value is a single string taken from the blood column, not the
		// separate sbp and dbp numbers that DataBp keeps.
		this.bpBlood = cursor.getString(cursor.getColumnIndex("blood"));
		this.bpInfo = cursor.getString(cursor.getColumnIndex("bloodinfo"));
		this.bpContent = cursor.getString(cursor.getColumnIndex("bloodcontet"));
		
		this.posLocation = cursor.getString(cursor.getColumnIndex("location"));
		this.posInfo = cursor.getString(cursor.getColumnIndex("locationinfo"));
		this.posContent = cursor.getString(cursor.getColumnIndex("locationcontet"));
		
		this.slSleep  = cursor.getString(cursor.getColumnIndex("sleep"));
		this.slInfo = cursor.getString(cursor.getColumnIndex("sleepinfo"));
		this.slContent = cursor.getString(cursor.getColumnIndex("sleepcontet"));
		
		
		// status and discrible sit outside the seven sections and come straight from columns of
		// the same names.
		this.status = cursor.getString(cursor.getColumnIndex("status"));
		
		this.discrible = cursor.getString(cursor.getColumnIndex("discrible"));
		
		
		
	}

	/**
	 * Every accessor from here on only returns or assigns its matching public field with no
	 * checks, so a null passed to a setter is stored as is.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getHrHeart() {
		return hrHeart;
	}

	public void setHrHeart(String hrHeart) {
		this.hrHeart = hrHeart;
	}

	public String getHrInfo() {
		return hrInfo;
	}

	public void setHrInfo(String hrInfo) {
		this.hrInfo = hrInfo;
	}

	public String getHrContent() {
		return hrContent;
	}

	public void setHrContent(String hrContent) {
		this.hrContent = hrContent;
	}

	public String getPeStep() {
		return peStep;
	}

	public void setPeStep(String peStep) {
		this.peStep = peStep;
	}

	public String getPeInfo() {
		return peInfo;
	}

	public void setPeInfo(String peInfo) {
		this.peInfo = peInfo;
	}

	public String getPeContent() {
		return peContent;
	}

	public void setPeContent(String peContent) {
		this.peContent = peContent;
	}

	public String getBpBlood() {
		return bpBlood;
	}

	public void setBpBlood(String bpBlood) {
		this.bpBlood = bpBlood;
	}

	public String getBpInfo() {
		return bpInfo;
	}

	public void setBpInfo(String bpInfo) {
		this.bpInfo = bpInfo;
	}

	public String getBpContent() {
		return bpContent;
	}

	public void setBpContent(String bpContent) {
		this.bpContent = bpContent;
	}

	public String getPosLocation() {
		return posLocation;
	}

	public void setPosLocation(String posLocation) {
		this.posLocation = posLocation;
	}

	public String getPosInfo() {
		return posInfo;
	}

	public void setPosInfo(String posInfo) {
		this.posInfo = posInfo;
	}

	public String getPosContent() {
		return posContent;
	}

	public void setPosContent(String posContent) {
		this.posContent = posContent;
	}

	public String getSlSleep() {
		return slSleep;
	}

	public void setSlSleep(String slSleep) {
		this.slSleep = slSleep;
	}

	public String getSlInfo() {
		return slInfo;
	}

	public void setSlInfo(String slInfo) {
		this.slInfo = slInfo;
	}

	public String getSlContent() {
		return slContent;
	}

	public void setSlContent(String slContent) {
		this.slContent = slContent;
	}

	public String getTeDetails() {
		return teDetails;
	}

	public void setTeDetails(String teDetails) {
		this.teDetails = teDetails;
	}

	public String getTeInfo() {
		return teInfo;
	}

	public void setTeInfo(String teInfo) {
		this.teInfo = teInfo;
	}

	public String getTeContent() {
		return teContent;
	}

	public void setTeContent(String teContent) {
		this.teContent = teContent;
	}

	public String getBgDetails() {
		return bgDetails;
	}

	public void setBgDetails(String bgDetails) {
		this.bgDetails = bgDetails;
	}

	public String getBgInfo() {
		return bgInfo;
	}

	public void setBgInfo(String bgInfo) {
		this.bgInfo = bgInfo;
	}

	public String getBgContent() {
		return bgContent;
	}

	public void setBgContent(String bgContent) {
		this.bgContent = bgContent;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDiscrible() {
		return discrible;
	}

	public void setDiscrible(String discrible) {
		this.discrible = discrible;
	}

	
	
	
}
