package com.obdera.chinaacc.phone.app.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.StringUtil;

/**
 * The settings list: the setting items, the version line, and the debug panel (log export,
 * network check, device info, file browser, clear data, recovery) that the debug button shows.
 */
public class MainSettingView {

	private static final int[] ITEMS = { R.id.download_setting, R.id.play_setting, R.id.inform_setting,
			R.id.other_setting, R.id.aboutus_setting, R.id.praise_setting, R.id.feedback_setting,
			R.id.share_setting, R.id.detection_setting };
	private static final int[] DEBUG_ITEMS = { R.id.logButton, R.id.net_setting, R.id.device_info,
			R.id.folder_test, R.id.returnButton, R.id.recoveryButton };

	private final Activity activity;
	private final View contentView;
	private final View debugPanel;

	public MainSettingView(Activity activity) {
		this.activity = activity;
		contentView = activity.getLayoutInflater().inflate(R.layout.setting_main, null);
		debugPanel = contentView.findViewById(R.id.debug_panel);
	}

	public View getContentView() {
		return contentView;
	}

	/** Shows the debug panel as last left. */
	public void refresh() {
		debugPanel.setVisibility(AppPreferences.getInstance().getBoolean("setting_debug", false) ? View.VISIBLE
				: View.GONE);
	}

	/** Marks the update item when a newer version's notice is saved. */
	public void initOptions() {
		if (StringUtil.isNotEmpty(PhoneUtil.getUpdateInfo(activity))) {
			((TextView) contentView.findViewById(R.id.detection_setting)).append("（有新版本）");
		}
	}

	public TextView getVersionText() {
		return (TextView) contentView.findViewById(R.id.version_text);
	}

	public void setListeners() {
		listen(ITEMS);
	}

	public void setItemListeners() {
		listen(DEBUG_ITEMS);
	}

	public void setHiddenListeners() {
		listen(new int[] { R.id.hideButton, R.id.debugButton });
	}

	public void toggleDebug() {
		AppPreferences.getInstance().putBoolean("setting_debug", debugPanel.getVisibility() != View.VISIBLE);
		refresh();
	}

	private void listen(int[] ids) {
		for (int id : ids) {
			contentView.findViewById(id).setOnClickListener((View.OnClickListener) activity);
		}
	}
}
