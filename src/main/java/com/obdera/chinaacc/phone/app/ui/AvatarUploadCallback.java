package com.obdera.chinaacc.phone.app.ui;

import android.widget.Toast;

import com.obdera.chinaacc.phone.R;

/**
 * The avatar upload has ended: the dialog closes; uploaded, the profile shows the new avatar.
 */
class AvatarUploadCallback {

	private final PersonalInfoActivity activity;

	AvatarUploadCallback(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	void onUploaded(String msg) {
		activity.presenter.uploadDialog.dismiss();
		activity.presenter.loadProfile();
		activity.showModifySuccess(msg);
	}

	void onUploadFailed() {
		activity.presenter.uploadDialog.dismiss();
		Toast.makeText(activity.getApplicationContext(), R.string.user_upload_thumb_fault, Toast.LENGTH_SHORT).show();
	}
}
