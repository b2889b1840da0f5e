package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.frame.task.TaskCallback;

import java.util.ArrayList;

/**
 * Fetches an exam centre's papers, stores them for the user and sends the screen message 22
 * (obj: the centre id) to show them.
 */
public class PaperTask extends ExamRequest {

	private final String eid;
	private final Handler handler;

	public PaperTask(String eid, Handler handler, Context context, String url, TaskCallback<Void> callback) {
		super(url, callback);
		this.eid = eid;
		this.handler = handler;
	}

	@Override
	void store(JsonObject answer) {
		ArrayList<ExamPaper> papers = new Gson().fromJson(answer.get("papers"), new TypeToken<ArrayList<ExamPaper>>() {
		}.getType());
		PaperDao.savePapers(eid, PageExtra.getUid(), papers);
		handler.sendMessage(handler.obtainMessage(22, eid));
	}
}
