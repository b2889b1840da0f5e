package com.obdera.chinaacc.phone.faq.bean;

import java.io.Serializable;

/**
 * One FAQ question: what the user asks (title, content, an optional photo, the course or exam item
 * it is about) and, once the teachers have answered it, the answer. Kept locally as a draft
 * (QuestionDb, id) or read from the server (questionId, topicId, photoUrl, answer, answerTime).
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String questionId;
	private String topicId;
	private String uid;
	private String title;
	private String content;
	private String type;
	private String siteCourseId;
	private String courseName;
	private String qNo;
	private String createTime;
	private String photoPath;
	private String photoUrl;
	private String answer;
	private String answerTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getQNo() {
		return qNo;
	}

	public void setQNo(String qNo) {
		this.qNo = qNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnswerTime() {
		return answerTime;
	}
}
