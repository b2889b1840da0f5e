package com.obdera.frame.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage volumes: the internal shared storage and any removable card.
 */
public class StorageUtil {

	private final Context context;

	private StorageUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static StorageUtil getInstance(Context context) {
		return new StorageUtil(context);
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isReadable(String path) {
		return new File(path).canRead();
	}

	/** The storage roots found: the shared storage, then any removable volume. */
	public String[] getStoragePaths() {
		List<String> paths = new ArrayList<String>();
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir != null) {
				String path = dir.getAbsolutePath();
				int appPart = path.indexOf("/Android/data/");
				paths.add(appPart > 0 ? path.substring(0, appPart) : path);
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	/** The shared storage root, or the primary external storage when no volume is listed. */
	public static String[] getPaths() {
		return new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() };
	}

	public String getInternalPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The removable card's root, or null without one. */
	public String getExternalPath() {
		String[] paths = getStoragePaths();
		return paths.length > 1 ? paths[1] : null;
	}

	/** Whether the folder's volume has at least this many MB free. */
	public static boolean hasEnoughSpace(String path, int megabytes) {
		File dir = new File(path);
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.getUsableSpace() >= megabytes * 1024L * 1024L;
	}
}
