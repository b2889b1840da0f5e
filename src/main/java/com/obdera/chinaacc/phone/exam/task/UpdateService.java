/*
 * Downloads the questions of every paper stored for the current user under one exam centre, one
 * paper request at a time, and saves each question locally. The work runs on a new thread. The
 * static currentCenterId tells other code which centre is in progress, and broadcasts report the
 * start and the end. The service stops itself after each download.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Downloads the questions of every stored paper of an exam centre (extras updateExam, centerID),
 * so the papers open without the network. Broadcasts "updatePaper" with the centre and cmd 2
 * (downloading), 1 (done) or -1 (failed).
 */
public class UpdateService extends Service {

	/** The centre being downloaded, -1 when none. */
	public static int currentCenterId = -1;

	/**
	 * Start-only service; binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without updateExam=true, does nothing and starts no thread.
		if (intent != null && intent.getBooleanExtra("updateExam", false)) {
			final int centerId = intent.getIntExtra("centerID", -1);
			// Set on the main thread before the download starts. It is reset to -1 before the
			// final broadcast, so receivers already see no download in progress.
			currentCenterId = centerId;
			broadcast(centerId, 2);
			new Thread() {
				@Override
				public void run() {
					boolean done = download(String.valueOf(centerId));
					currentCenterId = -1;
					broadcast(centerId, done ? 1 : -1);
					// Stops the service once this download ends, whichever way it ends.
					stopSelf();
				}
			}.start();
		}
		// After the process is killed, the system does not recreate the service with a null
		// intent.
		return START_NOT_STICKY;
	}

	private void broadcast(int centerId, int cmd) {
		sendBroadcast(new Intent("updatePaper").putExtra("centerID", centerId).putExtra("cmd", cmd));
	}

	private boolean download(String centerId) {
		try {
			Properties props = ConfigManager.getInstance().getProperties();
			// The same date string goes into both the pkey hash and the time parameter.
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (ExamPaper paper : PaperDao.getPapers(centerId, PageExtra.getUid())) {
				Map<String, String> params = new HashMap<String, String>();
				// The key is a hash of the paper's view id, then the date, then the configured
				// PERSONAL_KEY4, joined in that order.
				params.put("pkey", HashUtil.hash(paper.getPaperViewId() + date + props.getProperty("PERSONAL_KEY4")));
				params.put("time", date);
				params.put("paperViewID", paper.getPaperViewId());
				params.put("platformSource", "1");
				String url = UrlUtil.buildUrl(props.getProperty("examapi")
						+ props.getProperty("EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE"), params);
				JsonObject answer = JsonParser.parseString(read(url)).getAsJsonObject();
				// One failed paper ends the whole centre with -1. Questions saved for earlier
				// papers stay stored.
				if (answer.get("code").getAsInt() != 1) {
					return false;
				}
				for (JsonElement question : answer.getAsJsonArray("questions")) {
					ExamDbService.saveQuestion(question.getAsJsonObject().get("questionId").getAsString(),
							paper.getPaperViewId(), question.toString());
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the whole response body into memory and decodes it as UTF-8.
	 */
	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
