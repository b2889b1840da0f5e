/*
 * Two-way sync of one user's exam records. First the rows not yet sent are read into a JSON array
 * and posted as form fields to the configured EXAM_RECORD_SYNC address. Then, if the answer's code
 * is 1, local rows are marked as sent and each server record missing here is added through
 * PaperDao. exchange blocks and can be called directly, as SyncThread does. sync runs it on a new
 * thread and reports the outcome to the handler.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.ui.RecordPaperActivity;
import com.obdera.frame.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Syncs the user's exam records with the server (setting EXAM_RECORD_SYNC): sends the records
 * not sent yet, keeps those the server has and this device lacks. The handler hears what 1 (done) or
 * 0 (failed).
 */
public class RecordSyncTask {

	/**
	 * Receives a single empty message per sync call, on whatever looper the handler was made with.
	 */
	private final Handler handler;

	public RecordSyncTask(RecordPaperActivity activity, Handler handler) {
		this.handler = handler;
	}

	public void sync(final String subjectId, final String uid, final String courseId) {
		new Thread() {
			@Override
			public void run() {
				// The network and database work run off the caller's thread. Only the result code
				// crosses back through the handler.
				handler.sendEmptyMessage(exchange(subjectId, uid, courseId) ? 1 : 0);
			}
		}.start();
	}

	/** Sends and takes the records now; true when the server answered. */
	public static boolean exchange(String subjectId, String uid, String courseId) {
		SQLiteDatabase db = ExamDbService.db();
		JsonArray sent = new JsonArray();
		// Only rows with synced=0 are sent, so a record goes up once unless the sync fails before
		// they are marked.
		Cursor c = db.rawQuery("SELECT paperId, centerId, score, useTime, doneCount, recordTime FROM record"
				+ " WHERE uid=? AND synced=0", new String[] { uid });
		while (c.moveToNext()) {
			sent.add(record(c.getInt(0), c.getString(1), c.getFloat(2), c.getInt(3), c.getInt(4), c.getString(5)));
		}
		c.close();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ConfigManager.getInstance().getProperties()
					.getProperty("EXAM_RECORD_SYNC")).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			// Every value is URL-encoded as UTF-8, including the JSON array, so quotes and braces
			// in the records survive the form body, e.g. records=%5B%7B%22paperId%22...
			out.write(("uid=" + URLEncoder.encode(uid, "UTF-8") + "&subjectId=" + URLEncoder.encode(subjectId, "UTF-8")
					+ "&courseId=" + URLEncoder.encode(courseId, "UTF-8") + "&records="
					+ URLEncoder.encode(sent.toString(), "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads until read returns -1 at end of stream, collecting the whole answer before
			// parsing.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
			// On any code other than 1, the method returns before anything is marked, so the same
			// unsynced rows are sent again next time.
			if (answer.get("code").getAsInt() != 1) {
				return false;
			}
			// Marks all of the user's rows as sent, across every subject and course.
			db.execSQL("UPDATE record SET synced=1 WHERE uid=?", new Object[] { uid });
			for (JsonElement element : answer.getAsJsonArray("records")) {
				JsonObject r = element.getAsJsonObject();
				// A server record counts as already here when a row matches its uid, paperId and
				// recordTime. Once added, a later sync finds it and does not add it twice.
				Cursor known = db.rawQuery("SELECT 1 FROM record WHERE uid=? AND paperId=? AND recordTime=?", new String[] {
						uid, String.valueOf(r.get("paperId").getAsInt()), r.get("recordTime").getAsString() });
				boolean isNew = !known.moveToFirst();
				known.close();
				if (isNew) {
					PaperDao.addRecord(uid, r.get("paperId").getAsInt(), r.get("centerId").getAsString(),
							r.get("score").getAsFloat(), r.get("useTime").getAsInt(), r.get("doneCount").getAsInt(),
							r.get("recordTime").getAsString(), true);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds one outgoing record with the same field names that are read back from the server's
	 * "records".
	 */
	private static JsonObject record(int paperId, String centerId, float score, int useTime, int doneCount, String time) {
		JsonObject r = new JsonObject();
		r.addProperty("paperId", paperId);
		r.addProperty("centerId", centerId);
		r.addProperty("score", score);
		r.addProperty("useTime", useTime);
		r.addProperty("doneCount", doneCount);
		r.addProperty("recordTime", time);
		return r;
	}
}
