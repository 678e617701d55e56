/*
 * Reads and writes the app's health data through a single ContentResolver. Each method either
 * turns beans or plain arguments into ContentValues and selection strings, or returns an open
 * Cursor that the caller must close. initialize creates one shared instance and getInstance
 * returns it. The tables hold step counts, vital readings, sleep, locations, device settings,
 * reminders, members, daily and weekly reports, chat messages, user info, warnings and
 * announcements, each addressed by a HealthSettings content URI. Upsert-style methods query for an
 * existing row first and then update or insert. The two step-count writers fold new cumulative
 * readings into per-span and per-day totals, measured against the first stored row and then
 * against each previous item of the batch.
 */
package com.fenvitix.guardenvoy.healthdb;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.bean.Announcment;
import com.fenvitix.guardenvoy.bean.DailyReport;
import com.fenvitix.guardenvoy.bean.DataBg;
import com.fenvitix.guardenvoy.bean.DataBp;
import com.fenvitix.guardenvoy.bean.DataHr;
import com.fenvitix.guardenvoy.bean.DataPe;
import com.fenvitix.guardenvoy.bean.DataPos;
import com.fenvitix.guardenvoy.bean.DataSl;
import com.fenvitix.guardenvoy.bean.DataTe;
import com.fenvitix.guardenvoy.bean.DataTodo;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.bean.WarnBean;
import com.fenvitix.guardenvoy.bean.WeeklyBean;
import com.fenvitix.guardenvoy.chat.ChatMsgEntity;
import com.fenvitix.guardenvoy.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the ContentResolver taken from the given Context. Every method calls it directly on the
 * caller's thread, with no locking or caching added here.
 */
public class HealthControl {
	/**
	 * Set only by initialize, so getInstance returns null until initialize has run. A second
	 * initialize replaces it, while code holding the old instance keeps using that one.
	 */
	private static HealthControl sInstance;
	ContentResolver mContentResolver;
	Context mContext;

	/**
	 * Must run before any getInstance call. The Context is kept for the instance's whole lifetime,
	 * so passing a long-lived application Context avoids holding a shorter-lived one.
	 */
	public static void initialize(Context context) {
		sInstance = new HealthControl(context);
	}

	public static HealthControl getInstance() {
		return sInstance;
	}

	/**
	 * The constructor is public, so separate instances can exist beside the shared one; they all
	 * talk to the same provider.
	 */
	public HealthControl(Context context) {
		mContext = context;
		mContentResolver = context.getContentResolver();
	}

	/**
	 * Stores a batch of cumulative step readings for one device and derives two running fields per
	 * row. hourstep holds the steps gained in the current time span. daystep is kept only by the
	 * latest row of a day; superseded rows are marked -1. Items in arrayDataPe are changed in
	 * place (stepcount, hourstep, daystep), so the caller sees the derived values afterwards.
	 */
	public void addStepCount(int did, List<DataPe> arrayDataPe, String selection) {
		// The did filter is concatenated into the text. selection goes into the sortOrder slot, so
		// it only decides which stored row comes first; just that first row is used as the earlier
		// reading.
		Cursor mCursor = mContentResolver.query(
				HealthSettings.StepCount.CONTENT_URI,
				HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, "did=" + did,
				null, selection);
		// With a null cursor the method returns without writing anything, not even the new items.
		if (mCursor != null) {
			// oldDataPe is the reading each new item is compared with: first the stored row, then
			// the previous batch item. oldDataModify becomes true once oldDataPe is a batch item;
			// from then on the stored row is never updated again. j is the batch index of that
			// previous item, and stays -1 while the reference is still the stored row.
			DataPe newDataPe, oldDataPe = null;
			boolean oldDataModify = false;
			boolean isSameSpan;
			// An empty result leaves oldDataPe null, so the first item is treated as having no
			// history.
			if (mCursor.moveToFirst()) {
				oldDataPe = new DataPe(mCursor);
			}
			mCursor.close();
			// One ContentValues per item, so the final bulkInsert writes exactly
			// arrayDataPe.size() rows. An empty list inserts nothing and issues no updates.
			ContentValues[] cvArray = new ContentValues[arrayDataPe.size()];
			int i, j = -1;
			for (i = 0; i < arrayDataPe.size(); i++) {
				cvArray[i] = new ContentValues(8);
				newDataPe = arrayDataPe.get(i);
				cvArray[i].put("savetime", newDataPe.savetime);
				// No earlier reading exists, so the item opens its own day and span, and its full
				// count serves as both the hour total and the day total.
				if (oldDataPe == null) {
					cvArray[i].put("stepcount", newDataPe.stepcount);
					cvArray[i].put("hourstep", newDataPe.stepcount);
					cvArray[i].put("daystep", newDataPe.stepcount);
					cvArray[i].put("distance", newDataPe.distance);
					cvArray[i].put("calories", newDataPe.calories);
					cvArray[i].put("datetime", newDataPe.datetime);
					cvArray[i].put("did", newDataPe.did);
					cvArray[i].put("discrible", newDataPe.desc);
					newDataPe.hourstep = newDataPe.stepcount;
					newDataPe.daystep = newDataPe.stepcount;
					oldDataPe = newDataPe;
					j = i;
					oldDataModify = true;
				} else {
					isSameSpan = false;
					// Same calendar day, as judged by Util.isSameDay on the two datetime values.
					if (Util.isSameDay(oldDataPe.datetime, newDataPe.datetime)) {
						// Within a day a cumulative count is not allowed to fall: a lower reading
						// is raised to the earlier one. Example: earlier 1500 and new 1200 gives
						// new 1500, so the differences below become 0 instead of negative.
						if (oldDataPe.stepcount > newDataPe.stepcount) {
							newDataPe.stepcount = oldDataPe.stepcount;
						}
						// Util.isSameTimeSpan decides whether both readings share a span. Within
						// one span hourstep keeps accumulating from row to row.
						isSameSpan = Util.isSameTimeSpan(oldDataPe.datetime,
								newDataPe.datetime);
						if (isSameSpan) { // SameTimeSpan
							// The previous batch row gives up both totals, because the current row
							// now carries the span's hourstep and the day's count.
							if (j >= 0) {
								cvArray[j].put("hourstep", 0);
								cvArray[j].put("daystep", -1);
							}
							// Adds this reading's gain to what the span had already collected.
							// Example: earlier stepcount 1000 with hourstep 200, new stepcount
							// 1300, gives 1300 - 1000 + 200 = 500.
							long hourStep = newDataPe.stepcount
									- oldDataPe.stepcount + oldDataPe.hourstep;
							cvArray[i].put("stepcount", newDataPe.stepcount);
							cvArray[i].put("hourstep",
									hourStep < 0 ? 0 : hourStep);
							cvArray[i].put("daystep", newDataPe.stepcount);
							cvArray[i].put("distance", newDataPe.distance);
							cvArray[i].put("calories", newDataPe.calories);
							cvArray[i].put("datetime", newDataPe.datetime);
							cvArray[i].put("did", newDataPe.did);
							cvArray[i].put("discrible", newDataPe.desc);
							// Kept on the item so the next reading in the same span can build on
							// it.
							newDataPe.hourstep = hourStep < 0 ? 0 : hourStep;
							// When the reference is still the stored row rather than a batch row,
							// it is changed in the provider directly, with the same 0 and -1 a
							// batch row would get.
							if (!oldDataModify) {
								ContentValues contentValues = new ContentValues(
										2);
								contentValues.put("hourstep", 0);
								contentValues.put("daystep", -1);
								mContentResolver.update(
										ContentUris
												.withAppendedId(
														HealthSettings.StepCount.CONTENT_URI,
														oldDataPe._id),
										contentValues, null, null);
							}
						} else {
							// A new span on the same day: the previous row keeps its hourstep as
							// that span's final total but gives up the day total.
							if (j >= 0) {
								cvArray[j].put("daystep", -1);
							}
							// The new span starts from the gain since the earlier reading.
							// Example: earlier 1000, new 1300 gives hourstep 300. After the clamp
							// above this value is never negative.
							long hourStep = newDataPe.stepcount
									- oldDataPe.stepcount;
							cvArray[i].put("stepcount", newDataPe.stepcount);
							cvArray[i].put("hourstep",
									hourStep < 0 ? 0 : hourStep);
							cvArray[i].put("daystep", newDataPe.stepcount);
							cvArray[i].put("distance", newDataPe.distance);
							cvArray[i].put("calories", newDataPe.calories);
							cvArray[i].put("datetime", newDataPe.datetime);
							cvArray[i].put("did", newDataPe.did);
							cvArray[i].put("discrible", newDataPe.desc);
							newDataPe.hourstep = hourStep < 0 ? 0 : hourStep;
							// A stored-row reference only loses its daystep here; its hourstep
							// stays as the closed span's total.
							if (!oldDataModify) {
								ContentValues contentValues = new ContentValues(
										1);
								contentValues.put("daystep", -1);
								mContentResolver.update(
										ContentUris
												.withAppendedId(
														HealthSettings.StepCount.CONTENT_URI,
														oldDataPe._id),
										contentValues, null, null);
							}
						}
						// The current item becomes the reference for the next one, now as a batch
						// row with index j.
						oldDataPe = newDataPe;
						j = i;
						oldDataModify = true;
					} else {
						// A new day starts fresh, as in the no-history case. The previous row
						// keeps its daystep, which makes it the last row of its own day.
						cvArray[i].put("stepcount", newDataPe.stepcount);
						cvArray[i].put("hourstep", newDataPe.stepcount);
						cvArray[i].put("daystep", newDataPe.stepcount);
						cvArray[i].put("distance", newDataPe.distance);
						cvArray[i].put("calories", newDataPe.calories);
						cvArray[i].put("datetime", newDataPe.datetime);
						cvArray[i].put("did", newDataPe.did);
						cvArray[i].put("discrible", newDataPe.desc);
						newDataPe.hourstep = newDataPe.stepcount;
						newDataPe.daystep = newDataPe.stepcount;
						oldDataPe = newDataPe;
						j = i;
						oldDataModify = true;
					}

				}
			}
			// Rows are inserted in one call, after any update to the stored row has already been
			// sent.
			mContentResolver.bulkInsert(HealthSettings.StepCount.CONTENT_URI,
					cvArray);
		}
	}

