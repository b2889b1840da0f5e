package com.obdera.frame.activity;

import android.app.Application;

/**
 * The app's base Application: keeps the running instance for the classes that have no Context.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
