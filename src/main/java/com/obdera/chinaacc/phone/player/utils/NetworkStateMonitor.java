/*
 * Wraps a broadcast receiver for connectivity changes. start registers it on the given context and
 * stop unregisters it; each change between them asks NetUtil whether the device is connected and
 * passes the answer to the listener. getInstance makes a new monitor on each call, so the instance
 * that was started must be kept for stop.
 */
package com.obdera.chinaacc.phone.player.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obdera.frame.util.NetUtil;

/**
 * Tells its listener when the device goes on or off line.
 */
public class NetworkStateMonitor extends BroadcastReceiver {

	public interface NetworkStateListener {
		void onNetworkChanged(boolean connected);
	}

	private final Context context;
	private NetworkStateListener listener;
	private boolean started;

	private NetworkStateMonitor(Context context) {
		this.context = context;
	}

	public static NetworkStateMonitor getInstance(Context context) {
		return new NetworkStateMonitor(context);
	}

	public void setListener(NetworkStateListener listener) {
		this.listener = listener;
	}

	public void start() {
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		started = true;
	}

	public void stop() {
		// The flag keeps a stop before start, or a second stop, from unregistering a receiver that
		// is not registered, which Android rejects with an exception.
		if (started) {
			context.unregisterReceiver(this);
			started = false;
		}
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		// Registering for this sticky action delivers the current state at once; skipping that
		// initial broadcast means the listener hears only real changes.
		if (listener != null && !isInitialStickyBroadcast()) {
			listener.onNetworkChanged(NetUtil.isConnected(context));
		}
	}
}
