/*
 * Owns the exam SQLite database and its schema, and stores questions as Gson JSON that is read
 * back into ExamQuestion. db() is the single way in: it builds one helper per application instance
 * and hands out its writable database, which PaperDao and the tasks use too. Inserts here go
 * through replace(), so a row with the same primary key is overwritten rather than duplicated.
 */
package com.obdera.chinaacc.phone.exam.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;

import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;

/**
 * The exam store (SQLite): papers, paper parts, the user's records, downloaded questions, the
 * questions the user answered wrong and favourites. Every value goes in as a parameter.
 */
public class ExamDbService {

	private static SQLiteOpenHelper helper;
	private static BaseApplication owner;

	/**
	 * Synchronized so that calls from the network thread and the main thread build only one
	 * helper.
	 */
	public static synchronized SQLiteDatabase db() {
		// A new helper is made when the application instance differs from the one the current
		// helper was built for.
		if (helper == null || owner != BaseApplication.getInstance()) {
			owner = BaseApplication.getInstance();
			helper = new SQLiteOpenHelper(BaseApplication.getInstance(), "exam.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE paper(uid TEXT, paperId INTEGER, paperViewId TEXT, paperName TEXT, centerId TEXT,"
							+ " chapterId TEXT, questionCount INTEGER, PRIMARY KEY(uid, paperId))");
					db.execSQL("CREATE TABLE paper_part(partId TEXT PRIMARY KEY, centerId TEXT, paperViewId TEXT, partName TEXT)");
					// The AUTOINCREMENT _id is the tie-break PaperDao uses to find a paper's
					// latest record.
					db.execSQL("CREATE TABLE record(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, paperId INTEGER,"
							+ " centerId TEXT, score REAL, useTime INTEGER, doneCount INTEGER, recordTime TEXT, synced INTEGER)");
					// questionId is a text key, so rowid is separate from it. REPLACE deletes and
					// re-inserts, giving a question saved again a new, larger rowid.
					db.execSQL("CREATE TABLE question(questionId TEXT PRIMARY KEY, paperViewId TEXT, json TEXT)");
					db.execSQL("CREATE TABLE wrong(uid TEXT, questionId TEXT, PRIMARY KEY(uid, questionId))");
					db.execSQL("CREATE TABLE favorite(uid TEXT, questionId TEXT, siteCourseId TEXT, chapterId TEXT,"
							+ " paperViewId TEXT, PRIMARY KEY(uid, questionId))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// SQLiteOpenHelper keeps the database open after the first call, so each call returns the
		// same open instance.
		return helper.getWritableDatabase();
	}

	/** Keeps a downloaded question (its JSON) of a paper. */
	public static void saveQuestion(String questionId, String paperViewId, String json) {
		ContentValues v = new ContentValues();
		v.put("questionId", questionId);
		v.put("paperViewId", paperViewId);
		v.put("json", json);
		db().replace("question", null, v);
	}

	/** A paper's downloaded questions in the order they came. */
	public static ArrayList<ExamQuestion> getQuestions(String paperViewId) {
		ArrayList<ExamQuestion> questions = new ArrayList<ExamQuestion>();
		// rowid order is save order, so a question saved again moves to the end.
		Cursor c = db().rawQuery("SELECT json FROM question WHERE paperViewId=? ORDER BY rowid", new String[] { paperViewId });
		while (c.moveToNext()) {
			questions.add(new Gson().fromJson(c.getString(0), ExamQuestion.class));
		}
		c.close();
		return questions;
	}

	public static ExamQuestion getQuestion(String questionId) {
		Cursor c = db().rawQuery("SELECT json FROM question WHERE questionId=?", new String[] { questionId });
		try {
			// Gives null when the question was never downloaded.
			return c.moveToFirst() ? new Gson().fromJson(c.getString(0), ExamQuestion.class) : null;
		} finally {
			c.close();
		}
	}

	/** The name of a paper part (section), empty when it is not stored. */
	public static String getPartName(String partId) {
		Cursor c = db().rawQuery("SELECT partName FROM paper_part WHERE partId=?", new String[] { String.valueOf(partId) });
		try {
			// Gives an empty string rather than null, so callers never get null back.
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public static boolean isFavorite(String questionId, String uid) {
		Cursor c = db().rawQuery("SELECT 1 FROM favorite WHERE questionId=? AND uid=?", new String[] { questionId, uid });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public static void addFavorite(String siteCourseId, String chapterId, String paperViewId, String questionId, String uid) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("questionId", questionId);
		v.put("siteCourseId", siteCourseId);
		v.put("chapterId", chapterId);
		v.put("paperViewId", paperViewId);
		// There is one row per user and question, so favouriting again overwrites the course,
		// chapter and paper ids.
		db().replace("favorite", null, v);
	}

	public static void removeFavorite(String questionId, String uid) {
		// Deleting an absent favourite changes nothing.
		db().delete("favorite", "questionId=? AND uid=?", new String[] { questionId, uid });
	}

	/** Keeps a question the user answered wrong. */
	public static void addWrong(String questionId, String uid) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("questionId", questionId);
		db().replace("wrong", null, v);
	}

	/** The user's favourite (table "favorite") or wrongly answered (table "wrong") questions. */
	public static ArrayList<ExamQuestion> getQuestions(String table, String uid) {
		ArrayList<ExamQuestion> questions = new ArrayList<ExamQuestion>();
		// The inner join drops entries whose question is not in the question table. t.rowid orders
		// the rest by when they were last added.
		Cursor c = db().rawQuery("SELECT q.json FROM " + table + " t JOIN question q ON q.questionId=t.questionId"
				+ " WHERE t.uid=? ORDER BY t.rowid", new String[] { uid });
		while (c.moveToNext()) {
			questions.add(new Gson().fromJson(c.getString(0), ExamQuestion.class));
		}
		c.close();
		return questions;
	}
}
