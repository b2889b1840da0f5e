/*
 * Plain holder for one study record, filled through setters by its producer. Every value, the
 * second offsets included, is a String, so readers parse them. Some fields can only be written
 * here (flag, startTime, updateTime, lastSecond, finished), and these are read only by code
 * outside this class.
 */
package com.obdera.chinaacc.phone.app.data;

/**
 * One study segment of a lecture: who studied which lecture, from which second to which, when.
 */
public class StudyAction {

	/**
	 * Ids of the course ware, lecture and user, plus the record's flag, start time, date, update
	 * time and speed.
	 */
	private String cwareId, videoId, uid, flag, startTime, date, updateTime, speed;
	/**
	 * Second offsets within the lecture where the segment began and ended, the last position, and
	 * the finished marker.
	 */
	private String beginSecond, endSecond, lastSecond, finished;

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getSpeed() {
		return speed;
	}

	public String getBeginSecond() {
		return beginSecond;
	}

	public void setBeginSecond(String beginSecond) {
		this.beginSecond = beginSecond;
	}

	public String getEndSecond() {
		return endSecond;
	}

	public void setEndSecond(String endSecond) {
		this.endSecond = endSecond;
	}

	public void setLastSecond(String lastSecond) {
		this.lastSecond = lastSecond;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}
}
