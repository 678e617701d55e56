/*
 * Declares the column names, content URIs and default projections for the tables served under one
 * content-provider authority, with one nested holder class per table. Each holder pairs String
 * constants, which are the literal column keys, with a CONTENT_URI whose path segment tells that
 * holder's data apart from its siblings, and with a QUERY_COLUMNS array that lists columns in a
 * fixed order. A caller passes CONTENT_URI and the array to a ContentResolver and then reads the
 * cursor by these names or by position in the array. Nothing here keeps mutable state or runs
 * logic; each URI is parsed once, when its holder class is first loaded.
 */
package com.fenvitix.guardenvoy.healthdb;

import android.net.Uri;

/**
 * Serves only as a namespace with no members of its own; every nested holder is static, so a value
 * is reached as HealthSettings.StepCount.COUNT without creating an instance.
 */
public class HealthSettings {

	/**
	 * Step-count contract; unlike most holders here it declares no SID constant, so its rows carry
	 * _ID and DID but no "id" column.
	 */
	public static final class StepCount {

		/**
		 * Android's CursorAdapter requires a column named exactly "_id", so keeping this value
		 * lets cursors from this projection back such adapters directly.
		 */
		public static final String _ID = "_id";
		public static final String COUNT = "stepcount";
		public static final String HOURSTEP = "hourstep";
		public static final String DAYSTEP = "daystep";
		public static final String DISTANCE = "distance";
		public static final String CALORIES = "calories";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		public static final String DID = "did";
		/**
		 * What reaches the provider is the string, not the constant name, so the value must stay
		 * "discrible". Every holder that declares DESC uses this same spelling.
		 */
		public static final String DESC = "discrible";

		/**
		 * The content scheme makes a ContentResolver route the URI to whichever provider owns the
		 * authority before the path. The last segment, stepcount, is what separates this URI from
		 * the other holders' URIs.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/stepcount");

		/**
		 * A cursor built from this projection lists its columns in this order, so _ID is index 0,
		 * COUNT is index 1 and DESC is index 9. Reordering the array shifts every index-based
		 * read. The trailing comma is legal Java and adds no element.
		 */
		public static final String[] STEPCOUNT_QUERY_COLUMNS = { _ID, COUNT, HOURSTEP, DAYSTEP,
				DISTANCE, CALORIES, DATETIME, SAVETIME, DID, DESC, };
	}

	public static final class Heartbeat {

		public static final String _ID = "_id";
		public static final String HRVALUE = "hrvalue";
		public static final String HRTYPE = "hrtype";
		public static final String WARNING = "warning";
		public static final String REMARK = "remark";
		/**
		 * AVRHOUR, AVRDAY and AVRMONTH are three separate columns of the same row, not one field
		 * with a period selector.
		 */
		public static final String AVRHOUR = "avrhour";
		public static final String AVRDAY = "avrday";
		public static final String AVRMONTH = "avrmonth";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		/**
		 * SID maps to "id", which differs from _ID ("_id") by a single underscore; using the wrong
		 * constant reads a different column.
		 */
		public static final String SID = "id";
		public static final String DID = "did";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/heartbeat");

		/**
		 * Resulting indexes run from _ID at 0 through DATETIME at 8 and DID at 10, with DESC last
		 * at 11.
		 */
		public static final String[] HEARTBEAT_QUERY_COLUMNS = { _ID, HRVALUE, HRTYPE, WARNING, REMARK, AVRHOUR,
				AVRDAY, AVRMONTH, DATETIME, SAVETIME, DID, DESC, };
	}

	/**
	 * The columns mirror Heartbeat's one for one, with TEMPVALUE and TEMPTYPE in place of HRVALUE
	 * and HRTYPE.
	 */
	public static final class Temperature {

		public static final String _ID = "_id";
		public static final String TEMPVALUE = "tempvalue";
		public static final String TEMPTYPE = "temptype";
		public static final String WARNING = "warning";
		public static final String REMARK = "remark";
		public static final String AVRHOUR = "avrhour";
		public static final String AVRDAY = "avrday";
		public static final String AVRMONTH = "avrmonth";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		public static final String SID = "id";
		public static final String DID = "did";
		public static final String DESC = "discrible";

