package com.obdera.chinaacc.phone.app.entity;

/** An entry of the home menu: its name and icon. */
public class MenuItem {

	private final String name;
	private final int iconRes;

	public MenuItem(String name, int iconRes) {
		this.name = name;
		this.iconRes = iconRes;
	}

	public String getName() {
		return name;
	}

	public int getIconRes() {
		return iconRes;
	}

	@Override
	public String toString() {
		return name;
	}
}
