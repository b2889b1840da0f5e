package com.obdera.frame.callback;

/**
 * What a screen hears of a request it starts: sent, failed with a message, or answered.
 */
public interface RequestCallback<T> {

	void onRequestStart();

	void onFailure(String msg);

	void onSuccess(T result);
}
