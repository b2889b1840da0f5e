package com.obdera.chinaacc.phone.app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.util.NetUtil;

/** Runs the sync again when the network comes back before it was done. */
class ConnectivityReceiver extends BroadcastReceiver {
	private final SyncService service;

	ConnectivityReceiver(SyncService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetUtil.isConnected(context) && !service.isDone) {
			service.runSyncThread();
		}
	}
}
