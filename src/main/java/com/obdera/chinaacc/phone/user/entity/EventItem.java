package com.obdera.chinaacc.phone.user.entity;

/**
 * One hot event: its name, time and web page.
 */
public class EventItem {

	private String actName;
	private String activityUrl;
	private String time;

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
