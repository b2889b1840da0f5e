package com.obdera.chinaacc.phone.app.service;

import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.frame.config.ConfigManager;

/**
 * The purchase rules of the courses, on the local course store.
 */
public class CourseService {

	/** A user is authorised for a subject's course when the last course sync said it is bought. */
	public static boolean checkAuthorized(String subjectId, String userId) {
		return CourseDb.getPurchaseState(subjectId, userId) == 1;
	}

	/** Online study: the user has bought the subject, so every lecture plays and the study is recorded. */
	public static boolean isOnlineStudy(String subjectId, String userId) {
		return checkAuthorized(subjectId, userId);
	}

	/** A subject listed in the setting "specialSubjects" (its lectures take the app's channel). */
	public static boolean isSpecialSubject(String subjectId) {
		String list = ConfigManager.getInstance().getProperties().getProperty("specialSubjects", "");
		return subjectId != null && ("," + list + ",").contains("," + subjectId + ",");
	}
}
