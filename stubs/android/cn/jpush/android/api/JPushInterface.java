package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push SDK (no registry serves it, and its push service cannot run here):
 * keeps the alias, tags and quiet hours this device would be addressed by. No message ever arrives.
 */
public class JPushInterface {

	private static String alias = "";
	private static Set<String> tags = new HashSet<String>();
	private static int startHour = 0;
	private static int endHour = 23;

	public static void setAlias(Context context, String newAlias, Object callback) {
		alias = newAlias == null ? "" : newAlias;
	}

	public static void setTags(Context context, Set<String> newTags, Object callback) {
		tags = new HashSet<String>(newTags);
	}

	public static void setPushTime(Context context, Set<Integer> weekDays, int start, int end) {
		startHour = start;
		endHour = end;
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}

	public static int[] getPushTime() {
		return new int[] { startHour, endHour };
	}
}
