/*
 * Holds the six string values that identify the course to continue and where to play it; the
 * constructor sets them all and only getters read them, as the class has no setter.
 */
package com.obdera.chinaacc.phone.course.entity;

/** The course to continue: the subject, the course ware and the lecture last studied in it. */
public class Course {

	private String subjectId;
	private String cwareId;
	private String cwId;
	private String cName;
	private String cwareUrl;
	private String videoId;

	/**
	 * Arguments are stored as given, with no null or empty check, so a getter returns null for any
	 * value passed as null.
	 */
	public Course(String subjectId, String cwareId, String cwId, String cName, String cwareUrl, String videoId) {
		this.subjectId = subjectId;
		this.cwareId = cwareId;
		this.cwId = cwId;
		this.cName = cName;
		this.cwareUrl = cwareUrl;
		this.videoId = videoId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public String getCwId() {
		return cwId;
	}

	public String getCName() {
		return cName;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public String getVideoId() {
		return videoId;
	}
}
