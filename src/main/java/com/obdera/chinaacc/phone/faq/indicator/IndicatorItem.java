package com.obdera.chinaacc.phone.faq.indicator;

/**
 * One tab of an indicator: its id and the name it shows.
 */
public class IndicatorItem {

	private String id;
	private String name;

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
}
