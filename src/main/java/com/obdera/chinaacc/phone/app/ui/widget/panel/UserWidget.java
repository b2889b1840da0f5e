/*
 * Inflates the logged-in panel with no parent and exposes its view. The name and info text views
 * are looked up inside that view on every call, so the caller can fill them.
 */
package com.obdera.chinaacc.phone.app.ui.widget.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/** The logged-in user's lines: the name and the profile info line. */
public class UserWidget {

	private final View view;

	public UserWidget(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.personal_user_panel, null);
	}

	public View getView() {
		return view;
	}

	public TextView getNameView() {
		return (TextView) view.findViewById(R.id.personal_name);
	}

	public TextView getInfoView() {
		return (TextView) view.findViewById(R.id.personal_user_info);
	}
}
