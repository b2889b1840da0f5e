package com.obdera.chinaacc.phone.login.widget;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdera.chinaacc.phone.R;

/**
 * Input-box helpers of the login forms: the line under a box shows whether the box has the
 * focus, and an eye image shows or hides a password.
 */
public class InputHelper {

	private final Activity activity;

	public InputHelper(Activity activity) {
		this.activity = activity;
	}

	/** The line takes the focus colour while the box has the focus. */
	public void bindLine(EditText edit, final View line) {
		line.setBackgroundColor(activity.getResources().getColor(R.color.input_line));
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				line.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.input_line_focused : R.color.input_line));
			}
		});
	}

	/** Each tap on the image shows the password in plain text or hides it again. */
	public void bindPasswordToggle(final ImageView toggle, final EditText edit) {
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle.setSelected(!toggle.isSelected());
				edit.setTransformationMethod(toggle.isSelected() ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				edit.setSelection(edit.getText().length());
			}
		});
	}
}
