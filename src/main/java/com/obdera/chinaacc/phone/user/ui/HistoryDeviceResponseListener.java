package com.obdera.chinaacc.phone.user.ui;

import com.android.volley.Response;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.DeviceInfo;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device-history answer: keeps the key and time it gives for the next query, fills the
 * screen's list (newest first) and tells the handler; a refusal is shown.
 */
class HistoryDeviceResponseListener implements Response.Listener<String> {

	private final HistotyDeviceActivity activity;

	HistoryDeviceResponseListener(HistotyDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("code") != 1) {
				activity.progressBar.setVisibility(android.view.View.GONE);
				ToastUtil.show(activity, json.optString("msg"));
				return;
			}
			AppConfig.getInstance().setHistoryDevice(json.getString("time"), json.getString("key"));
			String self = PhoneUtil.getDeviceId(activity);
			JSONArray devices = json.getJSONArray("devices");
			activity.deviceList.clear();
			for (int i = devices.length() - 1; i >= 0; i--) {
				JSONObject device = devices.getJSONObject(i);
				activity.deviceList.add(new DeviceInfo(device.getString("name"), device.getString("mid"),
						device.getString("time"), self.equals(device.getString("mid")) ? "1" : "0"));
			}
			activity.handler.sendEmptyMessage(1);
		} catch (Exception e) {
			activity.progressBar.setVisibility(android.view.View.GONE);
		}
	}
}
