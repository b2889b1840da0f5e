package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.phone.faq.db.QuestionDb;
import com.obdera.chinaacc.phone.faq.ui.widget.QuestionRequester;
import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.widget.ToastUtil;

/**
 * The end of a send from the ask screen. Sent: the question is kept as sent (a draft it came from
 * is deleted), the screen closes with RESULT_OK. Failed: the question is kept in the drafts (once)
 * and the screen stays for another try.
 */
class FaqAskUploadHandler extends Handler {

	private final FaqAskLandscapeActivity activity;

	FaqAskUploadHandler(FaqAskLandscapeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ProgressDialogHelper.dismiss(activity);
		long draftId = activity.getIntent().getLongExtra("draftId", 0);
		activity.question.setCourseName(activity.getIntent().getStringExtra("cName"));
		activity.question.setQNo(activity.getIntent().getStringExtra("QNo"));
		if (msg.arg1 == QuestionRequester.SENT) {
			QuestionDb.save(activity.question, false);
			if (draftId > 0) {
				QuestionDb.deleteDrafts(activity.question.getUid(), "(" + draftId + ")");
			}
			ToastUtil.show(activity, "提问成功");
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			if (draftId == 0) {
				QuestionDb.save(activity.question, true);
				activity.getIntent().putExtra("draftId", -1L);
			}
			ToastUtil.show(activity, "发送失败，问题已存入草稿箱");
		}
	}
}
