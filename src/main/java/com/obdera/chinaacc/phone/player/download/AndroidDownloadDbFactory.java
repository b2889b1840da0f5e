package com.obdera.chinaacc.phone.player.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.phone.course.db.CourseDb;

/**
 * The download manager's store: the download table of the course store, one row a lecture in the
 * download list (its course ware, name, address, file, state and bytes).
 */
public class AndroidDownloadDbFactory {

	public AndroidDownloadDbFactory(Context context) {
	}

	public SQLiteDatabase getDatabase() {
		return CourseDb.getDatabase();
	}
}
