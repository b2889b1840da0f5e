package com.obdera.chinaacc.phone.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.frame.util.NetUtil;

/**
 * Hears the system's connection changes (registered in the manifest) and, once a network is
 * connected, tells the app's screens through the local broadcast "BRAOADCAST_ACTION_NET_CONNECTED".
 */
public class NetStateReceiver extends BroadcastReceiver {

	public static final String TAG = "NetStateReceiver";
	public static final String ACTION_NET_CONNECTED = "BRAOADCAST_ACTION_NET_CONNECTED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetUtil.isConnected(context)) {
			LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(ACTION_NET_CONNECTED));
		}
	}
}
