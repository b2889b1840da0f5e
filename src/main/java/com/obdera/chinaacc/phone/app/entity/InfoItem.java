package com.obdera.chinaacc.phone.app.entity;

/**
 * One news category the user's exams have.
 */
public class InfoItem {

	private final String id;
	private final String name;

	public InfoItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
