package com.obdera.acc.classroom.sdk;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The study report's address (setting REPORT_ZYGJ) for a user and, when given, a course ware.
 */
public class SdkUrlBuilder {

	public static String buildUrl(String uid, String cwId, String cwareId, String appInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("cwID", cwId == null ? "" : cwId);
		params.put("cwareID", cwareId == null ? "" : cwareId);
		params.put("appInfo", appInfo);
		return UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("REPORT_ZYGJ"), params);
	}
}