		/**
		 * The path segment is thermometer rather than the holder's name, so a URI built from the
		 * class name would not match this one.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/thermometer");

		/**
		 * SID sits at index 1 here, so each later column is one position further right than its
		 * Heartbeat counterpart: TEMPVALUE is 2 where HRVALUE is 1, and DESC is 12 where
		 * Heartbeat's is 11.
		 */
		public static final String[] TEMP_QUERY_COLUMNS = { _ID, SID, TEMPVALUE, TEMPTYPE, WARNING, REMARK, AVRHOUR, AVRDAY,
				AVRMONTH, DATETIME, SAVETIME, DID, DESC, };
	}

	/**
	 * BLOODG ("glu"), BLOODGVALUE, BLOODGTYPE and TYPE are four distinct columns, and TYPE is a
	 * separate column from BLOODGTYPE.
	 */
	public static final class BloodGlucose {

		public static final String _ID = "_id";
		public static final String BLOODG = "glu";
		public static final String BLOODGVALUE = "gluvalue";
		public static final String BLOODGTYPE = "glutype";
		public static final String WARNING = "warning";
		public static final String REMARK = "remark";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		public static final String TYPE = "type";
		public static final String SID = "id";
		public static final String DID = "did";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/blood_glucose");

		/**
		 * TYPE is not placed beside BLOODGTYPE. It comes after SAVETIME at index 9, while
		 * BLOODGTYPE is index 4.
		 */
		public static final String[] BLOODG_QUERY_COLUMNS = { _ID, SID, BLOODG, BLOODGVALUE, BLOODGTYPE, WARNING, REMARK,
				DATETIME, SAVETIME, TYPE, DID, DESC, };
	}

	/**
	 * Oxygen readings keep SPO2, PI and PULSE as separate columns next to the shared _ID, SID,
	 * time, DID and DESC columns.
	 */
	public static final class Oxygen {

		public static final String _ID = "_id";
		public static final String SID = "id";
		public static final String SPO2 = "spo2";
		public static final String PI = "pi";
		public static final String PULSE = "pulse";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		public static final String DID = "did";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/oxygen");

		/**
		 * SPO2, PI and PULSE take indexes 2 to 4, right after _ID and SID.
		 */
		public static final String[] OXYGEN_QUERY_COLUMNS = { _ID, SID, SPO2, PI, PULSE, DATETIME, SAVETIME, DID, DESC, };
	}

	/**
	 * Body-composition contract; each measure has its own column, and AGE is stored per row here
	 * as well as in Members.
	 */
	public static final class BodyWth {

		public static final String _ID = "_id";
		public static final String SID = "id";
		public static final String WEIGHT= "weight";
		public static final String FAT = "fat";
		public static final String WATER= "water";
		public static final String MUSCLE= "muscle";
		public static final String BONE= "bone";
		public static final String BMR= "bmr";
		public static final String ENTRALIS= "entralis";
		public static final String AGE= "age";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		public static final String DID = "did";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/body_wth");

		/**
		 * Order follows the declarations, so WEIGHT is index 2, ENTRALIS index 8 and AGE index 9.
		 */
		public static final String[] BODY_WTH_QUERY_COLUMNS = { _ID, SID, WEIGHT, FAT, WATER, MUSCLE,
			BONE, BMR,ENTRALIS,AGE,DATETIME, SAVETIME, DID, DESC,};
	}
	
	public static final class Sleep {

		public static final String _ID = "_id";
		public static final String SID = "id";
		public static final String DEEP = "deep";
		public static final String QUIET = "quiet";
		public static final String TYPE = "type";
		/**
		 * START, END and DURATION are three stored columns, and this class derives none of them
		 * from the others.
		 */
		public static final String START= "start";
		public static final String END= "end";
		public static final String DURATION= "duration";
		/**
		 * Among this holder's strings, "sleepData" is the only one with an upper-case letter. Code
		 * that looks a column up by exact string should use this constant rather than retype the
		 * name.
		 */
		public static final String SLEEPDATA = "sleepData";
		public static final String MINHR= "minhr";
		public static final String MAXHR= "maxhr";
		public static final String AVEHR= "avehr";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		public static final String DID = "did";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/sleep");

