package com.obdera.chinaacc.phone.faq.bean;

import java.io.Serializable;

/**
 * A question thread on the server: the first question the user asked and the questions and
 * answers that follow it. boardId is the asking user's board (the uid); questionType "0" is a
 * question on an exam item, "1" one on a course.
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topicId;
	private String boardId;
	private String questionType;
	private String title;
	private String createTime;
	private int answerCount;

	public String getTopicId() {
		return topicId;
	}

	public String getBoardId() {
		return boardId;
	}

	public String getQuestionType() {
		return questionType;
	}

	public String getTitle() {
		return title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getAnswerCount() {
		return answerCount;
	}
}
