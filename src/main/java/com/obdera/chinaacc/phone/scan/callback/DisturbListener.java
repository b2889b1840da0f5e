package com.obdera.chinaacc.phone.scan.callback;

/**
 * Hears the server's study-reminder state: "1" on, "2" off.
 */
public interface DisturbListener {

	void onStateLoaded(String state);
}
