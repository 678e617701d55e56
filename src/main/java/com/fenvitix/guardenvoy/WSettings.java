/*
 * Holds one device's settings as plain fields. They are filled column by column from a cursor row,
 * or left at Java defaults by the no-arg constructor and then set one at a time. Each getter
 * returns its field unchanged, and each setter stores its argument without any check, so ranges
 * and the HHmm form are up to the caller. Apart from the accessors, the only logic is in the eight
 * is*() flag tests. Nothing here reads or writes the database; the object only carries the values
 * of a row.
 */
package com.fenvitix.guardenvoy;

import android.database.Cursor;

/**
 * The watch settings of one device: one row of the settings table, one field per column of
 * HealthSettings.Settings. Times of day are "HHmm" strings; a fence latitude or longitude of -999
 * means no fence. The is*() methods read an alarm or enable flag of 1 as on.
 */
public class WSettings {
	/**
	 * Primary key of the row, read from the _id column; 0 on an object built with the no-arg
	 * constructor.
	 */
	private long id;
	private int did;
	/**
	 * isDailyEnable and isWeeklyEnable treat exactly 1 as on, so values such as 0, 2 or -1 all
	 * read as off.
	 */
	private int dailyAlarm;
	private int weeklyAlarm;
	/**
	 * Read from hr_start and hr_end as HHmm text, e.g. "0830" for 8:30; nothing checks that the
	 * start comes before the end.
	 */
	private String hrStart;
	private String hrEnd;
	private int hrSpan;
	/**
	 * Bounds read from hr_up and hr_low; nothing enforces hrLow < hrUp.
	 */
	private int hrUp;
	private int hrLow;
	/**
	 * isHrAlarmEnable is true only when this is 1.
	 */
	private int hrAlarm;
	/**
	 * The bpSys fields map to the sbp_up and sbp_low columns and the bpDisa fields to dbp_up and
	 * dbp_low, so field and column names differ here.
	 */
	private int bpSysUp;
	private int bpSysLow;
	private int bpDisaUp;
	private int bpDisaLow;
	private int bpAlarm;
	/**
	 * The bg and te bounds are floats read with getFloat, so a fractional value such as 5.6 is
	 * kept, unlike the int bounds above.
	 */
	private float bgUp;
	private float bgLow;
	private int bgAlarm;
	private float teUp;
	private float teLow;
	private int teAlarm;
	/**
	 * peStart and peEnd are HHmm text from pe_start and pe_end; peSpan and peGoal are ints from
	 * pe_span and pe_goal.
	 */
	private String peStart;
	private String peEnd;
	private int peSpan;
	private int peGoal;
	/**
	 * Window and span read from locate_start, locate_end and locate_span.
	 */
	private String locateStart;
	private String locateEnd;
	private int locateSpan;
	/**
	 * -999 is the field default only for objects from the no-arg constructor; the cursor
	 * constructor overwrites both with the row's fence_lat and fence_lng.
	 */
	private double posFenceLat = -999;
	private double posFenceLng = -999;
	private int posFenceRadius;
	/**
	 * No is*() test reads this; callers get the raw int through getPosFenceStatus.
	 */
	private int posFenceStatus;
	private int locateMode;
	/**
	 * A window in HHmm text, switched on only when sleepEnable is exactly 1.
	 */
	private String sleepStart;
	private String sleepEnd;
	private int sleepEnable;
	/**
	 * Three numbers from sos1 to sos3 plus the sos_sms text; each stays null on a new object.
	 */
	private String sosNum1;
	private String sosNum2;
	private String sosNum3;
	private String sosSms;
	/**
	 * Four numbers read from sdnum1 to sdnum4; nothing in this class links them to the head or
	 * nickname fields of the same index.
	 */
	private String sdNum1;
	private String sdNum2;
	private String sdNum3;
	private String sdNum4;
	/**
	 * A window in HHmm text, switched on only when sedEnable is exactly 1.
	 */
	private String sedStart;
	private String sedEnd;
	private int sedEnable;
	private String desc;
	/**
	 * Read from the columns headimg1 to headimg4.
	 */
	private String head1;
	private String head2;
	private String head3;
	private String head4;
	/**
	 * Read from the columns nickname1 to nickname4.
	 */
	private String nickname1;
	private String nickname2;
	private String nickname3;
	private String nickname4;

