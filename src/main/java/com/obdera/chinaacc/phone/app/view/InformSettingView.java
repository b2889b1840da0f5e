/*
 * Binds the three message-setting checkboxes to preference flags by position: SWITCHES[i] pairs
 * with KEYS[i]. loadSettings reads each flag into its box, true when never saved. setListeners
 * saves every later change under the same key.
 */
package com.obdera.chinaacc.phone.app.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

/**
 * The message settings: receive push messages, with sound, with vibration. Each switch is saved
 * as it changes.
 */
public class InformSettingView {

	/**
	 * Both arrays must keep the same length and order; an extra id without a key throws
	 * ArrayIndexOutOfBoundsException in the loops.
	 */
	private static final int[] SWITCHES = { R.id.inform_push, R.id.inform_sound, R.id.inform_vibrate };
	private static final String[] KEYS = { "inform_push", "inform_sound", "inform_vibrate" };

	private final View contentView;

	public InformSettingView(Activity activity) {
		contentView = activity.getLayoutInflater().inflate(R.layout.setting_inform, null);
	}

	public View getContentView() {
		return contentView;
	}

	public void loadSettings() {
		// If listeners are already set, setChecked fires them only where a box changes, rewriting
		// the value just read.
		for (int i = 0; i < SWITCHES.length; i++) {
			((CheckBox) contentView.findViewById(SWITCHES[i])).setChecked(AppPreferences.getInstance()
					.getBoolean(KEYS[i], true));
		}
	}

	public void setListeners() {
		for (int i = 0; i < SWITCHES.length; i++) {
			// Copied into a final local so each listener keeps its own key.
			final String key = KEYS[i];
			((CheckBox) contentView.findViewById(SWITCHES[i]))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton button, boolean checked) {
							AppPreferences.getInstance().putBoolean(key, checked);
						}
					});
		}
	}
}