	/**
	 * Imports a batch of history readings. Reference handling and in-place changes to the items
	 * work as in addStepCount, but the totals are built the other way round. Every same-day row
	 * after a reference is stored with daystep -1. Within a span the reference's hourstep passes
	 * to the new row and the reference's own drops to 0. Across spans the reference keeps its
	 * hourstep minus the new reading's count.
	 */
	public void addHistoryStepCount(int did, List<DataPe> arrayDataPe,
			String selection) {
		// As in addStepCount, selection is the sort order, and only the first stored row is used.
		Cursor mCursor = mContentResolver.query(
				HealthSettings.StepCount.CONTENT_URI,
				HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, "did=" + did,
				null, selection);
		if (mCursor != null) {
			DataPe newDataPe, oldDataPe = null;
			boolean oldDataModify = false;
			boolean isSameSpan;
			if (mCursor.moveToFirst()) {
				oldDataPe = new DataPe(mCursor);
			}
			mCursor.close();
			ContentValues[] cvArray = new ContentValues[arrayDataPe.size()];
			int i, j = -1;
			for (i = 0; i < arrayDataPe.size(); i++) {
				cvArray[i] = new ContentValues(8);
				newDataPe = arrayDataPe.get(i);
				cvArray[i].put("savetime", newDataPe.savetime);
				// Without a reference the item is stored as its own day and span total.
				if (oldDataPe == null) {
					cvArray[i].put("stepcount", newDataPe.stepcount);
					cvArray[i].put("hourstep", newDataPe.stepcount);
					cvArray[i].put("daystep", newDataPe.stepcount);
					cvArray[i].put("distance", newDataPe.distance);
					cvArray[i].put("calories", newDataPe.calories);
					cvArray[i].put("datetime", newDataPe.datetime);
					cvArray[i].put("did", newDataPe.did);
					cvArray[i].put("discrible", newDataPe.desc);
					newDataPe.hourstep = newDataPe.stepcount;
					newDataPe.daystep = newDataPe.stepcount;
					oldDataPe = newDataPe;
					j = i;
					oldDataModify = true;
				} else {
					isSameSpan = false;
					if (Util.isSameDay(oldDataPe.datetime, newDataPe.datetime)) {
						// Here the reference is raised instead of the new item: a higher new count
						// is copied into oldDataPe.stepcount. This changes only the object, which
						// may be an item of the caller's list; no row value already put is
						// rewritten from it.
						if (oldDataPe.stepcount < newDataPe.stepcount) {
							oldDataPe.stepcount = newDataPe.stepcount;
						}
						isSameSpan = Util.isSameTimeSpan(oldDataPe.datetime,
								newDataPe.datetime);
						if (isSameSpan) { // SameTimeSpan
							cvArray[i].put("stepcount", newDataPe.stepcount);
							// The new row takes over the span total held by the reference.
							// Example: reference hourstep 500 gives this row hourstep 500, while
							// the reference's is set to 0 just below.
							cvArray[i].put("hourstep", oldDataPe.hourstep);
							// In a history batch every same-day row that has a reference is stored
							// with daystep -1.
							cvArray[i].put("daystep", -1);
							cvArray[i].put("distance", newDataPe.distance);
							cvArray[i].put("calories", newDataPe.calories);
							cvArray[i].put("datetime", newDataPe.datetime);
							cvArray[i].put("did", newDataPe.did);
							cvArray[i].put("discrible", newDataPe.desc);
							// The previous batch row hands its span total over to this row.
							if (j >= 0) {
								cvArray[j].put("hourstep", 0);
							}
							// When the reference is the stored row, the same zeroing is written to
							// the provider.
							if (!oldDataModify) {
								ContentValues contentValues = new ContentValues(
										1);
								contentValues.put("hourstep", 0);
								mContentResolver.update(
										ContentUris
												.withAppendedId(
														HealthSettings.StepCount.CONTENT_URI,
														oldDataPe._id),
										contentValues, null, null);
							}
							// Carried on the item so the next reading in the span can take it over
							// in turn.
							newDataPe.hourstep = oldDataPe.hourstep;
						} else {
							cvArray[i].put("stepcount", newDataPe.stepcount);
							// A new span starts with the full reading as the row's provisional
							// hourstep, which the next item may trim.
							cvArray[i].put("hourstep", newDataPe.stepcount);
							cvArray[i].put("daystep", -1);
							cvArray[i].put("distance", newDataPe.distance);
							cvArray[i].put("calories", newDataPe.calories);
							cvArray[i].put("datetime", newDataPe.datetime);
							cvArray[i].put("did", newDataPe.did);
							cvArray[i].put("discrible", newDataPe.desc);
							// The reference keeps its own hourstep minus this reading's count as
							// its span total. Example: reference hourstep 1500, new stepcount
							// 1200, leaves 300. A larger new count would give a negative value,
							// which is stored as 0.
							long hourstep = oldDataPe.hourstep
									- newDataPe.stepcount;
							if (j >= 0) {
								cvArray[j].put("hourstep", hourstep < 0 ? 0
										: hourstep);
							}
							// A stored-row reference gets the same trimmed value through a direct
							// update.
							if (!oldDataModify) {
								ContentValues contentValues = new ContentValues(
										1);
								contentValues.put("hourstep",
										hourstep < 0 ? 0 : hourstep);
								mContentResolver.update(
										ContentUris
												.withAppendedId(
														HealthSettings.StepCount.CONTENT_URI,
														oldDataPe._id),
										contentValues, null, null);
							}
							newDataPe.hourstep = newDataPe.stepcount;
						}
						oldDataPe = newDataPe;
						j = i;
						oldDataModify = true;
					} else {
						// A different day starts fresh; this row keeps its count as its daystep.
						cvArray[i].put("stepcount", newDataPe.stepcount);
						cvArray[i].put("hourstep", newDataPe.stepcount);
						cvArray[i].put("daystep", newDataPe.stepcount);
						cvArray[i].put("distance", newDataPe.distance);
						cvArray[i].put("calories", newDataPe.calories);
						cvArray[i].put("datetime", newDataPe.datetime);
						cvArray[i].put("did", newDataPe.did);
						cvArray[i].put("discrible", newDataPe.desc);
						newDataPe.hourstep = newDataPe.stepcount;
						newDataPe.daystep = newDataPe.stepcount;
						oldDataPe = newDataPe;
						j = i;
						oldDataModify = true;
					}

				}
			}
			mContentResolver.bulkInsert(HealthSettings.StepCount.CONTENT_URI,
					cvArray);
		}
	}

	public void deleteStepByDateTime(long datetime) {

	}

	/**
	 * Deletes one step row, addressed by its _id appended to the URI.
	 */
	public void deleteStepById(long id) {
		mContentResolver.delete(
				ContentUris.withAppendedId(HealthSettings.StepCount.CONTENT_URI,
						id), null, null);
	}

