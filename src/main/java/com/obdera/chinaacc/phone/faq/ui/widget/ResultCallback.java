package com.obdera.chinaacc.phone.faq.ui.widget;

/**
 * The answer of a request or a background job, handed to the screen that asked for it.
 */
public interface ResultCallback<T> {
	void onResult(T result);
}
