package com.obdera.frame.config;

/**
 * The app's theme colours.
 */
public class ThemeConfig {

	public static int navigationBarColor = 0xFF1E6FBF;
}
