package com.obdera.chinaacc.phone.user.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obdera.chinaacc.phone.user.adapter.DeviceAdapter;

/**
 * The device list has arrived: it is shown and the progress stops.
 */
class HistoryDeviceHandlerCallback implements Handler.Callback {

	private final HistotyDeviceActivity activity;

	HistoryDeviceHandlerCallback(HistotyDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.deviceAdapter = new DeviceAdapter(activity, activity.deviceList);
		activity.listView.setAdapter(activity.deviceAdapter);
		activity.progressBar.setVisibility(View.GONE);
		return true;
	}
}
