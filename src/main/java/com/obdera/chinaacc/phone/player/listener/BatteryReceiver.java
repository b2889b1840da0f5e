/*
 * Converts the battery broadcast's level to a percentage and sets it as the icon's drawable level.
 */
package com.obdera.chinaacc.phone.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

/**
 * Shows the battery level (ACTION_BATTERY_CHANGED) on the player's battery icon: its level 0-100.
 */
public class BatteryReceiver extends BroadcastReceiver {

	private final ImageView image;

	public BatteryReceiver(ImageView image) {
		this.image = image;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Example: level 45 on scale 50 gives 90; a scale of 0 or less shows 0 instead of dividing
		// by zero.
		image.setImageLevel(scale > 0 ? level * 100 / scale : 0);
	}
}
