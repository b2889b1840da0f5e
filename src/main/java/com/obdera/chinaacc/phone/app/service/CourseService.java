package com.obdera.chinaacc.phone.app.service;

import com.obdera.chinaacc.phone.course.db.CourseDb;

/**
 * The purchase rules of the courses, on the local course store.
 */
public class CourseService {

	/** A user is authorised for a subject's course when the last course sync said it is bought. */
	public static boolean checkAuthorized(String subjectId, String userId) {
		return CourseDb.getPurchaseState(subjectId, userId) == 1;
	}
}
