/*
 * Shows a vertical list of text options in a dialog. setOptions rebuilds the list and marks with a
 * check the option whose index, as text, is the value saved under the key.
 */
package com.obdera.chinaacc.phone.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

/**
 * A list of options to pick one from; the option saved under the key is marked.
 */
public class OptionDialog extends Dialog {

	/** Told which option was picked. */
	public interface OnOptionSelectListener {
		void onSelect(int index, String option);
	}

	private final LinearLayout list;

	public OptionDialog(Context context, int theme) {
		super(context, theme);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		setContentView(list);
	}

	public void setOptions(String key, final OnOptionSelectListener listener, String... options) {
		// Compared with the index as text: "2" marks the third option, and an empty or non-numeric
		// value marks none.
		String saved = AppPreferences.getInstance().getString(key, "");
		// Rebuilding drops earlier options, so setOptions can be called again with a new set.
		list.removeAllViews();
		for (int i = 0; i < options.length; i++) {
			final int index = i;
			final String option = options[i];
			TextView item = new TextView(getContext());
			item.setText(String.valueOf(i).equals(saved) ? option + " ✓" : option);
			item.setPadding(40, 30, 40, 30);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking neither saves the index under the key nor dismisses the dialog.
					listener.onSelect(index, option);
				}
			});
			list.addView(item);
		}
	}

}
