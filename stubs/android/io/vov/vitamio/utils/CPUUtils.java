package io.vov.vitamio.utils;

import android.view.SurfaceHolder;

/**
 * Stand-in for Vitamio's CPU check (see io.vov.vitamio.Vitamio): no CPU is supported.
 */
public class CPUUtils {

	public static boolean isVitamioSupport() {
		return false;
	}

	/** Sets the surface's pixel format for the plugin's decoder: nothing to set without it. */
	public static void setPixelFormat(SurfaceHolder holder) {
	}
}
