package com.obdera.chinaacc.phone.app.entity;

import java.io.Serializable;

/**
 * One named entry of a list the server gives (a major, an area): its id and its name.
 */
public class InfoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public InfoItem() {
	}

	public InfoItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