		/**
		 * DURATION is index 7 and SLEEPDATA index 8, and the three heart-rate columns MINHR, MAXHR
		 * and AVEHR follow at 9 to 11.
		 */
		public static final String[] SLEEP_QUERY_COLUMNS = { _ID, SID, DEEP, QUIET, TYPE, START, END,
			DURATION, SLEEPDATA,MINHR,MAXHR,AVEHR,DATETIME, SAVETIME, DID, DESC,};
	}
	
	/**
	 * Blood-pressure contract; SUBUSER is an extra key column that the other measurement holders
	 * do not declare.
	 */
	public static final class Bloodp {

		public static final String _ID = "_id";
		public static final String SID = "id";
		public static final String SUBUSER = "subuser";
		/**
		 * The constant is named SDP but its value is "sbp", so the column is "sbp". Search for
		 * SDP, not SBP, when tracing uses of this constant.
		 */
		public static final String SDP = "sbp";
		public static final String DBP = "dbp";
		public static final String DP = "dp";
		public static final String HR = "hr";
		public static final String MAP= "map";
		/**
		 * "blood_type" is a different column from Members.BLOODTYPE, whose string is "bloodgroup";
		 * the two constant names look alike but name different keys.
		 */
		public static final String BLOODPTYPE= "blood_type";
		public static final String WARNING= "warning";
		public static final String REMARK= "remark";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		public static final String DID = "did";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/bloodp");

		/**
		 * SDP is index 3, DBP 4, DP 5, HR 6 and MAP 7. DESC comes last at index 14.
		 */
		public static final String[] BLOODP_QUERY_COLUMNS = { _ID, SID, SUBUSER, SDP, DBP, DP, HR, MAP, BLOODPTYPE,
			WARNING,REMARK,DATETIME, SAVETIME, DID, DESC,};
	}
	
	public static final class Locations {

		public static final String _ID = "_id";
		public static final String SID = "id";
		public static final String TYPE = "type";
		public static final String COORDTYPE= "coordtype";
		public static final String DIRECT = "direct";
		public static final String SPEED= "speed";
		public static final String SATELLITES= "satellites";
		public static final String WARNING= "warning";
		public static final String MULTILBS= "multilbs";
		/**
		 * LOCATION is a column of its own alongside LATITUDE and LONGITUDE, so a row can hold both
		 * a text form and separate coordinates.
		 */
		public static final String LOCATION= "location";
		public static final String LATITUDE= "latitude";
		public static final String LONGITUDE= "longitude";
		public static final String DATETIME = "datetime";
		public static final String SAVETIME = "savetime";
		public static final String DID = "did";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/locations");

		/**
		 * LATITUDE is index 10 and LONGITUDE index 11; WARNING sits in the middle at 7, not at the
		 * end.
		 */
		public static final String[] LOCATIONS_QUERY_COLUMNS = { _ID, SID, TYPE, COORDTYPE, DIRECT, SPEED, SATELLITES,
			WARNING, MULTILBS, LOCATION,LATITUDE, LONGITUDE, DATETIME, SAVETIME, DID, DESC,};
	}
	
	/**
	 * Member profile contract; it declares no SID, and its key columns are _ID, DID and DEVICEID.
	 */
	public static final class Members {

		public static final String _ID = "_id";
		public static final String ADMIN = "admin";
		public static final String NAME = "name";
		public static final String PHONE= "phone";
		public static final String AGE = "age";
		public static final String HEIGHT = "height";
		public static final String STEP= "step";
		public static final String WEIGHT= "weight";
		public static final String SEX= "sex";
		public static final String HEAD= "head";
		/**
		 * DEVICEID ("deviceId") and DID ("did") are two separate columns of this row.
		 */
		public static final String DEVICEID= "deviceId";
		public static final String DID = "did";
		public static final String DESC = "discrible";
		public static final String IDNUMBER = "idnumber";
		/**
		 * This REALNAME maps to "fullname", while UserInfo.REALNAME maps to "realname"; the same
		 * constant name carries a different string in each holder.
		 */
		public static final String REALNAME = "fullname";
		public static final String BIRTHDATE= "birthdate";
		public static final String BLOODTYPE= "bloodgroup";
		public static final String PROFESSION= "profession";
		public static final String ADDRESS= "address";
		/**
		 * LAT and LNG use the short strings "lat" and "lng", unlike Locations, which spells out
		 * "latitude" and "longitude".
		 */
		public static final String LAT= "lat";
		public static final String LNG= "lng";
		public static final String ONE= "one";
		public static final String TWO= "two";
		public static final String DEVTYPE= "devType";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/members");

