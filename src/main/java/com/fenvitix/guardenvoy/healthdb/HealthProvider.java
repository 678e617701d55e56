/*
 * Maps content URIs onto the SQLite tables built by HealthDatabaseHelper. Each call first runs
 * getTable, which checks the first path segment against the table names captured in onCreate.
 * getWhere then adds an _id clause when the URI names a single row. Writes notify observers only
 * when at least one row was inserted, updated or deleted, so a write that changes nothing triggers
 * no re-query.
 */
package com.fenvitix.guardenvoy.healthdb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Set;

/**
 * The provider of authority com.fenvitix.guardenvoy.healthdb.settings. content://…/<table> works
 * on the whole table, content://…/<table>/<id> on the row with that _id (and the selection, if
 * any). Every write notifies the observers of the URI written.
 */
public class HealthProvider extends ContentProvider {

	private HealthDatabaseHelper mOpenHelper;
	private Set<String> mTables;

	@Override
	public boolean onCreate() {
		// The helper opens the database lazily, on the first getReadableDatabase or
		// getWritableDatabase call, so provider start-up does no disk work.
		mOpenHelper = new HealthDatabaseHelper(getContext());
		mTables = HealthDatabaseHelper.tables().keySet();
		return true;
	}

	private String getTable(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// For example, …/sleep and …/sleep/5 pass, while …/sleep/5/x and a table name missing from
		// tables() both throw before any SQL runs.
		if (segments.size() < 1 || segments.size() > 2 || !mTables.contains(segments.get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return segments.get(0);
	}

	/** The selection, restricted to the row's _id for an item URI. */
	private String getWhere(Uri uri, String selection) {
		if (uri.getPathSegments().size() == 2) {
			// ContentUris.parseId reads the last segment, so …/members/7 gives "_id=7".
			String where = "_id=" + ContentUris.parseId(uri);
			// With selection "name=?" this yields "_id=7 AND (name=?)". The parentheses keep an OR
			// inside the caller's selection from escaping the _id restriction.
			return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
		}
		// An empty selection becomes null, so the call runs with no WHERE and covers the whole
		// table.
		return TextUtils.isEmpty(selection) ? null : selection;
	}

	@Override
	public String getType(Uri uri) {
		String table = getTable(uri);
		return (uri.getPathSegments().size() == 2 ? "vnd.android.cursor.item/vnd.fenvitix."
				: "vnd.android.cursor.dir/vnd.fenvitix.") + table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = getTable(uri);
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(table, projection, getWhere(uri, selection), selectionArgs,
				null, null, TextUtils.isEmpty(sortOrder) ? null : sortOrder);
		// Registers the cursor on this URI, so a notifyChange from any write below tells its
		// observers to reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTable(uri);
		long id = mOpenHelper.getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 when the row is rejected; the caller gets null and no
		// observer is notified.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = getTable(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		// All rows go in one transaction. A row whose insert returns -1 is only left out of count,
		// but an exception skips setTransactionSuccessful, so endTransaction rolls the whole batch
		// back.
		db.beginTransaction();
		try {
			for (ContentValues cv : values) {
				if (db.insert(table, null, cv) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Observers get one notification for the whole batch rather than one per row.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = getTable(uri);
		int count = mOpenHelper.getWritableDatabase().update(table, values,
				getWhere(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = getTable(uri);
		int count = mOpenHelper.getWritableDatabase().delete(table, getWhere(uri, selection),
				selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
