/*
 * Builds the events server's list and post addresses from the configured EVENT_LIST and EVENT_POST
 * settings. The list address carries the common parameters as its query.
 */
package com.obdera.chinaacc.phone.user.util;

import android.content.Context;

import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The events server's addresses and the parameters every request carries (user, platform, version).
 */
public class UserParams {

	private final Context context;

	public UserParams(Context context) {
		this.context = context;
	}

	public Map<String, String> getCommonParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The uid and version name are read again on each call, so a new map always holds the
		// current values.
		params.put("uid", AppConfig.getUid());
		// The platform source is always sent as "1".
		params.put("platformSource", "1");
		params.put("version", PhoneUtil.getVersionName(context));
		return params;
	}

	public String getEventListUrl() {
		// Only the list address gets the common parameters. The post address at getEventPostUrl is
		// returned as configured.
		return UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("EVENT_LIST"), getCommonParams());
	}

	public String getEventPostUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("EVENT_POST");
	}
}
