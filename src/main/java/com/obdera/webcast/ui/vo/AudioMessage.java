package com.obdera.webcast.ui.vo;

/** A voice (type 1) or video (type 2) chat message: the file path or URL and its length in seconds. */
public class AudioMessage extends BarrageMessage {
	private String path;
	private int duration;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
