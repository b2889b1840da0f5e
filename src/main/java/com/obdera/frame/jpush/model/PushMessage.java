/*
 * Holds one received push message in final fields that only the constructor sets, read back
 * through getters with no setters.
 */
package com.obdera.frame.jpush.model;

/** One received push message. */
public class PushMessage {

	private final String title;
	private final String content;
	private final String type;
	/**
	 * Fixed once the message is built, so showing it as read takes a new PushMessage.
	 */
	private final boolean read;

	public PushMessage(String title, String content, String type, boolean read) {
		this.title = title;
		this.content = content;
		this.type = type;
		this.read = read;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public boolean isRead() {
		return read;
	}
}