	/**
	 * Leaves numbers at 0, Strings at null and the fence at -999, -999, so every is*() test
	 * returns false until a setter changes a flag.
	 */
	public WSettings() {
	}

	/**
	 * The cursor must be on a row of a projection that holds every settings column, such as
	 * SETTINGS_QUERY_COLUMNS.
	 */
	public WSettings(Cursor cursor) {
		// getColumnIndex gives -1 for a name the cursor does not have, so each name below must
		// match a column of the projection exactly.
		this.id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		// The order of these reads does not matter, because each column is looked up by name and
		// not by position.
		this.dailyAlarm = cursor.getInt(cursor.getColumnIndex("daily_alarm"));
		this.weeklyAlarm = cursor.getInt(cursor.getColumnIndex("weekly_alarm"));
		this.hrStart = cursor.getString(cursor.getColumnIndex("hr_start"));
		this.hrEnd = cursor.getString(cursor.getColumnIndex("hr_end"));
		this.hrSpan = cursor.getInt(cursor.getColumnIndex("hr_span"));
		this.hrUp = cursor.getInt(cursor.getColumnIndex("hr_up"));
		this.hrLow = cursor.getInt(cursor.getColumnIndex("hr_low"));
		this.hrAlarm = cursor.getInt(cursor.getColumnIndex("hr_alarm"));
		this.bpSysUp = cursor.getInt(cursor.getColumnIndex("sbp_up"));
		this.bpSysLow = cursor.getInt(cursor.getColumnIndex("sbp_low"));
		this.bpDisaUp = cursor.getInt(cursor.getColumnIndex("dbp_up"));
		this.bpDisaLow = cursor.getInt(cursor.getColumnIndex("dbp_low"));
		this.bpAlarm = cursor.getInt(cursor.getColumnIndex("bp_alarm"));
		this.bgUp = cursor.getFloat(cursor.getColumnIndex("bg_up"));
		this.bgLow = cursor.getFloat(cursor.getColumnIndex("bg_low"));
		this.bgAlarm = cursor.getInt(cursor.getColumnIndex("bg_alarm"));
		this.teUp = cursor.getFloat(cursor.getColumnIndex("te_up"));
		this.teLow = cursor.getFloat(cursor.getColumnIndex("te_low"));
		this.teAlarm = cursor.getInt(cursor.getColumnIndex("te_alarm"));
		this.peStart = cursor.getString(cursor.getColumnIndex("pe_start"));
		this.peEnd = cursor.getString(cursor.getColumnIndex("pe_end"));
		this.peSpan = cursor.getInt(cursor.getColumnIndex("pe_span"));
		this.peGoal = cursor.getInt(cursor.getColumnIndex("pe_goal"));
		this.locateStart = cursor.getString(cursor.getColumnIndex("locate_start"));
		this.locateEnd = cursor.getString(cursor.getColumnIndex("locate_end"));
		this.locateSpan = cursor.getInt(cursor.getColumnIndex("locate_span"));
		// Replaces the -999 defaults with the row's values, so a row that stores -999 keeps
		// meaning no fence.
		this.posFenceLat = cursor.getDouble(cursor.getColumnIndex("fence_lat"));
		this.posFenceLng = cursor.getDouble(cursor.getColumnIndex("fence_lng"));
		this.posFenceRadius = cursor.getInt(cursor.getColumnIndex("fence_radius"));
		this.posFenceStatus = cursor.getInt(cursor.getColumnIndex("fence_status"));
		this.locateMode = cursor.getInt(cursor.getColumnIndex("locate_mode"));
		this.sleepStart = cursor.getString(cursor.getColumnIndex("sleep_start"));
		this.sleepEnd = cursor.getString(cursor.getColumnIndex("sleep_end"));
		this.sleepEnable = cursor.getInt(cursor.getColumnIndex("sleep_enable"));
		this.sosNum1 = cursor.getString(cursor.getColumnIndex("sos1"));
		this.sosNum2 = cursor.getString(cursor.getColumnIndex("sos2"));
		this.sosNum3 = cursor.getString(cursor.getColumnIndex("sos3"));
		this.sosSms = cursor.getString(cursor.getColumnIndex("sos_sms"));
		this.sdNum1 = cursor.getString(cursor.getColumnIndex("sdnum1"));
		this.sdNum2 = cursor.getString(cursor.getColumnIndex("sdnum2"));
		this.sdNum3 = cursor.getString(cursor.getColumnIndex("sdnum3"));
		this.sdNum4 = cursor.getString(cursor.getColumnIndex("sdnum4"));
		this.sedStart = cursor.getString(cursor.getColumnIndex("sed_start"));
		this.sedEnd = cursor.getString(cursor.getColumnIndex("sed_end"));
		this.sedEnable = cursor.getInt(cursor.getColumnIndex("sed_enable"));
		// Reads the column spelled "discrible"; this string must match the table's column name, or
		// the lookup fails.
		this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
		// The head fields come from columns named headimg, not head.
		this.head1 = cursor.getString(cursor.getColumnIndex("headimg1"));
		this.head2 = cursor.getString(cursor.getColumnIndex("headimg2"));
		this.head3 = cursor.getString(cursor.getColumnIndex("headimg3"));
		this.head4 = cursor.getString(cursor.getColumnIndex("headimg4"));
		this.nickname1 = cursor.getString(cursor.getColumnIndex("nickname1"));
		this.nickname2 = cursor.getString(cursor.getColumnIndex("nickname2"));
		this.nickname3 = cursor.getString(cursor.getColumnIndex("nickname3"));
		this.nickname4 = cursor.getString(cursor.getColumnIndex("nickname4"));
	}

