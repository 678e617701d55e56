package com.fenvitix.guardenvoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.fenvitix.guardenvoy.bean.MemberBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Static helpers: preferences, server addresses, network and storage checks, bitmaps and dates.
 * The Context comes from HealthDayApplication.getInstance().
 */
public class Util {

	private static final String TAG = "Util";

	/** App-server proxy and file server; set at login (and from pref use_ip at start). */
	public static String URI_APP_SERVER = null;
	public static String URI_FILE_SERVER = null;

	private static final String PREF_APP_ID = "app_id";
	private static final String PREF_CURRENT_DID = "current_user_did";
	/** Space that must be free on the external storage before the app writes files there. */
	private static final long MIN_FREE_SPACE = 1024 * 1024;

	// ---- preferences: the default SharedPreferences of the app (also used by the preference screens)

	static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(HealthDayApplication.getInstance());
	}

	public static String getPrefKeyValue(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static int getPrefKeyValue(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static boolean getPrefKeyValue(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	/** A null value removes the key. */
	public static void setPrefKeyValue(String key, String value) {
		getPrefs().edit().putString(key, value).apply();
	}

	public static void setPrefKeyValue(String key, int value) {
		getPrefs().edit().putInt(key, value).apply();
	}

	public static void setPrefKeyValue(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).apply();
	}

	/** did of the member the app shows; 0 when none is chosen. */
	public static int getCurrentUserDid() {
		return getPrefKeyValue(PREF_CURRENT_DID, 0);
	}

	public static void setCurrentUserDid(int did) {
		setPrefKeyValue(PREF_CURRENT_DID, did);
	}

	/** A random id made on first use and kept in the prefs: stable for this installation. */
	public static String getAppId() {
		String appId = getPrefKeyValue(PREF_APP_ID, null);
		if (appId == null || appId.length() == 0) {
			appId = UUID.randomUUID().toString().replace("-", "");
			setPrefKeyValue(PREF_APP_ID, appId);
		}
		return appId;
	}

	// ---- network

	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static boolean isNetWorkConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The row of the member with this IMEI in a members cursor; -1 when no row has it. */
	public static int memberPosition(Cursor members, String imei) {
		if (members != null && members.moveToFirst()) {
			do {
				if (new MemberBean(members).getImei().equals(imei)) {
					return members.getPosition();
				}
			} while (members.moveToNext());
		}
		return -1;
	}

	// ---- external storage

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean diskSpaceAvailable() {
		return Environment.getExternalStorageDirectory().getUsableSpace() > MIN_FREE_SPACE;
	}

	/** Writes the bitmap as PNG under <external storage>/Watch; null when that fails. */
	public static File saveImage(Bitmap bitmap) {
		if (bitmap == null || !isExistSDCard() || !diskSpaceAvailable()) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "Watch");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
			out.flush();
			return file;
		} catch (IOException e) {
			HealthDayLog.e(TAG, "saveImage", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					HealthDayLog.e(TAG, e.toString());
				}
			}
		}
	}

	// ---- bitmaps

	/** The picture of a local file; null when the file is absent or no picture. */
	public static Bitmap getLoacalBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getRoundedCornerBitmap(Context context, int resId) {
		return toRoundedCorner(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	public static Bitmap getRoundedCornerBitmap(String path) {
		return toRoundedCorner(getLoacalBitmap(path));
	}

	private static Bitmap toRoundedCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		float roundPx = Math.min(width, height) / 8f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// ---- dates

	/** Date and time in the system's formats, joined by separator. */
	public static String formatDateTime(Context context, long timeMillis, String separator) {
		Date date = new Date(timeMillis);
		return android.text.format.DateFormat.getDateFormat(context).format(date) + separator
				+ android.text.format.DateFormat.getTimeFormat(context).format(date);
	}

	public static String formatDateTime(long timeMillis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(timeMillis));
	}

	public static String formatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDateTime(Calendar calendar, String pattern) {
		return formatDateTime(calendar.getTime(), pattern);
	}

	/** The date in the system's date format. */
	public static String formatDate(Context context, long timeMillis) {
		return android.text.format.DateFormat.getDateFormat(context).format(new Date(timeMillis));
	}

	/** The time of day, 12- or 24-hour as the system is set. */
	public static String formatTime(Context context, Calendar calendar) {
		return android.text.format.DateFormat.getTimeFormat(context).format(calendar.getTime());
	}

	/** The pattern as given (HH is 24-hour), whatever the system's 12/24-hour setting. */
	public static String format24HourTime(Calendar calendar, String pattern) {
		return formatDateTime(calendar.getTime(), pattern);
	}

	public static String format24HourTime(Context context, Calendar calendar, String pattern) {
		return format24HourTime(calendar, pattern);
	}

	public static String getSyncDateTime(long timeMillis) {
		return formatDateTime(timeMillis, "yyyy-MM-dd HH:mm:ss");
	}

	/** null when the text does not parse. */
	public static Date StrToDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			HealthDayLog.e(TAG, "StrToDate " + text + " " + pattern + ": " + e);
			return null;
		}
	}

	public static Date StrToDate(String yyyyMMdd) {
		return StrToDate(yyyyMMdd, "yyyyMMdd");
	}

	/** Local midnight of that day; month is zero-based. */
	public static Date getDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, 0, 0, 0);
		return cal.getTime();
	}

	public static Date getStartDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return getDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/** The month of date and the eleven before it, newest first, in pattern. */
	public static List<String> getDateList(Date date, String pattern) {
		List<String> list = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 12; i++) {
			list.add(format.format(cal.getTime()));
			cal.add(Calendar.MONTH, -1);
		}
		return list;
	}

	/** {start, end} in ms of the day of date. */
	public static long[] queryDayView(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getStartDate(date));
		long min = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return new long[] { min, cal.getTimeInMillis() };
	}

	/** {start, end} in ms of the month of date. */
	public static long[] queryMonthView(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getStartDate(date));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		long min = cal.getTimeInMillis();
		cal.add(Calendar.MONTH, 1);
		return new long[] { min, cal.getTimeInMillis() };
	}

	/** {start, end} in ms of the year of date. */
	public static long[] queryYearView(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getStartDate(date));
		cal.set(Calendar.DAY_OF_YEAR, 1);
		long min = cal.getTimeInMillis();
		cal.add(Calendar.YEAR, 1);
		return new long[] { min, cal.getTimeInMillis() };
	}

	public static boolean isSameDay(long time1, long time2) {
		return getStartDate(new Date(time1)).getTime() == getStartDate(new Date(time2)).getTime();
	}

	/** Same hour of the same day. */
	public static boolean isSameTimeSpan(long time1, long time2) {
		return isSameDay(time1, time2) && hourOf(time1) == hourOf(time2);
	}

	private static int hourOf(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	// ---- sizes and numbers

	public static int dip2px(Context context, int dip) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/** n different ints from min (inclusive) to max (exclusive); null when there are fewer than n. */
	public static int[] randomCommon(int min, int max, int n) {
		if (n > max - min || n < 0) {
			return null;
		}
		List<Integer> pool = new ArrayList<Integer>();
		for (int i = min; i < max; i++) {
			pool.add(i);
		}
		Random random = new Random();
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = pool.remove(random.nextInt(pool.size()));
		}
		return result;
	}
}
