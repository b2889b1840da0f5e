/*
 * Stores the user's FAQ questions in one SQLite table through static methods that share a lazily
 * opened helper. Rows are keyed by an autoincrement id and split by uid and a draft flag of 1 or
 * 0. save inserts a row, getDrafts reads a user's drafts newest first, and deleteDrafts removes
 * some of them; both writes then notify the content URI.
 */
package com.obdera.chinaacc.phone.faq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obdera.chinaacc.phone.faq.bean.Question;
import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's questions in SQLite: drafts (not sent yet) and the questions sent from this device.
 * Every write notifies CONTENT_URI, which the FAQ screens observe.
 */
public class QuestionDb extends SQLiteOpenHelper {

	public static final Uri CONTENT_URI = Uri.parse("content://com.obdera.chinaacc.phone.faq/question");

	private static final String TABLE = "faq_question";
	/**
	 * Shared by every static call and built on the application context, so it can outlive any
	 * screen.
	 */
	private static QuestionDb instance;
	private final Context context;

	private QuestionDb(Context context) {
		super(context, "faq.db", null, 1);
		this.context = context;
	}

	private static synchronized SQLiteDatabase db() {
		// A new helper is made if none exists or if the application instance differs from the one
		// the helper holds; the method is synchronized so two threads do not both create one.
		if (instance == null || instance.context != BaseApplication.getInstance()) {
			instance = new QuestionDb(BaseApplication.getInstance());
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, title TEXT,"
				+ " content TEXT, type TEXT, siteCourseId TEXT, courseName TEXT, qNo TEXT, createTime TEXT,"
				+ " photoPath TEXT, draft INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Keeps a question, as a draft or as sent, and answers its row id. */
	public static long save(Question question, boolean draft) {
		ContentValues values = new ContentValues();
		values.put("uid", question.getUid());
		values.put("title", question.getTitle());
		values.put("content", question.getContent());
		values.put("type", question.getType());
		values.put("siteCourseId", question.getSiteCourseId());
		values.put("courseName", question.getCourseName());
		values.put("qNo", question.getQNo());
		values.put("createTime", question.getCreateTime());
		values.put("photoPath", question.getPhotoPath());
		values.put("draft", draft ? 1 : 0);
		// insert returns -1 when the row cannot be written; the change is notified either way.
		long id = db().insert(TABLE, null, values);
		notifyChange();
		return id;
	}

	public static List<Question> getDrafts(String uid) {
		List<Question> drafts = new ArrayList<Question>();
		// Only draft rows of the given uid are read, ordered by descending _id, which is the order
		// they were saved, newest first.
		Cursor c = db().query(TABLE, null, "uid=? AND draft=1", new String[] { uid }, null, null, "_id DESC");
		while (c.moveToNext()) {
			Question q = new Question();
			// Fields the table does not keep, such as the server ids, photo URL and answer, stay
			// null.
			q.setId(c.getLong(c.getColumnIndex("_id")));
			q.setUid(uid);
			q.setTitle(c.getString(c.getColumnIndex("title")));
			q.setContent(c.getString(c.getColumnIndex("content")));
			q.setType(c.getString(c.getColumnIndex("type")));
			q.setSiteCourseId(c.getString(c.getColumnIndex("siteCourseId")));
			q.setCourseName(c.getString(c.getColumnIndex("courseName")));
			q.setQNo(c.getString(c.getColumnIndex("qNo")));
			q.setCreateTime(c.getString(c.getColumnIndex("createTime")));
			q.setPhotoPath(c.getString(c.getColumnIndex("photoPath")));
			drafts.add(q);
		}
		c.close();
		return drafts;
	}

	/** Deletes the user's drafts whose ids are in a list such as "(3,7)". */
	public static void deleteDrafts(String uid, String ids) {
		// "(3, 7)" becomes ["3","7"], giving marks "?,?" and args [uid, "3", "7"], so the ids are
		// bound as parameters and not pasted into the SQL.
		String[] parts = ids.replaceAll("[()\\s]", "").split(",");
		StringBuilder marks = new StringBuilder();
		String[] args = new String[parts.length + 1];
		args[0] = uid;
		for (int i = 0; i < parts.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
			args[i + 1] = parts[i];
		}
		// The uid and draft=1 terms limit the delete to this user's drafts, even if an id names
		// another row.
		db().delete(TABLE, "uid=? AND draft=1 AND _id IN (" + marks + ")", args);
		notifyChange();
	}

	private static void notifyChange() {
		BaseApplication.getInstance().getContentResolver().notifyChange(CONTENT_URI, null);
	}
}
