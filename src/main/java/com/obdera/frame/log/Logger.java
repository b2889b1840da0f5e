package com.obdera.frame.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's log: one wrapper of android.util.Log.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		synchronized (errors) {
			errors.add(tag + ": " + msg);
			if (errors.size() > 200) {
				errors.remove(0);
			}
		}
	}

	/** The last 200 error entries, kept for the log export and upload. */
	private static final List<String> errors = new ArrayList<String>();

	/** Writes the kept error entries to a file, one a line. */
	public static void export(File file) throws IOException {
		FileWriter out = new FileWriter(file);
		synchronized (errors) {
			for (String line : errors) {
				out.write(line + "\n");
			}
		}
		out.close();
	}
}
