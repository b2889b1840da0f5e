/*
 * Keeps FAQ threads, their photos and daily questions in static in-memory stores that the routes
 * registered with BackendServer read and write. /faq/ask adds a question to the thread named by
 * topicId, or opens a new thread numbered by the list size. answer() adds the answer fields that
 * /faq/topics and /faq/questions count to decide which threads other users may see. addDayTest()
 * stores a question under subject and day, plus an empty answer map under its id;
 * /faq/daytest/submit fills that map once per user, and /faq/daytest derives counts and the right
 * rate from it. clear() empties every store and resets the question counter.
 */
package com.obdera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Backend replacement (stand-in for the FAQ and daily-practice servers): question threads asked by
 * users (with their photos) and answered by teachers (a test's answer() call), and the daily
 * questions of each subject and day (put in by a test's addDayTest()) with the users' answers to
 * them, all kept in memory.
 */
public class FaqBackend {

	/** A question thread: the questions of one user on one subject, in order. */
	public static class Thread {
		public int topicId;
		public String uid;
		public String siteCourseId;
		public String questionType;
		public final List<JsonObject> questions = new CopyOnWriteArrayList<JsonObject>();
	}

	public static final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
	private static final List<byte[]> photos = new CopyOnWriteArrayList<byte[]>();
	private static final Map<String, JsonObject> dayTests = new ConcurrentHashMap<String, JsonObject>();
	/** The answers given, per daily question: uid to answer. */
	public static final Map<String, Map<String, String>> dayAnswers = new ConcurrentHashMap<String, Map<String, String>>();
	private static int questionIds;
	/** How often the daily questions were asked for. */
	public static final AtomicInteger dayTestRequests = new AtomicInteger();

	static void register(BackendServer server) {
		server.route("/faq/ask", r -> {
			if (r.param("uid").isEmpty() || r.param("content").trim().isEmpty()) {
				return "{\"code\":0,\"msg\":\"no user or no content\"}";
			}
			Thread thread = r.param("topicId").isEmpty() ? null : thread(r.param("topicId"));
			if (thread == null) {
				thread = new Thread();
				thread.topicId = threads.size() + 1;
				thread.uid = r.param("uid");
				thread.siteCourseId = r.param("siteCourseID");
				thread.questionType = r.param("url").isEmpty() && !r.param("QNo").isEmpty() ? "0" : "1";
				threads.add(thread);
			}
			JsonObject q = new JsonObject();
			q.addProperty("questionId", String.valueOf(++questionIds));
			q.addProperty("topicId", String.valueOf(thread.topicId));
			for (String key : new String[] { "uid", "title", "content", "type", "createTime" }) {
				q.addProperty(key, r.param(key));
			}
			q.addProperty("siteCourseId", r.param("siteCourseID"));
			q.addProperty("qNo", r.param("QNo"));
			if (r.files.containsKey("photo")) {
				photos.add(r.files.get("photo"));
				q.addProperty("photoUrl", BackendServer.BASE + "/faq/photo?id=" + photos.size());
			}
			thread.questions.add(q);
			return "{\"code\":1,\"topicId\":\"" + thread.topicId + "\",\"questionId\":\"" + questionIds + "\"}";
		});
		server.route("/faq/photo", r -> {
			r.body = photos.get(Integer.parseInt(r.param("id")) - 1);
			r.contentType = "image/jpeg";
			return "";
		});
		server.route("/faq/topics", r -> {
			JsonArray list = new JsonArray();
			boolean essence = "1".equals(r.param("essence"));
			for (int i = threads.size() - 1; i >= 0; i--) {
				Thread t = threads.get(i);
				int answers = answers(t);
				boolean course = r.param("siteCourseId").isEmpty() || t.siteCourseId.equals(r.param("siteCourseId"));
				if (course && (essence ? answers > 0 : t.uid.equals(r.param("uid")))) {
					JsonObject topic = new JsonObject();
					topic.addProperty("topicId", String.valueOf(t.topicId));
					topic.addProperty("boardId", t.uid);
					topic.addProperty("questionType", t.questionType);
					topic.addProperty("title", t.questions.get(0).get("title").getAsString());
					topic.addProperty("createTime", t.questions.get(0).get("createTime").getAsString());
					topic.addProperty("answerCount", answers);
					list.add(topic);
				}
			}
			return list.toString();
		});
		server.route("/faq/questions", r -> {
			Thread t = thread(r.param("topicId"));
			if (t == null || !(t.uid.equals(r.param("uid")) || answers(t) > 0)) {
				throw new IllegalArgumentException("no such thread for this user");
			}
			int size = Integer.parseInt(r.param("size"));
			int from = Integer.parseInt(r.param("page")) * size;
			JsonArray page = new JsonArray();
			for (int i = from; i < Math.min(from + size, t.questions.size()); i++) {
				page.add(t.questions.get(i));
			}
			return page.toString();
		});
		server.route("/faq/daytest", r -> {
			dayTestRequests.incrementAndGet();
			if (!AppBackend.md5(r.param("subjectId") + r.param("day") + r.param("uid") + AppBackend.setting("DAYTEST_KEY"))
					.equals(r.param("pkey"))) {
				return "{\"code\":0,\"msg\":\"bad key\"}";
			}
			JsonObject q = dayTests.get(r.param("subjectId") + "/" + r.param("day"));
			if (q == null) {
				return "{\"empty\":true}";
			}
			q = q.deepCopy();
			Map<String, String> given = dayAnswers.get(q.get("dayTestId").getAsString());
			int right = 0;
			for (String answer : given.values()) {
				right += answer.equals(q.get("rightAnswer").getAsString()) ? 1 : 0;
			}
			q.addProperty("answerCount", given.size());
			q.addProperty("rightRate", given.isEmpty() ? "0%" : right * 100 / given.size() + "%");
			q.addProperty("answered", given.containsKey(r.param("uid")));
			q.addProperty("userAnswer", given.get(r.param("uid")));
			return q.toString();
		});
		server.route("/faq/daytest/submit", r -> {
			if (!AppBackend.md5(r.param("uid") + r.param("dayTestId") + r.param("answer") + AppBackend.setting("DAYTEST_KEY"))
					.equals(r.param("pkey"))) {
				return "{\"code\":0,\"msg\":\"bad key\"}";
			}
			Map<String, String> given = dayAnswers.get(r.param("dayTestId"));
			if (given == null || r.param("answer").isEmpty() || given.containsKey(r.param("uid"))) {
				return "{\"code\":0,\"msg\":\"no such question, no answer or answered already\"}";
			}
			given.put(r.param("uid"), r.param("answer"));
			return "{\"code\":1}";
		});
	}

	private static Thread thread(String topicId) {
		for (Thread t : threads) {
			if (String.valueOf(t.topicId).equals(topicId)) {
				return t;
			}
		}
		return null;
	}

	private static int answers(Thread t) {
		int n = 0;
		for (JsonObject q : t.questions) {
			n += q.has("answer") ? 1 : 0;
		}
		return n;
	}

	/** A teacher answers a question. */
	public static void answer(String questionId, String text) {
		for (Thread t : threads) {
			for (JsonObject q : t.questions) {
				if (q.get("questionId").getAsString().equals(questionId)) {
					q.addProperty("answer", text);
					q.addProperty("answerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
				}
			}
		}
	}

	/**
	 * Puts in the daily question of a subject for a day (yyyy-MM-dd); type 1 single, 2 multiple, 3
	 * true/false; the options are lettered A, B, C... Answers its dayTestId.
	 */
	public static String addDayTest(String subjectId, String day, int type, String content, String rightAnswer,
			String analysis, String point, String... options) {
		String id = String.valueOf(dayTests.size() + 1);
		JsonObject q = new JsonObject();
		q.addProperty("dayTestId", id);
		q.addProperty("questionId", "d" + id);
		q.addProperty("paperId", subjectId);
		q.addProperty("title", "每日一练 " + day);
		q.addProperty("content", content);
		q.addProperty("type", type);
		q.addProperty("rightAnswer", rightAnswer);
		q.addProperty("analysis", analysis);
		JsonArray list = new JsonArray();
		for (int i = 0; i < options.length; i++) {
			JsonObject option = new JsonObject();
			option.addProperty("index", i);
			option.addProperty("value", String.valueOf((char) ('A' + i)));
			option.addProperty("content", options[i]);
			list.add(option);
		}
		q.add("options", list);
		JsonArray points = new JsonArray();
		JsonObject p = new JsonObject();
		p.addProperty("name", point);
		p.addProperty("level", 3);
		points.add(p);
		q.add("aboutPoints", points);
		dayTests.put(subjectId + "/" + day, q);
		dayAnswers.put(id, new ConcurrentHashMap<String, String>());
		return id;
	}

	/** Forgets every thread, photo and daily question (a test's fresh start). */
	public static void clear() {
		threads.clear();
		photos.clear();
		dayTests.clear();
		dayAnswers.clear();
		questionIds = 0;
	}
}