		/**
		 * No trailing comma here. There are 24 entries, from _ID at index 0 to DEVTYPE at 23, with
		 * DESC at 12 followed by the identity and address columns.
		 */
		public static final String[] MEMBERS_QUERY_COLUMNS = { _ID, ADMIN, NAME, PHONE, AGE, HEIGHT, STEP,
			WEIGHT, SEX,HEAD,DEVICEID,DID,DESC,IDNUMBER,REALNAME,BIRTHDATE,BLOODTYPE,PROFESSION,
			ADDRESS,LAT,LNG,ONE,TWO,DEVTYPE};
	}
	
	/**
	 * Reminder contract; it declares neither DESC nor SID, and SERVER_ID is its own column apart
	 * from _ID.
	 */
	public static final class Todo {

		public static final String _ID = "_id";
		public static final String DID = "did";
		/**
		 * HOUR and MINUTES are separate columns, with DAYSOFWEEK and DATE beside them, so the time
		 * of day is not stored as one value.
		 */
		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		public static final String DAYSOFWEEK = "daysofweek";
		public static final String DATE = "date";
		public static final String ENABLED= "enabled";
		public static final String VIBRATE= "vibrate";
		public static final String MESSAGE= "message";
		public static final String ALERT= "alert";
		public static final String AMR_PATH= "amr_path";
		public static final String SERVER_ID= "server_id";
		
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/todolist");

		/**
		 * ENABLED is index 6, MESSAGE 8, and SERVER_ID last at 11.
		 */
		public static final String[] TODO_QUERY_COLUMNS = { _ID, DID, HOUR, MINUTES, DAYSOFWEEK, DATE,
			ENABLED, VIBRATE, MESSAGE,ALERT,AMR_PATH,SERVER_ID};
	}
	
	/**
	 * One wide row where each option is its own column, so adding an option means adding a
	 * constant here and an entry in SETTINGS_QUERY_COLUMNS.
	 */
	public static final class Settings {

		public static final String _ID = "_id";
		public static final String DID = "did";
		public static final String DAILY_ALARM = "daily_alarm";
		public static final String WEEKLY_ALARM= "weekly_alarm";
		/**
		 * Options come in prefixed groups for HR, BP, BG, TE, PE, LOCATE, SLEEP and SED. Each
		 * group holds bounds, a start/end/span set, or an enable or alarm column.
		 */
		public static final String HR_START = "hr_start";
		public static final String HR_END = "hr_end";
		public static final String HR_SPAN = "hr_span";
		public static final String HR_UP= "hr_up";
		public static final String HR_LOW= "hr_low";
		public static final String HR_ALARM= "hr_alarm";
		/**
		 * The constant names begin BP_SYS_ and BP_DISA_, but the strings begin sbp_ and dbp_. A
		 * text search must try both forms to find every reference.
		 */
		public static final String BP_SYS_UP= "sbp_up";
		public static final String BP_SYS_LOW= "sbp_low";
		public static final String BP_DISA_UP= "dbp_up";
		public static final String BP_DISA_LOW= "dbp_low";
		public static final String BP_ALARM= "bp_alarm";
		public static final String BG_UP= "bg_up";
		public static final String BG_LOW= "bg_low";
		public static final String BG_ALARM= "bg_alarm";
		public static final String TE_UP= "te_up";
		public static final String TE_LOW= "te_low";
		public static final String TE_ALARM= "te_alarm";
		public static final String PE_START= "pe_start";
		public static final String PE_END= "pe_end";
		public static final String PE_SPAN= "pe_span";
		public static final String PE_GOAL = "pe_goal";
		public static final String LOCATE_START = "locate_start";
		public static final String LOCATE_END = "locate_end";
		public static final String LOCATE_SPAN= "locate_span";
		/**
		 * The fence constants carry a POS_ prefix that their strings, "fence_lat" and the rest, do
		 * not.
		 */
		public static final String POS_FENCE_LAT= "fence_lat";
		public static final String POS_FENCE_LNG= "fence_lng";
		public static final String POS_FENCE_RADIUS= "fence_radius";
		public static final String POS_FENCE_STATUS= "fence_status";
		public static final String LOCATE_MODE = "locate_mode";
		public static final String SLEEP_START = "sleep_start";
		public static final String SLEEP_END= "sleep_end";
		public static final String SLEEP_ENABLE= "sleep_enable";
		/**
		 * Three SOS number slots and one SOS_SMS column are declared; there is no fourth SOS slot.
		 */
		public static final String SOS_NUM_1= "sos1";
		public static final String SOS_NUM_2= "sos2";
		public static final String SOS_NUM_3= "sos3";
		public static final String SOS_SMS= "sos_sms";
		/**
		 * Four SD_NUM slots are declared, one more than the SOS slots.
		 */
		public static final String SD_NUM_1= "sdnum1";
		public static final String SD_NUM_2= "sdnum2";
		public static final String SD_NUM_3= "sdnum3";
		public static final String SD_NUM_4= "sdnum4";
		public static final String SED_START= "sed_start";
		public static final String SED_END= "sed_end";
		public static final String SED_ENABLE= "sed_enable";
		public static final String DESC = "discrible";
		/**
		 * HEAD1 to HEAD4 and NICK_NAME1 to NICK_NAME4 are fixed numbered slots, four of each; a
		 * fifth would need new constants and projection entries.
		 */
		public static final String HEAD1 = "headimg1";
		public static final String HEAD2 = "headimg2";
		public static final String HEAD3 = "headimg3";
		public static final String HEAD4 = "headimg4";
		public static final String NICK_NAME1 = "nickname1";
		public static final String NICK_NAME2 = "nickname2";
		public static final String NICK_NAME3 = "nickname3";
		public static final String NICK_NAME4 = "nickname4";
		
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/settings");

