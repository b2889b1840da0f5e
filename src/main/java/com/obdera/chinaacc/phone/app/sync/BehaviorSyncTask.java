package com.obdera.chinaacc.phone.app.sync;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinaacc.phone.app.service.StudyRecordService;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Syncs the study behaviour data (the player's study records, setting "studyRecordUploadUrl"); posts 3 when done. */
class BehaviorSyncTask extends SyncTask {
	BehaviorSyncTask(Context context, Handler handler) {
		super(context, handler, 3);
	}

	/** Uploads the kept records as form field "records" (a JSON list); they are dropped once the server answers code 1. */
	@Override
	void sync() {
		try {
			JSONArray records = StudyRecordService.getRecords();
			if (records.length() == 0) {
				return;
			}
			HttpURLConnection c = (HttpURLConnection) new URL(ConfigManager.getInstance().getProperties()
					.getProperty("studyRecordUploadUrl")).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("records=" + URLEncoder.encode(records.toString(), "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				answer.write(buf, 0, n);
			}
			in.close();
			if (new JSONObject(answer.toString("UTF-8")).optInt("code") == 1) {
				StudyRecordService.clear();
			}
		} catch (Exception e) {
			Logger.error("SYNC", "study records: " + e);
		}
	}
}
