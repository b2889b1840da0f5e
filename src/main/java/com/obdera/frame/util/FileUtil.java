package com.obdera.frame.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Files and folders.
 */
public class FileUtil {

	public static final int TYPE_OTHER = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_AUDIO = 3;
	public static final int TYPE_VIDEO = 4;

	public static boolean createFolder(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteDir(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * A folder's entries, folders first, then by name (sortType 1) or by last change (other values);
	 * hidden entries only when asked. An unreadable or missing folder gives none.
	 */
	public static File[] listFiles(File dir, final int sortType, boolean showHidden) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		if (!showHidden) {
			int n = 0;
			for (File f : files) {
				if (!f.getName().startsWith(".")) {
					files[n++] = f;
				}
			}
			files = Arrays.copyOf(files, n);
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				if (sortType == 1) {
					return a.getName().compareToIgnoreCase(b.getName());
				}
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return files;
	}

	/** The kind of file its name's extension tells: one of the TYPE_ values. */
	public static int getFileType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (Arrays.asList("txt", "log", "xml", "html", "htm", "json").contains(ext)) {
			return TYPE_TEXT;
		}
		if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext)) {
			return TYPE_IMAGE;
		}
		if (Arrays.asList("mp3", "amr", "wav", "aac").contains(ext)) {
			return TYPE_AUDIO;
		}
		if (Arrays.asList("mp4", "3gp", "flv", "avi").contains(ext)) {
			return TYPE_VIDEO;
		}
		return TYPE_OTHER;
	}

	/** The MIME type to open a file of the given kind with. */
	public static String getMimeType(int type) {
		switch (type) {
		case TYPE_TEXT:
			return "text/plain";
		case TYPE_IMAGE:
			return "image/*";
		case TYPE_AUDIO:
			return "audio/*";
		case TYPE_VIDEO:
			return "video/*";
		default:
			return "*/*";
		}
	}
}
