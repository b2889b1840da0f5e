package com.obdera.chinaacc.phone.course.entity;

import java.io.Serializable;

/**
 * A lecture of a course ware: its ids, its name and whether it is free ("1") or needs the course
 * bought ("0").
 */
public class CourseVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String videoId;
	private String cwareId;
	private String videoName;
	private String free;
	private String downloadUrl;
	private String downloadPath;
	private String fileName;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	/** The address the lecture's file downloads from. */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/** The folder the lecture's file downloads into. */
	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
