package com.obdera.chinaacc.phone.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.DeviceInfo;

import java.util.List;

/**
 * Rows of devices: the name (marked "本机" for this device) and the login time.
 */
public class DeviceAdapter extends BaseAdapter {

	private final Context context;
	private final List<DeviceInfo> devices;

	public DeviceAdapter(Context context, List<DeviceInfo> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public DeviceInfo getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.his_device_list_item, parent, false);
		}
		DeviceInfo device = devices.get(position);
		((TextView) view.findViewById(R.id.tv_first_sb_name)).setText(device.getName()
				+ ("1".equals(device.getSelfTag()) ? "（本机）" : ""));
		((TextView) view.findViewById(R.id.tv_first_sb_info)).setText(device.getTime());
		return view;
	}
}
