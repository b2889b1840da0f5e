package com.obdera.chinaacc.phone.player.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download store: one row a lecture in the download list (its course ware, name, address, file,
 * state and bytes), and the course wares the lectures belong to.
 */
public class AndroidDownloadDbFactory extends SQLiteOpenHelper {

	public AndroidDownloadDbFactory(Context context) {
		super(context.getApplicationContext(), "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE download (cwareId TEXT, videoId TEXT, videoName TEXT, url TEXT, path TEXT,"
				+ " fileName TEXT, status INTEGER, size INTEGER, downloadSize INTEGER, PRIMARY KEY (cwareId, videoId))");
		db.execSQL("CREATE TABLE cware (cwareId TEXT PRIMARY KEY, subjectId TEXT, cwid TEXT, cwareUrl TEXT,"
				+ " classTitle TEXT, classNum TEXT, bought INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
