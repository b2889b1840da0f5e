package com.obdera.download.down;

/**
 * Hands out the download manager the app configured last (each DownloadManager registers itself).
 */
public class DownloadManagerProvider {

	private static DownloadManager manager;

	static void setManager(DownloadManager downloadManager) {
		manager = downloadManager;
	}

	public static DownloadManager getManager() {
		return manager;
	}
}
