package com.obdera.chinaacc.phone.player.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download store: one row a lecture in the download list (its course ware, name, address, file,
 * state and bytes), and the course wares the lectures belong to. All factories of one application
 * share one connection, so the download worker and the screens never lock each other out.
 */
public class AndroidDownloadDbFactory {

	private static Helper helper;
	private final Context context;

	public AndroidDownloadDbFactory(Context context) {
		this.context = context.getApplicationContext();
	}

	public SQLiteDatabase getDatabase() {
		synchronized (AndroidDownloadDbFactory.class) {
			if (helper == null || helper.owner != context) {
				helper = new Helper(context);
			}
			return helper.getWritableDatabase();
		}
	}

	private static class Helper extends SQLiteOpenHelper {

		private final Context owner;

		Helper(Context context) {
			super(context, "download.db", null, 1);
			owner = context;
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
}
