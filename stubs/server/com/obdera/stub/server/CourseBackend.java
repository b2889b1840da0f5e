package com.obdera.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The course server's replacement: majors and their areas, subjects (courses), course wares with their
 * class sequence and lectures, next-begin times, study records, question banks and answered questions,
 * all from an in-memory store. Purchases are "not bought" until a test calls {@link #markBought}.
 */
public class CourseBackend {

	/** A row of the store: field name to value, in order. */
	static class Row extends LinkedHashMap<String, String> {
		Row(String... pairs) {
			for (int i = 0; i < pairs.length; i += 2) {
				put(pairs[i], pairs[i + 1]);
			}
		}
	}

	static final List<Row> majors = new ArrayList<Row>();
	static final List<Row> areas = new ArrayList<Row>();
	static final List<Row> classes = new ArrayList<Row>();
	static final List<Row> subjects = new ArrayList<Row>();
	static final List<Row> cwares = new ArrayList<Row>();
	static final List<Row> videos = new ArrayList<Row>();
	static final List<Row> papers = new ArrayList<Row>();
	static final List<Row> faqs = new ArrayList<Row>();
	static final List<Row> records = new CopyOnWriteArrayList<Row>();
	static final Set<String> bought = ConcurrentHashMap.newKeySet();
	/** The lecture each user studied last in a subject ("userID|subjectID" to a video row). */
	static final Map<String, Row> lastVideo = new ConcurrentHashMap<String, Row>();
	/** The parameters of each next-begin-time request that came with a valid signature. */
	public static final List<Map<String, String>> nextBeginTimeCalls = new CopyOnWriteArrayList<Map<String, String>>();

	static {
		majors.add(new Row("id", "1", "name", "初级会计职称"));
		majors.add(new Row("id", "2", "name", "中级会计职称"));
		majors.add(new Row("id", "65", "name", "会计从业资格"));
		for (String area : new String[] { "北京", "上海", "广东" }) {
			areas.add(new Row("id", String.valueOf(areas.size() + 1), "majorID", "65", "name", area));
		}
		String[] classNames = { "基础班", "精讲班", "串讲班" };
		for (int i = 0; i < classNames.length; i++) {
			classes.add(new Row("name", classNames[i], "seq", String.valueOf(i + 1)));
		}
		subject("101", "1", "初级会计实务", "");
		subject("102", "1", "经济法基础", "");
		subject("201", "2", "中级会计实务", "294");
		subject("6501", "65", "会计基础", "");
		for (Row s : subjects) {
			String id = s.get("subjectID");
			// the classes come in the reverse of their sequence: the app orders them
			for (int c = classNames.length - 1; c >= 0; c--) {
				String cwareId = id + (9 - c);
				cwares.add(new Row("cwareID", cwareId, "cwID", "cw" + cwareId, "subjectID", id, "cwareName",
						s.get("subjectName") + classNames[c], "cwareUrl", BackendServer.BASE + "/course/cware/" + cwareId,
						"classNum", "3", "className", classNames[c], "openTime", "2027-0" + (c + 3) + "-01 19:00:00"));
				for (int v = 1; v <= 3; v++) {
					videos.add(new Row("videoID", cwareId + v, "cwareID", cwareId, "videoName", "第" + v + "讲", "free",
							v == 1 ? "1" : "0"));
				}
			}
			papers.add(new Row("subjectID", id, "paperName", s.get("subjectName") + "模拟试题（一）", "questionCount", "60"));
			faqs.add(new Row("subjectID", id, "title", s.get("subjectName") + "：考试范围以哪一年的教材为准？"));
		}
	}

	private static void subject(String id, String majorId, String name, String status) {
		subjects.add(new Row("subjectID", id, "majorID", majorId, "subjectName", name, "extra", "", "status", status));
	}

	/** The major a subject belongs to; empty for a subject not in the store. */
	static String majorOf(String subjectId) {
		for (Row s : subjects) {
			if (s.get("subjectID").equals(subjectId)) {
				return s.get("majorID");
			}
		}
		return "";
	}

	/** Marks a subject's course bought by a user (a test's own call). */
	public static void markBought(String userId, String subjectId) {
		bought.add(userId + "|" + subjectId);
	}

	/** Notes that a user studied a lecture of a subject (what the player would report). */
	public static void recordStudy(String userId, String subjectId, String videoName, String time) {
		records.add(new Row("userID", userId, "subjectID", subjectId, "videoName", videoName, "studyTime", time));
	}

	/** Notes the lecture a user studied last (what the player would report); the next-begin batch names it. */
	public static void studied(String userId, String videoId) {
		for (Row video : videos) {
			for (Row cware : cwares) {
				if (video.get("videoID").equals(videoId) && cware.get("cwareID").equals(video.get("cwareID"))) {
					lastVideo.put(userId + "|" + cware.get("subjectID"), new Row("videoID", videoId, "cwareID", cware.get("cwareID"),
							"cwID", cware.get("cwID"), "cwareName", cware.get("cwareName"), "cwareUrl", cware.get("cwareUrl")));
				}
			}
		}
	}

	static void register(BackendServer server) {
		String api = "/course/mobile/";
		server.route(api + "majorList.shtm", r -> list(majors, null, null));
		server.route(api + "classSequence.shtm", r -> list(classes, null, null));
		server.route(api + "areaList.shtm", r -> list(areas, "majorID", r.param("majorID")));
		server.route(api + "courseList.shtm", r -> {
			List<Row> rows = new ArrayList<Row>();
			for (Row s : subjects) {
				if (r.param("majorID").isEmpty() || s.get("majorID").equals(r.param("majorID"))) {
					Row row = new Row();
					row.putAll(s);
					row.put("bought", bought.contains(r.param("userID") + "|" + s.get("subjectID")) ? "1" : "0");
					rows.add(row);
				}
			}
			return list(rows, null, null);
		});
		server.route(api + "cwareList.shtm", r -> list(cwares, "subjectID", r.param("subjectID")));
		server.route(api + "openCourse.shtm", r -> {
			List<Row> rows = new ArrayList<Row>(cwares);
			rows.sort((a, b) -> a.get("openTime").compareTo(b.get("openTime")));
			return list(rows, "subjectID", r.param("subjectID"));
		});
		server.route(api + "videoList.shtm", r -> list(videos, "cwareID", r.param("cwareID")));
		server.route(api + "questionBank.shtm", r -> list(papers, "subjectID", r.param("subjectID")));
		server.route(api + "faqList.shtm", r -> list(faqs, "subjectID", r.param("subjectID")));
		server.route(api + "studyRecord.shtm", r -> {
			List<Row> rows = new ArrayList<Row>();
			for (Row record : records) {
				if (record.get("userID").equals(r.param("userID"))) {
					rows.add(record);
				}
			}
			return list(rows, "subjectID", r.param("subjectID"));
		});
		server.route(api + "getNextBeginTimeBatch.shtm", r -> {
			String expected = AppBackend.md5(r.param("userID") + r.param("eduSubjectID") + r.param("platformSource")
					+ r.param("time") + r.param("version") + AppBackend.setting("PERSONAL_KEY3"));
			if (!expected.equals(r.param("pkey"))) {
				return "{\"code\":0,\"msg\":\"bad key\"}";
			}
			nextBeginTimeCalls.add(r.params);
			// the earliest opening of each subject's classes (every subject's when none is given)
			Map<String, Row> next = new LinkedHashMap<String, Row>();
			for (Row cware : cwares) {
				String subject = cware.get("subjectID");
				if ((r.param("eduSubjectID").isEmpty() || subject.equals(r.param("eduSubjectID")))
						&& (!next.containsKey(subject) || next.get(subject).get("nextBeginTime").compareTo(cware.get("openTime")) > 0)) {
					next.put(subject, new Row("subjectID", subject, "nextBeginTime", cware.get("openTime")));
				}
			}
			for (Row row : next.values()) {
				Row last = lastVideo.get(r.param("userID") + "|" + row.get("subjectID"));
				if (last != null) {
					row.putAll(last);
				}
			}
			return list(new ArrayList<Row>(next.values()), null, null);
		});
		server.route("/page/onlineService.html", r -> {
			r.contentType = "text/html; charset=utf-8";
			return "<html><head><title>在线客服</title></head><body><h1>在线客服</h1></body></html>";
		});
	}

	/** {"code":1,"list":[...]} of the rows whose field has the value (all when no field is given). */
	static String list(List<Row> rows, String field, String value) {
		StringBuilder json = new StringBuilder("{\"code\":1,\"list\":[");
		boolean first = true;
		for (Row row : rows) {
			if (field != null && !value.equals(row.get(field))) {
				continue;
			}
			json.append(first ? "" : ",").append('{');
			boolean firstField = true;
			for (Map.Entry<String, String> e : row.entrySet()) {
				json.append(firstField ? "" : ",").append('"').append(e.getKey()).append("\":\"")
						.append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
				firstField = false;
			}
			json.append('}');
			first = false;
		}
		return json.append("]}").toString();
	}
}
