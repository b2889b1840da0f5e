/*
 * Serializable id-and-name pair for one subject, so it can be passed between screens.
 */
package com.obdera.chinaacc.phone.app.data;

import java.io.Serializable;

/**
 * A subject (科目) of a major: its id and its name.
 */
public class SubjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subjectId;
	private String subjectName;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Adapters that render items by toString, such as ArrayAdapter, show the name; it is null
	 * until set.
	 */
	@Override
	public String toString() {
		return subjectName;
	}
}
