package com.obdera.chinaacc.phone.app.ui.fragment;

/**
 * The home page's cache key of the user its content was loaded for; logout empties it so the
 * next user's content is loaded anew.
 */
public class HomeFragment {

	public static String cachedUserKey = "";
}
