package com.obdera.chinaacc.phone.exam.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.widget.XListView;

/**
 * The papers of an exam centre (extra "center"): PaperController runs the list; message 22 (obj:
 * the centre id) shows the papers stored for the user. A paper done returns here to refresh its row.
 */
public class PaperActivity extends BaseActivity {

	PaperController controller;
	private LoadingLayout loadingLayout;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 22 && controller != null) {
				String eid = (String) msg.obj;
				controller.onPapersLoaded(eid, PaperDao.getPapers(eid, PageExtra.getUid()));
			}
		}
	};

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.exam_paper_layout);
	}

	@Override
	protected void findViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		loadingLayout.startLoading();
	}

	@Override
	protected void afterInit() {
		controller = new PaperController(this, handler);
		controller.registerDownloadReceiver();
	}

	@Override
	protected void release() {
		controller.unregisterDownloadReceiver();
	}

	public void hideLoading() {
		loadingLayout.stopLoading();
	}

	/** A paper opened from row n (request code n) has been left: its row shows the new state. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XListView list = controller.paperListView;
		if (requestCode >= 0 && list.getAdapter() != null
				&& requestCode < list.getAdapter().getCount() - list.getHeaderViewsCount()) {
			controller.refreshItem(requestCode);
		}
	}
}