	/**
	 * 0 on an object from the no-arg constructor until setId is called.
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

	public int getDailyAlarm() {
		return dailyAlarm;
	}

	public void setDailyAlarm(int dailyAlarm) {
		this.dailyAlarm = dailyAlarm;
	}

	public int getWeeklyAlarm() {
		return weeklyAlarm;
	}

	public void setWeeklyAlarm(int weeklyAlarm) {
		this.weeklyAlarm = weeklyAlarm;
	}

	public String getHrStart() {
		return hrStart;
	}

	public void setHrStart(String hrStart) {
		this.hrStart = hrStart;
	}

	public String getHrEnd() {
		return hrEnd;
	}

	public void setHrEnd(String hrEnd) {
		this.hrEnd = hrEnd;
	}

	public int getHrSpan() {
		return hrSpan;
	}

	public void setHrSpan(int hrSpan) {
		this.hrSpan = hrSpan;
	}

	public int getHrUp() {
		return hrUp;
	}

	public void setHrUp(int hrUp) {
		this.hrUp = hrUp;
	}

	public int getHrLow() {
		return hrLow;
	}

	public void setHrLow(int hrLow) {
		this.hrLow = hrLow;
	}

	public int getHrAlarm() {
		return hrAlarm;
	}

	/**
	 * Stores any int: after setHrAlarm(2) the field is 2 and isHrAlarmEnable returns false.
	 */
	public void setHrAlarm(int hrAlarm) {
		this.hrAlarm = hrAlarm;
	}

	public int getBpSysUp() {
		return bpSysUp;
	}

	public void setBpSysUp(int bpSysUp) {
		this.bpSysUp = bpSysUp;
	}

	public int getBpSysLow() {
		return bpSysLow;
	}

	public void setBpSysLow(int bpSysLow) {
		this.bpSysLow = bpSysLow;
	}

	public int getBpDisaUp() {
		return bpDisaUp;
	}

	public void setBpDisaUp(int bpDisaUp) {
		this.bpDisaUp = bpDisaUp;
	}

	public int getBpDisaLow() {
		return bpDisaLow;
	}

	public void setBpDisaLow(int bpDisaLow) {
		this.bpDisaLow = bpDisaLow;
	}

