package com.obdera.classroom.cwarepackage.download;

import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.StringUtil;

/**
 * The address of a lecture's file on the download server: the video (type 0), its audio (1) or its
 * package (2). Empty when the lecture has no id or the type is unknown (no file to download).
 */
public class DownloadUrlBuilder {

	private static final String[] EXTENSIONS = { ".mp4", ".mp3", ".zip" };

	public static String build(CourseVideo video, int type, String sessionId) {
		if (StringUtil.isEmpty(video.getVideoId()) || type < 0 || type >= EXTENSIONS.length) {
			return "";
		}
		return ConfigManager.getInstance().getProperties().getProperty("downloadLectureUrl") + video.getCwareId()
				+ "/" + video.getVideoId() + EXTENSIONS[type] + "?sid=" + sessionId;
	}
}
