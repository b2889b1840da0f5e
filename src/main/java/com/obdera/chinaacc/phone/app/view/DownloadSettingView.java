/*
 * Holds the download settings page inflated from setting_download and wires it to DownloadConfig.
 * refresh copies the saved Wi-Fi-only flag into the checkbox, and setSwitchListeners writes each
 * change back. A tap on the Wi-Fi row toggles the box, so it goes through the same listener.
 * initOptions and updatePath fill the space and folder lines, and the folder row's click is handed
 * to the caller.
 */
package com.obdera.chinaacc.phone.app.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadPathUtil;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.StorageUtil;


/**
 * The download settings: Wi-Fi only, and the download folder with the space left on it.
 */
public class DownloadSettingView {

	private final Activity activity;
	private final View contentView;
	private final CheckBox wifiOnly;
	private final TextView pathText;

	public DownloadSettingView(Activity activity) {
		this.activity = activity;
		contentView = activity.getLayoutInflater().inflate(R.layout.setting_download, null);
		wifiOnly = (CheckBox) contentView.findViewById(R.id.download_wifi_only);
		pathText = (TextView) contentView.findViewById(R.id.download_path_text);
	}

	public View getContentView() {
		return contentView;
	}

	public void refresh() {
		// CompoundButton notifies only on a real change, so if the listener is already set this
		// writes back just the value read from DownloadConfig.
		wifiOnly.setChecked(DownloadConfig.isWifiOnly());
	}

	/** Shows the space left on the storage, when there is one. */
	public void initOptions() {
		TextView space = (TextView) contentView.findViewById(R.id.download_space_text);
		// Without an SD card the space line keeps its layout text; the size shown is that of the
		// internal path.
		if (StorageUtil.isSdCardAvailable()) {
			space.setText("可用空间：" + DeviceUtil.getAvailableSize(StorageUtil.getInstance(activity).getInternalPath()));
		}
	}

	public void updatePath() {
		pathText.setText(DownloadPathUtil.getDownloadPath(activity));
	}

	public void setSwitchListeners() {
		wifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				DownloadConfig.setWifiOnly(checked);
			}
		});
	}

	/** A tap anywhere on the Wi-Fi row flips the switch. */
	public void setClickListeners() {
		contentView.findViewById(R.id.download_wifi_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle goes through setChecked, so the listener from setSwitchListeners saves
				// the change; without that listener the tap only flips the box.
				wifiOnly.toggle();
			}
		});
	}

	public void setOnPathClickListener(View.OnClickListener listener) {
		// The folder line changes only when updatePath is called again.
		contentView.findViewById(R.id.download_path).setOnClickListener(listener);
	}
}
