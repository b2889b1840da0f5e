package com.obdera.chinaacc.phone.app.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

import io.vov.vitamio.utils.CPUUtils;

/**
 * The play settings: the player (the system's, or Vitamio where the device supports it), the
 * speed plugin's state, and the lecture text size and background.
 */
public class PlaySettingsView {

	static final String[] TEXT_SIZES = { "超小", "小", "中", "大", "超大" };
	static final String[] BACKGROUNDS = { "白色", "橙色", "浅绿色", "浅蓝色" };

	/** True while the speed plugin is being downloaded or installed. */
	public boolean pluginBusy;

	private final Activity activity;
	private final View view;
	private final RadioGroup playerGroup;
	private final RadioButton vitamioButton;
	private final CheckBox pluginSwitch;
	private final TextView pluginStatus;

	public PlaySettingsView(Activity activity) {
		this.activity = activity;
		view = activity.getLayoutInflater().inflate(R.layout.setting_play, null);
		playerGroup = (RadioGroup) view.findViewById(R.id.play_player);
		vitamioButton = (RadioButton) view.findViewById(R.id.player_vitamio);
		pluginSwitch = (CheckBox) view.findViewById(R.id.play_plugin_switch);
		pluginStatus = (TextView) view.findViewById(R.id.play_speed_status);
	}

	public View getView() {
		return view;
	}

	/** Shows the saved text size and background. */
	public void refresh() {
		AppPreferences prefs = AppPreferences.getInstance();
		((TextView) view.findViewById(R.id.jiangyi_text_size_value))
				.setText(TEXT_SIZES[Integer.parseInt(prefs.getString("font", "2"))]);
		((TextView) view.findViewById(R.id.jiangyi_background_value))
				.setText(BACKGROUNDS[Integer.parseInt(prefs.getString("background", "0"))]);
	}

	/** Vitamio and the speed plugin are offered only where the device supports them. */
	public void initViews() {
		boolean supported = CPUUtils.isVitamioSupport();
		vitamioButton.setEnabled(supported);
		pluginSwitch.setEnabled(supported);
		if (!supported) {
			setPluginStatus("当前设备不支持变速播放");
		}
	}

	public void setListeners() {
		view.findViewById(R.id.rl_jiangyi_text_size).setOnClickListener((View.OnClickListener) activity);
		view.findViewById(R.id.rl_jiangyi_background_color).setOnClickListener((View.OnClickListener) activity);
		playerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				AppPreferences.getInstance().putString("player", checkedId == R.id.player_vitamio ? "vitamio" : "system");
			}
		});
	}

	/** Checks the saved player; Vitamio only while it is supported. */
	public void initState() {
		boolean vitamio = "vitamio".equals(AppPreferences.getInstance().getString("player", "system"))
				&& vitamioButton.isEnabled();
		playerGroup.check(vitamio ? R.id.player_vitamio : R.id.player_system);
	}

	public void setPluginStatus(String status) {
		pluginStatus.setText(status);
	}

	public void setPluginSwitchChecked(boolean checked) {
		pluginSwitch.setChecked(checked);
	}
}
