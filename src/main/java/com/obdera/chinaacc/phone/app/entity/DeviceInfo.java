package com.obdera.chinaacc.phone.app.entity;

/**
 * A device that logged into the account: its name, its id, when it logged in, and whether it is
 * this device ("1").
 */
public class DeviceInfo {

	private String name;
	private String mid;
	private String time;
	private String selfTag;

	public DeviceInfo(String name, String mid, String time, String selfTag) {
		this.name = name;
		this.mid = mid;
		this.time = time;
		this.selfTag = selfTag;
	}

	public String getName() {
		return name;
	}

	public String getMid() {
		return mid;
	}

	public String getTime() {
		return time;
	}

	public String getSelfTag() {
		return selfTag;
	}
}
