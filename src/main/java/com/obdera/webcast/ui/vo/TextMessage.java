package com.obdera.webcast.ui.vo;

/** A text chat message (type 0). */
public class TextMessage extends BarrageMessage {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
