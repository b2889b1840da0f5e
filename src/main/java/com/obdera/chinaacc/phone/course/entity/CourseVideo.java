package com.obdera.chinaacc.phone.course.entity;

import java.io.Serializable;

/** TEMPORARY until issue 13's CourseVideo is ready. */
public class CourseVideo implements Serializable {

	private String cwareId, videoId, videoName, downloadUrl, downloadPath, fileName;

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

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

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
