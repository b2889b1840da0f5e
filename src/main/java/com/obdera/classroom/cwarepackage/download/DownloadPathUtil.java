package com.obdera.classroom.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.chinaacc.phone.app.config.AppConfig;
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
}
