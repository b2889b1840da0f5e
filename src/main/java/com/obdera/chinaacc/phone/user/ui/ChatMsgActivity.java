/*
 * Screen for message consultation. It loads pages of ChatMessage through ChatMsgLoader, merges
 * them into messageList, and rebinds a fresh ChatMsgAdapter after every load or sent message.
 * initData registers a ContentObserver on the recent-message provider; each change posts a message
 * to uiHandler one second later, and that message reloads page 0. release unregisters the observer
 * and cancels requests tagged with TAG. Pull-to-refresh increments the static pageIndex and
 * requests an older page, which is inserted at the head of the list. retryLoad steps pageIndex
 * back when a retried load fails.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.manager.UserManager;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.user.adapter.ChatMsgAdapter;
import com.obdera.chinaacc.phone.user.db.ChatMessageStore;
import com.obdera.chinaacc.phone.user.entity.ChatMessage;
import com.obdera.chinaacc.phone.user.service.NearMsgContentProvider;
import com.obdera.chinaacc.phone.user.ui.chat.ChatMsgLoader;
import com.obdera.chinaacc.phone.user.ui.chat.ChatMsgPanel;
import com.obdera.chinaacc.phone.user.view.ChatListView;
import com.obdera.chinaacc.phone.user.view.MessageDialogBuilder;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgActivity extends BaseUIActivity {

    /**
     * 日志标识
     */
    static final String TAG = ChatMsgActivity.class.getSimpleName();

    /**
     * 接口层
     */
    private UserManager userManager;

    /**
     * 服务器返回的数据
     */
    List<ChatMessage> messages;

    /**
     * 消息列表
     */
    List<ChatMessage> messageList = new ArrayList<ChatMessage>();

    /**
     * 适配器
     */
    private ChatMsgAdapter adapter;
    /**
     * 历史消息title
     */
    String chatTitle;

    /**
     * 加载中
     */
    boolean isLoading = false;

    /**
     * 是否已重试
     */
    boolean hasRetried = false;

    /**
     * 消息数据库
     */
    String chatHistory;

    /**
     * 监听最近消息的数据变化
     */
    private ChatObserver observer;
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
     * 跳转传入的数量，影响加载的数据
     */
    private String countParam;
    /**
     * 页面大小
     */
    static int pageSize;
    /**
     * 页索引
     */
    static int pageIndex;

    /**
     * 消息Handler
     */
    Handler uiHandler = new ChatActivityHandler(this);

    /**
     * 消息加载
     */
    ChatMsgLoader.ChatLoadCallback loadListener = new ChatMsgLoadListener(this);

    /**
     * 消息列表创建
     */
    ChatMsgLoader.ChatUpdateCallback updateListener = new ChatMsgUpdateListener(this);

    /**
     * 按钮监听
     */
    private View.OnClickListener titleClickListener = new ChatTitleClickListener(this);

    /**
     * 列表监听
     */
    private View.OnClickListener listClickListener = new ChatListClickListener(this);

    /**
     * 子菜单监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new ChatItemClickListener(this);

    /**
     * 滚动监听
     */
    private ChatListView.ChatListScrollListener scrollListener = new ChatScrollListener(this);

    /**
     * 刷新监听
     */
    private ChatListView.ChatListRefreshListener refreshListener = new ChatRefreshListener(this);


    @Override
    protected View createContentView() {
        // The panel is kept in listView because setListeners, loadData and the static listener
        // classes all dereference it.
        listView = new ChatMsgPanel(this);
        return listView;
    }

    @Override
    protected void initData() {
        userManager = UserManager.getInstance();
        userId = AppConfig.getUid();

        // A Handler built with no arguments uses the current thread's Looper, so onChange is
        // delivered on the thread that runs initData.
        observer = new ChatObserver(new Handler());
        // notifyForDescendants is true, so changes to id-suffixed URIs, such as the one insert
        // notifies, are reported as well.
        getContentResolver()
                .registerContentObserver(
                        NearMsgContentProvider.nearMsgUri,
                        true,
                        observer);

        loader = new ChatMsgLoader(context, AppConfig.getUid(),
                AppConfig.getUserName());
        // pageIndex and pageSize are static, so any other instance of this class shares them, and
        // they are reset here each time one is initialised.
        pageIndex = 0;
        pageSize = 15;
        chatHistory = ChatMessageStore.getInstance().query(userManager.getUserInfo(userId), context).toString();
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
        listView.setOnClickListener(listClickListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        // The code passed here is not used on this side: ChatRefreshListener ignores the code it
        // receives.
        listView.setRefreshListener(refreshListener, 111);
        setTitleClickListener(titleClickListener);
    }

    @Override
    protected void loadData() {
        titleBar.setTitle("留言咨询");
        titleBar.setRightText("历史");
        // History stays disabled until the first page arrives; ChatMsgLoadListener.onLoaded makes
        // it clickable again.
        titleBar.getRightButton().setClickable(false);

        showLoadingView();
        countParam = getIntent().getStringExtra("count");
        if (NetUtil.isNetworkAvailable(context)) {
            // A non-null count other than "0", for example "3", selects request type 100. A
            // missing count or "0" selects 300, the same type that paging and observer reloads
            // use.
            if (!"0".equals(countParam) && countParam != null) {
                loader.setRequestType(100);
            } else {
                loader.setRequestType(300);
            }
            loader.load(loadListener);
        } else {
            // 加载失败的话，重试1次，如果要是继续加载失败，提示客户端
            retryLoad();
        }

    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onTitleRightClick() {
        Intent intent = new Intent(context, ChatMsgHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * 重新加载
     */
    final void retryLoad() {
        // hasRetried is set to true only by the error-view click in ChatListClickListener. The
        // first failure therefore shows the error view, and a failure after that click shows a
        // toast instead. The flag is then cleared, so the next failure shows the error view again.
        if (this.hasRetried) {
            listView.stopRefresh();
            this.hasRetried = false;
            // For example, if a pull raised pageIndex from 1 to 2 and that load failed, it goes
            // back to 1, and the next pull requests page 2 again.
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
        // A new adapter is built on every call, so the list rebinds from scratch after each load
        // or send.
        adapter = new ChatMsgAdapter(context, entityList,
                otherUserImage, width);
        listView.setAdapter(adapter);
    }

    @Override
    protected void release() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        // Drops any network requests still pending under this screen's tag, so no callback arrives
        // after release.
        BaseApplication.getInstance().cancelRequests(TAG);

    }

    /**
     * 接受最近消息的更新通知
     */
    class ChatObserver extends ContentObserver {
        public ChatObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each notification schedules its own reload, so a burst of three changes leads to
            // three reloads, each one second after its own notification.
            new Handler().postDelayed(new ChatObserverTask(this), 1000);
            super.onChange(selfChange);
        }
    }

    /**
     * 最近消息变化后重新加载最新消息
     */
    class ChatObserverTask implements Runnable {
        ChatObserverTask(ChatObserver observer) {
        }

        @Override
        public void run() {
            // 0 is the only what value that ChatActivityHandler acts on.
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Checks isFinishing, so a delayed reload that arrives after the screen has closed is dropped.
     */
    static class ChatActivityHandler extends Handler {
        private final ChatMsgActivity activity;

        ChatActivityHandler(ChatMsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0 && !activity.isFinishing()) {
                // Returns to the newest page: onLoaded with page 0 clears messageList before
                // adding, so the list is replaced rather than duplicated.
                pageIndex = 0;
                activity.loader.setRequestType(300);
                activity.loader.setPage(0);
                activity.loader.load(activity.loadListener);
            }
        }
    }

    static int messageWidth(android.app.Activity activity) {
        // Message bubbles take two thirds of the screen width, for example 720 px on a 1080 px
        // screen. Integer arithmetic truncates, so a 1000 px screen gives 666.
        return activity.getResources().getDisplayMetrics().widthPixels * 2 / 3;
    }

    static class ChatMsgLoadListener implements ChatMsgLoader.ChatLoadCallback {
        private final ChatMsgActivity activity;

        ChatMsgLoadListener(ChatMsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoaded(List<ChatMessage> messages, int page) {
            activity.hideLoadingView();
            activity.listView.stopRefresh();
            // This field holds only the latest page received, not the merged list.
            activity.messages = messages;
            // Page 0 replaces the list. Any later page is inserted at index 0, ahead of the
            // messages already shown.
            if (page == 0) {
                activity.messageList.clear();
            }
            activity.messageList.addAll(0, messages);
            activity.setChatAdapter(activity.messageList, null, messageWidth(activity));
            activity.titleBar.getRightButton().setClickable(true);
        }

        @Override
        public void onFailed() {
            activity.retryLoad();
        }
    }

    static class ChatMsgUpdateListener implements ChatMsgLoader.ChatUpdateCallback {
        private final ChatMsgActivity activity;

        ChatMsgUpdateListener(ChatMsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUpdated(ChatMessage message) {
            // A sent message is appended at the end, after the newest loaded message.
            activity.messageList.add(message);
            activity.setChatAdapter(activity.messageList, null, messageWidth(activity));
            // The input is cleared only after a successful send; on failure the text stays so it
            // can be sent again.
            activity.listView.clearInput();
        }

        @Override
        public void onFailed() {
            ToastUtil.show(activity, R.string.chat_send_fault);
        }
    }

    static class ChatTitleClickListener implements View.OnClickListener {
        private final ChatMsgActivity activity;

        ChatTitleClickListener(ChatMsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.leftButton) {
                activity.onBackClick();
            } else if (v.getId() == R.id.rightButton) {
                activity.onTitleRightClick();
            }
        }
    }

    /**
     * 发送按钮发送输入的消息（空消息不发送）；错误页的点击重新加载
     */
    static class ChatListClickListener implements View.OnClickListener {
        private final ChatMsgActivity activity;

        ChatListClickListener(ChatMsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.chat_send) {
                String text = activity.listView.getInputText();
                // Only a zero-length string is rejected; text made only of spaces is still sent.
                if (text.length() == 0) {
                    ToastUtil.show(activity, R.string.chat_empty);
                } else {
                    activity.loader.send(text, activity.updateListener);
                }
            } else {
                // Every click other than the send button takes this branch. It reloads with
                // hasRetried set, so a further failure shows a toast instead of the error view.
                activity.hasRetried = true;
                activity.loadData();
            }
        }
    }

    /**
     * 点击消息显示消息和老师的回复
     */
    static class ChatItemClickListener implements AdapterView.OnItemClickListener {
        private final android.app.Activity activity;

        ChatItemClickListener(android.app.Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof ChatMessage) {
                ChatMessage message = (ChatMessage) item;
                // A message with no answer shows the waiting text below its content.
                String answer = message.getAnswer() == null ? activity.getString(R.string.chat_wait_answer) : message.getAnswer();
                new MessageDialogBuilder(activity).setTitle(message.getTime())
                        .setMessage(message.getContent() + "\n\n" + answer).show();
            }
        }
    }

    static class ChatScrollListener implements ChatListView.ChatListScrollListener {
        private final ChatMsgActivity activity;

        ChatScrollListener(ChatMsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStart() {
            // Scrolling the list hides the soft keyboard opened for the input field.
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(activity.listView.getWindowToken(), 0);
        }
    }

    /**
     * 下拉加载更早的一页消息
     */
    static class ChatRefreshListener implements ChatListView.ChatListRefreshListener {
        private final ChatMsgActivity activity;

        ChatRefreshListener(ChatMsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(int code) {
            // pageIndex grows by one per pull, and the loader is given that page before load is
            // called.
            pageIndex++;
            activity.loader.setRequestType(300);
            activity.loader.setPage(pageIndex);
            activity.loader.load(activity.loadListener);
        }
    }
}
