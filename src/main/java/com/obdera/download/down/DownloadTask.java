package com.obdera.download.down;

import java.io.File;

/**
 * One lecture's download: which lecture (equal by course ware and lecture id), where it comes from and
 * goes to, and how far it got.
 */
public class DownloadTask {

	private final String cwareId;
	private final String videoId;
	String videoName;
	String url;
	String path;
	String fileName;
	int status;
	long size;
	long downloadSize;
	volatile boolean paused;

	public DownloadTask(String cwareId, String videoId) {
		this.cwareId = cwareId;
		this.videoId = videoId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	/** One of DownloadManager's STATUS_ values. */
	public int getStatus() {
		return status;
	}

	public int getPercent() {
		return size > 0 ? (int) (downloadSize * 100 / size) : 0;
	}

	/** The lecture file: the file name in the lecture's download folder. */
	public File getFile() {
		return new File(path, fileName);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DownloadTask && cwareId.equals(((DownloadTask) o).cwareId)
				&& videoId.equals(((DownloadTask) o).videoId);
	}

	@Override
	public int hashCode() {
		return cwareId.hashCode() * 31 + videoId.hashCode();
	}
}
