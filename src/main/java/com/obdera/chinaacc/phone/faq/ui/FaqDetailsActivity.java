/*
 * Shows the questions that belong to one topic, passed in as the "question" Intent extra, in a
 * pull-to-refresh list. initTitleBar sets a title from the topic's question type and requests the
 * first page through QuestionRequester, and the reply arrives on loadHandler. The refreshing and
 * loadingMore flags record which pull gesture is in progress, so finishLoading knows which
 * indicator to close or which error to show. A content observer on QuestionDb.CONTENT_URI resets
 * paging and reloads the first page shortly after any data change, and release() removes it and
 * cancels pending requests.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.adapter.QuestionAdapter;
import com.obdera.chinaacc.phone.faq.bean.Question;
import com.obdera.chinaacc.phone.faq.bean.Topic;
import com.obdera.chinaacc.phone.faq.db.QuestionDb;
import com.obdera.chinaacc.phone.faq.ui.widget.QuestionRequester;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.faq.view.anim.ListAnimationAdapter;
import com.obdera.chinaacc.phone.faq.view.commonusePull.PullToRefreshLayout;
import com.obdera.chinaacc.phone.faq.view.commonusePull.PullableListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情
 */
@SuppressLint("HandlerLeak")
public class FaqDetailsActivity extends BaseUIActivity {
  /** 当前主题 */
  Topic question;
  List<Question> questions = new ArrayList<Question>();
  QuestionAdapter adapter;
  int pageIndex = 0;
  /**
   * Both paging values go to the server as decimal strings, so the first request asks for page "0"
   * with size "30".
   */
  int pageSize = 30;

  private PullableListView listView;
  private PullToRefreshLayout refreshLayout;
  /**
   * Passed to loadQuestions and set by the observer after a data change.
   */
  boolean forceRefresh = false;
  /** 加载更多中 */
  boolean loadingMore = false;
  /** 刷新中 */
  boolean refreshing = false;

  private ResultCallback<List<Question>> loadCallback = new FaqDetailsLoadCallback(this);
  private QuestionRequester questionLoader;
  private Handler loadHandler = new FaqDetailsHandler(this);
  private FaqDetailsObserver dataObserver;
  private String boardId;
  private String questionType;

  @Override
  protected View createContentView() {
    return layoutInflater.inflate(R.layout.faq_question_layout, null);
  }

  @Override
  protected void initData() {

    questionLoader = new QuestionRequester(context);
    dataObserver = new FaqDetailsObserver(new Handler());

    // 注册数据变化监听
    registerObserver();

    // Without this extra, boardId and questionType stay null and no title is set.
    question = (Topic) getIntent().getSerializableExtra("question");
    if(question != null){
      boardId = question.getBoardId();
      questionType = question.getQuestionType();
    }  
  }

  @Override
  protected void findViews() {
    listView = (PullableListView) findViewById(R.id.content_listview);
    refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
  }

  @Override
  protected void setListeners() {
    refreshLayout.setOnRefreshListener(refreshListener);
    setOnRetryClickListener(new FaqDetailsRetryListener(this));
  }

  @Override
  protected void initTitleBar() {
    titleBar.hideRightButton();
    // Only type "0" and type "1" get a title, and any other value leaves the title unchanged.
    if ("0".equals(questionType)) {
      titleBar.setTitle("针对题目的提问");
    }
    else if ("1".equals(questionType)) {
      titleBar.setTitle("针对课程的提问");
    }

    requestPage();
  }

  @Override
  protected void onBackClick() {
    finish();
  }

  @Override
  protected void release() {
    unregisterObserver();
    // Requests tagged with this activity's tag are cancelled so that no reply arrives after the
    // screen is gone.
    BaseApplication.getInstance().cancelRequests(tag);
  }

  /**
   * 加载问题列表
   */
  final void loadQuestions() {
    if (!NetUtil.isNetworkAvailable(context)) {
      ToastUtil.show(context, R.string.global_no_internet);
      // 提示网络链接错误
      return;
    }
    // The callback is attached right after the load call, on the same loader.
    questionLoader.loadQuestions(context, questions, question, forceRefresh);
    questionLoader.setCallback(loadCallback);
  }

  final void requestPage() {
    // Requests the page at pageIndex with pageSize, and the reply goes to loadHandler.
    questionLoader.requestQuestions(loadHandler, question, pageIndex + "", pageSize + "");
  }

  /**
   * 显示问题列表
   */
  void showQuestions(List<Question> questions) {
    // The adapter is built only once, around the first list it is given; later calls ignore their
    // argument and just notify, so new data must go into that same list.
    if (adapter == null) {
      adapter = new QuestionAdapter(context, questions, boardId);

      ListAnimationAdapter wrapper = new ListAnimationAdapter(adapter);
      wrapper.setAbsListView(listView);
      listView.setAdapter(wrapper);

      adapter.setListener(new FaqDetailsItemListener(this));
    }
    else {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 当前无加载更多或刷新时显示加载
   */
  final void loadMoreIfIdle() {
    // A pull refresh or load-more shows its own indicator, so the full loading view appears only
    // when neither is running.
    if (!refreshing && !loadingMore) {
      showLoadingView();
    }
  }

  private PullToRefreshLayout.OnRefreshListener refreshListener = new FaqDetailsRefreshListener(this);

  /**
   * 加载完毕
   */
  final void finishLoading(String infoType) {
    // Refresh is checked before load-more, so if both flags are set only the refresh indicator is
    // closed.
    if (refreshing) {
      refreshLayout.refreshFinish(0);
      refreshing = false;
      if ("1".equals(infoType)) {
        ToastUtil.show(context, R.string.global_generic_server_down);
      }
    }
    else if (loadingMore) {
      refreshLayout.loadmoreFinish(0);
      loadingMore = false;
      if ("1".equals(infoType)) {
        ToastUtil.show(context, R.string.global_generic_server_down);
      }
    }
    else {
      hideLoadingView();
      // With no pull in progress, infoType "1" shows the error view with retry instead of a toast.
      if ("1".equals(infoType)) {
        showErrorView(true);
      }
    }
  }

  /**
   * 注册数据变化监听
   */
  private void registerObserver() {
    getContentResolver().registerContentObserver(QuestionDb.CONTENT_URI, true, dataObserver);
  }

  /**
   * 解注册
   */
  private void unregisterObserver() {
    if (dataObserver != null) {
      getContentResolver().unregisterContentObserver(dataObserver);
      // Setting the field to null makes a second call do nothing.
      dataObserver = null;
    }
  }

  class FaqDetailsObserver extends ContentObserver {

    public FaqDetailsObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      forceRefresh = true;
      refreshing = true;
      // A change always restarts from the first page of 30, marked as a refresh so finishLoading
      // closes the refresh indicator.
      pageIndex = 0;
      pageSize = 30;

      // The reload is posted 100 ms later on the current thread's looper.
      new Handler().postDelayed(new FaqDetailsReloadRunnable(this), 100);
      super.onChange(selfChange);
    }
  }

  /** The reload after a data change: the first page again. */
  class FaqDetailsReloadRunnable implements Runnable {

    FaqDetailsReloadRunnable(FaqDetailsObserver observer) {
    }

    @Override
    public void run() {
      requestPage();
    }
  }
}
