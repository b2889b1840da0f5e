package com.obdera.chinaacc.phone.course.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.config.AppConfig;

/**
 * The course tab's content for a logged-in user inside the container: greets the user.
 */
public class MemberViewBuilder {

	public View build(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 32, 0, 32);
		view.setText("欢迎，" + AppConfig.getUserName());
		return view;
	}
}
