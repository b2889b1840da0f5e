package com.obdera.chinaacc.phone.user.entity;

import java.io.Serializable;

/**
 * One exam news item of a category list.
 */
public class NewsItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
