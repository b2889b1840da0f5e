package com.obdera.chinaacc.phone.app.helper;

/** Subject facts of the logged-in user. */
public class SubjectHelper {

	/** The id of a user's subject selection, e.g. uid "12" and subject "3" give "12_3". */
	public static String createSid(String subjectId, String uid) {
		return uid + "_" + subjectId;
	}
}
