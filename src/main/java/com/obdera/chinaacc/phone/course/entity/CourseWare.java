/*
 * A serializable bean of a course ware's ids, subject, title, address and lecture count, filled
 * through setters after construction; every field is a string and starts as null.
 */
package com.obdera.chinaacc.phone.course.entity;

import java.io.Serializable;

/**
 * A course ware (a class of a subject, e.g. 精讲班): its ids, its title, its address and its number of
 * lectures.
 */
public class CourseWare implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cwareId;
	private String cwid;
	private String subjectId;
	private String classTitle;
	private String cwareUrl;
	/**
	 * The lecture count is held as text and never parsed here, so any numeric check falls to the
	 * code that reads it.
	 */
	private String classNum;

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getCwid() {
		return cwid;
	}

	public void setCwid(String cwid) {
		this.cwid = cwid;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getClassTitle() {
		return classTitle;
	}

	public void setClassTitle(String classTitle) {
		this.classTitle = classTitle;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public String getClassNum() {
		return classNum;
	}

	public void setClassNum(String classNum) {
		this.classNum = classNum;
	}

	/**
	 * Returns the title alone, so an ArrayAdapter of course wares shows each title; an unset title
	 * yields null.
	 */
	@Override
	public String toString() {
		return classTitle;
	}
}
