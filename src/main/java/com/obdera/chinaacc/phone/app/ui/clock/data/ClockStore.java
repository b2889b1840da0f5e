/*
 * Keeps one SQLite database behind static methods. Each call gets the writable database through a
 * lazily built helper, then either reads rows into ClockRecord objects or writes ContentValues
 * built from a record. The time column is the primary key, so inserts replace on conflict and the
 * update path deletes the old key before inserting. Results are sorted by the time text, which is
 * chronological for zero-padded "HH:mm" values.
 */
package com.obdera.chinaacc.phone.app.ui.clock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The study alarms, kept in an SQLite table keyed by their time "HH:mm"; one alarm per time.
 */
public class ClockStore {

	private static final String TABLE = "clock";
	/**
	 * Shared by all calls; db() rebuilds it when the application instance differs from the one it
	 * was made with.
	 */
	private static Helper helper;

	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context) {
			// Database file clock.db at schema version 1.
			super(context, "clock.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE clock (time TEXT PRIMARY KEY, name TEXT, repeat_days TEXT,"
					+ " vibrate TEXT, status TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Synchronized so two concurrent callers cannot each build a helper.
	 */
	private static synchronized SQLiteDatabase db() {
		Context app = BaseApplication.getInstance();
		if (helper == null || helper.context != app) {
			helper = new Helper(app);
		}
		// On first use this opens or creates the file, running onCreate to make the table.
		return helper.getWritableDatabase();
	}

	private static ContentValues values(ClockRecord record) {
		ContentValues values = new ContentValues();
		values.put("time", record.getTime());
		values.put("name", record.getName());
		values.put("repeat_days", record.getRepeat());
		values.put("vibrate", record.getVibrate());
		values.put("status", record.isEnabled());
		return values;
	}

	private static List<ClockRecord> query(String where, String[] args) {
		List<ClockRecord> list = new ArrayList<ClockRecord>();
		// Null columns select every column, and ordering by time gives getAll its earliest-first
		// order.
		Cursor c = db().query(TABLE, null, where, args, null, null, "time");
		try {
			while (c.moveToNext()) {
				ClockRecord record = new ClockRecord();
				record.setTime(c.getString(c.getColumnIndex("time")));
				record.setName(c.getString(c.getColumnIndex("name")));
				record.setRepeat(c.getString(c.getColumnIndex("repeat_days")));
				record.setVibrate(c.getString(c.getColumnIndex("vibrate")));
				// The status column goes into the one field that isEnabled returns.
				record.setStatus(c.getString(c.getColumnIndex("status")));
				list.add(record);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The alarm at this time, or null. */
	public static ClockRecord get(String time) {
		List<ClockRecord> list = query("time = ?", new String[] { time });
		return list.isEmpty() ? null : list.get(0);
	}

	/** All alarms, earliest time first. */
	public static List<ClockRecord> getAll() {
		return query(null, null);
	}

	/** Stores a new alarm; one already at its time is replaced. */
	public static void add(ClockRecord record) {
		db().insertWithOnConflict(TABLE, null, values(record), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Replaces the alarm stored under key (its time may change). */
	public static void update(ClockRecord record, String key) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// Deleting the old key first lets the time change. With key "07:00" and a record at
			// "08:30", the 07:00 row goes and an 08:30 row is written, replacing any alarm already
			// at 08:30. Both steps run in one transaction, so if the insert fails the old row
			// stays.
			db.delete(TABLE, "time = ?", new String[] { key });
			db.insertWithOnConflict(TABLE, null, values(record), SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Switches the alarm at key on ("1") or off ("0"). */
	public static void setStatus(String status, String key) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Changes no rows when no alarm has this key.
		db().update(TABLE, values, "time = ?", new String[] { key });
	}

	public static void delete(String key) {
		db().delete(TABLE, "time = ?", new String[] { key });
	}
}
