/*
 * Loads assets/config.properties into one shared Properties on the first getInstance call and
 * hands that same object to every caller; BaseApplication must already be created, since loading
 * reads its assets.
 */
package com.obdera.frame.config;

import com.obdera.frame.activity.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings: assets/config.properties, loaded once.
 */
public class ConfigManager {

	private static ConfigManager instance;
	private final Properties properties = new Properties();

	private ConfigManager() {
		try {
			InputStream in = BaseApplication.getInstance().getAssets().open("config.properties");
			properties.load(in);
			in.close();
		} catch (IOException e) {
			// A missing or unreadable file stops the app here rather than leaving the settings
			// empty.
			throw new IllegalStateException("config.properties", e);
		}
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public Properties getProperties() {
		return properties;
	}
}
