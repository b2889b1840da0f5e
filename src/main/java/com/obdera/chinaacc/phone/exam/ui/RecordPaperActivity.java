/*
 * Lists the current user's answer history for one exam center and offers reopening papers and
 * syncing records. The base-class hooks split the setup: setContentLayout sets the layout and adds
 * the activity to ActivityStack, initData stores the self reference and center, and findViews
 * wires the views. findViews uses the activity field, so initData must run first. loadData and
 * onRestart both call loadRecords, which reads PaperDao on the calling thread and rebuilds the
 * adapter. The sync button, shown only to logged-in users who have bought, runs RecordSyncTask
 * with this activity's RecordHandler.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.adapter.RecordAdapter;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.exam.entity.ExamCenter;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.task.ActivityStack;
import com.obdera.chinaacc.phone.exam.task.RecordSyncTask;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

/**
 * 答题历史记录
 */
public class RecordPaperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Self reference set in initData; findViews, showRecords and onClick go through it, so they
     * need initData to have run.
     */
    RecordPaperActivity activity;
    private LoadingLayout loadingLayout;
    private ListView recordListView;

    /**
     * Created along with the activity and given to RecordSyncTask so sync results come back here.
     */
    private Handler handler = new RecordHandler(this);

    /**
     * Null when the intent has no "center" extra; loadRecords and the sync button check for that.
     */
    ExamCenter center;

    RecordAdapter adapter;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.exam_recordpaper_layout);
        ActivityStack.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        activity = this;
        center = (ExamCenter) activity.getIntent().getSerializableExtra(
                "center");
    }

    @Override
    protected void findViews() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        TextView title = (TextView) activity
                .findViewById(R.id.titlebarTextView);
        title.setText("答题历史记录");

        recordListView = (ListView) activity.findViewById(R.id.examPaperRecordListView);
        Button backButton = (Button) activity.findViewById(R.id.leftButton);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        // 同步按钮

        Button sync = (Button) findViewById(R.id.rightButton);
        // Sync needs both a login and a purchase; otherwise the button is hidden and has no
        // listener.
        if (PageExtra.isLoggedIn() && PageExtra.isBought()) {
            sync.setText("同步");
            sync.setVisibility(View.VISIBLE);
            sync.setOnClickListener(this);
        } else {
            sync.setVisibility(View.GONE);
        }

        recordListView.setOnItemClickListener(new RecordItemClickListener(this));
    }

    /**
     * Opens ExamActivity with the center, the chosen paper and the cmd passed through unchanged.
     */
    final void startExam(int cmd, ExamPaper paper) {
        Intent intent = new Intent(activity, ExamActivity.class);
        intent.putExtra("center", center);
        intent.putExtra("paper", paper);
        intent.putExtra("cmd", cmd);
        activity.startActivity(intent);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadData() {
        loadRecords();
    }

    @Override
    protected void release() {
    }

    @Override
    protected void onRestart() {
        // Reloads from the database whenever the activity comes back after being stopped, so the
        // list shows the latest records.
        loadRecords();
        super.onRestart();
    }

    /**
     * 加载答题记录列表
     */
    private void loadRecords() {
        if (center != null) {
            // Shows the spinner, reads the records for this center and user, and binds them; a
            // null or empty result brings up the "no records" toast.
            showLoading();
            ArrayList<ExamPaper> recodes = PaperDao.getRecordPapers(center.getCenterId(),
                    PageExtra.getUid());
            showRecords(recodes);
            if (recodes == null || recodes.isEmpty()) {
                showEmptyMessage();
            } else {
                hideLoading();
            }
        } else {
            // Without a center nothing is queried; only the empty message appears.
            showEmptyMessage();
        }
    }

    /**
     * 显示答题记录列表
     */
    final void showRecords(ArrayList<ExamPaper> recodes) {
        activity.hideLoading();
        // A new adapter is built on every load; the list may be null or empty.
        adapter = new RecordAdapter(activity, recodes, center);
        recordListView.setAdapter(adapter);
    }

    /**
     * 显示加载状态
     */
    public void showLoading() {
        // Makes the layout visible before its animation starts.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
    }

    /**
     * 隐藏加载状态
     */
    public void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    public void showEmptyMessage() {
        ToastUtil.show(activity, "没有做题记录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                activity.finish();
                break;
            case R.id.rightButton:
                // With no center there is no course id to sync by.
                if (center == null) {
                    break;
                }
                // Online, the spinner shows and sync runs with the subject id, user id and the
                // center's course id, and the handler receives the outcome.
                if (NetUtil.isNetworkAvailable(activity)) {
                    showLoading();
                    new RecordSyncTask(activity, handler).sync(
                            PageExtra.getSubjectId(), PageExtra.getUid(),
                            center.getCourseId());
                } else {
                    ToastUtil.show(activity, R.string.global_no_internet);
                }
                break;
        }
    }

}
