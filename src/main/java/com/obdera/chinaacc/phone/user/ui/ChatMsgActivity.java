package com.obdera.chinaacc.phone.user.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.manager.UserManager;
import com.obdera.chinaacc.phone.faq.ui.BaseUIActivity;
import com.obdera.chinaacc.phone.user.adapter.ChatMsgAdapter;
import com.obdera.chinaacc.phone.user.db.ChatMessageStore;
import com.obdera.chinaacc.phone.user.entity.ChatMessage;
import com.obdera.chinaacc.phone.user.service.NearMsgUris;
import com.obdera.chinaacc.phone.user.ui.chat.ChatMsgLoader;
import com.obdera.chinaacc.phone.user.ui.chat.ChatMsgPanel;
import com.obdera.chinaacc.phone.user.view.ChatListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.AppToast;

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
        listView = new ChatMsgPanel(this);
        return listView;
    }

    @Override
    protected void initData() {
        userManager = UserManager.getInstance();
        userId = AppConfig.getUid();

        observer = new ChatObserver(new Handler());
        getContentResolver()
                .registerContentObserver(
                        NearMsgUris.nearMsgUri,
                        true,
                        observer);

        loader = new ChatMsgLoader(context, AppConfig.getUid(),
                AppConfig.getUserName());
        pageIndex = 0;
        pageSize = 15;
        chatHistory = ChatMessageStore.getInstance().query(userManager.getUserInfo(userId), context).toString();
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initListeners() {
        listView.setOnClickListener(listClickListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setRefreshListener(refreshListener, 111);
        setTitleClickListener(titleClickListener);
    }

    @Override
    protected void initContent() {
        titleBar.setTitle("留言咨询");
        titleBar.setRightText("历史");
        titleBar.getRightView().setClickable(false);

        showLoadingView();
        countParam = getIntent().getStringExtra("count");
        if (NetUtil.isNetworkAvailable(context)) {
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
    protected void onBack() {
        finish();
    }

    @Override
    protected void openHistory() {
        Intent intent = new Intent(context, ChatMsgHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * 重新加载
     */
    final void retryLoad() {
        if (this.hasRetried) {
            listView.stopRefresh();
            this.hasRetried = false;
            AppToast.show(context, R.string.user_customer_history_fault);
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
        adapter = new ChatMsgAdapter(context, entityList,
                otherUserImage, width);
        listView.setAdapter(adapter);
    }

    @Override
    protected void releaseResources() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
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
            new Handler().postDelayed(new ChatObserverTask(this), 1000);
            super.onChange(selfChange);
        }
    }
}
