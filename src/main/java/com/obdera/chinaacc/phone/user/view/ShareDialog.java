package com.obdera.chinaacc.phone.user.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.user.entity.ShareContent;

/**
 * The share panel at the bottom of a screen: "分享" hands the content to the apps that send text
 * (the platforms' share SDK cannot be had), "取消" closes it.
 */
public class ShareDialog extends PopupWindow {

	public ShareDialog(final Activity activity, final ShareContent content, int style) {
		super(View.inflate(activity, R.layout.share_dialog, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(0));
		getContentView().findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
				send.putExtra(Intent.EXTRA_TEXT, content.getContent() + " " + content.getUrl());
				activity.startActivity(Intent.createChooser(send, "分享"));
				dismiss();
			}
		});
		getContentView().findViewById(R.id.shareCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
