package com.obdera.chinaacc.phone.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.app.config.AppConfig;

/**
 * Told when the speed plugin's download ended: it no longer downloads.
 */
public class AddonDownloadReceiver extends BroadcastReceiver {

	public AddonDownloadReceiver(Context context) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppConfig.getInstance().setPluginDownloading(false);
	}
}