	public int getBpAlarm() {
		return bpAlarm;
	}

	/**
	 * Pass 1 to make isBpAlarmEnable true; any other value reads as off.
	 */
	public void setBpAlarm(int bpAlarm) {
		this.bpAlarm = bpAlarm;
	}

	public float getBgUp() {
		return bgUp;
	}

	public void setBgUp(float bgUp) {
		this.bgUp = bgUp;
	}

	public float getBgLow() {
		return bgLow;
	}

	public void setBgLow(float bgLow) {
		this.bgLow = bgLow;
	}

	public int getBgAlarm() {
		return bgAlarm;
	}

	public void setBgAlarm(int bgAlarm) {
		this.bgAlarm = bgAlarm;
	}

	public float getTeUp() {
		return teUp;
	}

	public void setTeUp(float teUp) {
		this.teUp = teUp;
	}

	public float getTeLow() {
		return teLow;
	}

	public void setTeLow(float teLow) {
		this.teLow = teLow;
	}

	public int getTeAlarm() {
		return teAlarm;
	}

	public void setTeAlarm(int teAlarm) {
		this.teAlarm = teAlarm;
	}

	public String getPeStart() {
		return peStart;
	}

	public void setPeStart(String peStart) {
		this.peStart = peStart;
	}

	public String getPeEnd() {
		return peEnd;
	}

	public void setPeEnd(String peEnd) {
		this.peEnd = peEnd;
	}

	public int getPeSpan() {
		return peSpan;
	}

	public void setPeSpan(int peSpan) {
		this.peSpan = peSpan;
	}

	public int getPeGoal() {
		return peGoal;
	}

	public void setPeGoal(int peGoal) {
		this.peGoal = peGoal;
	}

	public String getLocateStart() {
		return locateStart;
	}

	public void setLocateStart(String locateStart) {
		this.locateStart = locateStart;
	}

	public String getLocateEnd() {
		return locateEnd;
	}

	public void setLocateEnd(String locateEnd) {
		this.locateEnd = locateEnd;
	}

	public int getLocateSpan() {
		return locateSpan;
	}

	public void setLocateSpan(int locateSpan) {
		this.locateSpan = locateSpan;
	}

	public double getPosFenceLat() {
		return posFenceLat;
	}

	/**
	 * To clear a fence, set both latitude and longitude back to -999, as a new object has them.
	 */
	public void setPosFenceLat(double posFenceLat) {
		this.posFenceLat = posFenceLat;
	}

	public double getPosFenceLng() {
		return posFenceLng;
	}

	public void setPosFenceLng(double posFenceLng) {
		this.posFenceLng = posFenceLng;
	}

	public int getPosFenceRadius() {
		return posFenceRadius;
	}

	/**
	 * No range check: zero or a negative radius is stored as given.
	 */
	public void setPosFenceRadius(int posFenceRadius) {
		this.posFenceRadius = posFenceRadius;
	}

	public int getPosFenceStatus() {
		return posFenceStatus;
	}

	public void setPosFenceStatus(int posFenceStatus) {
		this.posFenceStatus = posFenceStatus;
	}

	public int getLocateMode() {
		return locateMode;
	}

	public void setLocateMode(int locateMode) {
		this.locateMode = locateMode;
	}

	public String getSleepStart() {
		return sleepStart;
	}

	public void setSleepStart(String sleepStart) {
		this.sleepStart = sleepStart;
	}

	public String getSleepEnd() {
		return sleepEnd;
	}

	public void setSleepEnd(String sleepEnd) {
		this.sleepEnd = sleepEnd;
	}

	public int getSleepEnable() {
		return sleepEnable;
	}

	/**
	 * Pass 1 to make isSleepEnable true; any other value reads as off.
	 */
	public void setSleepEnable(int sleepEnable) {
		this.sleepEnable = sleepEnable;
	}

	public String getSosNum1() {
		return sosNum1;
	}

	public void setSosNum1(String sosNum1) {
		this.sosNum1 = sosNum1;
	}

	public String getSosNum2() {
		return sosNum2;
	}

