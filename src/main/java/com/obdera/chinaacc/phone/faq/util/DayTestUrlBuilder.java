/*
 * Builds the two signed daily-practice addresses from the app settings. Each method fills an
 * insertion-ordered map with its query parameters and adds a pkey hashed from some of those values
 * joined with the DAYTEST_KEY setting. It then hands the map and the endpoint setting to
 * UrlUtil.buildUrl.
 */
package com.obdera.chinaacc.phone.faq.util;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The daily-practice addresses: a subject's question of a day, and the answer given to one. Each
 * is signed with the daily-practice key (pkey, MD5).
 */
public class DayTestUrlBuilder {

	/**
	 * Reads the shared ConfigManager properties on every call, so both the key and the endpoints
	 * come from configuration.
	 */
	private static String setting(String key) {
		return ConfigManager.getInstance().getProperties().getProperty(key);
	}

	public String buildDayTestUrl(Context context, String subjectId, String day, String uid) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("subjectId", subjectId);
		params.put("day", day);
		params.put("uid", uid);
		// The signature covers subjectId, day and uid in that order, with the key appended;
		// reordering or changing any of them changes the pkey.
		params.put("pkey", HashUtil.hash(subjectId + day + uid + setting("DAYTEST_KEY")));
		return UrlUtil.buildUrl(setting("DAYTEST_API"), params);
	}

	public String buildSubmitUrl(Context context, String title, String uid, String questionId, String paperId,
			String userName, String answer, String isRight, String dayTestId, String source) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("title", title);
		params.put("uid", uid);
		params.put("questionId", questionId);
		params.put("paperId", paperId);
		params.put("userName", userName);
		params.put("answer", answer);
		params.put("isRight", isRight);
		params.put("dayTestId", dayTestId);
		params.put("source", source);
		// Only uid, dayTestId and answer go into this hash; the other parameters are sent but not
		// hashed.
		params.put("pkey", HashUtil.hash(uid + dayTestId + answer + setting("DAYTEST_KEY")));
		return UrlUtil.buildUrl(setting("DAYTEST_SUBMIT"), params);
	}
}
