package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push SDK (no registry serves it, and its push service cannot run here):
 * keeps the tags this device would be addressed by; alias and quiet hours go nowhere. No message ever arrives.
 */
public class JPushInterface {

	private static Set<String> tags = new HashSet<String>();

	public static void setAlias(Context context, String newAlias, Object callback) {
	}

	public static void setTags(Context context, Set<String> newTags, Object callback) {
		tags = new HashSet<String>(newTags);
	}

	public static void setPushTime(Context context, Set<Integer> weekDays, int start, int end) {
	}

	public static Set<String> getTags() {
		return tags;
	}
}
