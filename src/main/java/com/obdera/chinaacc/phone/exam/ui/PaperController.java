/*
 * Drives the exam paper list for one exam center: the constructor reads the center from the
 * launching intent, wires the title bar, download bar and pull-to-refresh list, and, when a center
 * is present, setCenter shows its name and starts loadPaper. loadPaper posts message 22 with the
 * center id to the shared handler on every path, and fetches from the server only when the
 * concurrency check passes or the local database holds no papers for this center and user.
 * fetchPaper then queues a full-paper request and a paper-part request, and papers that arrive
 * through onPapersLoaded get a fresh PaperAdapter. The download bar starts UpdateService for the
 * current center, and DownloadReceiver, between registerDownloadReceiver and
 * unregisterDownloadReceiver, mirrors that service's broadcasts for the same center in the bar.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.util.LoginHelper;
import com.obdera.chinaacc.phone.exam.adapter.PaperAdapter;
import com.obdera.chinaacc.phone.exam.dao.PaperDao;
import com.obdera.chinaacc.phone.exam.entity.ExamCenter;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.task.PaperPartTask;
import com.obdera.chinaacc.phone.exam.task.PaperTask;
import com.obdera.chinaacc.phone.exam.task.UpdateService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.task.FrameTask;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 考试UI组件的处理类
 */
public class PaperController implements View.OnClickListener {

    /**
     * The list last given to setPapers; refreshItem swaps entries by adapter position, so it
     * relies on this being the list the adapter shows.
     */
    private ArrayList<ExamPaper> paperItems;
    /**
     * Owning screen, used for view lookups, system services, toasts and starting intents.
     */
    PaperActivity activity;

    private PaperAdapter adapter;

    /**
     * Supplied by the activity; loadPaper posts to it and both request tasks receive it as well.
     */
    Handler handler;

    private TextView titleView;

    /**
     * Null when the intent has no "center" extra; onClick and DownloadReceiver check for that
     * before using it.
     */
    ExamCenter center;

    // listview
    public XListView paperListView;

    private TextView downloadTextView;
    private View downloadLayout;

    /**
     * The center is read before initViews because the list listener key built there includes the
     * center id.
     */
    public PaperController(PaperActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        center = (ExamCenter) activity.getIntent().getSerializableExtra("center");
        initViews();
        // Without a center nothing is loaded here, so the list stays empty until setCenter is
        // called.
        if (center != null)
            setCenter(center);
    }