	public void setSosNum2(String sosNum2) {
		this.sosNum2 = sosNum2;
	}

	public String getSosNum3() {
		return sosNum3;
	}

	public void setSosNum3(String sosNum3) {
		this.sosNum3 = sosNum3;
	}

	public String getSosSms() {
		return sosSms;
	}

	public void setSosSms(String sosSms) {
		this.sosSms = sosSms;
	}

	public String getSdNum1() {
		return sdNum1;
	}

	public void setSdNum1(String sdNum1) {
		this.sdNum1 = sdNum1;
	}

	public String getSdNum2() {
		return sdNum2;
	}

	public void setSdNum2(String sdNum2) {
		this.sdNum2 = sdNum2;
	}

	public String getSdNum3() {
		return sdNum3;
	}

	public void setSdNum3(String sdNum3) {
		this.sdNum3 = sdNum3;
	}

	public String getSdNum4() {
		return sdNum4;
	}

	public void setSdNum4(String sdNum4) {
		this.sdNum4 = sdNum4;
	}

	public String getSedStart() {
		return sedStart;
	}

	public void setSedStart(String sedStart) {
		this.sedStart = sedStart;
	}

	public String getSedEnd() {
		return sedEnd;
	}

	public void setSedEnd(String sedEnd) {
		this.sedEnd = sedEnd;
	}

	public int getSedEnable() {
		return sedEnable;
	}

	/**
	 * Pass 1 to make isSedEnable true; any other value reads as off.
	 */
	public void setSedEnable(int sedEnable) {
		this.sedEnable = sedEnable;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getHead1() {
		return head1;
	}

	public void setHead1(String head1) {
		this.head1 = head1;
	}

	public String getHead2() {
		return head2;
	}

	public void setHead2(String head2) {
		this.head2 = head2;
	}

	public String getHead3() {
		return head3;
	}

	public void setHead3(String head3) {
		this.head3 = head3;
	}

	public String getHead4() {
		return head4;
	}

	public void setHead4(String head4) {
		this.head4 = head4;
	}

	public String getNickname1() {
		return nickname1;
	}

	public void setNickname1(String nickname1) {
		this.nickname1 = nickname1;
	}

	public String getNickname2() {
		return nickname2;
	}

	public void setNickname2(String nickname2) {
		this.nickname2 = nickname2;
	}

	public String getNickname3() {
		return nickname3;
	}

	public void setNickname3(String nickname3) {
		this.nickname3 = nickname3;
	}

	public String getNickname4() {
		return nickname4;
	}

	public void setNickname4(String nickname4) {
		this.nickname4 = nickname4;
	}

	/**
	 * Exactly 1 counts as on: hrAlarm 1 gives true, while 0 or 2 give false.
	 */
	public boolean isHrAlarmEnable() {
		return hrAlarm == 1;
	}

	/**
	 * Same test on bpAlarm: only the value 1 gives true.
	 */
	public boolean isBpAlarmEnable() {
		return bpAlarm == 1;
	}

	/**
	 * Named without the Enable suffix, but the test is the same as the others: bgAlarm == 1.
	 */
	public boolean isBgAlarm() {
		return bgAlarm == 1;
	}

	/**
	 * Same rule for teAlarm: true only for 1.
	 */
	public boolean isTeAlarm() {
		return teAlarm == 1;
	}

	/**
	 * sleepEnable == 1; a new object gives false because the field starts at 0.
	 */
	public boolean isSleepEnable() {
		return sleepEnable == 1;
	}

	/**
	 * sedEnable == 1; a new object gives false because the field starts at 0.
	 */
	public boolean isSedEnable() {
		return sedEnable == 1;
	}

	/**
	 * Reads dailyAlarm; despite the Enable name, it is the same flag as getDailyAlarm, tested
	 * against 1.
	 */
	public boolean isDailyEnable() {
		return dailyAlarm == 1;
	}

	/**
	 * Reads weeklyAlarm and is true only when it is 1.
	 */
	public boolean isWeeklyEnable() {
		return weeklyAlarm == 1;
	}
}
