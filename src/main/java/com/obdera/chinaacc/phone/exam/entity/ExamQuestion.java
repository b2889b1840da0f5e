package com.obdera.chinaacc.phone.exam.entity;

import com.obdera.chinaacc.phone.faq.entity.AboutPoint;

import java.io.Serializable;
import java.util.List;

/**
 * One question: its stem (content, HTML), type (1 single choice, 2 multiple choice, 3
 * true/false), options, right answer and analysis; for a daily-practice question also the user's
 * answer, the answer statistics and the knowledge points. Filled from the server's JSON by field
 * name.
 */
public class ExamQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String questionId;
	private String paperId;
	private String dayTestId;
	private String name;
	private String title;
	private String content;
	private int type;
	private String rightAnswer;
	private String analysis;
	private String userAnswer;
	private boolean answered;
	private int answerCount;
	private String rightRate;
	private List<QuestionOption> options;
	private List<AboutPoint> aboutPoints;
	private boolean empty;
	private float score;
	private String partId;

	public String getQuestionId() {
		return questionId;
	}

	public String getPaperId() {
		return paperId;
	}

	public String getDayTestId() {
		return dayTestId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public boolean isAnswered() {
		return answered;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public String getRightRate() {
		return rightRate;
	}

	public List<QuestionOption> getOptions() {
		return options;
	}

	public List<AboutPoint> getAboutPoints() {
		return aboutPoints;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	/** The points a question of a paper is worth. */
	public float getScore() {
		return score;
	}

	/** The paper part (section) a question of a paper falls in. */
	public String getPartId() {
		return partId;
	}
}
