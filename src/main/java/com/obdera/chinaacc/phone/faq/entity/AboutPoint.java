package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A knowledge point a question tests: its name and how often it is examined (level, 0 to 5 stars).
 */
public class AboutPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private float level;

	public String getName() {
		return name;
	}

	public float getLevel() {
		return level;
	}
}
