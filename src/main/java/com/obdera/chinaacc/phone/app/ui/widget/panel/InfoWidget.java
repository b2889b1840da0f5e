package com.obdera.chinaacc.phone.app.ui.widget.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdera.chinaacc.phone.R;

/** The personal page's header: the avatar beside a panel for the user's lines, and the row under it. */
public class InfoWidget {

	private final Context context;
	private final View headerView;

	public InfoWidget(Context context) {
		this.context = context;
		headerView = LayoutInflater.from(context).inflate(R.layout.personal_info_header, null);
	}

	public View getHeaderView() {
		return headerView;
	}

	public ImageView getAvatarView() {
		return (ImageView) headerView.findViewById(R.id.personal_avatar);
	}

	public ViewGroup getInfoLayout() {
		return (ViewGroup) headerView.findViewById(R.id.personal_info);
	}

	/** The separator row under the header (item 0; the panel has no other item). */
	public View getItemView(int index) {
		View divider = new View(context);
		divider.setBackgroundColor(context.getResources().getColor(R.color.personal_divider));
		divider.setMinimumHeight(2);
		return divider;
	}
}
