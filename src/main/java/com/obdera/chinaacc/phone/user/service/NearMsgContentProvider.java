/*
 * Stores recent chat entries in a SQLite table named nearmsg and exposes it through a single
 * content URI. delete, insert and update write through the helper and then call notifyChange, so
 * registered ContentObservers such as the chat screen can reload. Any other URI is ignored: delete
 * and update return 0, and query and insert return null. The helper is built in onCreate with
 * version 1, and a higher version drops and recreates the table, discarding stored rows.
 */
package com.obdera.chinaacc.phone.user.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 用于保存最近聊天记录，数据变化时通知界面更新
 *
 */
public class NearMsgContentProvider extends ContentProvider {

    /**
     * Only this exact URI is served. An id-suffixed URI, like the one insert returns, is not equal
     * to it, so query, update and delete do not accept it.
     */
    public static final Uri nearMsgUri = Uri.parse("content://com.obdera.chinaacc.phone.nearmsg");
    private NearMsgDbHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if (nearMsgUri.equals(uri)) {
            count = dbHelper.getWritableDatabase().delete("nearmsg", selection, selectionArgs);
            // Observers are notified only when at least one row was actually removed.
            if (count > 0)
                getContext().getContentResolver().notifyChange(nearMsgUri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/nearmsg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri _uri = null;
        if (nearMsgUri.equals(uri)) {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            long _id = dbHelper.getWritableDatabase().insert("nearmsg", "query", values);
            if (_id > 0) {
                // For example, id 5 yields this URI with /5 appended; that URI is both passed to
                // notifyChange and returned to the caller.
                _uri = Uri.withAppendedPath(nearMsgUri, String.valueOf(_id));
            }
            if (_id < 0) {
                throw new IllegalArgumentException("Unknown Uri");
            }

            getContext().getContentResolver().notifyChange(_uri, null);
        }
        return _uri;
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new NearMsgDbHelper(this.getContext(), 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns a live cursor over the table, which the caller must close.
        return (nearMsgUri.equals(uri)) ? dbHelper.getReadableDatabase().query("nearmsg",
                projection, selection, selectionArgs, null, null, sortOrder)
                : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        if (nearMsgUri.equals(uri)) {
            count = dbHelper.getWritableDatabase().update("nearmsg", values, selection, selectionArgs);
            // As with delete, an update that matches no rows sends no change notification.
            if (count > 0)
                getContext().getContentResolver().notifyChange(nearMsgUri, null);
        }
        return count;
    }

    private static class NearMsgDbHelper extends SQLiteOpenHelper {

        public NearMsgDbHelper(Context ctx, int version) {
            super(ctx, "nearmsg.db", null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Declaring _id as INTEGER PRIMARY KEY makes it the rowid, which is the value insert
            // returns.
            db.execSQL("CREATE TABLE nearmsg(_id INTEGER PRIMARY KEY,my_uid LONG,her_uid LONG,her_name TEXT,her_icon TEXT,type INTEGER,date LONG)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every stored row instead of migrating it.
            db.execSQL("DROP TABLE IF EXISTS nearmsg");
            this.onCreate(db);
        }
    }
}
