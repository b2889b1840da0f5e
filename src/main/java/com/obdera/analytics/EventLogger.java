package com.obdera.analytics;

import com.obdera.analytics.event.EventType;
import com.obdera.frame.log.Logger;

import java.util.Arrays;

/**
 * The app's study-event log. The analytics service it reports to cannot be had, so the events go
 * to the app's log only; release is where a logged-out user's pending events end.
 */
public class EventLogger {

	public static void release() {
	}

	public static void logEvent(String uid, String cwareId, String videoId, EventType type, String... values) {
		Logger.info("EventLogger", type + " uid=" + uid + " cware=" + cwareId + " video=" + videoId + " "
				+ Arrays.toString(values));
	}

	public static void logDownload(String uid, String cwareId, String videoId) {
		Logger.info("EventLogger", "download uid=" + uid + " cware=" + cwareId + " video=" + videoId);
	}
}
