/*
 * Offers two choices on the chat activity. The first item calls the activity's takePhoto. The
 * second starts the system picker for gallery images with request code 28, and the picked result
 * comes back to the activity's onActivityResult under that code.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.user.ui.ChatWebActivity;
import com.obdera.chinaacc.phone.user.view.MessageDialogBuilder;

/**
 * Asks where the chat's picture comes from: a new photo (ChatWebActivity.takePhoto) or the gallery
 * (answered to request 28).
 */
public class ChatImagePickerDialog {

	private final ChatWebActivity activity;

	public ChatImagePickerDialog(ChatWebActivity activity) {
		this.activity = activity;
	}

	public void show() {
		String[] items = { activity.getString(R.string.chat_pick_camera), activity.getString(R.string.chat_pick_gallery) };
		new MessageDialogBuilder(activity).setTitle(R.string.chat_pick_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped item's index in items: 0 is the camera entry, and
						// any other value is the gallery.
						if (which == 0) {
							activity.takePhoto();
						} else {
							activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 28);
						}
					}
				}).setPositiveButton(R.string.cancel, null).show();
	}
}
