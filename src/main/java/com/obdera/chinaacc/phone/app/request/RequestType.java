package com.obdera.chinaacc.phone.app.request;

/**
 * A query of the local course store, with the parameter that selects its rows (none for the majors).
 */
public enum RequestType {
	Query_Major(null), Query_Course("majorID"), Query_Cware("subjectID"), Query_Video("cwareID");

	final String paramKey;

	RequestType(String paramKey) {
		this.paramKey = paramKey;
	}
}