		/**
		 * Lists every column constant declared above, in declaration order, so the index of any
		 * option equals its position in the constant list. _ID and DID are 0 and 1, and the
		 * NICK_NAME slots come last.
		 */
		public static final String[] SETTINGS_QUERY_COLUMNS = { _ID, DID, DAILY_ALARM, WEEKLY_ALARM, HR_START,
			HR_END, HR_SPAN, HR_UP,HR_LOW,HR_ALARM,BP_SYS_UP,BP_SYS_LOW,BP_DISA_UP,BP_DISA_LOW,BP_ALARM,
			BG_UP,BG_LOW,BG_ALARM,TE_UP,TE_LOW,TE_ALARM,PE_START,PE_END,PE_SPAN,PE_GOAL,LOCATE_START,LOCATE_END,
			LOCATE_SPAN,POS_FENCE_LAT,POS_FENCE_LNG,POS_FENCE_RADIUS,POS_FENCE_STATUS,LOCATE_MODE,
			SLEEP_START,SLEEP_END,SLEEP_ENABLE,SOS_NUM_1,SOS_NUM_2,SOS_NUM_3,SOS_SMS,SD_NUM_1,SD_NUM_2,SD_NUM_3,SD_NUM_4,
			SED_START,SED_END,SED_ENABLE,DESC,HEAD1,HEAD2,HEAD3,HEAD4,NICK_NAME1,NICK_NAME2,NICK_NAME3,NICK_NAME4};
	}

	/**
	 * Daily summary contract; each measure has a triple of value, _INFO and _CONTENT columns for
	 * heart rate, steps, temperature, glucose, blood pressure, sleep and location.
	 */
	public static final class Daily {

		public static final String _ID = "_id";
		public static final String DID = "did";
		public static final String DATETIME = "datetime";
		public static final String HR_HEART= "hraverage";
		public static final String HR_INFO= "hrinfo";
		/**
		 * The _CONTENT strings all end in "contet", so code must use these constants rather than a
		 * guessed spelling.
		 */
		public static final String HR_CONTENT= "hrcontet";
		/**
		 * "stepcount" is the same string as StepCount.COUNT, but it names a column of this
		 * holder's table.
		 */
		public static final String PE_STEP = "stepcount";
		public static final String PE_INFO = "scinfo";
		public static final String PE_CONTENT = "sccontet";
		public static final String TE_DETAIL = "temperture";
		public static final String TE_INFO = "teinfo";
		public static final String TE_CONTENT = "tecontet";
		public static final String BG_DETAIL = "blood_glucose";
		public static final String BG_INFO = "bginfo";
		public static final String BG_CONTENT = "bgcontet";
		public static final String BP_BLOOD = "blood";
		public static final String BP_INFO = "bloodinfo";
		public static final String BP_CONTENT = "bloodcontet";
		public static final String SL_SLEEP = "sleep";
		public static final String SL_INFO = "sleepinfo";
		public static final String SL_CONTENT = "sleepcontet";
		public static final String POS_LOCATION = "location";
		public static final String POS_INFO = "locationinfo";
		public static final String POS_CONTENT = "locationcontet";
		public static final String STATUS = "status";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/daily");

