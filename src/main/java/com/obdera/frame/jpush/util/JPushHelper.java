package com.obdera.frame.jpush.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's calls into the push service: who this device is (alias and tags) and when pushes
 * may arrive (every day of the week, from start to end hour).
 */
public class JPushHelper {

	private static final JPushHelper instance = new JPushHelper();

	public static JPushHelper getInstance() {
		return instance;
	}

	public void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.setAlias(context, alias, null);
		JPushInterface.setTags(context, tags, null);
	}

	public void setPushTime(Context context, int startHour, int endHour) {
		Set<Integer> days = new HashSet<Integer>();
		for (int day = 0; day < 7; day++) {
			days.add(day);
		}
		JPushInterface.setPushTime(context, days, startHour, endHour);
	}
}
