package com.obdera.frame.task;

/**
 * Hears how a background task goes.
 */
public interface TaskCallback<T> {
	void onTaskStart();

	void onTaskError(String msg);

	void onTaskSuccess(T result);
}
