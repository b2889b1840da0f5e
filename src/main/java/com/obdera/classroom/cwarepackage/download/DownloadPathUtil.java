package com.obdera.classroom.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.frame.util.StringUtil;

/**
 * Where the courseware downloads go.
 */
public class DownloadPathUtil {

	/** The folder the user picked, else "cdel" on the shared storage. */
	public static String getDownloadPath(Context context) {
		String path = AppConfig.getInstance().getSavePath();
		if (StringUtil.isNotEmpty(path)) {
			return path;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cdel";
	}

	/** The file a lecture downloads as: its audio (1) for an audio lecture or when the user asks for audio, else the video (0). */
	public static int getAddonType(CourseVideo video) {
		return video.getMediaType() == 1 || AppPreferences.getInstance().getBoolean("download_audio", false) ? 1 : 0;
	}

	/** The download folder, made if missing; empty when it cannot be made. */
	public static String getDownloadRoot(Context context) {
		java.io.File root = new java.io.File(getDownloadPath(context));
		return root.isDirectory() || root.mkdirs() ? root.getAbsolutePath() : "";
	}
}
