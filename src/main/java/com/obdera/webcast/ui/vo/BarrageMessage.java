package com.obdera.webcast.ui.vo;

/**
 * One chat message (also shown as a barrage line). Type: 0 text, 1 audio, 2 video, 3 image.
 * Status: 1 uploading, 2 uploaded, -1 failed. Ownership "1" = sent by this client.
 */
public class BarrageMessage {
	private int type;
	private String nickname;
	private String time;
	private String ownership;
	private int status;
	private int progress;
	private int index;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOwnership() {
		return ownership;
	}

	public void setOwnership(String ownership) {
		this.ownership = ownership;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
