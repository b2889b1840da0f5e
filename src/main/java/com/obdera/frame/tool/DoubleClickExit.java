package com.obdera.frame.tool;

/**
 * Exit on a second Back press: remembers the first press, and a second one within two seconds
 * counts as the double click.
 */
public class DoubleClickExit {

	private static final long WINDOW = 2000;
	private long firstClick = 0;

	public boolean isDoubleClick() {
		return firstClick != 0 && System.currentTimeMillis() - firstClick <= WINDOW;
	}

	public void markFirstClick() {
		firstClick = System.currentTimeMillis();
	}
}
