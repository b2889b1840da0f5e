package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * One option of a question: its letter (value, e.g. "A"), its text, its 0-based position in the
 * question's option list (index) and its shown state (status: 0 not chosen, 3 chosen).
 */
public class QuestionOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;
	private String value;
	private String content;
	private int status;

	public int getIndex() {
		return index;
	}

	public String getValue() {
		return value;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