	/**
	 * Does nothing unless stepcount is positive and id is non-negative. The row is read first so
	 * the update only runs when a row with that id exists. Only stepcount changes; hourstep and
	 * daystep keep their stored values.
	 */
	public void updateStepById(long stepcount, long id) {
		if (stepcount > 0 && id >= 0) {
			Uri uri = ContentUris.withAppendedId(
					HealthSettings.StepCount.CONTENT_URI, id);
			Cursor mCursor = mContentResolver
					.query(uri,
							new String[] { "stepcount", "datetime",
									"discrible" }, null, null, null);
			ContentValues mContentValues = new ContentValues(1);
			// A null cursor or a missing row skips the update.
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					mContentValues.put("stepcount", stepcount);
					mContentResolver.update(uri, mContentValues, null, null);
				}
				mCursor.close();
			}
		}
	}

	/**
	 * Both bounds are formatted as yyyyMMdd (eight digits: year, month, day) and compared
	 * numerically with datetime, both ends included. This only matches rows whose datetime holds
	 * that eight-digit form, not the millisecond values the other range queries use. There is no
	 * did filter, so rows of every device are returned.
	 */
	public Cursor getDatesStep(Date mFromDate, Date mToDate) {
		String newFromDate = new SimpleDateFormat("yyyyMMdd").format(mFromDate);
		String newToDate = new SimpleDateFormat("yyyyMMdd").format(mToDate);
		Cursor mCursor = mContentResolver
				.query(HealthSettings.StepCount.CONTENT_URI,
						new String[] { "stepcount", "distance", "calories",
								"datetime", "discrible" },
						"datetime>=" + newFromDate + " and datetime<="
								+ newToDate, null, null);
		return mCursor;
	}

	/**
	 * Same yyyyMMdd comparison as getDatesStep, but both ends are excluded, so readings on the two
	 * boundary days are left out.
	 */
	public Cursor getMonthsStep(Date mMinDate, Date mMaxDate) {
		String newMinDate = new SimpleDateFormat("yyyyMMdd").format(mMinDate);
		String newMaxDate = new SimpleDateFormat("yyyyMMdd").format(mMaxDate);
		Cursor mCursor = mContentResolver.query(
				HealthSettings.StepCount.CONTENT_URI, new String[] {
						"stepcount", "datetime", "discrible" },
				"datetime>" + newMinDate + " and datetime<" + newMaxDate, null,
				null);
		return mCursor;
	}

	/**
	 * Copies each reading into one row and bulk-inserts them all. Each row's did comes from
	 * item.getDid(), and an empty list inserts nothing.
	 */
	public void addBloodGlucose(int did, List<DataBg> arrayDataBg) {
		ContentValues[] cvArray = new ContentValues[arrayDataBg.size()];
		for (int i = 0; i < arrayDataBg.size(); i++) {
			DataBg item = arrayDataBg.get(i);
			cvArray[i] = new ContentValues(8);
			cvArray[i].put("id", item.getId());
			cvArray[i].put("glu", item.getGlu());
			cvArray[i].put("gluvalue", item.getGluvalue());
			cvArray[i].put("glutype", item.getGlutype());
			cvArray[i].put("datetime", item.datetime);
			cvArray[i].put("did", item.getDid());
			cvArray[i].put("savetime", item.savetime);
			cvArray[i].put("discrible", item.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.BloodGlucose.CONTENT_URI,
				cvArray);
	}

	/**
	 * Deletes only rows whose datetime equals the Date's millisecond value exactly; a reading one
	 * millisecond away stays.
	 */
	public void deleteBloodGlucoseByDate(Date mDate) {
		long datetime = mDate.getTime();
		mContentResolver.delete(HealthSettings.BloodGlucose.CONTENT_URI,
				"datetime=" + datetime, null);
	}

	/**
	 * Deletes one blood glucose row by _id.
	 */
	public void deleteBloodGlucoseById(long id) {
		Uri uri = ContentUris.withAppendedId(
				HealthSettings.BloodGlucose.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Sets the type column of one blood glucose row, addressed by _id.
	 */
	public void updateBloodGTypeById(long id, int type) {
		Uri uri = ContentUris.withAppendedId(
				HealthSettings.BloodGlucose.CONTENT_URI, id);
		ContentValues mContentValues = new ContentValues(1);
		mContentValues.put("type", type);
		mContentResolver.update(uri, mContentValues, null, null);
	}

	/**
	 * Exact millisecond match on datetime, the same rule as for blood glucose.
	 */
	public void deleteTemperatureByDate(Date mDate) {
		long datetime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Temperature.CONTENT_URI,
				"datetime=" + datetime, null);
	}

	public void deleteTemperatureById(long id) {
		Uri uri = ContentUris.withAppendedId(
				HealthSettings.Temperature.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Cuts the Date down to its day by formatting it as yyyyMMdd and turning that back into a Date
	 * with Util.StrToDate, then queries the window that follows. There is no did filter.
	 */
	public Cursor getDayTemperature(Date mDate) {
		String newMinDate = new SimpleDateFormat("yyyyMMdd").format(mDate);
		long min = Util.StrToDate(newMinDate).getTime();
		// 86,400,000 ms is 24 hours. Both ends are excluded, so a reading stamped exactly at the
		// start of the day is not returned.
		long max = min + 86400000L;
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Temperature.CONTENT_URI, new String[] {
						"tempvalue", "datetime", "discrible" },
				"datetime>" + min + " and datetime<" + max, null, null);
		return mCursor;
	}

	/**
	 * Converts both Dates to milliseconds and delegates to the long overload.
	 */
	public Cursor getDaysTemperature(Date mFromDate, Date mToDate) {
		long fromlong = mFromDate.getTime();
		long tolong = mToDate.getTime();
		return getDaysTemperature(fromlong, tolong);
	}

	/**
	 * Both bounds are excluded, and rows of every device are returned.
	 */
	public Cursor getDaysTemperature(long fromDate, long todate) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Temperature.CONTENT_URI, new String[] {
						"tempvalue", "datetime", "discrible" },
				"datetime>" + fromDate + " and datetime<" + todate, null, null);
		return mCursor;
	}

	/**
	 * Converts both Dates to milliseconds and delegates to the long overload.
	 */
	public Cursor getDataByURI(int did, Date mFromDate, Date mToDate, Uri uri) {
		long fromlong = mFromDate.getTime();
		long tolong = mToDate.getTime();
		return getDataByURI(did, fromlong, tolong, uri);
	}

	/**
	 * Picks the table by URI and fixed columns for it: the value column plus datetime and
	 * discrible, while sleep and blood pressure use their own sets. Bounds are exclusive and the
	 * did filter is appended last. An unknown URI returns null, so callers must check the result
	 * before use.
	 */
	public Cursor getDataByURI(int did, long fromDate, long todate, Uri uri) {
		Cursor mCursor = null;
		String temp = " and did=" + did;
		if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) { // StepCount
			mCursor = mContentResolver.query(
					HealthSettings.StepCount.CONTENT_URI, new String[] {
							"stepcount", "datetime", "discrible" },
					"datetime>" + fromDate + " and datetime<" + todate + temp,
					null, null);
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) { // Temp
			mCursor = mContentResolver.query(
					HealthSettings.Temperature.CONTENT_URI, new String[] {
							"tempvalue", "datetime", "discrible" },
					"datetime>" + fromDate + " and datetime<" + todate + temp,
					null, null);
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) { // BloodGlucose
			// Blood glucose comes back newest first, while several other branches leave the order
			// to the provider.
			mCursor = mContentResolver.query(
					HealthSettings.BloodGlucose.CONTENT_URI, new String[] {
							"gluvalue", "datetime", "discrible" },
					"datetime>" + fromDate + " and datetime<" + todate + temp,
					null, "datetime DESC");
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) { // Heartbeat
			// Heart-rate values of 1 or less are dropped.
			mCursor = mContentResolver.query(
					HealthSettings.Heartbeat.CONTENT_URI, new String[] {
							"hrvalue", "datetime", "discrible" },
					"datetime>" + fromDate + " and datetime<" + todate
							+ " and hrvalue>1" + temp, null, null);
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			// Only rows with type above 0 are returned. addSleep always writes type 1, so its rows
			// pass. Results are sorted oldest first.
			mCursor = mContentResolver.query(HealthSettings.Sleep.CONTENT_URI,
					new String[] { "deep", "quiet", "datetime", "start",
							"duration" },
					"datetime>" + fromDate + " and datetime<" + todate
							+ " and type>0" + temp, null, "datetime ASC");
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) { // Blood
			// Blood pressure returns sbp, dbp and hr with datetime, oldest first.
			mCursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI,
					new String[] { "sbp", "dbp", "datetime", "hr" },
					"datetime>" + fromDate + " and datetime<" + todate + temp,
					null, "datetime ASC");
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) { // Oxygen
			mCursor = mContentResolver.query(HealthSettings.Oxygen.CONTENT_URI,
					new String[] { "spo2", "datetime", "discrible" },
					"datetime>" + fromDate + " and datetime<" + todate + temp,
					null, null);
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.BodyWth.CONTENT_URI, new String[] {
							"weight", "datetime", "discrible" },
					"datetime>" + fromDate + " and datetime<" + todate + temp,
					null, null);
		}
		return mCursor;
	}

	/**
	 * temp is prefixed with ' and ', so it must be a non-empty condition such as a did filter; an
	 * empty string would leave a trailing 'and' in the selection.
	 */
	public Cursor getStepDataByURI(long fromDate, long todate, String temp) {
		temp = " and " + temp;
		Cursor mCursor = mContentResolver.query(
				HealthSettings.StepCount.CONTENT_URI,
				HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, "datetime>"
						+ fromDate + " and datetime<" + todate + temp, null,
				null);
		return mCursor;
	}

	/**
	 * The caller supplies the whole selection. Results come back with all step columns, newest
	 * first.
	 */
	public Cursor getStepDataByURI(String selection) {
		return mContentResolver.query(HealthSettings.StepCount.CONTENT_URI,
				HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS, selection,
				null, "datetime DESC");
	}

	public Cursor getDataByURI(String selection, Uri uri) {
		Cursor mCursor = null;
		if (HealthSettings.Todo.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Todo.CONTENT_URI,
					HealthSettings.Todo.TODO_QUERY_COLUMNS, selection, null,
					"date DESC");
		} else if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.StepCount.CONTENT_URI,
					HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
					selection, null, "datetime DESC");
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.Temperature.CONTENT_URI,
					HealthSettings.Temperature.TEMP_QUERY_COLUMNS, selection,
					null, "datetime DESC");
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.BloodGlucose.CONTENT_URI,
					HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS,
					selection, null, "datetime DESC");
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.Heartbeat.CONTENT_URI,
					HealthSettings.Heartbeat.HEARTBEAT_QUERY_COLUMNS,
					selection, null, "datetime DESC");
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Oxygen.CONTENT_URI,
					HealthSettings.Oxygen.OXYGEN_QUERY_COLUMNS, selection,
					null, "datetime DESC");
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.BodyWth.CONTENT_URI,
					HealthSettings.BodyWth.BODY_WTH_QUERY_COLUMNS, selection,
					null, "datetime DESC");
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Sleep.CONTENT_URI,
					HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, selection, null,
					"datetime DESC");
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI,
					HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, selection,
					null, "datetime DESC");
		} else if (HealthSettings.Locations.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.Locations.CONTENT_URI,
					HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
					selection, null, "datetime DESC");
		}
		return mCursor;
	}

	public Cursor getDataByURI(Uri uri, String selection, String order) {
		Cursor mCursor = null;
		if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.StepCount.CONTENT_URI,
					HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
					selection, null, order);
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.Temperature.CONTENT_URI,
					HealthSettings.Temperature.TEMP_QUERY_COLUMNS, selection,
					null, order);
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.BloodGlucose.CONTENT_URI,
					HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS,
					selection, null, order);
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.Heartbeat.CONTENT_URI,
					HealthSettings.Heartbeat.HEARTBEAT_QUERY_COLUMNS,
					selection, null, order);
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Oxygen.CONTENT_URI,
					HealthSettings.Oxygen.OXYGEN_QUERY_COLUMNS, selection,
					null, order);
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.BodyWth.CONTENT_URI,
					HealthSettings.BodyWth.BODY_WTH_QUERY_COLUMNS, selection,
					null, order);
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Sleep.CONTENT_URI,
					HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, selection, null,
					order);
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI,
					HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, selection,
					null, order);
		} else if (HealthSettings.Locations.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(
					HealthSettings.Locations.CONTENT_URI,
					HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
					selection, null, order);
		}
		return mCursor;
	}

	/**
	 * The selection is passed unchanged, with no bound arguments.
	 */
	public void deleteData(Uri uri, String seletion) {
		mContentResolver.delete(uri, seletion, null);
	}

	/**
	 * Matches the user column, with the value bound as an argument.
	 */
	public void deleteDataByUser(Uri uri, String user) {
		mContentResolver.delete(uri, "user=?", new String[] { user });
	}

	/**
	 * Same flat mapping as addBloodGlucose, with warning and remark added. did comes from each
	 * item, and an empty list inserts nothing.
	 */
	public void addTemperature(int did, List<DataTe> arrayDataTe) {
		ContentValues[] cvArray = new ContentValues[arrayDataTe.size()];
		for (int i = 0; i < arrayDataTe.size(); i++) {
			DataTe item = arrayDataTe.get(i);
			cvArray[i] = new ContentValues(9);
			cvArray[i].put("id", item.getId());
			cvArray[i].put("tempvalue", item.getTempvalue());
			cvArray[i].put("temptype", item.getTemptype());
			cvArray[i].put("warning", item.getWarning());
			cvArray[i].put("remark", item.getRemark());
			cvArray[i].put("datetime", item.datetime);
			cvArray[i].put("savetime", item.savetime);
			cvArray[i].put("did", item.getDid());
			cvArray[i].put("discrible", item.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Temperature.CONTENT_URI,
				cvArray);
	}

	/**
	 * Each row copies its item's fields, including did and the hour, day and month averages. A
	 * later updateHrByDataHr can overwrite the averages.
	 */
	public void addHeartbeat(String devId, List<DataHr> listDataHr) {
		ContentValues[] cvArray = new ContentValues[listDataHr.size()];
		for (int i = 0; i < listDataHr.size(); i++) {
			DataHr item = listDataHr.get(i);
			cvArray[i] = new ContentValues(7);
			cvArray[i].put("id", item.id);
			cvArray[i].put("hrtype", item.hrtype);
			cvArray[i].put("hrvalue", item.hrvalue);
			cvArray[i].put("warning", item.warning);
			cvArray[i].put("remark", item.remark);
			cvArray[i].put("avrhour", item.avrhour);
			cvArray[i].put("avrday", item.avrday);
			cvArray[i].put("avrmonth", item.avrmonth);
			cvArray[i].put("datetime", item.datetime);
			cvArray[i].put("savetime", item.savetime);
			cvArray[i].put("did", item.did);
			cvArray[i].put("discrible", item.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Heartbeat.CONTENT_URI,
				cvArray);
	}

	/**
	 * Overwrites the hour, day and month averages on one heartbeat row, addressed by _id.
	 */
	public void updateHrByDataHr(long id, int avrhour, int avrday, int avrmonth) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("avrhour", avrhour);
		mContentValues.put("avrday", avrday);
		mContentValues.put("avrmonth", avrmonth);
		mContentResolver.update(ContentUris.withAppendedId(
				HealthSettings.Heartbeat.CONTENT_URI, id), mContentValues,
				null, null);
	}

	/**
	 * Exact millisecond match on datetime.
	 */
	public void deleteHeartbeatByDate(Date mDate) {
		long datetime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Heartbeat.CONTENT_URI,
				"datetime=" + datetime, null);
	}

	public void deleteHeartbeatById(long id) {
		Uri uri = ContentUris.withAppendedId(
				HealthSettings.Heartbeat.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Both bounds are excluded, with no did filter.
	 */
	public Cursor getDaysHeartbeat(long min, long max) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Heartbeat.CONTENT_URI, new String[] { "hrvalue",
						"datetime", "discrible" },
				"datetime>" + min + " and datetime<" + max, null, null);
		return mCursor;
	}

	public void addOxygen(float oxygen, Date mDate, String discrible) {
	}

	public void deleteOxygenByDate(Date mDate) {
		long datetime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Oxygen.CONTENT_URI,
				"datetime=" + datetime, null);
	}

	public void deleteOxygenById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Oxygen.CONTENT_URI,
				id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Converts both Dates to milliseconds and delegates to the long overload.
	 */
	public Cursor getDaysOxygen(Date mFromDate, Date mToDate) {
		long min = mFromDate.getTime();
		long max = mToDate.getTime();
		return getDaysOxygen(min, max);
	}

	/**
	 * spo2 readings of every device inside the exclusive window.
	 */
	public Cursor getDaysOxygen(long min, long max) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Oxygen.CONTENT_URI, new String[] { "spo2",
						"datetime", "discrible" }, "datetime>" + min
						+ " and datetime<" + max, null, null);
		return mCursor;
	}

	/**
	 * Every row is stored with type 1, which the type>0 filter in getDataByURI needs before it
	 * returns sleep rows.
	 */
	public void addSleep(int did, List<DataSl> listDataSl) {
		ContentValues[] cvArray = new ContentValues[listDataSl.size()];
		for (int i = 0; i < listDataSl.size(); i++) {
			DataSl item = listDataSl.get(i);
			cvArray[i] = new ContentValues(14);
			cvArray[i].put("id", item.id);
			cvArray[i].put("start", item.start);
			cvArray[i].put("end", item.end);
			cvArray[i].put("deep", item.deep);
			cvArray[i].put("quiet", item.quiet);
			cvArray[i].put("duration", item.duration);
			cvArray[i].put("sleepData", item.sleepData);
			cvArray[i].put("type", 1);
			cvArray[i].put("minhr", item.minHr);
			cvArray[i].put("maxhr", item.maxHr);
			cvArray[i].put("avehr", item.aveHr);
			cvArray[i].put("datetime", item.datetime);
			cvArray[i].put("savetime", item.savetime);
			cvArray[i].put("did", item.did);
			cvArray[i].put("discrible", item.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Sleep.CONTENT_URI, cvArray);
	}

	/**
	 * Exact millisecond match on datetime.
	 */
	public void deleteSleepByDate(Date mDate) {
		long datetime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Sleep.CONTENT_URI, "datetime="
				+ datetime, null);
	}

	public void deleteSleepById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Sleep.CONTENT_URI,
				id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * The cursor holds at most the one row with that _id, with all sleep columns.
	 */
	public Cursor querySleepById(long id) {
		Cursor mCursor = mContentResolver.query(ContentUris.withAppendedId(
				HealthSettings.Sleep.CONTENT_URI, id),
				HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, null, null, null);
		return mCursor;
	}

	/**
	 * The caller's selection is passed through unchanged, with no ordering.
	 */
	public Cursor querySleepBySeletion(String seletion) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Sleep.CONTENT_URI,
				HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, seletion, null, null);
		return mCursor;
	}

	/**
	 * Same flat mapping for blood pressure readings. did comes from each item.
	 */
	public void addBloodp(int did, List<DataBp> arrayDataBp) {
		ContentValues[] cvArray = new ContentValues[arrayDataBp.size()];
		for (int i = 0; i < arrayDataBp.size(); i++) {
			DataBp item = arrayDataBp.get(i);
			cvArray[i] = new ContentValues(12);
			cvArray[i].put("id", item.getId());
			cvArray[i].put("sbp", item.getSbp());
			cvArray[i].put("dbp", item.getDbp());
			cvArray[i].put("dp", item.getDp());
			cvArray[i].put("hr", item.getHr());
			cvArray[i].put("map", item.getMap());
			cvArray[i].put("blood_type", item.getBlood_type());
			cvArray[i].put("warning", item.getWarning());
			cvArray[i].put("remark", item.getRemark());
			cvArray[i].put("datetime", item.datetime);
			cvArray[i].put("savetime", item.savetime);
			cvArray[i].put("did", item.did);
			cvArray[i].put("discrible", item.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Bloodp.CONTENT_URI, cvArray);
	}

	public void deleteBloodpById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Bloodp.CONTENT_URI,
				id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * The whole selection comes from the caller; results come back newest first.
	 */
	public Cursor quireBloodpByDevId(String selection) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Bloodp.CONTENT_URI,
				HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, selection, null,
				"datetime DESC");
		return mCursor;
	}

	/**
	 * Same as quireBloodpByDevId, but on the blood glucose table.
	 */
	public Cursor quireBloodgByDevId(String selection) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.BloodGlucose.CONTENT_URI,
				HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS, selection,
				null, "datetime DESC");
		return mCursor;
	}

	/**
	 * Upsert keyed by did. If a row exists, its _id is written into mWSettings and the update path
	 * runs, so the caller's object changes. Otherwise every settings column is inserted. The
	 * column list here and the one in updateWSettingsByWS must be kept in step, or inserts and
	 * updates will store different fields.
	 */
	public void addWSettings(WSettings mWSettings) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Settings.CONTENT_URI, new String[] { "_id" },
				"did=" + mWSettings.getDid(), null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				// getColumnIndex finds _id because it is the only column projected.
				mWSettings.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
				updateWSettingsByWS(mWSettings);
				mCursor.close();
				return;
			}
			mCursor.close();
		}
		// No row was found, or the cursor was null, so a new settings row is inserted.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("did", mWSettings.getDid());
		mContentValues.put("daily_alarm", mWSettings.getDailyAlarm());
		mContentValues.put("weekly_alarm", mWSettings.getWeeklyAlarm());
		mContentValues.put("hr_start", mWSettings.getHrStart());
		mContentValues.put("hr_end", mWSettings.getHrEnd());
		mContentValues.put("hr_span", mWSettings.getHrSpan());
		mContentValues.put("hr_up", mWSettings.getHrUp());
		mContentValues.put("hr_low", mWSettings.getHrLow());
		mContentValues.put("hr_alarm", mWSettings.getHrAlarm());
		mContentValues.put("te_up", mWSettings.getTeUp());
		mContentValues.put("te_low", mWSettings.getTeLow());
		mContentValues.put("te_alarm", mWSettings.getTeAlarm());
		mContentValues.put("bg_up", mWSettings.getBgUp());
		mContentValues.put("bg_low", mWSettings.getBgLow());
		mContentValues.put("bg_alarm", mWSettings.getBgAlarm());
		mContentValues.put("sbp_up", mWSettings.getBpSysUp());
		mContentValues.put("sbp_low", mWSettings.getBpSysLow());
		mContentValues.put("dbp_up", mWSettings.getBpDisaUp());
		mContentValues.put("dbp_low", mWSettings.getBpDisaLow());
		mContentValues.put("bp_alarm", mWSettings.getBpAlarm());
		mContentValues.put("pe_start", mWSettings.getPeStart());
		mContentValues.put("pe_end", mWSettings.getPeEnd());
		mContentValues.put("pe_span", mWSettings.getPeSpan());
		mContentValues.put("pe_goal", mWSettings.getPeGoal());
		mContentValues.put("locate_start", mWSettings.getLocateStart());
		mContentValues.put("locate_end", mWSettings.getLocateEnd());
		mContentValues.put("locate_span", mWSettings.getLocateSpan());
		mContentValues.put("locate_mode", mWSettings.getLocateMode());
		mContentValues.put("fence_lat", mWSettings.getPosFenceLat());
		mContentValues.put("fence_lng", mWSettings.getPosFenceLng());
		mContentValues.put("fence_radius", mWSettings.getPosFenceRadius());
		mContentValues.put("fence_status", mWSettings.getPosFenceStatus());
		mContentValues.put("sleep_start", mWSettings.getSleepStart());
		mContentValues.put("sleep_end", mWSettings.getSleepEnd());
		mContentValues.put("sleep_enable", mWSettings.getSleepEnable());
		mContentValues.put("sos1", mWSettings.getSosNum1());
		mContentValues.put("sos2", mWSettings.getSosNum2());
		mContentValues.put("sos3", mWSettings.getSosNum3());
		mContentValues.put("sos_sms", mWSettings.getSosSms());
		mContentValues.put("sdnum1", mWSettings.getSdNum1());
		mContentValues.put("sdnum2", mWSettings.getSdNum2());
		mContentValues.put("sdnum3", mWSettings.getSdNum3());
		mContentValues.put("sdnum4", mWSettings.getSdNum4());
		mContentValues.put("sed_start", mWSettings.getSedStart());
		mContentValues.put("sed_end", mWSettings.getSedEnd());
		mContentValues.put("sed_enable", mWSettings.getSedEnable());
		mContentValues.put("discrible", mWSettings.getDesc());
		mContentValues.put("headimg1", mWSettings.getHead1());
		mContentValues.put("headimg2", mWSettings.getHead2());
		mContentValues.put("headimg3", mWSettings.getHead3());
		mContentValues.put("headimg4", mWSettings.getHead4());
		mContentValues.put("nickname1", mWSettings.getNickname1());
		mContentValues.put("nickname2", mWSettings.getNickname2());
		mContentValues.put("nickname3", mWSettings.getNickname3());
		mContentValues.put("nickname4", mWSettings.getNickname4());
		mContentResolver.insert(HealthSettings.Settings.CONTENT_URI,
				mContentValues);
	}

	/**
	 * Overwrites all settings columns, did included, on the row whose _id is mWSettings.getId().
	 * That id must already be set, as addWSettings does before calling here.
	 */
	public void updateWSettingsByWS(WSettings mWSettings) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("did", mWSettings.getDid());
		mContentValues.put("daily_alarm", mWSettings.getDailyAlarm());
		mContentValues.put("weekly_alarm", mWSettings.getWeeklyAlarm());
		mContentValues.put("hr_start", mWSettings.getHrStart());
		mContentValues.put("hr_end", mWSettings.getHrEnd());
		mContentValues.put("hr_span", mWSettings.getHrSpan());
		mContentValues.put("hr_up", mWSettings.getHrUp());
		mContentValues.put("hr_low", mWSettings.getHrLow());
		mContentValues.put("hr_alarm", mWSettings.getHrAlarm());
		mContentValues.put("te_up", mWSettings.getTeUp());
		mContentValues.put("te_low", mWSettings.getTeLow());
		mContentValues.put("te_alarm", mWSettings.getTeAlarm());
		mContentValues.put("bg_up", mWSettings.getBgUp());
		mContentValues.put("bg_low", mWSettings.getBgLow());
		mContentValues.put("bg_alarm", mWSettings.getBgAlarm());
		mContentValues.put("sbp_up", mWSettings.getBpSysUp());
		mContentValues.put("sbp_low", mWSettings.getBpSysLow());
		mContentValues.put("dbp_up", mWSettings.getBpDisaUp());
		mContentValues.put("dbp_low", mWSettings.getBpDisaLow());
		mContentValues.put("bp_alarm", mWSettings.getBpAlarm());
		mContentValues.put("pe_start", mWSettings.getPeStart());
		mContentValues.put("pe_end", mWSettings.getPeEnd());
		mContentValues.put("pe_span", mWSettings.getPeSpan());
		mContentValues.put("pe_goal", mWSettings.getPeGoal());
		mContentValues.put("locate_start", mWSettings.getLocateStart());
		mContentValues.put("locate_end", mWSettings.getLocateEnd());
		mContentValues.put("locate_span", mWSettings.getLocateSpan());
		mContentValues.put("locate_mode", mWSettings.getLocateMode());
		mContentValues.put("fence_lat", mWSettings.getPosFenceLat());
		mContentValues.put("fence_lng", mWSettings.getPosFenceLng());
		mContentValues.put("fence_radius", mWSettings.getPosFenceRadius());
		mContentValues.put("fence_status", mWSettings.getPosFenceStatus());
		mContentValues.put("sleep_start", mWSettings.getSleepStart());
		mContentValues.put("sleep_end", mWSettings.getSleepEnd());
		mContentValues.put("sleep_enable", mWSettings.getSleepEnable());
		mContentValues.put("sos1", mWSettings.getSosNum1());
		mContentValues.put("sos2", mWSettings.getSosNum2());
		mContentValues.put("sos3", mWSettings.getSosNum3());
		mContentValues.put("sos_sms", mWSettings.getSosSms());
		mContentValues.put("sdnum1", mWSettings.getSdNum1());
		mContentValues.put("sdnum2", mWSettings.getSdNum2());
		mContentValues.put("sdnum3", mWSettings.getSdNum3());
		mContentValues.put("sdnum4", mWSettings.getSdNum4());
		mContentValues.put("sed_start", mWSettings.getSedStart());
		mContentValues.put("sed_end", mWSettings.getSedEnd());
		mContentValues.put("sed_enable", mWSettings.getSedEnable());
		mContentValues.put("discrible", mWSettings.getDesc());
		mContentValues.put("headimg1", mWSettings.getHead1());
		mContentValues.put("headimg2", mWSettings.getHead2());
		mContentValues.put("headimg3", mWSettings.getHead3());
		mContentValues.put("headimg4", mWSettings.getHead4());
		mContentValues.put("nickname1", mWSettings.getNickname1());
		mContentValues.put("nickname2", mWSettings.getNickname2());
		mContentValues.put("nickname3", mWSettings.getNickname3());
		mContentValues.put("nickname4", mWSettings.getNickname4());
		mContentResolver.update(ContentUris.withAppendedId(
				HealthSettings.Settings.CONTENT_URI, mWSettings.getId()),
				mContentValues, null, null);
	}

	public void deleteWSettingsById(long id) {
		Uri uri = ContentUris.withAppendedId(
				HealthSettings.Settings.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Matches the deviceId column, with the value bound as an argument.
	 */
	public void deleteWSettingsByDevId(String deviceId) {
		mContentResolver.delete(HealthSettings.Settings.CONTENT_URI,
				"deviceId=?", new String[] { deviceId });
	}

	/**
	 * _id>0 serves as a match-all condition.
	 */
	public void deleteAllWSettings() {
		mContentResolver.delete(HealthSettings.Settings.CONTENT_URI,
				"_id>0", null);
	}

	public Cursor queryWSettingsById(long id) {
		Cursor mCursor = mContentResolver.query(ContentUris.withAppendedId(
				HealthSettings.Settings.CONTENT_URI, id),
				HealthSettings.Settings.SETTINGS_QUERY_COLUMNS, null, null, null);
		return mCursor;
	}

	/**
	 * All settings rows for the given did.
	 */
	public Cursor queryWSettingsByDevId(int did) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Settings.CONTENT_URI,
				HealthSettings.Settings.SETTINGS_QUERY_COLUMNS, "did=" + did,
				null, null);
		return mCursor;
	}

	/**
	 * value names a column. It is both the single value column projected and the column filtered
	 * to values above 1, and it is concatenated into the query text, so it must be an existing
	 * column of the heartbeat table.
	 */
	public Cursor getHrDataByURI(int did, long min, long max, String value) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Heartbeat.CONTENT_URI, new String[] { value,
						"datetime", "discrible" },
				"datetime>" + min + " and datetime<" + max + " and " + value
						+ ">1 and did=" + did, null, null);
		return mCursor;
	}

	/**
	 * Same shape as getHrDataByURI, on the temperature table.
	 */
	public Cursor getTeDataByURI(int did, long min, long max, String value) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Temperature.CONTENT_URI, new String[] { value,
						"datetime", "discrible" },
				"datetime>" + min + " and datetime<" + max + " and " + value
						+ ">1 and did=" + did, null, null);
		return mCursor;
	}

	/**
	 * Same shape as getHrDataByURI, on the body weight table.
	 */
	public Cursor getWthDataByURI(int did, long min, long max, String value) {
		Cursor mCursor = mContentResolver.query(HealthSettings.BodyWth.CONTENT_URI, new String[] { value,
						"datetime", "discrible" }, "datetime>" + min + " and datetime<"
						+ max + " and " + value + ">1 and did=" + did, null,
						null);
		return mCursor;
	}

	/**
	 * Same shape as getHrDataByURI, on the oxygen table.
	 */
	public Cursor getSpo2DataByURI(int did, long min, long max, String value) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Oxygen.CONTENT_URI, new String[] { value,
						"datetime", "discrible" }, "datetime>" + min + " and datetime<"
						+ max + " and " + value + ">1 and did=" + did, null,
						null);
		return mCursor;
	}

	/**
	 * Returns all blood pressure columns inside the exclusive window for one did, with no value
	 * filter.
	 */
	public Cursor getBpDataByURI(int did, long min, long max) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Bloodp.CONTENT_URI,
				HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, "datetime>" + min
						+ " and datetime<" + max + " and did=" + did, null,
				null);
		return mCursor;
	}

	/**
	 * Returns all blood glucose columns inside the exclusive window for one did.
	 */
	public Cursor getBgDataByURI(int did, long min, long max) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.BloodGlucose.CONTENT_URI,
				HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS, "datetime>"
						+ min + " and datetime<" + max + " and did=" + did,
				null, null);
		return mCursor;
	}

	public void deleteAllTodo(String devId) {
		mContentResolver.delete(HealthSettings.Todo.CONTENT_URI,
				"_id>0 and user=?", new String[] { devId });
	}

	/**
	 * An empty selection string is passed; the row is chosen by the _id in the URI.
	 */
	public void deleteTodoByID(long id) {
		mContentResolver.delete(
				ContentUris.withAppendedId(HealthSettings.Todo.CONTENT_URI, id),
				"", null);
	}

	public Cursor queryTodoByID(long id) {
		Cursor mCursor = mContentResolver
				.query(ContentUris.withAppendedId(
						HealthSettings.Todo.CONTENT_URI, id),
						HealthSettings.Todo.TODO_QUERY_COLUMNS, null, null,
						null);
		return mCursor;
	}

	/**
	 * Inserts when id is negative and otherwise updates the row with that _id. did is written only
	 * on insert, so an update never moves a reminder to another device. enabled is stored as 1 or
	 * 0.
	 */
	public void setTodo(int did, int id, boolean enabled, int hour,
			int minutes, long datetime, int daysofweek, boolean vibrate,
			String message, String alert, String amr_path, String serverId) {
		ContentValues values = new ContentValues();
		values.put("enabled", enabled == true ? 1 : 0);
		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("date", datetime);
		values.put("daysofweek", daysofweek);
		values.put("vibrate", vibrate);
		values.put("message", message);
		values.put("alert", alert);
		values.put("amr_path", amr_path);
		values.put("server_id", serverId);
		if (id < 0) {
			values.put("did", did);
			mContentResolver.insert(HealthSettings.Todo.CONTENT_URI, values);
		} else {
			mContentResolver.update(ContentUris.withAppendedId(
					HealthSettings.Todo.CONTENT_URI, id), values, null, null);
		}
	}

	/**
	 * Always inserts a new row, even when a reminder with the same server_id already exists.
	 */
	public void addTodo(int did, DataTodo dataTodo) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("enabled", dataTodo.getEnabled());
		values.put("hour", dataTodo.getHour());
		values.put("minutes", dataTodo.getMinutes());
		values.put("date", dataTodo.getDate());
		values.put("daysofweek", dataTodo.getDaysofweek());
		values.put("vibrate", dataTodo.getVibrate());
		values.put("message", dataTodo.getMessage());
		values.put("alert", dataTodo.getAlert());
		values.put("amr_path", dataTodo.getAmrPath());
		values.put("server_id", dataTodo.getServerId());
		mContentResolver.insert(HealthSettings.Todo.CONTENT_URI, values);
	}

	/**
	 * Replaces the reminders of a device by a remindlist.php reply, an array of {remind, content,
	 * settime "yyyyMMddHHmm"}: each is stored on the day of settime, with its hour and minutes.
	 */
	public void replaceTodos(int did, String json) throws JSONException, ParseException {
		// The reply is parsed before anything is deleted, so malformed JSON leaves the old
		// reminders in place. A bad item found later throws after the delete, and only the items
		// inserted before it remain.
		JSONArray list = new JSONArray(json);
		mContentResolver.delete(HealthSettings.Todo.CONTENT_URI, "did=" + did, null);
		// One Calendar is reused; setTime fully resets it for each item.
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			// settime is parsed in the default time zone. The hour and minute are read from it,
			// and the stored date is Util.getStartDate of that moment.
			c.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(item.getString("settime")));
			// id -1 forces an insert. remind is stored as daysofweek, vibrate as false, and alert,
			// amr_path and server_id as empty strings.
			setTodo(did, -1, true, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					Util.getStartDate(c.getTime()).getTime(), item.getInt("remind"), false,
					item.getString("content"), "", "", "");
		}
	}

	/**
	 * All reminders of one did, latest date first.
	 */
	public Cursor getTodosByDevId(int did) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Todo.CONTENT_URI,
				HealthSettings.Todo.TODO_QUERY_COLUMNS, "did=" + did, null,
				"date DESC");
		return mCursor;
	}

	/**
	 * An empty selection string; the row is chosen by the _id in the URI.
	 */
	public void deleteLocationByID(long id) {
		mContentResolver.delete(
				ContentUris.withAppendedId(
						HealthSettings.Locations.CONTENT_URI, id), "", null);
	}

	public Cursor queryLocationById(long id) {
		Cursor mCursor = mContentResolver
				.query(ContentUris.withAppendedId(
						HealthSettings.Locations.CONTENT_URI, id),
						HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS, null,
						null, null);
		return mCursor;
	}

	/**
	 * Rows whose location text is the empty string, newest first.
	 */
	public Cursor queryNoLocateAddress() {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Locations.CONTENT_URI,
				HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
				"location=''", null, "datetime DESC");
		return mCursor;
	}

	/**
	 * Location rows of type 1, newest first.
	 */
	public Cursor queryLBSGLocate() {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Locations.CONTENT_URI,
				HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS, "type=1",
				null, "datetime DESC");
		return mCursor;
	}

	/**
	 * Location rows of type 2, newest first.
	 */
	public Cursor queryLBSGPSLocate() {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Locations.CONTENT_URI,
				HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS, "type=2",
				null, "datetime DESC");
		return mCursor;
	}

	/**
	 * Writes only the location text of one row.
	 */
	public void updateNoLocateAddress(long id, String address) {
		ContentValues values = new ContentValues(1);
		values.put("location", address);
		mContentResolver.update(ContentUris.withAppendedId(
				HealthSettings.Locations.CONTENT_URI, id), values, null, null);
	}

	/**
	 * Writes latitude and longitude and leaves the location text unchanged.
	 */
	public void updateNoLocateLatLoc(long id, double lat, double loc) {
		ContentValues values = new ContentValues(2);
		values.put("latitude", lat);
		values.put("longitude", loc);
		mContentResolver.update(ContentUris.withAppendedId(
				HealthSettings.Locations.CONTENT_URI, id), values, null, null);
	}

	/**
	 * Writes latitude, longitude and location text together in one update.
	 */
	public void updateNoLocateLatLoc(long id, double lat, double loc,
			String address) {
		ContentValues values = new ContentValues(3);
		values.put("latitude", lat);
		values.put("longitude", loc);
		values.put("location", address);
		mContentResolver.update(ContentUris.withAppendedId(
				HealthSettings.Locations.CONTENT_URI, id), values, null, null);
	}

	/**
	 * item.address is stored in the location column. did comes from each item, so rows can belong
	 * to different devices.
	 */
	public void addLocations(int did, List<DataPos> listLocations) {
		ContentValues[] cvArray = new ContentValues[listLocations.size()];
		for (int i = 0; i < listLocations.size(); i++) {
			DataPos item = listLocations.get(i);
			cvArray[i] = new ContentValues(15);
			cvArray[i].put("id", item.id);
			cvArray[i].put("type", item.type);
			cvArray[i].put("coordtype", item.coordtype);
			cvArray[i].put("direct", item.direct);
			cvArray[i].put("speed", item.speed);
			cvArray[i].put("satellites", item.satellites);
			cvArray[i].put("warning", item.warning);
			cvArray[i].put("multilbs", item.multilbs);
			cvArray[i].put("location", item.address);
			cvArray[i].put("latitude", item.latitude);
			cvArray[i].put("longitude", item.longitude);
			cvArray[i].put("datetime", item.datetime);
			cvArray[i].put("savetime", item.savetime);
			cvArray[i].put("did", item.did);
			cvArray[i].put("discrible", item.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Locations.CONTENT_URI,
				cvArray);
	}

	/**
	 * Sets discrible on every row of the table named by uri that matches selection.
	 */
	public void updateDataDesc(Uri uri, String desc, String selection) {
		ContentValues values = new ContentValues(1);
		values.put("discrible", desc);
		mContentResolver.update(uri, values, selection, null);

	}

	/*************** members *****************/

	public void addMember(MemberBean mMemberBean) {
		// Upsert keyed by did: the same values are either updated or inserted, as chosen by the
		// existence check below.
		ContentValues mContentValues = new ContentValues(23);
		mContentValues.put("admin", mMemberBean.getAdmin());
		mContentValues.put("name", mMemberBean.getName());
		mContentValues.put("phone", mMemberBean.getPhone());
		mContentValues.put("age", mMemberBean.getAge());
		mContentValues.put("height", mMemberBean.getHeight());
		mContentValues.put("step", mMemberBean.getStep());
		mContentValues.put("weight", mMemberBean.getWeight());
		mContentValues.put("sex", mMemberBean.getSex());
		mContentValues.put("head", mMemberBean.getHead()); // Head
		mContentValues.put("deviceId", mMemberBean.getImei()); // Imei
		mContentValues.put("did", mMemberBean.getDid()); // Did
		mContentValues.put("discrible", mMemberBean.getDiscrible());
		mContentValues.put("idnumber", mMemberBean.getIdnumber());
		mContentValues.put("fullname", mMemberBean.getFullname());
		mContentValues.put("birthdate", mMemberBean.getBirthdate());
		mContentValues.put("bloodgroup", mMemberBean.getBloodgroup());
		mContentValues.put("profession", mMemberBean.getProfession());
		mContentValues.put("address", mMemberBean.getAddress());
		mContentValues.put("lat", mMemberBean.getLat());
		mContentValues.put("lng", mMemberBean.getLng());
		mContentValues.put("one", mMemberBean.getOne());
		mContentValues.put("two", mMemberBean.getTwo());
		mContentValues.put("devType", mMemberBean.getDevicetype());

		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI, new String[] { "_id" },
				"did=" + mMemberBean.getDid(), null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				// Updates by did, not by _id, so every member row sharing that did receives the
				// same values.
				mContentResolver.update(HealthSettings.Members.CONTENT_URI,
						mContentValues, "did=" + mMemberBean.getDid(), null);
				mCursor.close();
				return;
			}
			mCursor.close();
		}
		mContentResolver.insert(HealthSettings.Members.CONTENT_URI,
				mContentValues);
	}

	public void updateMemberDeviceType(String imei, String devType) {
	}

	/**
	 * Returns 0 when no member row has the did; otherwise it returns devType of the first match.
	 */
	public int getMemberDeviceType(int did) {
		int type = 0;
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI, new String[] { "devType" },
				"did=" + did, null, null);
		if (mCursor.moveToFirst()) {
			type = mCursor.getInt(mCursor.getColumnIndex("devType"));
		}
		mCursor.close();
		return type;
	}

	/**
	 * Deletes every member row through the _id>0 match-all condition.
	 */
	public void deleteAllMembers() {
		mContentResolver.delete(HealthSettings.Members.CONTENT_URI,
				"_id>0", null);
	}

	public void deleteMemberById(long id) {
		Uri uri = ContentUris.withAppendedId(
				HealthSettings.Members.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Matches the userId column, with the value bound as an argument.
	 */
	public void deleteMemberByUserId(String userId) {
		mContentResolver.delete(HealthSettings.Members.CONTENT_URI,
				"userId=?", new String[] { userId });
	}

	public Cursor getMembers() {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS, null, null, null);
		return mCursor;
	}

	/**
	 * True when at least one member row has that deviceId. A null cursor counts as not found.
	 */
	public boolean isDeviceExist(String imei) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI, new String[] { "deviceId" },
				"deviceId=?", new String[] { imei }, null);
		boolean isExist = false;
		if (mCursor != null) {
			int num = mCursor.getCount();
			mCursor.close();
			isExist = num > 0 ? true : false;
		}
		return isExist;
	}

	public Cursor getMembersByUserId(String userId) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS, "userId=?",
				new String[] { userId }, null);
		return mCursor;
	}

	public Cursor getMembersByDevId(String devId) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS, "deviceId=?",
				new String[] { devId }, null);
		return mCursor;
	}

	/**
	 * did is concatenated into the text, while the string lookups above bind their values.
	 */
	public Cursor getMembersByDid(int did) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS, "did=" + did,
				null, null);
		return mCursor;
	}

	public Cursor getMembersById(long id) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS, "_id=" + id,
				null, null);
		return mCursor;
	}

	/**
	 * Members filtered by the numeric status column.
	 */
	public Cursor getMembersByStatus(int status) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS, "status="
						+ status, null, null);
		return mCursor;
	}

	/**
	 * Writes deviceId to every member row of the user and logs how many rows changed.
	 */
	public void updateMemberDeviceId(String userId, String deviceId) {
		ContentValues values = new ContentValues(1);
		values.put("deviceId", deviceId);
		int num = mContentResolver.update(HealthSettings.Members.CONTENT_URI,
				values, "userId=?", new String[] { userId });
		HealthDayLog.i("update", "=updateMemberDeviceId===num==" + num);
	}

	public void updateMemberByDeviceid(int age, int height, int step,
			int weight, int sex, String head, String deviceid) {
	}

	/**
	 * Insert-only for each did and datetime pair. If a report for that pair exists, it returns
	 * false and changes nothing; otherwise it inserts and returns true.
	 */
	public boolean addDailyReport(DailyReport mDailyReport) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Daily.CONTENT_URI, new String[] { "_id" },
				"did=" + mDailyReport.getDid() + " and datetime="
						+ mDailyReport.getDatetime(), null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				mCursor.close();
				return false;
			}
			mCursor.close();
		}
		// Column names differ from the getter names, for example hraverage from getHrHeart and
		// temperture from getTeDetails. This mapping decides what getDailyReport later returns.
		ContentValues mContentValues = new ContentValues(18);
		mContentValues.put("did", mDailyReport.getDid());
		mContentValues.put("datetime", mDailyReport.getDatetime());
		mContentValues.put("hraverage", mDailyReport.getHrHeart());
		mContentValues.put("hrinfo", mDailyReport.getHrInfo());
		mContentValues.put("hrcontet", mDailyReport.getHrContent());
		mContentValues.put("stepcount", mDailyReport.getPeStep());
		mContentValues.put("scinfo", mDailyReport.getPeInfo());
		mContentValues.put("sccontet", mDailyReport.getPeContent());
		mContentValues.put("temperture", mDailyReport.getTeDetails());
		mContentValues.put("teinfo", mDailyReport.getTeInfo());
		mContentValues.put("tecontet", mDailyReport.getTeContent());
		mContentValues.put("blood_glucose", mDailyReport.getBgDetails());
		mContentValues.put("bginfo", mDailyReport.getBgInfo());
		mContentValues.put("bgcontet", mDailyReport.getBgContent());
		mContentValues.put("blood", mDailyReport.getBpBlood());
		mContentValues.put("bloodinfo", mDailyReport.getBpInfo());
		mContentValues.put("bloodcontet", mDailyReport.getBpContent());
		mContentValues.put("sleep", mDailyReport.getSlSleep());
		mContentValues.put("sleepinfo", mDailyReport.getSlInfo());
		mContentValues.put("sleepcontet", mDailyReport.getSlContent());
		mContentValues.put("location", mDailyReport.getPosLocation());
		mContentValues.put("locationinfo", mDailyReport.getPosInfo());
		mContentValues.put("locationcontet", mDailyReport.getPosContent());
		mContentValues.put("status", mDailyReport.getStatus());
		mContentValues.put("discrible", mDailyReport.getDiscrible());
		mContentResolver.insert(HealthSettings.Daily.CONTENT_URI,
				mContentValues);
		return true;
	}

	public void deleteAllDailyReport() {
		mContentResolver.delete(HealthSettings.Daily.CONTENT_URI,
				"_id>0", null);
	}

	public void deleteDailyById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Daily.CONTENT_URI,
				id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Matches the deviceId column, with the value bound as an argument.
	 */
	public void deleteDailyByDevId(String deviceId) {
		mContentResolver.delete(HealthSettings.Daily.CONTENT_URI,
				"deviceId=?", new String[] { deviceId });
	}

	/**
	 * The did is bound as an argument; datetime must match exactly.
	 */
	public Cursor getDailyReport(String deviceId, long datetime) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS,
				"did=? and datetime=" + datetime,
				new String[] { deviceId }, null);
		return mCursor;
	}

	/**
	 * All daily reports of one device, newest first.
	 */
	public Cursor getDailyReport(String deviceId) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS,
				"did=?", new String[] { deviceId }, "datetime DESC");
		return mCursor;
	}

	/**
	 * At most one report, the one with that _id.
	 */
	public Cursor getDailyReportById(long id) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS, "_id=" + id, null,
				null);
		return mCursor;
	}

	/**
	 * Keeps one weekly row per did. An existing row is overwritten in place and false is returned;
	 * otherwise a new row is inserted and true is returned. Unlike addDailyReport, datetime is not
	 * part of the key, so a newer week replaces the older one.
	 */
	public boolean addWeeklyBean(WeeklyBean mWeeklyBean) {
		ContentValues mContentValues = new ContentValues(4);
		mContentValues.put("did", mWeeklyBean.getDid());
		mContentValues.put("datetime", mWeeklyBean.getDatetime());
		mContentValues.put("uri", mWeeklyBean.getUri());
		mContentValues.put("discrible", mWeeklyBean.getDiscrible());
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Weekly.CONTENT_URI, new String[] { "_id" },
				"did=" + mWeeklyBean.getDid(), null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				// Column 0 is _id, the only column projected.
				long id = mCursor.getLong(0);
				mContentResolver.update(ContentUris.withAppendedId(
						HealthSettings.Weekly.CONTENT_URI, id), mContentValues,
						null, null);
				mCursor.close();
				return false;
			}
			mCursor.close();
		}
		mContentResolver.insert(HealthSettings.Weekly.CONTENT_URI,
				mContentValues);
		return true;
	}

	public void deleteAllWeeklyReport() {
		mContentResolver.delete(HealthSettings.Weekly.CONTENT_URI,
				"_id>0", null);
	}

	public void deleteWeeklyById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Weekly.CONTENT_URI,
				id);
		mContentResolver.delete(uri, null, null);
	}

	public void deleteWeeklyByDevId(String deviceId) {
		mContentResolver.delete(HealthSettings.Weekly.CONTENT_URI,
				"deviceId=?", new String[] { deviceId });
	}

	/**
	 * did is bound as an argument, and datetime must match exactly.
	 */
	public Cursor getWeeklyReport(String deviceId, long datetime) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS,
				"did=? and datetime=" + datetime,
				new String[] { deviceId }, null);
		return mCursor;
	}

	/**
	 * All weekly reports of one device, newest first.
	 */
	public Cursor getWeeklyReport(String deviceId) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS,
				"did=?", new String[] { deviceId }, "datetime DESC");
		return mCursor;
	}

	public Cursor getWeeklyReportById(long id) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS, "_id=" + id, null,
				null);
		return mCursor;
	}

	/***********************************************************/

	public Cursor getHrDataByURI(String deviceid, long min, long max,
			String value) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Heartbeat.CONTENT_URI, new String[] { value,
						"datetime", "discrible" },
				"datetime>" + min + " and datetime<" + max + " and " + value
						+ ">1 and user=?", new String[] { deviceid }, null);
		return mCursor;
	}

	/**
	 * Same user-based form, on the temperature table.
	 */
	public Cursor getTeDataByURI(String deviceid, long min, long max,
			String value) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Temperature.CONTENT_URI, new String[] { value,
						"datetime", "discrible" }, "datetime>" + min
						+ " and datetime<" + max + " and " + value + ">1 and "
						+ "user=?", new String[] { deviceid }, null);
		return mCursor;
	}

	/**
	 * User-based blood pressure query with all columns and exclusive bounds.
	 */
	public Cursor getBpDataByURI(String deviceid, long min, long max) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Bloodp.CONTENT_URI,
				HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, "datetime>" + min
						+ " and datetime<" + max + " and user=?",
				new String[] { deviceid }, null);
		return mCursor;
	}

	/**
	 * User-based blood glucose query with all columns and exclusive bounds.
	 */
	public Cursor getBgDataByURI(String deviceid, long min, long max) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.BloodGlucose.CONTENT_URI,
				HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS, "datetime>"
						+ min + " and datetime<" + max + " and user=?",
				new String[] { deviceid }, null);
		return mCursor;
	}

	/**
	 * Returns true when a row was inserted and false when it was skipped as a duplicate.
	 */
	public boolean addChatMsg(ChatMsgEntity mChatMsgEntity) {
		ContentValues mContentValues = new ContentValues(14);
		mContentValues.put("msgUid", mChatMsgEntity.getMsgUid());
		mContentValues.put("serverId", mChatMsgEntity.getServerId());
		mContentValues.put("userUid", mChatMsgEntity.getUserUid());
		mContentValues.put("userType", mChatMsgEntity.getUserType());
		mContentValues.put("did", mChatMsgEntity.getDid());
		mContentValues.put("sendDate", mChatMsgEntity.getSendDate());
		mContentValues.put("saveDate", mChatMsgEntity.getSaveDate());
		mContentValues.put("msgType", mChatMsgEntity.getMsgType());
		mContentValues.put("msgContent", mChatMsgEntity.getMsgContent());
		mContentValues.put("audiolen", mChatMsgEntity.getAudiolen());
		mContentValues.put("msgUrl", mChatMsgEntity.getMsgUrl());
		mContentValues.put("sendState", mChatMsgEntity.getSendState());
		mContentValues.put("readState", mChatMsgEntity.getReadState());
		mContentValues.put("discrible", mChatMsgEntity.getDesc());
		// Only messages with serverId above 0 are checked for duplicates, by did, serverId and
		// userUid together. A message without one is always inserted.
		if (mChatMsgEntity.getServerId() > 0) {
			Cursor mCursor = mContentResolver.query(
					HealthSettings.ChatMsg.CONTENT_URI, new String[] { "_id" },
					"did=" + mChatMsgEntity.getDid() + " and serverId="
							+ mChatMsgEntity.getServerId() + " and userUid="
							+ mChatMsgEntity.getUserUid(), null, null);
			if (mCursor != null) {
				// A duplicate is only logged and reported as false; the stored row is not updated
				// with the new values.
				if (mCursor.moveToFirst()) {
					long id = mCursor.getLong(0);
					Log.i("chatmsg", "====addChatMsg=====ididid===" + id);
					mCursor.close();
					return false;
				}
				mCursor.close();
			}
		}
		mContentResolver.insert(HealthSettings.ChatMsg.CONTENT_URI,
				mContentValues);
		return true;
	}

	/**
	 * Finds the first row with the msgUid, bound as a string, and rewrites its content through its
	 * _id. If no row matches, nothing changes.
	 */
	public void updateMsgContent(ChatMsgEntity mChatMsgEntity) {
		Cursor mCursor = mContentResolver
				.query(HealthSettings.ChatMsg.CONTENT_URI,
						new String[] { "_id" }, "msgUid=?",
						new String[] { String.valueOf(mChatMsgEntity.getMsgUid()) },
						null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				long id = mCursor.getLong(0);
				ContentValues mCValues = new ContentValues(1);
				mCValues.put("msgContent", mChatMsgEntity.getMsgContent());
				mContentResolver.update(
						ContentUris.withAppendedId(
								HealthSettings.ChatMsg.CONTENT_URI, id),
						mCValues, null, null);
			}
			mCursor.close();
		}
	}

	/**
	 * Same lookup by msgUid as updateMsgContent, but only sendState is rewritten.
	 */
	public void updateMsgSendState(ChatMsgEntity mChatMsgEntity) {
		Cursor mCursor = mContentResolver
				.query(HealthSettings.ChatMsg.CONTENT_URI,
						new String[] { "_id" }, "msgUid=?",
						new String[] { String.valueOf(mChatMsgEntity.getMsgUid()) },
						null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				long id = mCursor.getLong(0);
				ContentValues mCValues = new ContentValues(1);
				mCValues.put("sendState", mChatMsgEntity.getSendState());
				mContentResolver.update(
						ContentUris.withAppendedId(
								HealthSettings.ChatMsg.CONTENT_URI, id),
						mCValues, null, null);

			}
			mCursor.close();
		}
	}

	/**
	 * Only rows of the msgUid still in sendState 2 drop to 0; rows already in another state stay
	 * as they are.
	 */
	public void updateMsgSendFail(String msgId) {
		ContentValues mCValues = new ContentValues(1);
		mCValues.put("sendState", 0);
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, mCValues,
				"msgUid=? and sendState=2", new String[] { msgId });
	}

	/**
	 * Uses the same state-2 guard and moves the row to 1, also recording the server's id and save
	 * date. A message that has already dropped to 0 is not changed here.
	 */
	public void updateMsgSendSuccess(String mid, long serverid, long saveDate) {
		ContentValues mCValues = new ContentValues(1);
		mCValues.put("sendState", 1);
		mCValues.put("saveDate", saveDate);
		mCValues.put("serverId", serverid);
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, mCValues,
				"msgUid=? and sendState=2", new String[] { mid });
	}

	/**
	 * Marks every message of the device as read.
	 */
	public void updateMsgReadState(int did) {
		ContentValues mCValues = new ContentValues(1);
		mCValues.put("readState", 1);
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, mCValues,
				"did=" + did, null);
	}

	/**
	 * Caller's selection, newest first by sendDate.
	 */
	public Cursor getChatMsgsBySelection(String selection) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, selection, null,
				"sendDate desc");
		return mCursor;
	}

	/**
	 * Caller's selection and order, passed through unchanged.
	 */
	public Cursor getChatMsgs(String selection, String order) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, selection, null,
				order);
		return mCursor;
	}

	/**
	 * One device's messages, oldest first by sendDate.
	 */
	public Cursor getChatMsgs(int did) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, "did=" + did,
				null, "sendDate ASC");
		return mCursor;
	}

	/**
	 * Deletes every chat message through the _id>0 match-all condition.
	 */
	public void deleteAllChatMsgs() {
		mContentResolver.delete(HealthSettings.ChatMsg.CONTENT_URI,
				"_id>0", null);
	}

	/**
	 * Upsert keyed by the did and uid pair. An update returns false and an insert returns true.
	 * username is taken from getUseraccount and realname from getFullname.
	 */
	public boolean addUserInfo(UserInfo mUserInfo) {
		ContentValues mContentValues = new ContentValues(9);
		mContentValues.put("username", mUserInfo.getUseraccount());
		mContentValues.put("did", mUserInfo.getDid());
		mContentValues.put("uid", mUserInfo.getUid());
		mContentValues.put("type", mUserInfo.getType());
		mContentValues.put("name", mUserInfo.getName());
		mContentValues.put("sex", mUserInfo.getSex());
		mContentValues.put("head", mUserInfo.getHead());
		mContentValues.put("idnumber", mUserInfo.getIdnumber());
		mContentValues.put("realname", mUserInfo.getFullname());
		mContentValues.put("discrible", mUserInfo.getDesc());
		Cursor mCursor = mContentResolver.query(
				HealthSettings.UserInfo.CONTENT_URI, new String[] { "_id" },
				"did=" + mUserInfo.getDid() + " and uid=" + mUserInfo.getUid(),
				null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				long id = mCursor.getLong(0);
				mContentResolver.update(ContentUris.withAppendedId(
						HealthSettings.UserInfo.CONTENT_URI, id),
						mContentValues, null, null);
				mCursor.close();
				return false;
			}
			mCursor.close();
		}
		mContentResolver.insert(HealthSettings.UserInfo.CONTENT_URI,
				mContentValues);
		return true;
	}

	/**
	 * Filters on the numeric did.
	 */
	public Cursor getUserInfoByImei(int did) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.UserInfo.CONTENT_URI,
				HealthSettings.UserInfo.USERINFO_QUERY_COLUMNS, "did=" + did,
				null, null);
		return mCursor;
	}

	/**
	 * Deletes all user info rows of one did; _id>0 adds no further restriction.
	 */
	public void deleteUserInfoByDid(int did) {
		mContentResolver.delete(HealthSettings.UserInfo.CONTENT_URI,
				"_id>0 and did=" + did, null);
	}

	/**
	 * Keeps one warning row per did. Existing rows with that did are overwritten with every field
	 * of the bean; otherwise a row is inserted.
	 */
	public void addWarning(WarnBean mWarnBean) {
		ContentValues mContentValues = new ContentValues(20);
		mContentValues.put("did", mWarnBean.getDid());
		mContentValues.put("heartrate", mWarnBean.getHeartrate());
		mContentValues.put("hrstatus", mWarnBean.getHrstatus());
		mContentValues.put("hrsavedate", mWarnBean.getHrsavedate());
		mContentValues.put("hrhandledate", mWarnBean.getHrhandledate());
		mContentValues.put("systolic", mWarnBean.getSystolic());
		mContentValues.put("diastolic", mWarnBean.getDiastolic());
		mContentValues.put("bpstatus", mWarnBean.getBpstatus());
		mContentValues.put("bpsavedate", mWarnBean.getBpsavedate());
		mContentValues.put("bphandledate", mWarnBean.getBphandledate());
		mContentValues.put("bloodsugar", mWarnBean.getBloodsugar());
		mContentValues.put("bsstatus", mWarnBean.getBsstatus());
		mContentValues.put("bssavedate", mWarnBean.getBssavedate());
		mContentValues.put("bshandledate", mWarnBean.getBshandledate());
		mContentValues.put("sosaddress", mWarnBean.getSosaddress());
		mContentValues.put("soslat", mWarnBean.getSoslat());
		mContentValues.put("soslng", mWarnBean.getSoslng());
		mContentValues.put("sosstatus", mWarnBean.getSosstatus());
		mContentValues.put("sossavedate", mWarnBean.getSossavedate());
		mContentValues.put("soshandledate", mWarnBean.getSoshandledate());
		mContentValues.put("efaddress", mWarnBean.getEfaddress());
		mContentValues.put("eflat", mWarnBean.getEflat());
		mContentValues.put("eflng", mWarnBean.getEflng());
		mContentValues.put("efstatus", mWarnBean.getEfstatus());
		mContentValues.put("efsavedate", mWarnBean.getEfsavedate());
		mContentValues.put("efhandledate", mWarnBean.getEfhandledate());
		mContentValues.put("status", mWarnBean.getStatus());
		mContentValues.put("savedate", mWarnBean.getSavedate());
		mContentValues.put("handledate", mWarnBean.getHandledate());
		mContentValues.put("discrible", mWarnBean.getDesc());

		Cursor mCursor = mContentResolver.query(
				HealthSettings.Warning.CONTENT_URI, new String[] { "_id" },
				"did=" + mWarnBean.getDid(), null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				mContentResolver.update(HealthSettings.Warning.CONTENT_URI,
						mContentValues, "did=" + mWarnBean.getDid(), null);
				mCursor.close();
				return;
			}
			mCursor.close();
		}
		mContentResolver.insert(HealthSettings.Warning.CONTENT_URI,
				mContentValues);
	}

	/**
	 * Per-did merge. Fields are grouped by their prefixes hr, bp, bs, sos and ef, plus the overall
	 * status fields, and a group is written only when its save date, handle date or status differs
	 * from the stored row. Example: if only bpstatus changed, just the five bp columns are
	 * updated. With no stored row, every field is inserted.
	 */
	public void addWarningTwo(WarnBean mWarnBean) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Warning.CONTENT_URI,
				HealthSettings.Warning.WARNING_QUERY_COLUMNS,
				"did=" + mWarnBean.getDid(), null, null);

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				ContentValues mContentValues = new ContentValues(20);
				Log.i("ttt", "==============1");
				// The stored row is read into a WarnBean so each group can be compared with it.
				WarnBean mWarnTmp = new WarnBean(mCursor);
				if (mWarnBean.getHrsavedate() != mWarnTmp.getHrsavedate()
						|| mWarnBean.getHrhandledate() != mWarnTmp
								.getHrhandledate()
						|| mWarnBean.getHrstatus() != mWarnTmp.getHrstatus()) {
					mContentValues.put("heartrate",
							mWarnBean.getHeartrate());
					mContentValues.put("hrstatus", mWarnBean.getHrstatus());
					mContentValues.put("hrsavedate",
							mWarnBean.getHrsavedate());
					mContentValues.put("hrhandledate",
							mWarnBean.getHrhandledate());
				}
				Log.i("ttt", "==============2");
				if (mWarnBean.getBpsavedate() != mWarnTmp.getBpsavedate()
						|| mWarnBean.getBphandledate() != mWarnTmp
								.getBphandledate()
						|| mWarnBean.getBpstatus() != mWarnTmp.getBpstatus()) {
					mContentValues.put("systolic",
							mWarnBean.getSystolic());
					mContentValues.put("diastolic",
							mWarnBean.getDiastolic());
					mContentValues.put("bpstatus", mWarnBean.getBpstatus());
					mContentValues.put("bpsavedate",
							mWarnBean.getBpsavedate());
					mContentValues.put("bphandledate",
							mWarnBean.getBphandledate());
				}
				Log.i("ttt", "==============3");
				if (mWarnBean.getBssavedate() != mWarnTmp.getBssavedate()
						|| mWarnBean.getBshandledate() != mWarnTmp
								.getBshandledate()
						|| mWarnBean.getBsstatus() != mWarnTmp.getBsstatus()) {
					mContentValues.put("bloodsugar",
							mWarnBean.getBloodsugar());
					mContentValues.put("bsstatus", mWarnBean.getBsstatus());
					mContentValues.put("bssavedate",
							mWarnBean.getBssavedate());
					mContentValues.put("bshandledate",
							mWarnBean.getBshandledate());
				}
				Log.i("ttt", "==============4");
				if (mWarnBean.getSossavedate() != mWarnTmp.getSossavedate()
						|| mWarnBean.getSoshandledate() != mWarnTmp
								.getSoshandledate()
						|| mWarnBean.getSosstatus() != mWarnTmp.getSosstatus()) {
					mContentValues.put("sosaddress",
							mWarnBean.getSosaddress());
					mContentValues.put("soslat", mWarnBean.getSoslat());
					mContentValues.put("soslng", mWarnBean.getSoslng());
					mContentValues.put("sosstatus",
							mWarnBean.getSosstatus());
					mContentValues.put("sossavedate",
							mWarnBean.getSossavedate());
					mContentValues.put("soshandledate",
							mWarnBean.getSoshandledate());
				}
				Log.i("ttt", "==============5");
				if (mWarnBean.getEfsavedate() != mWarnTmp.getEfsavedate()
						|| mWarnBean.getEfhandledate() != mWarnTmp
								.getEfhandledate()
						|| mWarnBean.getEfstatus() != mWarnTmp.getEfstatus()) {
					mContentValues.put("efaddress",
							mWarnBean.getEfaddress());
					mContentValues.put("eflat", mWarnBean.getEflat());
					mContentValues.put("eflng", mWarnBean.getEflng());
					mContentValues.put("efstatus",
							mWarnBean.getEfstatus());
					mContentValues.put("efsavedate",
							mWarnBean.getEfsavedate());
					mContentValues.put("efhandledate",
							mWarnBean.getEfhandledate());
				}
				Log.i("ttt", "==============6");
				if (mWarnBean.getSavedate() != mWarnTmp.getSavedate()
						|| mWarnBean.getHandledate() != mWarnTmp
								.getHandledate()
						|| mWarnBean.getStatus() != mWarnTmp.getStatus()) {
					mContentValues.put("status", mWarnBean.getStatus());
					mContentValues.put("savedate", mWarnBean.getSavedate());
					mContentValues.put("handledate",
							mWarnBean.getHandledate());
				}
				Log.i("ttt", "==============7");
				// When no group differs, nothing is written. did and discrible are never changed
				// on this path.
				if (mContentValues.size() > 0) {
					mContentResolver.update(HealthSettings.Warning.CONTENT_URI,
							mContentValues, "did=" + mWarnBean.getDid(), null);
				}
				mCursor.close();
				return;
			}
			mCursor.close();
		}
		// No row exists for the did, or the cursor was null, so the full row is inserted.
		Log.i("ttt", "==============91");
		ContentValues mContentValues = new ContentValues(20);
		mContentValues.put("did", mWarnBean.getDid());
		mContentValues.put("heartrate", mWarnBean.getHeartrate());
		mContentValues.put("hrstatus", mWarnBean.getHrstatus());
		mContentValues.put("hrsavedate", mWarnBean.getHrsavedate());
		mContentValues.put("hrhandledate", mWarnBean.getHrhandledate());
		mContentValues.put("systolic", mWarnBean.getSystolic());
		mContentValues.put("diastolic", mWarnBean.getDiastolic());
		mContentValues.put("bpstatus", mWarnBean.getBpstatus());
		mContentValues.put("bpsavedate", mWarnBean.getBpsavedate());
		mContentValues.put("bphandledate", mWarnBean.getBphandledate());
		mContentValues.put("bloodsugar", mWarnBean.getBloodsugar());
		mContentValues.put("bsstatus", mWarnBean.getBsstatus());
		mContentValues.put("bssavedate", mWarnBean.getBssavedate());
		mContentValues.put("bshandledate", mWarnBean.getBshandledate());
		mContentValues.put("sosaddress", mWarnBean.getSosaddress());
		mContentValues.put("soslat", mWarnBean.getSoslat());
		mContentValues.put("soslng", mWarnBean.getSoslng());
		mContentValues.put("sosstatus", mWarnBean.getSosstatus());
		mContentValues.put("sossavedate", mWarnBean.getSossavedate());
		mContentValues.put("soshandledate", mWarnBean.getSoshandledate());
		mContentValues.put("efaddress", mWarnBean.getEfaddress());
		mContentValues.put("eflat", mWarnBean.getEflat());
		mContentValues.put("eflng", mWarnBean.getEflng());
		mContentValues.put("efstatus", mWarnBean.getEfstatus());
		mContentValues.put("efsavedate", mWarnBean.getEfsavedate());
		mContentValues.put("efhandledate", mWarnBean.getEfhandledate());
		mContentValues.put("status", mWarnBean.getStatus());
		mContentValues.put("savedate", mWarnBean.getSavedate());
		mContentValues.put("handledate", mWarnBean.getHandledate());
		mContentValues.put("discrible", mWarnBean.getDesc());
		Log.i("ttt", "==============99");
		mContentResolver.insert(HealthSettings.Warning.CONTENT_URI,
				mContentValues);
	}

	/**
	 * All warnings, in the order the caller gives.
	 */
	public Cursor getWarnings(String order) {
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Warning.CONTENT_URI,
				HealthSettings.Warning.WARNING_QUERY_COLUMNS, null, null, order);
		return mCursor;
	}

	/**
	 * Builds one ? per IMEI, so three IMEIs give 'imei not in(?,?,?)'. Warning rows whose imei is
	 * not among them are deleted, and only the listed devices' warnings stay.
	 */
	public void deleteWarningsByImeis(String[] imeis) {
		StringBuilder mBuilder = new StringBuilder();
		for (int i = 0; i < imeis.length; i++) {
			if (mBuilder.length() <= 0) {
				mBuilder.append("?");
			} else {
				mBuilder.append(",?");
			}
		}
		String imei = "imei not in(" + mBuilder.toString() + ")";
		String devId = "deviceId not in(" + mBuilder.toString() + ")";
		Log.i("sql", "====selection=" + imei);
		mContentResolver.delete(HealthSettings.Warning.CONTENT_URI, imei,
				imeis);
	}

	// 系统公告
	public void addAnnouncement(int did, Announcment dataAnnouncment,
			String selection) {
		// Inserts a device's announcement list only when no stored row for did has a notice date
		// at or after that of the list's last element; selection is used as the sort order. The
		// list must not be empty, because its last element is read before anything else.
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Announcement.CONTENT_URI,
				HealthSettings.Announcement.ANNOUNCEMENT_QUERY_COLUMNS,
				"did="
						+ did
						+ " and noticeDate>="
						+ (dataAnnouncment.getList()
								.get(dataAnnouncment.getList().size() - 1)
								.getNoticedate()), null, selection);
		if (mCursor != null) {
			// If any row matches, the whole list is skipped. If none does, moveToFirst finds no
			// row, oldAnnouncement stays null, and every element is written in full.
			if (mCursor.getCount() == 0) {
				Announcment.ListBean oldAnnouncement = null;
				if (mCursor.moveToFirst()) {
					oldAnnouncement = new Announcment.ListBean(mCursor);
				}
				mCursor.close();
				ContentValues[] arrayList = new ContentValues[dataAnnouncment
						.getList().size()];
				int i;
				for (i = 0; i < dataAnnouncment.getList().size(); i++) {
					arrayList[i] = new ContentValues(11);
					Announcment.ListBean newAnnouncement = dataAnnouncment
							.getList().get(i);
					if (oldAnnouncement == null) {
						arrayList[i].put("did", newAnnouncement.getDid());
						arrayList[i]
								.put("adminName", newAnnouncement.getAdmin());
						arrayList[i].put("content",
								newAnnouncement.getContent());
						arrayList[i].put("mnid", newAnnouncement.getMnid());
						arrayList[i].put("type", newAnnouncement.getType());
						arrayList[i].put("msgType",
								newAnnouncement.getMsgType());
						arrayList[i].put("noticeDate",
								newAnnouncement.getNoticedate());
						arrayList[i].put("sendDate",
								newAnnouncement.getSenddate());
						arrayList[i].put("saveDate",
								newAnnouncement.getSavedate());
						arrayList[i].put("readState",
								newAnnouncement.getReadState());
						arrayList[i].put("sendState",
								newAnnouncement.getSendState());
					}
				}
				// An element's did is taken from the element itself, not from the did argument.
				mContentResolver.bulkInsert(
						HealthSettings.Announcement.CONTENT_URI, arrayList);
			} else {
				mCursor.close();
			}
		}
	}

	/**
	 * Deletes every announcement through the _id>0 match-all condition.
	 */
	public void deleteAllAnnouncement() {
		mContentResolver.delete(
				HealthSettings.Announcement.CONTENT_URI, "_id>0", null);
	}

	// 获取系统公告内容
	public Cursor getAnnouncementMsgs(int did) {
		// One device's announcements, oldest first by sendDate.
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Announcement.CONTENT_URI,
				HealthSettings.Announcement.ANNOUNCEMENT_QUERY_COLUMNS,
				"did=" + did, null, "sendDate ASC");
		return mCursor;
	}

	// 获取最新公告
	public Cursor getLastUpdateOfAnnouncement(int did) {
		// Only msgType 0 rows, newest first, so the first row is the latest announcement.
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Announcement.CONTENT_URI, new String[] {
						"sendDate", "content" }, "did=" + did
						+ " and msgType=0", null, "sendDate DESC");
		return mCursor;
	}

	/**
	 * Inserts one row for the element's did every time it is called; repeated calls store
	 * duplicates.
	 */
	public void addAnnouncement(Announcment.ListBean mListBean) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Announcement.CONTENT_URI,
				HealthSettings.Announcement.ANNOUNCEMENT_QUERY_COLUMNS,
				"did=" + mListBean.getDid(), null, null);
		if (mCursor != null) {
			mCursor.moveToLast();
			mCursor.close();
		}
		ContentValues mContentValues = new ContentValues(11);
		mContentValues.put("did", mListBean.getDid());
		mContentValues.put("adminName",
				mListBean.getAdmin());
		mContentValues.put("content", mListBean.getContent());
		mContentValues.put("mnid", mListBean.getMnid());
		mContentValues.put("type", mListBean.getType());
		mContentValues.put("msgType", mListBean.getMsgType());
		mContentValues.put("noticeDate", mListBean.getNoticedate());
		mContentValues.put("sendDate", mListBean.getSenddate());
		mContentValues.put("saveDate", mListBean.getSavedate());
		mContentValues.put("readState", mListBean.getReadState());
		mContentValues.put("sendState", mListBean.getSendState());
		mContentResolver
				.insert(HealthSettings.Announcement.CONTENT_URI, mContentValues);
	}
}
