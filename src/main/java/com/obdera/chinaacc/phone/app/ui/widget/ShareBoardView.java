package com.obdera.chinaacc.phone.app.ui.widget;

import android.app.Activity;
import android.content.Intent;

import com.obdera.frame.config.ConfigManager;

/**
 * Shares the app's web address through the apps that can send text.
 */
public class ShareBoardView {

	public static void show(Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, ConfigManager.getInstance().getProperties().getProperty("SHARE_WEB_SITE"));
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
