package com.obdera.chinaacc.phone.exam.task;

/** What an exam request tells its screen once its answer is stored, or when it failed. */
public interface TaskCallback {
	void onSuccess();

	void onFailure();
}
