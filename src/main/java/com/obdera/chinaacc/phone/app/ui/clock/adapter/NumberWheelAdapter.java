package com.obdera.chinaacc.phone.app.ui.clock.adapter;

/**
 * The numbers min..max for a wheel, each written with a format (plain numbers without one).
 */
public class NumberWheelAdapter {

	private final int min;
	private final int max;
	private final String format;

	public NumberWheelAdapter(int min, int max) {
		this(min, max, null);
	}

	public NumberWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItem(int index) {
		int value = min + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