    public void initViews() {
        paperListView = (XListView) activity.findViewById(R.id.examPaperListView);
        Button leftButton = (Button) activity.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(this);
        leftButton.setVisibility(View.VISIBLE);

        Button rightButton = (Button) activity.findViewById(R.id.rightButton);
        rightButton.setText("历史");
        rightButton.setBackgroundResource(R.drawable.titlebar_right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        titleView = (TextView) activity.findViewById(R.id.titlebarTextView);

        downloadLayout = activity.findViewById(R.id.exam_download_layout);
        downloadLayout.setOnClickListener(this);
        downloadTextView = (TextView) activity.findViewById(R.id.examDownloadTextView);

        // Pull-to-refresh is on and load-more is off, so the list has no paging.
        paperListView.setPullRefreshEnable(true);
        paperListView.setPullLoadEnable(false);
        // The key is string concatenation: center id "42" gives "110942", and no center gives
        // "1109".
        paperListView.setListener(new PaperListListener(this), new String[]{"" + 1109 + (center != null ? center.getCenterId() : "")});
    }

    /**
     * The eid argument is not used; the given list replaces the current one wholesale.
     */
    public void onPapersLoaded(String eid, ArrayList<ExamPaper> papers) {
        setPapers(papers);
    }

    private void setPapers(ArrayList<ExamPaper> papers) {
        this.paperItems = papers;
        // The loading view is hidden only for a non-empty list, so an empty or null result leaves
        // it visible.
        if (papers != null && !papers.isEmpty()) {
            activity.hideLoading();
        }
        adapter = new PaperAdapter(activity, papers, center);
        paperListView.setAdapter(adapter);

        // Shows the in-progress text when the running download belongs to this center; the int id
        // is compared as a string, so 42 matches "42".
        if (center.getCenterId().equals(UpdateService.currentCenterId + ""))
            downloadTextView.setText("正在下载试题...");

    }

    /**
     * Replaces the center and retitles the screen before loading, so the title and the list follow
     * the new center.
     */
    public void setCenter(ExamCenter pCenter) {
        this.center = pCenter;
        titleView.setText(pCenter.getCenterName());
        String eid = pCenter.getCenterId();
        loadPaper(eid);
    }

    /**
     * 加载试卷列表
     */
    private void loadPaper(String eid) {
        // Fetches when isConcurrency returns true for the paper interface path plus eid, or when
        // there are no cached papers for this center and user; otherwise only the handler is
        // notified.
        if (FrameTask.isConcurrency(1, ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_PAPER_INTERFACE") + eid) ||
                !PaperDao.hasPapers(eid, PageExtra.getUid())) {
            // When offline, the user sees the no-network toast, the handler is still notified, and
            // the spinner is hidden so it does not stay up.
            if (!NetUtil.isNetworkAvailable(activity)) {
                ToastUtil.show(activity, R.string.global_no_internet);
                handler.sendMessage(handler.obtainMessage(22, eid));
                activity.hideLoading();
            } else {
                // The handler message goes out before the network request is queued.
                handler.sendMessage(handler.obtainMessage(22, eid));
                fetchPaper(eid);
            }

        } else {
            handler.sendMessage(handler.obtainMessage(22, eid));
        }
    }

    /**
     * 向服务器抓取试卷
     */
    public void fetchPaper(String eid) {
        // Shows the refresh header while the requests run.
        paperListView.showRefreshing();
        // 取得服务器API
        Map<String, String> params = new HashMap<String, String>();
        // The same day string goes into the pkey hash and the time parameter, so the two match
        // within one request.
        String crTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // pkey hashes the center id, the day and a configured key. The mailDomain check picks
        // between eid + "1" + day + PERSONAL_KEY3 and eid + day + PERSONAL_KEY4.
        params.put("pkey", HashUtil.hash((BaseApplication.mailDomain == "@mail.example" ? eid + "1" + crTime + ConfigManager
                .getInstance().getProperties().getProperty("PERSONAL_KEY3") : eid + crTime + ConfigManager.getInstance()
                .getProperties().getProperty("PERSONAL_KEY4"))));
        params.put("time", crTime);
        params.put("centerID", eid);
        params.put("platformSource", 1 + "");
        // A random long makes each request URL different.
        params.put("random", new Random().nextLong() + "");
        // The URL is the examapi base plus the paper interface path, with the parameters above.
        String qzPaperUrl = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("examapi")
                + ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_PAPER_INTERFACE"), params);
        // 向服务器获取整卷信息
        BaseApplication.getInstance().addToRequestQueue(new PaperTask(eid, handler, activity, qzPaperUrl, new PaperCallback(this)), null);
        // 向服务器获取卷型信息
        fetchPaperParts(eid);
    }

    /**
     * 向服务器获取卷型信息
     */
    private void fetchPaperParts(String eid) {
        // The part request is skipped without notice when offline; fetchPaper does not check the
        // network itself.
        if (NetUtil.isNetworkAvailable(activity)) {
            Map<String, String> mparam = new HashMap<String, String>();
            mparam.put("centerID", eid);
            String crTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // This pkey uses eid + day + PERSONAL_KEY3 in one branch and day + PERSONAL_KEY4
            // without the center id in the other, which differs from the paper request.
            mparam.put("pkey", HashUtil.hash((BaseApplication.mailDomain == "@mail.example" ? eid + crTime + ConfigManager
                    .getInstance().getProperties().getProperty("PERSONAL_KEY3") : crTime + ConfigManager.getInstance()
                    .getProperties().getProperty("PERSONAL_KEY4"))));
            mparam.put("time", crTime);
            mparam.put("platformSource", 1 + "");
            mparam.put("random", new Random().nextLong() + "");
            String qzPapaerPartUrl = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("examapi")
                    + ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_PAPERPART_INTERFACE"), mparam);
            BaseApplication.getInstance().addToRequestQueue(new PaperPartTask(handler, activity, qzPapaerPartUrl, new PaperPartCallback(this)), null);
        }

    }

    @Override
    public void onClick(View v) {
        // Three targets: back closes the screen, the right button opens history, and the download
        // bar handles question-bank updates.
        switch (v.getId()) {
            case R.id.leftButton:
                activity.finish();
                break;
            case R.id.rightButton:
                // Opens history with the record flag and the current center, which may be null.
                Intent recordIntent = new Intent(activity, RecordPaperActivity.class);
                recordIntent.putExtra("record", true);
                recordIntent.putExtra("center", center);
                activity.startActivity(recordIntent);
                break;
            case R.id.exam_download_layout:
                // Users for whom PageExtra.isBought() is false go to the login flow and start no
                // download.
                if (!PageExtra.isBought()) {
                    LoginHelper login = new LoginHelper(activity);
                    login.login(false);
                    return;
                }
                // 更新题库; a screen opened without a center has none to download.
                if (center == null) {
                    return;
                }
                // Online: start the service if it is not running; if it is running, show
                // "downloading, please wait" when it serves this center and the general updating
                // message otherwise.
                if (NetUtil.isNetworkAvailable(activity)) {
                    if (!isServiceRunning(UpdateService.class.getName())) {
                        startDownload();
                    } else {
                        // 判断是否为当前中心下载的
                        if (center.getCenterId().equals(UpdateService.currentCenterId + "")) {
                            ToastUtil.show(activity, "正在下载，请稍候");
                            return;
                        }
                        ToastUtil.show(activity, R.string.exam_updateing_question);
                    }
                } else {
                    ToastUtil.show(activity, R.string.global_no_internet);
                }
                break;
        }
    }

    private boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 running services are checked; the match is on the service class name and
        // stops at the first hit.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

        int i = 0;
        for (i = 0; i < serviceList.size(); i++) {
            if (serviceName.equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Starts the update service with the center id as an Integer; Integer.valueOf throws
        // NumberFormatException for a non-numeric id.
        Intent intent = new Intent(activity, UpdateService.class);
        intent.putExtra("updateExam", true);
        intent.putExtra("centerID", Integer.valueOf(center.getCenterId()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startService(intent);
        // Sets the bar to the same downloading look as broadcast cmd 2 right away, without waiting
        // for the service.
        downloadTextView.setText("下载中");
        downloadTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.exam_icon_downloading), null);
        downloadTextView.setTextColor(0xFF0078C4);
        downloadLayout.setBackgroundColor(0xFFDCFBFF);
    }

    /**
     * 发送广播更新下载的进度
     */
    private void sendUpdatingBroadcast() {
        // Sends action "updatingPaper" with cmd 0. The receiver here listens only for
        // "updatePaper", so it does not get its own relay back.
        Intent updatingIntent = new Intent();
        updatingIntent.putExtra("cmd", 0);
        updatingIntent.setAction("updatingPaper");
        activity.sendBroadcast(updatingIntent);
    }

    private DownloadReceiver downloadReceiver;
    private IntentFilter intentFilter;

    /**
     * 注册下载监听
     */
    public void registerDownloadReceiver() {
        // Each call creates a new receiver and unregister uses only the latest one, so register
        // and unregister calls must come in pairs.
        downloadReceiver = new DownloadReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("updatePaper");
        activity.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * 注销下载监听
     */
    public void unregisterDownloadReceiver() {
        // Must follow registerDownloadReceiver; Android throws IllegalArgumentException for a
        // receiver that is not registered.
        activity.unregisterReceiver(downloadReceiver);
    }

    /**
     * 从数据库中取出最新的数据并更新Item
     */
    public void refreshItem(int position) {
        // Reloads stored progress for the current user: undone count = question count minus done
        // count, so 50 questions with 12 done gives 38; the score and time are reloaded too.
        ExamPaper paperObject = (ExamPaper) adapter.getItem(position);
        paperObject.setUndoneCount(paperObject.getQuestionCount()
                - PaperDao.getDoneCount(PageExtra.getUid(), paperObject.getPaperId()));
        paperObject.setRecordScore(PaperDao.getRecordScore(PageExtra.getUid(),
                paperObject.getPaperId()));
        paperObject.setRecordTime(PaperDao.getRecordTime(PageExtra.getUid(),
                paperObject.getPaperId()));
        adapter.notifyDataSetChanged();
        // Removing and re-adding at the same index keeps the list size and order the same.
        paperItems.remove(position);
        paperItems.add(position, paperObject);
    }

    /**
     * 题库下载广播
     *
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts for other centers; a missing centerID extra becomes "-2" for the
            // comparison.
            if (center == null || !center.getCenterId().equals(intent.getIntExtra("centerID", -2) + "")) {
                return;
            }
            // cmd 2 is downloading, 1 is finished with a toast, and -1 is cancelled. A missing cmd
            // defaults to -1, so it is treated as a cancel, which relays an updatingPaper
            // broadcast and shows a toast.
            switch (intent.getIntExtra("cmd", -1)) {
                case 2:
                    downloadTextView.setText("下载中");
                    downloadTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            context.getResources().getDrawable(R.drawable.exam_icon_downloading), null);
                    downloadTextView.setTextColor(0xFF0078C4);
                    downloadLayout.setBackgroundColor(0xFFDCFBFF);
                    break;
                case 1:
                    downloadTextView.setText("下载完成");
                    downloadTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.exam_icon_downloaded), null, null, null);
                    downloadTextView.setTextColor(0xFF40960D);
                    downloadLayout.setBackgroundColor(0xFFC7FDCF);
                    Toast.makeText(context, R.string.exam_finished_update_question, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    sendUpdatingBroadcast();
                    Toast.makeText(context, R.string.exam_cancel_update, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

}
