package com.obdera.chinaacc.phone.app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.phone.course.entity.CourseWare;
import com.obdera.chinaacc.phone.player.download.AndroidDownloadDbFactory;
import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;

/**
 * The course wares in the download store: those of a subject, bought or free, that have lectures in
 * the download list.
 */
public class CwareDao {

	public static ArrayList<CourseWare> getCwareList(String subjectId, boolean bought) {
		ArrayList<CourseWare> list = new ArrayList<CourseWare>();
		Cursor cursor = new AndroidDownloadDbFactory(BaseApplication.getInstance()).getDatabase().rawQuery(
				"SELECT * FROM cware c WHERE subjectId = ? AND bought = ?"
						+ " AND EXISTS (SELECT 1 FROM download d WHERE d.cwareId = c.cwareId) ORDER BY classNum",
				new String[] { subjectId, bought ? "1" : "0" });
		while (cursor.moveToNext()) {
			CourseWare cware = new CourseWare();
			cware.setCwareId(cursor.getString(cursor.getColumnIndexOrThrow("cwareId")));
			cware.setCwid(cursor.getString(cursor.getColumnIndexOrThrow("cwid")));
			cware.setCwareUrl(cursor.getString(cursor.getColumnIndexOrThrow("cwareUrl")));
			cware.setClassTitle(cursor.getString(cursor.getColumnIndexOrThrow("classTitle")));
			cware.setClassNum(cursor.getString(cursor.getColumnIndexOrThrow("classNum")));
			list.add(cware);
		}
		cursor.close();
		return list;
	}

	/** Keeps the course ware whose lectures go into the download list. */
	public static void save(String subjectId, boolean bought, CourseWare cware) {
		ContentValues values = new ContentValues();
		values.put("cwareId", cware.getCwareId());
		values.put("subjectId", subjectId);
		values.put("cwid", cware.getCwid());
		values.put("cwareUrl", cware.getCwareUrl());
		values.put("classTitle", cware.getClassTitle());
		values.put("classNum", cware.getClassNum());
		values.put("bought", bought ? 1 : 0);
		new AndroidDownloadDbFactory(BaseApplication.getInstance()).getDatabase().insertWithOnConflict("cware",
				null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
