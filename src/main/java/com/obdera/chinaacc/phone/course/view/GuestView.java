package com.obdera.chinaacc.phone.course.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.LoginActivity;

/**
 * The course tab of a guest: the courses need a login, and a button opens the login screen.
 */
public class GuestView {

	private final View view;

	public GuestView(final Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.home_guest_view, null);
		view.findViewById(R.id.guest_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		});
	}

	public View getView() {
		return view;
	}
}
