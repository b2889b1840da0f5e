package com.obdera.chinaacc.phone.player.playlist;

import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.frame.config.ConfigManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The lectures of the course ware being played, the current one, and where it plays from: its
 * downloaded file (download state 1 in the download store) or its online address (setting
 * "playerVideoUrl" + cwareId/videoId.mp4).
 */
public class PlayList {

	private final ArrayList<CourseVideo> videos;
	private int index;
	private int localState = -1;
	private int startPosition;

	@SuppressWarnings("unchecked")
	public PlayList(int index, ArrayList videos) {
		this.videos = videos == null ? new ArrayList<CourseVideo>() : videos;
		this.index = index;
	}

	public ArrayList<CourseVideo> getVideos() {
		return videos;
	}

	public CourseVideo getCurrentVideo() {
		return index >= 0 && index < videos.size() ? videos.get(index) : null;
	}

	public String getVideoId() {
		return getCurrentVideo().getVideoId();
	}

	/** The notes' id: the lecture's own. */
	public String getPaperId() {
		return getVideoId();
	}

	public int getMediaType() {
		return getCurrentVideo().getMediaType();
	}

	/**
	 * Readies the current lecture: its download state (-1 none) and the position to start at (0: the
	 * remembered one). A finished download whose file is in place plays locally (local state 1).
	 */
	public void prepare(int downloadState, int position) {
		CourseVideo video = getCurrentVideo();
		startPosition = position;
		localState = -1;
		video.setDownloadStatus(Math.max(downloadState, 0));
		String[] file = CourseDb.getDownloadFile(video.getCwareId(), video.getVideoId());
		if (file != null) {
			video.setDownloadPath(file[0]);
			video.setFileName(file[1]);
			if (downloadState == 1 && new File(file[0], file[1]).exists()) {
				localState = 1;
			}
		}
		if (downloadState == 1 && localState != 1) {
			video.setDownloadStatus(0);
		}
	}

	public int getLocalState() {
		return localState;
	}

	public int getStartPosition() {
		return startPosition;
	}

	/** The local file when the current lecture is downloaded, else its online address. */
	public String getLocalPath() {
		CourseVideo video = getCurrentVideo();
		return new File(video.getDownloadPath(), video.getFileName()).getAbsolutePath();
	}

	public String getUrl() {
		CourseVideo video = getCurrentVideo();
		String base = ConfigManager.getInstance().getProperties().getProperty("playerVideoUrl");
		return base == null || video.getVideoId() == null ? "" : base + video.getCwareId() + "/" + video.getVideoId() + ".mp4";
	}

	public boolean isFirst() {
		return index <= 0;
	}

	public boolean isLast() {
		return index >= videos.size() - 1;
	}

	public CourseVideo getPreviousVideo() {
		return isFirst() ? null : videos.get(index - 1);
	}

	public CourseVideo getNextVideo() {
		return isLast() ? null : videos.get(index + 1);
	}

	public boolean movePrevious() {
		if (isFirst()) {
			return false;
		}
		index--;
		return true;
	}

	public boolean moveNext() {
		if (isLast()) {
			return false;
		}
		index++;
		return true;
	}

	public void setCurrentIndex(int position) {
		index = position;
	}
}
