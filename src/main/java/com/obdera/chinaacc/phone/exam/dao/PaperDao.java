/*
 * Static SQLite access for the paper and record tables, through ExamDbService.db(). savePapers
 * swaps a centre's stored list for a new one. Both paper queries go through query(), which adds
 * three lookups of the user's latest record for each paper: done count, score and time. Records
 * are only inserted here, so the newest record per user and paper stands for the paper's state.
 */
package com.obdera.chinaacc.phone.exam.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The papers of an exam centre as stored for a user, and the user's records of them (the last
 * record of a paper gives its score, time and the questions done).
 */
public class PaperDao {

	public static boolean hasPapers(String centerId, String uid) {
		Cursor c = ExamDbService.db().rawQuery("SELECT count(*) FROM paper WHERE centerId=? AND uid=?",
				new String[] { centerId, uid });
		try {
			// A count of 0, or an empty cursor, gives false.
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/** Replaces the centre's stored papers with the server's list. */
	public static void savePapers(String centerId, String uid, List<ExamPaper> papers) {
		SQLiteDatabase db = ExamDbService.db();
		// If anything throws before setTransactionSuccessful, endTransaction rolls back the delete
		// as well, so the old list stays.
		db.beginTransaction();
		try {
			// Only the rows of this centre and user are cleared; other centres' papers stay.
			db.delete("paper", "centerId=? AND uid=?", new String[] { centerId, uid });
			for (ExamPaper paper : papers) {
				ContentValues v = new ContentValues();
				v.put("uid", uid);
				v.put("centerId", centerId);
				v.put("paperId", paper.getPaperId());
				v.put("paperViewId", paper.getPaperViewId());
				v.put("paperName", paper.getPaperName());
				v.put("chapterId", paper.getChapterId());
				v.put("questionCount", paper.getQuestionCount());
				db.insert("paper", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The centre's papers with the user's undone count and last record. */
	public static ArrayList<ExamPaper> getPapers(String centerId, String uid) {
		return query("SELECT paperId, paperViewId, paperName, chapterId, questionCount FROM paper"
				+ " WHERE centerId=? AND uid=? ORDER BY paperId", centerId, uid);
	}

	/** The centre's papers the user has a record of. */
	public static ArrayList<ExamPaper> getRecordPapers(String centerId, String uid) {
		// Records are matched by user and paper id alone, not by centre.
		return query("SELECT paperId, paperViewId, paperName, chapterId, questionCount FROM paper p"
				+ " WHERE centerId=? AND uid=? AND EXISTS (SELECT 1 FROM record r WHERE r.uid=p.uid AND r.paperId=p.paperId)"
				+ " ORDER BY paperId", centerId, uid);
	}

	private static ArrayList<ExamPaper> query(String sql, String centerId, String uid) {
		ArrayList<ExamPaper> papers = new ArrayList<ExamPaper>();
		Cursor c = ExamDbService.db().rawQuery(sql, new String[] { centerId, uid });
		while (c.moveToNext()) {
			// The column order in both SELECTs must match these positions: paperId, paperViewId,
			// paperName, chapterId, questionCount.
			ExamPaper paper = new ExamPaper(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4));
			// With no record the done count is 0, so all questions count as undone. A paper of 50
			// questions whose last record has 30 done gives 20.
			paper.setUndoneCount(paper.getQuestionCount() - getDoneCount(uid, paper.getPaperId()));
			paper.setRecordScore(getRecordScore(uid, paper.getPaperId()));
			paper.setRecordTime(getRecordTime(uid, paper.getPaperId()));
			papers.add(paper);
		}
		c.close();
		return papers;
	}

	/** Saves a submitted paper's record; gives its id. */
	public static int addRecord(String uid, int paperId, String centerId, float score, int useTime, int doneCount,
			String recordTime, boolean synced) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("paperId", paperId);
		v.put("centerId", centerId);
		v.put("score", score);
		v.put("useTime", useTime);
		v.put("doneCount", doneCount);
		v.put("recordTime", recordTime);
		v.put("synced", synced ? 1 : 0);
		// SQLite's insert gives the new _id, or -1 if the row could not be inserted.
		return (int) ExamDbService.db().insert("record", null, v);
	}

	public static int getDoneCount(String uid, int paperId) {
		String done = lastRecord("doneCount", uid, paperId);
		// The column comes back as text and is parsed; no record gives 0.
		return done == null ? 0 : Integer.parseInt(done);
	}

	/** The last record's score, -1 when there is none. */
	public static float getRecordScore(String uid, int paperId) {
		String score = lastRecord("score", uid, paperId);
		// -1 matches ExamPaper's default and the row adapter's negative check for a paper with no
		// record.
		return score == null ? -1 : Float.parseFloat(score);
	}

	public static String getRecordTime(String uid, int paperId) {
		return lastRecord("recordTime", uid, paperId);
	}

	private static String lastRecord(String column, String uid, int paperId) {
		// recordTime is ordered as text, newest first. Records with the same time fall back to the
		// highest _id, which is the one inserted last.
		Cursor c = ExamDbService.db().rawQuery("SELECT " + column + " FROM record WHERE uid=? AND paperId=?"
				+ " ORDER BY recordTime DESC, _id DESC LIMIT 1", new String[] { uid, String.valueOf(paperId) });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
