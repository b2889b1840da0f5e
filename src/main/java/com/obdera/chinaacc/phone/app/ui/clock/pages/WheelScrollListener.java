package com.obdera.chinaacc.phone.app.ui.clock.pages;

/**
 * Told when a wheel has stopped on a new item.
 */
public interface WheelScrollListener {

	void onScrollingFinished(TimeWheelView wheel);
}