		/**
		 * Each triple takes three consecutive indexes: heart rate 3 to 5, steps 6 to 8,
		 * temperature 9 to 11, glucose 12 to 14, blood pressure 15 to 17, sleep 18 to 20 and
		 * location 21 to 23, then STATUS at 24 and DESC at 25.
		 */
		public static final String[] DAILY_QUERY_COLUMNS = { _ID, DID, DATETIME, HR_HEART, HR_INFO, HR_CONTENT,
			PE_STEP,PE_INFO,PE_CONTENT, TE_DETAIL, TE_INFO, TE_CONTENT,BG_DETAIL, BG_INFO, BG_CONTENT,
			BP_BLOOD,BP_INFO, BP_CONTENT,SL_SLEEP,SL_INFO, SL_CONTENT,POS_LOCATION,POS_INFO,POS_CONTENT,
			STATUS,DESC,};
	}

	public static final class Weekly {

		public static final String _ID = "_id";
		public static final String DID = "did";
		public static final String DATETIME = "datetime";
		/**
		 * URI is a column name string, "uri", not this holder's CONTENT_URI object.
		 */
		public static final String URI = "uri";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/weekly");

		public static final String[] WEEKLY_QUERY_COLUMNS = { _ID, DID, DATETIME, URI, DESC, };
	}
	
	/**
	 * Chat message contract; _ID, MSGUID and SERVERID are three separate identifier columns.
	 */
	public static final class ChatMsg {

		public static final String _ID = "_id";
		public static final String DID = "did";
		public static final String MSGUID = "msgUid";
		public static final String SERVERID = "serverId";
		public static final String USERUID = "userUid";
		public static final String USERTYPE = "userType";
		public static final String SENDDATE = "sendDate";
		public static final String SAVEDATE = "saveDate";
		public static final String MSGTYPE = "msgType";
		public static final String MSGCONTENT = "msgContent";
		public static final String AUDIOLEN = "audiolen";
		public static final String MSGURL = "msgUrl";
		/**
		 * Send, read and listen states are kept in three columns, so each can change without
		 * touching the others.
		 */
		public static final String SENDSTATE = "sendState";
		public static final String READSTATE = "readState";
		public static final String LISTENSTATE = "listenState";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/chatmsg");

		/**
		 * The order differs from the declarations: DID comes after USERTYPE at index 5, so MSGUID
		 * is 1, SERVERID 2 and DESC 15.
		 */
		public static final String[] CHATMSG_QUERY_COLUMNS = { _ID, MSGUID, SERVERID, 
			USERUID, USERTYPE,DID,SENDDATE,SAVEDATE,MSGTYPE,MSGCONTENT, AUDIOLEN, MSGURL, 
			SENDSTATE,READSTATE,LISTENSTATE,DESC,};
	}
	
	public static final class UserInfo {

		public static final String _ID = "_id";
		public static final String USERNAME = "username";
		public static final String DID = "did";
		public static final String UID = "uid";
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String SEX   = "sex";
		public static final String HEAD   = "head";
		/**
		 * "realname" here differs from Members.REALNAME, which maps to "fullname".
		 */
		public static final String REALNAME   = "realname";
		public static final String IDNUMBER   = "idnumber";
		public static final String BIRTHDATE   = "birthdate";
		public static final String DESC = "discrible";
		
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/userinfo");
		
		/**
		 * USERNAME is index 1, UID 3 and BIRTHDATE 10, with DESC last at 11.
		 */
		public static final String[] USERINFO_QUERY_COLUMNS = { _ID, USERNAME, DID, UID, TYPE, 
			NAME,SEX,HEAD,REALNAME,IDNUMBER,BIRTHDATE, DESC,};
	}
	
