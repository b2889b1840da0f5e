/*
 * Inflates the logged-out panel with no parent. The button getters look each button up in that
 * view on every call, and callers set their listeners on what is returned.
 */
package com.obdera.chinaacc.phone.app.ui.widget.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obdera.chinaacc.phone.R;

/** The logged-out user's line: the login and register buttons. */
public class LoginWidget {

	private final View view;

	public LoginWidget(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.personal_login_panel, null);
	}

	public View getView() {
		return view;
	}

	public View getLoginButton() {
		return view.findViewById(R.id.personal_login);
	}

	public View getRegisterButton() {
		return view.findViewById(R.id.personal_register);
	}
}
