package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio video decoder SDK (native libraries no registry serves): reports that
 * its libraries are absent and cannot be installed, so the app's own fallback player runs.
 */
public class Vitamio {

	public static boolean hasLibPlayer(Context context) {
		return false;
	}

	public static boolean hasLibARM(Context context) {
		return false;
	}

	public static boolean initialize(Context context) {
		return false;
	}

	/** Where the ARM library would be kept once downloaded. */
	public static String getLibARMPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/libarm.so";
	}
}
