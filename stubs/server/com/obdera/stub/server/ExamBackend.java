package com.obdera.stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The exam servers' replacement: the papers of exam centres with their parts and questions (put in
 * by tests), the users' records synced from their devices, and the study report computed from the
 * chapters a test gives a user. Requests signed with a wrong key get code 0.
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

	/** Papers per centre id: paperId, paperViewId, paperName, chapterId, questionCount. */
	public static final Map<String, List<Map<String, Object>>> papers = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** Paper parts per centre id: partId, centerId, paperViewId, partName. */
	public static final Map<String, List<Map<String, Object>>> parts = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** Questions per paper view id (ExamQuestion's fields). */
	public static final Map<String, List<Map<String, Object>>> questions = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** Records per user id and course id ("uid/courseId"). */
	public static final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<String, List<Map<String, Object>>>();

	/** The exams (exam centres) users may follow: centerId, centerName, siteCourseId, courseId. */
	public static final List<Map<String, Object>> centers = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The centre ids each user follows. */
	public static final Map<String, List<String>> follows = new ConcurrentHashMap<String, List<String>>();

	public static void addCenter(String centerId, String name, String siteCourseId, String courseId) {
		centers.add(map("centerId", centerId, "centerName", name, "siteCourseId", siteCourseId, "courseId", courseId));
	}

	public static void clear() {
		centers.clear();
		follows.clear();
		for (Map<?, ?> store : new Map<?, ?>[] { reports, papers, parts, questions, records }) {
			store.clear();
		}
	}

	private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> store, String key) {
		return store.computeIfAbsent(key, k -> new CopyOnWriteArrayList<Map<String, Object>>());
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	public static void addPaper(String centerId, int paperId, String viewId, String name, String chapterId) {
		list(papers, centerId).add(map("paperId", paperId, "paperViewId", viewId, "paperName", name, "chapterId", chapterId));
	}

	public static void addPart(String centerId, String viewId, String partId, String name) {
		list(parts, centerId).add(map("partId", partId, "centerId", centerId, "paperViewId", viewId, "partName", name));
	}

	/** A choice question (type 1 single, 2 multiple, 3 true/false) with its name; options are lettered A, B, ... */
	public static void addChoice(String viewId, String id, String name, String partId, int type, String content,
			String rightAnswer, float score, String... options) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < options.length; i++) {
			list.add(map("index", i, "value", String.valueOf((char) ('A' + i)), "content", options[i]));
		}
		list(questions, viewId).add(map("questionId", id, "name", name, "partId", partId, "type", type, "content", content,
				"rightAnswer", rightAnswer, "analysis", "本题答案为" + rightAnswer, "score", score, "options", list));
	}

	/** A short-answer question (no options): the user scores it on the reference answer. */
	public static void addShort(String viewId, String id, String name, String partId, String content, String answer, float score) {
		list(questions, viewId).add(map("questionId", id, "name", name, "partId", partId, "type", 4, "content", content,
				"rightAnswer", answer, "analysis", "参考答案：" + answer, "score", score));
	}

	private static boolean signed(BackendServer.Request r, String signed) throws Exception {
		return AppBackend.md5(signed + r.param("time") + AppBackend.setting("PERSONAL_KEY4")).equals(r.param("pkey"))
				&& "1".equals(r.param("platformSource"));
	}

	private static String answer(String name, Object value) {
		return new Gson().toJson(map("code", 1, name, value));
	}

	static void register(BackendServer server) {
		server.route("/exam/centers", r -> {
			// "follow" (1 or 0) saves one centre's choice; every call answers the centres with the user's choice
			List<String> followed = follows.computeIfAbsent(r.param("uid"), k -> new CopyOnWriteArrayList<String>());
			if ("follow".equals(r.param("action"))) {
				followed.remove(r.param("centerID"));
				if ("1".equals(r.param("follow"))) {
					followed.add(r.param("centerID"));
				}
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> center : centers) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(center);
				copy.put("followed", followed.contains(center.get("centerId")));
				list.add(copy);
			}
			return answer("exams", list);
		});
		server.route("/exam/qz/papers", r -> {
			if (!signed(r, r.param("centerID"))) {
				return "{\"code\":0}";
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> paper : list(papers, r.param("centerID"))) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(paper);
				copy.put("questionCount", list(questions, (String) paper.get("paperViewId")).size());
				list.add(copy);
			}
			return answer("papers", list);
		});
		server.route("/exam/qz/paperParts", r -> signed(r, "") ? answer("parts", list(parts, r.param("centerID")))
				: "{\"code\":0}");
		server.route("/exam/qz/paperQuestions", r -> signed(r, r.param("paperViewID"))
				? answer("questions", list(questions, r.param("paperViewID"))) : "{\"code\":0}");
		server.route("/exam/recordSync", r -> {
			// keeps the records the device sends that the server lacks, answers all of the user's
			List<Map<String, Object>> kept = list(records, r.param("uid") + "/" + r.param("courseId"));
			for (Map<String, Object> record : new Gson().<List<Map<String, Object>>>fromJson(
					r.param("records"), new TypeToken<List<Map<String, Object>>>() {
					}.getType())) {
				if (!kept.contains(record)) {
					kept.add(record);
				}
			}
			return answer("records", kept);
		});
		server.route("/report/zygj", r -> {
			// the total: the share of all possible points the user got, out of 100
			float got = 0, possible = 0;
			List<Chapter> chapters = reports.getOrDefault(r.param("uid"), new ArrayList<Chapter>());
			for (Chapter c : chapters) {
				got += c.learnSelfScore + c.chapterSelfScore;
				possible += c.learnScore + c.chapterScore;
			}
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("assessmentTotalScore", possible == 0 ? 0 : 100 * got / possible);
			answer.put("chapterReportList", chapters);
			return new Gson().toJson(answer);
		});
	}
}
