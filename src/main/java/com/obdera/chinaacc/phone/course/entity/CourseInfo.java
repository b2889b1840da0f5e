package com.obdera.chinaacc.phone.course.entity;

import com.obdera.chinaacc.phone.app.data.SubjectInfo;

/**
 * A course of the course list: its subject, the subject's extra data, its status (294 marks a
 * special course) and whether the user has bought it.
 */
public class CourseInfo extends SubjectInfo {

	private static final long serialVersionUID = 1L;

	private String subjectExtra;
	private String status;
	private boolean bought;

	public String getSubjectExtra() {
		return subjectExtra;
	}

	public void setSubjectExtra(String subjectExtra) {
		this.subjectExtra = subjectExtra;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isBought() {
		return bought;
	}

	public void setBought(boolean bought) {
		this.bought = bought;
	}
}
