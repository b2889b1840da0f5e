package com.obdera.chinaacc.phone.app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.phone.app.data.StudyAction;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.classroom.cdelplayer.paper.PaperStudyAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The study records kept for the sync: lecture segments and lecture-note reading, in the course
 * store until SyncService uploads them.
 */
public class StudyRecordService {

	private static SQLiteDatabase db() {
		SQLiteDatabase db = CourseDb.getDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS study_record (kind TEXT, uid TEXT, cware_id TEXT, video_id TEXT,"
				+ " begin_second TEXT, end_second TEXT, date TEXT, div_id TEXT)");
		return db;
	}

	public static void saveStudyAction(StudyAction a) {
		db().execSQL("INSERT INTO study_record VALUES ('segment', ?, ?, ?, ?, ?, ?, NULL)", new Object[] { a.getUid(),
				a.getCwareId(), a.getVideoId(), a.getBeginSecond(), a.getEndSecond(), a.getDate() });
	}

	public static void savePaperStudyAction(PaperStudyAction a) {
		db().execSQL("INSERT INTO study_record VALUES ('paper', ?, ?, ?, ?, ?, ?, ?)", new Object[] { a.uid, a.cwareId,
				a.videoId, a.beginSecond, a.endSecond, a.date, a.divId });
	}

	/** The records not yet uploaded, as the upload's JSON list. */
	public static JSONArray getRecords() throws JSONException {
		JSONArray list = new JSONArray();
		Cursor c = db().rawQuery("SELECT * FROM study_record", null);
		while (c.moveToNext()) {
			JSONObject o = new JSONObject();
			for (int i = 0; i < c.getColumnCount(); i++) {
				o.put(c.getColumnName(i), c.getString(i));
			}
			list.put(o);
		}
		c.close();
		return list;
	}

	/** Drops the records once uploaded. */
	public static void clear() {
		db().execSQL("DELETE FROM study_record");
	}
}
