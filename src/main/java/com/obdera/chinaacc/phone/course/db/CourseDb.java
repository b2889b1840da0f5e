package com.obdera.chinaacc.phone.course.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.course.entity.CourseInfo;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.course.entity.CourseWare;
import com.obdera.frame.activity.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local course store (SQLite): majors, class sequence, courses, the user's purchases, course
 * wares, lectures and next-begin times, as the syncs from the course server left them; and the
 * lectures in the download list (the download engine's store).
 */
public class CourseDb extends SQLiteOpenHelper {

	private static CourseDb instance;
	private final Context owner;

	private CourseDb(Context context) {
		super(context, "course.db", null, 1);
		owner = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE major (id TEXT PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE class_sequence (name TEXT PRIMARY KEY, seq INTEGER)");
		db.execSQL("CREATE TABLE course (subject_id TEXT PRIMARY KEY, subject_name TEXT, extra TEXT, status TEXT, major_id TEXT)");
		db.execSQL("CREATE TABLE purchase (user_id TEXT, subject_id TEXT, state INTEGER, PRIMARY KEY (user_id, subject_id))");
		db.execSQL("CREATE TABLE cware (cware_id TEXT PRIMARY KEY, cwid TEXT, subject_id TEXT, title TEXT, url TEXT, class_num TEXT, class_name TEXT)");
		db.execSQL("CREATE TABLE video (video_id TEXT PRIMARY KEY, cware_id TEXT, name TEXT, free TEXT, seq INTEGER)");
		db.execSQL("CREATE TABLE next_begin (subject_id TEXT PRIMARY KEY, time TEXT)");
		db.execSQL("CREATE TABLE download (cware_id TEXT, video_id TEXT, video_name TEXT, url TEXT, path TEXT, file_name TEXT,"
				+ " status INTEGER, size INTEGER, download_size INTEGER, PRIMARY KEY (cware_id, video_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The running application's store (a new application, as each test starts, gets its own). */
	private static synchronized SQLiteDatabase db() {
		if (instance == null || instance.owner != BaseApplication.getInstance()) {
			if (instance != null) {
				instance.close();
			}
			instance = new CourseDb(BaseApplication.getInstance());
		}
		return instance.getWritableDatabase();
	}

	/** The store itself, for the download engine and the downloaded course wares. */
	public static SQLiteDatabase getDatabase() {
		return db();
	}

	/** Keeps the rows a sync of this type fetched. */
	public static void save(SyncType type, JSONArray list) throws JSONException {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ContentValues v = new ContentValues();
				switch (type) {
				case Major:
					v.put("id", o.getString("id"));
					v.put("name", o.getString("name"));
					db.replace("major", null, v);
					break;
				case Class_Sequence:
					v.put("name", o.getString("name"));
					v.put("seq", o.getInt("seq"));
					db.replace("class_sequence", null, v);
					break;
				case Course:
					v.put("subject_id", o.getString("subjectID"));
					v.put("subject_name", o.getString("subjectName"));
					v.put("extra", o.optString("extra"));
					v.put("status", o.optString("status"));
					v.put("major_id", o.getString("majorID"));
					db.replace("course", null, v);
					ContentValues p = new ContentValues();
					p.put("user_id", PageExtra.getUid());
					p.put("subject_id", o.getString("subjectID"));
					p.put("state", o.optInt("bought"));
					db.replace("purchase", null, p);
					break;
				case Cware:
					v.put("cware_id", o.getString("cwareID"));
					v.put("cwid", o.getString("cwID"));
					v.put("subject_id", o.getString("subjectID"));
					v.put("title", o.getString("cwareName"));
					v.put("url", o.optString("cwareUrl"));
					v.put("class_num", o.optString("classNum"));
					v.put("class_name", o.optString("className"));
					db.replace("cware", null, v);
					break;
				case Video:
					v.put("video_id", o.getString("videoID"));
					v.put("cware_id", o.getString("cwareID"));
					v.put("name", o.getString("videoName"));
					v.put("free", o.optString("free", "0"));
					v.put("seq", i);
					db.replace("video", null, v);
					break;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored rows of a query: majors, the courses of a major (all for an empty one), the course
	 * wares of a subject in class-sequence order, or the lectures of a course ware. */
	public static List<Object> query(RequestType type, String arg) {
		List<Object> list = new ArrayList<Object>();
		Cursor c;
		switch (type) {
		case Query_Major:
			c = db().rawQuery("SELECT id, name FROM major ORDER BY id", null);
			while (c.moveToNext()) {
				list.add(new InfoItem(c.getString(0), c.getString(1)));
			}
			break;
		case Query_Course:
			c = db().rawQuery("SELECT subject_id, subject_name, extra, status FROM course WHERE ? = '' OR major_id = ? ORDER BY subject_id",
					new String[] { arg == null ? "" : arg, arg == null ? "" : arg });
			while (c.moveToNext()) {
				CourseInfo info = new CourseInfo();
				info.setSubjectId(c.getString(0));
				info.setSubjectName(c.getString(1));
				info.setSubjectExtra(c.getString(2));
				info.setStatus(c.getString(3));
				info.setBought(getPurchaseState(c.getString(0), PageExtra.getUid()) == 1);
				list.add(info);
			}
			break;
		case Query_Cware:
			c = db().rawQuery("SELECT w.cware_id, w.cwid, w.subject_id, w.title, w.url, w.class_num FROM cware w"
					+ " LEFT JOIN class_sequence s ON s.name = w.class_name WHERE w.subject_id = ?"
					+ " ORDER BY IFNULL(s.seq, 9999), w.cware_id", new String[] { arg });
			while (c.moveToNext()) {
				CourseWare w = new CourseWare();
				w.setCwareId(c.getString(0));
				w.setCwid(c.getString(1));
				w.setSubjectId(c.getString(2));
				w.setClassTitle(c.getString(3));
				w.setCwareUrl(c.getString(4));
				w.setClassNum(c.getString(5));
				list.add(w);
			}
			break;
		default:
			c = db().rawQuery("SELECT video_id, cware_id, name, free FROM video WHERE cware_id = ? ORDER BY seq",
					new String[] { arg });
			while (c.moveToNext()) {
				CourseVideo video = new CourseVideo();
				video.setVideoId(c.getString(0));
				video.setCwareId(c.getString(1));
				video.setVideoName(c.getString(2));
				video.setFree(c.getString(3));
				list.add(video);
			}
			break;
		}
		c.close();
		return list;
	}

	/** 1 when the user has bought the subject, 0 when not, -1 when the store does not know. */
	public static int getPurchaseState(String subjectId, String userId) {
		Cursor c = db().rawQuery("SELECT state FROM purchase WHERE user_id = ? AND subject_id = ?",
				new String[] { userId, subjectId });
		int state = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return state;
	}

	public static void setNextBeginTime(String subjectId, String time) {
		ContentValues v = new ContentValues();
		v.put("subject_id", subjectId);
		v.put("time", time);
		db().replace("next_begin", null, v);
	}

	/** The next-begin time of a subject, or null. */
	public static String getNextBeginTime(String subjectId) {
		Cursor c = db().rawQuery("SELECT time FROM next_begin WHERE subject_id = ?", new String[] { subjectId });
		String time = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return time;
	}

	/** The lecture's download status (0 none, 1 done, 2 downloading, 4 paused), -1 when not in the list. */
	public static int getDownloadState(String cwareId, String videoId) {
		Cursor c = db().rawQuery("SELECT status FROM download WHERE cware_id = ? AND video_id = ?",
				new String[] { cwareId, videoId });
		int state = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return state;
	}

	/** The lecture's download folder and file name, or null when not in the list. */
	public static String[] getDownloadFile(String cwareId, String videoId) {
		Cursor c = db().rawQuery("SELECT path, file_name FROM download WHERE cware_id = ? AND video_id = ?",
				new String[] { cwareId, videoId });
		String[] file = c.moveToFirst() && c.getString(1) != null ? new String[] { c.getString(0), c.getString(1) } : null;
		c.close();
		return file;
	}

	/** Puts a lecture in the download list with its folder (type and user are the engine's, not kept). */
	public static void insertDownload(String cwareId, String videoId, int type, String uid, String path, String status) {
		ContentValues v = new ContentValues();
		v.put("cware_id", cwareId);
		v.put("video_id", videoId);
		v.put("path", path);
		v.put("status", Integer.parseInt(status));
		db().insertWithOnConflict("download", null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public static void updateDownloadPath(String cwareId, String videoId, String uid, String path) {
		ContentValues v = new ContentValues();
		v.put("path", path);
		db().update("download", v, "cware_id = ? AND video_id = ?", new String[] { cwareId, videoId });
	}
}
