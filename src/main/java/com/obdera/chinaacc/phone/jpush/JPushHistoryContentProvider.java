/*
 * Stores push messages in one SQLite table and exposes it as a content provider. Every call works
 * on that table whatever URI it is given, and query, update and delete pass the caller's selection
 * straight to SQLite. After each insert, update or delete it notifies observers of the URI it
 * received, so a list watching URI_JPUSH_HISTORY reloads after writes made on that URI.
 */
package com.obdera.chinaacc.phone.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The push history: every push message this device received (title, content, type "ask" for FAQ
 * answers, read flag, time), kept in SQLite. Observers of URI_JPUSH_HISTORY hear each change.
 */
public class JPushHistoryContentProvider extends ContentProvider {

	public static final Uri URI_JPUSH_HISTORY = Uri.parse("content://com.obdera.chinaacc.phone.jpush/history");
	static final String TABLE = "history";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Database version 1 with an empty onUpgrade, so raising the version here runs onUpgrade
		// but changes no table.
		helper = new SQLiteOpenHelper(getContext(), "jpush_history.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// read starts at 0 (unread) unless the inserted values set it, and _id is assigned
				// by SQLite.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT,"
						+ " type TEXT, read INTEGER DEFAULT 0, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// Builds the new row's URI from the caller's URI and the id SQLite assigned, e.g.
		// .../history/7 for row 7.
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
