package com.obdera.chinaacc.phone.app.ui.widget.panel;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.NetUtil;

/**
 * The "no network" bar: it puts itself at the bottom of the activity's content and shows while no
 * network is connected.
 */
public class ConnectionWidget {

	private final Context context;
	private final View view;

	public ConnectionWidget(Activity activity) {
		context = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.personal_connection, null);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		view.setVisibility(View.GONE);
	}

	public View getView() {
		return view;
	}

	public void checkConnection() {
		view.setVisibility(NetUtil.isConnected(context) ? View.GONE : View.VISIBLE);
	}

	/** The network is back: checks it again. */
	public void reload(Context context) {
		checkConnection();
	}
}