	/**
	 * Alert contract built from repeated groups for heart rate, blood pressure, blood sugar, SOS
	 * and EF. Each group holds a reading, or an address with coordinates, plus status, save-date
	 * and handle-date columns; a general STATUS, SAVEDATE and HANDLEDATE trio follows.
	 */
	public static final class Warning {

		public static final String _ID = "_id";
		public static final String DID = "did";
		public static final String HEARTRATE = "heartrate";
		public static final String HRSTATUS = "hrstatus";
		public static final String HRSAVEDATE = "hrsavedate";
		public static final String HRHANDLEDATE = "hrhandledate";
		public static final String SYSTOLIC = "systolic";
		public static final String DIASTOLIC = "diastolic";
		public static final String BPSTATUS = "bpstatus";
		public static final String BPSAVEDATE = "bpsavedate";
		public static final String BPHANDLEDATE = "bphandledate";
		public static final String BLOODSUGAR = "bloodsugar";
		public static final String BSSTATUS = "bsstatus";
		public static final String BSSAVEDATE = "bssavedate";
		public static final String BSHANDLEDATE = "bshandledate";
		/**
		 * The SOS and EF groups declare longitude before latitude, and the projection keeps that
		 * order.
		 */
		public static final String SOSADDRESS = "sosaddress";
		public static final String SOSLNG = "soslng";
		public static final String SOSLAT = "soslat";
		public static final String SOSSTATUS = "sosstatus";
		public static final String SOSSAVEDATE = "sossavedate";
		public static final String SOSHANDLEDATE = "soshandledate";
		public static final String EFADDRESS = "efaddress";
		public static final String EFLNG = "eflng";
		public static final String EFLAT = "eflat";
		public static final String EFSTATUS = "efstatus";
		public static final String EFSAVEDATE = "efsavedate";
		public static final String EFHANDLEDATE = "efhandledate";
		public static final String STATUS = "status";
		public static final String SAVEDATE = "savedate";
		public static final String HANDLEDATE = "handledate";
		public static final String DESC = "discrible";

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/warning");

		/**
		 * There are 31 columns. HEARTRATE is index 2, SYSTOLIC 6, BLOODSUGAR 11, SOSADDRESS 15,
		 * EFADDRESS 21 and STATUS 27, with DESC last at 30.
		 */
		public static final String[] WARNING_QUERY_COLUMNS = { _ID, DID, HEARTRATE, HRSTATUS, HRSAVEDATE, 
			HRHANDLEDATE, SYSTOLIC, DIASTOLIC, BPSTATUS, BPSAVEDATE, 
			BPHANDLEDATE, BLOODSUGAR, BSSTATUS, BSSAVEDATE, BSHANDLEDATE, 
			SOSADDRESS, SOSLNG, SOSLAT, SOSSTATUS, SOSSAVEDATE, SOSHANDLEDATE, 
			EFADDRESS, EFLNG, EFLAT, EFSTATUS, EFSAVEDATE, EFHANDLEDATE, STATUS, SAVEDATE,
			HANDLEDATE, DESC};
	}
	
	/**
	 * Announcement contract with no DESC column. SENDSTATE and READSTATE use the same strings as
	 * in ChatMsg, "sendState" and "readState".
	 */
	public static final class Announcement {

		public static final String _ID = "_id";
		public static final String DID = "did";
		public static final String ADMIN_NAME = "adminName";
		public static final String CONTENT = "content";
		public static final String MNID = "mnid";
		public static final String NOTICEDATE = "noticeDate";
		public static final String SENDDATE = "sendDate";
		public static final String TYPE = "type";
		public static final String SAVEDATE = "saveDate";
		public static final String MSGTYPE= "msgType";
		public static final String SENDSTATE = "sendState";
		public static final String READSTATE = "readState";
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.fenvitix.guardenvoy.healthdb.settings/announcement");

		/**
		 * Declaration order is kept: CONTENT is index 3, MSGTYPE 9 and READSTATE last at 11.
		 */
		public static final String[] ANNOUNCEMENT_QUERY_COLUMNS = { _ID, DID, ADMIN_NAME, CONTENT, MNID,
			NOTICEDATE, SENDDATE, TYPE, SAVEDATE, MSGTYPE, SENDSTATE, READSTATE};
	}
}
