package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * A paper of an exam centre (bound from the server's JSON by field name), with the user's state:
 * questions not yet done and the last record's score (-1: none) and time.
 */
public class ExamPaper implements Serializable {

	private static final long serialVersionUID = 1L;

	private int paperId;
	private String paperViewId;
	private String paperName;
	private String chapterId;
	private int questionCount;
	private int undoneCount;
	private float recordScore = -1;
	private String recordTime;

	public ExamPaper(int paperId, String paperViewId, String paperName, String chapterId, int questionCount) {
		this.paperId = paperId;
		this.paperViewId = paperViewId;
		this.paperName = paperName;
		this.chapterId = chapterId;
		this.questionCount = questionCount;
	}

	public int getPaperId() {
		return paperId;
	}

	public String getPaperViewId() {
		return paperViewId;
	}

	public String getPaperName() {
		return paperName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public int getUndoneCount() {
		return undoneCount;
	}

	public void setUndoneCount(int undoneCount) {
		this.undoneCount = undoneCount;
	}

	public float getRecordScore() {
		return recordScore;
	}

	public void setRecordScore(float recordScore) {
		this.recordScore = recordScore;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
}
