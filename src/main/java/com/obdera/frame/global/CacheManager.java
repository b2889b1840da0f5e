/*
 * Remembers the internal and external cache folders at init and later deletes everything inside
 * them, leaving the folders themselves.
 */
package com.obdera.frame.global;

import android.content.Context;

import com.obdera.frame.util.FileUtil;

import java.io.File;

/**
 * The app's cache folders (internal and external), emptied on request.
 */
public class CacheManager {

	private static File[] cacheDirs;

	/**
	 * Must run before clear, which reads the array set here.
	 */
	public static void init(Context context) {
		cacheDirs = new File[] { context.getCacheDir(), context.getExternalCacheDir() };
	}

	public static void clear() {
		for (File dir : cacheDirs) {
			// getExternalCacheDir can return null when shared storage is unavailable, so that slot
			// is skipped.
			File[] files = dir == null ? null : dir.listFiles();
			if (files != null) {
				for (File f : files) {
					FileUtil.deleteDir(f.getAbsolutePath());
				}
			}
		}
	}
}
