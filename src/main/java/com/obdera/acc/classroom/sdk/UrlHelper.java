/*
 * Builds the news detail address by appending the id and version, as given, to the NEWS_DETAIL
 * setting.
 */
package com.obdera.acc.classroom.sdk;

import com.obdera.frame.config.ConfigManager;

/**
 * Addresses of the news server.
 */
public class UrlHelper {

	public static String getInfoDetailUrl(String id, String version) {
		return ConfigManager.getInstance().getProperties().getProperty("NEWS_DETAIL") + "?id=" + id + "&version=" + version;
	}
}
