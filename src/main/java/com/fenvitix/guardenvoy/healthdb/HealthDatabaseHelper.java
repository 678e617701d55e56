package com.fenvitix.guardenvoy.healthdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates the tables of HealthSettings. Each nested class there is one table: the last path
 * segment of its CONTENT_URI is the table name, and its String constants are the columns. _id is
 * the row key; the columns named in TEXT_COLUMNS hold text, all others numbers.
 */
public class HealthDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "healthday.db";
	private static final int DATABASE_VERSION = 1;

	/** Text columns per table; every other column gets NUMERIC affinity. */
	private static final Map<String, String> TEXT_COLUMNS = new HashMap<String, String>();
	static {
		TEXT_COLUMNS.put("stepcount", "discrible");
		TEXT_COLUMNS.put("heartbeat", "remark discrible");
		TEXT_COLUMNS.put("thermometer", "remark discrible");
		TEXT_COLUMNS.put("blood_glucose", "remark discrible");
		TEXT_COLUMNS.put("oxygen", "discrible");
		TEXT_COLUMNS.put("body_wth", "discrible");
		TEXT_COLUMNS.put("sleep", "sleepData discrible");
		TEXT_COLUMNS.put("bloodp", "remark discrible");
		TEXT_COLUMNS.put("locations", "multilbs location discrible");
		TEXT_COLUMNS.put("members", "name phone head deviceId discrible idnumber fullname birthdate"
				+ " bloodgroup profession address one two");
		TEXT_COLUMNS.put("todolist", "message alert amr_path");
		TEXT_COLUMNS.put("settings", "hr_start hr_end pe_start pe_end locate_start locate_end"
				+ " sleep_start sleep_end sos1 sos2 sos3 sos_sms sdnum1 sdnum2 sdnum3 sdnum4"
				+ " sed_start sed_end discrible headimg1 headimg2 headimg3 headimg4"
				+ " nickname1 nickname2 nickname3 nickname4");
		TEXT_COLUMNS.put("daily", "hraverage hrinfo hrcontet stepcount scinfo sccontet temperture"
				+ " teinfo tecontet blood_glucose bginfo bgcontet blood bloodinfo bloodcontet"
				+ " sleep sleepinfo sleepcontet location locationinfo locationcontet status discrible");
		TEXT_COLUMNS.put("weekly", "uri discrible");
		TEXT_COLUMNS.put("chatmsg", "msgUid userUid msgContent msgUrl discrible");
		TEXT_COLUMNS.put("userinfo", "username name head realname idnumber birthdate discrible");
		TEXT_COLUMNS.put("warning", "sosaddress efaddress discrible");
		TEXT_COLUMNS.put("announcement", "adminName content mnid");
	}

	public HealthDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** Table name → its columns, in the order of the class's projection, then the rest. */
	static Map<String, Set<String>> tables() {
		Map<String, Set<String>> tables = new LinkedHashMap<String, Set<String>>();
		for (Class<?> c : HealthSettings.class.getDeclaredClasses()) {
			String table = null;
			Set<String> columns = new LinkedHashSet<String>();
			List<String> projection = null;
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					Object value = f.get(null);
					if (value instanceof Uri) {
						table = ((Uri) value).getLastPathSegment();
					} else if (value instanceof String[]) {
						projection = Arrays.asList((String[]) value);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			if (projection != null) {
				columns.addAll(projection);
			}
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
					try {
						columns.add((String) f.get(null));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			tables.put(table, columns);
		}
		return tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Map.Entry<String, Set<String>> entry : tables().entrySet()) {
			String table = entry.getKey();
			Set<String> text = new LinkedHashSet<String>(Arrays.asList(TEXT_COLUMNS.get(table).split(" ")));
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table)
					.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String column : entry.getValue()) {
				if ("_id".equals(column)) {
					continue;
				}
				sql.append(", \"").append(column).append("\" ")
						.append(text.contains(column) ? "TEXT" : "NUMERIC");
				// Sleep rows are read with type>0 and the sync never writes type, so a stored
				// night counts as a sleep record unless a writer says otherwise.
				if ("sleep".equals(table) && "type".equals(column)) {
					sql.append(" DEFAULT 1");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : tables().keySet()) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
