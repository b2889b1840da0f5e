package com.obdera.frame.util;

import android.net.Uri;

import java.util.Map;

/**
 * Request URLs: base plus encoded query parameters.
 */
public class UrlUtil {

	public static String buildUrl(String base, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(base).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.build().toString();
	}
}
