package com.obdera.chinaacc.phone.exam.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.frame.widget.ToastUtil;

/** The records' sync has ended (what 1: synced, else failed): the list shows the stored records. */
public class RecordHandler extends Handler {

	private final RecordPaperActivity activity;

	public RecordHandler(RecordPaperActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideLoading();
		ToastUtil.show(activity, msg.what == 1 ? "同步完成" : "同步失败");
		activity.showRecords(PaperDao.getRecordPapers(activity.center.getCenterId(), PageExtra.getUid()));
	}
}
