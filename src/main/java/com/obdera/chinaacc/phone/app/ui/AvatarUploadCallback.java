package com.obdera.chinaacc.phone.app.ui;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.widget.ToastUtil;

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
		ToastUtil.show(activity.getApplicationContext(), R.string.user_upload_thumb_fault);
	}
}
