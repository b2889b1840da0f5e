package com.obdera.chinaacc.phone.exam.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.frame.task.TaskCallback;

/**
 * Fetches the parts (卷型: the sections a paper's questions fall in) of an exam centre's papers and
 * stores them, so a question can show its part's name.
 */
public class PaperPartTask extends ExamRequest {

	public PaperPartTask(Handler handler, Context context, String url, TaskCallback<Void> callback) {
		super(url, callback);
	}

	@Override
	void store(JsonObject answer) {
		SQLiteDatabase db = ExamDbService.db();
		for (JsonElement element : answer.getAsJsonArray("parts")) {
			JsonObject part = element.getAsJsonObject();
			ContentValues v = new ContentValues();
			v.put("partId", part.get("partId").getAsString());
			v.put("centerId", part.get("centerId").getAsString());
			v.put("paperViewId", part.get("paperViewId").getAsString());
			v.put("partName", part.get("partName").getAsString());
			db.replace("paper_part", null, v);
		}
	}
}
