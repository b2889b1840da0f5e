package com.obdera.analytics;

/**
 * The app's study-event log. The analytics service it reports to cannot be had, so nothing is
 * kept; release is where a logged-out user's pending events end.
 */
public class EventLogger {

	public static void release() {
	}
}
