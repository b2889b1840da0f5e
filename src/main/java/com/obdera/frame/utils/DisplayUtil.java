package com.obdera.frame.utils;

import android.content.res.Resources;

/**
 * The screen's size in pixels.
 */
public class DisplayUtil {

	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
}
