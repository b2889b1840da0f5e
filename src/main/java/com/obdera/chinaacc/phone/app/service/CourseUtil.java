package com.obdera.chinaacc.phone.app.service;

/**
 * Course id forms.
 */
public class CourseUtil {

	/** The site course id without a "_" suffix (a course's variant), as the FAQ server takes it. */
	public static String getSiteCourseId(String cwId) {
		return cwId == null || cwId.indexOf('_') < 0 ? cwId : cwId.substring(0, cwId.indexOf('_'));
	}
}
