package com.obdera.chinaacc.phone.app.request;

/**
 * What a sync fetches from the course server into the local store: the settings key of its address
 * and the query that reads the stored rows back.
 */
public enum SyncType {
	Major("COURSE_MAJOR_LIST", RequestType.Query_Major),
	Class_Sequence("COURSE_CLASS_SEQUENCE", null),
	Course("COURSE_LIST", RequestType.Query_Course),
	Cware("COURSE_CWARE_LIST", RequestType.Query_Cware),
	Video("COURSE_VIDEO_LIST", RequestType.Query_Video),
	/** The logout: the server ends the session; nothing is stored. */
	USER_OUT_LOGIN("USER_OUT_LOGIN", null);

	final String urlKey;
	final RequestType query;

	SyncType(String urlKey, RequestType query) {
		this.urlKey = urlKey;
		this.query = query;
	}
}
