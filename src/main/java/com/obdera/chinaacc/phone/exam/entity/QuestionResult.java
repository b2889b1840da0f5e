package com.obdera.chinaacc.phone.exam.entity;

/** A question of a handed-in paper: answered right or not, and the points it got. */
public class QuestionResult {

	private final String questionId;
	private final boolean right;
	private final float score;

	public QuestionResult(String questionId, boolean right, float score) {
		this.questionId = questionId;
		this.right = right;
		this.score = score;
	}
}
