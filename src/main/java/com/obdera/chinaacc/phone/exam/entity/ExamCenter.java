/*
 * Holds one centre's id, name and two course ids, all set only by the constructor. It is
 * Serializable so PaperAdapter can pass it to the exam screen as the "center" Intent extra.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/** An exam centre: the question bank of one course. */
public class ExamCenter implements Serializable {

	/**
	 * A fixed version, so serialized copies stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private String centerId;
	private String centerName;
	private String siteCourseId;
	private String courseId;

	public ExamCenter(String centerId, String centerName, String siteCourseId, String courseId) {
		this.centerId = centerId;
		this.centerName = centerName;
		this.siteCourseId = siteCourseId;
		this.courseId = courseId;
	}

	public String getCenterId() {
		return centerId;
	}

	public String getCenterName() {
		return centerName;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public String getCourseId() {
		return courseId;
	}
}
