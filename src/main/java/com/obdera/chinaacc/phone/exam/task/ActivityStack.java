package com.obdera.chinaacc.phone.exam.task;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The exam and registration screens that are open, oldest first. */
public class ActivityStack {

	public static List<Activity> activities = new ArrayList<Activity>();
}
