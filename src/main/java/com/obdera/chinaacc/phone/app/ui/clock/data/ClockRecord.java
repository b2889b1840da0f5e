package com.obdera.chinaacc.phone.app.ui.clock.data;

/**
 * One study alarm: its time "HH:mm" (the key), name, repeat text ("每天", "仅一次" or weekdays such
 * as "周一 周三"), vibrate flag and on/off state ("1" on, "0" off). The state is one value, set as
 * status or enabled.
 */
public class ClockRecord {

	private String time;
	private String name;
	private String repeat;
	private String vibrate;
	private String status;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getVibrate() {
		return vibrate;
	}

	public void setVibrate(String vibrate) {
		this.vibrate = vibrate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setEnabled(String enabled) {
		this.status = enabled;
	}

	public String isEnabled() {
		return status;
	}
}
