package com.obdera.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The exam servers' replacement: the study report, computed from the chapters a test gives a user.
 */
public class ExamBackend {

	/** A chapter of a user's study report: progress 0-100 and the scores got and possible. */
	public static class Chapter {
		public int smallListID;
		public String smallListName;
		public float learnProgress, learnSelfScore, learnScore, chapterSelfScore, chapterScore;
	}

	/** Report chapters per user id. */
	public static final Map<String, List<Chapter>> reports = new ConcurrentHashMap<String, List<Chapter>>();

	public static void addChapter(String uid, int id, String name, float progress, float learnSelf, float learn,
			float chapterSelf, float chapter) {
		Chapter c = new Chapter();
		c.smallListID = id;
		c.smallListName = name;
		c.learnProgress = progress;
		c.learnSelfScore = learnSelf;
		c.learnScore = learn;
		c.chapterSelfScore = chapterSelf;
		c.chapterScore = chapter;
		reports.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Chapter>()).add(c);
	}

	static void register(BackendServer server) {
		server.route("/report/zygj", r -> {
			// the total: the share of all possible points the user got, out of 100
			float got = 0, possible = 0;
			List<Chapter> chapters = reports.getOrDefault(r.param("uid"), new ArrayList<Chapter>());
			for (Chapter c : chapters) {
				got += c.learnSelfScore + c.chapterSelfScore;
				possible += c.learnScore + c.chapterScore;
			}
			Map<String, Object> answer = new java.util.HashMap<String, Object>();
			answer.put("assessmentTotalScore", possible == 0 ? 0 : 100 * got / possible);
			answer.put("chapterReportList", chapters);
			return new com.google.gson.Gson().toJson(answer);
		});
	}
}
