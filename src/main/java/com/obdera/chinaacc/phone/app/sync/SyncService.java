/*
 * Background service that runs data sync jobs and stops itself once the history and question jobs
 * report back. onStartCommand launches a worker thread unless isDone is set, and that thread calls
 * the sync methods below. Each sync method creates its task lazily and gives it the shared
 * SyncHandler. The tasks signal completion through that handler, which sets flags and calls
 * finishIfDone. A connectivity receiver is registered in onCreate and unregistered in onDestroy,
 * where the running tasks are also stopped.
 */
package com.obdera.chinaacc.phone.app.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.frame.log.Logger;

/**
 * 用于数据同步的后台服务
 * 此服务在登录成功之后启动，待数据同步完毕后关闭
 */
public class SyncService extends Service {

    Context context;
    private HistorySyncTask historyTask;
    private QuestionSyncTask questionTask;
    private BehaviorSyncTask behaviorTask;
    private SyncHandler handler;

    private boolean historyDone = false;
    private boolean questionDone = false;
    boolean isDone = false;

    /**
     * Given a reference to this service; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    /**
     * 此服务无需绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Created on the thread running onCreate, which is the main thread, so handleMessage and
        // the done flags run there rather than on the sync thread.
        handler = new SyncHandler();
        registerConnectivityReceiver();

        Logger.debug("SYNC", "sync start");
    }

    /**
     * 执行同步操作
     */
    final void runSyncThread() {
        new Thread(new SyncRunnable(this)).start();
    }

    /**
     * 如果所有数据同步完毕，则停止服务
     */
    private void finishIfDone() {
        // Both flags are required, so a single message of either kind only records its own flag.
        if (questionDone && historyDone) {
            isDone = true;
            stopSelf();
            Logger.debug("SYNC", "同步完成数据且关闭服务");
        }
    }

    /**
     * 同步历史数据
     */
    final void syncHistory() {
        // 初始化
        if (historyTask == null) historyTask = new HistorySyncTask(context, handler);
        // 执行同步
        historyTask.start(new String[0]);
        Logger.debug("SYNC", "开始同步听课历史数据");
    }

    /**
     * 同步做题数据
     */
    final void syncQuestions() {
        // 初始化
        if (questionTask == null) questionTask = new QuestionSyncTask(context, handler);
        Logger.debug("SYNC", "开始同步做题数据");
        questionTask.start(new String[0]);
    }

    /**
     * 同步学习行为数据
     */
    final void syncBehavior() {
        // 初始化
        if (behaviorTask == null) behaviorTask = new BehaviorSyncTask(context, handler);
        Logger.debug("SYNC", "开始同步学习行为数据");
        behaviorTask.start(new String[0]);
    }

    /**
     * 此服务终止操作
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
        if (historyTask != null) historyTask.stop();
        if (behaviorTask != null) behaviorTask.stop();
        super.onDestroy();
    }

    /**
     * 注册感知网络状态变化的广播接收器
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * 消息处理器，用以接收各个任务的完成状态
     */
    private class SyncHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A what value of 1 marks history finished and 2 marks questions finished; any
                // other value is ignored.
                case 1:
                    historyDone = true;
                    finishIfDone();
                    break;
                case 2:
                    questionDone = true;
                    finishIfDone();
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	 Logger.debug("SYNC", "on start command,is_done="+isDone);
        // Once isDone is set, further start commands on this instance do not start another sync
        // thread.
        if (!isDone) runSyncThread();
        return super.onStartCommand(intent, flags, startId);
    }
}
