package com.obdera.chinaacc.phone.course.entity;

import com.obdera.download.down.DownloadTask;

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

	/** The player's state of the lecture: download status (0 none, 1 done, 2 downloading, 4 paused),
	 * media type (0 video, 1 audio), lecture type ("3" a document), the download's type and task. */
	private int downloadStatus, mediaType, addonType;
	private String videoType;
	private transient DownloadTask downloadTask;
	private boolean specialSubject;
	private String channel, time;

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getMediaType() {
		return mediaType;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setAddonType(int addonType) {
		this.addonType = addonType;
	}

	public void setDownloadTask(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
	}

	public void setSpecialSubject(boolean specialSubject) {
		this.specialSubject = specialSubject;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
