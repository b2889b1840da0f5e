/*
 * Read-only history screen. It requests type 400 through ChatMsgLoader, shows the results in a
 * ChatMsgPanel switched to history mode, and loads older pages on pull-to-refresh. Unlike the chat
 * screen, it builds one adapter and afterwards only calls notifyDataSetChanged, and it registers
 * no content observer. A failed first load shows the error view. Each refresh sets hasRetried, so
 * a failure while paging steps pageIndex back and shows a toast instead.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.manager.UserManager;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.user.adapter.ChatMsgAdapter;
import com.obdera.chinaacc.phone.user.db.ChatMessageStore;
import com.obdera.chinaacc.phone.user.entity.ChatMessage;
import com.obdera.chinaacc.phone.user.ui.chat.ChatMsgLoader;
import com.obdera.chinaacc.phone.user.ui.chat.ChatMsgPanel;
import com.obdera.chinaacc.phone.user.view.ChatListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgHistoryActivity extends BaseUIActivity {

    /**
     * 日志标识
     */
    private static final String TAG = ChatMsgHistoryActivity.class.getSimpleName();

    /**
     * 接口层
     */
    private UserManager userManager;

    /**
     * 历史数据列表
     */
    List<ChatMessage> messageList = new ArrayList<ChatMessage>();

    /**
     * 适配器
     */
    private ChatMsgAdapter adapter;
    /**
     * 历史消息title
     */
    String historyTitle;

    /**
     * 是否已重试
     */
    boolean hasRetried = false;

    /**
     * 用户id
     */
    private String userId;
    /**
     * 列表
     */
    ChatMsgPanel listView;
    /**
     * 加载
     */
    ChatMsgLoader loader;
    /**
     * 页面大小
     */
    static int pageSize;
    /**
     * 页索引
     */
    static int pageIndex;

    /**
     * 消息加载
     */
    private ChatMsgLoader.ChatLoadCallback loadListener = new ChatHistoryLoadCallback(this);

    /**
     * 消息列表创建
     */
    ChatMsgLoader.ChatUpdateCallback updateListener = new ChatHistoryUpdateCallback(this);

    /**
     * 按钮监听
     */
    private View.OnClickListener clickListener = new ChatHistoryClickListener(this);


    /**
     * 刷新监听
     */
    private ChatListView.ChatListRefreshListener refreshListener = new ChatHistoryRefreshListener(this);


    @Override
    protected View createContentView() {
        listView = new ChatMsgPanel(this);
        return listView;
    }

    @Override
    protected void initData() {
        // 初始化接口
        userManager = UserManager.getInstance();
        userId = AppConfig.getUid();


        loader = new ChatMsgLoader(context, AppConfig.getUid(),
                AppConfig.getUserName());
        // These static fields belong to this class and are separate from ChatMsgActivity's fields
        // of the same names.
        pageIndex = 0;
        pageSize = 15;
        // 从SQL中查询消息
        historyTitle = ChatMessageStore.getInstance().query(userManager.getUserInfo(userId), context).toString();
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
        listView.setRefreshListener(refreshListener, 111);
        setTitleClickListener(clickListener);

    }

    @Override
    protected void loadData() {
        // History mode is switched on before the loading view appears, and again on every loadData
        // call.
        listView.initHistoryMode();
        titleBar.setTitle("历史消息");
        // The right button is hidden because this screen is itself the history target.
        titleBar.hideRightButton();

        showLoadingView();

        loadHistory();
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    /**
     * 有网络时加载历史消息，否则走重试逻辑
     */
    final void loadHistory() {
        if (NetUtil.isNetworkAvailable(context)) {
            // Both the first load and every paging load use request type 400. initData never calls
            // setPage, so the first load uses whatever page the loader starts with.
            loader.setRequestType(400);
            loader.load(loadListener);
        } else {
            // 加载失败的话，重试1次，如果要是继续加载失败，提示客户端
            retryLoad();
        }
    }

    /**
     * 重新加载
     */
    final void retryLoad() {
        // hasRetried is set only by ChatHistoryRefreshListener, so a failure during the first load
        // always shows the error view.
        if (this.hasRetried) {
            listView.stopRefresh();
            this.hasRetried = false;
            if (pageIndex > 0) {// 没有加载到的这一页，下次下拉再取
                pageIndex--;
            }
            ToastUtil.show(context, R.string.user_customer_history_fault);
        } else {
            hideLoadingView();
            this.showErrorView(true);
        }
    }

    /**
     * 设置消息适配器
     */
    final void setChatAdapter(List<ChatMessage> entityList,
                              String otherUserImage, int width) {
        // The first call builds and binds the adapter; later calls only notify it. The list passed
        // on later calls is not handed over again, so messageList must stay the same list object
        // that was first bound.
        if (adapter == null) {
            adapter = new ChatMsgAdapter(context, entityList,
                    otherUserImage, width);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void release() {
        // Cancels pending requests registered under this screen's tag.
        BaseApplication.getInstance().cancelRequests(TAG);
    }

    static class ChatHistoryLoadCallback implements ChatMsgLoader.ChatLoadCallback {
        private final ChatMsgHistoryActivity activity;

        ChatHistoryLoadCallback(ChatMsgHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoaded(List<ChatMessage> messages, int page) {
            activity.hideLoadingView();
            activity.listView.stopRefresh();
            // Page 0 replaces the list; any other page is placed ahead of the entries already
            // shown.
            if (page == 0) {
                activity.messageList.clear();
            }
            activity.messageList.addAll(0, messages);
            activity.setChatAdapter(activity.messageList, null, ChatMsgActivity.messageWidth(activity));
        }

        @Override
        public void onFailed() {
            activity.retryLoad();
        }
    }

    static class ChatHistoryUpdateCallback implements ChatMsgLoader.ChatUpdateCallback {
        private final ChatMsgHistoryActivity activity;

        ChatHistoryUpdateCallback(ChatMsgHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUpdated(ChatMessage message) {
            // The message is appended at the end of the same list the adapter was given, and then
            // the adapter is notified.
            activity.messageList.add(message);
            activity.setChatAdapter(activity.messageList, null, ChatMsgActivity.messageWidth(activity));
        }

        @Override
        public void onFailed() {
            ToastUtil.show(activity, R.string.user_customer_history_fault);
        }
    }

    static class ChatHistoryClickListener implements View.OnClickListener {
        private final ChatMsgHistoryActivity activity;

        ChatHistoryClickListener(ChatMsgHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only the left title button is handled, because loadData hides the right one.
            if (v.getId() == R.id.leftButton) {
                activity.onBackClick();
            }
        }
    }

    /**
     * 下拉加载更早的一页历史消息
     */
    static class ChatHistoryRefreshListener implements ChatListView.ChatListRefreshListener {
        private final ChatMsgHistoryActivity activity;

        ChatHistoryRefreshListener(ChatMsgHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(int code) {
            // hasRetried is set before loading, so a failed page does not replace the list with
            // the error view. Instead retryLoad decrements pageIndex and shows a toast; for
            // example, a failed pull from 2 to 3 leaves pageIndex at 2.
            pageIndex++;
            activity.loader.setPage(pageIndex);
            activity.hasRetried = true;
            activity.loadHistory();
        }
    }
}
