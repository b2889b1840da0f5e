package com.obdera.chinaacc.phone.faq.util;

import java.util.HashMap;

/**
 * The parameters every question sends: who asks (uid, session id), the course, the exam item or
 * lesson point (QNo), the page it was asked from (url) and the place in the app (from), and the
 * exam paper's name when there is one.
 */
public class AskParamsBuilder {

	public HashMap<String, String> build(String uid, String sid, String siteCourseId, String qNo, String url,
			String from, String paperName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("siteCourseID", siteCourseId);
		params.put("QNo", qNo);
		params.put("url", url);
		params.put("from", from);
		params.put("paperName", paperName);
		return params;
	}
}
