/*
 * Inflates the header layout once with no parent and returns that same view to whoever adds it to
 * the page.
 */
package com.obdera.chinaacc.phone.app.ui.widget.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obdera.chinaacc.phone.R;

/** The home page's header: the site's banner. */
public class HeaderWidget {

	private final View view;

	public HeaderWidget(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.home_header, null);
	}

	public View getView() {
		return view;
	}
}
